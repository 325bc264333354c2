package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A task list as stored offline (ID, NAME and RISKMATRIX of the Tasklists element); id is the
 * primary key, so createOrUpdate replaces a list fetched again. DatabaseHelper.getTaskListFromDB
 * reads the columns by name.
 */
@DatabaseTable(tableName = "tasklist")
public class TaskListData implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    /**
     * Stored as 1 or 0; only 1 turns the risk matrix on when read back.
     */
    @DatabaseField
    private boolean isRiskMatrixNeed;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isRiskMatrixNeed() {
        return this.isRiskMatrixNeed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRiskMatrixNeed(boolean riskMatrixNeed) {
        this.isRiskMatrixNeed = riskMatrixNeed;
    }
}
