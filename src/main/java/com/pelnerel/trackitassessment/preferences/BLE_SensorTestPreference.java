/*
 * A settings entry that opens the IMUTest screen only when SensorConfiguration has a board.
 * Otherwise it shows a short toast asking the user to enable and connect the BLE sensor. The null
 * board check is the only gate.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.pelnerel.trackitassessment.IMUTest;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;

public class BLE_SensorTestPreference extends Preference {
	
	public BLE_SensorTestPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onClick()
	{
		if(SensorConfiguration.getInstance().getBoard()!=null)
		{
		Intent newActivityIntent = new Intent(getContext(), IMUTest.class);
		getContext().startActivity(newActivityIntent);
		}
		else{
			
			Toast.makeText(getContext(), "Please Enable and Connect BLE sensor", Toast.LENGTH_SHORT).show();
			
		}
	}

}
