// Stand-in for play-services-location's LocationAvailability (see FusedLocationProviderClient),
// which names it in LocationCallback; the stand-in never reports one.
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
