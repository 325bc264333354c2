/*
 * Handles the daily clear alarm. When a broadcast with the package action arrives, it books the
 * next alarm for the shared time in AlarmScheduler and then starts ClearAssessmentService, so each
 * firing sets up the following day's. nextClearTime works the same way as ClearAssessmentJob's.
 */
package com.pelnerel.trackitassessment.services.autoclearservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Objects;

public class ClearAssessmentReciever extends BroadcastReceiver {

    /**
     * Set on each scheduleAlarm call from the context passed in. The system builds receivers
     * through the empty public constructor, so nothing can be handed over at construction.
     */
    private AlarmManager alarmManager;

    public ClearAssessmentReciever() {
    }

    public Calendar nextClearTime() {

        Calendar now = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        // The milliseconds are cleared too, so the alarm that fires just after this time books
        // the same time on the next day.
        calendar.set(Calendar.HOUR, AlarmScheduler.hour);
        calendar.set(Calendar.MINUTE, AlarmScheduler.minute);
        calendar.set(Calendar.SECOND, AlarmScheduler.second);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        while (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        return calendar;
    }

    public void scheduleAlarm(Context context) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = nextClearTime();

        // Request code 100, this class and this action match the PendingIntent that AlarmScheduler
        // builds. So cancel removes whatever alarm either one booked before, and
        // FLAG_CANCEL_CURRENT replaces the old PendingIntent.
        Intent notificationIntent = new Intent(context, ClearAssessmentReciever.class);
        notificationIntent.setAction("com.pelnerel.trackitassessment.services.autoclearservice");

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        alarmManager.cancel(pendingIntent);
        Log.e("ScheduledAlarmReciever", calendar.getTimeInMillis() + "");
        // RTC_WAKEUP uses wall-clock time and wakes the device. On M and later,
        // setExactAndAllowWhileIdle lets the alarm fire during Doze as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with other actions are ignored. Rebooking comes first, so the next day's
        // alarm is set even if starting the service throws.
        if (Objects.equals(intent.getAction(), "com.pelnerel.trackitassessment.services.autoclearservice")) {

            scheduleAlarm(context);
            Intent msgIntent = new Intent(context, ClearAssessmentService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(msgIntent);
            } else {
                context.startService(msgIntent);
            }
        }
    }
}
