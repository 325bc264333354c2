package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

/**
 * A task status (STATUSID and STATUSNAME from the task list call). Not an ORMLite table. It is
 * kept in TaskList, so it must stay Serializable.
 */
public class Status implements Serializable {

    private String statusId;
    private String status;

    public String getStatus() {
        return status;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
}
