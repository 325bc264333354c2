/*
 * Builds a bar of sensor widgets, including session timer, GPS speed, stopwatch, inertial, pedal,
 * brake, distance, fuel and gear. Each widget's state is restored from and saved to the fragment's
 * bundle, and public setters pass new readings on to the widgets. Driving widgets start hidden and
 * are toggled through setDrivingWidgetsVisible, while the inertial widget appears on its first IMU
 * update. When the enableTheBluetooth preference is on, tapping the bar opens a dialog whose text
 * views updateSensorValues fills with readings labelled in the chosen units. The units come from
 * the units preference, which is read again on resume and on every reading update.
 */
package com.pelnerel.trackitassessment.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.sensors.ImuSensorData;
import com.pelnerel.trackitassessment.widgets.BluetoothPedalPosition;
import com.pelnerel.trackitassessment.widgets.BrakePressure;
import com.pelnerel.trackitassessment.widgets.DistanceWidget;
import com.pelnerel.trackitassessment.widgets.FuelUsed;
import com.pelnerel.trackitassessment.widgets.GearWidget;
import com.pelnerel.trackitassessment.widgets.InertialSensorWidget;
import com.pelnerel.trackitassessment.widgets.SensorGpsSpeed;
import com.pelnerel.trackitassessment.widgets.SessionTimerWidget;
import com.pelnerel.trackitassessment.widgets.StopwatchWidget;

public class WidgetBarFragment extends Fragment {

	/**
	 * Speed label for metric units, used both in the dialog and for the GPS widget.
	 */
	private static final String METRIC_UNIT_SPEED = "kph";

	private String units;
	private SessionTimerWidget sessionTimer = null;
	private SensorGpsSpeed gpsSpeed = null;
	private StopwatchWidget stopwatch = null;
	private InertialSensorWidget inertialSensor = null;
	private BluetoothPedalPosition pedalPosition = null;
	private BrakePressure brakePressure = null;
	private DistanceWidget distance = null;
	private FuelUsed fuelUsed = null;
	private GearWidget gear = null;
	/**
	 * Views inside the Bluetooth dialog; null until the dialog is first opened, and rebound to the
	 * newest dialog on each tap.
	 */
	private TextView speedText, distanceText, fuelUsedText, rpmText, gearText, pedalText, coolantText, fuelRateText, averageFuelText, instantFuelText;
	private Dialog bluetoothDialog;
	private SharedPreferences preferences;

