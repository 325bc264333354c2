// Stand-in for the ksoap2 library (org.ksoap2.transport), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One HTTP exchange used by {@link HttpTransportSE}: request headers and method are set, the
 * request body is written to openOutputStream(), and the answer is read from
 * openInputStream() (or from getErrorStream() when openInputStream() fails).
 */
public interface ServiceConnection {

    void connect() throws IOException;

    void disconnect() throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String requestMethod) throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    /** The body of a failed answer, or null. */
    InputStream getErrorStream();

    /** The answer's headers as a List of org.ksoap2.HeaderProperty (may be null). */
    List getResponseProperties() throws IOException;
}
