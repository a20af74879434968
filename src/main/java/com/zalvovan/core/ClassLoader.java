/*
 * Registers the built-in components and the plugins declared in res/xml/nmplugin.xml with the
 * manager singletons. loadPlugin first hands the fixed core instances to their managers. It then
 * walks the XML start tags, and each recognised tag routes to a parser method. That method reads
 * the className attribute, gets the class's static getInstance() result by reflection and checks
 * it against the tag's interface. It then passes the object to the typed overload, which registers
 * it with ActivityManager, SessionImpl, UIViewManager, DeepLinkDispatcher, ChannelManager,
 * TransferManager, TCPSessionManager or LogImpl as that type requires.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.Log;
import com.zalvovan.log.RequiredLog;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.uiview.v2.Promotion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

public class ClassLoader {
    private static final String TAG = ClassLoader.class.getName();

    private static final String TAG_NAME_CHANNEL = "Channel";
    private static final String TAG_NAME_DEEPLINK = "DeepLink";
    private static final String TAG_NAME_REQUEST = "Request";
    private static final String TAG_NAME_UIVIEW = "UIView";
    private static final String TAG_NAME_LOGEVENT = "LogEvent";
    private static final String TAG_NAME_TRANSFER = "Transfer";
    private static final String TAG_NAME_TCP_SESSION = "TCPSession";

    private static final String ATTRIBUTE_NAME_CLASSNAME = "className";
    private static final String ATTRIBUTE_NAME_HOST = "host";
    private static final String ATTRIBUTE_NAME_LOCATION = "location";

    private static final int PROMOTION_VIEW_RANGE_LOWER = 1;
    private static final int PROMOTION_VIEW_RANGE_UPPER = 1000;

    private static final String HOST_APP_EVENT_MANAGER = "app.event.manager";

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single instance, only
     * on the first getInstance call, and class initialisation runs once even under concurrent
     * first calls.
     */
    private static class ClassLoaderHolder {
        static final ClassLoader instance = new ClassLoader();
    }

    private ClassLoader() {}

    public static ClassLoader getInstance() {
        return ClassLoaderHolder.instance;
    }

    /**
     * Core components reach their managers before any XML-declared plugin, so they come first in
     * every registration these methods make.
     */
    public void loadPlugin(Context context) {
        loadCoreClass();
        loadPluginClass(context);
    }

    private void loadCoreClass() {
        IRequest pushImpl = PushImpl.getInstance();
        addRequest(pushImpl);

        IRequest requiredLog = RequiredLog.getInstance();
        addRequest(requiredLog);

        IUIView promotionView = Promotion.getInstance();
        // The promotion view claims locations 1 through 1000 as lower and upper bounds, passed to
        // both setLocation and UIViewManager.
        addUIView(PROMOTION_VIEW_RANGE_LOWER, PROMOTION_VIEW_RANGE_UPPER, promotionView);

        IDeepLink appEventManager = AppEventManager.getInstance();
        addDeepLink(HOST_APP_EVENT_MANAGER, appEventManager);

        // TCPSessionManager is registered here only as an IRequest, that is as application and
        // session callbacks, while XML TCPSession entries are added into TCPSessionManager itself.
        IRequest tcpSessionManager = TCPSessionManager.getInstance();
        addRequest(tcpSessionManager);
    }

    private void loadPluginClass(Context context) {
        // The resource is looked up by name at run time, so the app does not need a compiled
        // reference to it; getIdentifier returns 0 when no such resource exists, and then no
        // plugins are loaded but the core ones stay registered.
        int id = context.getResources().getIdentifier("nmplugin", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/nmplugin.xml file is not found.");
            return;
        }
        XmlResourceParser xmlResourceParser = context.getResources().getXml(id);

        loadXml(xmlResourceParser);
    }

    /**
     * Any exception stops the loop at that point: plugins registered from earlier tags stay
     * registered and later tags are skipped.
     */
    private void loadXml(XmlPullParser parser) {
        try {
            int type = parser.getEventType();
            while ( type != XmlPullParser.END_DOCUMENT ) {
                // Only start tags matter, so nesting is irrelevant and tags with other names are
                // silently ignored.
                if ( type == XmlPullParser.START_TAG ) {
                    String name = parser.getName();

                    switch ( name ) {
                        case TAG_NAME_CHANNEL: addChannel(parser); break;
                        case TAG_NAME_DEEPLINK: addDeepLink(parser); break;
                        case TAG_NAME_REQUEST: addRequest(parser); break;
                        case TAG_NAME_UIVIEW : addUIView(parser); break;
                        case TAG_NAME_LOGEVENT: addLogEvent(parser); break;
                        case TAG_NAME_TRANSFER: addTransfer(parser); break;
                        case TAG_NAME_TCP_SESSION: addTCPSession(parser); break;
                    }
                }
                // Advancing the parser is what ends the loop; without it the same event would
                // repeat forever.
                type = parser.next();
            }
        } catch (Exception e) {
            // xml 파일을 파싱하다가 문제가 생겼을 때
            Log.w(TAG, "nmplugin.xml file parsing fail.");
            e.printStackTrace();
        }
    }

    private void addTransfer(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;

        // Attribute names match case-insensitively, so "classname" also works; if the attribute
        // appears twice, the last value wins.
        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            }
        }

        // A missing className or any reflection failure yields null here, which is reported as a
        // null object rather than its real cause.
        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create Request Object failure: object is null");
        } else if ( !(object instanceof ITransfer) ) {
            Log.e(TAG, "Create Request Object failure: object is not ITransfer");
        } else {
            // The object has been checked to be an ITransfer, so the cast cannot fail.
            addTransfer((ITransfer)object);
        }
    }

    /**
     * Transfers go only to TransferManager and get no application or session callbacks.
     */
    private void addTransfer(ITransfer transfer) {
        TransferManager manager = TransferManager.getInstance();
        manager.addTransfer(transfer);
    }

    private void addTCPSession(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create Request Object failure: object is null");
        } else if ( !(object instanceof ITCPSession) ) {
            Log.e(TAG, "Create Request Object failure: object is not ITCPSession");
        } else {
            addTCPSession((ITCPSession)object);
            // These casts are unchecked, so the class must also implement ApplicationCallback and
            // SessionCallback. If it does not, the ClassCastException reaches loadXml's catch
            // after addTCPSession has already run, and the remaining tags are skipped.
            ActivityManager.getInstance().addApplicationCallback((ApplicationCallback)object);
            SessionImpl.getInstance().addSessionCallback((SessionCallback)object);
        }
    }

    private void addTCPSession(ITCPSession tcpSession) {
        TCPSessionManager session = TCPSessionManager.getInstance();
        session.addTCPSession(tcpSession);
    }

    private void addRequest(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create Request Object failure: object is null");
        } else if ( !(object instanceof IRequest) ) {
            Log.e(TAG, "Create Request Object failure: object is not IRequest");
        } else {
            addRequest((IRequest)object);
        }
    }

    /**
     * An IRequest has no dedicated manager; registering it only means attaching it as both an
     * application and a session callback.
     */
    private void addRequest(IRequest request) {
        ActivityManager.getInstance().addApplicationCallback(request);
        SessionImpl.getInstance().addSessionCallback(request);
    }
    private void removeRequest(IRequest request) {
        ActivityManager.getInstance().removeApplicationCallback(request);
        SessionImpl.getInstance().removeSessionCallback(request);
    }

    private void addUIView(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;
        String location = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            } else if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_LOCATION) ) {
                location = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create UIView Object failure: object is null");
        } else if ( !(object instanceof IUIView) ) {
            Log.e(TAG, "Create UIView Object failure: object is not IUIView");
        } else if ( location == null ) {
            Log.e(TAG, "Location is null");
        } else {
            // location is either "N" or "LOWER...UPPER"
            int lower;
            int upper;
            int lastIndexDot = 0;

            // Examples: "5" gives 5..5; "10...20" has its first dot at index 2 and last dot at
            // index 4, giving 10..20. "10..." has nothing after its last dot, so upper equals
            // lower, 10. Text between the first and last dot is ignored.
            int firstIndexDot = location.indexOf(".");
            if ( -1 == firstIndexDot ) {
                // A non-numeric part throws NumberFormatException, which loadXml catches, ending
                // the parse. Nothing checks that lower does not exceed upper.
                lower = Integer.parseInt(location);
                upper = lower;
            } else {
                lastIndexDot = location.lastIndexOf(".");
                lower = Integer.parseInt(location.substring(0, firstIndexDot));
                if ( (lastIndexDot+1) < location.length() ) {
                    upper = Integer.parseInt(location.substring(lastIndexDot+1));
                } else {
                    upper = lower;
                }
            }

            addUIView(lower, upper, (IUIView)object);
        }
    }

    private void addUIView(int lower, int upper, IUIView uiview) {
        // The view gets its range before it is registered anywhere, so every manager receives a
        // view whose location is already set.
        uiview.setLocation(lower, upper);
        ActivityManager.getInstance().addApplicationCallback(uiview);
        SessionImpl.getInstance().addSessionCallback(uiview);
        UIViewManager.getInstance().addUIView(lower, upper, uiview);
    }

    private void addLogEvent(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create LogEvent Object failure: object is null");
        } else if ( !(object instanceof ILogEvent) ) {
            Log.e(TAG, "Create LogEvent Object failure: object is not ILogEvent");
        } else {
            addLogEvent((ILogEvent)object);
        }
    }

    /**
     * Log events go only to LogImpl and get no application or session callbacks.
     */
    private void addLogEvent(ILogEvent logEvent) {
        LogImpl.getInstance().addLogEvent(logEvent);
    }

    private void addDeepLink(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;
        String host = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            } else if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_HOST) ) {
                host = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create DeepLink Object failure: object is null");
        } else if ( !(object instanceof IDeepLink) ) {
            Log.e(TAG, "Create DeepLink Object failure: object is not IDeepLink");
        } else if ( host == null ) {
            Log.e(TAG, "Host is null");
        } else {
            addDeepLink(host, (IDeepLink)object);
        }
    }

    /**
     * Core registrations come straight here, bypassing the null checks the XML path makes on the
     * host and object.
     */
    private void addDeepLink(String host, IDeepLink deepLink) {
        DeepLinkDispatcher dispatcher = DeepLinkDispatcher.getInstance();
        dispatcher.addDeepLink(host, deepLink);
    }

    private void addChannel(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        String className = null;

        for ( int i = 0; i < attrCount; i++ ) {
            String name = parser.getAttributeName(i);
            if ( name.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME) ) {
                className = parser.getAttributeValue(i);
            }
        }

        Object object = getInstance(className);
        if ( object == null ) {
            Log.e(TAG, "Create Channel Object failure: object is null");
        } else if ( !(object instanceof IChannel) ) {
            Log.e(TAG, "Create Channel Object failure: object is not IChannel");
        } else {
            addChannel((IChannel)object);
        }
    }

    /**
     * Channels receive application callbacks and go to ChannelManager, but unlike requests they
     * are not added as session callbacks.
     */
    private void addChannel(IChannel channel) {
        ActivityManager.getInstance().addApplicationCallback(channel);
        ChannelManager.getInstance().addChannel(channel);
    }

    // Resolves a plugin singleton through its static getInstance() method.
    private Object getInstance(String className) {
        Object result = null;
        try {
            if (className == null) {
                Log.w(TAG, "className is null");
            } else {
                // Class.forName also initialises the class, so its static initialisers run before
                // getInstance is called.
                Class<?> clazz = Class.forName(className);
                // getDeclaredMethod only finds a method declared in this exact class and taking no
                // parameters; an inherited getInstance, or one taking arguments, raises
                // NoSuchMethodException, which is caught below and leads to a null result.
                Method method = clazz.getDeclaredMethod("getInstance");
                // The null receiver works because getInstance is static. A private method raises
                // IllegalAccessException, which is caught. An exception thrown inside getInstance
                // arrives wrapped in InvocationTargetException.
                result = method.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Callers treat null as failure and log it, so any failure of a single entry skips only
        // that entry.
        return result;
    }

}
