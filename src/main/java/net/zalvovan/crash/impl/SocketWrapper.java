package net.zalvovan.crash.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Socket implementation that forwards every call to the platform implementation and records the
 * plain HTTP exchange carried over it.
 */
class SocketWrapper extends SocketImpl {
    private static final Class<?>[] NONE = new Class<?>[0];

    private final SocketImpl delegate;
    private final CrashCoreComponent settings;
    private final LogHandler logHandler;
    private NetworkRequestData networkData;

    SocketWrapper(SocketImpl delegate, CrashCoreComponent settings, LogHandler logHandler) {
        this.delegate = delegate;
        this.settings = settings;
        this.logHandler = logHandler;
    }

    /**
     * Calls the delegate's protected method of the same name and parameters.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws IOException {
        try {
            Method method = SocketImpl.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private Object get(String name) {
        try {
            return call(name, NONE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new record for each connection, registered for the connecting thread.
     */
    private void track(String host, InetAddress address) {
        networkData = new NetworkRequestData(settings, logHandler);
        networkData.setStartTime(System.currentTimeMillis());
        networkData.setHost(host);
        networkData.setProtocol("http");
        if (null != address) {
            networkData.setDnsARecord(address.getHostAddress());
        }
        NetworkDataRegistry.getInstance().register(Thread.currentThread().getId(), networkData);
    }

    @Override
    protected void create(boolean stream) throws IOException {
        call("create", new Class<?>[] { boolean.class }, stream);
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        track(host, null);
        call("connect", new Class<?>[] { String.class, int.class }, host, port);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        track(address.getHostAddress(), address);
        call("connect", new Class<?>[] { InetAddress.class, int.class }, address, port);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException {
        if (address instanceof InetSocketAddress) {
            track(((InetSocketAddress) address).getHostString(), ((InetSocketAddress) address).getAddress());
        }
        call("connect", new Class<?>[] { SocketAddress.class, int.class }, address, timeout);
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
        call("bind", new Class<?>[] { InetAddress.class, int.class }, host, port);
    }

    @Override
    protected void listen(int backlog) throws IOException {
        call("listen", new Class<?>[] { int.class }, backlog);
    }

    @Override
    protected void accept(SocketImpl socket) throws IOException {
        call("accept", new Class<?>[] { SocketImpl.class }, socket instanceof SocketWrapper ? ((SocketWrapper) socket).delegate : socket);
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new HttpResponseInputStream((InputStream) call("getInputStream", NONE), networkData);
    }

    /**
     * Registers this connection's record again, since the request stream binds to the record of
     * the calling thread.
     */
    @Override
    protected OutputStream getOutputStream() throws IOException {
        if (null != networkData) {
            NetworkDataRegistry.getInstance().register(Thread.currentThread().getId(), networkData);
        }
        return new HttpRequestOutputStream((OutputStream) call("getOutputStream", NONE));
    }

    @Override
    protected int available() throws IOException {
        return (Integer) call("available", NONE);
    }

    @Override
    protected void close() throws IOException {
        call("close", NONE);
    }

    @Override
    protected void shutdownInput() throws IOException {
        call("shutdownInput", NONE);
    }

    @Override
    protected void shutdownOutput() throws IOException {
        call("shutdownOutput", NONE);
    }

    @Override
    protected void sendUrgentData(int data) throws IOException {
        call("sendUrgentData", new Class<?>[] { int.class }, data);
    }

    @Override
    protected InetAddress getInetAddress() {
        return (InetAddress) get("getInetAddress");
    }

    @Override
    protected int getPort() {
        return (Integer) get("getPort");
    }

    @Override
    protected int getLocalPort() {
        return (Integer) get("getLocalPort");
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException {
        delegate.setOption(optID, value);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        return delegate.getOption(optID);
    }
}
