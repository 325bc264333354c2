/*
 * A ksoap2 SOAP transport that sends each call through an AuthenticatedProxiedServiceConnection,
 * which carries NTLM credentials for a proxy. call serialises the envelope and sets the SOAP and
 * caller headers. It writes the body, reads the response (copying it into responseDump in debug
 * mode), parses it into the envelope and disconnects. Each call builds a fresh connection, because
 * disconnect shuts down that connection's HTTP client.
 */
package com.pelnerel.trackitassessment.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;

public class AuthenticatedProxiedHttpTransportSE extends HttpTransportSE
{
    /**
     * These values are handed unchanged to every connection built by getServiceConnection.
     */
    final private String url;
    final private String proxyUsername;
    final private String proxyPassword;
    final private String proxyWorkstation;
    final private String proxyDomain;

    /**
     * Create a transport for a specified service
     * @param url The entry point for the service
     * @param proxyWorkstation The workstation name for the proxy
     * @param proxyDomain The domain for the proxy server
     */
    public AuthenticatedProxiedHttpTransportSE(String url, String proxyUsername, String proxyPassword, String proxyWorkstation, String proxyDomain) {
        super(url);
        this.url = url;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.proxyWorkstation = proxyWorkstation;
        this.proxyDomain = proxyDomain;
    }

    @Override
    public java.util.List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {

        // A null action is replaced by a literal pair of quote characters, so the SOAPAction
        // header still gets a value.
        if (soapAction==null)
            soapAction = "\"\"";

        byte[] requestData = createRequestData(envelope);

        // The request text is kept only while the inherited debug flag is set.
        requestDump = debug ? new String(requestData) : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();

        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");

        // 120 is the SOAP 1.2 envelope version
        if (envelope.version != 120) {
            // Only pre-1.2 envelopes get a SOAPAction header.
            connection.setRequestProperty("SOAPAction", soapAction);
        }

        if (envelope.version == 120) {
            // SOAP 1.2 uses the application/soap+xml content type; older versions use text/xml.
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        } else {
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        }

        // Every header entry must be a HeaderProperty, or the cast throws ClassCastException before anything
        // is sent.
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                HeaderProperty headerProperty = (HeaderProperty) headers.get(i);
                connection.setRequestProperty(
                        headerProperty.getKey(), headerProperty.getValue());
            }
        }
        connection.setRequestMethod("POST");
        connection.connect();
        // Here openOutputStream only returns an in-memory buffer, so this writes nothing to the
        // network. A write failure is reported, and the call goes on to post whatever was
        // buffered.
        try (OutputStream os = connection.openOutputStream()) {
            os.write(requestData, 0, requestData.length);
            os.flush();
        } catch(IOException ioe) {
            FirebasePostException.postException(ioe);
        }


        InputStream is = null;
        java.util.List retHeaders = null;

        try {
            // connect() does nothing on this connection. openInputStream performs the actual POST
            // and throws IOException with the reason phrase for any status other than 200.
            connection.connect();
            is = connection.openInputStream();

            // This connection returns null here, so call returns null.
            retHeaders = connection.getResponseProperties();

        } catch(IOException e) {
            is = connection.getErrorStream();
            // This connection's error stream is always null, so a failed POST disconnects and
            // rethrows the original IOException.
            if (is == null) {
                connection.disconnect();
                throw (e);
            }
        }

        if(debug) {

            // Reads the whole response in 256-byte chunks to keep it as text. It then replays the
            // bytes so parseResponse still sees the full body.
            OutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            while(true) {
                int rd = is.read(buf, 0, 256);
                if(rd == -1)
                    break;
                bos.write(buf, 0, rd);
            }
            bos.flush();
            buf = ((ByteArrayOutputStream) bos).toByteArray();
            responseDump=new String(buf);
            is.close();
            is=new ByteArrayInputStream(buf);
        }

        try {
            // The nested finally blocks close the stream and then disconnect, even when parsing
            // throws or closing fails.
            parseResponse(envelope, is);
        } finally {
            try {
                is.close();
            } finally {
                connection.disconnect();
            }
        }
        return retHeaders;

    }

    /**
     * A new connection is needed per call because disconnect shuts down the previous client's
     * connection manager.
     */
    @Override
    protected ServiceConnection getServiceConnection() {
        return new AuthenticatedProxiedServiceConnection(url, proxyUsername,
                proxyPassword, proxyWorkstation, proxyDomain);
    }
}
