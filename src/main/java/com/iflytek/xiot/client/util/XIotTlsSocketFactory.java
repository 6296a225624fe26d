/*
 * Produces TLS sockets that are limited to TLSv1.2 and that check the server's host name the way
 * HTTPS does. Socket creation goes to a delegate factory, which is either built from a client key
 * store or passed in ready-made. Every createSocket overload runs the delegate's socket through
 * enableTls before returning it, while the cipher-suite queries go straight to the delegate.
 */
package com.iflytek.xiot.client.util;

import com.iflytek.xiot.client.XIotException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * {@link SSLSocketFactory}的实现，向其中添加了TLSv1.2支持；其在 {@code SSLSessionContext} 中使用提供的密钥库证书；
 * 或指定要使用的其他SSLSocketFactory。
 */
public class XIotTlsSocketFactory extends SSLSocketFactory {
    /**
     * Underlying factory that creates the sockets and runs their handshakes; each constructor sets
     * it exactly once.
     */
    private final SSLSocketFactory delegate;

    /**
     * Builds a TLSv1.2 context whose key managers come from keyStore, unlocked with keyPasswd;
     * keyPasswd must not be null because toCharArray is called on it. Null trust managers and a
     * null random source make JSSE fall back to its installed default trust store and randomness.
     * Any checked security failure is wrapped in XIotException.
     */
    public XIotTlsSocketFactory(KeyStore keyStore, String keyPasswd) throws XIotException {
        try {
            final SSLContext sc = SSLContext.getInstance("TLSv1.2");
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, keyPasswd.toCharArray());
            sc.init(keyManagerFactory.getKeyManagers(), null, null);
            this.delegate = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException exp) {
            throw new XIotException(exp);
        }
    }

    /**
     * Uses the given factory as it is and adds no key material; only the protocol and hostname
     * settings from enableTls are applied on top.
     */
    public XIotTlsSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.delegate = sslSocketFactory;
    }

    /**
     * A null socket or a non-SSL socket is returned unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            // Force TLSv1.2 and enable HTTPS hostname verification
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});

            // A fresh SSLParameters has null protocols and null cipher suites, so applying it
            // keeps the TLSv1.2 restriction set just above. Its only added effect is endpoint
            // identification, which checks the server certificate against the host name during the
            // handshake.
            final SSLParameters sslParams = new SSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket) socket).setSSLParameters(sslParams);
        }
        return socket;
    }

    /**
     * The socket is not yet connected, so these settings are in place before the handshake that
     * follows connect.
     */
    @Override
    public Socket createSocket() throws IOException {
        Socket socket = delegate.createSocket();
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    /**
     * Layers TLS over a plain socket that is already connected; autoCLose tells the delegate
     * whether closing the TLS socket also closes plainSocket.
     */
    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoCLose) throws IOException {
        Socket socket = delegate.createSocket(plainSocket, host, port, autoCLose);
        return enableTls(socket);
    }

    /**
     * Reports the delegate's suites unchanged, because enableTls does not narrow the cipher
     * suites.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
