/*
 * Last step of the date-only picker flow started by DateClickListener; it formats the picked day
 * as dd-MMM-yyyy text.
 */
package app.assessment.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Stores the picked date for the field and shows it.
 */
class DateSetHandler implements DatePickerDialog.OnDateSetListener {

    final DateClickListener base;

    DateSetHandler(DateClickListener parent) {
        base = parent;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month arrives zero-based from the dialog, which is what formatDate expects.
        final String newDate = base.adapter.formatDate(year, month, day);
        base.adapter.saveDetailBytes(base.position, newDate.getBytes());

        base.dateField.setText(newDate);
    }
}
