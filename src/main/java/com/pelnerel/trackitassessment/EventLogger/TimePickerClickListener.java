package com.pelnerel.trackitassessment.EventLogger;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Opens a time picker on each tap at the captured calendar's time, and TimePickerSetCallback writes the
 * pick into view. None of these classes change calendar, so every reopen starts there.
 */
class TimePickerClickListener implements android.view.View.OnClickListener {
    @Override
    public void onClick(View view) {
        EventLoggerFragment.TimePickerFragment timePickerDialog = new EventLoggerFragment.TimePickerFragment(calendar, new TimePickerSetCallback(this));
        timePickerDialog.show(fragment.getActivity().getSupportFragmentManager(), "preAssessmentTimePicker");
    }

    TimePickerClickListener(final EventLoggerFragment fragment, final Calendar calendar, final TextView view) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.view = view;
    }

    final EventLoggerFragment fragment;
    final Calendar calendar;
    final TextView view;

}
