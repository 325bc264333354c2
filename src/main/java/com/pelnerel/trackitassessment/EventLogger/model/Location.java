/*
 * Serializable address with latitude and longitude kept as strings.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

public class Location implements Serializable {
    String formatted_address;
    String lat;
    String lng;

    public String getFormattedAddress() {
        return formatted_address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setFormattedAddress(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    @Override
    public String toString() {
        // Builds a JSON-shaped string by plain concatenation: address A, lat 1, lng 2 gives
        // {"formatted_address":"A", "lat":"1","lng":"2"}.
        return "{\"formatted_address\":\"" + formatted_address + "\", \"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}";
    }
}
