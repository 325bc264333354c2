package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite table. Each annotated field maps to the column named in its annotation, so renaming a
 * Java field leaves the schema alone, but editing a columnName points the field at a different
 * column. Every value is stored as text, including the received date and the parent flag.
 */
@DatabaseTable
public class Message implements Serializable {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ORMLite fills id from the database when the row is created; before that it reads 0.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    int id;
    @DatabaseField(columnName = "MESSAGE_ID")
    String MESSAGE_ID;
    @DatabaseField(columnName = "SENDER_ID")
    String SENDER_ID;
    @DatabaseField(columnName = "SENDER_NAME")
    String SENDER_NAME;
    @DatabaseField(columnName = "RECEIVED_DATE")
    String RECEIVED_DATE;
    @DatabaseField(columnName = "HAS_PARENT")
    String HAS_PARENT;
    @DatabaseField(columnName = "MESSAGE_TEXT")
    String MESSAGE_TEXT;
    @DatabaseField(columnName = "STATUS_MESSAGE")
    String STATUS_MESSAGE;
    @DatabaseField(columnName = "SENDER_PNO")
    String SENDER_PNO;
    @DatabaseField(columnName = "NETWORK")
    String NETWORK;
    @DatabaseField(columnName = "MESSAGE_TYPE")
    String MESSAGE_TYPE;
    Date mreceivedDate;
    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    /**
     * @return the hAS_PARENT
     */
    public String getHAS_PARENT() {
        return HAS_PARENT;
    }
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    /**
     * @return the mESSAGE_ID
     */
    public String getMESSAGE_ID() {
        return MESSAGE_ID;
    }
    /**
     * @return the mESSAGE_TEXT
     */
    public String getMESSAGE_TEXT() {
        return MESSAGE_TEXT;
    }
    public String getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }
    public Date getMreceivedDate() {
        return mreceivedDate;
    }
    /**
     * @return the nETWORK
     */
    public String getNETWORK() {
        return NETWORK;
    }
    /**
     * @return the rECEIVED_DATE
     */
    public String getRECEIVED_DATE() {
        return RECEIVED_DATE;
    }
    /**
     * @return the sENDER_ID
     */
    public String getSENDER_ID() {
        return SENDER_ID;
    }
    /**
     * @return the sENDER_NAME
     */
    public String getSENDER_NAME() {
        return SENDER_NAME;
    }
    /**
     * @return the sENDER_PNO
     */
    public String getSENDER_PNO() {
        return SENDER_PNO;
    }
    /**
     * @return the sTATUS_MESSAGE
     */
    public String getSTATUS_MESSAGE() {
        return STATUS_MESSAGE;
    }
    /**
     * @param hAS_PARENT the hAS_PARENT to set
     */
    public void setHAS_PARENT(String hAS_PARENT) {
        HAS_PARENT = hAS_PARENT;
    }
    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }
    /**
     * @param mESSAGE_ID the mESSAGE_ID to set
     */
    public void setMESSAGE_ID(String mESSAGE_ID) {
        MESSAGE_ID = mESSAGE_ID;
    }
    /**
     * @param mESSAGE_TEXT the mESSAGE_TEXT to set
     */
    public void setMESSAGE_TEXT(String mESSAGE_TEXT) {
        MESSAGE_TEXT = mESSAGE_TEXT;
    }
    public void setMESSAGE_TYPE(String mESSAGE_TYPE) {
        MESSAGE_TYPE = mESSAGE_TYPE;
    }
    public void setMreceivedDate(Date mreceivedDate) {
        this.mreceivedDate = mreceivedDate;
    }
    /**
     * @param nETWORK the nETWORK to set
     */
    public void setNETWORK(String nETWORK) {
        NETWORK = nETWORK;
    }
    /**
     * @param rECEIVED_DATE the rECEIVED_DATE to set
     */
    public void setRECEIVED_DATE(String rECEIVED_DATE) {
        RECEIVED_DATE = rECEIVED_DATE;
    }
    /**
     * @param sENDER_ID the sENDER_ID to set
     */
    public void setSENDER_ID(String sENDER_ID) {
        SENDER_ID = sENDER_ID;
    }
    /**
     * @param sENDER_NAME the sENDER_NAME to set
     */
    public void setSENDER_NAME(String sENDER_NAME) {
        SENDER_NAME = sENDER_NAME;
    }
    /**
     * @param sENDER_PNO the sENDER_PNO to set
     */
    public void setSENDER_PNO(String sENDER_PNO) {
        SENDER_PNO = sENDER_PNO;
    }
    /**
     * @param sTATUS_MESSAGE the sTATUS_MESSAGE to set
     */
    public void setSTATUS_MESSAGE(String sTATUS_MESSAGE) {
        STATUS_MESSAGE = sTATUS_MESSAGE;
    }
}
