package app.assessment.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Time picker onClick listener
 */
class PreAssessmentTimePickerClickListener implements View.OnClickListener{

    /**
     * Constructor
     *
     * @param adapterInput The parent adapter (not null)
     * @param calendarInput The calendar with the time currently shown
     * @param textViewInput The text view with the time shown
     * @param detailIndexInput The index of the detail being handled
     */
    PreAssessmentTimePickerClickListener(PreAssessmentFormAdapter adapterInput, Calendar calendarInput,
                            TextView textViewInput, int detailIndexInput) {
        adapter = adapterInput;
        calendar = calendarInput;
        textView = textViewInput;
        detailIndex = detailIndexInput;
    }

    @Override
    public void onClick(View v) {
        // Every click opens the picker on the calendar passed at construction. This class never
        // changes that calendar, so the picker does not start from a time chosen earlier.
        PreAssessmentFormAdapter.AssessmentTimePickerFragment assessmentTimePickerFragment =
                new PreAssessmentFormAdapter.AssessmentTimePickerFragment(calendar, new TimePickerTimeSetListener(this));
        // The tag identifies the fragment in the activity's support fragment manager.
        assessmentTimePickerFragment.show(adapter.activity.getSupportFragmentManager(),
                                         "preAssessmentTimePicker");
    }

    final PreAssessmentFormAdapter adapter;
    final Calendar calendar;
    final TextView textView;
    final int detailIndex;

}
