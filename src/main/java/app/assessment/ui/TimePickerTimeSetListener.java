/*
 * When the user sets a time, the adapter formats the hour and minute together with the AM_PM field
 * of the click listener's calendar. The result's bytes are stored as the detail at the click
 * listener's index, and the text is shown in the click listener's text view.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 *Time picker on time set listener
 */
class TimePickerTimeSetListener implements TimePickerDialog.OnTimeSetListener{

    /**
     * Constructor
     *
     * @param clickListenerInput The parent click listener (not null)
     */
    TimePickerTimeSetListener(PreAssessmentTimePickerClickListener clickListenerInput) {
        clickListener = clickListenerInput;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The AM_PM value comes from the click listener's calendar, which this method does not
        // change, while hour comes straight from the dialog.
        String time = clickListener.adapter.formatTime(clickListener.textView,
                                                       hour,
                                                       minute,
                                                       clickListener.calendar.get(Calendar.AM_PM));
        clickListener.adapter.setDetailBytes(clickListener.detailIndex, time.getBytes());
        clickListener.textView.setText(time);
    }

    final PreAssessmentTimePickerClickListener clickListener;
}
