/*
 * On OK in the custom-value dialog, appends the typed text to the row's option list and rebuilds
 * the spinner adapter over that list. It then selects the new last entry and stores it through the
 * form adapter, so the custom value becomes a selected spinner choice.
 */
package app.assessment.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.pelnerel.trackitassessment.R;

class CustomValueClickListener implements DialogInterface.OnClickListener {

    final SpinnerSelectionListener base;
    final EditText customText;

    CustomValueClickListener(SpinnerSelectionListener base, EditText customText) {
        this.base = base;
        this.customText = customText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        base.options.add(customText.getText().toString());
        // A new ArrayAdapter is set so the spinner shows the list including the appended entry.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                base.adapter.activity,
                R.layout.spinner_row,
                base.options
        );
        base.spinner.setAdapter(arrayAdapter);
        base.spinner.setSelection(base.options.size() - 1);
        base.adapter.saveDetailBytes(base.position, base.options.get(base.options.size() - 1).getBytes());
    }
}
