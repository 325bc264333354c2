/*
 * Serializable record of a category's id, name and active flag, each with a getter and setter;
 * CategorySpinnerAdapter shows the name as a spinner row.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

public class Category implements Serializable {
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
