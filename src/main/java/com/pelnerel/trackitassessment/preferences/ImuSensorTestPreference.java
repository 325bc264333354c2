package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pelnerel.trackitassessment.IMUTest;

/**
 * IMU Test Preference
 * <p/>
 * A preference that opens the IMU test activity when clicked.
 */
public class ImuSensorTestPreference extends Preference {
    /**
     * The attributes come from the preference XML.
     */
    public ImuSensorTestPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // Each click starts a new IMUTest activity without extras, using the preference's own
        // context.
        Intent intent = new Intent(getContext(), IMUTest.class);
        getContext().startActivity(intent);
    }
}
