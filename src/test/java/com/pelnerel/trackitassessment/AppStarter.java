package com.pelnerel.trackitassessment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way Android does: the host's part (FirebaseInitProvider, which Robolectric
 * does not run on its own, and the permissions a user grants), then the launcher activity that
 * the manifest names, then each activity that the one before starts.
 */
public class AppStarter {

    static final String[] ALL_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES};

    static Application host(String... grantedPermissions) {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, application.getPackageName() + ".firebaseinitprovider");
        shadowOf(application).grantPermissions(grantedPermissions);
        return application;
    }

    static ActivityController<? extends Activity> launch(Application application) throws ClassNotFoundException {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return start(launch);
    }

    /**
     * The activity that the given one started last, created and resumed, or null.
     */
    static ActivityController<? extends Activity> next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
