/*
 * Writes a picked hour and minute into the time field of the TimeClickListener it was made for.
 * The AM/PM value is read from that field's shared Calendar, not derived from the picked hour.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelnerel.trackitassessment.utilities.Utilities;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    final TimeClickListener clickListener;

    TimeSetListener(TimeClickListener timeClickListener)
    {
        this.clickListener = timeClickListener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1)
    {
        Utilities.updateTime(clickListener.timeView, i, i1, clickListener.calendar.get(Calendar.AM_PM));
    }
}
