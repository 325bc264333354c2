package app.assessment.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

/**
 * <p>Positive-button listener of the custom value dialog.
 * It adds the entered value as a new entry to the dropdown, selects it and routes it to the {@link AssessmentFormAdapter2}</p>
 */
class ItemCustomValueClickListener implements DialogInterface.OnClickListener
{
    /**
     * The spinner listener reference
     */
    private final SpinnerItemSelectedListener spinnerListener;

    /**
     * The input field where the custom value is supplied
     */
    private final EditText input;

    /**
     * @param parentListener the parent spinner listener
     * @param inputBox       the Edit box representing input box
     */
    ItemCustomValueClickListener(final SpinnerItemSelectedListener parentListener, final EditText inputBox)
    {
        this.spinnerListener = parentListener;
        this.input = inputBox;
    }

    /**
     * The entered text is appended to the shared items list, so it stays in the dropdown
     * afterwards. The new last entry is selected and routed as bytes in the platform default
     * charset. An empty input is added as an empty entry.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.spinnerListener.items.add(this.input.getText().toString());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.spinnerListener.formAdapter.activity, R.layout.spinner_row, this.spinnerListener.items);
        this.spinnerListener.spinner.setAdapter(adapter);
        this.spinnerListener.spinner.setSelection(this.spinnerListener.items.size() - 1);
        final ArrayList list = this.spinnerListener.items;
        this.spinnerListener.formAdapter.setDetailValue(this.spinnerListener.optionPosition, ((String) list.get(
                list.size() - 1)).getBytes());
    }
}
