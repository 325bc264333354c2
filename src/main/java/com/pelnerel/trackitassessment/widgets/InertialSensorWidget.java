/*
 * Compound view that hosts an InertialTargetView and feeds it IMU forces. At construction it reads
 * three threshold strings from the default shared preferences and passes them to the target view
 * as cornering, acceleration and braking limits. setValues then converts each reading to float,
 * flips its sign and hands it to the target view, which redraws.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.sensors.ImuSensorData;
import com.pelnerel.trackitassessment.utilities.Utilities;

public class InertialSensorWidget extends LinearLayout {
    private InertialTargetView targetView = null;
    public InertialSensorWidget(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.inertial_sensor_widget_view, this, true);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);

        targetView = view.findViewById(R.id.targetView);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each preference is stored as a string and falls back to 0.28 when absent. A stored value
        // that is not a number makes Float.valueOf throw NumberFormatException during
        // construction.
        targetView.setLimits(Float.valueOf(prefs.getString("imuExcessiveCornering","0.28")), Float.valueOf(prefs.getString("imuExcessiveAccel","0.28")), Float.valueOf(prefs.getString("imuExcessiveBraking","0.28")));
    }

    /**
     * Update values of IMU sensor data
     */
    public void setValues(ImuSensorData data) {
        // Because the sign is flipped, a lateral force of 0.2 becomes -0.2 and the target view
        // draws the dot left of centre.
        targetView.setAcceleration(((float)data.getLateralForce())*-1f, ((float)data.getLongitudinalForce())*-1f);
    }

    public void saveState(Bundle p) {
    }


    public void restoreState(Bundle p) {
    }

    /**
     * Does nothing with the given state.
     */
    public void setInertialEventState(Object inertialEventState) {
    }
}
