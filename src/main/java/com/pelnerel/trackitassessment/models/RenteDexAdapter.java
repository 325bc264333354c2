/*
 * Holds five readings as strings with getter/setter pairs: brake switch, distance, fuel used,
 * pedal position and speed. No parsing or unit conversion happens here, so callers must convert
 * the values themselves.
 */
package com.pelnerel.trackitassessment.models;

public class RenteDexAdapter {
    public String getBrakeSwitch() {
        return brakeSwitch;
    }

    public void setBrakeSwitch(String brakeSwitch) {
        this.brakeSwitch = brakeSwitch;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFuelUsed() {
        return fuelUsed;
    }

    public void setFuelUsed(String fuelUsed) {
        this.fuelUsed = fuelUsed;
    }

    public String getPedalPosition() {
        return pedalPosition;
    }

    public void setPedalPosition(String pedalPosition) {
        this.pedalPosition = pedalPosition;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    /**
     * All fields start null, so each getter returns null until its setter has been called.
     */
    private String brakeSwitch;
    private String distance;
    private String fuelUsed;
    private String pedalPosition;
    private String Speed;
}
