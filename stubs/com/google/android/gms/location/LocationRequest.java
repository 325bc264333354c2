// Stand-in for play-services-location's LocationRequest (see FusedLocationProviderClient).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000;
    long fastestInterval = 600000;
    float smallestDisplacement;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * The wait time is dropped here, unlike Google's request, which keeps it to batch fixes.
     */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** The stand-in always reads GPS. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
