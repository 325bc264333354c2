package app.assessment.ui;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * A spinner listener; routes the selected value to the form adapter or asks for a custom value when "Other" is selected
 */
class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    /**
     * The spinner instance
     */
    final Spinner spinner;
    /**
     * the LayoutInflater reference
     */
    private final LayoutInflater inflater;
    /**
     * List of items to be displayed in the spinner drop down
     */
    final ArrayList items;
    /**
     * the current form adapter
     */
    final AssessmentFormAdapter2 formAdapter;
    /**
     * The selected option position
     */
    final int optionPosition;

    /**
     * @param parent adapter
     * @param childItems list of items for the spinner
     * @param parentLayoutInflater a parent layout inflater (for the view)
     * @param spinnerInstance a spinner isntance
     * @param selectedPosition the position of selected item
     */
    SpinnerItemSelectedListener(final AssessmentFormAdapter2 parent, final ArrayList childItems,
                                       final LayoutInflater parentLayoutInflater, final Spinner spinnerInstance, final int selectedPosition)
    {
        // items is kept by reference. ItemCustomValueClickListener appends to it, so the caller's list
        // grows too.
        this.formAdapter = parent;
        this.items = childItems;
        this.inflater = parentLayoutInflater;
        this.spinner = spinnerInstance;
        this.optionPosition = selectedPosition;

    }

    /**
     * Cancelling moves the spinner back to the first entry, away from "Other". When the selection
     * changes, onItemSelected runs for position 0 and routes that entry. dialog and which are
     * unused.
     */
    private static void resetSpinner(final Spinner spinner, final DialogInterface dialog, final int which)
    {
        spinner.setSelection(0);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // The match ignores case, so "other" also opens the dialog. Every element must be a
        // String, or the cast throws.
        if (((String) items.get(position)).equalsIgnoreCase("Other"))
        {
            final View customBox = this.inflater.inflate(R.layout.input_box, null);
            EditText customDropBox = (EditText) customBox.findViewById(R.id.customdropbox);
            new MaterialAlertDialogBuilder(this.formAdapter.activity).setTitle("Custom Value")
                    .setMessage("Please enter the value").setView(customBox)
                    .setPositiveButton("Ok", new ItemCustomValueClickListener(this, customDropBox))
                    .setNegativeButton("Cancel", (dialog, which) -> resetSpinner(spinner, dialog, which)).show();
        }
        else
        {
            // The entry is routed as bytes in the platform default charset.
            this.formAdapter.setDetailValue(this.optionPosition, ((String) this.items.get(position)).getBytes());
        }

    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent)
    {
    }
}
