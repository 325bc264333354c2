/*
 * Holds a status, a message id and a receiver id. The public fields are also reachable through
 * matching getters and setters, with no validation or defaults beyond null.
 */
package com.pelnerel.trackitassessment.models;

public class SendModalObject {

    public String STATUS;
    public String MESSAGEID;
    public String RECEIVERID;

    public String getSTATUS() {
        return STATUS;
    }

    public String getMESSAGEID() {
        return MESSAGEID;
    }

    public String getRECEIVERID() {
        return RECEIVERID;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void setMESSAGEID(String MESSAGEID) {
        this.MESSAGEID = MESSAGEID;
    }

    public void setRECEIVERID(String RECEIVERID) {
        this.RECEIVERID = RECEIVERID;
    }
}
