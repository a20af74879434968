package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView;
import kr.co.seltetro.utils.netmarbles.SessionGame;
import com.zalvovan.N2.ZalvovanS.NMTermsOfService;
import stubserver.LogArea;
import stubserver.PlatformServer;
import stubserver.UiViewArea;

/** The UI views as the game opens them through N2ZalvovanSUiView, against the platform servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class, GameSide.PlatformNatives.class,
        UiViewTest.UiViewNatives.class, SessionGame.Natives.class, UiViewTest.TermsNatives.class })
public class UiViewTest {
    @Implements(N2ZalvovanSUiView.class)
    public static class UiViewNatives {
        @Implementation protected static void nativeUiViewNotice(int s) { GameSide.record("Notice(" + s + ")"); }
        @Implementation protected static void nativeUiViewExit(int s) { GameSide.record("Exit(" + s + ")"); }
        @Implementation protected static void nativeUiViewCoupon(int s) { GameSide.record("Coupon(" + s + ")"); }
        @Implementation protected static void nativeUiViewCustomerSupport(int s) { GameSide.record("CustomerSupport(" + s + ")"); }
        @Implementation protected static void nativeUiViewPromotion(int s, int pos) { GameSide.record("Promotion(" + s + "," + pos + ")"); }
        @Implementation protected static void nativeUiViewGameReview(int s) { GameSide.record("GameReview(" + s + ")"); }
        @Implementation protected static void nativeUiViewSelfCertification(int s) { GameSide.record("SelfCertification(" + s + ")"); }
        @Implementation protected static void nativeUiViewTermsOfService(int s) { GameSide.record("TermsOfService(" + s + ")"); }
    }

    @Implements(NMTermsOfService.class)
    public static class TermsNatives {
        @Implementation protected static void nativeOnClosed() { GameSide.record("NMTermsOfService.closed"); }
    }

    private static final String GC = "richwars";
    private PlatformServer server;
    private Activity activity;
    private Context context;

    @Before
    public void setUp() {
        UiViewArea.maintenance = false;
        activity = SessionGame.start().get();
        server = SessionGame.server;
        context = activity.getApplicationContext();
    }

    private static void until(BooleanSupplier condition) {
        SessionGame.until(condition);
        assertTrue("game got " + GameSide.calls, condition.getAsBoolean());
    }

    private static void await(String call) {
        SessionGame.await(call);
    }

    /** The game signs in, as a new player when asked. */
    private static void signIn(boolean newPlayer) throws Exception {
        if (newPlayer) {
            N2ZalvovanSSession.JresetSession();
        }
        SessionGame.signIn();
    }

    private static UIView.UIViewListener listener(String name) {
        return new UIView.UIViewListener() {
            @Override public void onOpened() { GameSide.record(name + "(0)"); }
            @Override public void onClosed() { GameSide.record(name + "(1)"); }
            @Override public void onFailed() { GameSide.record(name + "(2)"); }
            @Override public void onRewarded() { GameSide.record(name + "(3)"); }
        };
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(Utils.getViewId(context, id));
    }

    private void click(Dialog dialog, String id) {
        assertTrue(id, view(dialog, id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = web(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** What the page's link does when the user taps it. */
    private static void tap(Dialog dialog, String url) {
        WebView web = web(dialog.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
    }

    private static String page(Dialog dialog) {
        return shadowOf(web(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static int logs(int id, int detail, String field, Object value) {
        int n = 0;
        synchronized (LogArea.LOGS) {
            for (JSONObject log : LogArea.LOGS) {
                JSONObject des = log.optJSONObject("I_LogDes");
                n += log.optInt("I_LogId") == id && log.optInt("I_LogDetailId") == detail && des != null
                        && String.valueOf(value).equals(des.optString(field)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void promotionMainShowsTheCachedImagePageAndLogsItsClose() throws Exception {
        signIn(true);
        until(() -> PromotionDataManager.getFileData(context, "main.html") != null);
        assertTrue(new File(context.getFilesDir(), "main.svg").exists());
        N2ZalvovanSUiView.JdisplayPromotionView(1);
        await("Promotion(0,1)");
        assertTrue(shadowOf(web(dialog().getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
                .contains("src=\"file://" + context.getFilesDir() + "/main.svg"));
        click(dialog(), "nm_common_webview_close");
        await("Promotion(1,1)");
        until(() -> logs(102, 15, "Location", 1) > 0);

        N2ZalvovanSUiView.JdisplayPromotionView(3);
        await("Promotion(2,3)");
    }

    @Test
    public void promotionEventPagesFollowTheConfigurationRewardAndNotToday() throws Exception {
        signIn(true);
        N2ZalvovanSUiView.JsetPromotionConfigration("{\"useDim\":false,\"useTitleBar\":true,\"strokeColor\":\"#FF0000\","
                + "\"useNotShowToday\":true,\"useImmersiveSticky\":\"NONE\"}");
        N2ZalvovanSUiView.JdisplayPromotionView(2);
        await("Promotion(0,2)");
        Dialog promotion = dialog();
        assertEquals(View.VISIBLE, view(promotion, "nm_common_webview_titlebar").getVisibility());
        assertEquals(null, view(promotion, "nm_common_webview_dimmed_stroke_view"));
        assertTrue(page(promotion).contains("/event.html?playerId=" + SessionImpl.getInstance().getPlayerID()));

        tap(promotion, "nm" + GC + "://nmwebview/reward");
        await("Promotion(3,2)");
        click(promotion, "nm_common_webview_checkbox");
        assertTrue(page(promotion).endsWith("/attendance.html"));
        click(promotion, "nm_common_webview_close");
        await("Promotion(1,2)");

        N2ZalvovanSUiView.JdisplayPromotionView(2);
        await("Promotion(0,2)");
        assertTrue(page(dialog()).endsWith("/attendance.html"));
        dialog().onBackPressed();
        await("Promotion(1,2)");
    }

    @Test
    public void noticeIntroCountsNotTodayAndInGame() throws Exception {
        UiViewArea.NOTICES.remove(GC);
        signIn(true);
        N2ZalvovanSUiView.JdisplayNoticeView(1);
        await("Notice(1)");
        assertFalse(GameSide.called("Notice(0)"));

        UiViewArea.NOTICES.put(GC, Collections.singletonList("Maintenance on Monday"));
        signIn(true);
        N2ZalvovanSUiView.JdisplayNoticeView(1);
        await("Notice(0)");
        Dialog notice = dialog();
        assertEquals(server.url("/notice/" + GC + "/list"), page(notice));
        click(notice, "nm_common_webview_checkbox");
        await("Notice(1)");

        N2ZalvovanSUiView.JdisplayNoticeView(1);
        await("Notice(1)");
        assertFalse(GameSide.called("Notice(0)"));
        // calls made while the notice is up are refused, and only one notice opens
        for (int i = 0; i < 3; i++) {
            N2ZalvovanSUiView.JdisplayNoticeView(2);
        }
        await("Notice(0)");
        await("Notice(2)");
        await("Notice(2)");
        assertFalse(GameSide.called("Notice(0)"));
        assertNotSame(notice, dialog());
        dialog().onBackPressed();
        await("Notice(1)");
    }

    @Test
    public void gameReviewAsksRewardsOnceAndFailsWhenClosedOrDown() throws Exception {
        signIn(true);
        String market = "market://details?id=game." + GC;
        ResolveInfo store = new ResolveInfo();
        store.isDefault = true;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);

        N2ZalvovanSUiView.JdisplayGameReviewView();
        await("GameReview(0)");
        assertEquals(View.VISIBLE, view(dialog(), "nm_gamereview_close").getVisibility());
        click(dialog(), "nm_gamereview_close");
        await("GameReview(1)");

        N2ZalvovanSUiView.JdisplayGameReviewView();
        await("GameReview(0)");
        click(dialog(), "nm_gamereview_market");
        until(() -> server.received("/reviewinfo/v2/goodReview").stream().anyMatch(r -> r.method.equals("POST")
                && r.params.get("userKey").equals(SessionImpl.getInstance().getPlayerID())));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(market, asked.getDataString());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        await("GameReview(3)");
        assertEquals(View.GONE, view(dialog(), "nm_gamereview_close").getVisibility());
        dialog().dismiss();
        await("GameReview(1)");

        N2ZalvovanSUiView.JdisplayGameReviewView();
        await("GameReview(2)");
        signIn(true);
        UiViewArea.maintenance = true;
        N2ZalvovanSUiView.JdisplayGameReviewView();
        await("GameReview(2)");
    }

    @Test
    public void viewsFailWithoutAGameToken() throws Exception {
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSUiView.JdisplayPromotionView(1);
        N2ZalvovanSUiView.JdisplayNoticeView(1);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        N2ZalvovanSUiView.JdisplayCouponView();
        for (String failed : new String[] { "Promotion(2,1)", "Notice(2)", "GameReview(2)", "Coupon(2)" }) {
            await(failed);
        }
    }

    @Test
    public void termsOfServiceAgreementIsStoredAndCancelFails() throws Exception {
        signIn(true);
        N2ZalvovanSUiView.JdisplayTermsOfServiceView();
        await("TermsOfService(0)");
        Dialog terms = dialog();
        assertEquals(server.url("/terms/service"), shadowOf((WebView) view(terms, "nm_tos_terms_webview")).getLastLoadedUrl());
        assertEquals(server.url("/terms/privacy"), shadowOf((WebView) view(terms, "nm_tos_personal_webview")).getLastLoadedUrl());
        click(terms, "nm_tos_terms_button_layout");
        click(terms, "nm_tos_personal_cancel_button_layout");
        await("TermsOfService(2)");

        N2ZalvovanSUiView.JdisplayTermsOfServiceView();
        await("TermsOfService(0)");
        click(dialog(), "nm_tos_personal_button_layout");
        click(dialog(), "nm_tos_terms_button_layout");
        await("TermsOfService(1)");
        assertTrue(SessionDataManager.getAgreeTermsOfService(context, SessionImpl.getInstance().getPlayerID()));
        NMTermsOfService.JShowTermsOfServiceView();
        await("NMTermsOfService.closed");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void locationTermsAskTheServerAndRegisterTheAgreementAtSignIn() throws Exception {
        signIn(true);
        String player = SessionImpl.getInstance().getPlayerID();
        UIView.show(TermsOfService.LOCATION_INFO, listener("lbs"));
        await("lbs(0)");
        assertEquals(server.url("/terms/lbs"), shadowOf((WebView) view(dialog(), "nm_tos_terms_webview")).getLastLoadedUrl());
        click(dialog(), "nm_tos_terms_button_layout");
        await("lbs(1)");
        assertTrue(TosDataManager.getLocalLBSAgreement(context, player));
        signIn(false);
        until(() -> TosDataManager.getServerLBSAgreement(context, player));
    }

    @Test
    public void webViewShowsThePageWithItsCookiesAndFollowsLinks() throws Exception {
        signIn(true);
        N2ZalvovanSUiView.JsetCookie("127.0.0.1", "/", "event", "spring");
        N2ZalvovanSUiView.JdisplayWebView(server.url("/coupon"));
        until(() -> dialog() != null && server.url("/coupon").equals(page(dialog())));
        assertTrue(CookieManager.getInstance().getCookie(server.url("/coupon")).contains("event=spring"));

        tap(dialog(), "nm" + GC + "://nmwebview/purchase?productCode=gem100");
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("nmiap" + GC, purchase.getData().getScheme());
        assertEquals("gem100", purchase.getData().getQueryParameter("productCode"));
        tap(dialog(), "market://details?id=game.other");
        assertEquals("market://details?id=game.other", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(dialog(), "nm" + GC + "://nmwebview/run?gamecode=other");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(Utils.getStringId(context, "nm_uiview_download_game_desc")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPageLinkOpensAnotherViewClosesItsOwnAndIsCalledBack() throws Exception {
        signIn(true);
        N2ZalvovanSUiView.JdisplayCouponView();
        await("Coupon(0)");
        Dialog coupon = dialog();
        tap(coupon, "nm" + GC + "://notice/show?location=" + Notice.INGAME);
        until(() -> dialog() != coupon);
        assertFalse(coupon.isShowing());
        assertFalse(GameSide.called("Coupon(1)"));
        click(dialog(), "nm_common_webview_close");
        await("Coupon(1)");
    }

    @Test
    public void pasteHandsTheClipboardOnlyToANamedCallbackOfAPlatformPage() throws Exception {
        signIn(true);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "GIFT-7"));
        N2ZalvovanSUiView.JdisplayCouponView();
        await("Coupon(0)");
        Dialog coupon = dialog();
        String couponPage = page(coupon);
        tap(coupon, "nm" + GC + "://nmwebview/paste?callback=alert(document.cookie);fill");
        assertEquals(couponPage, page(coupon));
        tap(coupon, "nm" + GC + "://nmwebview/paste?callback=form.fill");
        assertEquals("javascript:form.fill(\"GIFT-7\")", page(coupon));
        web(coupon.getWindow().getDecorView()).loadUrl("http://elsewhere.example/");
        tap(coupon, "nm" + GC + "://nmwebview/paste?callback=form.fill");
        assertEquals("http://elsewhere.example/", page(coupon));
    }

    @Test
    public void couponSelfCertificationCustomerSupportAndExitOpenAndClose() throws Exception {
        signIn(true);
        N2ZalvovanSUiView.JdisplayCouponView();
        await("Coupon(0)");
        tap(dialog(), "nm" + GC + "://nmwebview/reward");
        await("Coupon(3)");
        click(dialog(), "nm_common_webview_close");
        await("Coupon(1)");

        N2ZalvovanSUiView.JdisplaySelfCertificationView();
        await("SelfCertification(0)");
        assertEquals(server.url("/selfcert"), page(dialog()));
        dialog().onBackPressed();
        await("SelfCertification(1)");

        String[] pages = { "home", "faq", "inquiry", "guide", "inquiryHistory" };
        for (int i = 0; i < pages.length; i++) {
            N2ZalvovanSUiView.JdisplayCustomerSupportView(i);
            await("CustomerSupport(0)");
            assertEquals(server.url("/consult/" + pages[i]), page(dialog()));
            click(dialog(), "nm_common_webview_close");
            await("CustomerSupport(1)");
        }

        N2ZalvovanSUiView.JdisplayExitView("");
        await("Exit(0)");
        click(dialog(), "marblepop_exitview_cancelbutton");
        await("Exit(1)");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachKitLogsItsNewVersionAndKeepsItThroughNotToday() throws Exception {
        signIn(true);
        for (String kit : new String[] { "Notice", "GameReview", "TermsOfService", "CommonWebView", "Promotion_v2" }) {
            until(() -> logs(6, 1, "kitName", kit) > 0);
        }
        JSONObject notToday = new JSONObject(Collections.singletonMap("date", "20240101"));
        NoticeDataManager.saveTransaction(context, notToday.put("url", "u"));
        CommonWebViewDataManager.saveTransaction(context, notToday);
        PromotionDataManager.saveTransaction(context, notToday.put("promotionUrl", "u"));
        assertEquals(Notice.VERSION, NoticeDataManager.getVersion(context));
        assertEquals(CommonWebView.VERSION, CommonWebViewDataManager.getVersion(context));
        assertEquals(Promotion.VERSION, PromotionDataManager.getVersion(context));
    }
}
