package app.assessment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * Listener for showing a custom value entry dialog
 */
class CustomValueDialogShowListener implements DialogInterface.OnShowListener{

    /**
     * Constructor
     *
     * @param listener The parent listener (not null)
     * @param dialogInput The dialog (not null)
     * @param input The dialog's input (not null)
     */
    CustomValueDialogShowListener(SpinnerItemSelectionListener listener, AlertDialog dialogInput, EditText input) {
        spinnerListener = listener;
        dialog = dialogInput;
        text = input;
    }

    /**
     * Handles creating an on-click listener for the confirm button in the dialog
     * @param dialogInterface /
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The positive button exists only once the dialog is shown. Replacing its click listener
        // here stops the dialog from closing by itself, so the confirm listener decides when to
        // dismiss.
        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new CustomValueConfirmListener(this));
    }

    final SpinnerItemSelectionListener spinnerListener;
    final AlertDialog dialog;
    final EditText text;

}
