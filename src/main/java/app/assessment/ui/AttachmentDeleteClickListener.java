/*
 * Handles taps on an attachment row's delete button. When the adapter's confirmDelete is set, it
 * shows a dialog whose confirm button removes the attachment permanently; otherwise it only flags
 * the attachment as deleted through the adapter so it can be restored.
 */
package app.assessment.ui;

import android.app.AlertDialog;
import android.view.View;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

class AttachmentDeleteClickListener implements View.OnClickListener {
    final AttachmentAdapter adapter;
    final AssessmentEventAttachment attachment;
    final int position;

    AttachmentDeleteClickListener(AttachmentAdapter adapter, AssessmentEventAttachment attachment,
                                  int position) {
        this.adapter = adapter;
        this.attachment = attachment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The permanent path runs through DeleteConfirmListener, which uses the attachment
        // reference captured here, while the soft path uses the captured position.
        if (adapter.confirmDelete) {
            MaterialAlertDialogBuilder builder =
                    new MaterialAlertDialogBuilder(adapter.activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Delete Attachment?");
            builder.setMessage("Once you delete the attachment it cannot be restored. Do you want to proceed?");
            builder.setPositiveButton(R.string.delete, new DeleteConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
            builder.show();
        } else {
            adapter.setAttachmentDeleted(position, true);
        }
    }
}
