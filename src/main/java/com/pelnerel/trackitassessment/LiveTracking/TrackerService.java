package com.pelnerel.trackitassessment.LiveTracking;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Foreground service for live tracking. Its starters check the liveTracking preference. It takes
 * fused location fixes, writes the latest one under the user's node of the user locations table in
 * Firebase and, once the write is confirmed, broadcasts com.pelnerel.LocationSent with Latitude,
 * Longitude and UpdateTime (read by TrackingTestActivity). Its running state is kept in the
 * liveTracking table, which TrackingProvider serves.
 */
public class TrackerService extends Service {

    /**
     * Id of the job booked for the tracker. Turning live tracking off cancels it under this id.
     */
    public static int jobId = 1699037540;

    private static final String TAG = "TrackerService";
    private static final int NOTIFICATION_ID = 10925;
    /**
     * Fixes are requested once a minute, and no faster than every 30 seconds.
     */
    private static final long UPDATE_INTERVAL = 60000;
    private static final long FASTEST_UPDATE_INTERVAL = 30000;

    private SharedPreferences preferences;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from O on, so startForeground must come first.
        showForegroundNotification();

        try {
            DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(true);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        requestLocationUpdates();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
        try {
            DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(false);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        stopForeground(true);
        super.onDestroy();
    }

    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationUtil.makeNotification("Live tracking", "Sharing your location",
                "Sharing your location", getApplicationContext(), notificationManager, -1).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Registers once. Without the location permission nothing is requested and the service only
     * keeps its notification.
     */
    private void requestLocationUpdates() {
        if (locationCallback != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Location permission missing");
            return;
        }
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null && locationResult.getLastLocation() != null) {
                    sendLocation(locationResult.getLastLocation());
                }
            }
        };
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            locationCallback = null;
            FirebasePostException.postException(e);
        }
    }

    /**
     * Id priority is the same as for the login records: the ProxyUsername (dots removed), then
     * last_User_Login, then the ANDROID_ID.
     */
    private String getUserOrDeviceId() {
        String userId = preferences.getString("ProxyUsername", "");
        if (userId.trim().length() == 0) {
            userId = preferences.getString("last_User_Login", "");
        }
        if (userId.trim().length() == 0) {
            userId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return userId.replace(".", "");
    }

    /**
     * Path: firebase_path/company/user_locations_table/user. The company is the second-to-last
     * "/" part of the manager website URL, as the login dialogs work it out.
     */
    private void sendLocation(final Location location) {
        try {
            FirebaseDatabase database = VigilAssessmentApplication.firebaseDatabase;
            if (database == null) {
                database = FirebaseDatabase.getInstance();
            }
            String siteURL = preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
            String[] urlParts = siteURL.split("/");
            String companyId = urlParts[urlParts.length - 2];
            String path = getString(R.string.firebase_path) + "/" + companyId + "/"
                    + getString(R.string.user_locations_table) + "/" + getUserOrDeviceId();

            final long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("latitude", location.getLatitude());
            childUpdates.put("longitude", location.getLongitude());
            childUpdates.put("speed", location.getSpeed());
            childUpdates.put("time", time);
            childUpdates.put("p_No", preferences.getString("ProxyUsername", ""));
            childUpdates.put("userName", preferences.getString("user_logged_in", ""));

            DatabaseReference reference = database.getReference(path);
            reference.keepSynced(true);
            // The broadcast is sent only once the server has the new location.
            reference.updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    broadcastLocation(location, time);
                }
            });
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    private void broadcastLocation(Location location, long time) {
        Intent intent = new Intent();
        intent.setAction("com.pelnerel.LocationSent");
        intent.setPackage(getPackageName());
        intent.putExtra("Latitude", location.getLatitude());
        intent.putExtra("Longitude", location.getLongitude());
        intent.putExtra("UpdateTime", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US).format(new Date(time)));
        sendBroadcast(intent);
    }
}
