/*
 * Asks for confirmation before an attachment is deleted from a log row that is in edit mode. It
 * keeps what the bind knew: the adapter, the holder, the row position, the list of file field
 * indexes and this file row's index in that list. Both dialog buttons get this object as their
 * owner. Yes looks up the field index and passes it to the adapter's saveEdits. Example: fields
 * Text, File, Text, File give positions [1, 3], so row index 1 deletes field 3.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

import java.util.List;

class DeleteFileClickListener implements View.OnClickListener {
	final EventLogAdapter adapter;
	final RecyclerView.ViewHolder holder;
	final int position;
	final List attachmentPositions;
	final int attachmentIndex;

	DeleteFileClickListener(EventLogAdapter adapter, RecyclerView.ViewHolder holder, int position, List attachmentPositions, int attachmentIndex) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		this.attachmentPositions = attachmentPositions;
		this.attachmentIndex = attachmentIndex;
	}

	@Override
	public void onClick(View v) {
		// The adapter's context is used, so the dialog belongs to the screen showing the list.
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(adapter.context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Alert");
		builder.setMessage("Are you sure to delete this file?");
		builder.setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
		builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
		builder.show();
	}
}
