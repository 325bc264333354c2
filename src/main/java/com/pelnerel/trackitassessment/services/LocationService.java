/*
 * Runs as a foreground Android service that listens for GPS locations and GPS status events, and
 * it holds a partial wake lock while it runs. Each new location is sent out on a local broadcast.
 * It is also written to the database as sensor data, but only when a client has switched the
 * service to running, set a session and not suppressed saving. Clients bind through LocationBinder
 * to reach the instance and call the setters. Both listeners share lastLocation and
 * lastLocationTime, which the status listener uses to decide whether a fix is still held. onCreate
 * and onStartCommand both register the listeners, and onDestroy removes them and releases the
 * lock.
 */
package com.pelnerel.trackitassessment.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import java.util.Date;

public class LocationService extends Service {

    /******************************************** Member Variables ********************************************/

    public boolean saveData = true;

    /**
     * Used as preference defaults, kept as strings because the preferences store these values as
     * strings that are parsed before registering. "0" asks for no minimum time or distance between
     * updates.
     */
    private static String defaultMinUpdateTime = "0";
    private static String defaultMinDistance = "0";

    private final IBinder binder = new LocationBinder();
    private LocationManager locationManager;
    private BroadcastReceiver receiver;

    // Whether there is currently a GPS fix
    private boolean gpsFixed = false;
    /**
     * Written by onLocationChanged and by getLastLocation; the GPS status listener only checks it
     * for null before trusting lastLocationTime.
     */
    private Location lastLocation;

    private LocalBroadcastManager localBroadcastManager;
    private SharedPreferences preferences;

    private PowerManager.WakeLock wakeLock;

    /**
     * Database logging happens only while true; a new instance starts with logging off until a
     * client calls setRunning(true).
     */
    private boolean running = false;

    /**
     * Taken from SystemClock.elapsedRealtime, a monotonic clock, so the 3-second fix test is not
     * thrown off by changes to the wall clock.
     */
    private long lastLocationTime;

    private AssessmentSession session = null;
    /**
     * Template only: each broadcast sends a copy made with new Intent(locationIntent), so the
     * "location" extra is never left on the shared template.
     */
    private Intent locationIntent = new Intent("com.vigilsystems.vigilassessment.LOCATION_UPDATE");

    /**
     * One instance is reused; updateFromLocation overwrites it for every logged reading before it
     * is handed to the new AssessmentSensorData.
     */
    private LocationSensorData sensorData = new LocationSensorData();

