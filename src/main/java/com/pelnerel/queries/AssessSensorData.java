/*
 * Serializable holder for one sensor reading, with a getter and setter for each field. All five
 * string fields and the byte array start as null. serialVersionUID is fixed at 1L so that
 * serialized copies stay compatible.
 */
package com.pelnerel.queries;

import java.io.Serializable;

public class AssessSensorData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mTime;
    private String mSensorType;
    private String mFuelReading;
    private String mAssessmentSession;
    private String mAssessmentEvent;

    /**
     * Package-private. The setter stores, and the getter returns, the same array reference, so a
     * caller that changes the returned array changes this object's data.
     */
    byte[] sensorData;

    public byte[] getSensorData() {
        return sensorData;
    }

    public String getmAssessmentEvent() {
        return mAssessmentEvent;
    }

    public String getmAssessmentSession() {
        return mAssessmentSession;
    }

    public String getmFuelReading() {
        return mFuelReading;
    }

    public String getmSensorType() {
        return mSensorType;
    }

    public String getmTime() {
        return mTime;
    }

    public void setSensorData(byte[] sensorData) {
        this.sensorData = sensorData;
    }

    public void setmAssessmentEvent(String mAssessmentEvent) {
        this.mAssessmentEvent = mAssessmentEvent;
    }

    public void setmAssessmentSession(String mAssessmentSession) {
        this.mAssessmentSession = mAssessmentSession;
    }

    public void setmFuelReading(String mFuelReading) {
        this.mFuelReading = mFuelReading;
    }

    public void setmSensorType(String mSensorType) {
        this.mSensorType = mSensorType;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
