/*
 * Static front end that keeps one BluetoothConnection plus the device settings stored in a private
 * SharedPreferences file. connect() reads the saved address, pin and flags, chooses a parser from
 * the device name prefix and the car-mode flag, wraps it in an AtDeviceSession, and starts a
 * thread. That thread connects, then on the UI thread shows a toast, stores and broadcasts
 * is_connected, queues an initial request and runs the callback. It then runs the connection's
 * read loop. The query methods cast the current protocol to AtDeviceSession and return null or
 * false when there is no connection or the delegate has another type, by catching the resulting
 * exception.
 */
package com.pelnerel.trackitassessment.vehicle.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import bg.clicko.vehicle.j1979.J1979ProtocolParser;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import at.device.AtDeviceSession;
import at.device.ParsedItem;
import at.device.ResponseDispatcher;
import at.device.ResponseListener;

import j1708.J1708Protocol;
import j1939.J1939ProtocolParser;

import java.io.IOException;

public class BluetoothService {

    /**
     * The single shared connection: replaced by connect and set to null by disconnect.
     */
    private static BluetoothConnection connection;
    private static LocalBroadcastManager broadcaster;
    /**
     * Registered once with the local broadcaster; its onReceive does nothing.
     */
    private static BroadcastReceiver locationReceiver;
    /**
     * One Intent reused for every broadcast; each send overwrites its "is_connected" extra.
     */
    private static final Intent locationIntent = new Intent("com.vigilsystems.vigilassessment.LOCATION_UPDATE");

