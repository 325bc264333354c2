/*
 * Handles choices in a row's option spinner. An ordinary choice is stored at once as the row's
 * value through the form adapter. Choosing an option whose text is "Other" (any case) stores
 * nothing yet and opens a dialog with a text box. On OK, CustomValueClickListener appends and
 * stores the typed value; on Cancel, CancelClickListener moves the spinner back to its first
 * option. Both listeners read this object's fields through their base reference.
 */
package app.assessment.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;

import java.util.ArrayList;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final AssessmentFormAdapter adapter;
    /**
     * The same list the spinner's adapter was built from in getView, so entries appended here
     * appear in the spinner.
     */
    final ArrayList<String> options;
    final LayoutInflater inflater;
    final Spinner spinner;
    /**
     * Form row index; onItemSelected's position parameter is the spinner index and shadows it,
     * hence this.position when saving.
     */
    final int position;

    SpinnerSelectionListener(AssessmentFormAdapter adapter, ArrayList<String> options, LayoutInflater inflater, Spinner spinner, int position) {
        this.adapter = adapter;
        this.options = options;
        this.inflater = inflater;
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The "Other" entry itself is never saved; only the typed replacement is.
        if (options.get(position).equalsIgnoreCase("Other")) {
            View input_box_dropdown = inflater.inflate(R.layout.input_box, null);
            final EditText customdropbox = (EditText) input_box_dropdown.findViewById(R.id.customdropbox);

            MaterialAlertDialogBuilder customValueDialog = new MaterialAlertDialogBuilder(adapter.activity);
            customValueDialog.setTitle("Custom Value")
                    .setMessage("Please enter the value")
                    .setView(input_box_dropdown)

                    .setPositiveButton("Ok", new CustomValueClickListener(this, customdropbox))
                    .setNegativeButton("Cancel", new CancelClickListener(this))
                    .show();

        } else {
            adapter.saveDetailBytes(this.position, options.get(position).getBytes());
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
