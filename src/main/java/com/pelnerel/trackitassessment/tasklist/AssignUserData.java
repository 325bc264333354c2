package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user a task can be assigned to (VALUE and TEXT of the AssignToList); id is the primary key, so
 * a repeated id overwrites the earlier text on createOrUpdate. Passed in fragment arguments, so it
 * must stay Serializable.
 */
@DatabaseTable(tableName = "task_assignto_users")
public class AssignUserData implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String text;

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
