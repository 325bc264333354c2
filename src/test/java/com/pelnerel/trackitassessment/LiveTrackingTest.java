package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.LiveTracking.TrackingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Live tracking: switched on in the settings by a user with the live-tracking module, it starts
 * TrackerService, which sends the device's GPS fixes and tells the app of each.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest extends ManagerJobTest {

    private Intent locationSent() {
        for (Intent sent : shadowOf(application).getBroadcastIntents()) {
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
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PreferenceFragment screen = AppStarter.openSettings(main, "GeneralPreferencesFragment");
        SwitchPreference tracking = (SwitchPreference) screen.findPreference("liveTracking");
        tracking.performClick(screen.getPreferenceScreen());
        return tracking;
    }

    @Test
    public void switchedOnTrackingSendsEachFix() throws Exception {
        assertTrue(clickSwitch(AppStarter.loggedIn(application, "P1001", "demo1001")).isChecked());
        Intent start = ManageAssessmentsTest.nextStarted(application, TrackerService.class);
        Robolectric.buildService(TrackerService.class, start).create().startCommand(0, 1);

        PreAssessmentTest.fix(application, 43.6452, -79.3806);
        AppStarter.waitFor("the location sent", () -> locationSent() != null);
        assertEquals(43.6452, locationSent().getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(-79.3806, locationSent().getDoubleExtra("Longitude", 0), 1e-9);

        // TrackingProvider answers with the state the switch and the service keep
        try (Cursor state = application.getContentResolver().query(TrackingProvider.contentUri,
                new String[]{"isServiceRunning", "isLiveTrackingRequired"}, null, null, null)) {
            assertTrue(state.moveToFirst());
            assertEquals(1, state.getInt(0));
            assertEquals(1, state.getInt(1));
        }
    }

    @Test
    public void aUserWithoutTheModuleIsNotTracked() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1002", "demo1002");
        assertFalse(clickSwitch(main).isChecked());
        assertFalse(prefs.getBoolean("liveTracking", true));
        for (Intent started = shadowOf(application).getNextStartedService(); started != null;
                started = shadowOf(application).getNextStartedService()) {
            assertFalse(started.getComponent().getClassName().equals(TrackerService.class.getName()));
        }
    }
}
