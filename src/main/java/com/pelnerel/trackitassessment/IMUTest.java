/*
 * Plots live accelerometer readings as three scrolling traces. Samples arrive two ways: as a local
 * broadcast carrying an ImuSensorData extra, and from a sensor listener that rounds each
 * acceleration vector to three decimals, packs it into an ImuSensorData and posts it to the UI
 * thread. Both paths end in GraphView.addSample. addSample draws into an offscreen bitmap one
 * pixel column at a time, and onDraw copies that bitmap to the screen and wipes it once the cursor
 * passes the right edge. Lifecycle callbacks start and stop the accelerometer held by the shared
 * SensorConfiguration instance.
 */
package com.pelnerel.trackitassessment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.sensors.ImuSensorData;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.mbientlab.metawear.Data;
import sensor.vector.Acceleration;

public class IMUTest extends AppCompatActivity {
	// Graph View
	private class GraphView extends View {
		private final Paint paint = new Paint();
		private final Canvas canvas = new Canvas();
		/**
		 * Offscreen RGB_565 bitmap the size of the view, created in onSizeChanged, so it stays
		 * null until the view is first laid out.
		 */
		private Bitmap buffer;
		private final Path path = new Path();
		private final RectF dotRect = new RectF();

		// View Reference Point
		private float centerY;

		// Control Points
		private float cursorX;
		/**
		 * Applied together with the fixed factor 200 in addSample, so at 1.0 a force of 1 moves a
		 * trace 200 pixels away from centerY.
		 */
		private float unitScale = (float) 1.00;
		/**
		 * Y of each trace's last drawn point, so every new segment starts where the previous one
		 * ended; all three start at 0.
		 */
		private float prevY1;
		private float prevY2;
		private float prevY3;

		// Drawing helpers
		private final float[] tmpPoint = new float[2];
		/**
		 * View width in pixels; when cursorX reaches it, onDraw wraps the trace back to x = 0.
		 */
		private float width;


		public GraphView(Context context) {
			super(context);

			// Setup Path
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			dotRect.set(-0.5f, -0.5f, 0.5f, 0.5f);
			path.arcTo(dotRect, 0, 180);
		}

