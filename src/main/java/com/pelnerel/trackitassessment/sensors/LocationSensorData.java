/*
 * Holds either one live location sample or one trip summary for a record tagged LOCATION. Every
 * constructor chains to the no-argument one, which sets that tag. The live constructor copies
 * position from an Android Location and then overwrites speed, pedal, brake, distance and mark
 * from the given strings. The trip constructor fills only the trip totals. Values are stored as
 * passed, except pedal percent, which is reformatted to two decimals.
 */
package com.pelnerel.trackitassessment.sensors;

import android.location.Location;
import android.util.Log;

import com.pelnerel.trackitassessment.models.AssessmentSensorData;

import java.text.DecimalFormat;
import java.util.Date;

public class LocationSensorData extends SensorData {

	private static final long serialVersionUID = 8627994522990594977L;

	private double mLatitude;
	private double mLongitude;
	private float mSpeed;
	private double mBearing;
	private double mAltitude;
	private float mAccuracy;
	private long mTime;
	private String mProvider;
	private String mExtras;
	private String mPedalPercent;
	private String mBrakePressure;
	private String mdistance;
	private String TotalTripFuelUsed;
	private String AverageSpeed;
	private String Distance;
	private String AverageTripFuelEconomy;
	private String HighestTripSpeed;
	private String TripDistanceTravelled;
	private String HighestTripRPM;
	private String TripTime;
	private String IdleHour;
	private String MarkPoint;

	private String MaximumRPM;
	private String MaximumSpeed;
	private String TotalFuelUsed;
	private String TotalIdleFuelUsed;

	private String avgFuelRate;
	private String avgFuelRateNonIdle;
	private String avgSpeed;
	private String avgSpeedNonIdle;
	private String distanceEnd;
	private String distanceStart;
	private String fuelEconomy;
	private String fuelEconomyNonIdle;
	private boolean fuelRead;

	/**
	 * updateFromLocation converts the Location's speed to mph, but updateLocationData then
	 * replaces mSpeed with the parsed speed string, so the string's value is what remains.
	 */
	public LocationSensorData(Location location, String speed, String pedalPercent, String brakePressure, String distance, String mark) {
		this();
		updateFromLocation(location, "mph");
		updateLocationData(location, speed, pedalPercent, brakePressure, distance, mark);
	}

	/**
	 * Fills only the trip-summary fields. Position, speed and time keep their defaults, and
	 * Distance is stored directly rather than through setMdistance.
	 */
	public LocationSensorData(String TotalTripFuelUsed, String AverageSpeed, String Distance, String AverageTripFuelEconomy, String HighestTripRPM, String HighestTripSpeed, String TripDistanceTravelled, String TripTime, String IdleHour, boolean fuelRead) {
		this();

		setTotalTripFuelUsed(TotalTripFuelUsed);
		setAverageSpeed(AverageSpeed);
		this.Distance = Distance;
		setAverageTripFuelEconomy(AverageTripFuelEconomy);
		setHighestTripRPM(HighestTripRPM);
		setHighestTripSpeed(HighestTripSpeed);
		setTripDistanceTravelled(TripDistanceTravelled);
		setTotalIdleFuelUsed(TotalTripFuelUsed);
		setTripTime(TripTime);
		setIdleHour(IdleHour);
		setFuelRead(fuelRead);
	}

	public LocationSensorData() {

		super.setSensorType(AssessmentSensorData.SensorType.LOCATION);
	}

	private void setHighestTripSpeed(String highestTripSpeed) {
		this.HighestTripSpeed = highestTripSpeed;
	}

	private void setIdleHour(String idleHour) {
		this.IdleHour = idleHour;
	}

	private void setMarkPoint(String markPoint) {
		this.MarkPoint = markPoint;
	}

	private void setTotalIdleFuelUsed(String totalIdleFuelUsed) {
		this.TotalIdleFuelUsed = totalIdleFuelUsed;
	}

	private void setTotalTripFuelUsed(String totalTripFuelUsed) {
		this.TotalTripFuelUsed = totalTripFuelUsed;
	}

	private void setTripDistanceTravelled(String tripDistanceTravelled) {
		this.TripDistanceTravelled = tripDistanceTravelled;
	}

	private void setAverageSpeed(String averageSpeed) {
		this.AverageSpeed = averageSpeed;
	}

	private void setAverageTripFuelEconomy(String averageTripFuelEconomy) {
		this.AverageTripFuelEconomy = averageTripFuelEconomy;
	}



