// Stand-in for android.net.http.AndroidHttpClient (gone from Android's jar, not served by any
// registry here), written for this project from its callers: newInstance(userAgent) gives an
// HttpClient that sends the given User-Agent and hands every request to Apache HttpClient 4.5;
// close() shuts that client down. Android's jar still holds older copies of a few org.apache.http
// classes, next to which HttpClient 4.5's own socket factories cannot load or report a timeout, so
// the sockets come from a small factory here (TLS: the platform's default SSLSocketFactory, then
// HttpClient's hostname check).
package android.net.http;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient extends CloseableHttpClient {
    private static final int TIMEOUT_MILLIS = 60000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", new SocketFactory(false))
                        .register("https", new SocketFactory(true))
                        .build());
        // Also bounds the TLS handshake, which runs before the request's own socket timeout applies
        connectionManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(TIMEOUT_MILLIS).build());
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .setConnectionManager(connectionManager)
                .build());
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return delegate.execute(target, request, context);
    }

    /** Like Android's, close() throws nothing; a failure to shut down is logged. */
    @Override
    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            Log.w("AndroidHttpClient", "close failed", e);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    /**
     * Plain or TLS sockets, TLS with the platform's default SSLSocketFactory and trust store. A
     * connect or handshake that times out is reported as ConnectTimeoutException(String): HttpClient
     * would report it with a constructor that the older copy of that class in Android's jar lacks.
     */
    private static final class SocketFactory implements LayeredConnectionSocketFactory {
        private final boolean tls;
        private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

        SocketFactory(boolean tls) {
            this.tls = tls;
        }

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            try {
                if (localAddress != null) {
                    plain.bind(localAddress);
                }
                plain.connect(remoteAddress, connectTimeout);
                return tls ? createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context) : plain;
            } catch (SocketTimeoutException e) {
                plain.close();
                ConnectTimeoutException timeout = new ConnectTimeoutException("Connect to " + host + " timed out");
                timeout.initCause(e);
                throw timeout;
            } catch (IOException e) {
                plain.close();
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket tlsSocket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket(socket, target, port, true);
            try {
                tlsSocket.startHandshake();
                if (!hostnameVerifier.verify(target, tlsSocket.getSession())) {
                    throw new SSLPeerUnverifiedException("Certificate does not match the host name " + target);
                }
            } catch (IOException e) {
                tlsSocket.close();
                throw e;
            }
            return tlsSocket;
        }
    }
}
