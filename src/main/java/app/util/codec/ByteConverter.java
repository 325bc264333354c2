package app.util.codec;

/**
 * This class includes converter methods of byte array.
 */
public class ByteConverter {
	/**
	 * Read short data in big-endian order from specified byte array.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            the starting index in the byte array
	 * @return the short value
	 */
	public static short readShortBigEndian(byte[] buf, int offset) {
		// Masking with 0xff stops sign extension. The cast gives a signed result, e.g. bytes FF FE
		// give -2.
		return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
	}

	/**
	 * The first byte is the low-order byte.
	 */
	public static short readShortLittleEndian(byte[] buf, int offset) {
		return (short) ((buf[offset] & 0xff) | ((buf[offset + 1] & 0xff) << 8));
	}

	/**
	 * Read int data in little-endian order from specified byte array.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            the starting index in the byte array
	 * @return the int value
	 */
	public static int readIntLittleEndian(byte[] buf, int offset) {
		// Reads buf[offset..offset+3]; the caller must ensure all four exist.
		return ((buf[offset] & 0xff)
				| ((buf[offset + 1] & 0xff) << 8)
				| ((buf[offset + 2] & 0xff) << 16) | ((buf[offset + 3] & 0xff) << 24));
	}

	/**
	 * Writes int data to specified byte array in big-endian order.
	 * 
	 * @param value
	 *            the int value
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            staring index the the byte array
	 * @return int length of bytes that occupied in buffer
	 */
	public static int writeIntBigEndian(int value, byte[] buf, int offset) {
		// The most significant byte goes first: 0x01020304 is written as 01 02 03 04. The return
		// value lets callers advance their offset.
		buf[offset++] = (byte) ((value >> 24) & 0xff);
		buf[offset++] = (byte) ((value >> 16) & 0xff);
		buf[offset++] = (byte) ((value >> 8) & 0xff);
		buf[offset] = (byte) (value & 0xff);
		return 4;
	}

	/**
	 * Writes int data to specified byte array in little-endian order.
	 * 
	 * @param value
	 *            the int value
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            staring index the the byte array
	 * @return int length of bytes that occupied in buffer
	 */
	public static int writeIntLittleEndian(int value, byte[] buf, int offset) {
		buf[offset++] = (byte) (value & 0xff);
		buf[offset++] = (byte) ((value >> 8) & 0xff);
		buf[offset++] = (byte) ((value >> 16) & 0xff);
		buf[offset] = (byte) ((value >> 24) & 0xff);
		return 4;
	}

	/**
	 * Writes long data to specified byte array in little-endian order.
	 * 
	 * @param v
	 *            the long value
	 * @param buf
	 *            the byte array (not null)
	 * @param offset
	 *            staring index the the byte array
	 * @return int length of bytes that occupied in buffer
	 */
	public static int writeLongLittleEndian(long v, byte[] buf, int offset) {
		// The low 32 bits go at offset and the high 32 bits at offset + 4, giving 8 little-endian
		// bytes in all.
		ByteConverter.writeIntLittleEndian((int) (v & 0xffffffffL), buf,
				offset);
		ByteConverter.writeIntLittleEndian((int) ((v >> 32) & 0xffffffffL),
				buf, offset + 4);
		return 8;
	}
}
