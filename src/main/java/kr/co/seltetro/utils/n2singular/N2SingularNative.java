/*
 * Exposes static J-prefixed entry points that forward to the Singular SDK. Jinit builds a
 * SingularConfig and starts the SDK once; every other call does nothing unless the shared init
 * flag is true. Work is moved onto the UI thread through N2SingularManager, so that manager must
 * be initialised first. Deferred deep links come back through the nested handler, which passes the
 * link string to native code on the rendering thread. JisAllTrackingStopped is the only call that
 * returns its answer directly instead of posting work.
 */
package kr.co.seltetro.utils.n2singular;

import android.net.Uri;
import android.util.Log;

import com.singular.sdk.DeferredDeepLinkHandler;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.json.JSONObject;

public class N2SingularNative
{
    /**
     * Set true as soon as Jinit is accepted, before the posted start-up runs, then overwritten by
     * the result of Singular.init, or by false when no Application was registered. It guards both
     * repeat Jinit calls and every event, revenue and tracking call.
     */
    private static boolean init = false;
    private static N2DeferredDeepLinkHandler n2DeferredDeepLinkHandler = new N2DeferredDeepLinkHandler();

    /**
     * Implemented in native code; receives the deep link together with its length as counted by
     * String.length.
     */
    public native static void nativeDDLHandler(String dl, int dlLen);

    public static void Jinit(final String apiKey, final String secret, final String OpenURI, final int DDLTimeoutSec, final int SessionTimeoutSec, final boolean LoggingEnabled, final int LogLevel)
    {
        // A second Jinit while init is true returns without effect. If start-up fails, init drops
        // back to false, so a later Jinit can try again.
        if(true != init)
        {
            init = true;

            N2SingularManager.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Timeouts are passed through in seconds as given, and the single shared
                    // handler object receives any deferred deep link.
                    SingularConfig config = new SingularConfig(apiKey, secret).withDDLTimeoutInSec(DDLTimeoutSec).withSessionTimeoutInSec(SessionTimeoutSec).withDDLHandler(n2DeferredDeepLinkHandler);

                    // An empty OpenURI leaves the config without a launch URI.
                    if(!OpenURI.isEmpty())
                    {
                        Uri uri = Uri.parse(OpenURI);
                        config.withOpenURI(uri);
                    }

                    // LogLevel is applied only when logging is enabled; otherwise it is ignored.
                    if(true == LoggingEnabled)
                    {
                        config.withLoggingEnabled();
                        config.withLogLevel(LogLevel);
                    }

                    // Without an Application registered in N2SingularManager, the SDK is never
                    // started and init is reset to false, which turns all later J calls into
                    // no-ops until a Jinit succeeds.
                    if(N2SingularManager.getInstance().checkApplication())
                    {
                        Log.d("Singular Log", "application set");
                        init = Singular.init(N2SingularManager.getInstance().getApplication(), config);
                    }
                    else
                        init = false;

                    Log.d("Singular Log", "Singular init success - " + String.valueOf(init));
                }
            });
        }
    }

    public static void Jevent(final String eventName)
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.event(eventName);
                }
            });
        }
    }

    public static void JeventJSON(final String eventName, final String jsonString)
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // If jsonString does not parse, the empty catch leaves jsonObject null and the
                    // event is dropped, not sent without attributes.
                    JSONObject jsonObject = null;

                    try
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                    catch(Exception e)
                    {

                    }

                    if(jsonObject != null)
                        Singular.eventJSON(eventName, jsonObject);
                }
            });
        }
    }

    public static void Jrevenue(final String currency, final float amount)
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.revenue(currency, amount);
                }
            });
        }
    }

    /**
     * Reports the revenue amount together with one product's SKU, name, category, quantity and
     * price; amount is passed as given and is not computed from quantity and price here.
     */
    public static void JrevenueD(final String currency, final float amount, final String productSKU, final String productName, final String productCategory, final int productQuantity, final float productPrice)
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.revenue(currency, amount, productSKU, productName, productCategory, productQuantity, productPrice);
                }
            });
        }
    }

    public static void JsetCustomUserId(final String userId)
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.setCustomUserId(userId);
                }
            });
        }
    }

    public static void JunsetCustomUserId()
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.unsetCustomUserId();
                }
            });
        }
    }

    public static void JtrackingOptIn()
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.trackingOptIn();
                }
            });
        }
    }

    public static void JtrackingUnder13()
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.trackingUnder13();
                }
            });
        }
    }

    /**
     * Stop and resume are posted to the UI thread, so a JisAllTrackingStopped call made right
     * after either one may still report the earlier state.
     */
    public static void JstopAllTracking()
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.stopAllTracking();
                }
            });
        }
    }

    public static void JresumeAllTracking()
    {
        if(true == init)
        {
            N2SingularManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Singular.resumeAllTracking();
                }
            });
        }
    }

    /**
     * Reads the SDK state directly on the calling thread. It returns false before a successful
     * Jinit, which looks the same as tracking being active.
     */
    public static boolean JisAllTrackingStopped()
    {
        if(true == init)
        {
            return Singular.isAllTrackingStopped();
        }

        return false;
    }

    /**
     * Registered with the SDK through withDDLHandler in Jinit. It re-posts each link to the
     * rendering thread through N2SingularManager, or runs it inline when no GL surface is set.
     */
    private static class N2DeferredDeepLinkHandler implements DeferredDeepLinkHandler
    {
        @Override
        public void handleLink(final String s)
        {
            N2SingularManager.getInstance().runOnRenderingThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeDDLHandler(s, s.length());
                }
            });
        }
    }
}
