package app.assessment.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * <p>On date set listener called whenever the date is set by the user <br>
 * the formatted date is routed to the form adapter and shown in the source view</p>
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    /**
     * the click listener associated with the source input
     */
    private final DatePickerClickListener clickListener;

    /**
     * @param associate the input click listener associated with the view
     */
    DateSetListener(final DatePickerClickListener associate)
    {
        clickListener = associate;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day)
    {
        // month arrives zero-based from DatePicker, with January as 0, and is passed to formatDate
        // unchanged. The stored value and the shown text get the same string.
        final String pickedDate = clickListener.formAdapter.formatDate(year, month, day);
        clickListener.formAdapter.setDetailValue(clickListener.position, pickedDate.getBytes());
        clickListener.valueView.setText(pickedDate);
    }
}
