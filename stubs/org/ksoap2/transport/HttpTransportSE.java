// Stand-in for the ksoap2 library (org.ksoap2.transport), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HTTP: POSTs the envelope (Content-Type text/xml, SOAPAction header) through the
 * {@link ServiceConnection} returned by getServiceConnection() and parses the answer into the
 * envelope. Subclasses may supply their own connection or override call().
 */
public class HttpTransportSE {

    private static final int DEFAULT_TIMEOUT = 20000;

    private String url;
    private final int timeout;

    /** When set, requestDump and responseDump keep the request and response text. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    /** @param timeout connect and read timeout in milliseconds */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * Sends the envelope and reads the answer into it.
     *
     * @param headers extra request headers (HeaderProperty), or null
     * @return the response headers (HeaderProperty), as given by the connection
     * @throws org.ksoap2.SoapFault when the server answers with a SOAP Fault
     * @throws IOException on HTTP or network failure
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        byte[] requestData = createRequestData(envelope);
        requestDump = debug ? new String(requestData, StandardCharsets.UTF_8) : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setRequestMethod("POST");
        connection.connect();
        try (OutputStream out = connection.openOutputStream()) {
            out.write(requestData);
            out.flush();
        }

        List responseHeaders = null;
        IOException failure = null;
        InputStream in;
        try {
            in = connection.openInputStream();
            responseHeaders = connection.getResponseProperties();
        } catch (IOException e) {
            in = connection.getErrorStream();
            if (in == null) {
                connection.disconnect();
                throw e;
            }
            failure = e;
        }

        try {
            if (debug) {
                ByteArrayOutputStream copy = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    copy.write(buffer, 0, read);
                }
                in.close();
                responseDump = new String(copy.toByteArray(), StandardCharsets.UTF_8);
                in = new ByteArrayInputStream(copy.toByteArray());
            }
            // An HTTP error answer is parsed only to find a SOAP Fault (thrown as SoapFault);
            // otherwise the HTTP error itself is thrown.
            try {
                parseResponse(envelope, in);
            } catch (XmlPullParserException e) {
                if (failure != null) {
                    throw failure;
                }
                throw e;
            }
            if (failure != null) {
                throw failure;
            }
        } finally {
            in.close();
        }
        return responseHeaders;
    }

    /** The envelope as UTF-8 XML bytes. */
    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(bytes, "UTF-8");
        envelope.write(writer);
        writer.flush();
        return bytes.toByteArray();
    }

    /** A new connection to the current URL for one call. */
    protected ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url, timeout);
    }

    /** Parses the answer stream into the envelope. */
    protected void parseResponse(SoapEnvelope envelope, InputStream in) throws XmlPullParserException, IOException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        envelope.parse(parser);
    }
}
