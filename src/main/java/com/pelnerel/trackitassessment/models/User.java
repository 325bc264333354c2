package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No field is marked as an id, so ORMLite cannot look up, update or delete a single row by id.
 * userId is an Integer and may be stored as null.
 */
@DatabaseTable
public class User implements Serializable {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    @DatabaseField
    private Integer userId;

    @DatabaseField
    private String userDepartments;

    /**
     * @return the userDepartments
     */
    public String getUserDepartments() {
        return userDepartments;
    }

    /**
     * @return the userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userDepartments the userDepartments to set
     */
    public void setUserDepartments(String userDepartments) {
        this.userDepartments = userDepartments;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
