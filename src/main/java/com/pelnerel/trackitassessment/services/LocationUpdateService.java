/*
 * Keeps a foreground service running with a partial wake lock, takes fused location updates and
 * passes each one through isBetterLocation. An accepted fix becomes lastLocation and stamps
 * lastFixTime. While recording with a session and saveData set, it is written to the database. It
 * is then broadcast locally. A GPS status listener or GNSS callback, chosen by API level, compares
 * lastFixTime with the clock and broadcasts a fix_status flag. Bound clients use getLastLocation
 * and the three setters to read the last fix and to steer saving.
 */
package com.pelnerel.trackitassessment.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Bound service that takes fused location updates, keeps only fixes that pass isBetterLocation,
 * writes them to the database while a session is recording, and broadcasts accepted fixes and GPS
 * fix status through LocalBroadcastManager.
 */
public class LocationUpdateService extends Service {

    public class LocalBinder extends android.os.Binder {
        /**
         * Hands bound clients the running instance, so they can call the setters and
         * getLastLocation directly in the same process.
         */
        public LocationUpdateService getService() { return LocationUpdateService.this; }
    }

    final int defaultThreshold = 50;
    private boolean saveData = true;

    private final IBinder binder = new LocationUpdateService.LocalBinder();
    /**
     * Whether a recent fix exists: set on the first-fix event, then recomputed on each satellite
     * update once lastLocation is non-null.
     */
    private boolean hasFix = false;
    private boolean isRecording = false;
    private LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private Location lastLocation;
    private SharedPreferences preferences;
    private LocalBroadcastManager localBroadcastManager;
    private AssessmentSession session = null;
    /**
     * Time of the last accepted fix on the elapsedRealtime clock, the same clock the status
     * callbacks compare against.
     */
    private long lastFixTime;

