/*
 * Compound view that shows brake pressure text beside a label coloured green or red for data
 * quality. The constructor inflates the layout into this view and binds the label and value fields
 * used by the setters. The value is shown exactly as passed, with no parsing or formatting.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.Utilities;

public class BrakePressure extends LinearLayout {
    private TextView brakeValueText= null;
    private TextView brakeLabel = null;
    public BrakePressure(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.brake_application_view, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);

        brakeValueText= view.findViewById(R.id.textViewBrakeValue);
        brakeLabel = view.findViewById(R.id.textViewBrake);
        String brakeText = getResources().getString(R.string.brakeValue);
        brakeLabel.setText(brakeText);

    }

    /**
     * Only the label is recoloured, and the value text keeps its colour from the layout.
     */
    public void setBrakeColor(boolean goodData){
            if (goodData){
                brakeLabel.setTextColor(Color.GREEN);

            }else{
                brakeLabel.setTextColor(Color.RED);

            }

    }
    /**
     * Nothing checks that the string is numeric, so any text, including an empty one, is shown
     * verbatim.
     */
    public  void setBrakeValue(String value){

        brakeValueText.setText(value);
    }

    /**
     * Keeps no state, so the bundle is ignored.
     */
    public void restoreState(Bundle p) {

    }
}
