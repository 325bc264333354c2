/*
 * Sets up process-wide state when the app starts and restarts the tracking service when the app
 * returns to the foreground. onCreate registers this class for activity lifecycle events and
 * starts an alarm scheduler on its own thread. It then connects a location client, initialises the
 * database manager and preferences, registers a GPS provider-change receiver and prepares
 * Firebase. Static fields such as appContext, googleApiClient and firebaseDatabase are shared with
 * the rest of the app; appContext is set in onCreate, so getAppContext returns null before that.
 * FirebaseTokenTask and UserRoleTask call the web service with stored credentials: the first signs
 * in to Firebase with a custom token, the second stores the user's messaging role.
 */
package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.services.autoclearservice.AlarmScheduler;
import com.pelnerel.trackitassessment.utilities.AsyncCallback;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.GpsStatusReceiver;
import com.pelnerel.trackitassessment.utilities.StateUtils;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import androidx.multidex.MultiDexApplication;
import com.downloader.PRDownloader;

import org.xmlpull.v1.XmlPullParserException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class VigilAssessmentApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static Context appContext;
    public static GoogleApiClient googleApiClient;
    public static FirebaseDatabase firebaseDatabase;
    public static String currentUserName = "";
    public static BluetoothDevice bluetoothDevice;
    /**
     * Created lazily by getGeneralValues.
     */
    static GeneralValues generalValues;
    /**
     * Written by FirebaseTokenTask.onPostExecute when the server returns a token.
     */
    static String firebaseToken;
    AlarmScheduler autoClearTask;
    private SharedPreferences preferences;
    /**
     * The messages hub (SignalR) of MessageActivity: nothing in this version sets up its
     * connection, so both stay null and messages are kept as Pending.
     */
    public HubConnection hubConnection;
    public HubProxy hubProxy;

    /**
     * Set only through setContext.
     */
    public Context context;
    private GpsStatusReceiver gpsStatusReceiver;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so that two threads calling at the same time still create a single instance.
     */
    public static synchronized GeneralValues getGeneralValues() {
        if (generalValues == null) {
            generalValues = new GeneralValues();
        }
        return generalValues;
    }

    /**
     * Started activities minus stopped ones; a transition from 0 to 1 marks the app coming to the
     * foreground.
     */
    private int activityCount = 0;
    /**
     * Whether the last stopped activity was stopping for a configuration change; it is only
     * updated in onActivityStopped.
     */
    private boolean changingConfigurations = false;

    public static boolean isUserLoggedIn() {
        Log.e("validating...", "Firebase Auth");
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any code in them is used.
        androidx.multidex.MultiDex.install(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Rotation example: the old activity stops with changingConfigurations true and the count
        // falls 1 to 0; the new one starts and the count rises 0 to 1, but the flag skips the
        // restart. Returning from the home screen has the flag false, so the service is started.
        if (++activityCount == 1 && !changingConfigurations) {
            // app is in foreground
            if (preferences.getBoolean("liveTracking", false)) {
                try {
                    Intent intent = new Intent();
                    // Stops a TrackerService in another package, addressed by explicit component
                    // name, before this app's own service is started.
                    intent.setComponent(new ComponentName("com.pelnerel.accident", "com.pelnerel.accident.LiveTracking.TrackerService"));
                    stopService(intent);

                    // From API 26 a service started while the app may be in the background must go
                    // through startForegroundService, and the service then has to call
                    // startForeground within a few seconds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, TrackerService.class));
                    } else {
                        startService(new Intent(this, TrackerService.class));
                    }
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        activityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Register the new callback with your Application class

        registerActivityLifecycleCallbacks(this);

        // Logs the time since boot in whole minutes, for example 125000 ms gives 2.
        long mTime = SystemClock.elapsedRealtime();
        Log.e("BootTime>>", "" + TimeUnit.MILLISECONDS.toMinutes(mTime));

        // AlarmScheduler runs as a Runnable on a new thread; it is given getApplicationContext
        // because appContext is not set yet.
        autoClearTask = new AlarmScheduler(getApplicationContext());
        new Thread(autoClearTask).start();

        // Must be set before the getAppContext call further down and before any task that reads
        // preferences through it.
        appContext = this;

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Calls connect again each time a connection attempt fails.
                googleApiClient.connect();
            }
        };
        googleApiClient = new GoogleApiClient
                .Builder(this)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        Utilities.Setup();

        // Initialised before anything in the app uses DatabaseManager.getInstance, such as the
        // module checker.
        DatabaseManager.init(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(VigilAssessmentApplication.getAppContext());

        gpsStatusReceiver = new GpsStatusReceiver();
        // Keeps GpsStatusReceiver informed when location providers are switched on or off;
        // onTerminate unregisters it.
        registerReceiver(gpsStatusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // context.LOCATION_SERVICE is a static constant read through the field, so it resolves
        // even while context is still null.
        LocationManager mLocationManager = (LocationManager) getSystemService(context.LOCATION_SERVICE);
        CommonFunctions mCommonFunctions = new CommonFunctions();
        // Seeds GPS_STATUS at startup so it holds a value before the first provider-change
        // broadcast arrives.
        GpsStatusReceiver.GPS_STATUS = mCommonFunctions.checkGpsEnabled(mLocationManager);

        try {
            // A token is requested only when no Firebase user is signed in and a website URL has
            // been stored; the no-argument constructor leaves the callback null, so the outcome is
            // only logged.
            if (!isUserLoggedIn()) {
                if (!this.preferences.getString(getString(R.string.vigilManagerWebSiteURLKey), "").isEmpty()) {
                    new FirebaseTokenTask().execute();
                }
            }
            // setPersistenceEnabled has to be called before the database instance is first used,
            // and the null check limits it to once per process; an exception from either step is
            // posted.
            if (firebaseDatabase == null) {
                firebaseDatabase = FirebaseDatabase.getInstance();
                firebaseDatabase.setPersistenceEnabled(true);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        PRDownloader.initialize(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        // Releases the objects cached by StateUtils when the system reports low memory.
        StateUtils.clearObjects();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.e("terminate", "onTerminate");
        // Pairs with the registration in onCreate.
        unregisterReceiver(gpsStatusReceiver);
        super.onTerminate();
    }

    public static class FirebaseTokenTask extends AsyncTask<Void, Integer, String> {
        /**
         * Read when the task is built, so getAppContext must already be set; that holds once
         * onCreate has run.
         */
        private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VigilAssessmentApplication.getAppContext());
        private String errorMessage;
        private AsyncCallback callback;
        private Exception exception = null;

        /**
         * Leaves callback null; each use of callback below checks for null first.
         */
        FirebaseTokenTask() {
        }

        public FirebaseTokenTask(AsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String firebaseToken = null;
            try {
                Log.e("Intializing...", "Firebase Auth");
                // Uses the stored URL, username and password, falling back to the string
                // resources.
                firebaseToken = VigilManagerWebServicesHelper.getFirebaseTokenFromServer(preferences.getString("vigilManagerWebServiceURL", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServicePassword)));

            } catch (UnknownHostException | SocketTimeoutException uhose) {
                // Unknown host and timeout are recorded but not posted; the other failures are
                // posted too. Any failure returns null, and onPostExecute then reports an error.
                errorMessage = "Failed to connect Acme Hub. Please check your internet connection!!";
                exception = uhose;
            } catch (IOException e) {
                errorMessage = "Failed to connect Acme Hub. Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                exception = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                exception = e;
            }

            return firebaseToken;
        }

        @Override
        protected void onPostExecute(String firebaseTokens) {
            super.onPostExecute(firebaseTokens);
            try {
                // A null token means one of the catches above ran; it is reported only through
                // callback.error.
                if (firebaseTokens != null) {
                    // No field of this task has that name, so the token is saved in the outer
                    // class's static firebaseToken.
                    firebaseToken = firebaseTokens;
                    try {
                        // Sign-in finishes asynchronously; the result reaches the callback from
                        // the completion listener, not from this method.
                        FirebaseAuth.getInstance().signInWithCustomToken(firebaseToken)
                                .addOnCompleteListener((task) -> {
                                    if (task.isSuccessful()) {
                                        // The callback hears of a successful sign-in here; a
                                        // failed sign-in is logged and reported as an error.
                                        if (callback != null) callback.getFirebaseResult(task.isSuccessful());
                                        Log.e("Login To Firebase", "Successful Complete with signInWithCustomToken");
                                    } else {
                                        Log.e("Login To Firebase", "Firebase Auth Error");
                                        if (callback != null) callback.error();
                                    }
                                });
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                        if (callback != null) callback.error();
                    }
                } else if (callback != null) {
                    callback.error();
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
                if (callback != null) callback.error();
            }
        }
    }

    /**
     * Fetches the user's messaging role from the web service and stores it under
     * USER_MESSAGING_ROLE.
     */
    public static class UserRoleTask extends AsyncTask<Void, Integer, String> {
        private final SharedPreferences preferences;
        private String errorMessage;

        public UserRoleTask() {
            preferences = PreferenceManager.getDefaultSharedPreferences(VigilAssessmentApplication.getAppContext());
        }

        @Override
        protected String doInBackground(Void... voids) {
            String userRole = null;
            try {
                // Sends the stored person id, or an empty string when none is stored, along with
                // the stored credentials.
                userRole = VigilManagerWebServicesHelper.getUserRoleFromServer(
                        preferences.getString("vigilManagerWebServiceURL", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", VigilAssessmentApplication.getAppContext().getString(R.string.vigilManagerWebServicePassword)),
                        preferences.getString("newLoggedPId", ""));
            } catch (UnknownHostException | SocketTimeoutException uhose) {
                // Unknown-host and timeout failures are not posted; the other failures below are.
                // Every failure returns null.
                errorMessage = "Failed to connect Acme Hub. Please check your internet connection!!";
            } catch (IOException e) {
                errorMessage = "Failed to connect Acme Hub. Please check your internet connection!!";
                FirebasePostException.postException(e);
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
            }

            return userRole;
        }

        @Override
        protected void onPostExecute(String userRole) {
            super.onPostExecute(userRole);
            try {
                // A null role leaves any previously stored role in place.
                if (userRole != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("USER_MESSAGING_ROLE", userRole);
                    editor.apply();
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
    }

    /**
     * Sends messages' status changes (JSON) to the hub while it is connected.
     */
    public void sendStatusUpdate(String statusJson) {
        // When the hub is null or not connected, the update is not sent, and nothing is queued or
        // reported; the result of invoke is not awaited.
        if (hubConnection != null && hubConnection.getState() == ConnectionState.Connected) {
            hubProxy.invoke("sendStatusUpdate", statusJson);
        }
    }
}
