/*
 * IMU sample carrying three force components. The constructor tags the record with the IMU sensor
 * type, and setForces replaces all three values at once.
 */
package com.pelnerel.trackitassessment.sensors;

import com.pelnerel.trackitassessment.models.AssessmentSensorData;

public class ImuSensorData extends SensorData {
	
	private static final long serialVersionUID = -5945351939079222595L;

	private double mLongitudinalForce;
	private double mLateralForce;
	private double mVerticalForce;
	private double mRollRate;
	private double mYawRate;
	private double mPitchRate;
	
	
//======================================================================================
//  PUBLIC
//======================================================================================

	/**
	 * Constructor
	 */
	public ImuSensorData() {

		// The tag lives in SensorData, so it must be set here for every instance.
		super.setSensorType(AssessmentSensorData.SensorType.IMU);
	}
	
	/**
	 * Getters & Setters
	 */
	
	public double getLateralForce() {
		return mLateralForce;
	}

	public double getLongitudinalForce() {
		return mLongitudinalForce;
	}

	public double getVerticalForce() {
		return mVerticalForce;
	}

	/**
	 * All three axes are written together, so a reader never sees a mix of old and new components.
	 */
	public void setForces(double longitudinal, double lateral, double vertical) {
		mLongitudinalForce = longitudinal;
		mLateralForce = lateral;
		mVerticalForce = vertical;
	}
}
