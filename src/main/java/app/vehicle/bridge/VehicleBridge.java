package app.vehicle.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.webkit.JavascriptInterface;

import com.pelnerel.trackitassessment.vehicle.android.VehicleActivity;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothReceiver;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothService;

import at.device.ParsedItem;
import j1939.PgnRegistry;
import j1939.Signal;
import j1939.SignalGroup;
import obd.PidDescriptor;
import obd.PidTable;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleBridge {
    private final VehicleActivity activity;

    /**
     * Constructs a new {@code VehicleBridge} instance associated with the specified
     * {@link VehicleActivity}.
     * <p>This constructor initializes the bridge by assigning the provided activity,
     * thereby allowing JavaScript code within a {@link android.webkit.WebView} to interact
     * with Android-native functionality related to vehicle data and Bluetooth operations.
     * </p>
     *
     * @param activity the activity that this bridge will interact with
     */
    public VehicleBridge(VehicleActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels the ongoing Bluetooth discovery process for the default Bluetooth adapter.
     * <p>
     * This method stops the device from scanning for nearby Bluetooth-enabled devices.
     * If a discovery process is currently active, it will be terminated.
     * </p>
     *
     * @return {@code true} if discovery was successfully canceled, {@code false} otherwise.
     */
    @JavascriptInterface
    public final boolean cancelDiscovery() {
        return BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * Clears the device setup through the Bluetooth service and resets the devices
     * of the associated VehicleActivity.
     *
     * @see BluetoothService#clearSettings
     * @see VehicleActivity#clearDevices()
     */
    @JavascriptInterface
    public final void clearDeviceSetup() {
        BluetoothService.clearSettings(activity);
        activity.clearDevices();
    }

    /**
     * Connects the configured device using the {@code BluetoothService}.
     *
     * <p>The associated {@link VehicleActivity} is passed along with a {@code null}
     * second argument.</p>
     *
     * @see BluetoothService#connect
     */
    @JavascriptInterface
    public final void connectDevice() {
        BluetoothService.connect(activity, null);
    }

    /**
     * Disconnects the device.
     * <p>
     * This method is called from JavaScript within a WebView to terminate any active Bluetooth connection.
     * </p>
     *
     * @return {@code true} if the device was successfully disconnected, {@code false} otherwise.
     * @see BluetoothService#disconnect()
     */
    @JavascriptInterface
    public final boolean disconnectDevice() {
        return BluetoothService.disconnect();
    }

    /**
     * Enables the Bluetooth adapter.
     * <p>This method is used to enable the Bluetooth adapter on the device. It is accessible from JavaScript
     * within a WebView.</p>
     *
     * @return {@code true} if the Bluetooth adapter was successfully enabled,
     *         {@code false} if the operation failed.
     * @see BluetoothAdapter#enable()
     */
    @JavascriptInterface
    public final boolean enableAdapter() {
        return BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Retrieves the core temperature from the Bluetooth service.
     * <p>
     * This method is accessible from JavaScript within a {@link android.webkit.WebView}.
     * The core temperature is obtained using the {@link BluetoothService#getCoreTemperature()} method.
     *
     * @return a short representing the current core temperature.
     */
    @JavascriptInterface
    public final short getCoreTemperature() {
        return BluetoothService.getCoreTemperature();
    }

    /**
     * Retrieves the descriptor for a specified J1939 PGN (Parameter Group Number) in JSON format.
     * <p>
     * This JavaScript-exposed method retrieves information about a given PGN based on its ID.
     * The response includes details such as the PGN identifier, whether it's an on-request,
     * acronym, and group information. The data is returned as a JSON string.
     * </p>
     *
     * @param pgn the J1939 PGN identifier (in string format) for which the descriptor is requested
     * @return a JSON string containing details of the specified PGN descriptor, including:
     *         - "pgn" (int): The PGN identifier
     *         - "isOnRequest" (boolean): Indicates if the PGN is an on-request message
     *         - "acronym" (String): Acronym of the PGN
     *         - "group" (String or Object): The group information for the PGN
     * @throws RuntimeException if an error occurs while creating the JSON object
     */
    @JavascriptInterface
    public final String getJ1939PgnDescriptor(String pgn) {
        // Precondition: pgn is a decimal string naming a group known to PgnRegistry. The returned
        // group is read directly below.
        final SignalGroup signalGroup = PgnRegistry.getGroup(Integer.parseInt(pgn));

        JSONObject descriptor = new JSONObject();
        try {
            descriptor.put("pgn", signalGroup.id);
            // The JSON key isOnRequest is filled from grouped. getJ1939PgnsOnRequest filters on
            // the same flag, so every entry it lists reports isOnRequest as true.
            descriptor.put("isOnRequest", signalGroup.grouped);
            descriptor.put("acronym", signalGroup.name);
            // org.json's put with a null value removes the key, so a null group leaves "group"
            // absent rather than null.
            descriptor.put("group", signalGroup.group);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the bridge method
            // signature free of throws clauses.
            throw new RuntimeException(e);
        }

        return descriptor.toString();
    }

    /**
     * Retrieves a list of on-request PGNs (Parameter Group Numbers) with additional information.
     * <p>
     * This JavaScript-exposed method fetches all the signal groups that are on-request and returns
     * them as a JSON array. Each element in the array contains a PGN descriptor along with an
     * additional "isScheduled" property indicating if the PGN is actively scheduled.
     *
     * @return a JSON string representing an array of PGN descriptors. Each descriptor includes:
     *         - Information from {@link #getJ1939PgnDescriptor(String)}
     *         - "isScheduled" (boolean): Indicates if the PGN is scheduled
     *
     * @throws RuntimeException if an error occurs during JSON manipulation
     */
    @JavascriptInterface
    public final String getJ1939PgnsOnRequest() {
        JSONArray descriptors = new JSONArray();

        try {
            // Only groups with grouped set are listed. Each entry's isScheduled comes from
            // activity.isPidActive keyed by the PGN id, the same check used for J1979 mode/PIDs.
            for (SignalGroup signalGroup : PgnRegistry.getGroups()) {
                if (signalGroup.grouped) {
                    // The entry reuses the single-PGN descriptor by formatting the id as decimal
                    // and parsing the JSON back. Entries therefore carry exactly the fields
                    // getJ1939PgnDescriptor produces.
                    JSONObject entry = new JSONObject(getJ1939PgnDescriptor(String.format("%d", signalGroup.id)));
                    // Include scheduled (pending request) information.
                    entry.put("isScheduled", activity.isPidActive(signalGroup.id));
                    descriptors.put(entry);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return descriptors.toString();
    }

    /**
     * Retrieves detailed SPN (Suspect Parameter Number) information for a specified signal.
     * <p>
     * This JavaScript-exposed method takes an SPN identifier as a string, converts it to an
     * integer, and retrieves detailed information about the signal. The result is returned
     * as a JSON string, or {@code null} if the signal definition is not found.
     *
     * The JSON object includes:
     * <ul>
     *     <li>PGN information: A nested JSON object with additional details from {@link #getJ1939PgnDescriptor(String)}</li>
     *     <li>SPN number</li>
     *     <li>Bit length of the SPN</li>
     *     <li>Low and high limits, adjusted for binary values if applicable</li>
     *     <li>Name and description of the SPN</li>
     *     <li>Measurement unit</li>
     * </ul>
     *
     * @param spn the SPN identifier (in string format) to look up
     * @return a JSON string containing detailed information about the SPN, or {@code null} if the SPN definition is not found
     * @throws RuntimeException if an error occurs during JSON manipulation
     */
    @JavascriptInterface
    public final String getJ1939SpnInfo(String spn) {
        // The SPN is looked up as a signal id through getPidDefinition. An unknown id
        // returns null to JavaScript instead of throwing, unlike the PGN lookups; non-numeric text
        // still throws.
        final Signal signal = VehicleActivity.getPidDefinition(Integer.parseInt(spn));
        if (signal == null)
            return null;

        JSONObject descriptor = new JSONObject();
        try {
            // The nested "pgn" object is built from the signal's own group id, so that group must
            // also resolve in PgnRegistry.
            descriptor.put("pgn", new JSONObject(getJ1939PgnDescriptor(String.format("%d", signal.group.id))));
            descriptor.put("spn", signal.id);
            descriptor.put("bits", signal.bitLength);
            // Limits of "bit" signals are sent as padded binary text. The cast to long drops any
            // fractional part before formatting.
            if ("bit".equals(signal.unit)) {
                descriptor.put("low", VehicleActivity.toPaddedBinary(signal.id, (long)signal.minValue));
                descriptor.put("high", VehicleActivity.toPaddedBinary(signal.id, (long)signal.maxValue));
            }
            else {
                // Other units keep the raw numeric limits, so "low" and "high" change type
                // depending on unit.
                descriptor.put("low", signal.minValue);
                descriptor.put("high", signal.maxValue);
            }
            descriptor.put("name", signal.name);
            descriptor.put("desc", signal.description);
            descriptor.put("unit", signal.unit);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return descriptor.toString();
    }

    /**
     * Retrieves detailed information about a specific MODE/PID descriptor.
     * <p>
     * This JavaScript-exposed method takes a Mode/PID (parameter identifier) as a string,
     * converts it to an integer, and constructs a JSON string containing the mode, PID, and
     * sequence details associated with the given identifier.
     *
     * The JSON object includes:
     * <ul>
     *     <li>Mode: The mode byte, formatted as a hexadecimal string</li>
     *     <li>PID: The PID byte, formatted as a hexadecimal string</li>
     *     <li>Sequence: A JSON array containing descriptors for the PID, each with:
     *         <ul>
     *             <li>Bit length of the descriptor</li>
     *             <li>Name of the descriptor</li>
     *             <li>Description of the descriptor</li>
     *             <li>Unit of measurement</li>
     *         </ul>
     *     </li>
     * </ul>
     *
     * @param pid the Mode/PID identifier (in string format) to look up
     * @return a JSON string containing details of the MODE/PID descriptor
     * @throws RuntimeException if an error occurs during JSON manipulation
     */
    @JavascriptInterface
    public final String getJ1979ModePidDescriptor(String pid) {
        // modePid packs the mode in bits 8 to 15 and the PID in bits 0 to 7. For example, "268" is
        // 0x010C, which gives mode "01" and pid "0C"; bits above 15 are ignored.
        final int modePid = Integer.parseInt(pid);
        // Precondition: the table yields an array for this id, since it is iterated directly.
        final PidDescriptor[] defs = PidTable.getDescriptors(modePid);

        JSONObject descriptor = new JSONObject();
        try {
            // >> binds tighter than &, so this reads as (modePid >> 8) & 0xFF.
            descriptor.put("mode", String.format("%02X", modePid >> 8 & 0xFF));
            descriptor.put("pid", String.format("%02X", modePid & 0xFF));

            JSONArray sequence = new JSONArray();
            for (PidDescriptor entry : defs) {
                JSONObject item = new JSONObject();
                // The key here is "bitLength", while getJ1939SpnInfo uses "bits"; JavaScript
                // readers must use the name matching each call.
                item.put("bitLength", entry.bitLength);
                item.put("name", entry.name);
                item.put("desc", entry.description);
                item.put("unit", entry.unit);

                sequence.put(item);
            }
            // "seq" keeps the order of the descriptor array returned by PidTable.
            descriptor.put("seq", sequence);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return descriptor.toString();
    }

    /**
     * Retrieves a list of on-request MODE/PIDs with additional scheduling information.
     * <p>
     * This JavaScript-exposed method fetches all available PIDs from {@link PidTable},
     * retrieves their descriptors in JSON format, and adds an additional property, "isScheduled",
     * to indicate whether each PID is actively scheduled.
     * The method then returns a JSON array containing all these PID descriptors.
     *
     * @return a JSON string representing an array of PID descriptors, each with an
     *         "isScheduled" property indicating scheduling status
     * @throws RuntimeException if an error occurs during JSON manipulation
     */
    @JavascriptInterface
    public final String getJ1979ModePidsOnRequest() {
        JSONArray array = new JSONArray();

        try {
            // Every id from PidTable.pids() is listed, with no filter. Each one is the combined
            // mode/PID int that isPidActive and scheduleForRequest also take.
            for (int pid : PidTable.pids()) {
                // Uses the same decimal-format and parse-back round trip as the J1939 list, so
                // entries match getJ1979ModePidDescriptor output.
                JSONObject entry = new JSONObject(getJ1979ModePidDescriptor(String.format("%d", pid)));
                // Include scheduled (pending request) information.
                entry.put("isScheduled", activity.isPidActive(pid));
                array.put(entry);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return array.toString();
    }

    /**
     * Retrieves the value associated with a specific parameter ID.
     * <p>
     * This JavaScript-exposed method obtains the value for a given parameter ID
     * from the {@link VehicleActivity} and returns it as a formatted string.
     *
     * @param id the ID of the parameter for which the value is requested
     * @return a formatted string representation of the parameter's value
     */
    @JavascriptInterface
    public final String getParameterValue(int id) {
        // The id is an int here, not a decimal string like the lookup methods. Formatting is left
        // to VehicleActivity.formatValue.
        return VehicleActivity.formatValue(activity.getValue(id));
    }

    /**
     * Retrieves all parameter values as a JSON array.
     * <p>
     * This JavaScript-exposed method collects all values from {@link VehicleActivity#getAllValues()},
     * converts them into JSON objects, and returns the result as a JSON array string.
     * Each JSON object includes details such as the ID, group, name, description, value, and unit
     * of the parameter.
     *
     * @return a JSON string representing an array of parameter values, each with the following fields:
     *         - "id": the unique identifier of the parameter
     *         - "group": the key or group associated with the parameter
     *         - "name": the label of the parameter
     *         - "description": additional description of the parameter
     *         - "value": the parameter's value, formatted if not a string
     *         - "unit": the unit of measurement for the parameter
     */
    @JavascriptInterface
    public final String getParameterValues() {
        JSONArray values = new JSONArray();
        for (ParsedItem item : activity.getAllValues()) {
            JSONObject obj = new JSONObject();
            // The try sits inside the loop, so a JSONException ends only the current item's
            // fields. That partial object is still appended and later items are still processed.
            try {
                // The JSON keys differ from the accessor names: "id" is the sequence number,
                // "description" is the kind and "unit" is the source.
                obj.put("id", item.getSequenceNumber());
                obj.put("group", item.getKey());
                obj.put("name", item.getLabel());
                obj.put("description", item.getKind());
                // Values must be a String or a Number. Any other type makes MessageFormat throw
                // IllegalArgumentException, which this catch does not handle.
                if (item.getValue() instanceof String)
                    obj.put("value", item.getValue());
                else
                    obj.put("value", MessageFormat.format("{0,number,#.##}", item.getValue()));
                obj.put("unit", item.getSource());
            } catch (JSONException e) {
                // Keep the fields added before the failure.
            }
            values.put(obj);
        }

        return values.toString();
    }

    /**
     * Retrieves the address of the configured Bluetooth device for the {@link VehicleActivity}.
     * <p>
     * This JavaScript-exposed method checks for a configured Bluetooth device associated with
     * the {@link VehicleActivity} and returns its address if available. If no device is configured,
     * it returns {@code null}.
     *
     * @return the address of the configured Bluetooth device, or {@code null} if no device is configured
     * @see BluetoothService#getSavedDevice
     */
    @JavascriptInterface
    public final String getPreferencesDeviceAddress() {
        BluetoothDevice device = BluetoothService.getSavedDevice(activity);
        return (device == null) ? null : device.getAddress();
    }

    /**
     * Retrieves the name of the Bluetooth device configured for the {@link VehicleActivity}.
     * <p>
     * This JavaScript-exposed method returns the name of the Bluetooth device if one is set,
     * or {@code null} if no device is configured.
     *
     * @return the name of the Bluetooth device, or {@code null} if no device is configured
     * @see BluetoothService#getSavedDevice
     */
    @JavascriptInterface
    public final String getPreferencesDeviceName() {
        BluetoothDevice device = BluetoothService.getSavedDevice(activity);
        return (device == null) ? null : device.getName();
    }

    /**
     * Retrieves the encryption setting of the Bluetooth preferences for the {@link VehicleActivity}.
     *
     * @return the stored encryption setting
     * @see BluetoothService#getEncryptedSetting
     */
    @JavascriptInterface
    public final Boolean getPreferencesIsEncrypted() {
        return BluetoothService.getEncryptedSetting(activity);
    }

    /**
     * Checks if the Bluetooth preferences are set to silent mode for the {@link VehicleActivity}.
     * <p>
     * This JavaScript-exposed method retrieves the silent mode status for the Bluetooth preferences
     * of the {@link VehicleActivity}.
     *
     * @return {@code true} if the Bluetooth connection is in silent mode, {@code false} otherwise
     * @see BluetoothService#isSilent(android.app.Activity)
     */
    @JavascriptInterface
    public final boolean getPreferencesIsSilent() {
        return BluetoothService.isSilent(activity);
    }

    /**
     * Retrieves the PIN code for the configured Bluetooth device.
     * <p>
     * This JavaScript-exposed method returns the PIN code for the Bluetooth device set up
     * for the {@link VehicleActivity}.
     *
     * @return the PIN code for the Bluetooth device
     * @see BluetoothService#getPin
     */
    @JavascriptInterface
    public final String getPreferencesPin() {
        return BluetoothService.getPin(activity);
    }

    /**
     * Retrieves the version string provided by the Bluetooth service.
     *
     * @return the version string
     * @see BluetoothService#getFirmwareVersion()
     */
    @JavascriptInterface
    public final String getVersion() {
        return BluetoothService.getFirmwareVersion();
    }

    /**
     * Checks if there is a log file available to share.
     * <p>
     * This JavaScript-exposed method determines if a log file exists in the application
     * that can be shared by the user.
     *
     * @return {@code true} if a log file is available to share, {@code false} otherwise
     * @see BluetoothReceiver#hasLogFile()
     */
    @JavascriptInterface
    public final boolean hasLogToShare() {
        return BluetoothReceiver.hasLogFile();
    }

    /**
     * Checks if the Bluetooth adapter is enabled.
     * <p>
     * This JavaScript-exposed method verifies if the default Bluetooth adapter is enabled
     * on the device, indicating that Bluetooth functionality is available.
     *
     * @return {@code true} if the Bluetooth adapter is enabled, {@code false} otherwise
     * @see BluetoothAdapter#isEnabled()
     */
    @JavascriptInterface
    public final boolean isAdapterEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Checks if the Bluetooth service reports the device as authorized.
     *
     * @return {@code true} if the device is authorized, {@code false} otherwise
     * @see BluetoothService#isAuthorized()
     */
    @JavascriptInterface
    public final boolean isAuthorized() {
        return BluetoothService.isAuthorized();
    }

    /**
     * Checks if a device is connected to the Bluetooth service.
     * <p>
     * This JavaScript-exposed method determines if there is an active Bluetooth device
     * connection managed by the Bluetooth service.
     *
     * @return {@code true} if a device is connected, {@code false} otherwise
     * @see BluetoothService#isConnected()
     */
    @JavascriptInterface
    public final boolean isDeviceConnected() {
        return BluetoothService.isConnected();
    }

    /**
     * Checks if the Bluetooth adapter is currently discovering other devices.
     * <p>
     * This JavaScript-exposed method determines if the default Bluetooth adapter is in the process
     * of discovering nearby Bluetooth devices.
     *
     * @return {@code true} if the Bluetooth adapter is actively discovering devices, {@code false} otherwise
     * @see BluetoothAdapter#isDiscovering()
     */
    @JavascriptInterface
    public final boolean isDiscovering() {
        return BluetoothAdapter.getDefaultAdapter().isDiscovering();
    }

    /**
     * Checks if the connection to the Bluetooth service is encrypted.
     * <p>
     * This JavaScript-exposed method determines whether the Bluetooth connection is
     * secured by encryption, as managed by the Bluetooth service.
     *
     * @return {@code true} if the Bluetooth connection is encrypted, {@code false} otherwise
     * @see BluetoothService#isEncrypted()
     */
    @JavascriptInterface
    public final boolean isEncrypted() {
        return BluetoothService.isEncrypted();
    }

    /**
     * Checks if the Bluetooth connection is using the J1708 protocol.
     * <p>
     * This JavaScript-exposed method determines if the Bluetooth service
     * is currently configured to use the J1708 protocol.
     *
     * @return {@code true} if J1708 protocol is in use, {@code false} otherwise
     * @see BluetoothService#isJ1708()
     */
    @JavascriptInterface
    public final boolean isJ1708() {
        return BluetoothService.isJ1708();
    }

    /**
     * Checks if the Bluetooth connection is using the J1939 protocol.
     * <p>
     * This JavaScript-exposed method determines if the Bluetooth service
     * is currently configured to use the J1939 protocol.
     *
     * @return {@code true} if J1939 protocol is in use, {@code false} otherwise
     * @see BluetoothService#isJ1939Protocol()
     */
    @JavascriptInterface
    public final boolean isJ1939() {
        return BluetoothService.isJ1939Protocol();
    }

    /**
     * Checks if the Bluetooth connection is using the J1979 protocol.
     * <p>
     * This JavaScript-exposed method determines if the Bluetooth service
     * is currently configured to use the J1979 protocol, also known as OBD-II.
     *
     * @return {@code true} if J1979 protocol is in use, {@code false} otherwise
     * @see BluetoothService#isJ1979Protocol()
     */
    @JavascriptInterface
    public final boolean isJ1979() {
        return BluetoothService.isJ1979Protocol();
    }

    /**
     * Checks if the Bluetooth connection is running in silent mode.
     *
     * @return {@code true} if Bluetooth is in silent mode, {@code false} otherwise
     * @see BluetoothService#isSilent()
     */
    @JavascriptInterface
    public final boolean isSilent() {
        return BluetoothService.isSilent();
    }

    /**
     * Schedules or unschedules a PID's value for request.
     *
     * @param pid the PID as an integer that identifies the PID to be scheduled or unscheduled.
     * @param isScheduled {@code true} if the PID should be scheduled for request, {@code false} if it should be unscheduled.
     */
    @JavascriptInterface
    public final void scheduleForRequest(int pid, boolean isScheduled) {
        // This call is static, while the isScheduled flags are read through activity.isPidActive.
        // Passing a PGN id or combined mode/PID int taken from the OnRequest lists keeps both
        // sides keyed alike.
        VehicleActivity.setPidActive(pid, isScheduled);
    }

    /**
     * Configures the Bluetooth device setup with the provided parameters.
     * <p>
     * This JavaScript-exposed method looks up the Bluetooth device by its address and passes
     * it, together with the PIN and the given flags, to the Bluetooth service.
     *
     * @param address the address of the Bluetooth device
     * @param pin the PIN code for the Bluetooth device
     * @param encryptionEnabled parsed as a boolean; may be {@code null}, which is passed on as {@code null}
     * @see BluetoothService#saveDeviceSettings
     */
    @JavascriptInterface
    public final void setupDevice(
            String address,
            String pin,
            boolean silent,
            String encryptionEnabled,
            boolean car,
            boolean monitor)
    {
        // getRemoteDevice throws IllegalArgumentException unless the address is an uppercase,
        // colon-separated MAC such as 00:11:22:AA:BB:CC. It returns a device object even if that
        // device was never discovered.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // encryptionEnabled is a String, so a null from JavaScript reaches the service as a null
        // Boolean, distinct from false. parseBoolean turns any non-null text other than "true",
        // ignoring case, into false.
        BluetoothService.saveDeviceSettings(
                activity,
                device,
                pin,
                silent,
                encryptionEnabled == null ? null : Boolean.parseBoolean(encryptionEnabled),
                car,
                monitor);
    }

    /**
     * Initiates sharing of the log file.
     *
     * @see BluetoothReceiver#shareLogFile(VehicleActivity)
     */
    @JavascriptInterface
    public final void shareLog() {
        BluetoothReceiver.shareLogFile(activity);
    }

    /**
     * Starts scanning for nearby Bluetooth devices.
     * <p>
     * This JavaScript-exposed method initiates the discovery process for Bluetooth devices
     * using the default Bluetooth adapter. It will start scanning for available devices
     * in the vicinity.
     *
     * @return {@code true} if the discovery process has started successfully,
     *         {@code false} if the operation failed
     * @see BluetoothAdapter#startDiscovery()
     */
    @JavascriptInterface
    public final boolean startDiscovery() {
        return BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * Initiates a request for polling the requested PIDs from the vehicle.
     *
     * @see VehicleActivity#pollRequestedPids()
     */
    @JavascriptInterface
    public final void startRequest() {
        activity.pollRequestedPids();
    }
}
