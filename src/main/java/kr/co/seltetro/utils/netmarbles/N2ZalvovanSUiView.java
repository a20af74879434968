package kr.co.seltetro.utils.netmarbles;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.SelfCertification;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Opens the SDK UI views on the UI thread and reports each view's lifecycle to native code as a
 * Status integer.
 */
public class N2ZalvovanSUiView
{
    /**
     * The numeric values are what native code receives, so changing or reordering them breaks the
     * native side.
     */
    private enum Status
    {
        OPENED(0),
        CLOSED(1),
        FAILED(2),
        REWARDED(3);

        private final int mValue;

        Status(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return this.mValue;
        }
    }

    public static native void nativeUiViewNotice(int status);

    public static native void nativeUiViewExit(int status);

    public static native void nativeUiViewCoupon(int status);

    public static native void nativeUiViewCustomerSupport(int status);

    public static native void nativeUiViewFreeCharge(int status);

    public static native void nativeUiViewCafe(int status);

    public static native void nativeUiViewPromotion(int status, int pos);

    public static native void nativeUiViewGameReview(int status);

    public static native void nativeUiViewQuickMenu(int status);

    public static native void nativeUiViewSelfCertification(int status);

    public static native void nativeUiViewTermsOfService(int status);


    public static class N2PromotionConfigurationValue
    {
        public boolean useDim;
        public boolean useTitleBar;
        public String strokeColor;
        public boolean useFloatingBackButton;
        public boolean useControllerBar;
        public boolean useProgressBar;
        public boolean useNotShowToday;
        public boolean useRotation;
        public String useImmersiveSticky;
    }

    /**
     * Implements a listener for Coupon CVS View
     */
    public static void JdisplayCouponView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a Coupon CVS View compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewCoupon(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for a Coupon CVS View display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewCoupon(Status.OPENED.getValue());
                    }

                    /**
                     * Implements a callback for a Coupon CVS View when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewCoupon(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for a Coupon CVS View close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewCoupon(Status.CLOSED.getValue());
                    }
                };

                UIView.show(Coupon.COUPON, listener);
            }
        });
    }

    /**
     * Implements a logic to show Zalvovan Notice Widget
     */
    public static void JdisplayNoticeView(final int location)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Native codes 1 and 2 map to INTRO and INGAME; any other value is passed to
                // UIView.show unchanged as a raw type.
                int _location = location;
                switch(location) {
                    case 1:_location = Notice.INTRO;break;
                    case 2:_location = Notice.INGAME;break;
                }

                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a Notice Widget compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewNotice(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for a Notice Widget display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewNotice(Status.OPENED.getValue());
                    }

                    /**
                     * Implements a callback for a Notice Widget when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewNotice(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for a Notice Widget close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewNotice(Status.CLOSED.getValue());
                    }
                };

                UIView.show(_location, listener);
            }
        });
    }

    /**
     * 임의의 링크를 웹뷰로 오픈합니다
     */
    public static void JdisplayWebView(final String link)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UIView.UIViewListener listener = null;
                // All callbacks are empty, so native code gets no status for a web view opened
                // this way.
                listener = new UIView.UIViewListener()
                {
                    @Override
                    public void onRewarded()
                    {

                    }

                    @Override
                    public void onOpened()
                    {


                    }

                    @Override
                    public void onFailed()
                    {

                    }

                    @Override
                    public void onClosed()
                    {

                    }
                };

