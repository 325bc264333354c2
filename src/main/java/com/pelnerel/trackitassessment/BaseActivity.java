/*
 * Base activity that reports the user's presence through StatusManager, calling connect() on every
 * resume and away() on every stop. The manager is built once in onCreate from the application
 * context. On resume it also shows the CommonFunctions GPS dialog when the liveTracking preference
 * is on and GpsStatusReceiver.GPS_STATUS is false.
 */
package com.pelnerel.trackitassessment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.GpsStatusReceiver;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    StatusManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager= new StatusManager(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.connect();

        SharedPreferences prefManager= PreferenceManager.getDefaultSharedPreferences(this);
        // liveTracking defaults to false, so when the preference is unset no GPS prompt appears.
        if(prefManager.getBoolean("liveTracking",false))
        {
            if(!GpsStatusReceiver.GPS_STATUS)
            {
                CommonFunctions commonFunctions=new CommonFunctions();
                commonFunctions.showGPSDialog(this);
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        manager.away();
    }
}
