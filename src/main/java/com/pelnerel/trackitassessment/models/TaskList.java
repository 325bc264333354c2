/*
 * Serializable holder for one task list: its name and ID, a task count, four permission flags, a
 * risk-matrix ID, value and show flag, and lists of statuses, tasks and labels. Every accessor
 * only reads or writes one field. No method checks values or keeps the fields consistent with each
 * other.
 */
package com.pelnerel.trackitassessment.models;

import com.pelnerel.trackitassessment.tasklist.Labels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also writes the three lists, so every Status, Tasks and Labels
 * element must itself be Serializable or writing fails with NotSerializableException.
 */
public class TaskList implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String taskList;

    /**
     * The risk-matrix ID and value are plain strings, not parsed or validated here.
     */
    private String riskMatrixId;

    private String riskMatrixValue;
    private boolean isRiskMatrixNeedToShown;
    private String taskListId;

    /**
     * Stored apart from tasks, and nothing here updates it when that list changes, so it can
     * differ from tasks.size().
     */
    private int taskCount;

    /**
     * The four permission flags default to false until set.
     */
    private boolean completeTask;

    private boolean addTask;

    private boolean editTask;

    private boolean deleteTask;

    /**
     * The three lists are null until their setters run, so callers must null-check before
     * iterating.
     */
    private ArrayList<Status> taskStatus;

    private ArrayList<Tasks> tasks;

    private ArrayList<Labels> taskListLabels;

    /**
     * @return the riskMatrixId
     */
    public String getRiskMatrixId() {
        return riskMatrixId;
    }

    /**
     * @return the riskMatrixValue
     */
    public String getRiskMatrixValue() {
        return riskMatrixValue;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public String getTaskList() {
        return taskList;
    }

    public String getTaskListId() {
        return taskListId;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the result change this
     * object.
     */
    public ArrayList<Labels> getTaskListLabels() {
        return taskListLabels;
    }

    public ArrayList<Status> getTaskStatus() {
        return taskStatus;
    }

    public ArrayList<Tasks> getTasks() {
        return tasks;
    }

    /**
     * @return the addTask
     */
    public boolean isAddTask() {
        return addTask;
    }

    /**
     * @return the completeTask
     */
    public boolean isCompleteTask() {
        return completeTask;
    }

    /**
     * @return the deleteTask
     */
    public boolean isDeleteTask() {
        return deleteTask;
    }

    /**
     * @return the editTask
     */
    public boolean isEditTask() {
        return editTask;
    }

    /**
     * @return the isRiskMatrixNeedToShown
     */
    public boolean isRiskMatrixNeedToShown() {
        return isRiskMatrixNeedToShown;
    }

    /**
     * @param addTask the addTask to set
     */
    public void setAddTask(boolean addTask) {
        this.addTask = addTask;
    }

    /**
     * @param completeTask the completeTask to set
     */
    public void setCompleteTask(boolean completeTask) {
        this.completeTask = completeTask;
    }

    /**
     * @param deleteTask the deleteTask to set
     */
    public void setDeleteTask(boolean deleteTask) {
        this.deleteTask = deleteTask;
    }

    /**
     * @param editTask the editTask to set
     */
    public void setEditTask(boolean editTask) {
        this.editTask = editTask;
    }

    /**
     * @param riskMatrixId the riskMatrixId to set
     */
    public void setRiskMatrixId(String riskMatrixId) {
        this.riskMatrixId = riskMatrixId;
    }

    /**
     * @param isRiskMatrixNeedToShown the isRiskMatrixNeedToShown to set
     */
    public void setRiskMatrixNeedToShown(boolean isRiskMatrixNeedToShown) {
        this.isRiskMatrixNeedToShown = isRiskMatrixNeedToShown;
    }

    /**
     * @param riskMatrixValue the riskMatrixValue to set
     */
    public void setRiskMatrixValue(String riskMatrixValue) {
        this.riskMatrixValue = riskMatrixValue;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public void setTaskListId(String taskListId) {
        this.taskListId = taskListId;
    }

    public void setTaskListLabels(ArrayList<Labels> taskListLabels) {
        this.taskListLabels = taskListLabels;
    }

    public void setTaskStatus(ArrayList<Status> taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setTasks(ArrayList<Tasks> tasks) {
        this.tasks = tasks;
    }
}
