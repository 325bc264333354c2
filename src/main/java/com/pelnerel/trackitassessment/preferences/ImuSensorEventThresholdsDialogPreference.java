/*
 * A dialog preference for editing six IMU event thresholds (excessive and jerky acceleration,
 * braking and cornering) with seek bars. Each stored value is a decimal string; a bar holds that
 * value times 100, and its label shows the progress divided by 100. onBindDialogView loads each
 * stored or default value into its bar, and the resulting onProgressChanged calls fill the labels.
 * onDialogClosed with OK saves the label texts back to the default shared preferences, so the
 * labels are what gets persisted.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;

public class ImuSensorEventThresholdsDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private final Context context;
	/**
	 * The bars and labels are set up in onBindDialogView. The dialog must be bound before
	 * onProgressChanged or onDialogClosed use them.
	 */
	private SeekBar excessiveAccelBar, jerkyAccelBar, excessiveBrakingBar, jerkyBrakingBar, excessiveCorneringBar, jerkyCorneringBar;
	private TextView excessiveAccelValue, jerkyAccelValue, excessiveBrakingValue, jerkyBrakingValue,
		excessiveCorneringValue, jerkyCorneringValue;

	public ImuSensorEventThresholdsDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setDialogLayoutResource(R.layout.imu_sensor_event_threshold_dialog_preference);
		this.setPersistent(false); // Values are saved manually in onDialogClosed.
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// The listener is attached before setProgress so the label is filled from the loaded
		// value. SeekBar calls the listener only when progress changes, so a value equal to the
		// bar's current progress leaves the label with its layout text.
		excessiveAccelBar = (SeekBar) view.findViewById(R.id.seekBarExcessiveAccel);
		excessiveAccelBar.setOnSeekBarChangeListener(this);
		excessiveAccelValue = (TextView) view.findViewById(R.id.textViewExcessiveAccelValue);
		SharedPreferences prefs = getSharedPreferences();
		// From here on in this method, the name excessiveAccelValue refers to this local String,
		// which hides the TextView field assigned just above; the same shadowing applies to the
		// other five values.
		String excessiveAccelValue = prefs.getString("imuExcessiveAccel",
			context.getResources().getString(R.string.imuExcessiveAccel));
		// Rounds to the nearest int. For example, "1.25" becomes progress 125.
		excessiveAccelBar.setProgress(Math.round(Float.valueOf(excessiveAccelValue) * 100));

		jerkyAccelBar = (SeekBar) view.findViewById(R.id.seekBarJerkyAccel);
		jerkyAccelBar.setOnSeekBarChangeListener(this);
		jerkyAccelValue = (TextView) view.findViewById(R.id.textViewJerkyAccelValue);
		String jerkyAccelValue = prefs.getString("imuJerkyAccel",
			context.getResources().getString(R.string.imuJerkyAccel));
		// A stored value that is not a number makes Float.valueOf throw. A value beyond the bar's
		// range is clamped by SeekBar, and the clamped value is what gets saved.
		jerkyAccelBar.setProgress(Math.round(Float.valueOf(jerkyAccelValue) * 100));

		excessiveBrakingBar = (SeekBar) view.findViewById(R.id.seekBarExcessiveBraking);
		excessiveBrakingBar.setOnSeekBarChangeListener(this);
		excessiveBrakingValue = (TextView) view.findViewById(R.id.textViewExcessiveBrakingValue);
		String excessiveBrakingValue = prefs.getString("imuExcessiveBraking",
			context.getResources().getString(R.string.imuExcessiveBraking));
		excessiveBrakingBar.setProgress(Math.round(Float.valueOf(excessiveBrakingValue) * 100));

		jerkyBrakingBar = (SeekBar) view.findViewById(R.id.seekBarJerkyBraking);
		jerkyBrakingBar.setOnSeekBarChangeListener(this);
		jerkyBrakingValue = (TextView) view.findViewById(R.id.textViewJerkyBrakingValue);
		String jerkyBrakingValue = prefs.getString("imuJerkyBraking",
			context.getResources().getString(R.string.imuJerkyBraking));
		jerkyBrakingBar.setProgress(Math.round(Float.valueOf(jerkyBrakingValue) * 100));

		excessiveCorneringBar = (SeekBar) view.findViewById(R.id.seekBarExcessiveCornering);
		excessiveCorneringBar.setOnSeekBarChangeListener(this);
		excessiveCorneringValue = (TextView) view.findViewById(R.id.textViewExcessiveCorneringValue);
		String excessiveCorneringValue = prefs.getString("imuExcessiveCornering",
			context.getResources().getString(R.string.imuExcessiveCornering));
		excessiveCorneringBar.setProgress(Math.round(Float.valueOf(excessiveCorneringValue) * 100));

		jerkyCorneringBar = (SeekBar) view.findViewById(R.id.seekBarJerkyCornering);
		jerkyCorneringBar.setOnSeekBarChangeListener(this);
		jerkyCorneringValue = (TextView) view.findViewById(R.id.textViewJerkyCorneringValue);
		String jerkyCorneringValue = prefs.getString("imuJerkyCornering",
			context.getResources().getString(R.string.imuJerkyCornering));
		jerkyCorneringBar.setProgress(Math.round(Float.valueOf(jerkyCorneringValue) * 100));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Only the OK button saves. Cancelling discards any moves of the bars.
		if (positiveResult) {
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			editor.putString("imuExcessiveAccel", (String) excessiveAccelValue.getText());
			editor.putString("imuJerkyAccel", (String) jerkyAccelValue.getText());
			editor.putString("imuExcessiveBraking", (String) excessiveBrakingValue.getText());
			editor.putString("imuJerkyBraking", (String) jerkyBrakingValue.getText());
			editor.putString("imuExcessiveCornering", (String) excessiveCorneringValue.getText());
			editor.putString("imuJerkyCornering",  (String) jerkyCorneringValue.getText());

			editor.apply();
			editor.commit();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == excessiveAccelBar) {
			excessiveAccelValue.setText(String.valueOf((float) excessiveAccelBar.getProgress() / 100));
		} else if (seekBar == jerkyAccelBar) {
			jerkyAccelValue.setText(String.valueOf((float) jerkyAccelBar.getProgress() / 100));
		} else if (seekBar == excessiveBrakingBar) {
			excessiveBrakingValue.setText(String.valueOf((float) excessiveBrakingBar.getProgress() / 100));
		} else if (seekBar == jerkyBrakingBar) {
			jerkyBrakingValue.setText(String.valueOf((float) jerkyBrakingBar.getProgress() / 100));
		} else if (seekBar == excessiveCorneringBar) {
			excessiveCorneringValue.setText(String.valueOf((float) excessiveCorneringBar.getProgress() / 100));
		} else if (seekBar == jerkyCorneringBar) {
			jerkyCorneringValue.setText(String.valueOf((float) jerkyCorneringBar.getProgress() / 100));
		}
	}

	/**
	 * Only the progress value matters here, so touch start and stop need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Will not be used.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Will not be used.
	}
}