                CommonWebView.show(link, listener);
            }
        });
    }

    /**
     * 프로모션 랜딩 페이지 출력
     * @param location 메인(1), 이벤트(2), 기타(3) 로케이션을 지정합니다.
     */
    public static void JdisplayPromotionView(final int location)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Codes 1 to 3 map to MAIN, EVENT and ETC; other values pass through unchanged.
                // The mapped value, not the caller's code, is the pos sent to
                // nativeUiViewPromotion.
                int _location = location;
                switch(location) {
                    case 1:_location = Promotion.MAIN;break;
                    case 2:_location = Promotion.EVENT;break;
                    case 3:_location = Promotion.ETC;break;
                }

                // Copied into a final local so the anonymous listener can capture it.
                final int loc = _location;
                UIView.UIViewListener listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a Promotion Landing View compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewPromotion(Status.REWARDED.getValue(), loc);
                    }

                    /**
                     * Implements a callback for a Promotion Landing View display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewPromotion(Status.OPENED.getValue(), loc);
                    }

                    /**
                     * Implements a callback for a Promotion Landing View when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewPromotion(Status.FAILED.getValue(), loc);
                    }

                    /**
                     * Implements a callback for a Promotion Landing View close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewPromotion(Status.CLOSED.getValue(), loc);
                    }
                };

                UIView.show(_location, listener);
            }
        });
    }

    /**
     * 고객센터 페이지 출력
     * @param type 홈, FAQ, 1:1문의하기, 가이드, 1:1문의내역 중 열 화면을 지정합니다.
     */
    public static void JdisplayCustomerSupportView(final int type)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Native codes 0 to 4 map to HOME, FAQ, INQUIRY, GUIDE and INQUIRY_HISTORY; other
                // values pass through unchanged as the view type.
                int viewType = type;
                switch(viewType) {
                    case 0:viewType = CustomerSupport.HOME;break;
                    case 1:viewType = CustomerSupport.FAQ;break;
                    case 2:viewType = CustomerSupport.INQUIRY;break;
                    case 3:viewType = CustomerSupport.GUIDE;break;
                    case 4:viewType = CustomerSupport.INQUIRY_HISTORY;break;
                }

                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a customer query widget compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewCustomerSupport(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for a customer query widget display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewCustomerSupport(Status.OPENED.getValue());
                    }

                    /**
                     * Implements a callback for a customer query widget when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewCustomerSupport(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for a customer query widget close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewCustomerSupport(Status.CLOSED.getValue());
                    }
                };

                UIView.show(viewType, listener);
            }
        });
    }

    /**
     * Implements a logic to show a Zalvovan Game Review Popup.
     */
    public static void JdisplayGameReviewView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a game review widget compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewGameReview(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for a game review widget display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewGameReview(Status.OPENED.getValue());

                    }

                    /**
                     * Implements a callback for a game review widget when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewGameReview(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for a game review widget close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewGameReview(Status.CLOSED.getValue());
                    }
                };

                UIView.show(GameReview.GAME_REVIEW, listener);
            }
        });
    }

    /**
     * Implements a logic to show a Zalvovan Game Exit Popup.
     */
    public static void JdisplayExitView(final String gameLinkUrl)
    {
        // gameLinkUrl is not used in this method.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for an exit widget compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewExit(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for an exit widget display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewExit(Status.OPENED.getValue());

                    }

                    /**
                     * Implements a callback for an exit widget when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewExit(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for an exit widget close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewExit(Status.CLOSED.getValue());
                    }
                };

                UIView.show(Exit.EXIT, listener);
            }
        });
    }

    public static void JdisplayCafeView(String cafeId)
    {
    }

    /**
     * Implements a logic to show a Zalvovan Terms of Service Widget
     */
    public static void JdisplayTermsOfServiceView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The view is shown from a second post to the UI thread, so it opens one UI queue
                // turn later than the other views.
                N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UIView.UIViewListener listener = null;
                        listener = new UIView.UIViewListener()
                        {
                            /**
                             * Implements a callback for a Terms of Service widget compensating event
                             */
                            @Override
                            public void onRewarded()
                            {
                                nativeUiViewTermsOfService(Status.REWARDED.getValue());
                            }

                            /**
                             * Implements a callback for a Terms of Service widget display event
                             */
                            @Override
                            public void onOpened()
                            {
                                nativeUiViewTermsOfService(Status.OPENED.getValue());
                            }

                            /**
                             * Implements a callback for a Terms of Service widget when failed to display or un-initialized.
                             */
                            @Override
                            public void onFailed()
                            {
                                nativeUiViewTermsOfService(Status.FAILED.getValue());
                            }

                            /**
                             * Implements a callback for a Terms of Service widget close event
                             */
                            @Override
                            public void onClosed()
                            {
                                nativeUiViewTermsOfService(Status.CLOSED.getValue());
                            }
                        };

                        UIView.show(TermsOfService.TERMS_OF_SERVICE, listener);
                    }
                });

            }
        });
    }

    /**
     * Implements a logic to show a Zalvovan Self Certification Popup.
     */
    public static void JdisplaySelfCertificationView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UIView.UIViewListener listener = null;
                listener = new UIView.UIViewListener()
                {
                    /**
                     * Implements a callback for a Self Certification Popup compensating event
                     */
                    @Override
                    public void onRewarded()
                    {
                        nativeUiViewSelfCertification(Status.REWARDED.getValue());
                    }

                    /**
                     * Implements a callback for a Self Certification Popup display event
                     */
                    @Override
                    public void onOpened()
                    {
                        nativeUiViewSelfCertification(Status.OPENED.getValue());

                    }

                    /**
                     * Implements a callback for a Self Certification Popup when failed to display or un-initialized.
                     */
                    @Override
                    public void onFailed()
                    {
                        nativeUiViewSelfCertification(Status.FAILED.getValue());
                    }

                    /**
                     * Implements a callback for a Self Certification Popup close event
                     */
                    @Override
                    public void onClosed()
                    {
                        nativeUiViewSelfCertification(Status.CLOSED.getValue());
                    }
                };

                UIView.show(SelfCertification.SELF_CERTIFICATION, listener);
            }
        });
    }

    public static void JsetPromotionConfigration(final String jsonString)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                // Missing boolean keys default to false and missing strings to null; a null
                // useImmersiveSticky maps to NONE in getImmersiveMode.
                N2PromotionConfigurationValue value = gson.fromJson(jsonString, N2PromotionConfigurationValue.class);

                PromotionViewConfiguration configuration = new PromotionViewConfiguration.Builder()
                        .setUseDim(value.useDim)
                        .setUseTitleBar(value.useTitleBar)
                        .setStrokeColor(value.strokeColor)
                        .setUseFloatingBackButton(value.useFloatingBackButton)
                        .setUseControllerBar(value.useControllerBar)
                        .setUseProgressBar(value.useProgressBar)
                        .setUseNotShowToday(value.useNotShowToday)
                        .setUseRotation(value.useRotation)
                        .setUseImmersiveSticky(getImmersiveMode(value.useImmersiveSticky))
                        .build();

                Promotion.setViewConfiguration(configuration);
            }
        });

    }

    /**
     * Matching is exact and case-sensitive; any unrecognized string maps to NONE.
     */
    private static PromotionViewConfiguration.ImmersiveMode getImmersiveMode(String mode)
    {
        PromotionViewConfiguration.ImmersiveMode m = PromotionViewConfiguration.ImmersiveMode.NONE;
        if(mode == null || mode.equals("NONE"))
        {
            m = PromotionViewConfiguration.ImmersiveMode.NONE;
        }
        else if(mode.equals("NOT_USE"))
        {
            m = PromotionViewConfiguration.ImmersiveMode.NOT_USE;
        }
        else if(mode.equals("USE"))
        {
            m = PromotionViewConfiguration.ImmersiveMode.USE;
        }
        return m;
    }

    /**
     * Cookie를 설정 합니다.
     * @param domain 웹뷰에서 지정될 도메인
     * @param cookiePath "/"
     * @param cookieName 이름
     * @param cookieValue 값
     */
    public static void JsetCookie(final String domain, final String cookiePath, final String cookieName, final String cookieValue)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // Every call also sets a gameToken cookie from the current session alongside the
                // requested one, so the requested name should not be "gameToken" or one value will
                // overwrite the other.
                Session session = Session.getInstance();
                Map<String,String> values = new HashMap<String, String>();
                values.put(cookieName, cookieValue);
                values.put("gameToken", session.getGameToken());

                // Without an activity, nothing is set and no error is reported.
                if( N2ZalvovanSCommon.getInstance().checkActivity() )
                {
                    Context context = N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();

                    try
                    {
                        CookieHelper.start(context);

                        // NS_Lang uses the Locale string form, e.g. ko_KR.
                        values.put("NS_Lang", Locale.getDefault().toString());

                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);

                        Set<String> keys = values.keySet();
                        Iterator<String> iterator = keys.iterator();
                        String key = "";
                        String value = "";
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            value = values.get(key);

                            // Null or empty values become an empty string so URLEncoder.encode
                            // does not receive null.
                            if (TextUtils.isEmpty(value)) {
                                value = new String();
                            }

                            try {
                                // Values are URL-encoded to keep characters such as ';' and '='
                                // from breaking the cookie syntax, e.g. "a b;c" becomes "a+b%3Bc".
                                value = URLEncoder.encode(value, "UTF-8");

                                value = String.format("%s=%s; path=%s; domain=%s; sessionOnly=TRUE;", key, value, cookiePath, domain);

                                // A failure for one cookie is caught here, so the remaining
                                // cookies are still set.
                                cookieManager.setCookie(domain, value);
                            }
                            catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Flushes the cookies to storage so a WebView opened afterwards can read
                        // them.
                        CookieSyncManager.getInstance().sync();

                    } catch( Exception ee ) {

                    }
                }

            }
        });
    }
}
