/*
 * Wraps the platform's default TLS socket factory and passes every socket it creates through one
 * step that adds TLS 1.1 and 1.2 to the enabled protocols. Protocols that are already enabled stay
 * enabled. Each createSocket overload lets the delegate open or layer the connection and only
 * adjusts the result. Cipher suite lists pass through unchanged, so only the protocol versions
 * differ from the delegate.
 */
package com.brisanor.android.cmn.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory whose sockets have TLS 1.1 and 1.2 enabled, which older Android versions support
 * but leave off by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the installed
        // defaults, so certificate checking matches the platform's usual factory.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds TLS 1.1 and 1.2 to the enabled protocols, where the socket supports them.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // A mutable copy is needed, since Arrays.asList gives a fixed-size list that would
            // reject add.
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                // Example: enabled {TLSv1} with supported {TLSv1, TLSv1.1, TLSv1.2} becomes
                // {TLSv1, TLSv1.1, TLSv1.2}. An unsupported version is never added, because
                // setEnabledProtocols rejects unsupported names.
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
        }
        return socket;
    }
}
