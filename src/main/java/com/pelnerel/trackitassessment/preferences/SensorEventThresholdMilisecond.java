/*
 * Shows one dialog with seven seek bars: excessive and jerky thresholds for acceleration, braking
 * and cornering, plus a cornering angle. Binding the view sets each bar from its stored string.
 * Setting a bar fires onProgressChanged, which copies the integer position into the matching text
 * view. A positive close reads those text views back and saves all seven keys as strings. A
 * negative close saves nothing.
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

public class SensorEventThresholdMilisecond extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private final Context context;
    /**
     * Each seek bar is paired with the text view after it. That text view holds the value that
     * onDialogClosed saves.
     */
    private SeekBar excessiveAccelSeekBar;
    private TextView excessiveAccelValue;
    private SeekBar jerkyAccelSeekBar;
    private TextView jerkyAccelValue;
    private SeekBar excessiveBrakingSeekBar;
    private TextView excessiveBrakingValue;
    private SeekBar jerkyBrakingSeekBar;
    private TextView jerkyBrakingValue;
    private SeekBar excessiveCorneringSeekBar;
    private TextView excessiveCorneringValue;
    private SeekBar jerkyCorneringSeekBar;
    private TextView jerkyCorneringValue;
    private SeekBar cornerAngleSeekBar;
    private TextView cornerAngleValue;



    public SensorEventThresholdMilisecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDialogLayoutResource(R.layout.imu_sensor_thresholdmilisecond);
        // Framework persistence is off; all seven keys are written by hand in onDialogClosed.
        setPersistent(false);
    }

    /**
     * This runs each time the dialog opens, so the bars start from the stored values and not from
     * an earlier drag that was not saved.
     */
    @Override
    protected void onBindDialogView(View view) {



        super.onBindDialogView(view);

        excessiveAccelSeekBar = view.findViewById(R.id.seekBarExcessiveAccel);
        excessiveAccelSeekBar.setOnSeekBarChangeListener(this);
        excessiveAccelValue = view.findViewById(R.id.textViewExcessiveAccelValue);
        // A missing key defaults to "1", and a non-integer string makes Integer.valueOf throw.
        // setProgress comes after the text view lookup because the change callback writes into
        // that view.
        excessiveAccelSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuExcessiveAccelSecond", "1")));

        jerkyAccelSeekBar = view.findViewById(R.id.seekBarJerkyAccel);
        jerkyAccelSeekBar.setOnSeekBarChangeListener(this);
        jerkyAccelValue = view.findViewById(R.id.textViewJerkyAccelValue);
        jerkyAccelSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuJerkyAccelSecond","1")));



        excessiveBrakingSeekBar = view.findViewById(R.id.seekBarExcessiveBraking);
        excessiveBrakingSeekBar.setOnSeekBarChangeListener(this);
        excessiveBrakingValue = view.findViewById(R.id.textViewExcessiveBrakingValue);
        excessiveBrakingSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuExcessiveBrakingSecond", "1")));

        jerkyBrakingSeekBar = view.findViewById(R.id.seekBarJerkyBraking);
        jerkyBrakingSeekBar.setOnSeekBarChangeListener(this);
        jerkyBrakingValue = view.findViewById(R.id.textViewJerkyBrakingValue);
        jerkyBrakingSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuJerkyBrakingSecond","1")));



        excessiveCorneringSeekBar = view.findViewById(R.id.seekBarExcessiveCornering);
        excessiveCorneringSeekBar.setOnSeekBarChangeListener(this);
        excessiveCorneringValue = view.findViewById(R.id.textViewExcessiveCorneringValue);
        excessiveCorneringSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuExcessiveCorneringSecond", "1")));


        jerkyCorneringSeekBar = view.findViewById(R.id.seekBarJerkyCornering);
        jerkyCorneringSeekBar.setOnSeekBarChangeListener(this);
        jerkyCorneringValue = view.findViewById(R.id.textViewJerkyCorneringValue);
        jerkyCorneringSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("imuJerkyCorneringSecond","1")));



        cornerAngleSeekBar = view.findViewById(R.id.seekBarCorneringAngle);
        cornerAngleValue = view.findViewById(R.id.textViewCorneringAngle);
        cornerAngleSeekBar.setOnSeekBarChangeListener(this);
        // Unlike the other bars, the angle defaults to the corneringAngle string resource.
        cornerAngleSeekBar.setProgress(Integer.valueOf(getSharedPreferences().getString("corneringAngle", context.getString(R.string.corneringAngle))));

    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            SharedPreferences.Editor prefs = getEditor();
            // Each value comes from its text view, which onProgressChanged fills with the decimal
            // form of the bar's integer position. A bar at 4 therefore saves "4".
            prefs.putString("imuExcessiveAccelSecond", (String) excessiveAccelValue.getText());
            prefs.putString("imuJerkyAccelSecond", (String) jerkyAccelValue.getText());
            prefs.putString("imuExcessiveBrakingSecond", (String) excessiveBrakingValue.getText());
            prefs.putString("imuJerkyBrakingSecond", (String) jerkyBrakingValue.getText());

            prefs.putString("imuExcessiveCorneringSecond", (String) excessiveCorneringValue.getText());
            prefs.putString("imuJerkyCorneringSecond", (String) jerkyCorneringValue.getText());
            prefs.putString("corneringAngle", (String) cornerAngleValue.getText());
            prefs.apply();
            prefs.commit();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bars are told apart by reference, and a bar that is none of the seven is ignored. Each
        // branch reads the bar's own getProgress, which equals the progress argument here.
        if (seekBar == excessiveAccelSeekBar) {
            excessiveAccelValue.setText(String.valueOf(excessiveAccelSeekBar.getProgress()));
        } else if (seekBar == jerkyAccelSeekBar) {
            jerkyAccelValue.setText(String.valueOf(jerkyAccelSeekBar.getProgress()));
        } else if (seekBar == excessiveBrakingSeekBar) {
            excessiveBrakingValue.setText(String.valueOf(excessiveBrakingSeekBar.getProgress()));
        } else if (seekBar == jerkyBrakingSeekBar) {
            jerkyBrakingValue.setText(String.valueOf(jerkyBrakingSeekBar.getProgress()));
        } else if (seekBar == excessiveCorneringSeekBar) {
            excessiveCorneringValue.setText(String.valueOf(excessiveCorneringSeekBar.getProgress()));
        } else if (seekBar == jerkyCorneringSeekBar) {
            jerkyCorneringValue.setText(String.valueOf(jerkyCorneringSeekBar.getProgress()));
        }
        else if (seekBar == cornerAngleSeekBar) {
            cornerAngleValue.setText(String.valueOf(cornerAngleSeekBar.getProgress()));
        }
    }

    /**
     * Touch start and stop need no handling; only position changes update the labels.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

}
