/*
 * Checks J1939ProtocolParser over a connection that records every command it sends.
 * initializedParser feeds the replies of a J1939 adapter in order, so that each reply makes the
 * parser send its next command. The tests then feed broadcast and transport frames to that parser
 * and look up the items it returns by label.
 */
package j1939;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import at.device.DeviceConnection;
import at.device.ParsedItem;

public class J1939ProtocolParserTest {

    private final List<String> sent = new ArrayList<>();

    private final DeviceConnection connection = new DeviceConnection() {
        public boolean isOpen() { return true; }
        public boolean send(String message) { sent.add(message); return true; }
        public void run() { }
    };

    /** Answers the adapter's initialization (ATZ ... ATDP) as an ELM-style J1939 adapter does. */
    private J1939ProtocolParser initializedParser() {
        J1939ProtocolParser parser = new J1939ProtocolParser(false);
        // There are twelve replies for ten commands; the order of the commands in the sent list is
        // the one that initializationReachesMonitoring asserts.
        for (String reply : new String[]{">", ">", "OK", ">", ">", ">", ">", ">", ">", ">", "SAE J1939 (CAN 29/250)", ">"})
            parser.handleResponse(connection, reply);
        return parser;
    }

    private static ParsedItem find(ParsedItem[] items, String label) {
        for (ParsedItem item : items)
            if (label.equals(item.getLabel()))
                return item;
        // A missing label fails the test and names that label.
        throw new AssertionError("no item " + label);
    }

    @Test
    public void initializationReachesMonitoring() {
        initializedParser();
        // The trailing bare carriage return is the last command sent once the protocol report has
        // been read.
        assertEquals(List.of("ATZ\r", "ATE0\r", "ATSPA\r", "ATCSM1\r", "ATH1\r", "ATS0\r", "ATRV\r", "00FEEE1\r",
                "ATDP\r", "\r"), sent);
    }

    @Test
    public void broadcastFramesDecodeToScaledSignals() {
        J1939ProtocolParser parser = initializedParser();

        // Here the identifier 18FEEE00 carries PGN 0xFEEE, which is 65262. Its first data byte,
        // 0x8C, is 140, and after the offset of 40 this gives 100.
        ParsedItem[] coolant = parser.handleResponse(connection, "18FEEE008CFFFFFFFFFFFFFF");
        assertEquals(1, coolant.length);
        assertEquals(100.0, (Double) coolant[0].getValue(), 0.0);

        // In PGN 0xF004, 0x91 is 145, and minus 125 this gives a torque of 20. The engine speed
        // bytes 20 4E, least significant first, make 20000, and at 0.125 rpm each this gives 2500.
        ParsedItem[] engine = parser.handleResponse(connection, "0CF00400F07D91204E00F07D");
        assertEquals(2500.0, (Double) find(engine, "Engine Speed").getValue(), 0.0);
        assertEquals(20.0, (Double) find(engine, "Actual Engine - Percent Torque").getValue(), 0.0);
    }

    @Test
    public void notAvailableValuesAreDropped() {
        ParsedItem[] items = initializedParser().handleResponse(connection, "18FEEE00FFFFFFFFFFFFFFFF");
        // A frame of only FF bytes may yield null or an empty array, and both count as no items.
        assertEquals(0, items == null ? 0 : items.length);
    }

    @Test
    public void driverIdentificationWithOneDriverIsDecoded() {
        J1939ProtocolParser parser = initializedParser();
        // The announcement (BAM) of 6 bytes in 1 frame for PGN 65131, then the text "SMITH*": one
        // driver, the second field empty
        parser.handleResponse(connection, "18ECFF0020060001FF6BFE00");
        ParsedItem[] items = parser.handleResponse(connection, "18EBFF0001534D4954482AFF");
        assertEquals("SMITH", find(items, "Driver 1 identification").getValue());
        // No text follows the asterisk, so the second driver comes out as an empty string, not as
        // a missing item.
        assertEquals("", find(items, "Driver 2 identification").getValue());
    }
}
