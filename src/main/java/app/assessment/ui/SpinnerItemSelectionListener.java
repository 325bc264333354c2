/*
 * Reacts to spinner selections for one detail. An ordinary entry is stored at once as that
 * detail's bytes. An entry equal to "Other", ignoring case, opens a dialog for typing a custom
 * value. When the dialog is shown, CustomValueDialogShowListener attaches
 * CustomValueConfirmListener to its OK button. That listener reads this object's fields, appends
 * to the values list and gives the spinner a new adapter. Cancel puts the spinner back on its
 * first entry.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

/**
 * Listener for the selection of an item in spinner
 */
class SpinnerItemSelectionListener implements AdapterView.OnItemSelectedListener{

    /**
     * Constructor
     *
     * @param adapterInput The parent adapter (not null)
     * @param valuesInput The values shown in the spinner (not null)
     * @param inflaterInput The layout inflater for retrieving the input box (not null)
     * @param spinnerInput The spinner (not null)
     * @param detailIndexInput The index of the detail being handled
     */
    SpinnerItemSelectionListener(PreAssessmentFormAdapter adapterInput, ArrayList<String> valuesInput,
                                 LayoutInflater inflaterInput,
                                 Spinner spinnerInput,
                                 int detailIndexInput) {
        adapter = adapterInput;
        values = valuesInput;
        inflater = inflaterInput;
        spinner = spinnerInput;
        detailIndex = detailIndexInput;
    }

    /**
     * The dialog and which arguments are unused; they only give this method the shape of the
     * cancel button's click callback.
     */
    private static void selectFirst(Spinner spinner, DialogInterface dialog, int which) {
        spinner.setSelection(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The match ignores case, so "other" or "OTHER" also opens the dialog.
        if(values.get(i).equalsIgnoreCase("Other")) {
            View dialogLayout = inflater.inflate(R.layout.input_box,null);
            @SuppressLint("InflateParams") final EditText input = dialogLayout.findViewById(R.id.customdropbox);
            // No listener is given for OK here, because the show listener replaces the button's
            // click handling once the dialog exists.
            AlertDialog dialog = new AlertDialog.Builder(adapter.activity, R.style.materialAlertDialog).setTitle("Custom Value")
                                                                                                        .setMessage("Please enter the value")
                                                                                                        .setView(dialogLayout)
                                                                                                        .setPositiveButton(android.R.string.ok, null)
                                                                                                        .setNegativeButton(android.R.string.cancel,(dialogInterface, which) -> selectFirst(spinner, dialogInterface, which))
                                                                                                        .create();
            // This must be set before show, since the OK button can only be fetched once the
            // dialog is shown.
            dialog.setOnShowListener(new CustomValueDialogShowListener(this,dialog,input));
            dialog.show();
        }
        else {
            // The string is encoded with the platform default charset.
            adapter.setDetailBytes(detailIndex, values.get(i).getBytes());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    final PreAssessmentFormAdapter adapter;
    /**
     * The same list is appended to by CustomValueConfirmListener, so positions read from it
     * include custom values added earlier.
     */
    final ArrayList<String> values;
    final LayoutInflater inflater;
    final Spinner spinner;
    final int detailIndex;

}
