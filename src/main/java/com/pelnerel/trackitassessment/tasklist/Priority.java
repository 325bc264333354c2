/*
 * Maps one row of task_priority through ORMLite; value is the primary key, so the sync's
 * createOrUpdate keeps one row per value and replaces its priority_text, and Serializable lets an
 * instance travel in an Intent or Bundle.
 */
package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "task_priority")
public class Priority implements Serializable {

    @DatabaseField
    private String priority_text;
    @DatabaseField(id = true)
    private String value;

    public String getPriority_text() {
        return this.priority_text;
    }

    public String getValue() {
        return this.value;
    }

    public void setPriority_text(String priority_text) {
        this.priority_text = priority_text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
