/*
 * Connects to a RenteDex adapter over BLE or classic Bluetooth and walks it through a handshake. A
 * background read loop decodes every reply, and the class schedules repeating J1939 PGN and J1587
 * PID requests for truck data. connect picks or reuses a Comm link, binds fresh J1939 and J1587
 * objects to it and sets getDataEnabled. That flag lets DataThread poll the link, check the single
 * running timeout and pass each reply to processResponse. The handshake moves one reply at a time:
 * IsConnected sends the app version, the AppVersion reply (or a one-second fallback timer) sends
 * credentials, the Authenticate reply requests Version, and Version calls onConnected, which
 * starts a one-second heartbeat. State changes go through setConnectionState, which writes the
 * static connectionState and pings uiHandler; data errors and adapter reboot notices go to
 * startReconnect, which disconnects and reconnects on a ConnectThread.
 */
package com.rentedex.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles communication with a RenteDex adapter over Bluetooth.
 *
 * Truck data is requested from the adapter by J1939 PGNs and J1587 PIDs.
 */
public class RenteDex
{

    /**
     * Two-bit mask held as an enum ordinal: bit 0 skips J1708, bit 1 skips J1939, and Both (3)
     * skips both. It is static, so every instance shares it, and sendIgnoreDatabus pushes it to
     * the adapter.
     */
    protected static IgnoreDatabuses ignoredDatabuses = IgnoreDatabuses.None;
    /**
     * Static and written by setConnectionState. messageHandler switches on it, and the UI reads it
     * after each empty message sent to uiHandler.
     */
    public static ConnectionStates connectionState = ConnectionStates.NotConnected;
    public static StatusBuffer statusBuffer;
    /**
     * Floor for every periodic request interval. connect raises it to at least 500 when BLE works,
     * so the 0 interval from requestTemperatures becomes 500 on BLE.
     */
    public static int minTimeoutMs;
    public static SleepModes sleepMode;
    /**
     * Picks timeoutMsInit in the constructor (15000 rather than 2000) and makes requestIdentity
     * repeat every 15000 ms instead of 2000.
     */
    protected static boolean extendedTimeouts;

    /**
     * notificationCount counts Notification messages and heartbeatCounter counts heartbeats in the
     * current window. updateHeartbeat compares them with rebootThreshold and heartbeatLimit.
     */
    private int notificationCount, lastNotificationCount, heartbeatCounter;
    private boolean componentIdRequested;
    private boolean vehicleIdRequested;
    /**
     * Set while HeartbeatTask is sending, so an overlapping timer run skips instead of sending
     * twice.
     */
    private boolean heartbeatBusy;
    private Timer fuelTimer, hoursTimer;
    /**
     * Repeat period for identity requests and for initTimer, set by requestIdentity to 2000 or
     * 15000. requestDeviceIds treats 2000 together with extendedTimeouts as the cue to cancel
     * initTimer and request identity again.
     */
    private int dataIntervalMs;
    /**
     * While true, DataThread compares the time since lastTick with timeoutMs and reports a timeout
     * once that is exceeded. messageHandler clears it on a completed connection and on disconnect
     * and error states.
     */
    private boolean timerRunning;
    private ConnectThread connectThread;
    protected J1939 j1939Device;
    protected J1587 j1587Device;
    private boolean appVersionKnown;
    private Context context;
    private Handler uiHandler;
    /**
     * Keeps DataThread's outer loop alive. Nothing in disconnect clears it, so the thread only
     * idles between connections.
     */
    private boolean threadRunning;
    public boolean canAvailable;
    /**
     * timeoutMs and lastTick form the one timeout that DataThread checks, and startTimeout sets
     * both.
     */
    private long timeoutMs, lastTick;
    public int ledBrightness, heartbeatCount;
    protected DataThread readThread;
    private String protocolVersion;
    private byte[] appVersion;
    public String adapterVersion;
    public String bootVersion;
    public String serialNumber;
    protected Long serialId;
    private String authUser, authPassword;
    public String messageText;
    protected MessageIds messageId;
    protected Comm comm;
    protected String lastOperation;
    public boolean connected;
    public boolean classicWorks,  bleWorks;
    public boolean legacyAdapter;
    public boolean authenticated;
    public Boolean reconnecting;
    public String reconnectReason;
    public String statusMessage;
    public boolean performanceMode;
    private boolean connecting;
    /**
     * getDataEnabled gates DataThread's inner read loop. The loop clears dataThreadIdle while it
     * runs, so waitForDataThread can poll until it stops.
     */
    private boolean getDataEnabled;
    private boolean dataThreadIdle;
    private Timer appVersionTimer;
    public boolean dataReceived;
    protected static boolean versionReceived;
    /**
     * Static flags taken from the minor version byte of the Version reply. Level 4 decides whether
     * credentials matter, and level 7 decides whether identity, fuel and hours requests are
     * re-sent from Timers.
     */
    protected static boolean featureLevel4;
    protected static boolean featureLevel7;
    protected static boolean featureLevel8;
    private Timer initTimer;

    /**
     * Lower bound for fuel-used and hours intervals, so a 500 ms request goes out as 1000 ms.
     */
    private final int defaultIntervalMs = 1000;
    /**
     * Besides being the connect window, this exact value in timeoutMs is how DataThread tells a
     * connect timeout from an adapter timeout.
     */
    private final long connectTimeoutMs = 60000;
    private final long reconnectTimeoutMs = 10000;
    private final int retryLimit = 5;
    private final int defaultTimeoutMs = 2000;
    /**
     * heartbeatLimit is the window length in heartbeats (10), and rebootThreshold is the
     * notification count (4) that triggers a reboot request within that window.
     */
    private final int heartbeatLimit = 10;
    private final int rebootThreshold = 4;
    private final int shortTimeoutMs = 2000;
    private final int longTimeoutMs = 15000;

