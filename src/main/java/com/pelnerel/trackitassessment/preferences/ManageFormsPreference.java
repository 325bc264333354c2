/*
 * A settings entry that opens the form management screen when tapped.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pelnerel.trackitassessment.ManageFormsActivity;

public class ManageFormsPreference extends Preference {

    public ManageFormsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onClick() {


        // The activity is started from the preference's own context, with no extras.
        Intent startA = new Intent(getContext(),ManageFormsActivity.class);
        getContext().startActivity(startA);

    }
}
