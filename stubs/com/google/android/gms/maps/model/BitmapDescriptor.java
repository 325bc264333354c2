// Stand-in for Google Maps' BitmapDescriptor (see GoogleMap): a marker's look, a drawable or a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** A drawable resource, or 0 for a dot of the hue. */
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
