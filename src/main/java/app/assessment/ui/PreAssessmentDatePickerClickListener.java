package app.assessment.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker onClick listener
 */
class PreAssessmentDatePickerClickListener implements View.OnClickListener {

    /**
     * Constructor
     *
     * @param adapterInput The parent adapter (not null)
     * @param detailIndexInput The index of the detail being handled
     * @param textViewInput The text view with the date shown
     */
    PreAssessmentDatePickerClickListener(PreAssessmentFormAdapter adapterInput, int detailIndexInput,
                            TextView textViewInput) {
        adapter = adapterInput;
        detailIndex = detailIndexInput;
        textView = textViewInput;
    }

    @Override
    public void onClick(View v) {
        // The picker opens on the date currently stored for this detail. If toCalendar gives null,
        // the click does nothing.
        Calendar calendar = adapter.toCalendar(adapter.getDetailValue(detailIndex));
        if(calendar != null) {
            PreAssessmentFormAdapter.AssessmentDatePickerFragment assessmentDatePickerFragment =
                    new PreAssessmentFormAdapter.AssessmentDatePickerFragment(calendar, new DatePickerDateSetListener(this));
            // The tag identifies the fragment in the activity's support fragment manager.
            assessmentDatePickerFragment.show(adapter.activity.getSupportFragmentManager(),
                                            "preAssessmentDatePicker");
        }
    }

    final PreAssessmentFormAdapter adapter;
    final int detailIndex;
    final TextView textView;

}
