package com.pelnerel.trackitassessment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.widgets.TouchPaintView;

import java.io.ByteArrayOutputStream;

/**
 * Signature capture screen that returns the drawn bitmap as PNG bytes together with the caller's
 * tag.
 */
public class InkInputActivity extends AppCompatActivity {
	TouchPaintView paintView;
	Bitmap bitmap = null;
	byte[] imageBytes = null;
	ByteArrayOutputStream byteStream;

	/**
	 * Compress Bitmap to Image Byte Array
	 */
	private void compressBitmapToStream() {
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteStream);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SENSOR_LANDSCAPE allows either landscape direction, following the device sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.ink_input_activity);
		// Initialize Binary Stream Variable
		byteStream = new ByteArrayOutputStream();
		// Initialize Canvas
		paintView = (TouchPaintView) findViewById(R.id.paintViewInkInput);
		// Check If a signature Exists And Set It
		if (getIntent().getByteArrayExtra("value") != null) {
			imageBytes = getIntent().getByteArrayExtra("value");
			// Decode Signature Bytes To Bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
			// Shows the passed signature on the pad, and re-encodes it into byteStream off the UI
			// thread. PNG is lossless, so the quality value of 50 does not change the output.
			if (bitmap != null) {
				paintView.setBitmap(bitmap);
				new Thread(this::compressBitmapToStream).start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ink_input_menu, menu);
		MenuItem item = menu.findItem(R.id.itemCancel); // Set Cancel Action Button
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem item2 = menu.findItem(R.id.itemSave); // Set Save Action Button
		item2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem item3 = menu.findItem(R.id.itemClear); // Set Clear Action Button
		item3.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.itemSave) {
			Intent intent = new Intent();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// write the bitmap into the byte stream
			if (paintView.getBitmap() != null) {
				paintView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bytes);
				intent.putExtra("tag", getIntent().getExtras().getInt("tag", -1));// Transfer Passed Signature Byte Array To Host Activity to Attach it
				intent.putExtra("signature", bytes.toByteArray());
			} else {
				intent.putExtra("tag", getIntent().getExtras().getInt("tag", -1));// Transfer Passed Signature Byte Array To Host Activity to Attach it
				intent.putExtra("signature", bytes.toByteArray());
			}
			setResult(RESULT_OK, intent); // Set Result to Save In Host Activity Save Invoked
			finish();// Close Activity
			return true;
		} else if (id == R.id.itemClear) { // Clear Button Pressed
			paintView.clearCanvas();// Clear Canvas
			return true;
		} else if (id == R.id.itemCancel) { // Cancelling Button pressed
			// Cancel returns no data, only the canceled result code.
			setResult(RESULT_CANCELED);
			finish();// Close Activity
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		   super.onResume();
		   CommanFunction.activity=this;
		   ((VigilAssessmentApplication)getApplicationContext()).setContext(this);
	}
}
