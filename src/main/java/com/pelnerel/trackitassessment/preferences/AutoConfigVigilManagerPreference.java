/*
 * A settings entry that opens AutoConfigVigilManagerActivity only when the QR code scanner package
 * is installed. Otherwise it shows an alert asking the user to install scanning software.
 */
package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pelnerel.trackitassessment.AutoConfigVigilManagerActivity;
import com.pelnerel.trackitassessment.utilities.Validate;

public class AutoConfigVigilManagerPreference extends Preference {
	
	
	/**
	 * Returns true when PackageManager can return info for the package name. NameNotFoundException
	 * means the package is not installed, so the result is false.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getContext().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	public AutoConfigVigilManagerPreference(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onClick()
	{
		// The check uses only this single package name; other scanner apps are not looked for.
		boolean appInstalled=isAppInstalled("com.google.zxing.client.android");
		if(appInstalled)
		{
			
			Intent newActivityIntent = new Intent(getContext(), AutoConfigVigilManagerActivity.class);
			getContext().startActivity(newActivityIntent);
			
		}
		else
		{
			Validate.showAlertBox(getContext(),"Please download and install QR Code scanning software!", "Alert");
		}
		
		

	}


}
