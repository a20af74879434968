package net.zalvovan.crash.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory whose sockets record the decrypted HTTP exchange. The record is the one the
 * socket's underlying connection registered for this thread, relabelled "https".
 */
class WrappedSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    WrappedSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
    public Socket createSocket() throws IOException {
        return wrap(delegate.createSocket(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return wrap(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return wrap(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return wrap(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrap(delegate.createSocket(host, port), host.getHostAddress());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrap(delegate.createSocket(address, port, localAddress, localPort), address.getHostAddress());
    }

    private Socket wrap(Socket socket, String host) {
        return socket instanceof SSLSocket ? new TrackedSSLSocket((SSLSocket) socket, host) : socket;
    }

    /**
     * Forwards everything to the real SSL socket and wraps its plaintext streams.
     */
    private static class TrackedSSLSocket extends SSLSocket {
        private final SSLSocket socket;
        private NetworkRequestData networkData;

        TrackedSSLSocket(SSLSocket socket, String host) {
            this.socket = socket;
            if (socket.isConnected()) {
                attach(host);
            }
        }

        private void attach(String host) {
            networkData = NetworkDataRegistry.getInstance().get(Thread.currentThread().getId());
            if (null != networkData) {
                networkData.setProtocol("https");
                if (null != host) {
                    networkData.setHost(host);
                }
            }
        }

        @Override
        public void connect(SocketAddress endpoint) throws IOException {
            connect(endpoint, 0);
        }

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            socket.connect(endpoint, timeout);
            attach(null);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new HttpResponseInputStream(socket.getInputStream(), networkData);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (null != networkData) {
                NetworkDataRegistry.getInstance().register(Thread.currentThread().getId(), networkData);
            }
            return new HttpRequestOutputStream(socket.getOutputStream());
        }

        @Override public void bind(SocketAddress bindpoint) throws IOException { socket.bind(bindpoint); }
        @Override public InetAddress getInetAddress() { return socket.getInetAddress(); }
        @Override public InetAddress getLocalAddress() { return socket.getLocalAddress(); }
        @Override public int getPort() { return socket.getPort(); }
        @Override public int getLocalPort() { return socket.getLocalPort(); }
        @Override public SocketAddress getRemoteSocketAddress() { return socket.getRemoteSocketAddress(); }
        @Override public SocketAddress getLocalSocketAddress() { return socket.getLocalSocketAddress(); }
        @Override public void setTcpNoDelay(boolean on) throws SocketException { socket.setTcpNoDelay(on); }
        @Override public boolean getTcpNoDelay() throws SocketException { return socket.getTcpNoDelay(); }
        @Override public void setSoLinger(boolean on, int linger) throws SocketException { socket.setSoLinger(on, linger); }
        @Override public int getSoLinger() throws SocketException { return socket.getSoLinger(); }
        @Override public void setSoTimeout(int timeout) throws SocketException { socket.setSoTimeout(timeout); }
        @Override public int getSoTimeout() throws SocketException { return socket.getSoTimeout(); }
        @Override public void setSendBufferSize(int size) throws SocketException { socket.setSendBufferSize(size); }
        @Override public int getSendBufferSize() throws SocketException { return socket.getSendBufferSize(); }
        @Override public void setReceiveBufferSize(int size) throws SocketException { socket.setReceiveBufferSize(size); }
        @Override public int getReceiveBufferSize() throws SocketException { return socket.getReceiveBufferSize(); }
        @Override public void setKeepAlive(boolean on) throws SocketException { socket.setKeepAlive(on); }
        @Override public boolean getKeepAlive() throws SocketException { return socket.getKeepAlive(); }
        @Override public void close() throws IOException { socket.close(); }
        @Override public void shutdownInput() throws IOException { socket.shutdownInput(); }
        @Override public void shutdownOutput() throws IOException { socket.shutdownOutput(); }
        @Override public boolean isConnected() { return socket.isConnected(); }
        @Override public boolean isBound() { return socket.isBound(); }
        @Override public boolean isClosed() { return socket.isClosed(); }
        @Override public boolean isInputShutdown() { return socket.isInputShutdown(); }
        @Override public boolean isOutputShutdown() { return socket.isOutputShutdown(); }
        @Override public String toString() { return socket.toString(); }

        @Override public String[] getSupportedCipherSuites() { return socket.getSupportedCipherSuites(); }
        @Override public String[] getEnabledCipherSuites() { return socket.getEnabledCipherSuites(); }
        @Override public void setEnabledCipherSuites(String[] suites) { socket.setEnabledCipherSuites(suites); }
        @Override public String[] getSupportedProtocols() { return socket.getSupportedProtocols(); }
        @Override public String[] getEnabledProtocols() { return socket.getEnabledProtocols(); }
        @Override public void setEnabledProtocols(String[] protocols) { socket.setEnabledProtocols(protocols); }
        @Override public SSLSession getSession() { return socket.getSession(); }
        @Override public SSLSession getHandshakeSession() { return socket.getHandshakeSession(); }
        @Override public SSLParameters getSSLParameters() { return socket.getSSLParameters(); }
        @Override public void setSSLParameters(SSLParameters params) { socket.setSSLParameters(params); }
        @Override public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.addHandshakeCompletedListener(listener); }
        @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.removeHandshakeCompletedListener(listener); }
        @Override public void startHandshake() throws IOException { socket.startHandshake(); }
        @Override public void setUseClientMode(boolean mode) { socket.setUseClientMode(mode); }
        @Override public boolean getUseClientMode() { return socket.getUseClientMode(); }
        @Override public void setNeedClientAuth(boolean need) { socket.setNeedClientAuth(need); }
        @Override public boolean getNeedClientAuth() { return socket.getNeedClientAuth(); }
        @Override public void setWantClientAuth(boolean want) { socket.setWantClientAuth(want); }
        @Override public boolean getWantClientAuth() { return socket.getWantClientAuth(); }
        @Override public void setEnableSessionCreation(boolean flag) { socket.setEnableSessionCreation(flag); }
        @Override public boolean getEnableSessionCreation() { return socket.getEnableSessionCreation(); }
    }
}
