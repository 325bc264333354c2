package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs shown when a check fails or an action needs the user.
 */
public class Validate {

    /**
     * Shows message under title with an OK button that closes the dialog. context must be able
     * to show a dialog (an Activity).
     */
    public static void showAlertBox(Context context, String message, String title) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows message under title with a Settings and a Cancel button. Settings runs listener and
     * does not close the dialog by itself, so the listener dismisses the returned dialog. While
     * an assessment is in progress the dialog can only be closed through its buttons.
     */
    public static AlertDialog showAlertBoxWithClick(Activity activity, boolean assessmentInProgress, String message,
                                                    String title, View.OnClickListener listener) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Settings", null)
                .setNegativeButton("Cancel", null)
                .setCancelable(!assessmentInProgress)
                .create();
        dialog.show();
        // The button exists only once the dialog is shown; replacing its listener keeps the
        // dialog open until the listener closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
        return dialog;
    }
}
