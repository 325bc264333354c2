// Stand-in for the Google Places SDK (not served by any registry here), written for this project
// from its one caller, EventLoggerMapActivity. Place search is a Google online service that is not
// rebuilt here: this screen ends at once with RESULT_CANCELED, which the caller treats as "no place
// picked", so the map stays where it was.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    /** Result code for a failed search; distinct from RESULT_OK and RESULT_CANCELED. */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
