// Stand-in for the Google Places SDK (not served by any registry here), written for this project
// from its one caller, EventLoggerMapActivity: it initializes Places once with the Maps API key and
// then asks for a client, whose result it does not use.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Records the key; nothing here talks to Google. */
    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    /** The caller ignores the client, so the stand-in returns none. */
    public static void createClient(Context context) {
    }
}