	private void setFuelRead(boolean fuelRead) {
		this.fuelRead = fuelRead;
	}

	private void setHighestTripRPM(String highestTripRPM) {
		this.HighestTripRPM = highestTripRPM;
	}

	/**
	 * Update main location data
	 */
	public void updateFromLocation(Location location, String str) {
		// When location is non-null, str must also be non-null, or equalsIgnoreCase throws.
		if (location != null) {
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mAltitude = location.getAltitude();
			mBearing = location.getBearing();
			mAccuracy = location.getAccuracy();
			// Converts Location speed in metres per second: 10 m/s times 2.23694 gives about 22.37
			// mph, and any other unit string gives 10 times 3.6 = 36 km/h.
			if (str.equalsIgnoreCase("mph"))
				mSpeed = (float) (location.getSpeed() *  2.23694);
			else
				mSpeed = (float) (location.getSpeed() * 3.6);
			mTime = location.getTime();
			mProvider = location.getProvider();
		}
		else mTime = new Date().getTime();
		// Both are reset on every call, whether or not a location is given.
		mPedalPercent = "0.00";
		mBrakePressure = "0.00";
		Log.d("longitude and latitude", "=" + mLatitude + "," + mLongitude);
	}

	/**
	 * A non-numeric speed throws NumberFormatException, and null gives 0. The pedal percent is
	 * formatted to two decimals. A null brakePressure becomes "OFF", unlike the
	 * "0.00" set in updateFromLocation.
	 */
	public void updateLocationData(Location location, String speed, String pedalPercent, String brakePressure, String distance, String mark) {
		if (location != null) {
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mAltitude = location.getAltitude();
			mBearing = location.getBearing();
			mAccuracy = location.getAccuracy();
			mTime = location.getTime();
			mProvider = location.getProvider();
		}
		else mTime = new Date().getTime();

		if(speed != null) {
			// Stored as given, with no unit conversion, unlike the Location speed in
			// updateFromLocation.
			mSpeed = Float.parseFloat(speed);
		}
		else{
			mSpeed = 0.0f;
		}

		if(pedalPercent != null) {

			// For example, "7.5" becomes "7.50". DecimalFormat uses the default locale, so the
			// decimal separator can differ by device.
			mPedalPercent = formatValue(Double.parseDouble(pedalPercent));
		}
		else{
			mPedalPercent = "0.00";
		}

		if(brakePressure != null)
			mBrakePressure = brakePressure;
		else
			mBrakePressure = "OFF";

		// Goes to mdistance, which is a separate field from the Distance returned by getDistance.
		setMdistance(distance);
		setMarkPoint(mark);
	}

	public void setTripTime(String tripTime) {
		TripTime=tripTime;		
	}



	public void setMdistance(String mdistance) {
		this.mdistance = mdistance;
	}

	//======================================================================================
	//  GETTERS
	//======================================================================================

	public String getAverageSpeed() {
		return AverageSpeed;
	}

	public String getAverageTripFuelEconomy() {
		return AverageTripFuelEconomy;
	}

	public double getBearing() {
		return mBearing;
	}

	public String getDistance() {
		return Distance;
	}

	public String getHighestTripRPM() {
		return HighestTripRPM;
	}

	public String getHighestTripSpeed() {
		return HighestTripSpeed;
	}

	public String getIdleHour() {
		return IdleHour;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getMarkPoint() {return MarkPoint;}

	public float getSpeed() {
		return mSpeed;
	}

	public long getTime() {
		return mTime;
	}

	public String getTotalIdleFuelUsed() {
		return TotalIdleFuelUsed;
	}

	public String getTotalTripFuelUsed() {
		return TotalTripFuelUsed;
	}

	public String getTripDistanceTravelled() {
		return TripDistanceTravelled;
	}

	public String getTripTime() {
		return TripTime;
	}

	public String getMdistance() {
		return mdistance;
	}

	/**
	 * Getters
	 */
	public String getBrakePressure() {return mBrakePressure;}

	public String getPedalPercent() {

		return mPedalPercent;
	}

	public boolean isFuelRead() {
		return fuelRead;
	}

	/**
	 * The "#0.00" pattern keeps at least one integer digit and exactly two decimals, so 0.5
	 * becomes "0.50" and 42 becomes "42.00".
	 */
	public String formatValue(double dblValue) {

		double value = dblValue;
		DecimalFormat formatter = new DecimalFormat("#0.00");
		return formatter.format(value);
	}

}
