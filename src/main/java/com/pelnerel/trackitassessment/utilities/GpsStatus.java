/*
 * Serializable value object for one GPS status report: a time string, a location mode name and
 * whether GPS is on, with a getter and setter for each. The no-argument constructor leaves the
 * mode at high accuracy and the status false, while the package-private constructor sets all
 * three.
 */
package com.pelnerel.trackitassessment.utilities;

import java.io.Serializable;

public class GpsStatus implements Serializable {

    /**
     * The receiver stores epoch milliseconds here as a decimal string and later parses it back
     * with Long.parseLong.
     */
    private String time;
    private String location_mode="LOCATION_MODE_HIGH_ACCURACY";
    private boolean gpsStatus =false;


    public String getLocation_mode() {
        return location_mode;
    }

    public void setLocation_mode(String location_mode) {
        this.location_mode = location_mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    GpsStatus(String time, String location_mode, boolean gpsStatus) {
        this.time = time;
        this.location_mode = location_mode;
        this.gpsStatus = gpsStatus;
    }

    public GpsStatus() {

    }
}
