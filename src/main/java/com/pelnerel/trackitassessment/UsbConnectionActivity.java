/*
 * Announces a USB connection to the rest of the app. Each time this activity resumes, it sends an
 * in-process local broadcast with a fixed action and then closes itself, so it never stays on
 * screen.
 */
package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UsbConnectionActivity extends Activity {
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must be set here because onResume, which always runs after onCreate, uses it
        // to send the broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onResume()
    {
        Intent usbConnectionIntent = new Intent("com.vigilsystems.vigilassessment.USB_CONNECTED");
        localBroadcastManager.sendBroadcast(usbConnectionIntent);
        super.onResume();
        finish();
    }
}
