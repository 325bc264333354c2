/*
 * Opens a road-test session on the assessment screen and feeds it GPS fixes through Robolectric's
 * location manager. It then checks that each fix is stored as a sensor record of that session and
 * that the speed widget shows the km/h derived from two fixes. The service's binder must be
 * registered before the screen is built, so that the screen's bind reaches that same service
 * instance. Two short tests check that the location service posts a foreground notification on
 * create and releases its wake lock on destroy.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.services.LocationUpdateService;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/**
 * The session's track: while the assessment screen is open, LocationUpdateService records the GPS
 * fixes of Android's location manager into the session, and the speed widget shows their speed.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackTest extends ManagerJobTest {

    /**
     * Builds a fix at a fixed longitude with the given latitude and wall-clock time, and delivers
     * it to every listener registered with the shadow location manager.
     */
    private void gps(double latitude, long time) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-79.38);
        fix.setAccuracy(5);
        fix.setTime(time);
        // Stamps the fix with the current boot clock. Android treats a Location without elapsed
        // realtime as incomplete.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppStarter.waitFor("the fix", () -> true);
    }

    @Test
    public void theGpsFixesOfASessionAreItsTrackAndItsSpeed() throws Exception {
        // Starts a road test through the pre-assessment flow and returns the assessment id that
        // the screen's intent carries.
        int id = PreAssessmentTest.startRoadTest(application);
        // Android creates the location service that the screen binds
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().get();
        // Any bindService call for LocationUpdateService now receives this instance's binder, so
        // the screen and this test share one service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LocationUpdateService.class), service.onBind(null));
        AssessmentActivity screen = Robolectric.buildActivity(AssessmentActivity.class,
                new Intent(application, AssessmentActivity.class).putExtra("assessmentId", id)).setup().get();
        AppStarter.waitFor("the session", () -> true);

        // 100 m north in 10 s: 10 m/s, 36 km/h
        long now = System.currentTimeMillis();
        gps(43.6450, now);
        // Under Robolectric this advances the paused clock by 10 s instead of blocking, so the
        // second fix's boot-clock stamp is 10 s later.
        SystemClock.sleep(10_000);
        // 100 / 111,195 ≈ 0.000899 degrees of latitude, about 100 m, since one degree of latitude
        // is about 111,195 m. That distance over 10 s is 10 m/s, and 10 × 3.6 = 36 km/h.
        gps(43.6450 + 100 / 111_195.0, now + 10_000);
        // queryForAll returns the whole table, so a size of 2 means exactly one record per fix.
        List<AssessmentSensorData> track = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentSensorData.class).queryForAll();
        assertEquals(2, track.size());
        // The assessment's first session is the one the screen opened, and the later fix is
        // recorded against it.
        assertEquals(DatabaseManager.getInstance().getAssessment(id).getAssessmentSessions().iterator().next().getId(),
                track.get(1).getAssessmentSession().getId());
        assertEquals("36", ((TextView) screen.findViewById(R.id.textViewSpeed)).getText().toString());
    }

    @Test
    public void theLocationServiceRecordsInTheForeground() throws Exception {
        // Robolectric keeps the notification passed to startForeground, so a non-null value means
        // create put the service in the foreground.
        assertNotNull(shadowOf(Robolectric.buildService(LocationUpdateService.class).create().get()).getLastForegroundNotification());
    }

    @Test
    public void theLocationServiceLetsTheCpuSleepOnceItIsDestroyed() throws Exception {
        // After destroy, the most recent wake lock from the shadow power manager must be released.
        Robolectric.buildService(LocationUpdateService.class).create().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
