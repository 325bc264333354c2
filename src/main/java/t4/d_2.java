/*
 * Reads an HTTP entity's whole body into a String. b takes the charset from the entity's
 * Content-Type, then from the caller's default, then from s4.a_2.a, and reads 1024-char chunks
 * into a buffer sized from the content length; a is b with no default. The stream is closed
 * afterward, and any exception, checked ones included, propagates unwrapped.
 */
package t4;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.CharArrayBuffer;

/**
 * Static helpers for dealing with {@link HttpEntity entities}.
 *
 */

public final class d_2 {

    public static String a(final HttpEntity entity) {
        return b(entity, null);
    }

    public static String b(final HttpEntity entity, final Charset defaultCharset) {
        try {
            a_2.e(entity, "Entity");
            final InputStream instream = entity.getContent();
            // An entity with no content stream yields null, not an empty string.
            if (instream == null) {
                return null;
            }
            try {
                a_2.a(entity.getContentLength() <= Integer.MAX_VALUE,
                        "HTTP entity too large to be buffered in memory");
                int i = (int) entity.getContentLength();
                // A negative length, as reported for unknown length, starts the buffer at 4096
                // chars; the buffer still grows as needed.
                if (i < 0) {
                    i = 4096;
                }
                Charset charset = null;
                try {
                    final ContentType contentType = ContentType.c(entity);
                    if (contentType != null) {
                        charset = contentType.getCharset();
                    }
                } catch (final UnsupportedCharsetException ex) {
                    // An unsupported charset name in Content-Type surfaces as
                    // UnsupportedEncodingException.
                    throw new UnsupportedEncodingException(ex.getMessage());
                }
                if (charset == null) {
                    charset = defaultCharset;
                }
                if (charset == null) {
                    charset = s4.a_2.a;
                }
                final Reader reader = new InputStreamReader(instream, charset);
                final CharArrayBuffer buffer = new CharArrayBuffer(i);
                final char[] tmp = new char[1024];
                int l;
                while((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                return buffer.toString();
            } finally {
                instream.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged without
        // being declared; the return type lets callers write throw.
        throw (T) thrown;
    }
}
