/*
 * Compound view that shows a speed value with units and a label naming the speed source. Callers
 * choose the label text with setTextOfSpeed and its colour with setColorStatus or setFixStatus.
 * setFixStatus also starts or ends a one-second fade that dims the speed text to invisible and
 * back. Speed and units are shown verbatim.
 */
package com.pelnerel.trackitassessment.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.Utilities;

public class SensorGpsSpeed extends LinearLayout {
    private TextView speedText = null;
    private TextView unitsText = null;
    private TextView speedTypeText = null;
    private final ObjectAnimator blinkAnimator;

    public SensorGpsSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sensor_gps_speed_view, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        speedText = view.findViewById(R.id.textViewSpeed);
        unitsText = view.findViewById(R.id.textViewUnits);
        speedTypeText = view.findViewById(R.id.textViewSpeedType);
        // Alpha goes from 1 to 0 and back to 1 over 1000 ms, with no repeat set.
        blinkAnimator = ObjectAnimator.ofFloat(speedText, "alpha", 1f, 0f, 1f);
        blinkAnimator.setDuration(1000);
    }

    public void setSpeed(String speed, String units) {
        speedText.setText(speed);
        unitsText.setText(units);
    }
    /**
     * Only recolours the label, leaving the fade animation alone, unlike setFixStatus.
     */
    public void setColorStatus(boolean goodData){
        if (goodData){
            speedTypeText.setTextColor(Color.GREEN);
        }else {
            speedTypeText.setTextColor(Color.RED);
        }
    }
    public void setFixStatus(boolean goodData){
        if (goodData){
            speedTypeText.setTextColor(Color.GREEN);
            // end() jumps the fade to its final alpha of 1, so the speed stays fully visible once
            // the fix is good.
            blinkAnimator.end();
        }else {

            speedTypeText.setTextColor(Color.RED);
            blinkAnimator.start();
        }
    }

    /**
     * True selects the R.string.J1939 text and false selects the R.string.gps text.
     */
    public void setTextOfSpeed(boolean goodData){
        if(goodData){
            speedTypeText.setText(getResources().getString(R.string.J1939));
        }else{
            speedTypeText.setText(getResources().getString(R.string.gps));
        }
    }
    public void restoreState(Bundle p) {

    }

    public void saveState(Bundle p) {

    }
    /**
     * Changes only the units, leaving the speed text as it is.
     */
    public void setUnits(String units){
        unitsText.setText(units);
    }
}
