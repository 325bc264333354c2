package app.assessment.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * <p>Click listener on a date field; opens the date picker dialog preset to the stored value of the field</p>
 */
class DatePickerClickListener implements View.OnClickListener
{
    /**
     * The position
     */
    final int position;

    /**
     * The current text view
     */
    final TextView valueView;

    /**
     * The adapter for the view, used majorly for binding
     */
    final AssessmentFormAdapter2 formAdapter;

    /**
     * @param associate the adapter for current view
     * @param pos       the position
     * @param source    the UI input on with click listener is applied
     */
    DatePickerClickListener(final AssessmentFormAdapter2 associate, final int pos, final TextView source)
    {
        this.formAdapter = associate;
        this.position = pos;
        valueView = source;
    }

    @Override
    public void onClick(final View v)
    {
        // The picker opens at the date stored for this position, not at the shown text. A new
        // fragment is created on every click.
        final Calendar calendar = this.formAdapter.calendarFromBytes(this.formAdapter.getDetailValue(position));
        final AssessmentFormAdapter2.DatePickerFragment newFragment = new AssessmentFormAdapter2.DatePickerFragment(calendar, new DateSetListener(this));

        newFragment.show(formAdapter.activity.getFragmentManager(), "preAssessmentDatePicker");
    }
}
