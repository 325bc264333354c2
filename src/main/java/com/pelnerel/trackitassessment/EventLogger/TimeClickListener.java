/*
 * Opens the time picker for one Time field, seeded with that field's Calendar. TimeSetListener
 * writes the chosen time back into the same view.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

class TimeClickListener implements View.OnClickListener
{

    final AddEventFragment fragment;
    final Calendar calendar;
    final TextView timeView;

    TimeClickListener(AddEventFragment addEventFragment, Calendar cal, TextView timeField)
    {
        this.fragment = addEventFragment;
        this.calendar = cal;
        this.timeView = timeField;
    }

    @Override
    public void onClick(View view)
    {
        // Passing this listener lets TimeSetListener reach the same timeView and calendar.
        EventLoggerFragment.TimePickerFragment discreteTimeFragment = new EventLoggerFragment.TimePickerFragment(calendar,
                new TimeSetListener(this));
        discreteTimeFragment.show(fragment.getActivity().getSupportFragmentManager(), "loggerTimePicker");
    }
}
