/*
 * Checks that J1708Protocol splits a message into one item per parameter, sized by each PID, and
 * returns null for a message whose checksum fails.
 */
package j1708;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import at.device.ParsedItem;

public class J1708ProtocolTest {

    @Test
    public void messageSplitsIntoParametersByPidLength() {
        // The bytes of this message sum to 768, a multiple of 256. The item for PID 190 takes two
        // bytes, 40 1F with the least significant first, giving 8000.
        ParsedItem[] items = new J1708Protocol().handleResponse(null, "80 54 64 BE 40 1F 6E 00 3D");
        assertEquals(3, items.length);
        assertEquals(100L, items[0].getValue());
        assertEquals(8000L, items[1].getValue());
        assertEquals("PID 190", items[1].getLabel());
        assertEquals(0L, items[2].getValue());
    }

    @Test
    public void badChecksumIsIgnored() {
        // These four bytes sum to 513, which is not a multiple of 256.
        assertNull(new J1708Protocol().handleResponse(null, "80 54 64 C9"));
    }
}
