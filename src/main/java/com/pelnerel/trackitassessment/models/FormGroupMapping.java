/*
 * Maps a form id to a group id, each stored as a string column in an ORMLite table.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class for mapping form groups and forms for association purposes.
 *
 */
@DatabaseTable
public class FormGroupMapping implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    public String getFkFormId() {
        return fkFormId;
    }

    /**
     * This column is unique, and fkGroupId is unique too, so each form id and each group id can
     * appear in at most one row. The database rejects a second mapping for either one.
     */
    @DatabaseField(columnName = "fkFormId", unique = true)
    private String fkFormId;

    public String getFkGroupId() {
        return fkGroupId;
    }

    @DatabaseField(columnName = "fkGroupId", unique = true)
    private String fkGroupId;

    public void setFkFormId(String fkFormId) {
        this.fkFormId = fkFormId;
    }

    public void setFkGroupId(String fkGroupId) {
        this.fkGroupId = fkGroupId;
    }
}
