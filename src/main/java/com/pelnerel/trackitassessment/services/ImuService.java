/*
 * Turns accelerometer samples from the shared sensor board into smoothed force updates and
 * driving-event broadcasts sent through LocalBroadcastManager. onCreate reads thresholds, the
 * smoothing factor, the corner angle limit and per-event hold times from default
 * SharedPreferences, falling back to resource values. Only if a board is already set does it call
 * startListening, which registers a listener feeding processSample. processSample batches samples,
 * smooths them, fills three windows and calls detectEvents once per sample. detectEvents keeps an
 * active flag and a start time per event type, so each event fires once and re-arms only after its
 * force recedes and its hold time passes.
 */
package com.pelnerel.trackitassessment.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.sensors.ImuSensorData;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ImuService extends Service {

  public enum ImuEventType {
    EXCESSIVE_ACCEL,
    JERKY_ACCEL,
    EXCESSIVE_BRAKING,
    JERKY_BRAKING,
    EXCESSIVE_CORNERING,
    JERKY_CORNERING
  }

  /**
   * Lowercase string name for each event type, wrapped unmodifiable so the shared static map
   * cannot be changed.
   */
  public static final Map<ImuEventType, String> EVENT_NAMES;
  static {
    Map<ImuEventType, String> e = new HashMap<>();
    e.put(ImuEventType.EXCESSIVE_ACCEL, "excessive_acceleration");
    e.put(ImuEventType.JERKY_ACCEL, "jerky_acceleration");
    e.put(ImuEventType.EXCESSIVE_BRAKING, "excessive_braking");
    e.put(ImuEventType.JERKY_BRAKING, "jerky_braking");
    e.put(ImuEventType.EXCESSIVE_CORNERING, "excessive_cornering");
    e.put(ImuEventType.JERKY_CORNERING, "jerky_cornering");
    EVENT_NAMES = Collections.unmodifiableMap(e);
  }
  /**
   * Template for per-sample updates; its "imu" extra is overwritten each sample and a copy is
   * broadcast.
   */
  Intent imuUpdateIntent = new Intent("com.vigilsystems.vigilassessment.IMU_UPDATE");
  private final IBinder binder = new LocalBinder();
  /**
   * While a flag is true its event is not sent again; only the matching else-if branch in
   * detectEvents clears it.
   */
  boolean excessiveAccelActive = false;
  boolean excessiveBrakingActive = false;
  boolean excessiveCorneringActive = false;
  boolean jerkyAccelActive = false;
  boolean jerkyBrakingActive = false;
  boolean jerkyCorneringActive = false;
  private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
  private UsbManager usbManager = null;
  /**
   * The three arrays below are sized from this at construction, so changing windowSize afterwards
   * would not resize them.
   */
  int windowSize = 10;
  double[] accelWindow = new double[windowSize];
  double[] brakingWindow = new double[windowSize];
  double[] corneringWindow = new double[windowSize];
  int sampleIndex = 0;

  float filterSeedX = 0.0f;
  float filterSeedY = 0.0f;
  float filterSeedZ = 0.0f;

  /**
   * Running smoothed state starting at zero, so early outputs are pulled toward zero until enough
   * samples arrive.
   */
  float smoothedX = 0.0f;
  float smoothedY = 0.0f;
  float smoothedZ = 0.0f;

  /**
   * Divisor of the smoothing step: 1 copies each raw sample, larger values smooth more, and 0
   * would turn the outputs into Infinity or NaN.
   */
  private float smoothingFactor;
  float filterX = 0.0f;
  float filterY = 0.0f;
  float filterZ = 0.0f;

  long lastEventTime = -1;
  long lastSampleTime = -1;

  /**
   * Template whose "type" extra is replaced before each copy is broadcast.
   */
  private final Intent imuEventIntent = new Intent("com.vigilsystems.vigilassessment.IMU_EVENT");
  private float excessiveAccelThreshold;
  private float excessiveBrakingThreshold;
  private float excessiveCorneringThreshold;
  private float jerkyAccelThreshold;
  private float jerkyBrakingThreshold;
  private float jerkyCorneringThreshold;
  private float corneringAngleLimit;
  /**
   * Counts every incoming sample, including the skipped ones.
   */
  int sampleCounter = 0;

  /**
   * Hold times in milliseconds; an active event cannot clear until this long after it fired.
   */
  private long excessiveAccelWindowMs;
  private long jerkyAccelWindowMs;
  private long excessiveBrakingWindowMs;
  private long jerkyBrakingWindowMs;
  private long excessiveCorneringWindowMs;
  private long jerkyCorneringWindowMs;

  long excessiveAccelStartMs = 0L;
  long excessiveCorneringStartMs = 0L;
  long jerkyAccelStartMs = 0L;
  long excessiveBrakingStartMs = 0L;
  long jerkyCorneringStartMs = 0L;
  long jerkyBrakingStartMs = 0L;

  private SharedPreferences preferences;

  double previousSmoothedX = 0.0, previousSmoothedY = 0.0;
  double cornerAngle = 0;
  /**
   * Counts jerky acceleration plus jerky braking events. Excessive braking fires only while this
   * is at least excessiveBrakingCount: at 0 >= 0 the first one passes and sets the count to 1, and
   * the next one needs another jerky event first.
   */
  int jerkyEventCount = 0;
  int excessiveBrakingCount = 0;
  int jerkyCorneringCount = 0;
  int excessiveCorneringCount = 0;

  /**
   * Returns max minus min over the whole array, or 0 for fewer than two entries; for example,
   * {0.2, -0.5, 0.1} gives 0.7.
   */
  private double computeRange(double[] values) {
    if (values.length < 2) return 0;
    double min = values[0];
    double max = min;
    for (int i = 1; i < values.length; ++i) {
      max = Math.max(max, values[i]);
      min = Math.min(min, values[i]);

    }
    return max - min;
  }

  /**
   * Zeroed slots still count in later ranges, so after a reset each new value is measured against
   * 0 until the slots are overwritten.
   */
  private void resetWindow(double[] values) {
    for (int i = 0; i < values.length; ++i) {
      values[i] = 0.0;
    }
  }

  /**
   * Computes the same max-minus-min result as computeRange.
   */
  private double computeSpan(double[] values) {
    if (values.length < 2) return 0;
    double min = values[0];
    double max = min;
    for (int i = 1; i < values.length; ++i) {
      max = Math.max(max, values[i]);
      min = Math.min(min, values[i]);
    }
    return max - min;
  }

  /**
   * The four longitudinal checks form one if-else-if chain, so at most one of them acts per call,
   * while the cornering and jerky checks each run independently.
   */
  private void detectEvents(final ImuSensorData imuData) {
    // Angle of the movement between the previous and the current smoothed sample
    if(smoothedX != previousSmoothedX) {
      // atan of the slope gives -90 to 90 degrees, and abs folds it to 0 to 90; for example, dy
      // 0.1 over dx 0.1 gives 45. When x is unchanged the old angle is kept, which avoids dividing
      // by zero.
      cornerAngle = Math.abs(Math.toDegrees(Math.atan((smoothedY - previousSmoothedY) / (smoothedX - previousSmoothedX))));
    }
    previousSmoothedY = smoothedY;
    previousSmoothedX = smoothedX;

    // Fires when longitudinal force drops to the negated threshold or below; with a threshold of
    // 0.3 it fires at -0.3.
    if(!excessiveAccelActive && imuData.getLongitudinalForce() <= (excessiveAccelThreshold * -1)) {
      excessiveAccelActive = true;
      excessiveAccelStartMs = System.currentTimeMillis();
      imuEventIntent.putExtra("type", ImuEventType.EXCESSIVE_ACCEL);
      broadcastManager.sendBroadcast(new Intent(imuEventIntent));
    } else if (excessiveAccelActive && (imuData.getLongitudinalForce() > (excessiveAccelThreshold * -1) + 0.1) && (System.currentTimeMillis() > (excessiveAccelStartMs + excessiveAccelWindowMs)) ) {
      excessiveAccelActive = false;
    } else if(!excessiveBrakingActive && imuData.getLongitudinalForce() > (excessiveBrakingThreshold) ) {
      // Excessive braking is only reported once a jerky event has been seen for it
      if(jerkyEventCount >= excessiveBrakingCount) {
        excessiveBrakingCount++;
        excessiveBrakingActive = true;
        excessiveBrakingStartMs = System.currentTimeMillis();
        imuEventIntent.putExtra("type", ImuEventType.EXCESSIVE_BRAKING);
        broadcastManager.sendBroadcast(new Intent(imuEventIntent));
      }
    } else if (excessiveBrakingActive && (imuData.getLongitudinalForce() < (excessiveBrakingThreshold)  - 0.1) && (System.currentTimeMillis() > (excessiveBrakingStartMs + excessiveBrakingWindowMs)) ) {
      excessiveBrakingActive = false;
    }
    // abs makes both lateral directions count; excessiveCorneringCount and jerkyCorneringCount
    // gate this the same way as braking.
    if(!excessiveCorneringActive &&  (Math.abs(imuData.getLateralForce()) > (excessiveCorneringThreshold) )) {
      if(jerkyCorneringCount >= excessiveCorneringCount){
        excessiveCorneringCount++;
        excessiveCorneringActive = true;
        excessiveCorneringStartMs = System.currentTimeMillis();
        imuEventIntent.putExtra("type", ImuEventType.EXCESSIVE_CORNERING);
        broadcastManager.sendBroadcast(new Intent(imuEventIntent));
      }
    } else if (excessiveCorneringActive && (Math.abs(imuData.getLateralForce()) < (excessiveCorneringThreshold) - 0.1) && (System.currentTimeMillis() > (excessiveCorneringStartMs + excessiveCorneringWindowMs)) ) {
      excessiveCorneringActive = false;
    }
    // Zeroing the window after firing lets its span drop below the threshold, so the flag can
    // clear once the hold time has passed.
    if (!jerkyAccelActive && (computeRange(accelWindow) >= jerkyAccelThreshold)) {
      jerkyAccelActive = true;
      ++jerkyEventCount;
      jerkyAccelStartMs = System.currentTimeMillis();
      resetWindow(accelWindow);
      imuEventIntent.putExtra("type", ImuEventType.JERKY_ACCEL);
      broadcastManager.sendBroadcast(new Intent(imuEventIntent));
    } else if (jerkyAccelActive && (computeSpan(accelWindow) < jerkyAccelThreshold) && (System.currentTimeMillis() > (jerkyAccelStartMs + jerkyAccelWindowMs)) ){
      jerkyAccelActive = false;
    }
    double span = computeSpan(brakingWindow);
    if (!jerkyBrakingActive && span >= jerkyBrakingThreshold) {
      jerkyBrakingActive = true;
      ++jerkyEventCount;
      jerkyBrakingStartMs = System.currentTimeMillis();
      resetWindow(brakingWindow);
      imuEventIntent.putExtra("type", ImuEventType.JERKY_BRAKING);
      broadcastManager.sendBroadcast(new Intent(imuEventIntent));
    } else if (jerkyBrakingActive && (computeSpan(brakingWindow) < jerkyBrakingThreshold) && (System.currentTimeMillis() > (jerkyBrakingStartMs + jerkyBrakingWindowMs)) ) {
      jerkyBrakingActive = false;
    }
    // Jerky cornering also needs the last corner angle to be under corneringAngleLimit.
    if (!jerkyCorneringActive && (computeSpan(corneringWindow) >= jerkyCorneringThreshold) && (cornerAngle < corneringAngleLimit)) {
      jerkyCorneringActive = true;
      ++jerkyCorneringCount;
      jerkyCorneringStartMs = System.currentTimeMillis();
      resetWindow(corneringWindow);
      imuEventIntent.putExtra("type", ImuEventType.JERKY_CORNERING);
      broadcastManager.sendBroadcast(new Intent(imuEventIntent));
    } else if (jerkyCorneringActive && computeSpan(corneringWindow) < jerkyCorneringThreshold && (System.currentTimeMillis() > (jerkyCorneringStartMs + jerkyCorneringWindowMs)) ) {
      jerkyCorneringActive = false;
    }
  }

  /**
   * Each sample past the first ten is queued, and when 29 are queued all 29 are drained in one
   * pass. Updates and detection therefore come in bursts of 29, and the queue never holds more
   * than 29 of its 1024 slots.
   */
  private void processSample(Queue sampleQueue, com.mbientlab.metawear.Data sensorVector) {

    // The first samples are skipped
    if (sampleCounter++ < 10)
      return;

    sampleQueue.add(sensorVector);
    float x;
    float y;
    float z;
    ImuSensorData imuSensorData;
    if(sampleQueue.size() >= 29) {
      int windowIndex = 0;
      for (int i = 0; i < 29; i++) {
        com.mbientlab.metawear.Data poll = (com.mbientlab.metawear.Data) sampleQueue.poll();
        x = poll.value(sensor.vector.Acceleration.class).getX();
        // y is negated here, and the log negates it back to the raw value.
        y = 0.0f - poll.value(sensor.vector.Acceleration.class).getY();
        z = poll.value(sensor.vector.Acceleration.class).getZ();
        Log.e("currentX", "X--> " + x + " Y--> " + (-y) + " Z--> " + z);
        // Exponential smoothing of the raw acceleration
        smoothedX = smoothedX + (x - smoothedX) / smoothingFactor;
        // With smoothingFactor 4, a previous value of 0 and a new sample of 1.0, the result is
        // 0.25.
        smoothedY = smoothedY + (y - smoothedY) / smoothingFactor;
        smoothedZ = smoothedZ + (z - smoothedZ) / smoothingFactor;
        imuSensorData = new ImuSensorData();
        imuSensorData.setForces(smoothedY, smoothedX, smoothedZ);
        // A negated y below -1.02 goes to the acceleration window, anything else to the braking
        // window; each slot is written in only one of the two, so the other keeps its older value.
        if (y < -(0.00 + 1.02)) {
          accelWindow[windowIndex] = y;
        } else {
          brakingWindow[windowIndex] = y;
        }
        corneringWindow[windowIndex] = x;

        // windowIndex is local and restarts at 0 each batch; 29 samples wrap through slots 0–9,
        // 0–9, then 0–8.
        if (windowIndex == windowSize - 1) {
          windowIndex = 0;
        } else {
          windowIndex++;
        }

        // One Intent is reused as a template, and each sample is broadcast as its own copy.
        imuUpdateIntent.putExtra("imu", imuSensorData);
        broadcastManager.sendBroadcast(new Intent(imuUpdateIntent));
        // Detection runs after the update broadcast and sees the same smoothed forces.
        detectEvents(imuSensorData);
      }
    }
  }


  /**
   * Each call makes a new queue captured by the listener, so calling it again drops any partial
   * batch.
   */
  void startListening() {
    final Queue sampleQueue = new ArrayBlockingQueue(1024);
    // Re-reads the same preference onCreate already loaded.
    smoothingFactor = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("imuSmoothingFactor", this.getResources().getString(R.string.imuSmoothingFactor)));
    SensorConfiguration.getInstance().setListener((com.mbientlab.metawear.Data sensorVector) -> {
      processSample(sampleQueue, sensorVector);
    });
    SensorConfiguration.getInstance().setupSensors();
  }


  @Override
  public IBinder onBind(Intent intent) {
    // LocalBinder has no members, so a bound client gets nothing beyond the binding itself.
    return binder;
  }

  @Override
  public void onCreate() {
    Log.d("ImuService", "onCreate() Started");
    super.onCreate();
    usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
    broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // A non-numeric preference string throws NumberFormatException here and fails onCreate.
    excessiveAccelThreshold =Float.parseFloat(preferences.getString("imuExcessiveAccel", this.getResources().getString(R.string.imuExcessiveAccel)));
    excessiveBrakingThreshold = Float.parseFloat(preferences.getString("imuExcessiveBraking", this.getResources().getString(R.string.imuExcessiveBraking)));
    excessiveCorneringThreshold = Float.parseFloat(preferences.getString("imuExcessiveCornering", this.getResources().getString(R.string.imuExcessiveCornering)));
    jerkyAccelThreshold = Float.parseFloat(preferences.getString("imuJerkyAccel", this.getResources().getString(R.string.imuJerkyAccel)));
    jerkyBrakingThreshold = Float.parseFloat(preferences.getString("imuJerkyBraking", this.getResources().getString(R.string.imuJerkyBraking)));
    jerkyCorneringThreshold = Float.parseFloat(preferences.getString("imuJerkyCornering", this.getResources().getString(R.string.imuJerkyCornering)));
    smoothingFactor = Float.valueOf(preferences.getString("imuSmoothingFactor", this.getResources().getString(R.string.imuSmoothingFactor)));
    corneringAngleLimit = Float.valueOf(preferences.getString("corneringAngle", this.getResources().getString(R.string.corneringAngle)));
    // Preference seconds become milliseconds; the default "1" gives 1000 and "2" would give 2000.
    excessiveAccelWindowMs = Long.parseLong(preferences.getString("imuExcessiveAccelSecond", "1")) * 1000L;
    jerkyAccelWindowMs = Long.parseLong(preferences.getString("imuJerkyAccelSecond", "1")) * 1000L;
    excessiveBrakingWindowMs = Long.parseLong(preferences.getString("imuExcessiveBrakingSecond", "1")) * 1000L;
    jerkyBrakingWindowMs = Long.parseLong(preferences.getString("imuJerkyBrakingSecond", "1")) * 1000L;
    excessiveCorneringWindowMs = Long.parseLong(preferences.getString("imuExcessiveCorneringSecond", "1")) * 1000L;
    jerkyCorneringWindowMs = Long.parseLong(preferences.getString("imuJerkyCorneringSecond", "1")) * 1000L;
    // If no board is set yet, this instance never registers a listener and processes no samples.
    if(SensorConfiguration.getInstance().getBoard() != null) {
      startListening();
    }

    Log.d("ImuService", "onCreate() Finished");
  }

  public class LocalBinder extends Binder {
  }

  @Override
  public void onDestroy() {
    // The producer and accelerometer are stopped only while a board is still set.
    if(SensorConfiguration.getInstance().getBoard() != null) {
      if (SensorConfiguration.getInstance().getDataProducer() != null) {
        SensorConfiguration.getInstance().getDataProducer().stop();
      }
      if(SensorConfiguration.getInstance().getAccelerometer() != null){
        SensorConfiguration.getInstance().getAccelerometer().stop();
      }
    }
    // The no-op listener keeps later samples from reaching this destroyed service's processSample.
    SensorConfiguration.getInstance().setListener((com.mbientlab.metawear.Data sensorVector) -> { });
    Log.d("ImuService", "onDestroy() Started");
    super.onDestroy();

    Log.d("ImuService", "onDestroy() Finished");
  }
}
