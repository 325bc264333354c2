/*
 * Holds an address and a latitude/longitude pair, all as plain strings. Each setter stores
 * whatever it is given, including null. Nothing here parses the coordinates or checks that they
 * are numeric, so callers must convert and validate them.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    String address;
    String latitute;
    String longitute;

    public String getAddress() {
        return this.address;
    }

    public String getLatitute() {
        return this.latitute;
    }

    public String getLongitute() {
        return this.longitute;
    }

    public void setAddress(String str) {
        this.address = str;
    }

    public void setLatitute(String str) {
        this.latitute = str;
    }

    public void setLongitute(String str) {
        this.longitute = str;
    }
}