    /**
     * Template for location broadcasts; each send copies it and sets the copy's "location" extra.
     */
    private final Intent locationIntent = new Intent("com.vigilsystems.vigilassessment.LOCATION_UPDATE");
    private final LocationSensorData sensorData = new LocationSensorData();
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver receiver;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Two nulls count as equal, so fixes that both lack a provider name are treated as coming from
     * the same provider.
     */
    private boolean equalsNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }

        return a.equals(b);
    }

    /* Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that has been found
     * @param currentBestLocation  The current fix
     * @return Boolean     True if the new Location is better than the current fix, else false.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // With no current fix the new one is stored and accepted with no speed or accuracy checks.
        if (currentBestLocation == null) {
            this.lastLocation = location;
            // A new location is always better than no fix at all.
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A fix more than 4 seconds older is rejected, for example new time 10000 and current
        // 15000 give -5000.
        boolean isSignificantlyOlder = timeDelta < -4000;
        boolean isNewer = timeDelta > 0;

        //Speeds of 50 or more (meters per second) are ignored
        double distanceInMeter = calculateDistance(currentBestLocation,location);
        // The speed is the rounded whole-metre distance divided by elapsed seconds, for example 30
        // m over 2000 ms gives 15 m/s. A zero time delta gives a non-finite or NaN speed, which
        // fails the test below.
        double speed = distanceInMeter / (timeDelta/1000f);
        boolean validSpeed = false;

        if (speed < 50){
            // The computed speed overwrites whatever speed the provider reported on the accepted
            // candidate.
            location.setSpeed((float)speed);
            validSpeed = true;
        }

        // A fix significantly older than the current one is rejected
        if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider =  equalsNullSafe(location.getProvider(),currentBestLocation.getProvider());

        // Something is moving slower than 50 m/s based on last update and is more
        // accurate than current guess, it's probably a better fix
        if (isMoreAccurate && validSpeed) {
            this.lastLocation = location;
            return true;
        } else if (isNewer && !isLessAccurate && validSpeed) {
            this.lastLocation = location;
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider && validSpeed) {
            this.lastLocation = location;
            return true;
        }
        return false;
    }

    /**
     * Takes a partial wake lock with no timeout, so the CPU stays on until onDestroy releases it.
     * A lock that is already held is not taken again, and failures are only logged.
     */
    private void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager)
                    getSystemService(Context.POWER_SERVICE);

            if (powerManager == null) {
                Log.e("app:LocationUpdate", "acquireWakeLock() Power manager not found!");
                return;
            }

            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:LocationUpdate");
                if (wakeLock == null) {
                    Log.e("app:LocationUpdate", "acquireWakeLock() Could not create wake lock (null).");
                    return;
                }
            }

            if (!wakeLock.isHeld()) {
                wakeLock.acquire();

                if (!wakeLock.isHeld()) {
                    Log.e("app:LocationUpdate", "acquireWakeLock() Could not acquire wake lock.");
                }
            }
        }
        catch (RuntimeException e) {
            Log.e("app:LocationUpdate", "acquireWakeLock() Caught unexpected exception: " + e.getMessage(), e);
        }
    }

    static boolean usingGnssCallback;
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        final Intent statusIntent = new Intent("com.vigilsystems.vigilassessment.GPS_STATUS_UPDATE");

        @Override
        public void onGpsStatusChanged(int gpsStatus) {
            switch (gpsStatus) {
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (lastLocation != null) {
                        // A fix counts as current only if the last accepted location arrived under
                        // 3 seconds ago.
                        hasFix = (SystemClock.elapsedRealtime() - lastFixTime) < (3 * 1000);
                    }
                    if (hasFix) {
                        statusIntent.putExtra("fix_status", true);
                        localBroadcastManager.sendBroadcast(statusIntent);
                    } else {
                        statusIntent.putExtra("fix_status", false);
                        localBroadcastManager.sendBroadcast(statusIntent);
                    }
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    hasFix = true;
                    statusIntent.putExtra("fix_status", true);
                    localBroadcastManager.sendBroadcast(statusIntent);
                    break;
            }
        }
    };

    GnssStatus.Callback gnssStatusCallback;
    GnssStatus lastGnssStatus;

    @SuppressLint("MissingPermission")
    private void registerGnssCallback() {
        // One intent is reused for every status broadcast, and its fix_status extra is overwritten
        // each time.
        final Intent statusIntent = new Intent("com.vigilsystems.vigilassessment.GPS_STATUS_UPDATE");
        gnssStatusCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                super.onStarted();
            }

            @Override
            public void onStopped() {
                super.onStopped();
            }

            @Override
            public void onFirstFix(int i) {
                super.onFirstFix(i);
                hasFix = true;
                statusIntent.putExtra("fix_status", true);
                localBroadcastManager.sendBroadcast(statusIntent);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // The latest satellite status is kept in a field that other code in the package
                // can read.
                lastGnssStatus = status;

                if (lastLocation != null) {
                    hasFix = (SystemClock.elapsedRealtime() - lastFixTime) < (3 * 1000);
                }
                if (hasFix) {
                    statusIntent.putExtra("fix_status", true);
                    localBroadcastManager.sendBroadcast(statusIntent);
                } else {

                    statusIntent.putExtra("fix_status", false);
                    localBroadcastManager.sendBroadcast(statusIntent);
                }
            }
        };

        locationManager.registerGnssStatusCallback(gnssStatusCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        mainHandler = new Handler(this.getMainLooper());

        // Going foreground with a notification before requesting updates keeps the service running
        // while location is recorded.
        startForeground(10929, NotificationUtil.makeNotification("Location", "Recording your location", "",
                getApplicationContext(), (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), -1).build());

        Log.d("app:LocationUpdate", "onCreate() Acquiring wakelock");
        acquireWakeLock();

        // A failure during setup is reported through FirebasePostException and not rethrown, so
        // the service can stay up without receiving updates.
        initLocationUpdates();
    }

    Handler mainHandler;

    private void initLocationUpdates() {
        try {

            // The thread object is never started. Its run method is called directly from the
            // location callback on the main looper, so filtering and database writes happen on the
            // main thread.
            locationThread = new LocationFixThread("LocationUpdateService", null);
            Log.e("LocationUpdateService", "Initialize");

            // Preferences hold numbers as strings. With the default 2000 the interval is 2000 ms,
            // max wait 4000 ms and fastest 2000 ms. With 8000 the fastest interval caps at 5000
            // ms. A value that does not parse throws and is caught by the outer catch.
            long minUpdateTime = Long.parseLong(preferences.getString("locationMinUpdateTime", "2000"));
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(minUpdateTime);
            locationRequest.setMaxWaitTime(minUpdateTime * 2);
            locationRequest.setFastestInterval(Math.min(minUpdateTime, 5000)); // at most 5 seconds
            locationRequest.setSmallestDisplacement(Float.parseFloat(preferences.getString("locationMinDistance", "1")));
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Without fine location permission no callback or request is registered, so the
            // service gets no updates.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                    }

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Only the newest location in a batched result is processed, and earlier
                        // ones in the batch are dropped.
                        Location location = locationResult.getLastLocation();
                        Log.e("FetchingLocation", location.toString());

                        locationThread.setLocation(location);
                        locationThread.run();
                    }
                };
                try {
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

                    // Before API level N the older GpsStatus listener is used, and from N on the
                    // GnssStatus callback is used. The static flag records the choice so onDestroy
                    // unregisters the matching one.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        usingGnssCallback = false;
                        locationManager.addGpsStatusListener(gpsStatusListener);
                    } else {
                        usingGnssCallback = true;
                        registerGnssCallback();
                        locationManager.registerGnssStatusCallback(gnssStatusCallback);
                    }

                    Log.e("LocationUpdateService", "Initialize completed");
                } catch (Exception e) {
                    Log.e("LocationUpdateService", "Exception");
                    FirebasePostException.postException(e);
                }
            }
        } catch (Exception e){
            FirebasePostException.postException(e);
        }
    }

    /**
     * Haversine great-circle distance on a 6371 km sphere, rounded to whole metres. The km value
     * is only logged.
     */
    public double calculateDistance(Location currentLocation,Location previousLocation)
    {
        double earthRadius = 6371; //in km
        double latCurrent = currentLocation.getLatitude();
        double latPrevious = previousLocation.getLatitude();
        double longCurrent = currentLocation.getLongitude();
        double longPrevious = previousLocation.getLongitude();

        double latDiff = Math.toRadians(latPrevious-latCurrent);
        double lngDiff = Math.toRadians(longPrevious-longCurrent);
        double a = Math.sin(latDiff /2) * Math.sin(latDiff /2) +
                Math.cos(Math.toRadians(latCurrent)) * Math.cos(Math.toRadians(latPrevious)) *
                        Math.sin(lngDiff /2) * Math.sin(lngDiff /2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double distance = earthRadius * c;

        NumberFormat formatter = new DecimalFormat("####");

        //convert KM to Meter
        int km = Integer.valueOf(formatter.format(distance/1));
        double meter = distance*1000;

        // The "####" pattern rounds to a whole number with no grouping, for example 0.0123 km
        // gives 12.3 m, formatted as "12" and parsed to 12.
        int meterConversion = Integer.valueOf(formatter.format(meter));

        Log.i("Radius Value",""+distance+"   KM  "+km+" Meter   "+meterConversion);

        return meterConversion;

    }

    /**
     * Carries the latest location from the callback into run, which filters it, stores it and
     * broadcasts it.
     */
    class LocationFixThread extends Thread {

        Location location;

        LocationFixThread(String name, Location location) {
            super(name);
            this.location = location;
        }

        private void sendLocationBroadcast(Location location) {
            // Copying the template keeps the shared locationIntent free of a per-fix extra.
            Intent intent = new Intent(locationIntent);
            intent.putExtra("location", location);
            localBroadcastManager.sendBroadcast(intent);
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        @Override
        public void run() {
            super.run();
            // The local copy is what the lambda below captures, so the broadcast sends this fix
            // even if setLocation changes the field later.
            Location tempLocation = this.location;

            if (tempLocation != null) {
                if (isBetterLocation(tempLocation, lastLocation)) {
                    Log.e("app:LocationUpdate", "" + location.getProvider());
                    // Stamping the accept time here is what keeps the status callbacks reporting a
                    // fix.
                    lastFixTime = SystemClock.elapsedRealtime();

                    // Data is stored only when recording is on, a session is set and saveData is
                    // true. The broadcast below happens in every case.
                    if (isRecording && session != null) {

                        if (saveData) {
                            GeneralValues.setStartingTimeInMills(0);
                            String unit = preferences.getString("units", getString(R.string.units));
                            sensorData.updateFromLocation(location, unit);
                            // Each record carries the current wall-clock time, not the fix's own
                            // timestamp.
                            AssessmentSensorData assessmentSensorData = new AssessmentSensorData(new Date().getTime(), sensorData, session, false);
                            DatabaseManager.getInstance().logSensorData(assessmentSensorData);
                        }else{
                            Log.d("data not saved ", "false");
                        }
                    }

                    // Posting puts the broadcast on a later pass of the main loop, after this run
                    // returns.
                    mainHandler.post(() -> LocationFixThread.this.sendLocationBroadcast(tempLocation));
                }

            }
        }
    }

    LocationFixThread locationThread;

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock taken in onCreate, if it is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            if (this.receiver != null) {
                this.localBroadcastManager.unregisterReceiver(receiver);
                this.receiver = null;
            }
            Log.d("app:LocationUpdate", "onDestroy() Unregistering for location updates.");
            if (locationManager != null) {
                // Unregisters only the status mechanism that initLocationUpdates chose, as
                // recorded in the static usingGnssCallback flag.
                if (gpsStatusListener != null && !usingGnssCallback) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                    gpsStatusListener = null;
                }
                if ( usingGnssCallback ){
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                }

            }
            // Stops the fused updates, so no more callbacks reach the location thread.
            if (fusedLocationClient != null && locationCallback != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
            stopForeground(true);

            Log.e("DestroyLocation", "LocationUpdateService");
        }catch (Exception e){
            FirebasePostException.postException(e);
        }
    }

    /**
     * Returns the last fix accepted by isBetterLocation, or null before the first one.
     */
    public Location getLastLocation() {
        try {
            return (lastLocation != null) ? lastLocation : null;
        }catch (SecurityException e){
            FirebasePostException.postException(e);
            return null;
        }
    }

    /**
     * When false, accepted fixes are still broadcast but not written, even while recording.
     */
    public void setSaveData(boolean saveData){
        this.saveData = saveData;
    }

    public void setSession(AssessmentSession session){
        this.session = session;
    }

    /**
     * Both this flag and a non-null session are needed before fixes are stored.
     */
    public void setRecording(boolean isRecording){
        this.isRecording = isRecording;
    }

}
