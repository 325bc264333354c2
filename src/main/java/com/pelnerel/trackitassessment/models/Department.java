package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A department from the user data call. deptId is the primary key, so createOrUpdate replaces the
 * name of a department already stored.
 */
@DatabaseTable(tableName = "department")
public class Department implements Serializable {

    @DatabaseField(id = true)
    private String deptId;
    @DatabaseField
    private String name;

    public String getDeptId() {
        return deptId;
    }

    public String getName() {
        return name;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
