/*
 * Hosts a WebView page that shows vehicle readings and Bluetooth state, and carries events between
 * Bluetooth code and that page. BluetoothReceiver reports adapter and device events through
 * BluetoothListener, and BluetoothService delivers parsed readings through ResponseListener. Each
 * event becomes a javascript: URL loaded on the UI thread, and readings are cached in valuesById
 * for the public getters. Discovered devices are kept in devices so they can be re-sent after each
 * page load and saved across recreation by onSaveInstanceState and onCreate. pollRequestedPids
 * keeps requesting the ids that setPidActive marked active, one round after another.
 */
package com.pelnerel.trackitassessment.vehicle.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothReceiver;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothService;

import app.vehicle.bridge.VehicleBridge;
import at.device.ParsedItem;
import at.device.ResponseListener;
import j1939.PgnRegistry;
import j1939.Signal;
import obd.PidDescriptor;
import obd.PidTable;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

public class VehicleActivity extends AppCompatActivity implements BluetoothReceiver.BluetoothListener, ResponseListener {

    /**
     * Signal definitions keyed by int id; supplies J1939 bit lengths for padding and the lookups
     * in getPidDefinition.
     */
    private static final Map<Integer, Signal> signalsById = PgnRegistry.getSignals();

    /**
     * Definitions keyed by the value PidTable.unpackPid returns; supplies J1979 bit lengths for
     * padding.
     */
    private static final Map<Integer, PidDescriptor> modePidDefinitions = PidTable.buildIndex();

    /**
     * Static, so it is shared by every instance and survives activity recreation;
     * pollRequestedPids snapshots it at the start of each round.
     */
    private static final HashSet<Integer> activePids = new HashSet<Integer>();

    /**
     * Latest item per sequence number. Every access in this class synchronizes on the map itself;
     * onMessage writes it and onDeviceDisconnected clears it.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, ParsedItem> valuesById = new HashMap<Long, ParsedItem>();

    private final VehicleBridge jsInterface = new VehicleBridge(this);

    /**
     * Address to name for each supported device seen; saved as "address/name" strings and cleared
     * when the adapter state changes.
     */
    private final HashMap<String, String> devices = new HashMap<String,String>();

    /**
     * Stays false until the first delayed page-ready step, so onResume does not call page
     * JavaScript that is not loaded yet.
     */
    private boolean pageLoaded = false;

    private void callJsOnResume() {
        getWebView().loadUrl("javascript:onResume()");
    }

    // escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        // String.valueOf turns null into "null". Backslashes are doubled before quotes are
        // escaped, so the backslash added for a quote is not doubled again: it's becomes it\'s.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Bit-source values are already padded bit strings, so they pass through unchanged. A Double
     * is rounded to at most two decimals (3.14159 gives "3.14", 2.0 gives "2") with the default
     * locale's decimal separator.
     */
    public static String formatValue(ParsedItem response) {
        if ("bit".equals(response.getSource()))
            return response.getValue().toString(); // hard stop for bit sources as they are just a list of bits
        else if (response.getValue() instanceof Double)
            return MessageFormat.format("{0,number,#.##}", response.getValue()); // to many digits
        else
            return response.getValue().toString(); // fall-through
    }

    /**
     * Looks the id up in the J1939 signal map only; returns null when there is no definition.
     */
    public static Signal getPidDefinition(int pid) {
        return signalsById.get(pid);
    }

    private WebView getWebView() {
        // Looks the view up on each call; nothing is cached.
        return (WebView)findViewById(R.id.webview);
    }

