/*
 * Converts between strings and bytes: a passes str to a_2.e and then encodes it with the charset
 * named by org.apache.http.a_2.b, and b decodes a byte range with a named charset.
 */
package t4;

import java.io.UnsupportedEncodingException;

public final class c_2 {

    public static byte[] a(String str) {
        a_2.e(str, "Input");
        try {
            return str.getBytes(org.apache.http.a_2.b.name());
        } catch (UnsupportedEncodingException e) {
            throw new Error("ASCII not supported");
        }
    }

    public static String b(final byte[] data, final int offset, final int length, final String charsetName) {
        a_2.e(data, "Input");
        a_2.c(charsetName, "Charset");
        try {
            return new String(data, offset, length, charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(data, offset, length);
        }
    }

}
