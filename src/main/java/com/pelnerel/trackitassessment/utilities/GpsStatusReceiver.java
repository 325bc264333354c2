/*
 * Reacts to location-provider broadcasts while the liveTracking preference is on. When the GPS
 * provider's enabled state differs from the static GPS_STATUS, it stores the new state and pushes
 * a GpsStatus entry to a Firebase Realtime Database path built from the site URL and a user or
 * device id. If the app is in the foreground, it then closes or shows the GPS dialog through
 * CommonFunctions. Once the write succeeds it sends an app broadcast with the state and a
 * formatted time. onReceive loads the preferences and login fields that setGpsStatus and
 * getUserOrDeviceId read, so it must run before them.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GpsStatusReceiver extends BroadcastReceiver {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    private String isUserLogin;
    private FirebaseDatabase mDatabase;
    private SharedPreferences mPreferences;
    /**
     * Static, so the last seen GPS state is kept across receiver instances; it starts false, so
     * the first enabled reading in a process counts as a change.
     */
    public static boolean GPS_STATUS;
    private String mUserId = "";
    private String mUserName = "";

    /**
     * Chooses the last segment of the database path. When vigilManagerLogin is "true" it uses the
     * ProxyUsername loaded in onReceive. Otherwise it tries mUserId from the JSON in
     * MainActivity.userDetails, then the last_User_Login preference, then the device's ANDROID_ID.
     */
    private String getUserOrDeviceId(Context mContext) {
        String lastUser = mPreferences.getString("last_User_Login", "");
        String userId = "";
        if (isUserLogin.equalsIgnoreCase("true")) {
            userId = mUserId;
        } else {
            mUserId = "";
            try {
                // A missing key throws JSONException, which is reported; if only mUserName is
                // missing, mUserId keeps its parsed value.
                if (MainActivity.userDetails != null && MainActivity.userDetails.length() > 0) {
                    JSONObject jsonObjectUserDetails = new JSONObject(MainActivity.userDetails);
                    mUserId = jsonObjectUserDetails.getString("mUserId");
                    mUserName = jsonObjectUserDetails.getString("mUserName");
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            // An id needs at least two characters after trimming; " 7 " trims to length 1 and
            // falls through to last_User_Login.
            if (mUserId != null && mUserId.trim().length() > 1) {
                userId = mUserId;
            } else if (lastUser.length() > 0) {
                userId = lastUser;
            } else {
                userId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return userId;
    }

    /**
     * True only if a running process named after this package has foreground importance; a missing
     * ActivityManager or process list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getTime() must hold epoch milliseconds as decimal digits, as setGpsStatus builds it, or
     * parseLong throws. The time is shown on a 12-hour clock with an AM/PM marker and US month
     * abbreviations.
     */
    public void broadcastIntent(GpsStatus gpsStatus, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.pelnerel.LocationSent");
        intent.putExtra("GpsUpdate", gpsStatus.isGpsStatus());
        intent.putExtra("UpdateTime", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US).format(new Date(Long.parseLong(gpsStatus.getTime()))));
        mContext.sendBroadcast(intent);
    }

    /**
     * Fetches the default FirebaseDatabase and enables disk persistence on the first call; later
     * calls return the cached field.
     */
    public FirebaseDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }

    /**
     * Maps Settings.Secure.LOCATION_MODE to the name of its constant; any value other than off,
     * sensors only or battery saving yields LOCATION_MODE_HIGH_ACCURACY.
     */
    public String getLocationMode( Context mContext)
    {
        int locationMode = 0;

        try {
            // When this setting is absent, the exception reaches setGpsStatus's catch, which
            // reports it and writes no status.
            locationMode = android.provider.Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // rethrown unchecked so the method keeps its signature
            throw sneakyThrow(e);
        }
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF){
           return "LOCATION_MODE_OFF";
        } else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY){
           return "LOCATION_MODE_SENSORS_ONLY";
        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING){
           return "LOCATION_MODE_BATTERY_SAVING";
        }else{
           return "LOCATION_MODE_HIGH_ACCURACY";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Preferences and login fields are reloaded on every broadcast, so later steps read
            // current values.
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            isUserLogin = mPreferences.getString("vigilManagerLogin", "");
            mUserId = mPreferences.getString("ProxyUsername", "");
            // Only "false" in any case clears the user name; an empty or missing vigilManagerLogin
            // reads user_logged_in instead.
            if (isUserLogin.equalsIgnoreCase("false")) {
                mUserName = "";
            } else {
                mUserName = mPreferences.getString("user_logged_in", "");
            }
            boolean liveTracking = mPreferences.getBoolean("liveTracking", false);
            if (liveTracking) {
                if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Acts only on a real change in GPS state, so provider broadcasts that leave
                    // GPS as it was write nothing.
                    if (locManager != null && GPS_STATUS != locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        GPS_STATUS = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (GPS_STATUS) {
                            Log.e("Status Changed", "GPS Enabled");
                            setGpsStatus(true,context);
                            // When GPS comes back with the app in the foreground, an open
                            // mAlertDialog is closed.
                            if (isAppOnForeground(context)) {
                                if (CommonFunctions.mAlertDialog != null) {
                                    mCommonFunctions.checkAndCloseDialog();
                                }
                            }
                        } else {
                            Log.e("Status Changed", "GPS Disabled");
                            setGpsStatus(false,context);
                            if ((isAppOnForeground(context))) {
                                        try {
                                            // The dialog uses the context held by the application
                                            // object, not the receiver's context; a failure here
                                            // is reported and leaves the status write in place.
                                            Context mContext = ((VigilAssessmentApplication) context.getApplicationContext()).context;
                                            mCommonFunctions.showGPSDialog(mContext);
                                        } catch (Exception e) {
                                            FirebasePostException.postException(e);
                                        }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Writes a GpsStatus holding the current epoch milliseconds, the location mode and the given
     * state under firebase_path, the site segment, all_user_gps_status_table and the user or
     * device id. It reads mPreferences, so onReceive must have run first.
     */
    public void setGpsStatus(boolean status,Context mContext) {

        try {
            // Prefers the database held by VigilAssessmentApplication and falls back to this
            // receiver's own lazily created instance.
            mDatabase = VigilAssessmentApplication.firebaseDatabase;
            if (mDatabase == null) {
                mDatabase = getDatabase();
            }
            String defaultURL = mContext.getString(R.string.vigilManagerWebSiteURL);
            String siteURL = mPreferences.getString("vigilManagerWebSiteURL", defaultURL);
            String[] urlParts = siteURL.split("/");
            int position = urlParts.length;
            String site_firebase = urlParts[position - 2];
            String defaultSiteFirebase1 = mContext.getString(R.string.firebase_path);
            String defaultSiteFirebase = defaultSiteFirebase1 + "/" + site_firebase;

            defaultSiteFirebase = defaultSiteFirebase + "/" + mContext.getString(R.string.all_user_gps_status_table) + "/" + getUserOrDeviceId(mContext);

            GpsStatus mGpsStatus = new GpsStatus("" + Calendar.getInstance().getTimeInMillis(), getLocationMode(mContext),status);


            if (defaultSiteFirebase.trim().length() > 0) {
                DatabaseReference reference;
                reference = mDatabase.getReference(defaultSiteFirebase);
                // Keeps this path's local cache synced even when no listener is attached.
                reference.keepSynced(true);
                // push() creates a new unique child key, so each change adds an entry rather than
                // replacing the previous one.
                reference.push().setValue(mGpsStatus).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Runs only after the write succeeds, so the broadcast reflects a stored
                        // status.
                        broadcastIntent(mGpsStatus,mContext);
                    }
                });

            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }


    }

    /**
     * Casts the checked throwable to an inferred unchecked type, so the compiler allows throwing
     * it without a throws clause. It never returns normally; the RuntimeException return type lets
     * callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
