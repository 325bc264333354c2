package app.util.codec;

import java.io.PrintStream;

/**
 * This class writes byte array in hexadecimal format.
 */
public class HexDump {
	private static final String lineSeparator;
	private static final int lineSeparatorLength;
	/**
	 * 48 spaces, enough to blank all 16 hex slots of 3 characters each.
	 */
	private static final char[] padding = { ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
			' ', ' ' };

	static {
		lineSeparator = System.getProperty("line.separator");
		lineSeparatorLength = lineSeparator.length();
	}

	/**
	 * Writes byte array to PrintStream in hexadecimal format.
	 * 
	 * @param out
	 *            the print stream (not null)
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            the starting index in the byte array
	 * @param length
	 *            the length of the bytes
	 */
	public static void dump(PrintStream out, byte[] buf, int offset, int length) {

		if (length == 0)
			return;

		int mod = (length % 16);

		// each line: offset, ':', 16 hex values, two spaces, ascii dump in '|' and a line separator
		int charsize = (74 + lineSeparatorLength);
		// For example, 20 bytes give 2 lines.
		int lines = (mod != 0) ? (length / 16) + 1 : (length / 16);
		char[] chars = new char[lines * charsize];

		char[] ascii = new char[16];
		int index = 0;
		int location = 0;

		do {

			// The offset column counts from the start of the dumped range, not from buf[0]. Only 5
			// hex digits are kept.
			writeHex(index, chars, location, 5); // offset
			location += 5;
			chars[location++] = ':';// starting
			char c;
			do {

				// Reached only on a final partial line. The remaining 16 - mod slots are padded in
				// both the hex and ascii columns.
				if (index == length) {// we are past end of buffer
					int l = 16 - mod;

					System.arraycopy(padding, 0, chars, location, l * 3);// padding
					location += l * 3;
					System.arraycopy(padding, 0, ascii, mod, l);// padding

					break;
				}

				// adding leading space
				chars[location++] = ' ';

				int x = buf[index + offset] & 0xff; // current byte

				writeHex(x, chars, location, 2);// writing hex value

				location += 2;

				c = (char) x;// ascii equivalent
				// Bytes ISO control treats as control are shown as '.', and all others as their
				// Latin-1 character.
				if (x < 0 || Character.isISOControl(c)) {
					ascii[index % 16] = '.';// control character
				} else {
					ascii[index % 16] = c;// ascii
				}

				index++;
			} while (index % 16 != 0);

			chars[location++] = ' ';
			chars[location++] = ' ';

			// add char dump
			chars[location++] = '|';
			System.arraycopy(ascii, 0, chars, location, 16);
			location += 16;
			chars[location++] = '|';

			lineSeparator.getChars(0, lineSeparatorLength, chars, location);
			location += lineSeparatorLength;

		} while (index < length);

		// The whole dump is built in one array and printed once. println adds a further line break
		// after the last line's own.
		out.println(chars);

	}

	public final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Writes the hex equivalent of the given int into the buffer
	 * 
	 * @param i
	 *            the int value
	 * @param buf
	 *            the char array (not null)
	 * @param offset
	 *            the starting index in the buf
	 * @param len
	 *            the length of the chars to write
	 */
	public static void writeHex(int i, char[] buf, int offset, int len) {

		// Writes the len lowest hex digits from right to left; e.g. 0x1A3 with len 2 gives "A3".
		// Digits that fall past the end of buf are skipped.
		while (len > 0) {

			if (offset + len - 1 < buf.length) {
				buf[offset + len - 1] = hexDigits[i & 15];// buffer
			}

			if (i != 0) {
				i >>>= 4;
			}

			len--;
		}
	}

	/**
	 * Returns the hex equivalent of the given int
	 * 
	 * @param i
	 *            the int value
	 * @param offset
	 *            the number of hex digits
	 * @return String of the given number of hex digits
	 */
	public static String toHexString(int i, int offset) {
		// Here offset is the digit count; e.g. (255, 4) gives "00FF".
		char[] buffer = new char[offset];
		writeHex(i, buffer, 0, offset);
		return new String(buffer);
	}
	
	/**
	 * Convert the byte array to hex string
	 * 
	 * @param data
	 *            byte array (not null)
	 * @param offset
	 *            not used, conversion starts at the first byte
	 * @param len
	 *            the number of hex characters to produce
	 * @return String of the given number of hex characters
	 */
	public static String bytesToHex(byte[] data, int offset, int len) {
		char[] hexChars = new char[len];
		// Reads ceil(len / 2) bytes from data[0], ignoring offset. An odd len keeps only the high
		// nibble of the last byte; e.g. AB CD with len 3 gives "ABC".
		int halfUpperLimit = len % 2 == 0 ? len / 2 : (len / 2) + 1;

		int j = 0;
		for (int i = 0; i < halfUpperLimit; i++) {
			hexChars[j++] = hexDigits[(data[i] >> 4) & 0x0F];
			if (j == len) {
				break;
			}
			hexChars[j++] = hexDigits[data[i] & 0x0F];
		}
		return new String(hexChars);
	}
	
}
