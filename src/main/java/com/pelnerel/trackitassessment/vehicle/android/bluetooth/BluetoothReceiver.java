/*
 * Receives system Bluetooth broadcasts and passes them to the registered BluetoothListener
 * objects, keeping device events only for names starting with J1939 or J1708. When such a device
 * connects, it schedules a diagnostic log: a zip in the public Downloads folder that records each
 * reading from BluetoothService whose value changed. When it disconnects, the log is finished,
 * is_connected=false is stored in the default preferences and broadcast locally. Every ACL
 * disconnect also calls BluetoothService.disconnect. The listener list, log writer, pending start
 * and last-value cache are static, so every receiver instance shares them.
 */
package com.pelnerel.trackitassessment.vehicle.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import at.device.ParsedItem;
import at.device.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BluetoothReceiver extends BroadcastReceiver {
    /**
     * Assigned only in the ACL-disconnect branch, which runs before stopDiagnosticLog uses it.
     */
    private static LocalBroadcastManager localBroadcastManager;

    /**
     * Registered once, guarded by the null check; its onReceive does nothing.
     */
    private static BroadcastReceiver locationReceiver;

    public interface BluetoothListener {
        void onNameChanged(BluetoothDevice device, String name);
        void onDiscoveryStarted();
        void onDeviceFound(BluetoothDevice device);
        void onDeviceBonded(BluetoothDevice device);
        void onDiscoveryFinished();
        void onDeviceDisconnected(BluetoothDevice device);
        void onDeviceUnbonded(BluetoothDevice device);
        void onDeviceConnected(BluetoothDevice device);
        void onAdapterStateChanged(int state);
    }

    /**
     * Removing first keeps each listener in the list once and moves a re-registered one to the end
     * of the notification order.
     */
    public static void registerListener(BluetoothListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * Fixed name in public Downloads; each new log start deletes and replaces it.
     */
    public static File getLogFile() {
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(path.getAbsolutePath() + File.separator + "diagnostics.zip");
    }

    public static boolean hasLogFile() {
        return getLogFile().exists();
    }

    /**
     * Locale.US with "#.#" writes the timestamp and sequence number without grouping separators
     * and with a dot decimal, keeping the comma-separated columns intact.
     */
    private static final MessageFormat logFormat = new MessageFormat("{0,number,#.#},{1,number,#.#},{2}", Locale.US);

    private static final LinkedList<BluetoothListener> listeners = new LinkedList<BluetoothListener>();

    @SuppressLint("UseSparseArrays")
    private static final HashMap<Long, Object> lastValues = new HashMap<Long, Object>();

    /**
     * Null whenever no log is open; both logListener methods check it before writing.
     */
    private static PrintWriter logWriter = null;

    private static final Handler logHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so stopDiagnosticLog can cancel a start that has not run yet, such as a disconnect
     * within 1250 ms of connecting.
     */
    private static Runnable pendingLogStart = null;

    /**
     * Plain prefix test; callers check the name for null before calling.
     */
    private static boolean isSupportedDevice(String name) {
        return name.startsWith("J1939") || name.startsWith("J1708");
    }

    private static final Intent locationIntent = new Intent("com.vigilsystems.vigilassessment.LOCATION_UPDATE");

    private static final ResponseListener logListener = new ResponseListener() {
        @Override
        public void onError(IOException exception) {
            if (logWriter == null)
                return;
            logWriter.println("ERROR," + exception.getMessage());
        }

        @Override
        public void onMessage(ParsedItem response) {
            if (logWriter == null)
                return;
            // Sequence number 9999 is written with NA in the id column on every arrival, without
            // the change check.
            if (response.getSequenceNumber() == 9999L)
                logWriter.println(MessageFormat.format("{0,number,#.#},NA,{1}", new Date().getTime(), response.getValue()));
            else {
                // A first reading has no last value, so equals is false and it is logged. Later
                // readings are logged only when they differ from the previous one.
                final Object lastValue = lastValues.get(response.getSequenceNumber());
                if (!response.getValue().equals(lastValue)) {
                    logWriter.println(logFormat.format(new Object [] {  new Date().getTime(), // timestamp
                            response.getSequenceNumber(), // sequence number
                            response.getValue(),
                    }));
                }
                // Recorded whether or not a line was written, so the next comparison uses the
                // newest value.
                lastValues.put(response.getSequenceNumber(), response.getValue());
            }
        }
    };
    /**
     * Set by stopDiagnosticLog when it records the disconnected state.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;

    /**
     * Opens the log 1250 ms after connect. It writes the header line and a
     * name,address,firmware-version,start-time line, and only then registers logListener, so no item
     * arrives before the writer exists.
     */
    private void startDiagnosticLog(final Context context, final BluetoothDevice device) {
        pendingLogStart = new Runnable() {
            @Override
            public void run() {
                ZipOutputStream zip = null;
                try {
                    // Removes the previous log before opening a new stream.
                    getLogFile().delete();
                    zip = new ZipOutputStream(new FileOutputStream(getLogFile()));
                    zip.putNextEntry(new ZipEntry("diagnostics.txt"));
                    logWriter = new PrintWriter(zip);
                    logWriter.println("Acme/Globex vehicle diagnostic log 1.2");
                    logWriter.println(MessageFormat.format("{0},{1},{2},{3,number,#.#####}", device.getName(), device.getAddress(), BluetoothService.getFirmwareVersion(), new Date().getTime()));
                    // Registered last, after the header lines, so readings only arrive once the
                    // writer is ready.
                    BluetoothService.addListener(logListener);
                } catch(IOException ex) {
                    // Only opening the stream or starting the entry throws here, before logWriter
                    // is assigned, so the listener is not added.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    // the stream stays open for logging until stopDiagnosticLog closes it
                    if (zip != null) try {
                        zip.close();
                    } catch (IOException closeEx) {
                        FirebasePostException.postException(closeEx);
                    }
                }
            }
        };
        // The 1250 ms delay runs on the main looper; stopDiagnosticLog can still cancel it.
        logHandler.postDelayed(pendingLogStart, 1250);
    }

    private void stopDiagnosticLog(Context context, BluetoothDevice device) {
        // Cancels a log start that has not run yet, so a quick disconnect does not open a log
        // after the device is gone.
        if (pendingLogStart != null) {
            logHandler.removeCallbacks(pendingLogStart);
            pendingLogStart = null;
        }
        BluetoothService.removeListener(logListener);
        if (logWriter != null) {
            // Writes the end time as the last line; closing the writer closes the zip stream
            // underneath it.
            logWriter.println(MessageFormat.format("{0,number,#.#####}", new Date().getTime()));
            logWriter.close();
            logWriter = null;
            // Preferences and the local broadcast are updated only when a log was open.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = preferences.edit();
            prefsEditor.putBoolean("is_connected", false);
            // commit writes synchronously before the broadcast goes out.
            prefsEditor.commit();
            locationIntent.putExtra("is_connected", false);
            localBroadcastManager.sendBroadcast(locationIntent);
        }
        // Cleared even when no log was open, so the next session logs each value again from the
        // start.
        lastValues.clear();
    }

    public static void unregisterListener(BluetoothListener listener) {
        listeners.remove(listener);
    }

    @SuppressLint("UseSparseArrays")
    public static void shareLogFile(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getLogFile().getAbsolutePath()));
        shareIntent.setType("application/zip");
        context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.title_share_diagnostic_log)));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) return;
        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                BluetoothDevice deviceFound = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (deviceFound != null) {
                    // The name may be null for an unnamed device, so it is checked before the
                    // prefix test.
                    if (deviceFound.getName() != null && isSupportedDevice(deviceFound.getName()))
                        for (BluetoothListener listener : listeners)
                            listener.onDeviceFound(deviceFound);
                }
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice deviceConnected = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (deviceConnected != null) {
                    if (deviceConnected.getName() != null && isSupportedDevice(deviceConnected.getName())) {
                        for (BluetoothListener listener : listeners)
                            listener.onDeviceConnected(deviceConnected);
                        // Listeners are told first, then the log start is scheduled.
                        startDiagnosticLog(context, deviceConnected);
                    }
                }
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED: {

                // Fetched on each disconnect; the receiver below is registered only the first
                // time.
                localBroadcastManager = LocalBroadcastManager.getInstance(context);

                if (locationReceiver == null) {
                locationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                    }
                };

                localBroadcastManager.registerReceiver(locationReceiver,
                        new IntentFilter("com.vigilsystems.vigilassessment.LOCATION_UPDATE"));
                }

                BluetoothDevice deviceDisconnected = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (deviceDisconnected != null) {
                    if (deviceDisconnected.getName() != null && isSupportedDevice(deviceDisconnected.getName())) {
                        for (BluetoothListener listener : listeners)
                            listener.onDeviceDisconnected(deviceDisconnected);
                        // Listeners are told first, then the log is finished.
                        stopDiagnosticLog(context, deviceDisconnected);
                    }
                }
                // Runs for every ACL disconnect, including unsupported or unnamed devices.
                BluetoothService.disconnect();

                break;
            }
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra gives BluetoothAdapter.ERROR, which listeners receive as is.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for (BluetoothListener listener : listeners)
                    listener.onAdapterStateChanged(state);
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                for (BluetoothListener listener : listeners)
                    listener.onDiscoveryFinished();
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                for (BluetoothListener listener : listeners)
                    listener.onDiscoveryStarted();
                break;

            case BluetoothDevice.ACTION_NAME_CHANGED:
                final BluetoothDevice deviceRenamed = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                // Listeners hear only about names that now carry a supported prefix.
                if (isSupportedDevice(name))
                    for (BluetoothListener listener : listeners)
                        listener.onNameChanged(deviceRenamed, name);
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final BluetoothDevice deviceBonded = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (deviceBonded != null) {
                    if (deviceBonded.getName() != null && isSupportedDevice(deviceBonded.getName()))
                        for (BluetoothListener listener : listeners)
                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDED:
                                listener.onDeviceBonded(deviceBonded);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                listener.onDeviceUnbonded(deviceBonded);
                                break;
                        }
                }
                break;
        }
    }
}
