package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.SharedPreference;

/**
 * Receives FCM token refreshes. Only onNewToken is handled here.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Keeps the token in memory and stores it in the local preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The static copy lasts only for the process. The preference copy survives restarts.
        CommanFunction.Push_Token = token;
        SharedPreference sharedPreference = new SharedPreference(this, "Firebase");
        sharedPreference.putString("firebase_token", token);

    }
}