    private void notifyAdapterState(int state) {
        // Any other value, such as BluetoothAdapter.ERROR, produces no page call.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                getWebView().loadUrl("javascript:onAdapterStateChanged('OFF')");
                break;
            case BluetoothAdapter.STATE_ON:
                getWebView().loadUrl("javascript:onAdapterStateChanged('ON')");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                getWebView().loadUrl("javascript:onAdapterStateChanged('TURNING ON')");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                getWebView().loadUrl("javascript:onAdapterStateChanged('TURNING OFF')");
                break;
        }
    }

    private void notifyDeviceBonded(BluetoothDevice device) {
        getWebView().loadUrl("javascript:onDeviceBonded('" + device.getAddress() + "')");
    }

    private void notifyDeviceConnected(BluetoothDevice device) {
        getWebView().loadUrl("javascript:onDeviceConnected('" + device.getAddress() + "')");
    }

    private void notifyDeviceDisconnected(BluetoothDevice device) {
        getWebView().loadUrl("javascript:onDeviceDisconnected('" + device.getAddress() + "')");
    }

    private void notifyDeviceFound(String name, String address) {
        getWebView().loadUrl("javascript:onDeviceFound('" + escapeJs(name) + "','" + address + "')");
    }

    private void notifyDeviceUnbonded(BluetoothDevice device) {
        getWebView().loadUrl("javascript:onDeviceUnbonded('" + device.getAddress() + "')");
    }

    private void notifyDiscoveryFinished() {
        getWebView().loadUrl("javascript:onDiscoveryFinished()");
    }

    private void notifyDiscoveryStarted() {
        getWebView().loadUrl("javascript:onDiscoveryStarted()");
    }

    private void notifyError(IOException exception) {
        getWebView().loadUrl("javascript:onError('" + escapeJs(exception.getMessage()) + "')");
    }

    private void notifyNameChanged(BluetoothDevice device, String name) {
        getWebView().loadUrl("javascript:onNameChanged('" + device.getAddress() + "','" + escapeJs(name) + "')");
    }

    private void notifyFeedStarted() {
        getWebView().loadUrl("javascript:onFeedStarted()");
    }

    private void postDeviceFound(String address, String name) {
        // Moves the call to the UI thread. The arguments arrive as address, name and are swapped
        // to name, address for notifyDeviceFound.
        runOnUiThread(() -> VehicleActivity.this.notifyDeviceFound(name, address));
    }

    /**
     * Static, so any caller can change the set; the change takes effect at the next poll round.
     * Adding an id twice or removing an absent one changes nothing.
     */
    public static final void setPidActive(int pid, boolean active) {
        if (active)
            activePids.add(pid);
        else
            activePids.remove(pid);
    }

    /**
     * Left-pads a Long to the bit length its definition gives: 5 with a length of 8 gives "101",
     * then five zeros, "00000101". With neither protocol, or a string already at or over the
     * length, nothing is added. If the value is not a Long the result is null. If no definition
     * exists, the exception is reported and the unpadded string is returned.
     */
    public static String toPaddedBinary(long pid, Object value) {
        String valueAsBitString = null;
        try {
            valueAsBitString = Long.toBinaryString((Long) value);
            if (valueAsBitString != null) {
                int num0s = 0;
                if (BluetoothService.isJ1939Protocol()) {
                    // The long id is cast to int to match the registry key, so bits above 32 are
                    // dropped.
                    int bitLength = signalsById.get((int) (pid)).bitLength;
                    int currentLength = valueAsBitString.length();
                    num0s = bitLength - currentLength;

                } else if (BluetoothService.isJ1979Protocol()) {
                    // J1979 ids are packed; unpacking gives the key for modePidDefinitions,
                    // printed as six hex digits.
                    int modePidSeq = PidTable.unpackPid(pid);
                    System.out.println("ModePidSeq: " + String.format("%06X", modePidSeq));
                    int bitLength = modePidDefinitions.get(modePidSeq).bitLength;
                    int currentLength = valueAsBitString.length();
                    num0s = bitLength - currentLength;
                }
                // Prepends one zero per missing bit; a negative or zero count skips the loop.
                for (int i = num0s; i > 0; i--) {
                    valueAsBitString = "0" + valueAsBitString;
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return valueAsBitString;
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {
        runOnUiThread(() -> VehicleActivity.this.notifyNameChanged(device, name));
    }

    @Override
    public void onDiscoveryStarted() {
        runOnUiThread(() -> VehicleActivity.this.notifyDiscoveryStarted());
    }

    @Override
    public void onError(IOException exception) {
        runOnUiThread(() -> VehicleActivity.this.notifyError(exception));
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Each address is announced once until devices is cleared, even if discovery reports it
        // again. postDeviceFound moves the page call to the UI thread.
        if (devices.containsKey(device.getAddress())) return;
        devices.put(device.getAddress(), device.getName());
        postDeviceFound(device.getAddress(), device.getName());
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        runOnUiThread(() -> VehicleActivity.this.notifyDeviceBonded(device));
    }

    /**
     * Returns the cached object itself; later readings for the same id update its value in place.
     */
    public ParsedItem getValue(long pid) {
        synchronized (valuesById) {
            return valuesById.get(pid);
        }
    }

    public Collection<ParsedItem> getAllValues() {
        // Copies the values under the lock so callers can iterate without holding it. The copy is
        // a HashSet, so items equal by their own equals collapse into one.
        AbstractCollection<ParsedItem> result = new HashSet<>();
        synchronized (valuesById) {
            result.addAll(valuesById.values());
        }
        return result;
    }

    @Override
    public void onDiscoveryFinished() {
        runOnUiThread(() -> VehicleActivity.this.notifyDiscoveryFinished());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Stops readings, tells the page, then empties the cache so the first reading after a
        // reconnect triggers onFeedStarted again.
        BluetoothService.removeListener(VehicleActivity.this);
        runOnUiThread(() -> VehicleActivity.this.notifyDeviceDisconnected(device));
        synchronized (VehicleActivity.this.valuesById) {
            VehicleActivity.this.valuesById.clear();
        }
    }

    public boolean isPidActive(int pid) {
        return activePids.contains(pid);
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        runOnUiThread(() -> VehicleActivity.this.notifyDeviceUnbonded(device));
    }


    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        BluetoothService.addListener(VehicleActivity.this);
        runOnUiThread(() -> VehicleActivity.this.notifyDeviceConnected(device));
    }

    @Override
    public void onMessage(ParsedItem item) {
        // Items with sequence number 9999 are not cached or shown; the diagnostic log writes them
        // separately.
        if (item.getSequenceNumber() == 9999L)
            return;
        // Read inside the lock, so only a reading that arrives when the cache is empty starts the
        // feed notice.
        boolean isEmpty = false;
        synchronized (valuesById) {
            try {
                isEmpty = valuesById.isEmpty();
                // Bit-source values are stored as padded strings, so the later comparison and
                // formatValue both work on strings.
                if ("bit".equals(item.getSource())) {
                    item.setValue(toPaddedBinary(item.getSequenceNumber(), item.getValue()));
                }
                // The first item for an id is stored as is. Later items only copy their value into
                // the stored object, so references from getValue see the update. For a new id,
                // existing is the item itself and the comparison finds no change.
                if (!valuesById.containsKey(item.getSequenceNumber()))
                    valuesById.put(item.getSequenceNumber(), item);
                ParsedItem existing = valuesById.get(item.getSequenceNumber());
                if (!existing.getValue().equals(item.getValue())) {
                    existing.setValue(item.getValue());
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
        // The page is told outside the lock, on the UI thread.
        if (isEmpty)
            runOnUiThread(() -> notifyFeedStarted());
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first and only leaves the activity when there is
        // none.
        if (getWebView().canGoBack())
            getWebView().goBack();
        else
            super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        // Registered before any page loads, so page scripts can reach the bridge as "ci".
        getWebView().addJavascriptInterface(jsInterface, "ci");
        getWebView().setHorizontalScrollBarEnabled(false);
        getWebView().setHorizontalScrollbarOverlay(false);
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().getSettings().setLoadWithOverviewMode(true);
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat as message @ line: source; returning true
                // marks it handled.
                Log.d(VehicleActivity.class.getName(), String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
                return true;
            }
        });
        getWebView().setWebViewClient(new WebViewClient() {

            // Calls the page's onResume, re-sends every known device (including ones restored from
            // saved state), then marks the page as loaded.
            private void notifyPageReady() {
                VehicleActivity.this.callJsOnResume();
                // re-post
                for (Map.Entry<String, String> device : VehicleActivity.this.devices.entrySet())
                    VehicleActivity.this.postDeviceFound(device.getKey(), device.getValue());
                VehicleActivity.this.pageLoaded = true;

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs 250 ms after every finished load, not only the first, so each navigation
                // re-sends the device list.
                new Handler().postDelayed(() -> notifyPageReady(), 250);
            }
        });
        // restore previous session
        if (savedInstanceState != null) {
            String[] persistedDevices = savedInstanceState.getStringArray("devices");
            if (persistedDevices != null) {
                for(String persistedDevice : persistedDevices) {
                    // pair[0] is the address and pair[1] the name (all after the first slash,
                    // possibly empty), as written by onSaveInstanceState. A device saved with a
                    // null name comes back with the text "null".
                    String[] pair = persistedDevice.split("/", 2);
                    devices.put(pair[0], pair[1]);
                }
            }
            // Restores WebView history instead of loading the template again.
            getWebView().restoreState(savedInstanceState);
        } else {
            getWebView().loadUrl("file:///android_asset/template.html");
        }
    }

    @Override
    public void onPause() {
        // Both listeners are removed while paused, so events in that time do not reach the page;
        // onResume adds them back.
        BluetoothService.removeListener(VehicleActivity.this);
        BluetoothReceiver.unregisterListener(VehicleActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this instance in a static field of CommanFunction on every resume.
        CommanFunction.activity =VehicleActivity.this;
        BluetoothReceiver.registerListener(VehicleActivity.this);
        BluetoothService.addListener(VehicleActivity.this);
        // Before the first page-ready step, the page's onResume is left to notifyPageReady.
        if (this.pageLoaded) {
            this.callJsOnResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each device is written as "address/name"; a null name is written as the text "null".
        String[] persistedDevices = new String[devices.size()];
        int index = 0;
        for(Map.Entry<String, String> entry : devices.entrySet()) {
            persistedDevices[index++] = entry.getKey() + '/' + entry.getValue();
        }
        outState.putStringArray("devices", persistedDevices);
        getWebView().saveState(outState);
    }

    @Override
    public void onAdapterStateChanged(final int state) {
        // Clearing here means a later page load does not re-announce devices found before the
        // adapter changed state.
        this.devices.clear();
        runOnUiThread(() -> VehicleActivity.this.notifyAdapterState(state));
    }

    public void clearDevices() {
        this.devices.clear();
    }

    /**
     * Self-rescheduling poll: it snapshots the active ids, tells the page a round started, then
     * requests them. When the request completes it tells the page and schedules the next round.
     * The loop ends at the first round that finds no active ids or this screen destroyed.
     */
    public void pollRequestedPids() {
        if (activePids.isEmpty() || isDestroyed())
            return;
        final JSONArray json = new JSONArray();
        // Ids are copied into the int array and the JSON array in the same order, so the request
        // and the page messages match for this round.
        int[] pids = new int[activePids.size()];
        int j = 0;
        for (int pid : activePids) {
            pids[j++] = pid;
            json.put(pid);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl("javascript:onRequestStarted(" + json.toString() + ")");
            }
        });
        // The callback runs once the request for these ids has finished; its thread is not
        // assumed, so page work is moved to the UI thread.
        BluetoothService.sendRequest(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWebView().loadUrl("javascript:onRequestCompleted(" + json.toString() + ")");
                        // J1979 polls again at once. Other protocols wait 500 ms on a slow
                        // adapter, or poll again at once otherwise.
                        long delay = BluetoothService.isJ1979Protocol()
                                ? 0
                                : BluetoothService.isSlowAdapter()
                                ? 500
                                : 0;
                        // Created inside runOnUiThread, so the Handler posts the next round to the
                        // main thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run () {
                                pollRequestedPids();
                            }
                        }, delay);
                    }
                });
            }
        }, pids);
    }
}
