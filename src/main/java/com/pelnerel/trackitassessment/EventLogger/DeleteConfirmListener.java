/*
 * Handles Yes in the delete-file dialog. It saves the row through saveEdits with the owner's file
 * field cleared, then closes the dialog.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteFileClickListener owner;

    DeleteConfirmListener(DeleteFileClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The raw list holds Integer field indexes, so the entry is cast before it is passed as
        // the deleted field position.
        owner.adapter.saveEdits(
            owner.holder,
            owner.position,
            true,
            (Integer) owner.attachmentPositions.get(owner.attachmentIndex)
        );
        dialog.dismiss();
    }
}
