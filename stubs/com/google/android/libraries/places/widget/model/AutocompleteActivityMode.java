// Stand-in for the Google Places SDK (not served by any registry here), written for this project
// from its one caller, EventLoggerMapActivity, which opens the search as an overlay.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
