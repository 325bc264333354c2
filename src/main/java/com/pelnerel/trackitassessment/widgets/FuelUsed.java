/*
 * Compound view that shows fuel used with its unit. setFuelUsed parses the reading, rounds it to
 * five decimals through formatFuel and updates the reading and unit views bound in the
 * constructor.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.DecimalFormat;

public class FuelUsed  extends LinearLayout{
    private TextView fuelReadingText = null;
    private TextView fuelUnitText;

    public FuelUsed(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fuel_used_widget, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);

        // The ids are resolved on this view, because the layout was inflated straight into it.
        fuelReadingText = findViewById(R.id.fuel_used_reading);
        fuelUnitText = findViewById(R.id.fuel_used_unit);
    }

    public String formatFuel(double fuelVal) {
        // Five fixed decimals with a leading zero, so 2 shows as "2.00000" and 0.123456 as
        // "0.12346".
        DecimalFormat formatter = new DecimalFormat("#0.00000");
        return formatter.format(fuelVal);
    }


    public void setFuelUsed(String fuel , String unit) {
        // Input that cannot be parsed throws NumberFormatException and leaves both views
        // unchanged.
        double fuelUsed = Double.parseDouble(fuel) ;
        fuelReadingText.setText(String.valueOf(formatFuel(fuelUsed)));

        fuelUnitText.setText(String.valueOf(unit));
    }

    public void restoreState(Bundle p) {

    }

    public void saveState(Bundle p) {

    }
}
