/*
 * Displays an alert titled "Alert Message" whose body is the "message_body" string extra of the
 * launching intent, and finishes the activity when the user presses OK.
 */
package com.pelnerel.trackitassessment.exceptions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setTitle("Alert Message")
                .setMessage(intent.getStringExtra("message_body"))
                .setCancelable(false)
                .setNegativeButton("OK", (dialog, which) -> onOkClicked(dialog, which));
        alertDialogBuilder.create().show();
    }

    /**
     * Cancels the dialog before calling finish(), so the dialog window closes together with the
     * activity that hosts it.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }
}
