/*
 * Dialog cancel handler for the attachment delete confirmation; it only dismisses the dialog,
 * leaving the attachment untouched.
 */
package app.assessment.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final AttachmentDeleteClickListener listener;

    DeleteCancelListener(AttachmentDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
