package com.pelnerel.trackitassessment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.widgets.PaintImageView;

import java.io.ByteArrayOutputStream;

/**
 * Lets the user draw over the image of an IMAGE option. The image comes from
 * AssessmentActivity.editedImageBytes, or AssessmentActivity.originalImageBytes when nothing was
 * edited yet. Save leaves the image with the drawing as PNG bytes in
 * AssessmentActivity.paintedImageData, which may be too large for a result's extras.
 */
public class PaintImageActivity extends AppCompatActivity {
	PaintImageView paintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint_image_activity);
		paintView = (PaintImageView) findViewById(R.id.paintImageView);
		byte[] imageBytes = AssessmentActivity.editedImageBytes != null ? AssessmentActivity.editedImageBytes : AssessmentActivity.originalImageBytes;
		if (imageBytes != null) {
			Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			// PaintImageView draws only its strokes, so the image goes in the background, which
			// draw() paints first.
			if (image != null) {
				paintView.setBackground(new BitmapDrawable(getResources(), image));
			}
		}
	}

	/**
	 * The image and the strokes together, at the size of the view.
	 */
	private byte[] getImageBytes() {
		Bitmap bitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
		paintView.draw(new Canvas(bitmap));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ink_input_menu, menu);
		menu.findItem(R.id.itemCancel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.findItem(R.id.itemSave).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.findItem(R.id.itemClear).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.itemSave) {
			Intent intent = new Intent();
			AssessmentActivity.paintedImageData = getImageBytes();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else if (id == R.id.itemClear) {
			paintView.clearCanvas();
			return true;
		} else if (id == R.id.itemCancel) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommanFunction.activity = this;
		((VigilAssessmentApplication) getApplicationContext()).setContext(this);
	}
}
