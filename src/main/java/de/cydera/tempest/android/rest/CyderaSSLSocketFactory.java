package de.cydera.tempest.android.rest;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Implementation of an SSLSocketFactory that supports using the httpclient.
 *
 */
public class CyderaSSLSocketFactory extends SSLSocketFactory {

    /**
     * Replaced by the given context in the second constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * Constructor for this socket factory.
     *
     * @param truststore  trust store used to verify the server certificates
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public CyderaSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException {
        // The parent factory is set up from the same store, but sockets are created by sslContext
        // through the overrides below.
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        // No key managers, so no client certificate is sent. A null truststore makes the
        // TrustManagerFactory use the platform default trust store.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    /**
     * Constructor with an already initialized SSL context.
     *
     * @param context the SSL context
     *
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public CyderaSSLSocketFactory(SSLContext context) throws KeyManagementException,
            NoSuchAlgorithmException,
            KeyStoreException,
            UnrecoverableKeyException {
        // The given context must already be initialized; it is used as is.
        super((KeyStore) null);
        sslContext = context;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        // Layers TLS over an already connected socket, as the http client does for tunnelled
        // connections.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; the http client connects it later.
        return sslContext.getSocketFactory().createSocket();
    }
}
