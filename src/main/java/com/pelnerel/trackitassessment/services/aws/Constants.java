package com.pelnerel.trackitassessment.services.aws;

public class Constants {

    /**
     * Read as milliseconds, 1,800,000 is 30 minutes.
     */
    public static final long WAKELOCK_TIME = 1800000;
    // ID for Notification channel.
    public static final String CHANNEL_ID = "1";

    // Name of Notification Channel for verbose notifications
    @SuppressWarnings("WeakerAccess")
    public static final CharSequence VERBOSE_NOTIFICATION_CHANNEL_NAME =
            "UploadingChannel";
    // Description of Notification Channel for verbose notifications
    @SuppressWarnings("WeakerAccess")
    public static final String VERBOSE_NOTIFICATION_CHANNEL_DESCRIPTION =
            "Notification channel for uploading assessments";
}
