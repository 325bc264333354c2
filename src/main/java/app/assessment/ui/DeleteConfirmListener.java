/*
 * Dialog confirm handler that permanently removes the attachment captured by
 * AttachmentDeleteClickListener.
 */
package app.assessment.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final AttachmentDeleteClickListener listener;

    DeleteConfirmListener(AttachmentDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The attachment is removed from the event's list before reloadAttachments rebuilds the
        // adapter's lists from it, so the row disappears; the file and database row are deleted in
        // between.
        listener.adapter.event.getEventAttachments().remove(listener.attachment);
        listener.adapter.deleteAttachmentFile(listener.attachment);
        listener.adapter.reloadAttachments();
    }
}
