package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A task form label: labelId names the field (for example "Title" or "DueDate") and labelName is
 * the text shown for it. labelId is the primary key, so createOrUpdate replaces an earlier text.
 * Kept in TaskList and passed in fragment arguments, so it must stay Serializable.
 */
@DatabaseTable(tableName = "task_labels")
public class Labels implements Serializable {

    @DatabaseField(id = true)
    private String labelId;
    @DatabaseField
    private String labelName;

    public String getLabelId() {
        return this.labelId;
    }

    public String getLabelName() {
        return this.labelName;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
