package com.pelnerel.trackitassessment.EventLogger;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelnerel.trackitassessment.utilities.Utilities;

import java.util.Calendar;

class TimePickerSetCallback implements TimePickerDialog.OnTimeSetListener {
    final TimePickerClickListener listener;

    TimePickerSetCallback(TimePickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * hour arrives as 0–23. The AM_PM argument comes from the listener's calendar, fixed when the
     * time field was built.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Utilities.updateTime(listener.view, hour, minute, listener.calendar.get(Calendar.AM_PM));
    }
}
