/*
 * Holds shared string constants for messaging preference file names and keys.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

public class PreferenceKeys {


    // Messaging preference keys
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String FIREBASE = "Firebase";
    public static final String MESSAGE_PREF = "user_live_message_status";
    public static final String NOTIFICATION_PREF = "notification_pref";
}
