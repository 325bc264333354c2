// Stand-in for play-services-location's LocationCallback (see FusedLocationProviderClient).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    /** The stand-in does not report availability. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}
