/*
 * Handles the custom value dialog's OK button. A non-blank entry is appended to the spinner's
 * shared values list, the spinner gets a new ArrayAdapter over that list, the new entry is
 * selected and its bytes are stored as the detail. After that the dialog closes. Blank input shows
 * an error and the dialog stays open.
 */
package app.assessment.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import com.pelnerel.trackitassessment.R;

/**
 * Listener for the confirm button in an alert dialog
 */
class CustomValueConfirmListener implements View.OnClickListener {

    /**
     * Constructor
     */
    CustomValueConfirmListener(CustomValueDialogShowListener listener) {
        dialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        String str = dialogListener.text.getText().toString();
        // The check trims, so input of only spaces is rejected, but the untrimmed text is what
        // gets added.
        if(!str.trim().isEmpty()) {
            dialogListener.spinnerListener.values.add(dialogListener.text.getText().toString());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogListener.spinnerListener.adapter.activity, R.layout.spinner_row, dialogListener.spinnerListener.values);
            dialogListener.spinnerListener.spinner.setAdapter(adapter);
            // The index size minus one is the entry appended just above.
            dialogListener.spinnerListener.spinner.setSelection(dialogListener.spinnerListener.values.size() - 1);
            dialogListener.spinnerListener.adapter.setDetailBytes(dialogListener.spinnerListener.detailIndex, dialogListener.spinnerListener.values.get(dialogListener.spinnerListener.values.size() - 1).getBytes());
            dialogListener.dialog.dismiss();
        }
        else {
            dialogListener.text.setError("Value can't be empty.");
        }
    }

    final CustomValueDialogShowListener dialogListener;

}
