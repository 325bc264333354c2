package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.services.autoclearservice.ClearAssessmentJob;
import com.pelnerel.trackitassessment.services.autoclearservice.ClearAssessmentReciever;
import com.pelnerel.trackitassessment.services.autoclearservice.ClearAssessmentService;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Auto-clear: the daily alarm that the app arms at its start fires ClearAssessmentReciever, which
 * arms the next one and starts ClearAssessmentService; the service deletes the deleted and
 * submitted assessments of four days back and before.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoClearTest extends ManagerJobTest {

    private static long daysBack(int days, int hour) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, -days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time.getTimeInMillis();
    }

    private static void mark(int id, Assessment.AssessmentStatus status, long time) {
        Assessment assessment = DatabaseManager.getInstance().getAssessment(id);
        AssessmentUtilities.updateAssessmentStatus(assessment, status);
        AssessmentUtilities.updateAssessmentDateTime(assessment, time);
    }

    /**
     * Fires the next alarm as the system does, then runs the service that its receiver starts,
     * to its end (its notification gone).
     */
    private void fireNextAlarm(ShadowAlarmManager alarms) throws Exception {
        AppStarter.waitFor("the auto-clear alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ClearAssessmentReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        ClearAssessmentService service = Robolectric.buildService(ClearAssessmentService.class,
                ManageAssessmentsTest.nextStarted(application, ClearAssessmentService.class)).create().startCommand(0, 1).get();
        AppStarter.waitFor("the clearing", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDailyAlarmClearsAssessmentsOfFourDaysBack() throws Exception {
        // A begun road test has its start date, which names its export files
        int id = ManageAssessmentsTest.beginRoadTest(application);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));

        // Submitted three days ago just after midnight: kept
        mark(id, Assessment.AssessmentStatus.SUBMITTED, daysBack(3, 0) + 30_000);
        fireNextAlarm(alarms);
        assertNotNull(DatabaseManager.getInstance().getAssessment(id));

        // Deleted four days ago in the morning: cleared when the alarm the receiver armed fires
        mark(id, Assessment.AssessmentStatus.DELETED, daysBack(4, 8));
        fireNextAlarm(alarms);
        assertNull(DatabaseManager.getInstance().getAssessment(id));
    }

    @Test
    public void eachAlarmArmsTheNextAtTheSameTimeOfDay() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        fireNextAlarm(alarms);
        long armed = alarms.peekNextScheduledAlarm().triggerAtTime;
        fireNextAlarm(alarms);
        assertEquals(armed, alarms.peekNextScheduledAlarm().triggerAtTime);
        // and the job's next run, at that time too
        assertEquals(armed, new ClearAssessmentJob().nextClearTime().getTimeInMillis());
    }
}
