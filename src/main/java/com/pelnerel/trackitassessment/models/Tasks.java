package com.pelnerel.trackitassessment.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Not an ORMLite table. Serializing a Tasks also writes every comment and attachment held in its
 * lists.
 */
public class Tasks implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String pno;

    private String priority;

    private String taskDesc;

    /**
     * Two separate identifiers in one declaration. Nothing here relates taskId to taskGUID.
     */
    private String taskId, taskGUID;

    private String taskTitle;

    private String assignTo;

    private String assignToName;

    private String dueDate;

    /**
     * Independent of statusID; setting one never updates the other.
     */
    private boolean isCompleted;

    private String RISKMATRIXID;

    private String RISKMATRIXCOLOR;

    private String RISKMATRIXVALUE;

    /**
     * An int, so an unset status reads 0.
     */
    private int statusID;

    /**
     * Both lists start empty, so the getters return a non-null list unless a setter was given
     * null.
     */
    private ArrayList<Comments> taskComments = new ArrayList<Comments>();

    private ArrayList<TaskAttachments> taskAttachments = new ArrayList<TaskAttachments>();

    /**
     * @return the assignTo
     */
    public String getAssignTo() {
        return assignTo;
    }

    /**
     * @return the assignToName
     */
    public String getAssignToName() {
        return assignToName;
    }

    /**
     * @return the dueDate
     */
    public String getDueDate() {
        return dueDate;
    }

    public String getPno() {
        return pno;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * @return the rISKMATRIXCOLOR
     */
    public String getRISKMATRIXCOLOR() {
        return RISKMATRIXCOLOR;
    }

    /**
     * @return the rISKMATRIXID
     */
    public String getRISKMATRIXID() {
        return RISKMATRIXID;
    }

    /**
     * @return the rISKMATRIXVALUE
     */
    public String getRISKMATRIXVALUE() {
        return RISKMATRIXVALUE;
    }

    /**
     * @return the statusID
     */
    public int getStatusID() {
        return statusID;
    }

    /**
     * Returns the live list, so adding to it adds to this task.
     */
    public ArrayList<TaskAttachments> getTaskAttachments() {
        return taskAttachments;
    }

    public ArrayList<Comments> getTaskComments() {
        return taskComments;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    /**
     * @return the taskGUID
     */
    public String getTaskGUID() {
        return taskGUID;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    /**
     * @return the isCompleted
     */
    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * @param assignTo the assignTo to set
     */
    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }

    /**
     * @param assignToName the assignToName to set
     */
    public void setAssignToName(String assignToName) {
        this.assignToName = assignToName;
    }

    /**
     * @param isCompleted the isCompleted to set
     */
    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    /**
     * @param dueDate the dueDate to set
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setPno(String pno) {
        this.pno = pno;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * @param rISKMATRIXCOLOR the rISKMATRIXCOLOR to set
     */
    public void setRISKMATRIXCOLOR(String rISKMATRIXCOLOR) {
        RISKMATRIXCOLOR = rISKMATRIXCOLOR;
    }

    /**
     * @param rISKMATRIXID the rISKMATRIXID to set
     */
    public void setRISKMATRIXID(String rISKMATRIXID) {
        RISKMATRIXID = rISKMATRIXID;
    }

    /**
     * @param rISKMATRIXVALUE the rISKMATRIXVALUE to set
     */
    public void setRISKMATRIXVALUE(String rISKMATRIXVALUE) {
        RISKMATRIXVALUE = rISKMATRIXVALUE;
    }

    /**
     * @param statusID the statusID to set
     */
    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    /**
     * Keeps the passed list itself. Passing null replaces the empty default, and
     * getTaskAttachments then returns null.
     */
    public void setTaskAttachments(ArrayList<TaskAttachments> taskAttachments) {
        this.taskAttachments = taskAttachments;
    }

    public void setTaskComments(ArrayList<Comments> taskComments) {
        this.taskComments = taskComments;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    /**
     * @param taskGUID the taskGUID to set
     */
    public void setTaskGUID(String taskGUID) {
        this.taskGUID = taskGUID;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }
}
