/*
 * Reads fused location updates, turns each GPS speed from m/s into a smoothed km/h value and
 * passes it to a SpeedTrackingListner along with the location and whether location is enabled. The
 * host must call onResume and onPause. onResume registers a receiver for location-provider changes
 * and starts tracking. onPause unregisters that receiver but leaves location updates running. When
 * location is off, tracking stops, zero speed is reported and a dialog that cannot be cancelled
 * points to system settings. A consent dialog for speed warnings can end tracking by setting a
 * quota flag, which stops onResume and the receiver from starting it again.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.speedtracking;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.pelnerel.trackitassessment.utilities.CommonFunctions.isLocationEnabled;
import static com.pelnerel.trackitassessment.utilities.CommonFunctions.showL;
import static com.pelnerel.trackitassessment.utilities.FirebasePostException.postException;

public class SpeedTrackingManager {

    public static final float MAX_USER_SPEED_KM = 6;
    /**
     * Both intervals are 2000 ms, so updates are asked for every two seconds and never delivered
     * faster.
     */
    private static final long INTERVAL = 1000 * 2;
    private static final long FASTEST_INTERVAL = 1000 * 2;
    private final Fragment messageFragment;
    /**
     * Passed to setSmallestDisplacement, which is in metres, so no update arrives until the device
     * has moved at least 1 m.
     */
    private final int MIN_DISPLACEMENT = 1;
    private final IntentFilter mIntentFilter;
    private final BroadcastReceiver mLocationBroadcastReceiver;
    /**
     * Holds the smoothed km/h value between callbacks and is reset to 0 when tracking stops.
     * Because it starts at 0 rather than NaN, the first reading is averaged with 0 instead of
     * being taken as it is.
     */
    float lastSpeed;
    float localspeed;
    float speed = 0;
    /**
     * 1 m/s equals 3.6 km/h.
     */
    float multiplier = 3.6f;
    private AlertDialog mAlertDialog;
    private AlertDialog warningAlertDialog;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mLocationProviderClient;
    private final SpeedTrackingListner mSpeedTrackingListner;
    /**
     * Keeps requestGettingSpeed from registering a second set of updates while one is active; it
     * is cleared only through setLocationRequested, including from showLocationSettingPicker.
     */
    private boolean isLocaionRequested = false;
    /**
     * Once true, onResume and the provider-change receiver stop restarting tracking;
     * removeLocationListner sets it back to false.
     */
    private boolean WARNING_QUOTA_COMPLETE = false;
    /**
     * Formats the date stored as CHAT_WARNING_DATE; Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * Builds the provider-change receiver without registering it; onResume registers it.
     */
    public SpeedTrackingManager(Fragment messageFragment, SpeedTrackingListner speedTrackingListner) {
        this.messageFragment = messageFragment;
        mSpeedTrackingListner = speedTrackingListner;
        mIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // While the warning quota is not complete, any provider change re-runs
                // requestGettingSpeed, which either starts updates or shows the settings dialog.
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) && !isWARNING_QUOTA_COMPLETE()) {
                    try {
                        requestGettingSpeed();
                    } catch (Exception e) {
                        postException(e);
                    }
                }
            }
        };
    }

    /**
     * Exponential moving average: each new value weighs 1/windowSize and the old average the rest.
     * With windowSize 2, average 10 and new 20 it returns 20/2 + 10*0.5 = 15. A NaN average takes
     * the new value as the start, and a NaN new value leaves the average unchanged.
     */
    private float filter(float averagevalue, float newValue, int windowSize) {
        if (Float.isNaN(averagevalue))
            return newValue; // initialising

        if (Float.isNaN(newValue))
            return averagevalue; // NaN has no effect
        return (float) (newValue / windowSize + averagevalue * (1.0 - 1.0 / windowSize));
    }

    private void requestLocation() {
        try {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(MIN_DISPLACEMENT);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // The client is built from the application context rather than the activity.
            mLocationProviderClient = LocationServices.getFusedLocationProviderClient(messageFragment.getActivity().getApplicationContext());

            // Without fine-location permission no callback is made and nothing is reported, yet
            // isLocaionRequested stays true. Later requestGettingSpeed calls then do nothing until
            // the flag is cleared.
            if (ContextCompat.checkSelfPermission(messageFragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                    }

                    @Override
                    public void onLocationResult(final LocationResult locationResult) {

                        // A result can hold several fixes; only the newest is used.
                        Location location = locationResult.getLastLocation();

                        //Converting m/s to km/h
                        speed = location.getSpeed();
                        localspeed = speed * multiplier;
                        // Example: 5 m/s becomes 18 km/h, and with a previous 10 the smoothed
                        // value is 18/2 + 10/2 = 14.
                        float kmPerHour = filter(lastSpeed, localspeed, 2);
                        lastSpeed = kmPerHour;


                        mSpeedTrackingListner.getSpeedInKmPerHour(kmPerHour, location, isLocationEnabled(messageFragment.getActivity()));
                    }
                };
                try {
                    // A null Looper makes callbacks run on the calling thread's looper.
                    mLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
                } catch (Exception e) {
                    postException(e);
                }
            }

        } catch (Exception e) {
            postException(e);
        }
    }

    public AlertDialog getLocationDialog() {
        return mAlertDialog;
    }

    public SimpleDateFormat getSimpleDateFormat() {
        return mSimpleDateFormat;
    }

    public boolean isWARNING_QUOTA_COMPLETE() {
        return WARNING_QUOTA_COMPLETE;
    }


    /**
     * Unregistering a receiver that is not registered throws, so that case is caught and posted
     * instead of crashing.
     */
    public void onPause() {
        try {
            messageFragment.getActivity().unregisterReceiver(mLocationBroadcastReceiver);
        } catch (Exception e) {
            postException(e);
        }
    }

    /**
     * Registers the receiver before requesting, so a provider change during the request is still
     * seen.
     */
    public void onResume() {
        messageFragment.getActivity().registerReceiver(mLocationBroadcastReceiver, mIntentFilter);
        if (!isWARNING_QUOTA_COMPLETE())
            requestGettingSpeed();
    }

    /**
     * Acts only after requestLocation has created both the client and the callback. It also clears
     * the quota flag, so callers that want the flag set must set it afterwards.
     */
    public void removeLocationListner() {
        if (mLocationProviderClient != null && mLocationCallback != null) {
            mLocationProviderClient.removeLocationUpdates(mLocationCallback);
            showL("remove Location");
            WARNING_QUOTA_COMPLETE = false;
        }
    }

    /**
     * Location on and not yet requested: dismiss any settings dialog and start updates. Location
     * on and already requested: do nothing. Location off: show the settings dialog.
     */
    public void requestGettingSpeed() {

        if (isLocationEnabled(messageFragment.getActivity()) && !isLocaionRequested) {
            isLocaionRequested = true;
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            requestLocation();
        } else if (!isLocationEnabled(messageFragment.getActivity())) {
            showLocationSettingPicker();
        }
    }

    public void setLocationRequested(boolean isLocaionRequested) {
        this.isLocaionRequested = isLocaionRequested;
    }

    /**
     * Returns early if the dialog is already showing, so repeated provider-change broadcasts do
     * not stack dialogs. Otherwise it resets the requested flag so tracking can restart later,
     * stops updates and reports speed 0.
     */
    public void showLocationSettingPicker() {
        if (mAlertDialog != null && mAlertDialog.isShowing())
            return;

        setLocationRequested(false);
        removeLocationListner();
        lastSpeed = 0;
        // The location is null here, so listeners must accept a null Location.
        mSpeedTrackingListner.getSpeedInKmPerHour(0, null, isLocationEnabled(messageFragment.getActivity()));
        // notify user
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(messageFragment.getActivity());
        builder.setTitle("Location Services Not Active");
        builder.setMessage("Please go to Settings and enable GPS");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                messageFragment.startActivity(intent);
            }
        });
        mAlertDialog = builder.create();
        // The dialog cannot be dismissed by the user; requestGettingSpeed closes it once location
        // is back on.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Only one warning dialog exists at a time. The reference is cleared only when the box is
     * ticked and the button pressed, and until then later calls return at once.
     */
    public void showSpeedWarningDialog(Activity activity, String title) {
        if (warningAlertDialog != null)
            return;
        // notify user
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_chat_warning, null);
        builder.setView(view);
        final CheckBox check_consent = view.findViewById(R.id.checkbox_consent);
        Button btnSubmitConsent = view.findViewById(R.id.btn_submitConsent);

        btnSubmitConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing unless the consent box is ticked.
                if (check_consent.isChecked()) {

                    // A title matching the speed_alert string, ignoring case, ends speed tracking.
                    // Any other title records today's date under CHAT_WARNING_DATE as dd/MM/yyyy.
                    if (title.equalsIgnoreCase(messageFragment.getResources().getString(R.string.speed_alert))) {
                        removeLocationListner();
                        MainActivity.speedAlertCount++;
                        lastSpeed = 0;
                        mSpeedTrackingListner.getSpeedInKmPerHour(lastSpeed, null, isLocationEnabled(messageFragment.getActivity()));
                        // Set after removeLocationListner, which would otherwise reset it to
                        // false.
                        WARNING_QUOTA_COMPLETE = true;
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(messageFragment.getActivity()).edit().putString("CHAT_WARNING_DATE", mSimpleDateFormat.format(new Date())).apply();
                    }

                    if (warningAlertDialog != null) {
                        warningAlertDialog.dismiss();
                        warningAlertDialog = null;
                    }
                }

            }
        });
        warningAlertDialog = builder.create();
        warningAlertDialog.setCanceledOnTouchOutside(false);
        warningAlertDialog.setCancelable(false);
        warningAlertDialog.show();
    }

    public interface SpeedTrackingListner {
        /**
         * Receives the current speed value from GPS signal
         *
         * @param speed - calculated current speed in Km/Hour
         */
        void getSpeedInKmPerHour(float speed, Location mLastLocation, boolean isLocationEnable);
    }
}