	/**
	 * Toggles only the four driving widgets; all other widgets keep their current visibility.
	 */
	public void setDrivingWidgetsVisible(boolean isDriving) {
		if (isDriving) {
			pedalPosition.setVisibility(View.VISIBLE);
			brakePressure.setVisibility(View.VISIBLE);
			distance.setVisibility(View.VISIBLE);
			gear.setVisibility(View.VISIBLE);
		} else {
			pedalPosition.setVisibility(View.GONE);
			brakePressure.setVisibility(View.GONE);
			distance.setVisibility(View.GONE);
			gear.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the instance of a widget based on its type.
	 *
	 * @param widgetType The constant representation of this widget.
	 * @return The instance of the widget.
	 */
	public Object getWidget(int widgetType) {
		Object widget = null;

		// Example: type 1 returns the GPS speed widget, while 7 or any other unlisted value
		// returns null. The brake and gear widgets have no type code here.
		switch (widgetType) {
			case 0:
				widget = sessionTimer;
				break;
			case 1:
				widget = gpsSpeed;
				break;
			case 2:
				widget = stopwatch;
				break;
			case 3:
				widget = inertialSensor;
				break;
			case 4:
				widget = pedalPosition;
				break;
			case 5:
				widget = distance;
				break;
			case 6:
				widget = fuelUsed;
				break;
			default:
				break;
		}

		return widget;
	}

	/**
	 * Update The Sensor Values Like RPM , Speed etc
	 */
	public void updateSensorValues(String speed, String rpm,
								   String dist, String pedalValue, String currentGear,
								   String coolentTemp, String fuelRate, String fuelUsedValue, String averageFuelValue, String instantFuelValue) {

		// Units are read again on every call, so a preference change shows up on the next update
		// without waiting for a resume.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		units = preferences.getString("units", getString(R.string.units));
		// The text views exist only after the dialog has been opened, so readings that arrive
		// earlier are dropped.
		if (speedText != null) {
			// Only the value imperial, in any letter case, selects imperial labels; every other
			// value falls through to the metric branch.
			if (units.equalsIgnoreCase("imperial")) {
				speedText.setText(speed + "mph");
				distanceText.setText(dist + " miles");
				coolantText.setText(coolentTemp + " F");
				fuelRateText.setText(fuelRate + " gph");
				fuelUsedText.setText(fuelUsedValue + " gal");
				averageFuelText.setText(averageFuelValue + " mpg");
				instantFuelText.setText(instantFuelValue + " mpg");
			} else {
				speedText.setText(speed + " " + METRIC_UNIT_SPEED);
				distanceText.setText(dist + " km");
				coolantText.setText(coolentTemp + " C");
				fuelRateText.setText(fuelRate + " lph");
				fuelUsedText.setText(fuelUsedValue + " liter");
				averageFuelText.setText(averageFuelValue + " kpl");
				instantFuelText.setText(instantFuelValue + " kpl");
			}

			// The RPM, pedal and gear labels are the same in both unit systems.
			rpmText.setText(rpm + " rpm");
			pedalText.setText(pedalValue + "%");
			gearText.setText(currentGear);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.sensor_data_fragment,
				container, false);
		LinearLayout linLayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutSensors);

		sessionTimer = (SessionTimerWidget) fragmentView.findViewById(R.id.sessionTimerWidget);
		// Each widget restores from the bundle that onSaveInstanceState fills; on first creation
		// that bundle is null.
		sessionTimer.restoreState(savedInstanceState);

		gpsSpeed = (SensorGpsSpeed) fragmentView.findViewById(R.id.sensorGpsSpeed);
		gpsSpeed.restoreState(savedInstanceState);

		stopwatch = fragmentView.findViewById(R.id.stopwatchWidget);
		stopwatch.restoreState(savedInstanceState);

		inertialSensor = (InertialSensorWidget) fragmentView.findViewById(R.id.inertialSensorWidget);
		inertialSensor.restoreState(savedInstanceState);

		pedalPosition = (BluetoothPedalPosition) fragmentView.findViewById(R.id.acceleratorPedalWidget);
		pedalPosition.restoreState(savedInstanceState);

		brakePressure = (BrakePressure) fragmentView.findViewById(R.id.brakePressureWidget);
		brakePressure.restoreState(savedInstanceState);

		distance = (DistanceWidget) fragmentView.findViewById(R.id.distanceWidget);
		distance.restoreState(savedInstanceState);

		fuelUsed = (FuelUsed) fragmentView.findViewById(R.id.fuel_used_widget);
		fuelUsed.restoreState(savedInstanceState);

		gear = (GearWidget) fragmentView.findViewById(R.id.gear_widget);
		gear.restoreState(savedInstanceState);

		// The driving widgets stay hidden until setDrivingWidgetsVisible(true) is called.
		pedalPosition.setVisibility(View.GONE);
		brakePressure.setVisibility(View.GONE);
		distance.setVisibility(View.GONE);
		gear.setVisibility(View.GONE);
		if(getActivity() != null || preferences != null ) {
			preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(getActivity()) : preferences;
			// The stopwatch is hidden only when showStopwatch is explicitly false; a missing key
			// counts as true.
			if(!preferences.getBoolean("showStopwatch", true)){
				stopwatch.setVisibility(View.GONE);
			}
			// The inertial widget stays hidden until updateImuData first makes it visible.
			inertialSensor.setVisibility(View.GONE);
		}
		linLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The preference is read when the bar is tapped, so turning Bluetooth on later
				// takes effect without recreating the view.
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enableTheBluetooth", false)== true){
					// Any earlier dialog is dismissed first, so only one reading dialog is shown
					// at a time.
					if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
						bluetoothDialog.dismiss();
					}
					bluetoothDialog = new Dialog(getActivity());
					bluetoothDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					bluetoothDialog.setContentView(R.layout.all_fuel_reading);
					// The fields now point at the new dialog's views, so later updateSensorValues
					// calls write into this dialog.
					distanceText = (TextView) bluetoothDialog.findViewById(R.id.distance_value);
					rpmText = (TextView) bluetoothDialog.findViewById(R.id.rpm_value);
					speedText = (TextView) bluetoothDialog.findViewById(R.id.speed_value);
					pedalText = (TextView) bluetoothDialog.findViewById(R.id.pedal_value);
					gearText = (TextView) bluetoothDialog.findViewById(R.id.current_gear);
					coolantText = (TextView) bluetoothDialog.findViewById(R.id.coolent_temp_value);
					fuelRateText = (TextView) bluetoothDialog.findViewById(R.id.fuel_rate_value);
					fuelUsedText = (TextView) bluetoothDialog.findViewById(R.id.fuel_used_value);
					averageFuelText = (TextView) bluetoothDialog.findViewById(R.id.average_fuel_value);
					instantFuelText = (TextView) bluetoothDialog.findViewById(R.id.instant_fuel_value);
					bluetoothDialog.show();
				}
			}
		});
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		// Dismisses an open dialog together with the view so it is not left showing after the
		// fragment's view is gone.
		if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
			bluetoothDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopwatch updates stop while the fragment is paused; onResume calls refreshState on the
		// stopwatch again.
		stopwatch.stopUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		units = preferences.getString("units", getString(R.string.units));

		// Maps the preference onto the first three entries of prefUnitsValues: index 0 gives kph,
		// 1 gives mph and 2 gives knots. A value that matches none of them leaves the GPS widget's
		// units unchanged.
		if (units.equals(getResources().getStringArray(R.array.prefUnitsValues)[0])) {

			gpsSpeed.setUnits(METRIC_UNIT_SPEED);

		} else if (units.equals(getResources().getStringArray(R.array.prefUnitsValues)[1])) {
			gpsSpeed.setUnits("mph");
		} else if (units.equals(getResources().getStringArray(R.array.prefUnitsValues)[2])) {
			gpsSpeed.setUnits("knots");
		}

		stopwatch.refreshState();

		// The session timer is shown unless showSessionTimer is false, and this check is repeated
		// on every resume.
		if(!preferences.getBoolean("showSessionTimer", true)){
			sessionTimer.setVisibility(View.GONE);
		} else {
			sessionTimer.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each widget writes into the shared bundle that onCreateView later passes to
		// restoreState.
		sessionTimer.saveState(outState);
		gpsSpeed.saveState(outState);
		inertialSensor.saveState(outState);
		stopwatch.saveState(outState);
		pedalPosition.saveState(outState);
		distance.saveState(outState);
		fuelUsed.saveState(outState);
		gear.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	public void setBrakePressure(String brakePressureValue) {
		brakePressure.setBrakeValue(brakePressureValue);
	}

	public void setPedalStatusColor(boolean isConnected){
		gpsSpeed.setColorStatus(isConnected);
		pedalPosition.setPedalColor(isConnected);
	}

	public void setDistance(String value, String units) {
		distance.setDistance(value, units);
	}

	public void setFuelUsed(String value, String units) {
		fuelUsed.setFuelUsed(value, units);
	}

	public void setGpsFixStatus(boolean hasFix) {
		gpsSpeed.setFixStatus(hasFix);
	}

	/**
	 * Set or updates the IMU sensor data values.
	 */
	public void updateImuData(ImuSensorData data) {
		// Shows the inertial widget when the first reading arrives, since onCreateView hides it.
		if (inertialSensor.getVisibility() != View.VISIBLE) {
			inertialSensor.setVisibility(View.VISIBLE);
		}
		inertialSensor.setValues(data);
	}

	/**
	 * Sets the new GPS speed with values taking into consideration both metric and imperial units
	 */
	public void updateGpsSpeed(Location location, String prefUnits) {
		if(location != null) {

			double factor;
			// Location speed is given in metres per second. For example, 10 m/s times 2.23694
			// rounds to 22 in mph, and times 3.6 gives 36 in kph. Any unit string other than mph
			// or knots is treated as kph.
			if(prefUnits.equalsIgnoreCase("mph")){
				factor = 2.23694;
			}
			else if(prefUnits.equalsIgnoreCase("knots")){
				// 1.94384 converts m/s to knots.
				factor = 1.94384;
			}
			else{ //when Metric kph
				factor = 3.6;
			}
			// Without a speed reading, the widget shows a dash with the chosen units.
			gpsSpeed.setSpeed(location.hasSpeed() ? String
					.valueOf(Math.round((location.getSpeed() * factor))) : "-", prefUnits);
		}
		else {
			// A null location clears both the value and the unit label.
			gpsSpeed.setSpeed("-", "");
		}
	}

	public void updatePedalValue(String pedalValue) {
		pedalPosition.setPedalValue(pedalValue);
	}

	/**
	 * Sets the new GPS speed.
	 */
	public void setGpsSpeedValue(Double speed, String units) {
		// Unlike updateGpsSpeed, this does not round the value: 12.5 is shown as 12.5.
		gpsSpeed.setSpeed(String.valueOf(speed), units);
	}

	/**
	 * Sets the mode for rendering the speed text.
	 */
	public void setSpeedTextMode(boolean enabled) {
		gpsSpeed.setTextOfSpeed(enabled);
	}

}