    /**
     * Sends to queuePgnRequests for a J1939 parser or queuePids for a J1979 parser. Returns false
     * for J1708, for no connection, or on any reported exception.
     */
    public static boolean sendRequest(Runnable callback, int... requests) {
        try {
            if (isJ1939Protocol()) {
                J1939ProtocolParser parser = (J1939ProtocolParser) ((AtDeviceSession) connection.getProtocol()).getDelegate();
                return parser.queuePgnRequests(callback, requests);
            } else if (isJ1979Protocol()) {
                J1979ProtocolParser parser = (J1979ProtocolParser) ((AtDeviceSession) connection.getProtocol()).getDelegate();
                return parser.queuePids(callback, requests);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return false;
    }

    /**
     * commit writes synchronously. The encrypted key is written only when non-null, so passing
     * null keeps any value stored earlier.
     */
    public static void saveDeviceSettings(final Activity activity, BluetoothDevice device, String pin, boolean silent, Boolean encryptionEnabled, boolean car, boolean monitor) {

        final SharedPreferences preferences = getPreferences(activity);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bg.clicko.vehicle.android.address", device.getAddress());
        editor.putString("bg.clicko.vehicle.android.pin", pin);
        editor.putBoolean("bg.clicko.vehicle.android.silent", silent);
        editor.putBoolean("bg.clicko.vehicle.android.car", car);
        editor.putBoolean("bg.clicko.vehicle.android.monitor", monitor);
        if (encryptionEnabled != null) {
            editor.putBoolean("bg.clicko.vehicle.android.encrypted", encryptionEnabled);
        }
        editor.commit();
    }

    /**
     * Does nothing when there is no connection or after disconnect has cleared its protocol.
     */
    public static void addListener(ResponseListener listener) {
        if (connection != null && connection.getProtocol() != null) connection.getProtocol().addListener(listener);
    }

    public static void clearSettings(Activity activity) {
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns the current connection if it is open or still connecting, and otherwise replaces it.
     * Returns null when no device or pin is saved, or when the device name does not start with
     * "J1939" or "J1708". The returned connection is usually not yet connected.
     */
    public static BluetoothConnection connect(final Activity activity, final Runnable callback) {
        if (connection != null) {
            if (connection.isOpen() || connection.isConnecting()) {
                return connection;
            } else {
                connection.disconnect();
                connection = null;
            }
        }
        final BluetoothDevice device = getSavedDevice(activity);
        if (device == null) return null;
        String pin = getPin(activity);
        if (pin == null) return null;
        final boolean silent = isSilent(activity);
        final Boolean encryptionEnabled = getEncryptedSetting(activity);
        boolean useCarMode = isCarMode(activity);
        boolean monitor = isMonitorEnabled(activity);

        broadcaster = LocalBroadcastManager.getInstance(activity);
        // is_connected goes to the default preferences, not to the private file used by
        // getPreferences.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        if (locationReceiver == null) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            broadcaster.registerReceiver(locationReceiver, new IntentFilter("com.vigilsystems.vigilassessment.LOCATION_UPDATE"));
        }
        ResponseDispatcher proto;

        // A "J1939" name in car mode gets a J1979 parser. Otherwise it gets a J1939 parser whose
        // requested PGN is 0 when monitor is on and null when it is off, which is what
        // isSlowAdapter later checks.
        if (device.getName() != null && device.getName().startsWith("J1939")) {
            if (useCarMode) {
                proto = new J1979ProtocolParser();
            } else {
                final J1939ProtocolParser j1939ProtocolParser = new J1939ProtocolParser(silent);
                j1939ProtocolParser.setRequestedPgn(monitor ? 0 : null);
                proto = j1939ProtocolParser;
            }
        } else if (device.getName() != null && device.getName().startsWith("J1708")) {
            proto = new J1708Protocol();
        } else return null;
        // The device is read from preferences again here; it is the same saved address.
        connection = new BluetoothConnection(getSavedDevice(activity), new AtDeviceSession(encryptionEnabled, pin, proto));
        // An I/O error reported by the session shows a toast and tears the connection down on the
        // UI thread.
        connection.getProtocol().addListener(new ResponseListener() {
            @Override
            public void onMessage(ParsedItem responses) {
            }

            @Override
            public void onError(IOException ioe) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ioe.getMessage(), Toast.LENGTH_SHORT).show();
                        BluetoothService.disconnect();

                    }
                });
            }
        });

        // Captured so the thread keeps working on this connection even if the static field is
        // replaced meanwhile.
        final BluetoothConnection created = connection;
        new Thread() {
            public void run() {
                final boolean connected = created.connect();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, connected ? R.string.title_connect_success : R.string.title_connect_fail, Toast.LENGTH_LONG).show();
                        editor.putBoolean("is_connected", connected);
                        editor.commit();

                        locationIntent.putExtra("is_connected", connected);
                        broadcaster.sendBroadcast(locationIntent);

                        int[] pgns = {65257};
                        // Reads back the value just committed, so the initial request with pgns is
                        // queued only after a successful connect.
                        if (sharedPreferences.getBoolean("is_connected", false)) {
                            sendRequest(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            }, pgns);
                        }


                        if (callback != null) {
                            callback.run();
                        }
                    }
                });

                // run blocks this thread until the link closes. It runs only if this connection is
                // still the current one.
                if (connected && connection == created) {
                    created.run();
                }
            }
        }.start();
        return connection;
    }

    /**
     * Acts only on an open connection. A connecting or already-closed one stays in the field, and
     * the method returns false.
     */
    public static boolean disconnect() {
        boolean flag = false;
        if (connection != null) {
            if (connection.isOpen()) {
                flag = connection.disconnect();
                connection = null;
            }
        }
        return flag;
    }

    /**
     * A null connection throws inside the try, and a null protocol casts to a null session; both
     * give null.
     */
    public static Short getCoreTemperature() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session == null ? null : session.getTemperature();
        } catch (Exception e) {
            return null;
        }
    }

    public static BluetoothDevice getSavedDevice(Context context) {
        String address = getPreferences(context).getString("bg.clicko.vehicle.android.address", null);
        return address == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    private static boolean isCarMode(Activity activity) {
        return getPreferences(activity).getBoolean("bg.clicko.vehicle.android.car", false);
    }

    /**
     * Null when the key was never stored, which keeps "unset" apart from false.
     */
    public static Boolean getEncryptedSetting(Activity activity) {

        SharedPreferences preferences = getPreferences(activity);
        if (!preferences.contains("bg.clicko.vehicle.android.encrypted")) return null;
        return preferences.getBoolean("bg.clicko.vehicle.android.encrypted", false);
    }

    private static boolean isMonitorEnabled(Activity activity) {
        return getPreferences(activity).getBoolean("bg.clicko.vehicle.android.monitor", false);
    }

    public static boolean isSilent(Activity activity) {
        return getPreferences(activity).getBoolean("bg.clicko.vehicle.android.silent", false);
    }

    public static String getPin(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        return preferences.getString("bg.clicko.vehicle.android.pin", null);
    }

    static String getVehicleInfo() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session == null ? null : session.getDeviceId();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every key used by this class lives in this file; clearSettings wipes it all.
     */
    private static SharedPreferences getPreferences(Context context) {
        // Private preferences file named after the activity class.
        return context.getSharedPreferences(AssessmentActivity.class.getName(), Context.MODE_PRIVATE);
    }

    public static String getFirmwareVersion() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session == null ? null : session.getFirmwareVersion();
        } catch (Exception e) {
            return null;
        }
    }

    public static Boolean isAuthorized() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session == null ? null : session.getAuthenticated();

        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    public static Boolean isEncrypted() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session == null ? null : session.getEncryptionEnabled();

        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isJ1708() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session != null && session.getDelegate() instanceof J1708Protocol;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With no connection or a null session the exception is caught and false is returned.
     */
    public static boolean isJ1939Protocol() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session.getDelegate() instanceof J1939ProtocolParser;
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean isJ1979Protocol() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            return session.getDelegate() instanceof J1979ProtocolParser ;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * True only for a J1939 parser with a requested PGN set, which monitor mode sets to 0; other
     * delegates fail the cast and give false.
     */
    public static boolean isSlowAdapter() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            J1939ProtocolParser parser = (J1939ProtocolParser) session.getDelegate();
            return parser.getRequestedPgn() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike isSilent(Activity), which reads the stored flag, this reports the live J1939 parser's
     * isAutoProtocol.
     */
    public static boolean isSilent() {
        try {
            AtDeviceSession session = (AtDeviceSession) connection.getProtocol();
            J1939ProtocolParser parser = (J1939ProtocolParser) session.getDelegate();
            return parser.isAutoProtocol();
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Like addListener, a no-op without a connection or protocol.
     */
    public static void removeListener(ResponseListener listener) {
        if (connection != null && connection.getProtocol() != null) connection.getProtocol().removeListener(listener);
    }
}
