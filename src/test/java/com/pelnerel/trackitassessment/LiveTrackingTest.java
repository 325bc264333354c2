/*
 * Tests of live tracking, run under Robolectric on the application and prefs inherited from
 * ManagerJobTest. Most tests log in through AppStarter and turn the settings switch with
 * clickSwitch, with the GPS provider enabled through its shadow. Robolectric records service
 * starts without running them, so a test that needs TrackerService to work takes the recorded
 * intent with ManageAssessmentsTest.nextStarted and builds the service itself. Results are read
 * back from the broadcasts the shadow application recorded (locationSent, gpsSent), from
 * TrackingProvider, from the database helper and from a Firebase listener.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.LiveTracking.TrackingProvider;
import com.pelnerel.trackitassessment.preferences.TrackingTestActivity;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live tracking: switched on in the settings by a user with the live-tracking module, it starts
 * TrackerService, which sends the device's GPS fixes and tells the app of each.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest extends ManagerJobTest {

    /**
     * Scans the recorded broadcasts in the order they were sent and returns the first one with the
     * LocationSent action, or null if there is none yet. Later broadcasts with that action are
     * never reached.
     */
    private Intent locationSent() {
        for (Intent sent : shadowOf(application).getBroadcastIntents()) {
            // The literal is on the left, so a broadcast with no action is skipped instead of
            // throwing.
            if ("com.pelnerel.LocationSent".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    /**
     * The live-tracking switch of the general settings, clicked with the device's GPS on.
     */
    private SwitchPreference clickSwitch(MainActivity main) {
        // GPS is enabled before the click, so the switch is turned on with a provider available.
        // The GPS test later turns the provider off itself.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PreferenceFragment screen = AppStarter.openSettings(main, "GeneralPreferencesFragment");
        SwitchPreference tracking = (SwitchPreference) screen.findPreference("liveTracking");
        // performClick against the screen toggles the switch as a user's tap would. The preference
        // is returned so callers can read isChecked or click it again.
        tracking.performClick(screen.getPreferenceScreen());
        return tracking;
    }

    @Test
    public void switchedOnTrackingSendsEachFix() throws Exception {
        // Turned on for P1001, whose login enables the module in LoginTest.
        assertTrue(clickSwitch(AppStarter.loggedIn(application, "P1001", "demo1001")).isChecked());
        // The recorded start is only a record. The service is built from that intent and given one
        // start command, with flags 0 and start id 1.
        Intent start = ManageAssessmentsTest.nextStarted(application, TrackerService.class);
        Robolectric.buildService(TrackerService.class, start).create().startCommand(0, 1);

        // The fix at 43.6452, -79.3806 must come back in the broadcast's Latitude and Longitude
        // extras. waitFor polls until the service has sent it.
        PreAssessmentTest.fix(application, 43.6452, -79.3806);
        AppStarter.waitFor("the location sent", () -> locationSent() != null);
        // The default of 0 makes a missing extra fail. The 1e-9 delta allows only floating-point
        // rounding.
        assertEquals(43.6452, locationSent().getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(-79.3806, locationSent().getDoubleExtra("Longitude", 0), 1e-9);

        // TrackingProvider answers with the state the switch and the service keep
        try (Cursor state = application.getContentResolver().query(TrackingProvider.contentUri,
                new String[]{"isServiceRunning", "isLiveTrackingRequired"}, null, null, null)) {
            // One row is expected, with its columns in the projection's order: both flags are 1
            // after the switch and the started service.
            assertTrue(state.moveToFirst());
            assertEquals(1, state.getInt(0));
            assertEquals(1, state.getInt(1));
        }
    }

    @Test
    public void theTrackingTestScreenShowsThePositionsSent() throws Exception {
        SwitchPreference tracking = clickSwitch(AppStarter.loggedIn(application, "P1001", "demo1001"));
        // The switch's context is the settings activity, and its first fragment is the screen that
        // clickSwitch opened.
        PreferencesActivity settings = (PreferencesActivity) tracking.getContext();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        screen.findPreference("trackingTest").performClick(screen.getPreferenceScreen());
        // The trackingTest preference starts TrackingTestActivity, which is built from that
        // recorded intent.
        TrackingTestActivity test = Robolectric.buildActivity(TrackingTestActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Every recorded start is drained, because the switch already started a TrackerService.
        // Otherwise nextStarted below could return that start instead of the one made by the test
        // screen's button.
        while (shadowOf(application).getNextStartedService() != null) {
            // the switch's own start passes by
        }

        test.findViewById(R.id.btn_startTrackingService).performClick();
        Robolectric.buildService(TrackerService.class, ManageAssessmentsTest.nextStarted(application, TrackerService.class))
                .create().startCommand(0, 1);
        PreAssessmentTest.fix(application, 43.6452, -79.3806);
        TextView latitude = test.findViewById(R.id.latitude);
        // The screen prefixes the values with "Lat : " and "Long : " and shows them as sent.
        AppStarter.waitFor("the position shown", () -> latitude.getText().toString().equals("Lat : 43.6452"));
        assertEquals("Long : -79.3806", ((TextView) test.findViewById(R.id.longitude)).getText().toString());
    }

    /**
     * The password that the switch asks for when it is turned off, typed and verified.
     */
    private void verify(String password) throws Exception {
        // The latest AlertDialog is the password prompt that the switch's click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_trackingPass)).setText(password);
        dialog.findViewById(R.id.btn_verify).performClick();
        // The check's progress, until the server has answered
        Dialog checking = ShadowDialog.getLatestDialog();
        // Verifying must show a ProgressDialog. Waiting until it is gone means the server has
        // answered.
        assertTrue(checking instanceof ProgressDialog);
        AppStarter.waitFor("the password's check", () -> !checking.isShowing());
    }

    @Test
    public void switchingTrackingOffTakesTheCompanysPassword() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        SwitchPreference tracking = clickSwitch(main);
        PreferenceFragment screen = (PreferenceFragment) ((PreferencesActivity) tracking.getContext()).getFragmentManager().getFragments().get(0);

        // A second click on the checked switch asks for the password instead of turning it off.
        tracking.performClick(screen.getPreferenceScreen());
        // A wrong password brings an "Incorrect Password" alert and leaves the switch on.
        verify("1234");
        assertEquals("Incorrect Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(tracking.isChecked());

        tracking.performClick(screen.getPreferenceScreen());
        // Earlier recorded stops are drained, so the stop read at the end is the one caused by the
        // correct password.
        while (shadowOf(application).getNextStoppedService() != null) {
            // the stops before this one pass by
        }
        // The accepted password turns the switch off, records in the database that tracking was
        // stopped from the preferences and that the service is no longer running, and stops
        // TrackerService.
        verify("4321");
        assertFalse(tracking.isChecked());
        assertTrue(DatabaseManager.getInstance().getHelper().isTrackingStopFromPreferences());
        assertFalse(DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning());
        assertEquals(TrackerService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void trackingSwitchedOnStartsWithTheApp() throws Exception {
        // As the switch of the settings leaves it
        prefs.edit().putBoolean("liveTracking", true).apply();
        // With liveTracking stored as true, launching the app must start TrackerService without
        // any click.
        AppStarter.launch(application);
        assertEquals(TrackerService.class.getName(), ManageAssessmentsTest.nextStarted(application, TrackerService.class).getComponent().getClassName());
    }

    /**
     * The GPS switches that the app has told of (com.pelnerel.LocationSent with GpsUpdate), in order.
     */
    private List<Boolean> gpsSent() {
        // Only LocationSent broadcasts that carry GpsUpdate count; position broadcasts without it
        // are skipped. The values keep the order of the recorded broadcasts, so [false, true]
        // means off, then on.
        List<Boolean> sent = new ArrayList<>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if ("com.pelnerel.LocationSent".equals(intent.getAction()) && intent.hasExtra("GpsUpdate")) {
                sent.add(intent.getBooleanExtra("GpsUpdate", false));
            }
        }
        return sent;
    }

    @Test
    public void gpsSwitchedOffIsRecordedAndTheAppAsksToSwitchItOn() throws Exception {
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        clickSwitch(AppStarter.loggedIn(application, "P1001", "demo1001"));

        // Turning the provider off after the switch is on must produce exactly one GpsUpdate
        // broadcast, and it must be false.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppStarter.waitFor("the GPS status sent", () -> gpsSent().size() == 1);
        assertEquals(Arrays.asList(false), gpsSent());

        // The main screen in front asks at once to switch GPS on, and still asks when the app is
        // opened again, until it is on
        Dialog ask = ShadowDialog.getLatestDialog();
        // Launching again and moving to the next activity must leave that same dialog showing,
        // titled as asserted below.
        AppStarter.next(AppStarter.launch(application).get());
        assertTrue(ask.isShowing());
        assertEquals("Location Services Not Active", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Turning GPS back on sends a second status, true, and dismisses the dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppStarter.waitFor("the GPS status sent", () -> gpsSent().size() == 2);
        assertEquals(Arrays.asList(false, true), gpsSent());
        assertFalse(ask.isShowing());
    }

    @Test
    public void gpsSwitchedAfterAFailedLoginIsRecordedForTheLastUser() throws Exception {
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        clickSwitch(main);
        // Another user's login, mistyped and refused
        shadowOf(main).clickMenuItem(R.id.itemLogin);
        AppStarter.waitFor("the login dialog", () -> AppStarter.shown(main, "login") != null);
        View login = AppStarter.shown(main, "login").getView();
        ((EditText) login.findViewById(R.id.username)).setText("P1002");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // vigilManagerLogin turns to "false" once the server has refused the login.
        AppStarter.waitFor("the refusal", () -> "false".equalsIgnoreCase(prefs.getString("vigilManagerLogin", "")));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppStarter.waitFor("the GPS status sent", () -> gpsSent().size() == 1);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppStarter.waitFor("the GPS status sent", () -> gpsSent().size() == 2);
        // The website URL has the form base + "DEMO/Website/". split drops the trailing empty
        // string, so the second-to-last element is the company code. For ".../DEMO/Website/",
        // site[length - 2] is "DEMO".
        String[] site = prefs.getString("vigilManagerWebSiteURL", "").split("/");
        // The listener fills the reference when Firebase delivers a snapshot. It holds null until
        // the first one arrives, which is what the wait below checks.
        AtomicReference<List<String>> users = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(application.getString(R.string.firebase_path) + "/" + site[site.length - 2]
                + "/" + application.getString(R.string.all_user_gps_status_table)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<String> keys = new ArrayList<>();
                // The children's keys are the users with a recorded GPS status.
                for (DataSnapshot user : snapshot.getChildren()) {
                    keys.add(user.getKey());
                }
                users.set(keys);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppStarter.waitFor("the GPS statuses", () -> users.get() != null);
        // Both GPS changes were recorded under P1001 only; no entry was made for the refused
        // P1002.
        assertEquals(Arrays.asList("P1001"), users.get());
    }

    @Test
    public void aUserWithoutTheModuleIsNotTracked() throws Exception {
        // P1002's login does not enable the live-tracking module, so clicking the switch must
        // leave it off.
        MainActivity main = AppStarter.loggedIn(application, "P1002", "demo1002");
        assertFalse(clickSwitch(main).isChecked());
        // The default of true makes a missing preference fail, so liveTracking must have been
        // written as false.
        assertFalse(prefs.getBoolean("liveTracking", true));
        // Every recorded service start is drained and checked, and none may be TrackerService.
        for (Intent started = shadowOf(application).getNextStartedService(); started != null;
                started = shadowOf(application).getNextStartedService()) {
            assertFalse(started.getComponent().getClassName().equals(TrackerService.class.getName()));
        }
    }
}
