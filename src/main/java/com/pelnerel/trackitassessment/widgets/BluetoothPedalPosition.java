/*
 * Compound view that shows a pedal reading as a percentage beside a label whose colour signals
 * data quality. The constructor inflates the layout into this view and binds both text views, so
 * setPedalColor and setPedalValue work only after construction. setPedalValue parses a numeric
 * string, rounds it through formatPedalValue and appends a percent sign.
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

import java.text.DecimalFormat;

public class BluetoothPedalPosition extends LinearLayout{
    TextView pedalValueText = null;
    TextView pedalLabel = null;

    public BluetoothPedalPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bluetooth_pedal_position_view, this);

        // Portrait places the label and value side by side, while landscape stacks them.
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);
        
        pedalValueText= view.findViewById(R.id.textViewPedalValue);
        pedalLabel = view.findViewById(R.id.textViewPedal);
        String pedalText = getResources().getString(R.string.pedalValue);
        pedalLabel.setText(pedalText);

    }
    public String formatPedalValue(double value){
        // Keeps at least one integer digit and exactly two decimals, so 0.5 becomes "0.50" and
        // 7.126 becomes "7.13".
        DecimalFormat formatter = new DecimalFormat("#0.00");
        return formatter.format(value);
    }
    public void setPedalColor(boolean goodData){
        if (goodData){
            pedalLabel.setTextColor(Color.GREEN);

        }else{
            pedalLabel.setTextColor(Color.RED);

        }
    }
    public  void setPedalValue(String value){
        // Text that is not a number throws NumberFormatException before the view changes, and
        // "42.5" is shown as "42.50%".
        double pedalVal = Double.parseDouble(value);

        pedalValueText.setText(formatPedalValue(pedalVal)+"%");
    }
    /**
     * Keeps no state, so this method and restoreState leave the bundle untouched.
     */
    public void saveState(Bundle p) {

    }

    public void restoreState(Bundle p) {

    }
}
