/*
 * When the user picks a date, the adapter formats it. The text's bytes are stored as the detail at
 * the click listener's index, and the same text is shown in the click listener's text view.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Date picker on date set listener
 */
class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener{

    /**
     * Constructor
     *
     * @param clickListenerInput The parent click listener (not null)
     */
    DatePickerDateSetListener(PreAssessmentDatePickerClickListener clickListenerInput) {
        clickListener = clickListenerInput;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month arrives from DatePickerDialog zero-based, so January is 0, and it is passed to
        // formatDate unchanged.
        String date = clickListener.adapter.formatDate(year, month, day);
        clickListener.adapter.setDetailBytes(clickListener.detailIndex, date.getBytes());
        clickListener.textView.setText(date);
    }

    final PreAssessmentDatePickerClickListener clickListener;
}
