package app.util.codec;

/**
 * This class provides encode/decode for Base64.
 */
public class Base642 {

	/**
	 * Standard alphabet; the index of a character is its 6-bit value.
	 */
	private static final String base64code = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
			"abcdefghijklmnopqrstuvwxyz" +
			"0123456789+/";

	/**
	 * Translates the specified Base64 string into a byte array.
	 * 
	 * @param s
	 *            the Base64 string (not null)
	 * @return the byte array (not null)
	 */
	static public byte[] decode(String s) {

		// Input must be a multiple of 4 characters, using only alphabet characters and trailing
		// '='. Other characters, such as line breaks, map to 255 and corrupt the bits; lengths of
		// 1 fail on charAt(-1).
		int pad = 0;
		byte[] b = null;
		int[] buf = new int[4];
		int l = s.length();

		if (l == 0) {
			b = new byte[0];
		} else {

			if (s.charAt(l - 2) == '=') {
				pad = 2;
			} else if (s.charAt(l - 1) == '=') {
				pad = 1;
			}

			// For example, "TWE=" has length 4 and pad 1, giving 3 - 1 = 2 bytes.
			int siz = (l * 3 / 4) - pad;
			b = new byte[siz];
			int j = 0;

			for (int i = 0; i < l;) {

				buf[0] = base64code.indexOf((s.charAt(i++))) & 0xff;
				buf[1] = base64code.indexOf((s.charAt(i++))) & 0xff;
				buf[2] = base64code.indexOf((s.charAt(i++))) & 0xff;
				buf[3] = base64code.indexOf((s.charAt(i++))) & 0xff;
				int val = (buf[0] << 18 | buf[1] << 12 | buf[2] << 6 | buf[3]);

				b[j++] = (byte) (val >>> 16);
				// The last group of a padded input writes only the bytes that fit in siz.
				if (j < siz) {
					b[j++] = (byte) ((val >>> 8) & 0xff);
				}

				if (j < siz) {
					b[j++] = (byte) (val & 0xff);
				}

			}
		}

		return b;
	}

	/**
	 * Translates the specified byte array into Base64 string.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @return the translated Base64 string (not null)
	 */
	static public String encode(byte[] buf) {
		int l = buf.length;
		if (l == 0)
			return "";

		// For example, 5 bytes give ceil(5/3) * 4 = 8 characters, padding included.
		int totalLen = (int) Math.ceil((double) l / 3) * 4;
		StringBuffer sb = new StringBuffer(totalLen);
		int rem = l % 3;// remainder bytes
		l -= rem;// round offset

		for (int i = 0; i < l;) {

			int value = ((buf[i++] & 0xff) << 16) |
					((buf[i++] & 0xff) << 8) |
					(buf[i++] & 0xff);
			sb.append(base64code.charAt(value >>> 18));
			sb.append(base64code.charAt((value >>> 12) & 0x3f));
			sb.append(base64code.charAt((value >>> 6) & 0x3f));
			sb.append(base64code.charAt(value & 0x3f));
		}

		if (rem == 0)
			return sb.toString();// bingo.. we are done here

		int v1 = (buf[l] & 0xff);
		if (rem == 1) {
			// One leftover byte is shifted to 12 bits, making two characters plus "==".
			int value = v1 << 4;
			sb.append(base64code.charAt(value >>> 6));
			sb.append(base64code.charAt(value & 0x3f));
			sb.append("==");
			return sb.toString();
		} else {
			int v2 = (buf[l + 1] & 0xff);
			// Two leftover bytes are shifted to 18 bits, making three characters plus "=".
			int value = ((v1 << 8) | v2) << 2;
			sb.append(base64code.charAt(value >>> 12));
			sb.append(base64code.charAt((value >>> 6) & 0x3f));
			sb.append(base64code.charAt(value & 0x3f));
			sb.append("=");
		}

		return sb.toString();
	}

}
