package com.pelnerel.trackitassessment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.manager.ManagerServer;

/**
 * Starts the app the way Android does: the host's part (FirebaseInitProvider and androidx.startup's
 * InitializationProvider, which Robolectric does not run on its own, and the permissions a user
 * grants), then the launcher activity that the manifest names, then each activity that the one
 * before starts.
 */
public class AppStarter {

    static final String[] ALL_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * The singletons that a start of the app makes and keeps for the life of its process. Tests
     * share one process (Robolectric's sandbox), so each test ends the app's process by clearing
     * them (endProcess), and the next start makes them anew. (FileProvider's cache of its roots
     * is a map that is emptied: each test has its own storage folders.)
     */
    private static final String[][] SINGLETONS = {
            {"com.pelnerel.trackitassessment.utilities.DatabaseManager", "instance"},
            {"com.pelnerel.trackitassessment.utilities.DatabaseHelper", "mDatabaseHelper"},
            {"com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper", "mHttpTransportSE"},
            {"com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper", "mProxyRequiresAuth"},
            {"com.pelnerel.trackitassessment.LiveTrackingModuleChecker", "instance"},
            {"com.pelnerel.trackitassessment.EventLogger.VolleyRequestManager", "instance"},
            {"vehicle.division.VehicleStore", "instance"},
            {"de.keyboardsurfer.android.widget.crouton.Manager", "INSTANCE"},
            {"com.google.firebase.database.FirebaseDatabase", "instance"},
            {"com.pelnerel.trackitassessment.VigilAssessmentApplication", "firebaseDatabase"},
            {"com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction", "dialog"},
            {"com.google.firebase.auth.FirebaseAuth", "instance"},
            {"com.google.firebase.storage.FirebaseStorage", "instance"},
            {"androidx.startup.AppInitializer", "sInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
            {"update.AutoUpdateScheduler", "instance"},
            {"com.pelnerel.trackitassessment.sensors.SensorConfiguration", "instance"}};

    static void endProcess() throws ReflectiveOperationException {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // The default FirebaseApp keeps the first test's context, and the database stand-in its
        // files (its persisted data) through it
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // FileProvider keeps each authority's roots, in that test's storage, for the process
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Starts the stand-in Manager web service on a free port, on a copy of its data files in the
     * given folder (it keeps what it is sent).
     */
    static ManagerServer startManager(File data) throws IOException {
        Path source = new File("stubs/standin/manager/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Its port and the three beside it (its other stand-ins, which a restart takes again) lie
        // below the system's ephemeral ports, which the app's own connections take meanwhile
        for (int port = 20000 + new Random().nextInt(2500) * 4; ; port += 4) {
            try {
                return ManagerServer.start(port, data);
            } catch (BindException taken) {
                // another run's: the next four
            }
        }
    }

    /**
     * Lets the app's HTTPS connections trust this certificate (the Places stand-in's) alone.
     */
    static void trust(Certificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("standin", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * The host's part of the start. Its shared storage holds the public folders (Downloads, ...)
     * as a device's does (Robolectric keeps them in a folder of their own).
     */
    static Application host(String... grantedPermissions) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, application.getPackageName() + ".firebaseinitprovider");
        // The process name that Android's package manager gives an app that names none (WorkManager
        // runs its work only in that default process)
        application.getApplicationInfo().processName = application.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, application.getPackageName() + ".androidx-startup");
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

    /**
     * The changelog's OK on the main screen's first run, then the first-login dialog, typed in
     * and sent.
     */
    static void firstLogin(MainActivity main, String company, String user, String password) throws InterruptedException {
        DialogFragment changelog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("changelog");
        changelog.getDialog().findViewById(R.id.dismiss_button).performClick();
        waitFor("the first-login dialog", () -> shown(main, "firstLogin") != null);
        sendFirstLogin(main, company, user, password);
    }

    /**
     * The first-login dialog shown on this main screen, typed in and sent.
     */
    static void sendFirstLogin(MainActivity main, String company, String user, String password) {
        View login = shown(main, "firstLogin").getView();
        ((EditText) login.findViewById(R.id.companyName)).setText(company);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * A first login to company DEMO from the app's start, through to the main screen that it
     * restarts (the first vehicle division chosen).
     */
    static MainActivity loggedIn(Application application, String user, String password) throws Exception {
        MainActivity main = (MainActivity) next(launch(application).get()).get();
        firstLogin(main, "DEMO", user, password);
        waitFor("the division dialog", () -> shown(main, "RouteSyncTask") != null);
        chooseFirstDivision((DialogFragment) shown(main, "RouteSyncTask"));
        waitFor("MainActivity to restart", main::isFinishing);
        return (MainActivity) next(main).get();
    }

    /**
     * MainActivity's settings entry, then the header of the given screen (the name of its
     * fragment in PreferencesActivity).
     */
    static PreferenceFragment openSettings(MainActivity main, String screen) {
        shadowOf(main).clickMenuItem(R.id.itemSettings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesActivity.class.getName() + "$" + screen);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no settings screen");
    }

    /**
     * The fragment of the main screen with this tag when it is shown, else null.
     */
    static Fragment shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && fragment.getView() != null ? fragment : null;
    }

    /**
     * Ticks the first division in the vehicle division dialog and saves it.
     */
    static void chooseFirstDivision(DialogFragment divisions) throws InterruptedException {
        Spinner spinner = divisions.getView().findViewById(R.id.spinnerData);
        SpinnerAdapter adapter = spinner.getAdapter();
        waitFor("the divisions", () -> adapter.getCount() > 0);
        adapter.getDropDownView(0, null, spinner).findViewById(R.id.locationText).performClick();
        adapter.getView(0, null, spinner);
        divisions.getView().findViewById(R.id.buttonSelection).performClick();
    }

    /**
     * Runs the main looper while the app's background work (AsyncTasks, server calls) goes on,
     * the app's clock moving 100 ms each turn, until the condition holds; fails after 30 seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the wall clock, which stamps each event the app stores, has moved on a
     * millisecond, as it does between a user's taps: undo finds the last event by that time.
     */
    static void letTheClockMoveOn() throws InterruptedException {
        long now = new Date().getTime();
        while (new Date().getTime() <= now) {
            Thread.sleep(1);
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
