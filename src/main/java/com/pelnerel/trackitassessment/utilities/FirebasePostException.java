/*
 * Reports a caught throwable to Firebase Crashlytics, first as a log line and then as a recorded
 * non-fatal exception, and writes it to Logcat twice; a null message is replaced by an empty
 * string for the first log calls.
 */
package com.pelnerel.trackitassessment.utilities;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebasePostException {

    private static final String KEY_CRASH_MESSAGE = "KEY_CRASH_MESSAGE";
    public static void postException(Throwable e) {
        FirebaseCrashlytics.getInstance().log(e.getMessage() == null ? "" : e.getMessage());
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.e(KEY_CRASH_MESSAGE, e.getMessage() != null ? e.getMessage() : "");
        Log.e("FirebasePostException", e.getMessage(), e);
    }
}
