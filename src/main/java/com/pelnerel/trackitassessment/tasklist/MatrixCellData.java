/*
 * Holds one cell of a risk matrix as an ORMLite-mapped row of task_risk_matrix, with every column
 * kept as a String. UserTasklistSyncTask builds each instance with the seven-argument constructor
 * from a RISKMATRIX entry and saves it with createOrUpdate, which matches on id. ORMLite uses the
 * no-argument constructor to create objects when it reads rows back and fills in the fields.
 */
package com.pelnerel.trackitassessment.tasklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_risk_matrix")
public class MatrixCellData {

    /**
     * Primary key, so createOrUpdate replaces an existing cell with the same id instead of adding
     * a second row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String value;
    @DatabaseField
    private String colorCode;
    @DatabaseField
    private String probabilityID;
    @DatabaseField
    private String severityID;
    @DatabaseField
    private String pOrder;
    @DatabaseField
    private String sOrder;

    public MatrixCellData() {
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getId() {
        return id;
    }

    public String getProbabilityID() {
        return probabilityID;
    }

    public String getSeverityID() {
        return severityID;
    }

    public String getValue() {
        return value;
    }

    public String getpOrder() {
        return pOrder;
    }

    public String getsOrder() {
        return sOrder;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProbabilityID(String probabilityID) {
        this.probabilityID = probabilityID;
    }

    public void setSeverityID(String severityID) {
        this.severityID = severityID;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setpOrder(String pOrder) {
        this.pOrder = pOrder;
    }

    public void setsOrder(String sOrder) {
        this.sOrder = sOrder;
    }

    /**
     * Arguments follow column order; the sync passes COLORNAME as colorCode, and PORDER and SORDER
     * as pOrder and sOrder.
     */
    public MatrixCellData(String id, String value, String colorCode, String probabilityID, String severityID, String pOrder, String sOrder) {
        this.id = id;
        this.value = value;
        this.colorCode = colorCode;
        this.probabilityID = probabilityID;
        this.severityID = severityID;
        this.pOrder = pOrder;
        this.sOrder = sOrder;
    }
}
