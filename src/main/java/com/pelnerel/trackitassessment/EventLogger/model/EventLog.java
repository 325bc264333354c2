/*
 * Serializable event record holding its category, status and tab name as strings, a list of
 * Comment entries and a list of TabField values, plus who created and modified it and when. The
 * lists are stored and returned as given, so callers work on the same list the log holds.
 * modifiedBy and tabName can be set but have no getter here, and inEditMode is a flag kept
 * alongside the data.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventLog implements Serializable {
    /**
     * Package-private, unlike the other fields, so code in this package can read or set it
     * directly.
     */
    boolean inEditMode;
    /**
     * Null until setComments runs; no list is created here.
     */
    private ArrayList<Comment> comments;
    private ArrayList<TabField> eventFields;
    private String category;
    private String status;
    private String tabName;
    private String id;
    private String createdOn;
    private String modifiedOn;
    private String modifiedBy;
    private String createdBy;

    public String getCategory() {
        return category;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Returns the stored list itself, so adding or changing a field through it changes this log.
     */
    public ArrayList<TabField> getEventFields() {
        return eventFields;
    }

    public String getId() {
        return id;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getStatus() {
        return status;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEventFields(ArrayList<TabField> eventFields) {
        this.eventFields = eventFields;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
