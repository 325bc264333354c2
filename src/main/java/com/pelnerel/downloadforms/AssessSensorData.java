/*
 * Serializable holder for one sensor reading. It has setters only, and none of its fields are read
 * by the code in this file. serialVersionUID is fixed at 1L so that serialized copies stay
 * compatible.
 */
package com.pelnerel.downloadforms;

import java.io.Serializable;

public class AssessSensorData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mTime;
    private String mSensorType;
    private String mFuelReading;
    private String mAssessmentSession;
    private String mAssessmentEvent;

    /**
     * Package-private. The setter stores the caller's array reference, so later changes to that
     * array show through.
     */
    byte[] sensorData;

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
