/*
 * Opens the date-only picker for a DATE row, starting at the row's stored date, or today when none
 * is stored or it fails to parse. It passes a DateSetHandler that writes the result back to the
 * same row and field.
 */
package app.assessment.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

class DateClickListener implements View.OnClickListener {

    final AssessmentFormAdapter adapter;
    final int position;
    final TextView dateField;

    DateClickListener(AssessmentFormAdapter adapter,
                      int position,
                      TextView dateField) {
        this.adapter = adapter;
        this.position = position;
        this.dateField = dateField;
    }

    @Override
    public void onClick(View view) {
        // "date" selects the date-only pattern, the same form DateSetHandler stores.
        Calendar calendar = adapter.parseCalendar(adapter.getDetailBytes(position), "date");
        AssessmentFormAdapter.DatePickerFragment fragment = new AssessmentFormAdapter.DatePickerFragment(
                calendar, new DateSetHandler(this)
        );
        fragment.show(adapter.activity.getFragmentManager(), "preAssessmentDatePicker");
    }
}