    /**
     * Sets every status field to its empty value, picks the first timeout length and starts
     * DataThread, which idles until connect enables reading. No Bluetooth work happens here.
     */
    public RenteDex(Context context, Handler callback) {
        super();

        protocolVersion = "21.0";
        appVersion = new byte[]{4, 0};
        adapterVersion = "";
        bootVersion = "";
        serialNumber = "";
        canAvailable = false;
        dataReceived = false;
        authUser = "";
        authPassword = "";
        messageId = MessageIds.None;
        messageText = "";

        bleWorks = false;
        classicWorks = false;
        connecting = false;
        connected = false;
        authenticated = false;

        threadRunning = false;
        getDataEnabled = false;
        dataThreadIdle = true;
        lastTick = ByteUtils.now();
        lastOperation = "";
        lastException = null;

        reconnectReason = "";
        reconnecting = false;
        statusMessage = "";

        vehicleIdRequested = false;
        componentIdRequested = false;

        this.context = context;
        uiHandler = callback;
        statusBuffer = new StatusBuffer();

        if (extendedTimeouts) timeoutMsInit = longTimeoutMs;
        else timeoutMsInit = shortTimeoutMs;
        // readThread starts out null in a new instance, so each RenteDex object starts its own
        // DataThread.
        if (readThread == null) {
            readThread = new RenteDex.DataThread();
            readThread.start();
        }
        // Resets the shared Truck state before any reply arrives; connect does this again on every
        // connection.
        Truck.reset();

    }

    private Exception lastException;
    private int timeoutMsInit;

    /**
     * The ordinals double as bit flags, so forValue turns a combined mask back into an entry: 1|2
     * gives 3, Both. A value outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    protected enum IgnoreDatabuses {
        None, J1708, J1939, Both;

        public static IgnoreDatabuses forValue(int value) {
            return values()[value];
        }
    }

    /**
     * Each outgoing request and each reply starts with one of these codes in its first byte.
     */
    protected enum BFIDs {
        Version(0x00),
        CANAvailable(0x01),
        GetSleepMode(0x02),
        GetLedBrightness(0x03),
        GetPerformanceMode(0x04),
        GetMessage(0x06),
        J1708Available(0x07),
        IsConnected(0x81),
        Authenticate(0x82),
        BusyWait(0x83),
        Disconnect(0x84),
        SendPGN(0x85),
        ClearData(0x86),
        SetPerformanceMode(0x87),
        SetSecurity(0x8b),
        SetSleepMode(0x8c),
        SetLedBrightness(0x8d),
        SetHeartbeatTimeout(0x8e),
        GetUserData(0x91),
        GetNextData(0x92),
        SaveUserData(0x93),
        AddPGN(0x94),
        RemovePGN(0x95),
        PGNData(0x97),
        SendPID(0x98),
        PIDData(0x9a),
        AddPID(0x9b),
        RemovePID(0x9c),
        AppVersion(0x9d),
        GetIgnoreDatabus(0xd0),
        SetIgnoreDatabus(0xd1),
        ResetFactorySettings(0xd3),
        J1708Restarting(0xd6),
        Reboot(0xd7),
        IsRebooting(0xd8),
        Test(0xfe),
        Heartbeat(0xff);

        private int value;

        BFIDs(int value) {
            this.value = value;
        }

