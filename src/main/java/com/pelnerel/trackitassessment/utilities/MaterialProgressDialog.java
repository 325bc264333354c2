/*
 * Progress dialog that applies R.style.MyProgressDialog; both constructors pass that style to the
 * ProgressDialog base class.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelnerel.trackitassessment.R;

public class MaterialProgressDialog extends ProgressDialog{

	public MaterialProgressDialog(Context context) {
		super(context, R.style.MyProgressDialog);
		
	}

	public MaterialProgressDialog(Context context, int theme) {
		super(context, R.style.MyProgressDialog);
		
	}

}
