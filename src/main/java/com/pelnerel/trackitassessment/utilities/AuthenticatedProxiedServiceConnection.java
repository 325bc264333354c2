package com.pelnerel.trackitassessment.utilities;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.protocol.HttpContext;
import org.ksoap2.transport.ServiceConnection;

import org.apache.http.entity.ByteArrayEntity;

/**
 * This implementation extends the minimal ServiceConnection and implements
 * authentication to connect through a proxy server using an SOAP Object
 */
public class AuthenticatedProxiedServiceConnection implements ServiceConnection
{
    /**
     * A new client and post are built per connection. Headers set on mHttpPost persist for its
     * lifetime.
     */
    final private DefaultHttpClient mHttpClient;
    final private HttpPost mHttpPost;
    /**
     * Set only by openOutputStream(), which must be called before openInputStream().
     */
    private ByteArrayOutputStream mOutStream;
    private static final String TAG = "AuthProxyServiceConnect";

    /**
     * Construct a new service connection
     * @param url The URL to connect to optionally an entry point for the service
     * @param userName The username to authenticate
     * @param password The password for the specified username
     * @param workstation The workstation name of the proxy
     * @param domain The domain where the proxy server resides
     */
    public AuthenticatedProxiedServiceConnection(String url, String userName, String password,
                                                 String workstation, String domain) {
        Log.d(TAG, "Creating HTTP Client");
        mHttpClient = new DefaultHttpClient();

        /**
         * Register NTLM auth scheme to be used for our Post
         */
        Log.d(TAG, "Registering NTLM Auth Scheme");
        mHttpClient.getAuthSchemes().register("NTLM", new NtlmSchemeFactory());

        Log.d(TAG, "Setting credentials");
        // AuthScope.ANY offers these credentials to any proxy host, port and realm that
        // challenges; a challenge from the target host is not answered with them.
        mHttpClient.getCredentialsProvider().setCredentials(
                AuthScope.ANY,
                new NTCredentials(userName, password, workstation, domain)
        );
        mHttpClient.setTargetAuthenticationHandler(new DefaultTargetAuthenticationHandler() {
            @Override
            public boolean isAuthenticationRequested(HttpResponse response, HttpContext context) {
                return false;
            }
        });
        Log.d(TAG, "Creating HTTP Post for " + url);
        mHttpPost = new HttpPost(url);
    }

    /**
     * No-op: the request is sent in openInputStream().
     */
    @Override
    public void connect() {
        Log.d(TAG, "connect() called");
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect() called");
        mHttpClient.getConnectionManager().shutdown();
    }

    /**
     * Always null, so a failed post surfaces only as the IOException from openInputStream().
     */
    @Override
    public InputStream getErrorStream() {
        Log.d(TAG, "getErrorStream() called");
        return null;
    }

    public String getHost() {
        Log.d(TAG, "getHost() called");
        return null;
    }

    public String getPath() {
        Log.d(TAG, "getPath() called");
        return null;
    }

    public int getPort() {
        Log.d(TAG, "getPort() called");
        return 0;
    }

    /**
     * Always null; response headers are not passed back.
     */
    @Override
    @SuppressWarnings("unused")
    public List getResponseProperties() {
        Log.d(TAG, "getResponseProperties() called");
        return null;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        Log.d(TAG, "openInputStream() called");

        // The String is only for logging. The entity is built from the raw bytes.
        String post = new String(mOutStream.toByteArray());
        Log.d(TAG, "openInputStream() Posting:");
        Log.d(TAG, "openInputStream() " + post);
        Log.d(TAG, "openInputStream() Creating ByteArrayEntity and setting HTTP post entity");
        ByteArrayEntity entity = new ByteArrayEntity(mOutStream.toByteArray());

        mHttpPost.setEntity(entity);

        Log.d(TAG, "openInputStream() Making post and getting a response");

        // FirebasePerfHttpClient.execute runs the post while recording it for Firebase Performance
        // Monitoring.
        HttpResponse response = FirebasePerfHttpClient.execute(mHttpClient, mHttpPost);
        Log.d(TAG, "openInputStream() Response code: " + response.getStatusLine().getStatusCode());
        Log.d(TAG, "openInputStream() Response phrase: " + response.getStatusLine().getReasonPhrase());
        // Only 200 is accepted. Any other status, including other 2xx codes, throws IOException
        // carrying the reason phrase.
        if (response.getStatusLine().getStatusCode() == 200)
        {
            return response.getEntity().getContent();
        } else
        {
            throw new IOException(response.getStatusLine().getReasonPhrase());
        }
    }

    @Override
    public OutputStream openOutputStream() {
        Log.d(TAG, "openOutputStream() called");
        // Each call replaces the buffer, discarding anything written before.
        mOutStream = new ByteArrayOutputStream();
        return mOutStream;
    }

    @Override
    @SuppressWarnings("unused")
    public void setRequestMethod(String requestMethod) {
        Log.d(TAG, "setRequestMethod(" + requestMethod + ") called");
    }

    @Override
    @SuppressWarnings("unused")
    public void setRequestProperty(String key, String value) {
        Log.d(TAG, "setRequestProperty(" + key + "," + value + ") called");
        // setHeader replaces an existing header of the same name instead of adding a second one.
        mHttpPost.setHeader(key, value);
    }
}
