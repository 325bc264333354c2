/*
 * Drives AtDeviceSession's adapter handshake one reply at a time and checks what it sends back and
 * what it reports. Each test feeds reply strings to handleResponse with a RecordingConnection,
 * which keeps every command sent, and a RecordingListener, which keeps event names and errors in
 * arrival order, so comparing those lists checks both the steps taken and their order. The first
 * constructor argument decides the encryption step: with null no AT+ENCRYPT command is sent, true
 * leads to AT+ENCRYPT=ON and false to AT+ENCRYPT=OFF.
 */
package at.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import j1939.J1939ProtocolParser;

public class AtDeviceSessionTest {

    /** Records what the session sends to the adapter. */
    static class RecordingConnection implements DeviceConnection {
        /**
         * Every string the session passes to send, in order; send and isOpen always return true,
         * so the session never sees a closed link or a failed write.
         */
        final List<String> sent = new ArrayList<>();

        public boolean isOpen() {
            return true;
        }

        public boolean send(String message) {
            sent.add(message);
            return true;
        }

        public void run() {
        }
    }

    /**
     * Each callback appends a fixed name, so events records the order in which the session reached
     * its handshake steps; onMessage records too, so a reply parsed as data would show up among
     * them.
     */
    static class RecordingListener implements AtDeviceSession.HandshakeListener {
        final List<String> events = new ArrayList<>();
        final List<IOException> errors = new ArrayList<>();

        public void onMessage(ParsedItem message) { events.add("message"); }
        public void onError(IOException error) { errors.add(error); }
        public void onTemperature() { events.add("temperature"); }
        public void onUptime() { events.add("uptime"); }
        public void onLicensed() { events.add("licensed"); }
        public void onEncryptionEnabled() { events.add("encryption"); }
        public void onInterpreterStart() { events.add("interpreter"); }
        public void onEchoOff() { events.add("echoOff"); }
        public void onAuthenticated() { events.add("authenticated"); }
    }

    @Test
    public void handshakeRunsFromBannerToInterpreterStart() {
        RecordingConnection connection = new RecordingConnection();
        RecordingListener listener = new RecordingListener();
        AtDeviceSession session = new AtDeviceSession(null, "secret", new J1939ProtocolParser(false));
        session.addListener(listener);

        // The nine replies yield the eight commands and six events asserted below, and
        // handleResponse returns null for each, so none of them is handed back as a parsed item.
        for (String reply : new String[]{"VIACONT/CLICKO A1 2.0", "OK", "OK", "ON", "3600", "41", "OK", "OK", "OK"}) {
            assertNull(session.handleResponse(connection, reply));
        }

        // The banner's second and third words become the device id and the firmware version.
        assertEquals("A1", session.getDeviceId());
        assertEquals("2.0", session.getFirmwareVersion());
        assertTrue(session.getAuthenticated());
        // The reply 41 is kept as a Short, and the temperature event is raised once although
        // AT+TEMP=? is sent three times.
        assertEquals(Short.valueOf((short) 41), session.getTemperature());
        // List equality checks both order and completeness, so it also proves that with null no
        // AT+ENCRYPT command is sent.
        assertEquals(List.of("AT+ECHO=OFF", "AT+AUTH=secret", "AT+LICENSE=?", "AT+UPTIME=?", "AT+TEMP=?",
                "AT+TEMP=?", "AT+TEMP=?", "AT+GO"), connection.sent);
        assertEquals(List.of("echoOff", "authenticated", "licensed", "uptime", "temperature", "interpreter"),
                listener.events);
    }

    @Test
    public void refusedPasswordIsReportedAndEncryptionStepFollows() {
        RecordingConnection connection = new RecordingConnection();
        RecordingListener listener = new RecordingListener();
        AtDeviceSession session = new AtDeviceSession(true, "wrong", new J1939ProtocolParser(false));
        session.addListener(listener);

        session.handleResponse(connection, "VIACONT/CLICKO B7 1.4");
        session.handleResponse(connection, "OK");
        // "?" answers AT+AUTH=wrong as a refusal.
        session.handleResponse(connection, "?");

        assertFalse(session.getAuthenticated());
        // The refusal becomes exactly one IOException on the listener, yet the handshake goes on:
        // the last command sent is the encryption step.
        assertEquals(1, listener.errors.size());
        assertEquals("Could not authenticate", listener.errors.get(0).getMessage());
        assertEquals("AT+ENCRYPT=ON", connection.sent.get(connection.sent.size() - 1));
    }

    @Test
    public void encryptionTurnedOffStaysOff() {
        RecordingConnection connection = new RecordingConnection();
        RecordingListener listener = new RecordingListener();
        AtDeviceSession session = new AtDeviceSession(false, "secret", new J1939ProtocolParser(false));
        session.addListener(listener);

        // Banner and three OKs: enough replies to pass echo and authentication and reach the
        // encryption step.
        for (String reply : new String[]{"VIACONT/CLICKO A1 2.0", "OK", "OK", "OK"}) {
            session.handleResponse(connection, reply);
        }

        // With false, the third command (index 2) is AT+ENCRYPT=OFF, where the null case sends
        // AT+LICENSE=? instead.
        assertEquals("AT+ENCRYPT=OFF", connection.sent.get(2));
        assertFalse(session.getEncryptionEnabled());
        assertFalse(listener.events.contains("encryption"));
    }

    @Test
    public void echoRefusalKeepsTheSessionWaiting() {
        RecordingConnection connection = new RecordingConnection();
        RecordingListener listener = new RecordingListener();
        AtDeviceSession session = new AtDeviceSession(null, "secret", new J1939ProtocolParser(false));
        session.addListener(listener);

        session.handleResponse(connection, "VIACONT/CLICKO A1 2.0");
        // "?" to AT+ECHO=OFF raises the error and sends nothing; the following OK then moves the
        // session on to AT+AUTH.
        session.handleResponse(connection, "?");
        session.handleResponse(connection, "OK");

        assertEquals("Could not turn echo off", listener.errors.get(0).getMessage());
        assertEquals(List.of("AT+ECHO=OFF", "AT+AUTH=secret"), connection.sent);
    }
}
