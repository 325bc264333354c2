package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.pelnerel.trackitassessment.autoupdate.AutoReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The daily update: the alarm that AutoReciever re-arms from the update time of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest extends ManagerJobTest {

    @Test
    public void theNextAlarmOfTwelveFifteenAmIsAtQuarterPastMidnight() throws Exception {
        // As the settings' time picker stores 00:15
        prefs.edit().putString("AutoUpdateKey", "12:15 AM").apply();
        application.sendBroadcast(new Intent(application, AutoReciever.class)
                .setAction("com.pelnerel.trackitassessment.autoupdate.AutoReciever"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] next = new ShadowAlarmManager.ScheduledAlarm[1];
        AppStarter.waitFor("the next update alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (AutoReciever.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    next[0] = alarm;
                }
            }
            return next[0] != null;
        });
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next[0].triggerAtTime);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
    }
}
