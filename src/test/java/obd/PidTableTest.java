/*
 * Checks that PidTable.decode scales OBD mode 01 answers, given a null connection, the responding
 * header 0x7E8, the mode, the PID and the data bytes. Each test then reads back the value of one
 * returned item, or counts the items returned.
 */
package obd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import at.device.ParsedItem;

public class PidTableTest {

    @Test
    public void engineSpeedIsQuarterRpm() {
        // 0x1AF8 is 6904, and a quarter of that is 1726.
        ParsedItem item = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x0C, new byte[]{0x1A, (byte) 0xF8})[0];
        assertEquals(1726.0, (Double) item.getValue(), 0.0);
    }

    @Test
    public void dtcCountIsTheSevenBitsBelowTheMil() {
        // MIL on with three DTCs stored
        ParsedItem item = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x01, new byte[]{(byte) 0x83, 0, 0, 0})[0];
        // 0x83 has its top bit set for the MIL, and its low seven bits give 3.
        assertEquals(3.0, (Double) item.getValue(), 0.0);
    }

    @Test
    public void timingAdvanceIsHalfTheByteLessSixtyFour() {
        ParsedItem item = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x0E, new byte[]{(byte) 0x90})[0];
        // 0x90 is 144; half of that is 72, and 72 less 64 is 8.
        assertEquals(8.0, (Double) item.getValue(), 0.0);
    }

    @Test
    public void reservedFuelSystemBitsAreTheTopThree() {
        // Fuel system 1 in closed loop: only bit 1 set
        ParsedItem[] items = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x03, new byte[]{0x02, 0});
        assertEquals(1L, items[1].getValue());
        assertEquals(0L, items[5].getValue());
    }

    @Test
    public void aOneByteBank2TrimLeavesBank4Out() {
        // With only one data byte, each of these PIDs decodes to a single item.
        assertEquals(1, PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x08, new byte[]{(byte) 0x80}).length);
        assertEquals(1, PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x09, new byte[]{(byte) 0x80}).length);
    }

    @Test
    public void wideRangeO2CurrentIsOffsetBy128mA() {
        // Lambda 1.0 and no current
        ParsedItem current = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x34, new byte[]{(byte) 0x80, 0, (byte) 0x80, 0})[1];
        assertEquals(0.0, (Double) current.getValue(), 0.0);
    }

    @Test
    public void evapVaporPressureIsInPascals() {
        ParsedItem item = PidTable.decode(null, 0x7E8, (byte) 1, (byte) 0x32, new byte[]{0, 0x10})[0];
        // 0x0010 is 16, and a quarter of that is 4, reported with "Pa" as its source.
        assertEquals(4.0, (Double) item.getValue(), 0.0);
        assertEquals("Pa", item.getSource());
    }
}
