// Stand-in for Google Maps' MapsInitializer (see GoogleMap): the stand-in needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, Google Play services' code for success. */
    public static int initialize(Context context) {
        return 0;
    }
}
