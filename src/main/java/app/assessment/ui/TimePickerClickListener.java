package app.assessment.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * <p>Click listener on a time field; opens the time picker dialog</p>
 */
class TimePickerClickListener implements View.OnClickListener
{
    /**
     * the calendar the time picker is preset to
     */
    final Calendar calendar;

    /**
     * the source view
     */
    final TextView valueView;

    /**
     * the current position
     */
    final int position;

    /**
     * the current adapter
     */
    final AssessmentFormAdapter2 formAdapter;

    /**
     * @param associate the adapter associated
     * @param cal the current calendar instance
     * @param source the source of the view
     * @param selectedPosition the selected position in the sequence
     *
     * @see #calendar
     * @see #valueView
     * @see #position
     * @see #formAdapter
     */
    TimePickerClickListener(final AssessmentFormAdapter2 associate, final Calendar cal, final TextView source, final int selectedPosition)
    {
        this.formAdapter = associate;
        this.calendar = cal;
        this.valueView = source;
        this.position = selectedPosition;
    }

    /**
     * The picker is always preset to the calendar given at construction. Picking a time does not
     * update that calendar, so reopening shows the same starting time.
     */
    @Override
    public void onClick(View v)
    {
        final AssessmentFormAdapter2.TimePickerFragment newFragment = new AssessmentFormAdapter2.TimePickerFragment(this.calendar, new TimeSetListener(this));
        newFragment.show(this.formAdapter.activity.getFragmentManager(), "preAssessmentTimePicker");
    }
}