    /******************************************** LocationListener ********************************************/

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null locations are dropped entirely. Any other location updates the cached fix and
            // is broadcast before the logging checks run.
            if (location != null) {
                lastLocation = location;
                lastLocationTime = SystemClock.elapsedRealtime();
                // Broadcast the new location
                localBroadcastManager.sendBroadcast(new Intent(locationIntent).putExtra("location", location));

                // Log the sensor data to the database
                if (running) {
                    if (session != null) {
                        if (saveData) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            GeneralValues.setStartingTimeInMills(0);
                            // Units are read on every reading, so a change to the "units"
                            // preference applies from the next location on; the string resource is
                            // the fallback.
                            String units = preferences.getString("units", getString(R.string.units));
                            sensorData.updateFromLocation(location, units);
                            AssessmentSensorData data = new AssessmentSensorData(new Date().getTime(),
                                    sensorData, session, false);
                            DatabaseManager.getInstance().logSensorData(data);
                        } else {
                            Log.d("data not saved ", "false");
                        }
                    }
                }

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("LocationService", "onProviderDisabled(" + provider + ")");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("LocationService", "onProviderEnabled(" + provider + ")");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("LocationService", "onStatusChanged(" + provider + "," + String.valueOf(status) + ")");
        }
    };

    /******************************************** GpsStatusListener ********************************************/

    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        // One intent is shared by all status broadcasts; putExtra overwrites "fix_status" each
        // time, so every broadcast carries the value current at that moment.
        Intent gpsStatusIntent = new Intent("com.vigilsystems.vigilassessment.GPS_STATUS_UPDATE");

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    // Do nothing.
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    // Do nothing.
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // The first fix always reports true, even before any location has been
                    // delivered to the location listener.
                    gpsFixed = true;
                    // Broadcast the status message
                    gpsStatusIntent.putExtra("fix_status", gpsFixed);
                    localBroadcastManager.sendBroadcast(gpsStatusIntent);
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // A fix counts as held if the last location arrived within the last 3 seconds
                    if (lastLocation != null) {
                        // Example: a location arrives at elapsed time 10000 ms. A status event at
                        // 12500 gives 2500 < 3000, so the fix is held; at 13000 the difference is
                        // exactly 3000, so the fix is lost. With no location yet, gpsFixed keeps
                        // its previous value.
                        gpsFixed = (SystemClock.elapsedRealtime() - lastLocationTime) < 3000L;
                    }
                    // Both branches send the same broadcast, so every satellite status event
                    // reports the current flag to listeners.
                    if (gpsFixed) {
                        // Got a fix!
                        gpsStatusIntent.putExtra("fix_status", gpsFixed);
                        localBroadcastManager.sendBroadcast(gpsStatusIntent);
                    } else {
                        // Progressing, but not fixed yet
                        gpsStatusIntent.putExtra("fix_status", gpsFixed);
                        localBroadcastManager.sendBroadcast(gpsStatusIntent);
                    }
            }
        }
    };

    /**
     * Creates the lock lazily, and only once while the field is non-null. It acquires the lock
     * with no timeout only if it is not already held. Failures are only logged, and
     * RuntimeException is caught, so onCreate carries on without the lock.
     */
    private void acquireWakeLock() {
        try {
            // A partial wake lock keeps the CPU running so that incoming GPS readings are handled on time.
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (mgr == null) {
                Log.e("LocationService", "acquireWakeLock() Power manager not found!");
            } else {
                if (wakeLock == null) {
                    wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationService");
                    if (wakeLock == null) {
                        Log.e("LocationService", "acquireWakeLock() Could not create wake lock (null).");
                        return;
                    }
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    if (!wakeLock.isHeld()) {
                        Log.e("LocationService", "acquireWakeLock() Could not acquire wake lock.");
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.e("LocationService", "acquireWakeLock() Caught unexpected exception: " + e.getMessage(), e);
        }
    }

    /**
     * The field is cleared only when a held lock is released, so the next acquireWakeLock creates
     * a fresh lock; a lock that is not held is kept.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Lets clients in the same process get the service object directly from the IBinder passed to
     * their connection callback.
     */
    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Asks the GPS provider for its last known fix and overwrites the cache with the answer, null
     * included. If the location permission is missing, the SecurityException is printed and the
     * cached value is returned instead.
     */
    public Location getLastLocation() {

        try {
            if (locationManager != null) {

                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return lastLocation;
    }

    /**
     * Passing null stops database logging while still letting locations be broadcast.
     */
    public void setSession(AssessmentSession session) {
        this.session = session;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * true stops database writes and false resumes them; running and session still have to allow
     * logging.
     */
    public void setDataSuppressed(boolean status) {
        if (status) {
            saveData = false;
        } else {
            saveData = true;
        }
    }

    /******************************************** Lifecycle Methods ********************************************/

    @Override
    public void onCreate() {
        Log.d("LocationService", "loCATION SERVICE Started");
        super.onCreate();
        // Preferences and the broadcast manager are set up before the listeners are registered,
        // because both listener callbacks use them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // startForeground with notification id 10927 keeps the service in the foreground;
        // onDestroy removes the notification with stopForeground(true).
        startForeground(10927, NotificationUtil.makeNotification("Location", "Recording your location", "",
                getApplicationContext(), (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), -1).build());
        acquireWakeLock();
        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        Log.d("LocationService", "onCreate() Registering for location updates.");
        try {
            // Minimum time is in milliseconds and minimum distance in metres. Only
            // SecurityException is caught, so both preference strings must parse as long and
            // float.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Long.parseLong(preferences.getString("locationMinUpdateTime", defaultMinUpdateTime)), Float.parseFloat(preferences.getString("locationMinDistance", defaultMinDistance)),
                    locationListener);
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Order of cleanup: listeners are removed and nulled first, then the notification is
        // removed and the wake lock is released last.
        super.onDestroy();
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        Log.d("LocationService", "onDestroy() Unregistering for location updates.");

        if (locationManager != null) {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
                gpsStatusListener = null;
            }
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
        }
        stopForeground(true);
        releaseWakeLock();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("LocationService", "onCreate() Registering for location updates.");
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Long.parseLong(preferences.getString("locationMinUpdateTime", defaultMinUpdateTime)), Float.parseFloat(preferences.getString("locationMinDistance", defaultMinDistance)),
                    locationListener);
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }


}