		// Add Sample To Render
		public void addSample(ImuSensorData sample) {

			// data points coordinates
			final Canvas canvas = this.canvas;
			final Paint paint = this.paint;
			float px = cursorX;
			float nextPx = px + 1.0f;
			// Screen y grows downward, so a positive force is drawn below the centre: in a view
			// 400 pixels high centerY is 200, and a lateral force of 0.5 gives 200 + 0.5 × 1.0 ×
			// 200 = 300.
			float newY1 = centerY + (float) sample.getLateralForce() * unitScale * 200.0f;
			float newY2 = centerY + (float) sample.getLongitudinalForce() * unitScale * 200.0f;
			float newY3 = centerY + (float) sample.getVerticalForce() * unitScale * 200.0f;

			// Draw Line Points

			// IMU Accelerometer - (x,y,z)
			paint.setColor(Color.RED);
			// Each segment spans one pixel column, from (px, previous y) to (px + 1, new y), in
			// red, green and blue for the three forces.
			canvas.drawLine(px, prevY1, nextPx, newY1, paint);
			paint.setColor(Color.GREEN);
			canvas.drawLine(px, prevY2, nextPx, newY2, paint);
			paint.setColor(Color.BLUE);
			canvas.drawLine(px, prevY3, nextPx, newY3, paint);

			prevY1 = newY1;
			prevY2 = newY2;
			prevY3 = newY3;
			// The cursor moves one column per sample, so the view holds as many samples as it is
			// pixels wide before it wraps.
			cursorX++;

			// Repaint
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			synchronized (this) {
				if (buffer != null) {
					final Paint paint = this.paint;
					// When the cursor reaches the right edge, the buffer is wiped white, the grey
					// zero line is redrawn at centerY, and the trace
					// restarts at x = 0.
					if (cursorX >= width) {
						cursorX = 0;
						final Canvas auxCanvas = this.canvas;
						final float aux_cut_width = this.width;
						final float zeroLineY = centerY;
						paint.setColor(0xFFAAAAAA);
						auxCanvas.drawColor(0xFFFFFFFF);
						auxCanvas.drawLine(0, zeroLineY, aux_cut_width, zeroLineY, paint);
					}
					// Nothing reaches the screen until onSizeChanged has created the buffer.
					canvas.drawBitmap(buffer, 0, 0, null);
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Compute New Graph Properties
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			centerY = ((float) h) * 0.5f;

			canvas.setBitmap(buffer);
			canvas.drawColor(0xffffffff);
			// Putting the cursor at the width makes the next onDraw wipe the new buffer and draw
			// the zero line before any sample shows.
			cursorX = this.width = (float) w;

			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	private GraphView graphView;
	private BroadcastReceiver imuReceiver;
	private float smoothingFactor;
	private float currentX = 0;
	private float currentY = 0;
	private float currentZ = 0;
	double lastX = (double) 0;
	double lastY = (double) 0;
	double angleDegrees;
	private final String reconnectDialogTag = "reconnect_dialog_tag";

	// Send Data To View
	private void updateGraph(ImuSensorData data) {
		graphView.addSample(data);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphtest_activity);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		// Attach Graph To UI
		graphView = new GraphView(this);
		layout.addView(graphView);
		// Start Listening IMU Updates
		LocalBroadcastManager.getInstance(this).registerReceiver(
				imuReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String intentAction = intent.getAction();

						// IMU Update
						if (intentAction.equals("com.vigilsystems.vigilassessment.IMU_UPDATE")) {
							// LocalBroadcastManager delivers on the main thread, so the sample is
							// drawn here directly, without runOnUiThread.
							ImuSensorData sample = (ImuSensorData) intent.getExtras().get("imu");
							graphView.addSample(sample);
						}

					}
				},
				new IntentFilter("com.vigilsystems.vigilassessment.IMU_UPDATE")
		);
		// Read the smoothing factor and start listening for sensor updates
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string and parsed here, falling back to the string
		// resource; a value that is not numeric makes Float.valueOf throw.
		smoothingFactor = Float.valueOf(sharedPrefs.getString("imuSmoothingFactor", getResources().getString(R.string.imuSmoothingFactor)));
		SensorConfiguration sensorConfiguration = SensorConfiguration.getInstance();
		// Sensor callbacks are wired only when a board is already set on the shared configuration;
		// without one, only broadcast samples are plotted.
		if (sensorConfiguration.getBoard() != null) {
			startSensorListening();
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps broadcasts from reaching graphView once the activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(imuReceiver);
		if (SensorConfiguration.getInstance().getDataProducer() != null) {
			SensorConfiguration.getInstance().getDataProducer().stop();
		}
		if (SensorConfiguration.getInstance().getAccelerometer() != null) {
			SensorConfiguration.getInstance().getAccelerometer().stop();
		}
		super.onDestroy();
	}

	// Send Data View
	private void onSensorData(Data sensorVector) {
		Log.e("Data received",sensorVector.value(Acceleration.class).toString());
		ImuSensorData sample = new ImuSensorData();
		// Each axis is rounded to three decimals before use, e.g. 0.98765 becomes 0.988.
		currentX=roundToThreeDecimals(sensorVector.value(Acceleration.class).getX());
		currentY=roundToThreeDecimals(sensorVector.value(Acceleration.class).getY());
		currentZ=roundToThreeDecimals(sensorVector.value(Acceleration.class).getZ());


							// The slope is skipped when X is unchanged, which would divide by
							// zero; angleDegrees then keeps its earlier value.
							if (currentX != lastX) {
								// Local doubles shadow the float fields so the subtraction and
								// division run in double; e.g. Y going from 0.2 to 0.5 and X from
								// 0.0 to 0.3 gives atan(0.3 / 0.3) = 45 degrees.
								double currentY = this.currentY;
								double lastY = this.lastY;
								double currentX = this.currentX;
								double lastX = this.lastX;
								angleDegrees= Math.abs(Math.toDegrees(Math.atan((currentY - lastY) / (currentX - lastX))));

							}
		Log.e("currentX","X--> "+currentX+" Y--> "+currentY+" Z--> "+currentZ);

		// Stored after the angle so the next sample is compared with this one.
		lastY=currentY;
		lastX=currentX;
		// The Y reading is passed before the X reading.
		sample.setForces(currentY,currentX,currentZ);

		// Drawing is posted to the UI thread because Android views may only be touched there.
		runOnUiThread(() -> updateGraph(sample));
	}

	// Start Listening Sensor Updates
	void startSensorListening() {
		SensorConfiguration.getInstance().setListener(sensorVector -> onSensorData(sensorVector));
		SensorConfiguration.getInstance().setupSensors();
	}

	/**
	 * Round Float Value to Up To 3 Digits
	 *
	 * @param d float value to round
	 */
	float roundToThreeDecimals(float d) {
		// Locale.US fixes the decimal separator to a dot, so Float.valueOf can parse the text
		// back. A new formatter is built on every call.
		DecimalFormat threeDecimalFormat = new DecimalFormat("#0.000", DecimalFormatSymbols.getInstance(Locale.US));
		return Float.valueOf(threeDecimalFormat.format(d));
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommanFunction.activity=this;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (SensorConfiguration.getInstance().getAccelerometer() != null) {
			// Started in the reverse of onStop's order: the acceleration route first, then the
			// accelerometer itself.
			SensorConfiguration.getInstance().getAccelerometer().acceleration().start();
			SensorConfiguration.getInstance().getAccelerometer().start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (SensorConfiguration.getInstance().getAccelerometer() != null) {
			SensorConfiguration.getInstance().getAccelerometer().stop();

			SensorConfiguration.getInstance().getAccelerometer().acceleration().stop();
		}
	}
}
