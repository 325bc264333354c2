/*
 * Asks for the Bluetooth scan and connect permissions as soon as it is created and reports the
 * outcome to the caller through the activity result. The launcher's callback sorts the returned
 * entries into granted and denied. It then finishes with RESULT_OK, launches again with only the
 * denied names, or finishes with RESULT_CANCELED. Nothing is drawn on screen, since the activity
 * exists only for the request.
 */
package com.pelnerel.trackitassessment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * AndroidX requires. The callback relaunches this same launcher, so retries come back into the
     * same handler.
     */
    final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    List<String> denied = new ArrayList<>();
                    // One denied entry that the system will no longer explain is enough to stop
                    // retrying. For example, with SCAN denied but still askable and CONNECT denied
                    // and not askable, the result is RESULT_CANCELED.
                    boolean canAskAgain = true;
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        String permissionName = entry.getKey();
                        Boolean isPermissionGranted = entry.getValue();

                        // The activity ends with RESULT_OK only once every entry is granted.
                        // Denied ones are requested again while the system still allows asking.
                        if (isPermissionGranted) {
                            Log.e("Permission-", permissionName + " Granted");

                        } else {

                            Log.e("Permission-", permissionName + " Denied");
                            denied.add(permissionName);
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                    PermissionActivity.this, permissionName)) {
                                canAskAgain = false;
                            }
                        }
                    }
                    if (denied.isEmpty()) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (canAskAgain) {
                        // Ask again for the permissions that were denied
                        permissionLauncher.launch(denied.toArray(new String[0]));
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });

    private void requestBluetoothPermissions() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31. Below
        // that, there is nothing to ask, so the activity ends at once.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
            });
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made on every creation, so a recreated activity asks again.
        requestBluetoothPermissions();
    }

}
