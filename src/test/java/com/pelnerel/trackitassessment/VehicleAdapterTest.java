/*
 * Drives the vehicle adapter screen under Robolectric against a VehicleAdapter that answers like
 * the device, and checks how the app's parsers decode its answers. AdapterSocket shadows every
 * BluetoothSocket: connect hands the socket's pipes to the static adapter and broadcasts ACL
 * connected, and close broadcasts ACL disconnected and clears the static last socket. The screen
 * tests use openVehicleScreen and then connect, which must set AdapterSocket.adapter before the
 * bridge opens the socket. The parser tests skip Bluetooth: talk answers each command a parser
 * sends, and itemsOf records what it hands out. After each test, leaveVehicleScreen waits for the
 * socket to close.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnerel.trackitassessment.vehicle.android.VehicleActivity;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothConnection;
import com.pelnerel.trackitassessment.vehicle.android.bluetooth.BluetoothService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.vehicle.bridge.VehicleBridge;
import at.device.DeviceConnection;
import at.device.ParsedItem;
import at.device.ResponseListener;
import at.device.ResponseDispatcher;
import bg.clicko.vehicle.j1979.J1979ProtocolParser;
import j1939.J1939ProtocolParser;
import standin.vehicle.VehicleAdapter;

/**
 * The vehicle adapter (the stand-in device on the RFCOMM socket): its screen from the sensor
 * settings, the handshake and the licence answer, and from behind the licence check the live
 * values in the page and in the assessment's widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp", shadows = VehicleAdapterTest.AdapterSocket.class)
public class VehicleAdapterTest extends ManagerJobTest {

    /**
     * One address serves both for the device lookup and for the onDeviceFound URL and the
     * saved-state entry that the tests expect.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    /**
     * The adapter within reach: the RFCOMM socket the app opens to it is the stand-in's, and the
     * system announces the link as Android does (ACL connected, ACL disconnected on close).
     */
    @Implements(BluetoothSocket.class)
    public static class AdapterSocket extends ShadowBluetoothSocket {
        /**
         * Robolectric creates the shadow instances itself, so the adapter for the next connect is
         * handed over in a static field and must be set before the socket connects.
         */
        static VehicleAdapter adapter;
        /**
         * The most recently connected socket. It is written on whichever thread connects or closes
         * a socket and is polled by leaveVehicleScreen, hence volatile.
         */
        static volatile BluetoothSocket last;

        /**
         * Robolectric injects the shadowed socket here, so the shadow can read its remote device
         * and compare it with last.
         */
        @RealObject
        BluetoothSocket socket;

        @Implementation
        @Override
        protected void connect() throws IOException {
            // The shadow's own connect runs first so that its streams exist. The sink carries what
            // the app writes to the adapter, and the feeder carries what the adapter writes back
            // to the app.
            super.connect();
            last = socket;
            adapter.attach(getOutputStreamSink(), getInputStreamFeeder());
            announce(BluetoothDevice.ACTION_ACL_CONNECTED);
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            // Read before super.close(), which marks the socket closed; reading it afterwards
            // would announce no disconnect at all.
            boolean linked = isConnected();
            super.close();
            // Only the close that ends the link is announced: the socket's finalizer closes it again
            if (linked) {
                announce(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            }
            // Only the socket that connected last clears the field, so a late close of an older
            // socket cannot make the after-hook stop waiting early.
            if (socket == last) {
                last = null;
            }
        }

        private void announce(String action) {
            // Carries the socket's remote device as EXTRA_DEVICE, as the system's ACL broadcasts
            // do, so receivers can tell which device changed.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, socket.getRemoteDevice()));
        }
    }

    /**
     * Set by openVehicleScreen; it stays null in tests that never open the screen, and the
     * after-hook tears the screen down only when it is set.
     */
    private ActivityController<? extends Activity> vehicleScreen;

    /**
     * The table of values the stand-in adapter answers with (J1939 data bytes, least significant
     * first): 72 km/h, 2500 rpm, 40 % pedal, gear 5, 90 °C, 20 L/h at 3 and on average 2.5 km/L,
     * a 1.5 km trip on 0.5 L (1000 L in all).
     */
    private static VehicleAdapter adapter(String pin) {
        // The adapter is built with the given PIN, and each pgn entry is the reply to a request
        // for that PGN. The pid entry answers OBD mode 01 PID 0D with the byte 0x48, which is 72.
        return new VehicleAdapter(pin)
                .pgn(65265, "FF0048FFFFFFFFFF")
                .pgn(61444, "F07D91204E00F07D")
                .pgn(61443, "FF64FFFFFFFFFFFF")
                .pgn(61445, "FFFFFF82FFFFFFFF")
                .pgn(65262, "82FFFFFFFFFFFFFF")
                .pgn(65266, "900100060005FFFF")
                .pgn(65248, "0C000000CC810100")
                .pgn(65257, "01000000D0070000")
                .pid(0x010D, "48");
    }

    /**
     * The sensor settings' vehicle adapter entry, from MainActivity's menu: the adapter's screen
     * and its page's bridge.
     */
    private VehicleBridge openVehicleScreen() throws Exception {
        // Launches the app, follows it to MainActivity and opens the sensor settings fragment,
        // from which the adapter screen is reached.
        PreferenceFragment sensors = AppStarter.openSettings((MainActivity) AppStarter.next(AppStarter.launch(application).get()).get(),
                "SensorPreferencesFragment");
        // Clicking the preference starts the adapter activity, and AppStarter.next picks up the
        // activity that the click started.
        sensors.findPreference("vehicleAdapter").performClick(sensors.getPreferenceScreen());
        vehicleScreen = AppStarter.next(sensors.getActivity());
        WebView page = vehicleScreen.get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/template.html", shadowOf(page).getLastLoadedUrl());
        // The page and the app talk through the JavaScript interface registered as "ci", so the
        // tests call the same bridge methods that the page calls.
        return (VehicleBridge) shadowOf(page).getJavascriptInterface("ci");
    }

    /**
     * Bluetooth on, the adapter "J1939 CL01" found by the page's search, set up with this PIN and
     * connected: the stand-in on its socket.
     */
    private VehicleAdapter connect(VehicleBridge ci, String pin) throws Exception {
        // Bluetooth has to be enabled for startDiscovery to succeed and for the device lookup to
        // take place.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("J1939 CL01");
        assertTrue(ci.startDiscovery());
        // Discovery results reach the app only through this broadcast, as the system sends them,
        // so the screen sees the device as found.
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        WebView page = vehicleScreen.get().findViewById(R.id.webview);
        // The app reports each found device to the page by loading a javascript: URL that calls
        // onDeviceFound with the device's name and address.
        AppStarter.waitFor("the adapter found", () -> ("javascript:onDeviceFound('J1939 CL01','" + ADDRESS + "')").equals(shadowOf(page).getLastLoadedUrl()));

        // The adapter always expects PIN 1234, so the pin argument alone decides whether
        // authentication succeeds; 9999 fails.
        AdapterSocket.adapter = adapter("1234");
        ci.setupDevice(ADDRESS, pin, false, null, false, false);
        assertEquals(pin, ci.getPreferencesPin());
        // This call leads to the shadowed socket connecting, which attaches the adapter set two
        // lines above.
        ci.connectDevice();
        return AdapterSocket.adapter;
    }

    /**
     * The adapter's interpreter from behind the licence check, as after AT+GO: the app's parser
     * answered by the stand-in, reply by reply, until the condition holds.
     */
    private static void talk(VehicleAdapter adapter, ResponseDispatcher parser, BooleanSupplier until) {
        // Holds the reply lines that are still to be handed to the parser, in the order in which
        // the adapter produced them.
        Deque<String> replies = new ArrayDeque<>();
        DeviceConnection link = new DeviceConnection() {
            public boolean isOpen() { return true; }
            public boolean send(String command) {
                // A command arrives with its trailing carriage return, which trim() removes. The
                // answer is split at CRLF so that the parser gets one line at a time, as it would
                // from the socket.
                for (String reply : adapter.answer(command.trim()).split("\r\n")) replies.add(reply);
                return true;
            }
            public void run() { }
        };
        // The first prompt starts the parser's exchange as if the adapter had just become ready.
        // From then on, each command it sends adds that command's replies.
        replies.add(">");
        // At most 500 lines are fed, so a condition that never holds ends in the failed assertion
        // below instead of a loop without end. If the queue runs dry first, remove() throws
        // NoSuchElementException.
        for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
            parser.handleResponse(link, replies.remove());
        }
        assertTrue("the parser's items", until.getAsBoolean());
    }

    /**
     * The items a parser hands its listeners, by label.
     */
    private static List<String> itemsOf(ResponseDispatcher parser) {
        List<String> items = new ArrayList<>();
        parser.addListener(new ResponseListener() {
            // Each item is recorded as label, formatted value and getSource(), separated by
            // spaces; in the assertions below the last part reads as the unit, as in "Vehicle
            // Speed Sensor 72 km/h". Errors are recorded by their message.
            public void onMessage(ParsedItem item) { items.add(item.getLabel() + " " + VehicleActivity.formatValue(item) + " " + item.getSource()); }
            public void onError(IOException error) { items.add(error.getMessage()); }
        });
        return items;
    }

    @After
    public void leaveVehicleScreen() throws Exception {
        // The link is dropped before the wait below, since the socket closes only after the app
        // lets go of it.
        BluetoothService.disconnect();
        // The app closes the socket about 2 s after it lets go: its announcement belongs to this test
        AppStarter.waitFor("the link closed", () -> AdapterSocket.last == null);
        if (vehicleScreen != null) {
            // The controller takes the activity through its normal teardown, so the next test
            // starts without this screen's receivers.
            vehicleScreen.pause().stop().destroy();
        }
    }

    /**
     * The PIN matches, so authentication passes and the app goes on to ask for the licence.
     * Because the app then drops the device, the adapter evidently did not report a licence.
     */
    @Test
    public void adapterScreenConnectsAndTheUnlicensedAdapterIsDropped() throws Exception {
        VehicleBridge ci = openVehicleScreen();
        VehicleAdapter adapter = connect(ci, "1234");

        AppStarter.waitFor("the licence answer", () -> ShadowToast.showedToast("Device was not licensed"));
        AppStarter.waitFor("the adapter dropped", () -> !BluetoothService.isConnected());
        // received records the command lines that the adapter read from the app; both the AUTH and
        // the LICENSE query have to appear there.
        assertTrue(adapter.received.contains("AT+AUTH=1234"));
        assertTrue(adapter.received.contains("AT+LICENSE=?"));
        assertFalse(ci.isDeviceConnected());
    }

    /**
     * The app sends 9999 while the adapter expects 1234, so the refusal toast comes before any
     * licence query and the link is dropped.
     */
    @Test
    public void wrongPinIsRefused() throws Exception {
        VehicleBridge ci = openVehicleScreen();
        connect(ci, "9999");

        AppStarter.waitFor("the refusal", () -> ShadowToast.showedToast("Could not authenticate"));
        AppStarter.waitFor("the adapter dropped", () -> !BluetoothService.isConnected());
    }

    @Test
    public void aFoundDeviceKeepsItsNameWhenTheScreenIsRecreated() throws Exception {
        VehicleBridge ci = openVehicleScreen();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // A name containing a slash, the same character that the saved entry places between
        // address and name.
        shadowOf(device).setName("J1939/CL01");
        assertTrue(ci.startDiscovery());
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppStarter.waitFor("the adapter found", () -> ("javascript:onDeviceFound('J1939/CL01','" + ADDRESS + "')").equals(
                shadowOf((WebView) vehicleScreen.get().findViewById(R.id.webview)).getLastLoadedUrl()));

        // After the activity is recreated, its saved state must still list the device that was
        // found before, with its full name.
        vehicleScreen.recreate();
        Bundle saved = new Bundle();
        vehicleScreen.saveInstanceState(saved);
        // Each saved entry is the address, a slash and the name, so here the name keeps its own
        // slash: 00:11:22:AA:BB:CC/J1939/CL01.
        assertArrayEquals(new String[]{ADDRESS + "/J1939/CL01"}, saved.getStringArray("devices"));
    }

    @Test
    public void liveParametersReachThePage() throws Exception {
        VehicleBridge ci = openVehicleScreen();
        VehicleActivity screen = (VehicleActivity) vehicleScreen.get();
        // The parser is fed directly with no Bluetooth link, and the screen listens to it as it
        // would behind the licence check.
        J1939ProtocolParser parser = new J1939ProtocolParser(false);
        parser.addListener(screen);

        // The loop runs until the screen has gathered at least 12 values from the PGN table's
        // answers.
        talk(adapter("1234"), parser, () -> screen.getAllValues().size() >= 12);
        AppStarter.waitFor("the feed started", () -> "javascript:onFeedStarted()".equals(
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl()));
        // getParameterValues returns a JSON array of objects with name, value and unit. The loop
        // keeps the last entry named Engine Speed and joins its value and unit.
        JSONArray values = new JSONArray(ci.getParameterValues());
        String engineSpeed = null;
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            if ("Engine Speed".equals(value.getString("name"))) {
                engineSpeed = value.getString("value") + " " + value.getString("unit");
            }
        }
        assertEquals("2500 rpm", engineSpeed);
    }

    @Test
    public void vehicleValuesShowInTheAssessmentWidgets() throws Exception {
        // The preference is set before AssessmentTest.begin, so the assessment starts with it
        // already on.
        prefs.edit().putBoolean("enableTheBluetooth", true).apply();
        AssessmentActivity screen = AssessmentTest.begin(application);
        // Clicking the sensors area opens the readings dialog, which ShadowDialog then returns as
        // the latest dialog.
        screen.findViewById(R.id.linearLayoutSensors).performClick();
        android.app.Dialog readings = ShadowDialog.getLatestDialog();
        J1939ProtocolParser parser = new J1939ProtocolParser(false);
        parser.addListener(screen);

        TextView instantFuel = readings.findViewById(R.id.instant_fuel_value);
        // Instant fuel is the value the loop waits for: the table gives it as 3 and the dialog
        // shows it with the unit kpl. By the time it appears, the other readings checked below
        // have arrived as well.
        talk(adapter("1234"), parser, () -> "3 kpl".equals(instantFuel.getText().toString()));
        assertEquals("5", ((TextView) readings.findViewById(R.id.current_gear)).getText().toString());
        assertEquals("72 kph", ((TextView) readings.findViewById(R.id.speed_value)).getText().toString());
        assertEquals("2500 rpm", ((TextView) readings.findViewById(R.id.rpm_value)).getText().toString());
        assertEquals("90 C", ((TextView) readings.findViewById(R.id.coolent_temp_value)).getText().toString());
        assertEquals("20 lph", ((TextView) readings.findViewById(R.id.fuel_rate_value)).getText().toString());
        assertEquals("2.5 kpl", ((TextView) readings.findViewById(R.id.average_fuel_value)).getText().toString());
        assertEquals("1.5 km", ((TextView) readings.findViewById(R.id.distance_value)).getText().toString());
        View widgets = screen.findViewById(R.id.linearLayoutSensors);
        // The widgets format differently from the dialog: distance with three decimals (1.5 km as
        // 1.500), fuel used with five (0.5 L as 0.50000), and the pedal with two decimals and a
        // percent sign.
        assertEquals("1.500", ((TextView) widgets.findViewById(R.id.disatnce_travelled)).getText().toString());
        assertEquals("0.50000", ((TextView) widgets.findViewById(R.id.fuel_used_reading)).getText().toString());
        assertEquals("40.00%", ((TextView) widgets.findViewById(R.id.textViewPedalValue)).getText().toString());
        // The distance widget is visible once distance values have arrived.
        assertEquals(View.VISIBLE, widgets.findViewById(R.id.distanceWidget).getVisibility());
    }

    @Test
    public void requestedPgnIsAnsweredAndDecoded() {
        J1939ProtocolParser parser = new J1939ProtocolParser(false);
        List<String> items = itemsOf(parser);
        AtomicBoolean answered = new AtomicBoolean();
        // queuePgnRequests accepts the request for PGN 65257 and runs the callback once it has
        // been answered, so answered tells talk when to stop.
        assertTrue(parser.queuePgnRequests(() -> answered.set(true), 65257));

        talk(adapter("1234"), parser, answered::get);
        // The table's 65257 entry is the 1000 L total and the 0.5 L trip; the item list is the
        // failure message, to show what arrived instead.
        assertTrue(items.toString(), items.contains("Engine Total Fuel Used 1000 L"));
        assertTrue(items.contains("Engine Trip Fuel 0.5 L"));
    }

    @Test
    public void obdPidAnswerIsDecoded() {
        J1979ProtocolParser parser = new J1979ProtocolParser();
        List<String> items = itemsOf(parser);
        AtomicBoolean answered = new AtomicBoolean();
        // 0x010D is mode 01, PID 0D. The adapter answers it with 0x48, which is 72, and the parser
        // reports that as km/h.
        assertTrue(parser.queuePids(() -> answered.set(true), 0x010D));

        talk(adapter("1234"), parser, answered::get);
        assertTrue(items.toString(), items.contains("Vehicle Speed Sensor 72 km/h"));
    }

    @Test
    public void obdAnswerOverSeveralFramesIsDecoded() {
        J1979ProtocolParser parser = new J1979ProtocolParser();
        List<String> items = itemsOf(parser);
        AtomicBoolean answered = new AtomicBoolean();
        assertTrue(parser.queuePids(() -> answered.set(true), 0x010D));
        // The first query takes the parser through its exchange with the adapter, so the frames
        // below reach a parser that is past its setup.
        talk(adapter("1234"), parser, answered::get);

        // The ECU name (mode 09, PID 0A): 21 bytes after mode and PID, a first frame and three
        // consecutive ones, the last padded with zeros as the adapter prints it
        for (String frame : new String[]{"7E81017490A01454E47", "7E821494E452D414243", "7E82244454647484950", "7E8234A4B4C00000000"}) {
            // The frames are fed without a connection, because they are answers and no command
            // needs to be sent.
            parser.handleResponse(null, frame);
        }
        // The first frame's 1017 gives a length of 0x17, which is 23 bytes: 49 and 0A, then 21
        // value bytes spread as 4, 7, 7 and 3 over the four frames. The length lets the parser
        // drop the last frame's four zero bytes.
        assertTrue(items.toString(), items.contains("$0A 01454E47494E452D414243444546474849504A4B4C ASCII"));
    }

    @Test
    public void linesSplitAcrossReadsArriveWhole() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The adapter monitoring the bus: two frames, the first read ending within the second
        AdapterSocket.adapter = new VehicleAdapter("1234") {
            @Override
            public void attach(InputStream in, OutputStream out) {
                new Thread(() -> {
                    try {
                        // The first write ends partway into the second frame's header, so the
                        // reader's first read holds a whole line and the start of the next one.
                        out.write("18FEEE0082FFFFFFFFFFFFFF\r\n18F004".getBytes());
                        // The pause keeps the tail of the second frame out of the same read as its
                        // start.
                        Thread.sleep(500);
                        out.write("00F07D91204E00F07D\r\n".getBytes());
                    } catch (Exception e) {
                        // the link closed
                    }
                }).start();
            }
        };
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        // The dispatcher only records the lines it receives and returns no items, so the assertion
        // below sees exactly how the connection split the stream.
        BluetoothConnection link = new BluetoothConnection(device, new ResponseDispatcher() {
            public ParsedItem[] handleResponse(DeviceConnection connection, String line) {
                lines.add(line);
                return null;
            }
        });
        assertTrue(link.connect());
        // run() reads until the link closes, so it gets its own thread while this thread waits for
        // the lines.
        new Thread(link::run).start();

        AppStarter.waitFor("both frames", () -> lines.size() >= 2);
        link.disconnect();
        // The two reads make up one line: 18F004 followed by 00F07D91204E00F07D.
        assertEquals(List.of("18FEEE0082FFFFFFFFFFFFFF", "1889CA954A4AB93CA5E763CC"), lines);
    }
}
