/*
 * Wraps one timestamped sensor reading for storage. The reading itself is serialized into a single
 * column and tagged with a SensorType derived from its runtime class. It also carries a
 * fuel-reading flag and foreign keys to its session and, once set, to an event. The constructor
 * sets everything except the event, which is attached later through setAssessmentEvent. The string
 * constants name the columns so queries can filter by session, event, type, time or fuel flag.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.pelnerel.trackitassessment.sensors.EcuSensorData;
import com.pelnerel.trackitassessment.sensors.ImuSensorData;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;
import com.pelnerel.trackitassessment.sensors.SensorData;

import java.io.Serializable;

/**
 * Class for holding a complete assessment sensor data record.
 *
 */
public class AssessmentSensorData implements Serializable {
    public static final String ASSESSMENT_EVENT_FIELD_NAME = "mAssessmentEvent";
    public static final String ASSESSMENT_FUEL_READING = "mFuelReading";
    public static final String ASSESSMENT_SESSION_FIELD_NAME = "mAssessmentSession";
    public static final String SENSOR_TYPE_FIELD_NAME = "mSensorType";
    public static final String TIME_FIELD_NAME = "mTime";
    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName = ASSESSMENT_FUEL_READING)
    private boolean mFuelReading;
    @DatabaseField(generatedId = true)
    private int mId;
    /**
     * Stored as Java-serialized bytes in one column, so the concrete SensorData object must be
     * Serializable. Its inner values cannot be queried as separate columns.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SensorData mSensorData;
    @DatabaseField(foreign = true, columnName = ASSESSMENT_SESSION_FIELD_NAME)
    private AssessmentSession mAssessmentSession;
    /**
     * Not set by either constructor, so it stays null until setAssessmentEvent is called and rows
     * saved before then carry no event key.
     */
    @DatabaseField(foreign = true, columnName = ASSESSMENT_EVENT_FIELD_NAME)
    private AssessmentEvent mAssessmentEvent;
    /**
     * Milliseconds value supplied by the caller; no clock is read here.
     */
    @DatabaseField(columnName = TIME_FIELD_NAME)
    private long mTime;
    @DatabaseField(columnName = SENSOR_TYPE_FIELD_NAME)
    private SensorType mSensorType;

    public AssessmentSensorData() {
        // Empty constructor needed for Ormlite database
    }

    public AssessmentSensorData(
            long timeInMillis,
            SensorData sensorData,
            AssessmentSession assessmentSession,
            boolean fuelreading) {
        mTime = timeInMillis;
        mSensorData = sensorData;
        mAssessmentSession = assessmentSession;
        setmFuelReading(fuelreading);

        // The type is chosen by instanceof in this order: a LocationSensorData gives LOCATION, an
        // ImuSensorData gives IMU, and an EcuSensorData gives ECU. Any other class, or a null
        // sensorData, leaves mSensorType null until setSensorType is called.
        if (sensorData instanceof LocationSensorData) {
            mSensorType = AssessmentSensorData.SensorType.LOCATION;
        } else if (sensorData instanceof ImuSensorData) {
            mSensorType = AssessmentSensorData.SensorType.IMU;
        } else if (sensorData instanceof EcuSensorData) {
            mSensorType = AssessmentSensorData.SensorType.ECU;
        }
    }

    public AssessmentEvent getAssessmentEvent() {
        return mAssessmentEvent;
    }

    public AssessmentSession getAssessmentSession() {
        return mAssessmentSession;
    }

    public int getId() {
        return mId;
    }

    public SensorData getSensorDataRecord() {
        return mSensorData;
    }

    public SensorType getSensorType() {
        return mSensorType;
    }

    public long getTime() {
        return mTime;
    }

    public boolean getmFuelReading() {
        return mFuelReading;
    }

    public void setAssessmentEvent(AssessmentEvent event) {
        mAssessmentEvent = event;
    }

    public void setAssessmentSession(AssessmentSession session) {
        mAssessmentSession = session;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setSensorData(SensorData sensorData) {
        mSensorData = sensorData;
    }

    public void setSensorType(SensorType sensorType) {
        mSensorType = sensorType;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setmFuelReading(boolean fuelReading) {
        this.mFuelReading = fuelReading;
    }

    public enum SensorType {
        LOCATION,
        IMU,
        ECU
    }
}
