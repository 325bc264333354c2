package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A manager group that recommendation mails can be sent to. The rows are read back by raw SQL
 * (DatabaseHelper.getRecommendItemList), so the column names groupId and groupName must not
 * change.
 */
@DatabaseTable
public class RecommendationsManagerGroups implements Serializable {

    @DatabaseField(id = true)
    private String groupId;
    @DatabaseField
    private String groupName;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
