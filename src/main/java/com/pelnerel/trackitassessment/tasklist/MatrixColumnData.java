/*
 * Maps one row of task_severity through ORMLite, keyed on id, so createOrUpdate overwrites a row
 * with the same id; the sync task fills it from SEVERITIES entries, and ORMLite uses the empty
 * constructor when reading.
 */
package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_severity")
public class MatrixColumnData {
    @DatabaseField(id=true)
    String id;
    @DatabaseField
    String name;
    @DatabaseField
    String displayOrder;

    public MatrixColumnData() {
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MatrixColumnData(String id, String name, String displayOrder) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
    }
}
