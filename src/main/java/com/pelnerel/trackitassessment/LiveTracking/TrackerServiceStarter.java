/*
 * Starts TrackerService only when the default shared preference "liveTracking" is true and the
 * service is not already among the running services. The constructor keeps the context and its
 * default preferences. startTrackerService checks both conditions and then uses
 * startForegroundService on Android O and later, or startService on older versions. Any exception
 * along the way goes to FirebasePostException.postException instead of reaching the caller.
 */
package com.pelnerel.trackitassessment.LiveTracking;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelnerel.trackitassessment.utilities.FirebasePostException;

public class TrackerServiceStarter {

    private final Context context;
    private final SharedPreferences preferences;

    public TrackerServiceStarter(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for Integer.MAX_VALUE entries means no running service is left out. The match is
        // by fully qualified class name, so a same-named class in another package does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    void startTrackerService() {

        try {
            if (preferences.getBoolean("liveTracking", false) && !isServiceRunning(TrackerService.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, TrackerService.class));
                } else {
                    context.startService(new Intent(context, TrackerService.class));
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }
}
