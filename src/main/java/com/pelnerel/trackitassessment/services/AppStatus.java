/*
 * Keeps a started service in the foreground with an empty, minimum-priority notification. When the
 * app's task is removed, it tears down the sensor board connection shared through the
 * SensorConfiguration singleton. onStartCommand shows the notification through buildNotification,
 * which first registers the notification channel on Android O and later. onTaskRemoved disconnects
 * and clears the board, stops its LED and leaves the foreground state.
 */
package com.pelnerel.trackitassessment.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnerel.trackitassessment.sensors.SensorConfiguration;
import com.pelnerel.trackitassessment.services.aws.Constants;

public class AppStatus extends Service {

    /**
     * Fixed ID given to startForeground; any other notification posted with the same ID replaces
     * this one.
     */
    private final int NOTIFICATION_ID = 10923;


    /**
     * Returns an unbuilt builder so callers can still change it before build(). On API 26 and up
     * it first creates channel "1" with IMPORTANCE_NONE, and the builder is bound to that same
     * channel ID.
     */
    public NotificationCompat.Builder buildNotification(String contentTitle, String contentText, String bigText, Context context, NotificationManager notificationManager, int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = Constants.VERBOSE_NOTIFICATION_CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription("Notification channel for uploading assessments");
            // A null manager skips channel creation, but a builder is still returned.
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, "1")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setTicker("Progress notification created");
    }

    public void showForegroundNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = buildNotification("", "",
                "", getApplicationContext(),
                notificationManager, NotificationCompat.PRIORITY_DEFAULT);
        // The priority passed in is overwritten on the builder before it is built.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Posts the built notification and moves the service into the foreground state under
        // NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        Log.e("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("onTaskRemoved", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        // Cleanup runs only while a board is set; clearing the reference after disconnectAsync
        // makes later null checks on getBoard(), such as those in ImuService, see no board.
        if(SensorConfiguration.getInstance().getBoard() != null) {
            SensorConfiguration.getInstance().getBoard().disconnectAsync();
            SensorConfiguration.getInstance().setBoard(null);
            SensorConfiguration.getInstance().getLed().stop(true);
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
