package net.zalvovan.crash.impl;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Installs wrapping socket and SSL factories so traffic can be observed, and puts the saved SSL
 * factories back on disable.
 */
class NetworkMonitoringComponent extends BaseComponent {
    private SSLSocketFactory defaultSslFactory;
    private SSLSocketFactory apacheSslFactory;
    private CrashCoreComponent config;
    private LogHandler logHandler;
    private CrashSocketImplFactory socketFactory;

    /**
     * Throws unless the context, config and log handler are all valid.
     */
    NetworkMonitoringComponent(Context context, CrashCoreComponent config, LogHandler logHandler) throws Exception {
        if (null != context
                && ComponentValidator.isValid(config)
                && ComponentValidator.isValid(logHandler)) {
            this.context = context;
            this.config = config;
            this.logHandler = logHandler;
        } else {
            throw new Exception("Invalid construct arguments.");
        }
    }

    @Override
    public void enable() {
        try {
            // A second enable() is treated as an error and turns the component off instead of
            // leaving it enabled.
            if (isEnabled()) {
                CrashLogger.error("Exception occurred during NetworkMonitoringComponent initializing. Exception Message : Already enabled component.");
                disable();
                return;
            }

            installSocketFactory();
            enabled.set(true);
            CrashLogger.info(NetworkMonitoringComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
        } catch (Exception e) {
            CrashLogger.error("Exception occurred during NetworkMonitoringComponent initializing. Exception Message : " + e.getMessage());
            disable();
        }
    }

    @Override
    public void disable() {
        // Restores state only if enabling completed; a failed enable never set the flag, so the
        // installed factories are left in place.
        if (enabled.get()) {
            if (null != socketFactory) {
                socketFactory.disableWrap();
            }

            // defaultSslFactory is only set by installSslFactory, so the SSL factories are
            // restored only when they were actually replaced.
            if (null != defaultSslFactory) {
                HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslFactory);
                setApacheSslFactory(apacheSslFactory);
                installOkHttpSslFactory(defaultSslFactory);
            }

            enabled.set(false);
        }
    }

    /**
     * Reads the wrapped javax SSL factory out of the Apache factory's private field by reflection.
     * Returns null if access is refused.
     */
    private SSLSocketFactory getApacheSslFactory() {
        SSLSocketFactory factory = null;
        org.apache.http.conn.ssl.SSLSocketFactory apacheFactory;

        apacheFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

        try {
            Field socketFactoryField = ComponentValidator.findField(org.apache.http.conn.ssl.SSLSocketFactory.class, SSLSocketFactory.class);
            factory = (SSLSocketFactory) socketFactoryField.get(apacheFactory);
        } catch (IllegalAccessException e) {
            /** do nothing **/
        }

        return factory;
    }

    private void setApacheSslFactory(SSLSocketFactory factory) {
        if (null != factory) {
            org.apache.http.conn.ssl.SSLSocketFactory apacheFactory;

            apacheFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

            try {
                Field socketFactoryField = ComponentValidator.findField(org.apache.http.conn.ssl.SSLSocketFactory.class, SSLSocketFactory.class);
                socketFactoryField.set(apacheFactory, factory);
            } catch (IllegalAccessException e) {
                CrashLogger.error(e.getMessage());
            }
        }
    }

    /**
     * A fresh TLS context with default keys and trust is preferred. If it cannot be built, the
     * current HttpsURLConnection default is wrapped instead. The unwrapped factory is kept for
     * disable().
     */
    private void installSslFactory() {
        SSLSocketFactory baseFactory = null;

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            baseFactory = context.getSocketFactory();
        } catch (KeyManagementException iex) {
            CrashLogger.error(iex.getMessage());
        } catch (NoSuchAlgorithmException nex) {
            CrashLogger.error(nex.getMessage());
        }

        WrappedSSLSocketFactory wrapingFactory;

        if (baseFactory == null) {
            this.defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            wrapingFactory = new WrappedSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        } else {
            this.defaultSslFactory = baseFactory;
            wrapingFactory = new WrappedSSLSocketFactory(baseFactory);
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(wrapingFactory);

        this.apacheSslFactory = getApacheSslFactory();

        if (null != this.apacheSslFactory) {
            setApacheSslFactory(new WrappedSSLSocketFactory(this.apacheSslFactory));
        }

        installOkHttpSslFactory(wrapingFactory);
        // Runs after the HttpsURLConnection, Apache and OkHttp factories have been replaced.
        SslSetup.apply();
    }

    /**
     * Socket's static SocketImplFactory can be set only once per JVM. Either the existing factory
     * is wrapped, or, when none exists, the SocketImpl class of a fresh Socket is used as the
     * base. The SSL factories are installed only if the socket factory was set; otherwise it
     * throws, and enable() leaves the component off.
     */
    private void installSocketFactory() {
        boolean isSocketFactorySetSuccess = false;
        SocketImplFactory factory = (SocketImplFactory) ComponentValidator.readField(ComponentValidator.findField(
                Socket.class, SocketImplFactory.class), null);

        if (null != factory) {
            try {
                socketFactory = new CrashSocketImplFactory(config, logHandler, factory);
                isSocketFactorySetSuccess = socketFactory.checkCreatable();

                if (isSocketFactorySetSuccess) {
                    Socket.setSocketImplFactory(socketFactory);
                }
            } catch (Exception e) {
                isSocketFactorySetSuccess = false;
            }
        } else {
            Object socketImplObject = ComponentValidator.readField(ComponentValidator.findField(
                    Socket.class, SocketImpl.class), new Socket());

            if (null != socketImplObject) {
                try {
                    socketFactory = new CrashSocketImplFactory(config, logHandler, socketImplObject.getClass());
                    isSocketFactorySetSuccess = socketFactory.checkCreatable();

                    if (isSocketFactorySetSuccess) {
                        Socket.setSocketImplFactory(socketFactory);
                    }
                } catch (Exception e) {
                    isSocketFactorySetSuccess = false;
                }
            }
        }

        if (isSocketFactorySetSuccess) {
            installSslFactory();
        } else {
            throw new IllegalStateException("Error to make CustomSocketFactory.");
        }
    }

    /**
     * Uses reflection so it works without OkHttp on the classpath, in which case it only logs. It
     * writes the field on a newly created client instance.
     */
    private void installOkHttpSslFactory(SSLSocketFactory factory) {
        if (null != factory) {
            try {
                Class<?> okHttpClientClass = Class.forName("com.squareup.okhttp.OkHttpClient");

                if (null != okHttpClientClass) {
                    Field socketFactoryField = okHttpClientClass.getDeclaredField("defaultSslSocketFactory");
                    socketFactoryField.setAccessible(true);
                    Object instance = okHttpClientClass.newInstance();
                    socketFactoryField.set(instance, factory);
                }
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException | NoClassDefFoundError e) {
                CrashLogger.error(e.getMessage());
            }
        }
    }
}
