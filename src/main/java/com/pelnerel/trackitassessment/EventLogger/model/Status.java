package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

/**
 * Same shape as Category. No serialVersionUID, so field changes break older serialized copies.
 */
public class Status implements Serializable {
    String id;
    String name;
    boolean active;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
}
