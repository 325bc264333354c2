/*
 * A test screen that shows GPS and internet status, the logged-in user names and the latest
 * location broadcast. Status checks run on creation and again on the Start Test button. The
 * tracking button starts TrackerService when the liveTracking preference is on, and restarts it
 * when it is already running. While the screen is visible, an inner receiver listens for
 * "com.pelnerel.LocationSent" broadcasts and updates the GPS icon, update time and coordinates.
 */
package com.pelnerel.trackitassessment.preferences;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

public class TrackingTestActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    private TextView gpsUpdateTimeText;
    private ImageView gpsStatusIcon;
    private ImageView internetStatusIcon;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView latLongDateText;
    private TextView userText;

    /**
     * The receiver is kept in a field so onStop unregisters the same instance that onStart
     * registered.
     */
    TrackingTestActivity.TrackingReceiver receiver;

    private void updateInternetStatus() {
        ConnectionDetector cd = new ConnectionDetector(TrackingTestActivity.this);

        // The icon is a green tick when ConnectionDetector reports a connection and a red cross
        // otherwise. It changes only when this method runs.
        if(cd.isConnectingToInternet())
        {
            internetStatusIcon.setImageResource(R.drawable.green_tick);
        }
        else
        {
            internetStatusIcon.setImageResource(R.drawable.cross_red);
        }
    }

    private boolean isTrackerServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for one whose class name matches TrackerService;
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Handle the 'Start Test' button being pressed
    private void onStartTestClick(View v) {
        // Re-runs both status checks so the icons show the current state.
        updateGpsStatus();
        updateInternetStatus();
    }

    private void showLocationDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder (this);
        builder.setTitle("Location Services Not Active");
        builder.setMessage("Click Settings to turn Location On");
        builder.setCancelable(true);

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        Dialog alertDialog = builder.create();
        // Back can dismiss the dialog but a touch outside it cannot. The Settings button opens the
        // system location settings screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void updateGpsStatus() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        CommonFunctions cFunc = new CommonFunctions();
        boolean gpsEnabled = cFunc.checkGpsEnabled(manager);
        // When location is off, the settings dialog is shown and the icon turns red.
        if(!gpsEnabled)
        {
            showLocationDialog();
            gpsStatusIcon.setImageResource(R.drawable.cross_red);
        }
        else
        {
            gpsStatusIcon.setImageResource(R.drawable.green_tick);
        }
    }

    void toggleTrackingService() {
        try
        {
            // When the liveTracking preference is off or missing (default false), the button does
            // nothing.
            boolean liveTracking = sharedPreferences.getBoolean("liveTracking", false);

            if(liveTracking) {
                if(!isTrackerServiceRunning())
                {
                    // From API 26 the service is started with startForegroundService, which
                    // expects it to call startForeground soon after; older versions use
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, TrackerService.class));
                    } else {
                        startService(new Intent(this, TrackerService.class));
                    }
                }
                else
                {
                    // A running service is stopped and the location labels are reset. The
                    // recursive call then repeats the running check and starts a fresh service
                    // once it no longer shows as running.
                    latitudeText.setText("Lat : 0.0");
                    longitudeText.setText("Long : 0.0");
                    latLongDateText.setText("01 Jan 2022");
                    stopService(new Intent(this, TrackerService.class));
                    toggleTrackingService();
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception from the toggle goes to FirebasePostException.postException instead of
            // reaching the click handler.
            FirebasePostException.postException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_test);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        gpsStatusIcon = (ImageView) findViewById(R.id.iv_gpsStatus);
        internetStatusIcon = (ImageView)findViewById(R.id.iv_InternetStatus);
        gpsUpdateTimeText = (TextView)findViewById(R.id.gpsUpdateTime);
        latitudeText = (TextView)findViewById(R.id.latitude);
        longitudeText = (TextView)findViewById(R.id.longitude);
        latLongDateText = (TextView)findViewById(R.id.latLongDate);
        userText = (TextView)findViewById(R.id.tv_User);

        Button startTest = (Button)findViewById(R.id.btn_startTest);
        Button startTrackingService = (Button)findViewById(R.id.btn_startTrackingService);

        startTest.setOnClickListener(v -> onStartTestClick(v));
        startTrackingService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrackingService();
            }
        });

        // These checks also run on creation, so the GPS dialog can appear at once.
        updateGpsStatus();
        updateInternetStatus();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userLoggedIn = prefs.getString("user_logged_in","");
        String proxyUsername = prefs.getString("ProxyUsername","");
        // Shows both names joined by "--"; missing values read as empty, giving just "--".
        userText.setText(userLoggedIn+"--"+proxyUsername);



    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts update the views only while
        // the screen is visible.
        IntentFilter filter = new IntentFilter("com.pelnerel.LocationSent");
        receiver = new TrackingTestActivity.TrackingReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // If unregistering throws, the error is logged and onStop still completes.
            unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            Log.e("tracking test On Stop", e.getMessage());
        }
    }

    /**
     * Inner and non-static, so it can update the activity's views directly.
     */
    public class TrackingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a GpsUpdate extra reports GPS state and update time. Any other intent
            // on this action is read as a location fix, with missing coordinates shown as 0.0.
            if (intent.hasExtra("GpsUpdate")) {
                if (intent.getBooleanExtra("GpsUpdate", false)) {
                    gpsStatusIcon.setImageResource(R.drawable.green_tick);
                }
                else
                {
                    gpsStatusIcon.setImageResource(R.drawable.cross_red);
                }
                gpsUpdateTimeText.setVisibility(View.VISIBLE);
                gpsUpdateTimeText.setText(intent.getStringExtra("UpdateTime"));
            }
            else {
                latitudeText.setText("Lat : " + intent.getDoubleExtra("Latitude", 0.0));
                longitudeText.setText("Long : " + intent.getDoubleExtra("Longitude", 0.0));
                latLongDateText.setText(intent.getStringExtra("UpdateTime"));
            }

        }
    }
}
