/*
 * Compound view that shows a distance reading with its unit. setDistance parses the reading,
 * rounds it to three decimals through formatDistance and writes both texts into views bound once
 * in the constructor.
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

public class DistanceWidget  extends LinearLayout{

    private TextView distanceText = null;
    private TextView unitText;

    public DistanceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.distance_widget, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);

        // The ids are looked up on this view itself, because the layout was inflated directly into
        // it.
        distanceText = findViewById(R.id.disatnce_travelled);
        unitText = findViewById(R.id.distance_unit);
    }

    public String formatDistance(double distance) {
        // Three fixed decimals with a leading zero, so 1.5 shows as "1.500" and 0.0004 as "0.000".
        DecimalFormat formatter = new DecimalFormat("#0.000");
        return formatter.format(distance);
    }


    public void setDistance(String distance , String unit) {
        // A distance that is not numeric throws NumberFormatException before either text changes.
        double distanceVal = Double.parseDouble(distance);
        distanceText.setText(String.valueOf(formatDistance(distanceVal)));

        // The unit string is shown as given, with no conversion of the number.
        unitText.setText(String.valueOf(unit));
    }

    public void restoreState(Bundle p) {

    }

    public void saveState(Bundle p) {

    }
}