        /**
         * Scans every entry in turn and returns null for an unknown code, which processResponse
         * skips.
         */
        public static BFIDs forValue(int value) {
            for (BFIDs x : BFIDs.values()) {
                if (x.value == value) {
                    return x;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * forValue indexes values() directly, so the Fill entries keep ordinals 3 to 11 in range for
     * the byte read from GetMessage replies. A larger byte throws, and processResponse reports it
     * through reportError.
     */
    protected enum MessageIds {
        None,
        Reboot,
        Notification,
        Fill3,
        Fill4,
        Fill5,
        Fill6,
        Fill7,
        Fill8,
        Fill9,
        Fill10,
        Fill11;

        public static MessageIds forValue(int value) {
            return values()[value];
        }
    }

    /**
     * Decoded by ordinal from the IsRebooting reply; the entry name becomes the reconnect reason
     * string.
     */
    protected enum RebootReasons {
        User,
        LowMemory,
        Heartbeat,
        CommError,
        Exception,
        InputChecksum,
        ReplyBufferFull,
        CANSendTimeout,
        CANFilterOverflow,
        J1708CommBufferFull,
        J1708MessageBufferFull;

        public static RebootReasons forValue(int value) {
            return values()[value];
        }
    }

    public enum ConnectionStates {
        NA,
        NotConnected,
        Initializing,
        Initialized,
        Discovering,
        Connecting,
        Connected,
        Disconnecting,
        Disconnected,
        Reconnecting,
        Reconnected,
        NotReconnected,
        AdapterConnected,
        DataChanged,
        DataError,
        CommTimeout,
        ConnectTimeout,
        AdapterTimeout,
        SystemError
    }

    /**
     * The byte from a GetSleepMode reply is used directly as the ordinal.
     */
    public enum SleepModes {
        NoSleep,
        NA,
        WakeOnApp;

        public static SleepModes forValue(int value) {
            return values()[value];
        }
    }

    /**
     * Holds a length, a count and an 8-byte buffer. Each constructor assigns a new one to the
     * static field, so the newest instance's buffer is the shared one.
     */
    public class StatusBuffer {

        public int length;
        public int count;
        public byte[] buffer = new byte[8];
    }

    private void notifyDataChanged() {
        setConnectionState(ConnectionStates.DataChanged);
    }

    /**
     * Every state change and data update passes through here. The state is stored in the static
     * field before an empty message is queued to uiHandler, so the UI must read connectionState to
     * learn what happened.
     */
    private void setConnectionState(ConnectionStates state) {
        connectionState = state;
        uiHandler.obtainMessage().sendToTarget();
    }

    /**
     * Data errors are not shown as SystemError. They set statusMessage and start a reconnect.
     */
    private void reportDataError(String errMsg) {
        reportInternalError(errMsg, null);
    }

    /**
     * Labels the message "Internal function" with the given text as detail, then reconnects with
     * the reason "Data Error".
     */
    private void reportInternalError(String function, Exception e) {
        statusMessage = ByteUtils.formatError("Internal function", function, e);
        startReconnect("Data Error");
    }

    /**
     * Uses lastOperation as the function label; processResponse sets it before each read.
     */
    private void reportError(Exception e) {
        reportSystemError(lastOperation, "", e);
    }

    private void reportErrorWithContext(String function, Exception e) {
        reportSystemError(function, "", e);
    }

    /**
     * Unlike the internal errors, this only reports SystemError to the UI and does not reconnect.
     */
    private void reportSystemError(String function, String errMsg, Exception e) {
        statusMessage = ByteUtils.formatError(function, errMsg, e);
        setConnectionState(ConnectionStates.SystemError);
    }

    /**
     * BleComm and ClassicComm are given this handler. It reacts to whatever connectionState holds
     * when a message arrives, forwards an empty message to uiHandler after every handled state,
     * and drops any exception.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message myMessage) {
            try {
                switch (connectionState) {
                    case Connected:
                        // The link is up but the handshake has not reached Version yet, so a 10 s
                        // timeout starts. If no Version arrives, DataThread reports
                        // AdapterTimeout, because 10000 differs from connectTimeoutMs.
                        if (!connected) {
                            startTimeout(10000);
                        } else {
                            timerRunning = false;
                        }
                        comm.resetTimeout();
                        break;
                    case Disconnected:
                    case Disconnecting:
                    case CommTimeout:
                        timerRunning = false;
                        break;
                    case DataError:
                        timerRunning = false;
                        // The error stored on the Comm link becomes an internal error, which
                        // starts a reconnect.
                        reportInternalError(comm.errorMessage, comm.errorException);
                        break;
                    case SystemError:
                        timerRunning = false;
                        reportSystemError(comm.errorFunction, comm.errorMessage, comm.errorException);
                        break;
                    case NotConnected:
                        // A lost link during a reconnect ends the attempt through reconnect(),
                        // which reports NotReconnected.
                        if (reconnecting) reconnect();
                        else onNotConnected();
                        break;
                    default: // Blank
                }
                uiHandler.obtainMessage().sendToTarget();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Runs on the caller's thread, or on ConnectThread during a reconnect. It starts the 60 s
     * connect timeout and keeps the current Comm only if it matches the transport known to work.
     * Otherwise it opens a new link and rebinds J1939 and J1587 to it, then configures the
     * adapter, resets bus and Truck state and enables reading. Returns false when the link fails
     * or an exception is thrown; a thrown exception is also reported as SystemError.
     */
    public boolean connect() {
        try {
            connected = false;
            heartbeatBusy = false;
            startTimeout(connectTimeoutMs);

            // Drop a connection that does not match the working Bluetooth type
            if (comm != null) {
                // Example: bleWorks is true but comm is a ClassicComm, so it is closed and
                // connectComm opens BLE. With neither flag set, any existing link is discarded.
                if ((!classicWorks && !bleWorks) ||
                        (classicWorks && comm instanceof BleComm) ||
                        (bleWorks && comm instanceof ClassicComm)) {
                    comm.close();
                    comm = null;
                }
            }
            if (comm != null) {
                if (!comm.connect()) return false;
            } else {
                if (!connectComm()) return false;
                // New bus objects are built only for a new Comm; a reused link keeps the existing
                // ones, which are reset below.
                this.j1939Device = new J1939(context, this, this.comm);
                this.j1587Device = new J1587(context, this, this.comm);
            }

            // BLE connections raise the shared minimum interval to 500 ms, and every request*Data
            // method applies it.
            if ((this.bleWorks)) {
                if (minTimeoutMs < 500) minTimeoutMs = 500;
            }

            // Runs before reading is enabled, so the comm timeout and the adapter heartbeat
            // timeout are set before any reply is handled.
            prepareAdapter();
            j1939Device.reset();
            j1587Device.reset();
            Truck.reset();
            // Set flag to start reading data
            enableDataThread();

            // On BLE a heartbeat goes out at once; its reply calls sendAppVersion while not
            // connected, which starts the handshake.
            if (this.bleWorks) {
                comm.sendRequest(BFIDs.Heartbeat);
            }
            return true;
        } catch (Exception ex) {
            reportError(ex);
            return false;
        }
    }

    /**
     * Reports whether the package manager lists the Bluetooth LE system feature.
     */
    private boolean hasBluetoothLe() {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    /**
     * Prefers BLE unless classic is already proven, then falls back to classic. Example: on the
     * first call both flags are false; if BLE fails, result and bleWorks stay false, so
     * ClassicComm is tried next. A success sets the matching flag, and connect then keeps only
     * that transport.
     */
    private boolean connectComm() {
        try {
            boolean result = false;

            if (!classicWorks && hasBluetoothLe()) {
                connecting = true;
                // An existing BleComm is reused; a ClassicComm is closed first so only one link is
                // open.
                if (comm == null || comm instanceof ClassicComm) {
                    if (comm != null) comm.close();

                    comm = new BleComm(context, messageHandler);
                }
                result = comm.connect();
                if (result && !bleWorks) bleWorks = true;
                connecting = false;
            }

            if (classicWorks || (!bleWorks && !result)) {
                if (comm == null || comm instanceof BleComm) {
                    if (comm != null) comm.close();

                    comm = new ClassicComm(context, messageHandler);
                }
                result = comm.connect();
                if (result && !classicWorks) classicWorks = true;
            }
            return result;
        } catch (Exception ex) {
            reportError(ex);
            return false;
        }
    }

    /**
     * The new timeoutMs and lastTick are stored before timerRunning is set, so the check in
     * DataThread pairs the flag with the new values.
     */
    private void startTimeout(long timeout) {
        ByteUtils.sleep(1);
        timeoutMs = timeout;
        lastTick = ByteUtils.now();
        timerRunning = true;
    }

    private void startConnectThread() {
        connectThread = new RenteDex.ConnectThread();
        connectThread.start();
    }

    /**
     * Runs connect off the caller's thread, so beginReconnect returns while the link is rebuilt.
     */
    private class ConnectThread extends Thread {

        @Override
        public void run() {
            connect();
        }
    }

    /**
     * Only flips the flag; DataThread notices it on its next 10 ms idle poll.
     */
    private void enableDataThread() {
        // Set flag for read loop
        getDataEnabled = true;
        ByteUtils.sleep(1);
    }

    /**
     * Polls the Comm link every 10 ms while getDataEnabled is set, and waits in 10 ms steps
     * otherwise. Each pass checks the timeout and handles one response if data is waiting. Once
     * connected, a silent link that has timed out becomes a data error. The finally block marks
     * the thread idle, so a waiting waitForDataThread can return after the thread dies.
     */
    private class DataThread extends Thread {

        @Override
        public void run() {
            try {
                threadRunning = true;

                // Start reading adapter data
                while (threadRunning) {
                    // Read adapter while reading is enabled
                    while (getDataEnabled) {
                        dataThreadIdle = false;
                        if (timerRunning) {
                            if (ByteUtils.elapsedSince(lastTick) > timeoutMs) {
                                timerRunning = false;
                                // connectTimeoutMs marks the connect phase. While Comm still
                                // reports it is connecting, the 60 s window restarts; otherwise
                                // the link failed. Any other timeout length means the link is up
                                // but the adapter is silent.
                                if (timeoutMs == connectTimeoutMs) {
                                    if (comm.isConnecting) {
                                        startTimeout(connectTimeoutMs);
                                    } else {
                                        statusMessage = "The RenteDex's Bluetooth is Not Connecting.";
                                        setConnectionState(RenteDex.ConnectionStates.ConnectTimeout);
                                    }
                                } else {
                                    statusMessage = "Bluetooth is Connected but the RenteDex is Not Responding.";
                                    setConnectionState(RenteDex.ConnectionStates.AdapterTimeout);
                                }
                            }
                        }

                        if (comm != null) {
                            if (comm.isDataAvailable()) {
                                // processResponse returns false on a null read or an exception,
                                // and reading then stays off until connect enables it again.
                                if (!processResponse()) {
                                    getDataEnabled = false;
                                }
                            } else if (connected) {
                                if (comm.isTimedOut()) {
                                    reportDataError("GetDataThreading - Comm Timeout");
                                    // Leaves the inner loop after a reconnect starts; if
                                    // getDataEnabled is still set, the outer loop enters it again.
                                    break;
                                }
                            }
                            // Called on every pass, whether or not data arrived.
                            comm.update();
                        }

                        ByteUtils.sleep(10);
                    }
                    dataThreadIdle = true;
                    ByteUtils.sleep(10);
                }
            } catch (Exception ex) {
                // Errors are reported only while the thread is still meant to run.
                if (threadRunning) reportErrorWithContext("BFAdapter.GetDataThread", ex);
            } finally {
                dataThreadIdle = true;
                threadRunning = false;
            }
        }
    }

    /**
     * Reads one frame and dispatches on its first byte. The index i moves through the payload by
     * pre-increment, so the first response[++i] reads byte 1. Returns false only when the read
     * gives null or a step throws, and in that case also reports the error. Empty frames and
     * unknown codes return true and are skipped.
     */
    private boolean processResponse() {
        try {
            int i = 0;
            lastOperation = "BFAdapter.GetData";
            dataReceived = false;
            byte[] response = comm.readData();
            if (response == null) return false;
            if (response.length == 0) return true;

            BFIDs command = BFIDs.forValue(ByteUtils.toUnsigned(response[i]));
            if (command == null) return true;

            switch (command) {
                case Version: {
                    // Bytes 1 and 2 are the adapter major and minor version, 3 and 4 the boot
                    // version, and 5 to 9 the serial. Example: bytes 1 and 2 holding 3 and 7 give
                    // adapterVersion "3.7".
                    adapterVersion = response[++i] + "." + response[++i];
                    bootVersion = response[++i] + "." + response[++i];
                    // The five serial bytes fill the start of an 8-byte array, and the last three
                    // stay 0 when getLong reads it.
                    byte[] sn = new byte[8];
                    System.arraycopy(response, i + 1, sn, 0, 5);
                    serialId = ByteUtils.getLong(sn, 0);
                    serialNumber = Long.toHexString(this.serialId).toUpperCase();
                    // A major version below 3 marks a legacy adapter. The flag is only ever set
                    // here and never cleared.
                    if (response[1] < 3) legacyAdapter = true;

                    // Feature levels follow the minor adapter version
                    featureLevel4 = false;
                    featureLevel7 = false;
                    featureLevel8 = false;
                    versionReceived = true;
                    // Example: minor version 7 sets levels 4 and 7 but not 8.
                    if (response[2] >= 4) featureLevel4 = true;
                    if (response[2] >= 7) featureLevel7 = true;
                    if (response[2] >= 8) featureLevel8 = true;

                    // The first Version reply after the handshake completes the connection; later
                    // ones only report AdapterConnected.
                    if (!connected) onConnected();
                    else setConnectionState(ConnectionStates.AdapterConnected);
                    break;
                }
                case CANAvailable:
                    canAvailable = ByteUtils.toBoolean(response[++i]);
                    notifyDataChanged();
                    break;
                case GetSleepMode:
                    sleepMode = RenteDex.SleepModes.forValue(response[++i]);
                    notifyDataChanged();
                    break;
                case GetLedBrightness:
                    ledBrightness = response[++i];
                    notifyDataChanged();
                    break;
                case GetPerformanceMode:
                    performanceMode = ByteUtils.toBoolean(response[++i]);
                    notifyDataChanged();
                    break;
                case PGNData:
                    // Each accepted PGN frame also lets requestDeviceIds check whether the VIN or
                    // component ID has arrived.
                    if (j1939Device.receive(response)) {
                        dataReceived = true;
                        requestDeviceIds();
                        notifyDataChanged();
                    }
                    break;
                case PIDData:
                    if (j1587Device.getData(response)) {
                        dataReceived = true;
                        notifyDataChanged();
                    }
                    break;

                case GetMessage:
                    // The message id is in byte 1, and the text runs from byte 2 on.
                    messageId = MessageIds.forValue(response[++i]);
                    messageText = ByteUtils.getString(response, i + 1);
                    handleMessageId();
                    notifyDataChanged();
                    break;
                case Authenticate: {
                    // A frame too short for the result byte throws inside the inner try and counts
                    // as not authenticated. The Version request is sent either way.
                    i++;
                    try {
                        authenticated = ByteUtils.toBoolean(response[i]);
                    } catch (Exception ex) {
                        authenticated = false;
                    }
                    requestVersion();
                    break;
                }
                case IsConnected:
                    // The adapter reports the link is up, which starts the handshake.
                    sendAppVersion();
                    break;
                case AppVersion: {
                    // The reply cancels the one-second fallback timer from sendAppVersion, so
                    // credentials are sent here once instead of also from AuthTask.
                    appVersionKnown = ByteUtils.toBoolean(response[++i]);
                    if (appVersionTimer != null) {
                        appVersionTimer.cancel();
                        appVersionTimer.purge();
                        this.appVersionTimer = null;
                    }
                    sendAuthenticate();
                    break;
                }
                case BusyWait:
                    // Stored on Comm; HeartbeatTask skips sending while it is above 0.
                    int value = ByteUtils.getInt(response, ++i);
                    comm.busyWait = value;
                    break;
                case IsRebooting:
                    RebootReasons reason = RebootReasons.forValue(response[++i]);

                    // Reads and discards the text after the reason byte.
                    ByteUtils.getString(response, ++i);

                    // An adapter reboot starts a reconnect named after the reason, for example
                    // "Heartbeat".
                    startReconnect(reason.toString());
                    break;
                case Heartbeat:
                    // While not connected, a heartbeat that comes before any AppVersion reply
                    // restarts the handshake.
                    if (!connected && !appVersionKnown) sendAppVersion();
                    updateHeartbeat();
                    // Prevent integer overflow
                    if (++heartbeatCount == Integer.MAX_VALUE) heartbeatCount = 0;
                    notifyDataChanged();
                    break;
                case GetIgnoreDatabus:
                    // The adapter's stored setting replaces the shared mask.
                    ignoredDatabuses = IgnoreDatabuses.forValue(response[++i]);
                    notifyDataChanged();
                    break;
                default: // Blank
                    break;
            }
        } catch (Exception ex) {
            reportError(ex);
            return false;
        }
        return true;
    }

    /**
     * Clears the per-connection identity flags so the VIN and component ID are fetched again. It
     * then sends the first bus request, drops leftover fuel and hours timers, pushes the ignore
     * setting and starts the heartbeat. Adapters below feature level 4 count as authenticated
     * without checking credentials.
     */
    private void onConnected() {
        connected = true;
        timerRunning = false;
        J1939.vehicleIdReceived = false;
        J1939.componentIdReceived = false;
        j1587Device.vinReceived = false;
        j1587Device.componentIdReceived = false;
        if (!featureLevel4) authenticated = true;

        comm.onConnected();

        // J1939 global PGNs are requested unless the mask is J1939; only then is the J1587 engine
        // multi-section request used instead.
        if (ignoredDatabuses != IgnoreDatabuses.J1939) j1939Device.requestGlobalPgns();
        else j1587Device.requestMultiSection(J1587.MIDs.Engine);
        cancelFuelTimer();
        cancelHoursTimer();
        sendIgnoreDatabus();
        if (reconnecting) onReconnected();
        else setConnectionState(ConnectionStates.AdapterConnected);

        // Each connect starts a new heartbeat timer, and disconnect cancels it.
        startHeartbeatTimer();
    }

    private void startHeartbeatTimer() {
        heartbeatTimer = new Timer();
        HeartbeatTask heartbeatTask = new HeartbeatTask();
        // The first heartbeat goes out after 1 s, then one every 1 s.
        heartbeatTimer.schedule(heartbeatTask, 1000, 1000);
    }

    private void onReconnected() {
        reconnecting = false;
        setConnectionState(ConnectionStates.Reconnected);
    }

    /**
     * An empty hook, called when a link drops with no reconnect pending and from reconnect().
     */
    private void onNotConnected() {

    }

    /**
     * Gives the Comm link a 5 s timeout, restarts its timer and sends the adapter its heartbeat
     * timeout.
     */
    private void prepareAdapter() {
        int commTimeoutMs = 5 * 1000;
        comm.timeout = commTimeoutMs;
        comm.resetTimeout();
        sendHeartbeatTimeout();
    }

    private void sendHeartbeatTimeout() {
        if (comm == null) return;
        byte[] data = new byte[2];
        data[0] = (byte) BFIDs.SetHeartbeatTimeout.getValue();
        // Sends the value 5 as the heartbeat timeout byte.
        data[1] = 5;
        comm.sendData(data);
    }

    /**
     * Sends the two app version bytes and arms a fallback: if no AppVersion reply cancels the
     * timer within 1 s, AuthTask sends the credentials anyway. With a period of Long.MAX_VALUE ms,
     * the task runs once in practice.
     */
    private void sendAppVersion() {
        if (appVersionTimer != null) appVersionTimer.cancel();
        appVersionTimer = new Timer();
        AuthTask authTask = new AuthTask();
        appVersionTimer.schedule(authTask, 1000, Long.MAX_VALUE);

        byte[] data = new byte[3];
        data[0] = (byte) BFIDs.AppVersion.getValue();
        data[1] = appVersion[0];
        data[2] = appVersion[1];
        comm.sendData(data);

    }

    private class AuthTask extends TimerTask {
        @Override
        public void run() {
            sendAuthenticate();
        }
    }

    /**
     * Sends the mask ordinal as one byte, for example 3 when both buses are ignored.
     */
    public void sendIgnoreDatabus() {
        if (comm == null) return;
        byte[] data = new byte[2];
        data[0] = (byte) BFIDs.SetIgnoreDatabus.getValue();
        data[1] = (byte) ignoredDatabuses.ordinal();
        comm.sendData(data);
    }

    /**
     * buildCredentials leaves byte 0 free, and the Authenticate code is written into it here.
     */
    private void sendAuthenticate() {

        byte[] creds = buildCredentials(authUser, authPassword);
        creds[0] = (byte) BFIDs.Authenticate.getValue();
        comm.sendData(creds);
    }

    /**
     * Builds [code slot, user length, user bytes, password length, password bytes]. Example: "ab"
     * and "xyz" give 8 bytes: 0, 2, 'a', 'b', 3, 'x', 'y', 'z'. Returns null if encoding throws.
     */
    private byte[] buildCredentials(String user, String pass) {
        try {
            int length = 1;
            byte[] data = new byte[user.length() + pass.length() + 3];
            byte[] userArray = user.getBytes("UTF-8");
            data[length] = (byte) userArray.length;
            for (byte aUserArray : userArray) data[++length] = aUserArray;
            byte[] passArray = pass.getBytes("UTF-8");
            data[++length] = (byte) passArray.length;
            for (byte aPassArray : passArray) data[++length] = aPassArray;
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Disconnects without asking Comm to stop scanning.
     */
    public void disconnect() {
        disconnect(false);
    }

    /**
     * The order matters. Timers stop first so no task sends during teardown, and the read loop is
     * drained. Then a reboot is requested and given 200 ms to go out before Comm disconnects.
     * Without a Comm, only the Disconnected state is reported.
     */
    public void disconnect(boolean stopScan) {
        try {
            connected = false;
            cancelInitTimer();
            cancelFuelTimer();
            cancelHoursTimer();
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
            waitForDataThread();

            if (comm != null) requestReboot();

            ByteUtils.sleep(200);
            if (comm != null) comm.disconnect(stopScan);
            else setConnectionState(RenteDex.ConnectionStates.Disconnected);

        } catch (Exception ex) {
            reportErrorWithContext("BFAdapter.Disconnect", ex);
        }
    }

    /**
     * Comm's reconnecting flag is set before disconnect and this object's flag after it. connect
     * then runs on a new ConnectThread, and a later Version reply ends the attempt through
     * onReconnected.
     */
    private void beginReconnect(String reason) {
        reconnectReason = reason;
        comm.reconnecting = true;
        disconnect();
        reconnecting = true;
        setConnectionState(ConnectionStates.Reconnecting);
        startConnectThread();

    }

    private void startReconnect(String reason) {
        beginReconnect(reason);
    }

    /**
     * Ends a failed reconnect: clears the flag, disconnects and reports NotReconnected.
     */
    private void reconnect() {
        reconnecting = false;
        disconnect();
        onNotConnected();
        setConnectionState(ConnectionStates.NotReconnected);
    }

    /**
     * Runs on each heartbeat reply once at least one notification has arrived, counting heartbeats
     * in a window of heartbeatLimit. A fourth notification inside the window requests a reboot;
     * reaching 10 heartbeats first resets both counts. Example: if the fourth notification lands
     * while heartbeatCounter is 6, the reboot is requested. The counter check runs first, so at 10
     * the window resets instead.
     */
    private void updateHeartbeat() {

        if (notificationCount == 0) return;

        if (heartbeatCounter >= heartbeatLimit) {
            notificationCount = 0;
            heartbeatCounter = 0;
        } else if (notificationCount >= rebootThreshold) {
            requestReboot();
            notificationCount = 0;
            heartbeatCounter = 0;
        } else {
            heartbeatCounter++;
        }

        lastNotificationCount = notificationCount;
    }

    /**
     * A message with no id and no text is ignored. Otherwise the text, or the id name when the
     * text is empty, becomes statusMessage, and Notification ids feed the reboot counter.
     */
    private void handleMessageId() {
        if (messageId == MessageIds.None && "".equals(messageText)) return;

        String message = "".equals(messageText) ? messageId.toString() : messageText;

        switch (messageId) {
            case Reboot:
                message = "RenteDex Rebooted - " + message;
                break;
            case Notification:
                notificationCount++;
                break;
            default: // Blank
        }
        // The message is already copied to the local, so statusMessage keeps it while messageId
        // and messageText reset.
        clearMessage();
        statusMessage = message;
    }

    /**
     * Called after each accepted PGN frame. With extendedTimeouts and the 2000 ms interval, it
     * stops initTimer and requests identity again; requestIdentity then sets 15000, so the branch
     * is not taken again while extendedTimeouts stays set. Once the VIN is set, the VehicleId
     * request is removed and requestIdentity moves on to the component ID. Once that arrives, its
     * request is removed too. Each flag makes its step run once.
     */
    private void requestDeviceIds() {
        if (extendedTimeouts && dataIntervalMs == 2000) {
            cancelInitTimer();
            requestIdentity();
            return;
        }
        if (Truck.vin != "" && !vehicleIdRequested) {
            vehicleIdRequested = true;
            j1939Device.removePgn(J1939.Sources.Engine, J1939.PGNs.VehicleId);
            requestIdentity();
            return;
        }
        if (J1939.componentIdReceived && !componentIdRequested) {
            componentIdRequested = true;
            j1939Device.removePgn(J1939.Sources.Engine, J1939.PGNs.ComponentId);
        }
    }

    /**
     * Requests diagnostic codes from the engine source on both buses.
     */
    public void requestDtcs() {
        requestDtcsFor(J1939.Sources.Engine.getValue(),
                J1587.MIDs.Engine.getValue());
    }

    /**
     * Each bus uses the bitmask test, so Both skips both requests.
     */
    public void requestDtcsFor(int j1939Source, int j1587Source) {
        if (!isJ1939Ignored())
            j1939Device.requestOnceById(j1939Source,
                    J1939.PGNs.DM1.getValue());
        if (!isJ1708Ignored())
            j1587Device.requestOnceForPid(j1587Source,
                    J1587.PIDs.Diagnostics);
    }

    public void requestVersion() {
        comm.sendRequest(BFIDs.Version);
    }

    public void requestLedBrightness() {
        comm.sendRequest(BFIDs.GetLedBrightness);
    }

    /**
     * Also sent by disconnect before the link closes, and by updateHeartbeat.
     */
    public void requestReboot() {
        comm.sendRequest(BFIDs.Reboot);
    }

    public void requestMessage() {
        comm.sendRequest(BFIDs.GetMessage);
    }

    public void clearMessage() {
        messageId = MessageIds.None;
        messageText = "";
    }

    public void requestSleepMode() {
        comm.sendRequest(BFIDs.GetSleepMode);
    }

    /**
     * Source address that requestIdentity passes when requesting the VehicleId and ComponentId
     * PGNs.
     */
    private int j1939Source;
    private int j1587Source;

    public void requestTemperatures() {
        requestTemperaturesData(0L);
    }

    /**
     * The request*Data methods share this shape. The interval is raised to minTimeoutMs. J1939
     * requests go out whenever ignoredDatabuses is not J1939, and J1587 requests whenever it is
     * not J1708. Example: interval 0 with minTimeoutMs 500 sends every request at 500.
     */
    public void requestTemperaturesData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.EngineTemp, interval);
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.InletExhaustCond,
                    interval);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.OilTemp,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.CoolantTemp,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.IntakeTemp,
                    interval);
        }
    }

    public void requestPressures() {
        requestPressuresData(0L);
    }

    public void requestPressuresData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.EngineFluidLevPres,
                    interval);
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.InletExhaustCond,
                    interval);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.OilPressure,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.IntakePressure,
                    interval);
        }
    }

    public void requestDistance() {
        requestDistanceData(0L);
    }

    public void requestDistanceData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.VehicleDist,
                    interval);
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.HiResVehicleDist,
                    interval);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708)
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.Distance,
                    interval);
    }

    private Timer heartbeatTimer;

    /**
     * Sends a heartbeat request. It skips when not connected, while the adapter has asked for a
     * busy wait, or while an earlier run is still sending. The flag is cleared on failure too, so
     * one error does not block later heartbeats.
     */
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!connected) return;
                if (comm.busyWait > 0) return;
                if (heartbeatBusy) return;

                heartbeatBusy = true;
                comm.sendRequest(BFIDs.Heartbeat);
                heartbeatBusy = false;
            } catch (Exception ex) {
                heartbeatBusy = false;
            }
        }
    }

    /**
     * These setters write static Comm fields, so they affect every Comm link, current and future.
     */
    public void setRetryDelay(int value) {
        Comm.retryDelay = value;
    }

    public void setCommTimeout(int value) {
        Comm.commTimeout = value;
    }

    public void setCommFlag(boolean value) {
        Comm.commFlag = value;
    }

    /**
     * Runs InitTask at once and then every dataIntervalMs. Each run calls requestIdentity, which
     * no longer starts a timer because initTimer is now set.
     */
    private void startInitTimer() {
        initTimer = new Timer();
        InitTask initTask = new InitTask();
        initTimer.schedule(initTask, 0, dataIntervalMs);
    }

    /**
     * Replaces any running fuel timer; the task first runs immediately.
     */
    private void scheduleFuel(long interval) {
        cancelFuelTimer();
        fuelTimer = new Timer();
        //Set the schedule function and rate
        FuelRequestTask fuelRequestTask = new FuelRequestTask(interval);
        fuelTimer.schedule(fuelRequestTask, 0, interval);
    }

    /**
     * Runs HoursRequestTask at once and then every interval.
     */
    private void scheduleHours(long interval) {
        hoursTimer = new Timer();
        //Set the schedule function
        HoursRequestTask hoursRequestTask = new HoursRequestTask(interval);
        hoursTimer.schedule(hoursRequestTask, 0, interval);
    }

    /**
     * Requests the VIN first, and the component ID once the VIN is known, on each bus the mask
     * allows. Each request repeats every dataIntervalMs: 2000, or 15000 with extendedTimeouts.
     * Without feature level 7, the first call only starts initTimer and returns; the timer's runs
     * then make the requests.
     */
    private void requestIdentity() {
        dataIntervalMs = defaultTimeoutMs;
        if (extendedTimeouts) dataIntervalMs = 15000;

        if (!featureLevel7 && initTimer == null) {
            startInitTimer();
            return;
        }

        if (Truck.vin == "") {
            vehicleIdRequested = false;
            if (ignoredDatabuses != IgnoreDatabuses.J1939) {
                j1939Device.requestPgnBySource(j1939Source, J1939.PGNs.VehicleId,
                        dataIntervalMs, true);
            }
            if (ignoredDatabuses != IgnoreDatabuses.J1708) {
                j1587Device.requestPidPeriodic(J1587.MIDs.Engine.getValue(), J1587.PIDs.VIN,
                        dataIntervalMs, true);
            }
        } else if (!J1939.componentIdReceived) {
            componentIdRequested = false;
            if (ignoredDatabuses != IgnoreDatabuses.J1939) {
                j1939Device.requestPgnBySource(j1939Source, J1939.PGNs.ComponentId,
                        dataIntervalMs, true);
            }
            if (ignoredDatabuses != IgnoreDatabuses.J1708) {
                j1587Device.requestPidPeriodic(J1587.MIDs.Engine.getValue(),
                        J1587.PIDs.ComponentId, dataIntervalMs, true);
            }
        }
    }

    /**
     * Requests cruise control data.
     */
    public void requestCruiseControl() {
        requestCruiseControl(0);
    }

    public void requestCruiseControl(long interval) {

        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestOnce(J1939.Sources.Global,
                    J1939.PGNs.CruiseControlVehSpeed);

            // Only the speed-setup PGN repeats, at 1000 ms; the vehicle-speed PGN and the J1587
            // PIDs are each requested once.
            int minRequestRate = 1000; // Limit rate to 1 second
            j1939Device.requestPgn(J1939.Sources.Engine,
                    J1939.PGNs.CruiseControlSpeedSetup, minRequestRate, true);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestOnceFromMid(J1587.MIDs.Engine, J1587.PIDs.Speed);
            j1587Device.requestOnceFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.ParkingBrake);
            j1587Device.requestOnceFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.CruiseControl);
            j1587Device.requestOnceFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.CruiseSetSpeed);
            j1587Device.requestOnceFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.CruiseSwitches);
        }
    }

    public void requestEngineSpeed() {
        requestEngineSpeedData(0L);
    }

    public void requestEngineSpeedData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939)
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.EEC1, interval);
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.RPM,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.PctTorque, interval);
        }
    }

    public void requestLoad() {
        requestLoadData(0L);
    }

    public void requestLoadData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939)
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.EEC2, interval);
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.PctLoad,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.AccPedPos,
                    interval);
        }
    }

    public void requestBrakes() {
        requestBrakesData(0L);
    }

    public void requestBrakesData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939)
            j1939Device.requestInterval(J1939.Sources.Global, J1939.PGNs.Brakes,
                    interval);
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.BrakeAppPressure, interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.BrakePrimaryPressure, interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.BrakeSecondaryPressure, interval);
        }
    }

    public void requestCharging() {
        requestChargingData(0L);
    }

    public void requestChargingData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939)
            j1939Device.requestInterval(J1939.Sources.Engine,
                    J1939.PGNs.VehicleElectricalPower, interval);
        if (ignoredDatabuses != IgnoreDatabuses.J1708)
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.Charging, interval);
    }

    /**
     * Hours default to a 1000 ms interval rather than 0.
     */
    public void requestHours() {
        requestHoursData(1000L);
    }

    /**
     * The interval is at least the larger of minTimeoutMs and 1000. Without feature level 7 and
     * with no init or hours timer running, the first call only starts the hours timer. Its task
     * calls back here, finds hoursTimer set and sends the requests each period.
     */
    public void requestHoursData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (interval < defaultIntervalMs) interval = defaultIntervalMs;
        if (!featureLevel7 && initTimer == null && hoursTimer == null) {
            scheduleHours(interval);
            return;
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestPgn(J1939.Sources.Engine,
                    J1939.PGNs.EngineHoursRevolutions, interval, true);
            j1939Device.requestPgn(J1939.Sources.Engine, J1939.PGNs.IdleOperation,
                    interval, true);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPidFromMid(J1587.MIDs.Engine, J1587.PIDs.TotalHours,
                    interval, true);
            j1587Device.requestPidFromMid(J1587.MIDs.Engine, J1587.PIDs.IdleHours,
                    interval, true);
        }
    }

    public void requestCoolantLevel() {
        requestCoolantLevelData(0L);
    }

    public void requestCoolantLevelData(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (ignoredDatabuses != IgnoreDatabuses.J1939)
            j1939Device.requestInterval(J1939.Sources.Engine,
                    J1939.PGNs.EngineFluidLevPres, interval);
        if (ignoredDatabuses != IgnoreDatabuses.J1708)
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.CoolantLevel, interval);
    }

    public void requestFuelData() {
        requestFuelRate(0L);
    }

    /**
     * interval is floored at minTimeoutMs for the rate and economy requests, while usedInterval is
     * floored at 1000 for fuel used. Example: 0 with minTimeoutMs 500 gives 500 and 1000. Without
     * feature level 7 and no init timer, only the fuel timer starts. With an init timer running,
     * the requests go out and the fuel timer still starts.
     */
    public void requestFuelRate(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        long usedInterval = defaultIntervalMs;
        if (interval >= defaultIntervalMs) usedInterval = interval;
        if (!featureLevel7 && initTimer == null) {
            scheduleFuel(usedInterval);
            return;
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestInterval(J1939.Sources.Engine,
                    J1939.PGNs.HiResFuelConsumption, interval);
            j1939Device.requestInterval(J1939.Sources.Engine, J1939.PGNs.FuelEconomy,
                    interval);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine, J1587.PIDs.FuelRate,
                    interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.InstFuelEcon, interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.AvgFuelEcon, interval);
            j1587Device.requestPeriodicFromMid(J1587.MIDs.Engine,
                    J1587.PIDs.ThrottlePos, interval);
        }
        requestFuelUsed(usedInterval);
        // For adapters without feature 7, have to request periodically:
        if (!featureLevel7) {
            scheduleFuel(usedInterval);
        }
    }

    /**
     * Requests fuel used and idle data, and FuelRequestTask repeats this each timer period. The
     * interval is at least 1000 ms.
     */
    private void requestFuelUsed(long interval) {
        interval = interval < minTimeoutMs ? minTimeoutMs : interval;
        if (interval < defaultIntervalMs) interval = defaultIntervalMs;
        if (ignoredDatabuses != IgnoreDatabuses.J1939) {
            j1939Device.requestPgn(J1939.Sources.Engine, J1939.PGNs.FuelConsumption,
                    interval, true);
            j1939Device.requestPgn(J1939.Sources.Engine, J1939.PGNs.IdleOperation,
                    interval, true);
        }
        if (ignoredDatabuses != IgnoreDatabuses.J1708) {
            j1587Device.requestPidFromMid(J1587.MIDs.Engine, J1587.PIDs.FuelUsed,
                    interval, true);
            j1587Device.requestPidFromMid(J1587.MIDs.Engine, J1587.PIDs.IdleFuelUsed,
                    interval, true);
        }
    }

    /**
     * Tests bit 0 of the mask ordinal, so it is true for J1708 (1) and Both (3).
     */
    public static boolean isJ1708Ignored() {
        return (ignoredDatabuses.ordinal() & IgnoreDatabuses.J1708.ordinal()) > 0;
    }

    /**
     * Tests bit 1, so it is true for J1939 (2) and Both (3).
     */
    public static boolean isJ1939Ignored() {
        return (ignoredDatabuses.ordinal() & IgnoreDatabuses.J1939.ordinal()) > 0;
    }

    /**
     * Sets or clears bit 0. Example: from J1939 (2), ignoring J1708 gives 1|2 = 3, Both; from
     * Both, un-ignoring gives ~1 & 3 = 2, J1939. Only the shared field changes; sendIgnoreDatabus
     * must run before the adapter sees it.
     */
    public void ignoreJ1708(boolean ignore) {
        if (ignore) {
            ignoredDatabuses = IgnoreDatabuses.forValue(IgnoreDatabuses.J1708.ordinal() | ignoredDatabuses.ordinal());
        } else {
            ignoredDatabuses = IgnoreDatabuses.forValue(~IgnoreDatabuses.J1708.ordinal() & ignoredDatabuses.ordinal());
        }
    }

    /**
     * Does the same for bit 1: from J1708 (1), ignoring J1939 gives 3, and from Both, un-ignoring
     * gives 1.
     */
    public void ignoreJ1939(boolean ignore) {
        if (ignore) {
            ignoredDatabuses = IgnoreDatabuses.forValue(IgnoreDatabuses.J1939.ordinal() | ignoredDatabuses.ordinal());
        } else {
            ignoredDatabuses = IgnoreDatabuses.forValue(~IgnoreDatabuses.J1939.ordinal() & ignoredDatabuses.ordinal());
        }
    }

    /**
     * Stops the running timeout, clears getDataEnabled and polls every 100 ms until DataThread
     * marks itself idle. Does nothing if reading was not enabled.
     */
    private void waitForDataThread() {
        if (getDataEnabled) {
            // Unset timer flag to prevent timeout
            this.timerRunning = false;
            // Unset threaded reading flag and wait for it to
            // exit

            getDataEnabled = false;
            while (!dataThreadIdle) {
                ByteUtils.sleep(100);
            }
        }
    }

    /**
     * The device name and the auto-reconnect flag live in static Comm fields shared by every link.
     */
    public String getDeviceName() {
        return Comm.deviceName;
    }

    public void setDeviceName(String name) {
        Comm.deviceName = name;
    }

    public void setAutoReconnect(boolean value) {
        Comm.autoReconnect = value;
    }

    /**
     * cancel stops the timer thread and purge drops its cancelled tasks. Setting the field to null
     * lets the initTimer and hoursTimer null checks in the request methods start a new timer.
     */
    private void cancelFuelTimer() {
        if (fuelTimer != null) {
            fuelTimer.cancel();
            fuelTimer.purge();
            fuelTimer = null;
        }
    }

    private void cancelHoursTimer() {
        if (hoursTimer != null) {
            hoursTimer.cancel();
            hoursTimer.purge();
            hoursTimer = null;
        }
    }

    private void cancelInitTimer() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer.purge();
            initTimer = null;
        }
    }

    /**
     * This and the other TimerTask classes call back into this instance on each Timer's own
     * thread, not on DataThread.
     */
    private class InitTask extends TimerTask {
        @Override
        public void run() {
            requestIdentity();
        }
    }

    private class FuelRequestTask extends TimerTask {
        private long interval;

        public FuelRequestTask(long iv) {
            interval = iv;
        }

        @Override
        public void run() {
            requestFuelUsed(interval);
        }
    }

    private class HoursRequestTask extends TimerTask {
        private long interval;

        public HoursRequestTask(long iv) {
            interval = iv;
        }

        @Override
        public void run() {
            requestHoursData(interval);
        }
    }

}
