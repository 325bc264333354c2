package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Scans a QR code through the ZXing Barcode Scanner app (package com.google.zxing.client.android),
 * which AutoConfigVigilManagerPreference checks is installed before AutoConfigVigilManagerActivity
 * starts. start asks the scanner for a result; the activity hands that result to parseResult.
 */
public class ScanIntentLauncher
{
	public static final int REQUEST_CODE = 0x0000c0de;

	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

	private final Activity activity;

	public ScanIntentLauncher(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Starts the scanner for a result with the given request code. If the scanner cannot be
	 * started there is no result to wait for, so the activity finishes.
	 */
	public void start(int requestCode)
	{
		Intent intent = new Intent(ACTION_SCAN);
		intent.setPackage(SCANNER_PACKAGE);

		try
		{
			activity.startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException ex)
		{
			activity.finish();
		}
	}

	/**
	 * Returns null when the result is for another request code. Otherwise the scanned text is the
	 * contents when the scan succeeded (RESULT_OK); the contents are null when it was cancelled.
	 */
	public static ScanResult parseResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != REQUEST_CODE)
			return null;

		if (resultCode == Activity.RESULT_OK && intent != null)
			return new ScanResult(intent.getStringExtra(EXTRA_SCAN_RESULT));

		return new ScanResult(null);
	}
}
