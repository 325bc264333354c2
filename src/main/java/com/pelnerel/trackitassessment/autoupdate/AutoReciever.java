/*
 * Runs an update round when its daily alarm broadcast arrives, and arms the next alarm. onReceive
 * stores the context, shows an indeterminate progress notification and sets six update-check
 * preference flags to false. It then reads the AutoUpdateKey time and passes it to
 * scheduleDailyAlarm. Four seconds later a Handler on the receiving thread's looper runs
 * startUpdate. startUpdate removes the progress notification; when online it enqueues
 * SyncDataWorkerClass through WorkManager on Lollipop and later, or restarts AutoUpdateService
 * directly on older versions, and when offline it posts a warning notification instead.
 */
package com.pelnerel.trackitassessment.autoupdate;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import com.pelnerel.trackitassessment.R;

import android.content.BroadcastReceiver;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com.pelnerel.trackitassessment.utilities.Utilities;

import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import androidx.work.WorkManager;

public class AutoReciever extends BroadcastReceiver {

    private static final String TAG = SyncDataWorkerClass.class.getSimpleName();
    /**
     * Shared by the progress notification from onReceive and the cancel in startUpdate. The
     * offline warning uses its own id, 17025, so that cancel does not remove it.
     */
    public static final Integer NOTIFICATION_ID = 12865;
    private final String serviceName = "Auto Update Service";
    private SharedPreferences prefs;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    Handler handler;
    public Context context;

    private void startUpdate() {

        // Removes the progress notification from onReceive before choosing how to update.
        notificationManager.cancel(NOTIFICATION_ID);
        if (Utilities.isOnline(context)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enqueueSyncWork();
            } else {
                Intent intent = new Intent(context, AutoUpdateService.class);
                // Stopping first means startService creates the service afresh, instead of only
                // sending another start command to an instance still running.
                context.stopService(intent);
                context.startService(intent);
            }
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, "AutoUpdate Begin/End");
            // Auto-cancel is off, so tapping the warning does not dismiss it.
            notificationBuilder.setAutoCancel(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_warning)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle("Auto Update Service")
                    .setContentText("No internet connection, auto updates failed");
            notificationManager.notify(17025, notificationBuilder.build());
        }
    }

    public void enqueueSyncWork() {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The work waits until a network connection is present. If the worker asks to retry,
        // linear backoff spaces attempts by 10 seconds times the attempt count: 10 s, 20 s, 30 s
        // and so on.
        OneTimeWorkRequest
                syncWorkRequest = new OneTimeWorkRequest.Builder(SyncDataWorkerClass.class).addTag(TAG)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueue(syncWorkRequest);
    }

    // Schedule daily alarm
    public void scheduleDailyAlarm(int hour, int min, int ampm) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR takes 0 to 11 and AM_PM picks the half of the day, so hour 9 with ampm 1
        // means 21:00. Noon must arrive as hour 0 with ampm 1, which the % 12 in onReceive
        // provides.
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, ampm);

        // Moves forward one day at a time until the target is no longer before now. For example,
        // at 22:00 a 21:00 target becomes 21:00 tomorrow.
        while (now.after(calendar)) {
            // Add one day to calendar
            calendar.add(Calendar.DATE, 1);
        }
        try {
            long timeinmilis = calendar.getTimeInMillis();
            Log.e("ReScheduled-->", "" + timeinmilis);

            Intent intent = new Intent(context, AutoReciever.class);
            intent.setAction("com.pelnerel.trackitassessment.autoupdate.AutoReciever");

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reusing request code 17017 with FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent, and the cancel below clears an alarm set with it, so only one daily
                // alarm stays armed. FLAG_IMMUTABLE exists only from API 23, which is why there
                // are two branches.
                pendingIntent = PendingIntent.getBroadcast(context, 17017, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 17017, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }

            alarmMgr.cancel(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RTC_WAKEUP fires at wall-clock time and wakes the device.
                // setExactAndAllowWhileIdle also lets the alarm fire while the device is idle in
                // Doze on API 23 and later.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeinmilis, pendingIntent);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeinmilis, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because startUpdate, enqueueSyncWork and scheduleDailyAlarm all read it
        // after onReceive has started them.
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        handler = new Handler();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = NotificationUtil.makeNotification(
                "Checking App Updates",
                "Downloading...",
                "",
                context,
                notificationManager, 0);

        notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        notificationBuilder.setVibrate(null);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_EMAIL);
        notificationBuilder.setContentTitle("Update...");
        notificationBuilder.setSubText("service");
        notificationBuilder.setAutoCancel(true);
        // Indeterminate progress, so the maximum of 100 and current value of 0 are not shown as a
        // bar position.
        notificationBuilder.setProgress(100, 0, true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // startUpdate runs only after onReceive has returned, so the flag resets and the
        // rescheduling below have already happened.
        new Handler().postDelayed(this::startUpdate, 4000);
        // Each of the six flags is set to false on every alarm, before startUpdate runs.
        prefs.edit().putBoolean(this.context.getString(R.string.appUpdateCheck), false).apply();
        prefs.edit().putBoolean(this.context.getString(R.string.appDownloadUpdate), false).apply();
        prefs.edit().putBoolean(this.context.getString(R.string.formUpdateCheck), false).apply();
        prefs.edit().putBoolean(this.context.getString(R.string.employeeUpdateCheck), false).apply();
        prefs.edit().putBoolean(this.context.getString(R.string.routesUpdateCheck), false).apply();
        prefs.edit().putBoolean(this.context.getString(R.string.tasklistUpdateCheck), false).apply();
        // AutoUpdateKey must look like "9:30 PM", which gives hr 9, mi 30 and PM ("12:15 AM" gives
        // hr 0). An empty or differently shaped value throws here, before the next alarm is set.
        String timeStr[] = prefs.getString("AutoUpdateKey", "").split(":");
        int hr = Integer.parseInt(timeStr[0]) % 12;
        int mi = Integer.parseInt(timeStr[1].split(" ")[0]);
        // Any suffix other than "AM", including "PM", selects ampm 1.
        if (timeStr[1].split(" ")[1].equals("AM")) {
            scheduleDailyAlarm(hr, mi, 0);
        } else {
            scheduleDailyAlarm(hr, mi, 1);
        }
    }
}
