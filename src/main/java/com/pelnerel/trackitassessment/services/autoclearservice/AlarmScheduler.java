package com.pelnerel.trackitassessment.services.autoclearservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * we kick off the alarm manager with this. After this initial set up, {@link ClearAssessmentReciever} makes sure the next alarm is setup properly
 */
public class AlarmScheduler implements Runnable {

    /**
     * Shared with ClearAssessmentReciever and ClearAssessmentJob, whose nextClearTime books the
     * next day's clear at the same time. hour is the 12-hour field used with PM, so 11:30:00
     * means 23:30:00.
     */
    static int hour = 11;
    static int minute = 30;
    static int second = 00;
    /**
     * Id that ClearAssessmentJob is scheduled under. Scheduling again with the same id replaces
     * the pending job.
     */
    static int jobId = 1699037539;

    private final Context context;
    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Books the first alarm at the shared time, as nextClearTime books each one after it.
     */
    private void scheduleAlarm() {

        Calendar instance = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        instance.set(Calendar.HOUR, hour);
        instance.set(Calendar.MINUTE, minute);
        instance.set(Calendar.SECOND, second);
        instance.set(Calendar.AM_PM, Calendar.PM);
        Intent notificationIntent = new Intent(context, ClearAssessmentReciever.class);

        notificationIntent.setAction("com.pelnerel.trackitassessment.services.autoclearservice");

        // Must match the receiver's PendingIntent (component, action, request code 100) so that
        // later cancels replace this alarm.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // A time that has already passed today moves to the next day.
        while (now.after(instance)) {
            instance.add(Calendar.DATE, 1);
        }

        alarmManager.cancel(pendingIntent);

        Log.e("ScheduledAlarm", instance.getTimeInMillis() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void run() {
        scheduleAlarm();
    }
}
