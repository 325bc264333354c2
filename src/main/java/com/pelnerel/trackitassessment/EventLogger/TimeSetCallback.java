/*
 * Receives the picked hour and minute and writes them into the tapped time view. The text comes
 * from Utilities.updateTime, which is given the view, the hour, the minute and the AM/PM field of
 * the listener's Calendar.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelnerel.trackitassessment.utilities.Utilities;

import java.util.Calendar;

class TimeSetCallback implements TimePickerDialog.OnTimeSetListener {
    final TimeFieldClickListener fieldClickListener;

    TimeSetCallback(TimeFieldClickListener listener) {
        this.fieldClickListener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String formattedTime = Utilities.updateTime(
            fieldClickListener.timeView,
            hourOfDay,
            minute,
            fieldClickListener.calendar.get(Calendar.AM_PM)
        );
        fieldClickListener.timeView.setText(formattedTime);
    }
}
