package j1708;

import at.device.DeviceConnection;
import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes SAE J1708 messages carrying SAE J1587 parameters. J1708 is a broadcast bus, so unlike
 * the J1939 and J1979 parsers there is no setup sequence and nothing is requested: each line the
 * adapter forwards is taken as one message in hex (spaces allowed), the MID first, then one or
 * more parameters (PID and data bytes), then the checksum. Lines that are not such a message,
 * such as prompts and OK replies, are ignored, and so are messages whose checksum fails or whose
 * last parameter is cut short. Nothing is reported as an error, since BluetoothService drops the
 * connection on any error.
 */
public class J1708Protocol extends ResponseDispatcher {

	/**
	 * Returns one item per parameter, or null when the line is not a valid message. Example: "80
	 * 54 64 C8" is MID 128 with PID 84 and data 0x64; 0x80 + 0x54 + 0x64 + 0xC8 = 0x200, so the
	 * checksum holds, and the item's value is the raw Long 100.
	 */
	@Override
	public ParsedItem[] handleResponse(DeviceConnection connection, String response) {
		byte[] message = parseHex(response);
		
		// MID, at least one PID and the checksum
		if (null == message || message.length < 3)
			return null;
		
		// The checksum is the two's complement of the sum of the other bytes, so all bytes
		// together sum to 0 modulo 256.
		int sum = 0;
		for (byte b : message)
			sum += b & 0xFF;
		if ((sum & 0xFF) != 0)
			return null;
		
		int mid = message[0] & 0xFF;
		int end = message.length - 1;
		ArrayList<ParsedItem> items = new ArrayList<ParsedItem>();
		
		int i = 1;
		while (i < end) {
			int pid = message[i++] & 0xFF;
			
			// PID 255 extends to page 2: the next byte is the PID less 256, and its length follows
			// the same ranges as on page 1. PID 511 has no defined format.
			int page = 0;
			if (255 == pid) {
				if (i >= end)
					return null;
				page = 256;
				pid = message[i++] & 0xFF;
				if (255 == pid)
					return null;
			}
			
			// J1587 data length by PID range: 0-127 one byte, 128-191 two bytes, 192-253 a count
			// byte and that many bytes. 254 (data link escape) takes the rest of the message.
			int length;
			boolean fixed = true;
			if (pid < 128)
				length = 1;
			else if (pid < 192)
				length = 2;
			else if (pid < 254) {
				if (i >= end)
					return null;
				length = message[i++] & 0xFF;
				fixed = false;
			}
			else {
				length = end - i;
				fixed = false;
			}
			
			if (i + length > end)
				return null;
			
			byte[] data = Arrays.copyOfRange(message, i, i + length);
			i += length;
			
			items.add(parameterItem(mid, page + pid, fixed, data));
		}
		
		ParsedItem[] result = items.toArray(new ParsedItem[items.size()]);
		
		for (ParsedItem item : result)
			notifyMessage(item);
		
		return result;
	}
	
	/**
	 * One- and two-byte parameters become their raw unsigned value as a Long, least significant
	 * byte first as J1587 sends it (no scaling is applied); variable-length ones become their
	 * data in hex, like the raw items of the J1979 parser. The id packs MID and PID, e.g. MID 128
	 * and PID 84 give 0x800054.
	 */
	private ParsedItem parameterItem(int mid, int pid, boolean fixed, byte[] data) {
		Object value;
		String unit;
		
		if (fixed) {
			long raw = 0;
			for (int i = data.length - 1; i >= 0; i--)
				raw = (raw << 8) | (data[i] & 0xFF);
			value = raw;
			unit = "count";
		}
		else {
			String hex = "";
			for (byte b : data)
				hex += String.format("%02X", b & 0xFF);
			value = hex;
			unit = "ASCII";
		}
		
		return new ParsedItem(this,
				((long) mid << 16) | pid,
				value,
				"MID " + mid,
				"PID " + pid,
				"Raw J1587 parameter data",
				unit);
	}
	
	/**
	 * Returns the bytes of a line of hex digit pairs, spaces ignored, or null if anything else is
	 * in it or a digit is left over.
	 */
	private static byte[] parseHex(String response) {
		String hex = response.replace(" ", "");
		
		if (hex.isEmpty() || hex.length() % 2 != 0)
			return null;
		
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		
		return bytes;
	}
}
