/*
 * A settings entry that opens the tracking test screen when tapped.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class TrackingTestDialogPreference extends Preference {

    public TrackingTestDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();

        // TrackingTestActivity is started from the preference's context, with no extras.
        Intent startA = new Intent(getContext(),TrackingTestActivity.class);
        getContext().startActivity(startA);

    }
}
