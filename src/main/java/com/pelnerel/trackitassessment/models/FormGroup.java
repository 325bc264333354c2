package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A form group from the server, stored in the FormGroup table (id, groupId, groupName). Entries
 * built for the department spinner are never stored and carry groupId -1.
 */
@DatabaseTable
public class FormGroup implements Serializable {

    /**
     * Row key generated on insert; it is not the server's group id, which is kept in groupId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "groupId")
    private int groupId;
    @DatabaseField(columnName = "groupName")
    private String groupName;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
