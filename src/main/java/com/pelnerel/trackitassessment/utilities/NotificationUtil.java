/*
 * Prepares the notification channel that progress notifications use and returns a preconfigured
 * builder; the caller adds any further settings and posts it through its NotificationManager.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnerel.trackitassessment.services.aws.Constants;

public class NotificationUtil {


    /**
     * Builds an ongoing notification on channel "1", and the caller posts it.
     */
    public static NotificationCompat.Builder makeNotification(String title, String description, String ticker, Context applicationContext, NotificationManager manager, int priority) {

        String NOTIFICATION_CHANNEL_ID = "1";
        // Channels exist only from Android 8.0; there the channel's high importance governs, while
        // the priority argument affects older versions. A null manager skips channel creation, but
        // the builder still names channel "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = Constants.VERBOSE_NOTIFICATION_CHANNEL_NAME;

            String description1 = "Notification channel for uploading assessments";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description1);
            if(manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        // title and description are the collapsed text and ticker becomes the expanded big text,
        // while the ticker field itself gets a fixed string.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(priority)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(ticker))
                .setOngoing (true)
                .setTicker("Progress notification created");

        return notification;
    }
}
