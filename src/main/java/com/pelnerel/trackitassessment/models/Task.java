package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table with no columnName on any field, so every column takes its Java field name and
 * renaming a field changes the schema. No serialVersionUID is declared, so Java derives one from
 * the class shape.
 */
@DatabaseTable
public class Task implements Serializable {
    /**
     * Filled by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Plain ints, so an unset assessment or event id is stored as 0 rather than null.
     */
    @DatabaseField
    private int mAssessmentId;
    @DatabaseField
    private int eventId;
    @DatabaseField
    private String description;
    @DatabaseField
    private String vehicleId;
    @DatabaseField
    private String priority;
    @DatabaseField
    private String title;
    @DatabaseField
    private String assignTo;
    @DatabaseField
    private String location;
    /**
     * Kept as text. Nothing here checks its format.
     */
    @DatabaseField
    private String dueDate;
    @DatabaseField
    private String tasklist;
    /**
     * The annotation applies to all three variables in this declaration, so cellId, cellColor and
     * cellValue each get their own column.
     */
    @DatabaseField
    private String cellId, cellColor, cellValue;
    /**
     * Stored as a boolean column and false until set.
     */
    @DatabaseField
    private boolean isRiskMatrixAvailable;
    /**
     * @return the assignTo
     */
    public String getAssignTo() {
        return assignTo;
    }
    /**
     * @return the cellColor
     */
    public String getCellColor() {
        return cellColor;
    }
    /**
     * @return the cellId
     */
    public String getCellId() {
        return cellId;
    }
    /**
     * @return the cellValue
     */
    public String getCellValue() {
        return cellValue;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return the dueDate
     */
    public String getDueDate() {
        return dueDate;
    }
    /**
     * @return the eventId
     */
    public int getEventId() {
        return eventId;
    }
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }
    /**
     * @return the priority
     */
    public String getPriority() {
        return priority;
    }
    /**
     * @return the tasklist
     */
    public String getTasklist() {
        return tasklist;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    /**
     * @return the vehicleId
     */
    public String getVehicleId() {
        return vehicleId;
    }
    /**
     * @return the mAssessmentId
     */
    public int getmAssessmentId() {
        return mAssessmentId;
    }
    /**
     * @return the isRiskMatrixAvailable
     */
    public boolean isRiskMatrixAvailable() {
        return isRiskMatrixAvailable;
    }
    /**
     * @param assignTo the assignTo to set
     */
    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }
    /**
     * @param cellColor the cellColor to set
     */
    public void setCellColor(String cellColor) {
        this.cellColor = cellColor;
    }
    /**
     * @param cellId the cellId to set
     */
    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
    /**
     * @param cellValue the cellValue to set
     */
    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @param dueDate the dueDate to set
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
    /**
     * @param eventId the eventId to set
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }
    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }
    /**
     * @param priority the priority to set
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }
    /**
     * @param isRiskMatrixAvailable the isRiskMatrixAvailable to set
     */
    public void setRiskMatrixAvailable(boolean isRiskMatrixAvailable) {
        this.isRiskMatrixAvailable = isRiskMatrixAvailable;
    }
    /**
     * @param tasklist the tasklist to set
     */
    public void setTasklist(String tasklist) {
        this.tasklist = tasklist;
    }
    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * @param vehicleId the vehicleId to set
     */
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    /**
     * @param mAssessmentId the mAssessmentId to set
     */
    public void setmAssessmentId(int mAssessmentId) {
        this.mAssessmentId = mAssessmentId;
    }
}
