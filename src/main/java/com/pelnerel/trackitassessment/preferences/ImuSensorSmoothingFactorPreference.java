/*
 * Shows a dialog with a seek bar for choosing the IMU smoothing factor, stored as a string under
 * "imuSmoothingFactor". Binding the view turns the stored value, or the resource default, into a
 * bar position. Each bar move turns the position back into a factor rounded to one decimal place.
 * A positive close saves that factor.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;

/**
 * Phone IMU sensor smoothing factor setting UI preference implementation.
 */


public class ImuSensorSmoothingFactorPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private final Context context;
    private SeekBar seekBar;
    private TextView valueText;
    private float smoothingFactor;

    public ImuSensorSmoothingFactorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDialogLayoutResource(R.layout.imu_sensor_smoothing_factor_dialog_preference);
        // Framework persistence is off; the factor is written under its own key in onDialogClosed.
        setPersistent(false);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        seekBar = view.findViewById(R.id.seekBarSmoothingFactor);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(R.id.textViewSmoothingFactorValue);

        // If the stored string is not a number, Float.valueOf throws NumberFormatException.
        float currentSmoothing = Float.valueOf(getSharedPreferences().getString("imuSmoothingFactor", context.getResources().getString(R.string.imuSmoothingFactor)));

        // This is set before setProgress because the seek-bar callback runs only when the progress
        // actually changes.
        smoothingFactor = currentSmoothing;
        valueText.setText(String.valueOf(currentSmoothing));
        // This is the inverse of the mapping in onProgressChanged: a factor of 3.0 gives (int)(100
        // * 2 / 4) = 50.
        seekBar.setProgress((int) (100 * ((currentSmoothing - 1f) / 4f)));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            SharedPreferences.Editor prefs = getEditor();
            prefs.putString("imuSmoothingFactor", String.valueOf(smoothingFactor));
            prefs.commit();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position 50 gives 0.5 * 4 + 1.01 = 3.01, which the next line rounds to 3.0. Position 0
        // gives 1.01, which rounds to 1.0.
        this.smoothingFactor = ((progress / 100f) * 4f) + 1.01f;
        this.smoothingFactor = Math.round(smoothingFactor * 10f) / 10f;
        valueText.setText(String.valueOf(smoothingFactor));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Empty as required by interface
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Empty as required by interface
    }
}
