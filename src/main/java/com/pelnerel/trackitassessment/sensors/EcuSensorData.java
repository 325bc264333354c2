/*
 * Sensor record subclass that adds no fields of its own.
 */
package com.pelnerel.trackitassessment.sensors;

public class EcuSensorData extends SensorData {
	
	private static final long serialVersionUID = -328871567068825932L;
}
