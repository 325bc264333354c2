// Stand-in for Google Maps' BitmapDescriptorFactory (see GoogleMap).
package com.google.android.gms.maps.model;

/**
 * Makes marker icons: a dot of the given hue (resource 0), or a drawable resource.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, HUE_RED);
    }
}
