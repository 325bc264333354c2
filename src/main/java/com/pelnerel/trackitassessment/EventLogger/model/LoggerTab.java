/*
 * Read-only serializable description of one logger tab. It holds the tab's id, name and code, its
 * list of TabField, flags for adding and editing data and for whether category, comments and
 * status apply, and its default and selected status and category values.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LoggerTab implements Serializable {
    private ArrayList<TabField> fields;
    private String id;
    private String name;
    private boolean addData;
    private boolean editData;
    private boolean hasCategory;
    private boolean hasComments;
    private boolean hasStatus;
    private String defaultStatus;
    private String selectedCategory;
    private String selectedStatus;
    private String tabCode;
    /**
     * sendEmail and version have no getter, so this class only stores them.
     */
    private boolean sendEmail;
    private float version;

    public boolean isAddData() {
        return addData;
    }

    public boolean isEditData() {
        return editData;
    }

    public String getDefaultStatus() {
        return defaultStatus;
    }

    /**
     * Returns the stored list itself, so changes to a field through it affect this tab.
     */
    public ArrayList<TabField> getFields() {
        return fields;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public String getSelectedStatus() {
        return selectedStatus;
    }

    public String getTabCode() {
        return tabCode;
    }

    /**
     * These three accessors are named hasX rather than isX and return the matching flags.
     */
    public boolean hasCategory() {
        return hasCategory;
    }

    public boolean hasComments() {
        return hasComments;
    }

    public boolean hasStatus() {
        return hasStatus;
    }
}
