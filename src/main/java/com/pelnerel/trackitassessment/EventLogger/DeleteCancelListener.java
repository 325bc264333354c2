/*
 * Closes the delete-file confirmation dialog without changing the row when the cancel button is
 * pressed.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteFileClickListener owner;

    DeleteCancelListener(DeleteFileClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
