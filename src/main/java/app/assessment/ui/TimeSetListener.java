package app.assessment.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * <p>On time set listener called whenever the time is set by the user <br>
 * the formatted time is routed to the form adapter and shown in the source view</p>
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    /**
     * The click listener that initiated the click
     *
     * @see TimePickerClickListener
     */
    private final TimePickerClickListener clickListener;

    /**
     * @param associate the associated listener
     * @see TimePickerClickListener
     */
    TimeSetListener(final TimePickerClickListener associate)
    {
        this.clickListener = associate;
    }

    /**
     * <p>Formats the picked time, routes it to the form adapter and shows it in the source view</p>
     *
     * @param view      the time picker instance
     * @param hourOfDay the hour picked
     * @param minute    the minute picked
     * @see TimePickerClickListener
     */
    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute)
    {
        // hourOfDay is 0–23, and the AM/PM value passed with it is read from the preset calendar,
        // not derived from the picked hour. The formatted string is both stored and shown.
        final String format = clickListener.formAdapter.formatTime(clickListener.valueView, hourOfDay, minute,
                clickListener.calendar.get(Calendar.AM_PM));
        clickListener.formAdapter.setDetailValue(clickListener.position, format.getBytes());
        clickListener.valueView.setText(format);
    }
}
