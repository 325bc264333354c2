/*
 * Opens a time picker when a time column of a log row is tapped. The picker starts from the
 * Calendar made for that view. A TimeSetCallback built around this listener later writes the
 * chosen time back into timeView.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.assessment.ui.PreAssessmentFormAdapter;

class TimeFieldClickListener implements View.OnClickListener {
	final EventLogAdapter.LogViewHolder holder;
	final EventLogAdapter adapter;
	final Calendar calendar;
	final TextView timeView;

	TimeFieldClickListener(EventLogAdapter.LogViewHolder holder, EventLogAdapter adapter, Calendar calendar, TextView timeView) {
		this.holder = holder;
		this.adapter = adapter;
		this.calendar = calendar;
		this.timeView = timeView;
	}

	@Override
	public void onClick(View v) {

		final PreAssessmentFormAdapter.AssessmentTimePickerFragment alert = new PreAssessmentFormAdapter.AssessmentTimePickerFragment(calendar, new TimeSetCallback(this));
		// The tag names the fragment in the activity's fragment manager. The adapter's context
		// must be an EventsLoggerActivity for this cast to succeed.
		alert.show(((EventsLoggerActivity) adapter.context).getSupportFragmentManager(), "preAssessmentTimePicker");

	}
}
