/*
 * Compound view that shows the current transmission gear as a number. The constructor inflates the
 * gear layout into itself and binds the single text view that setTransmissionGear writes.
 * saveState and restoreState keep no state.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.Utilities;

public class GearWidget extends LinearLayout {
    private TextView gearText= null;

    public GearWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gear_widget, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);
        gearText = view.findViewById(R.id.tv_CurrentGear);

    }

    public void setTransmissionGear(int gear){


        // The integer is shown in decimal with no mapping to gear names, so 0 appears as "0" and
        // -1 as "-1".
        gearText.setText(String.valueOf(gear));

    }

    public void restoreState(Bundle p) {

    }

    public void saveState(Bundle p) {

    }
}
