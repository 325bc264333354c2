// Stand-in for Google Maps' CameraUpdate (see GoogleMap): a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** The new target, or null to keep the camera's. */
    private final LatLng target;
    /** The new zoom, or NaN to keep the camera's. */
    private final float zoom;
    private final Float tilt;

    CameraUpdate(LatLng target, float zoom, Float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom : zoom, tilt != null ? tilt : camera.tilt);
    }
}
