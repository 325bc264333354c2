package com.pelnerel.trackitassessment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * reaches STARTED. The caller gets RESULT_OK with an empty Intent and no extras.
     */
    final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        String permissionName = entry.getKey();
                        Boolean isPermissionGranted = entry.getValue();

                        // A granted entry ends the activity at once. A denied one is requested
                        // again on its own until the user grants it.
                        if (isPermissionGranted) {
                            Log.e("Permission-", permissionName + " Granted");

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {

                            Log.e("Permission-", permissionName + " Denied");
                            // Ask again for the permission that was denied
                            permissionLauncher.launch(new String[]{permissionName});
                        }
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
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestBluetoothPermissions();
    }

}
