/*
 * Holds process-wide state in static fields: PersonDetails lists for several categories, an
 * employee detail list, the selected list item, a start timestamp and one shared location
 * listener. Instance fields carry a flag and a Context, and getInstance returns the object held by
 * VigilAssessmentApplication instead of creating one.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;

import com.pelnerel.trackitassessment.VigilAssessmentApplication;

import java.util.ArrayList;

public class GeneralValues {



    public static ArrayList<PersonDetails> trainingsList = new ArrayList<>();
    public static ArrayList<PersonDetails> assessmentsList = new ArrayList<>();
    public static ArrayList<PersonDetails> incidentsList = new ArrayList<>();
    public static ArrayList<PersonDetails> conditionList = new ArrayList<>();
    public static ArrayList<PersonDetails> attendanceList = new ArrayList<>();
    public static ArrayList<PersonDetails> mPersonList = new ArrayList<>();
    public static ArrayList<String> mEmployeeDetail = new ArrayList<>();
    public static String mSelectedListItem = null;
    /**
     * The only callback with a body is onLocationChanged, which hands the fix to updateUILocation;
     * the provider and status callbacks do nothing.
     */
    public static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateUILocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

    };
    private boolean flag;
    private Context mContext;
    /**
     * Static, so one start time is shared by every GeneralValues instance; it reads 0 until
     * setStartingTimeInMills is called.
     */
    private static long startingTimeInMills;

    public GeneralValues(Context mContext) {
        this.mContext = mContext;

    }



    public GeneralValues() {
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the given context's content resolver.
     */
    public static String getDeviceId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    public static long getStartingTimeInMills() {
        return startingTimeInMills;
    }

    /**
     * Null-safe equality: two nulls match, and a null never matches a non-null name.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static void setStartingTimeInMills(long startingTimeInMills) {
        GeneralValues.startingTimeInMills = startingTimeInMills;
    }

    /**
     * Synchronized on the class but only delegates, so the returned object is whatever the
     * application class holds.
     */
    public static synchronized GeneralValues getInstance() {
        return VigilAssessmentApplication.getGeneralValues();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * Packs the fix into a two-element array with latitude at index 0 and longitude at index 1.
     */
    private static double[] updateUILocation(Location location) {
        return new double[]{location.getLatitude(), location.getLongitude()};
    }

}
