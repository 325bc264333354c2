/*
 * Declares named int constants for the quarter-turn orientation values 90, 180 and 270; the class
 * holds no state or behaviour.
 */
package com.pelnerel.trackitassessment.utilities.compressor;

/**
 * Orientation Constants
 * OrientationConstants.java
 */
public class OrientationConstants {
    public static final int ORIENTATION_90 = 90;
    public static final int ORIENTATION_180 = 180;
    public static final int ORIENTATION_270 = 270;
}
