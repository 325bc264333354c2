/*
 * Runs at launch, checks runtime permissions one group at a time, and then opens MainActivity. It
 * also starts TrackerService first when the liveTracking preference is set. checkPermissions looks
 * at location first, then camera and microphone, then storage or notifications and images
 * depending on the API level, and launches a request for the first group still missing. The
 * launcher's callback calls checkPermissions again, so the chain advances one request per result.
 * The navigated flag is shared by every path that can end the screen, so these paths start
 * MainActivity at most once.
 */
package com.pelnerel.trackitassessment;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.LiveTracking.TrackerService;

import java.util.Map;

import app.assessment.confirmation.LocationAccessDialog;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Set first thing in navigateToMain and checked before each call, so a late permission result
     * cannot open the main screen twice.
     */
    boolean navigated = false;
    private SharedPreferences preferences;

    private void startTrackerService() {

        // Reads the flag from the default preferences again, so the service starts only when it is
        // true.
        Boolean liveTracking = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("liveTracking", false);
        if (liveTracking) {
            VigilAssessmentApplication.appContext.startService(new Intent(VigilAssessmentApplication.appContext, TrackerService.class));
        }
    }

    void navigateToMain() {
        navigated = true;
        // Both branches open MainActivity and finish. The liveTracking flag only decides whether
        // the tracker service starts first.
        if (preferences.getBoolean("liveTracking", false)) {
            startTrackerService();
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    /**
     * Used only by requestAllPermissions. The step-by-step check in checkPermissions does not read
     * it.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Requested together on API levels below 33, where storage is still asked for. On 33 and up
     * only the first two are used.
     */
    private final String[] mediaPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    // Walks through the needed permissions one group at a time and opens the main screen once all are granted
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either location permission is missing, the dialog is shown and this call returns
            // without requesting anything. The chain then waits until something calls back into
            // this activity.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                new LocationAccessDialog(this).show();
            else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // For example, on API 34 with the camera missing this asks for camera and
                    // microphone only, while on API 30 it also asks for storage.
                    requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} : mediaPermissions);
                } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(mediaPermissions);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES});
                } else if (!navigated) {
                    navigateToMain();
                }
            }
        } else if (!navigated)
            navigateToMain();
    }

    /**
     * Every granted entry re-runs checkPermissions to reach the next group. A denied one is asked
     * again on its own while the system still allows asking; otherwise the main screen opens.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        String permissionName = entry.getKey();
                        Boolean isPermissionGranted = entry.getValue();

                        if (isPermissionGranted) {
                            Log.e("Permission-", permissionName + " Granted");
                            // Re-checking for each granted entry moves on to the next missing
                            // group. With two granted entries, the check runs twice.
                            checkPermissions();
                        } else {
                            Log.e("Permission-", permissionName + " Denied");
                            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, permissionName)) {
                                permissionLauncher.launch(new String[]{permissionName});
                            } else if (!navigated) {
                                navigateToMain();
                            }
                        }
                    }
                }
            });

    /**
     * Goes through the same launcher, so its result lands in the callback above and continues the
     * chain.
     */
    public void requestLocationAccess() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public void requestAllPermissions() {
        permissionLauncher.launch(requiredPermissions);
    }

    /**
     * Takes only the array and passes it to the launcher instead of the framework's request-code
     * overload.
     */
    public void requestPermissions(String[] permissions) {
        permissionLauncher.launch(permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        checkPermissions();
    }
}
