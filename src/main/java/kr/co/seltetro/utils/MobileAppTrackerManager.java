/*
 * Wraps the TUNE attribution SDK. init fetches the shared ITune instance once, marks the user as
 * existing when native code says so, and forwards incoming deep links to native code. The on*
 * methods set the user, Facebook and Google IDs, then record one named event. Each of them does
 * nothing until init has succeeded. onPurchase turns a price string into a revenue figure before
 * reporting it, and the two native methods connect this class to the app's native layer.
 */
package kr.co.seltetro.utils;

import android.util.Log;

import com.zalvovan.richwars.MoodoMarble;
import com.tune.ITune;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;

public class MobileAppTrackerManager {

    /**
     * Set by init; the deep-link callback uses it to reach the GL thread.
     */
    static private MoodoMarble m_MainActivity = null;

    /**
     * Null until init succeeds; every other method checks it before calling the SDK.
     */
    static private ITune m_MobileAppTracker = null;

    static boolean MAT_SHOW_LOG = false;

    /**
     * Returns true if the tracker was already set or was obtained now. Returns false if
     * Tune.getInstance gave null or threw. Later calls do nothing and return true.
     */
    public static boolean init(MoodoMarble mainActivity) {
        if(null == m_MobileAppTracker) {
            try {
                Log.d("TUNE","MobileAppTrackerManager init");
                m_MainActivity = mainActivity;
                m_MobileAppTracker = Tune.getInstance();
                if (null != m_MobileAppTracker) {
                    // Native code decides whether this user is reported to the SDK as an existing
                    // user.
                    if(true == nativeCheckMatPreExistingUser()) {
                        Log.d("TUNE","Pre-ExistingUser");
                        m_MobileAppTracker.setExistingUser(true);
                    }

                    m_MobileAppTracker.registerDeeplinkListener(new TuneDeeplinkListener() {
                        @Override
                        public void didReceiveDeeplink(String deeplink) {
                            Log.d("TUNE", deeplink);
                            // The link is copied into a final local so the Runnable can capture
                            // it. The native call is queued to run on the activity's GL thread
                            // instead of the SDK's callback thread.
                            final String copyDeepLink = deeplink;
                            m_MainActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeReceiveDeepLink(copyDeepLink);
                                }
                            });
                        }

                        @Override
                        public void didFailDeeplink(String error) {
                            Log.d("TUNE", error);
                        }
                    });

                    return true;
                }
            } catch (Exception e) {
                Log.e("TUNE ",e.getMessage());
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * User IDs are set before measureEvent so the registration event carries them; onLogin,
     * onInvite and onTutorialComplete follow the same order with other event names.
     */
    public static void onRegistration(String userid, String fb, String gp) {
        if(null != m_MobileAppTracker) {
            Log.i("REGISTRATION", "USERID:" + userid + " FACEBOOK:" + fb + " GOOGLEPLUS:" + gp);
            m_MobileAppTracker.setUserId(userid);
            m_MobileAppTracker.setFacebookUserId(fb);
            m_MobileAppTracker.setGoogleUserId(gp);
            m_MobileAppTracker.measureEvent("registration");
        }
    }

    public static void onLogin(String userid, String fb, String gp) {
        if(null != m_MobileAppTracker) {
            Log.i("LOGIN", "USERID:" + userid + " FACEBOOK:" + fb + " GOOGLEPLUS:" + gp);
            m_MobileAppTracker.setUserId(userid);
            m_MobileAppTracker.setFacebookUserId(fb);
            m_MobileAppTracker.setGoogleUserId(gp);
            m_MobileAppTracker.measureEvent("login");
        }
    }

    public static void onInvite(String userid, String fb, String gp) {
        if(null != m_MobileAppTracker) {
            Log.i("INVITE", "USERID:" + userid + " FACEBOOK:" + fb + " GOOGLEPLUS:" + gp);
            m_MobileAppTracker.setUserId(userid);
            m_MobileAppTracker.setFacebookUserId(fb);
            m_MobileAppTracker.setGoogleUserId(gp);
            m_MobileAppTracker.measureEvent("invite");
        }
    }

    /**
     * Uses the same ID setup, but builds a TuneEvent so the level can be attached to it.
     */
    public static void onLevelAchieved(int level, String userid, String fb, String gp) {
        if(null != m_MobileAppTracker) {
            Log.i("LEVEL_ACHIEVED", "LEVEL:" + level + "USERID:" + userid + "FACEBOOK:" + fb + "GOOGLEPLUS:" + gp);
            m_MobileAppTracker.setUserId(userid);
            m_MobileAppTracker.setFacebookUserId(fb);
            m_MobileAppTracker.setGoogleUserId(gp);
            TuneEvent event = new TuneEvent("level_achieved");
            event.withLevel(level);
            m_MobileAppTracker.measureEvent(event);
        }
    }

    public static void onTutorialComplete(String userid, String fb, String gp) {
        if(null != m_MobileAppTracker) {
            Log.i("MATPURTUTORIALCOMPLETE", "USERID:" + userid + " FACEBOOK:" + fb + " GOOGLEPLUS:" + gp);
            m_MobileAppTracker.setUserId(userid);
            m_MobileAppTracker.setFacebookUserId(fb);
            m_MobileAppTracker.setGoogleUserId(gp);
            m_MobileAppTracker.measureEvent("tutorial_complete");
        }
    }

    /**
     * Commas are removed and the rest is parsed; a positive result is divided by 1,000,000, so
     * "1,990,000,000" becomes 1990.0. A string that fails to parse leaves 0.0, which is sent
     * undivided. The same value is used as the unit price of a single item and as the event
     * revenue, with receipt_id as the advertiser reference.
     */
    public static void onPurchase(String product_id, String receipt_id, String price, String currency) {
        if(null != m_MobileAppTracker) {
            price = price.replace(",","");
            double fPrice = 0.0;
            if(null != price) {
                try {
                    fPrice = Double.parseDouble(price);
                } catch (Exception e) {
                }
            }
            if (fPrice > 0 ) {
                fPrice = fPrice / 1000000.0;
            }

            ArrayList<TuneEventItem> eventItemList = new ArrayList<>();
            TuneEventItem eventItem1 = new TuneEventItem(product_id).withQuantity(1).withUnitPrice(fPrice);
            eventItemList.add(eventItem1);
            TuneEvent event = new TuneEvent("Purchase").withEventItems(eventItemList)
                    .withRevenue(fPrice).withCurrencyCode(currency).withAdvertiserRefId(receipt_id);
            m_MobileAppTracker.measureEvent(event);
        }
    }

    /**
     * Records an event by name only, without setting user IDs or items.
     */
    public static void onGeneralEvent(String eventAction) {
        if(null != m_MobileAppTracker) {
            Log.d("TUNE", "TUNE onGeneralEvent => " + eventAction);
            TuneEvent event = new TuneEvent(eventAction);
            m_MobileAppTracker.measureEvent(event);
        }
    }

    /**
     * Implemented in native code; init's deep-link listener calls it on the GL thread with the
     * received link.
     */
    public static native void nativeReceiveDeepLink(String deepLink);
    public static native boolean nativeCheckMatPreExistingUser();

}
