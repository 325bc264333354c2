/*
 * Builder for AlertDialogs that defaults to the materialAlertDialog theme. It registers itself as
 * the show listener of each dialog it creates, so onShow runs when the dialog first appears and
 * can reach the dialog's message view. setTitleSize and setMessageSize store sizes and return this
 * builder for chaining.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelnerel.trackitassessment.R;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnShowListener{

	private float titleSize = 16;;
	private float messageSize = 14;
	
	public MaterialAlertDialogBuilder(Context context) {
		super(context, R.style.materialAlertDialog);
	}
	
	public MaterialAlertDialogBuilder(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	
	@Override
	public AlertDialog create() {
		AlertDialog alertDialog = super.create();
		// Set on each dialog built here, including those built through show(), which calls
		// create().
		alertDialog.setOnShowListener(this);
		
		return alertDialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		AlertDialog alertDialog = ((AlertDialog)dialog);
		TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		
	}

	

	@Override
	public AlertDialog.Builder setCustomTitle(View customTitleView) {
		
		return super.setCustomTitle(customTitleView);
	}

	

	/**
	 * Returns this subclass type, so chained calls keep access to setTitleSize.
	 */
	public MaterialAlertDialogBuilder setMessageSize(float messageSize) {
		this.messageSize = messageSize;
		return this;
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		
		return super.setTitle(title);
	}

	public MaterialAlertDialogBuilder setTitleSize(float titleSize) {
		this.titleSize = titleSize;
		return this;
	}
	
}
