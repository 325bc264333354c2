/*
 * Cancel handler for the spinner's custom-value dialog; it moves the row's spinner back to its
 * first option.
 */
package app.assessment.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final SpinnerSelectionListener base;

    CancelClickListener(SpinnerSelectionListener base) {
        this.base = base;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        base.spinner.setSelection(0);
    }
}
