/*
 * Serializable base for sensor records; subclasses set the sensor type tag from their
 * constructors.
 */
package com.pelnerel.trackitassessment.sensors;

import com.pelnerel.trackitassessment.models.AssessmentSensorData;

import java.io.Serializable;

abstract public class SensorData implements Serializable {

	private static final long serialVersionUID = 1991421584711649438L;

	/**
	 * Stays null unless a subclass or caller sets it.
	 */
	private AssessmentSensorData.SensorType mSensorType;

//======================================================================================
//  PUBLIC
//======================================================================================
	
	public void setSensorType(AssessmentSensorData.SensorType sensorType) {
		mSensorType = sensorType;
	}
}
