package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.zalvovan.AppEvents;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import stubserver.LogArea;
import stubserver.PlatformServer;

/** The billing jobs, played from the start through the game's bridge against the store and payment servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.PlatformNatives.class, ZalvovanIapTest.Natives.class })
public class ZalvovanIapTest {
    private static final String PKG = "com.zalvovan.richwars";
    private final IInAppBillingService store = IInAppBillingService.getInstance();
    private PlatformServer server;
    private MoodoMarble game;

    @Implements(ZalvovanIap.class)
    public static class Natives {
        @Implementation protected static void NativeResultCreateIAP(boolean ok) { GameSide.record("NativeResultCreateIAP(" + ok + ")"); }
        @Implementation protected static void NativePurchases(String s) { GameSide.record("NativePurchases(" + s + ")"); }
        @Implementation protected static void NativePurchasesError(String s) { GameSide.record("NativePurchasesError(" + s + ")"); }
        @Implementation protected static void NativeRemainTransactions(String s) { GameSide.record("NativeRemainTransactions(" + s + ")"); }
        @Implementation protected static void NativeSkuList(String s) { GameSide.record("NativeSkuList(" + s + ")"); }
        @Implementation protected static void NativeSkuListCustom(String s) { GameSide.record("NativeSkuListCustom(" + s + ")"); }
        @Implementation protected static void NativeStartPurchase(String s) { GameSide.record("NativeStartPurchase(" + s + ")"); }
        @Implementation protected static void NativeAntiFraud(boolean ok, String s) { GameSide.record("NativeAntiFraud(" + ok + "," + s + ")"); }
    }

    @Before
    public void start() throws Exception {
        GameSide.reset();
        server = PlatformServer.start();
        ReflectionHelpers.setStaticField(IAP.class, "theInstance", null);
        game = Robolectric.buildActivity(MoodoMarble.class).setup().get();
        N2ZalvovanSSession.JcreateSession();
        await(() -> SessionImpl.getInstance().getUrl("skuListUrl") != null);
        store.setPaid(false);
        for (String p : owned()) {
            store.consumePurchase(3, PKG, new JSONObject(p).getString("purchaseToken"));
        }
        ZalvovanIap.CreateIAP();
        await(() -> last("NativeResultCreateIAP") != null);
    }

    private List<String> owned() {
        return store.getPurchases(3, PKG, "inapp", null).getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** The argument of the latest call to the game's native, or null. */
    private static String last(String name) {
        String found = null;
        synchronized (GameSide.calls) {
            for (String call : GameSide.calls) {
                if (call.startsWith(name + "(")) found = call.substring(name.length() + 1, call.length() - 1);
            }
        }
        return found;
    }

    private static long count(String name) {
        synchronized (GameSide.calls) {
            return GameSide.calls.stream().filter(c -> c.startsWith(name + "(")).count();
        }
    }

    /** What the game's server hands the game after its regist call. */
    private static String regist(String id, String sku) {
        return "{\"resCode\":0,\"transactionId\":\"" + id + "\",\"applicationId\":\"" + PKG + "\",\"productId\":\"" + sku
                + "\",\"amount\":1200,\"currencyUnit\":\"KRW\"}";
    }

    private JSONObject buy(String id, String sku) throws Exception {
        long before = count("NativePurchases");
        ZalvovanIap.OnPurchaseListener(id, "zalvovan", regist(id, sku));
        await(() -> count("NativePurchases") > before);
        return new JSONObject(last("NativePurchases"));
    }

    private List<Long> remain() throws Exception {
        long before = count("NativeRemainTransactions");
        ZalvovanIap.GetRemainTransactions();
        await(() -> count("NativeRemainTransactions") > before);
        JSONArray list = new JSONObject(last("NativeRemainTransactions")).getJSONArray("purchase");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getLong("transactionID"));
        return ids;
    }

    @Test
    public void createOpensGooglePlayOnly() {
        assertEquals("true", last("NativeResultCreateIAP"));
        assertEquals("googleplay", IAP.getStoreType());
        assertFalse(IAP.createIAP("nostore"));
    }

    @Test
    public void purchaseEndsCancelledUnlessTheStoreIsPaid() throws Exception {
        ZalvovanIap.OnPurchaseListener("6000000000000000101", "zalvovan", regist("6000000000000000101", "richwars.gem100"));
        await(() -> last("NativePurchasesError") != null);
        assertEquals("User cancelled", last("NativePurchasesError"));
        assertTrue(owned().isEmpty());

        store.setPaid(true);
        JSONObject bought = buy("6000000000000000101", "richwars.gem100");
        assertEquals(6000000000000000101L, bought.getLong("transactionID"));
        assertEquals("richwars.gem100", bought.getString("productID"));
        assertEquals(1200000000L, bought.getLong("amount"));
        assertEquals("KRW", bought.getString("currencyCode"));
        assertEquals("6000000000000000101", new JSONObject(bought.getString("purchaseData")).getString("developerPayload"));
        await(() -> LogArea.LOGS.toString().contains("\"marketOrderNo\":\"" + bought.optString("orderID")));
        assertTrue(LogArea.LOGS.toString().contains("\"marketOrderNo\":\"" + bought.optString("orderID")));
    }

    @Test
    public void purchaseRefusesInvalidRegistReplies() {
        store.setPaid(true);
        String[] replies = { "", "{}", "{", "{\"resCode\":5}", regist("600000000000000102", "richwars.gem100"),
                regist("6000000000000000102", "richwars.gem100").replace(PKG, ""), regist("6000000000000000102", "") };
        for (String reply : replies) {
            ZalvovanIap.OnPurchaseListener("6000000000000000102", "zalvovan", reply);
        }
        await(() -> count("NativePurchasesError") == replies.length);
        List<String> errors = new ArrayList<>();
        for (String call : GameSide.calls) {
            if (call.startsWith("NativePurchasesError(")) errors.add(call);
        }
        String invalid = "NativePurchasesError(Invalid parameter";
        assertEquals(List.of(invalid + " - PurchaseData.serverResponse is null.)", invalid + " - resCode is null.)",
                invalid + " - JSON Exception has occured (PurchaseData.serverResponse).)", invalid + ")", invalid + ")",
                invalid + " - applicationId is invalid.)", invalid + " - productId is invalid.)"), errors);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void consumeTakesOnlyTheResultsVerifyAccepted() throws Exception {
        store.setPaid(true);
        buy("6000000000000000201", "richwars.gem100");
        buy("6000000000000000202", "richwars.gem550");
        buy("6000000000000000203", "richwars.gem100");
        ZalvovanIap.ConsumeItems(1, 6000000000000000201L, "{\"resCode\":0,\"results\":[{\"transactionId\":\"6000000000000000201\","
                + "\"result\":0},{\"transactionId\":\"6000000000000000202\",\"result\":3},{\"originTransactionId\":\"6000000000000000203\",\"result\":800}]}");
        assertEquals(List.of(6000000000000000202L), remain());

        ZalvovanIap.ConsumeItems(1, 6000000000000000202L, "{\"resCode\":1,\"results\":[{\"transactionId\":\"6000000000000000202\",\"result\":0}]}");
        assertEquals(List.of(6000000000000000202L), remain());

        ZalvovanIap.ConsumeItems(0, 6000000000000000202L, "{\"resCode\":1,\"results\":[{\"transactionId\":\"6000000000000000202\",\"result\":3}]}");
        assertEquals(List.of(), remain());
    }

    @Test
    public void remainingListsTheStoresUnconsumedPurchases() throws Exception {
        assertEquals(List.of(), remain());
        store.setPaid(true);
        JSONObject bought = buy("6000000000000000301", "richwars.gem550");
        assertEquals(List.of(6000000000000000301L), remain());
        JSONObject left = new JSONObject(last("NativeRemainTransactions")).getJSONArray("purchase").getJSONObject(0);
        assertEquals(bought.getString("orderID"), left.getString("orderID"));
        assertEquals("richwars.gem550", left.getString("productID"));
    }

    @Test
    public void productListsComeFromTheProductServerAndSignInKeepsOne() throws Exception {
        ZalvovanIap.GetSkuList();
        ZalvovanIap.JGetSkuListCustom();
        await(() -> last("NativeSkuList") != null && last("NativeSkuListCustom") != null);
        JSONArray plain = new JSONObject(last("NativeSkuList")).getJSONArray("skuList");
        JSONArray custom = new JSONObject(last("NativeSkuListCustom")).getJSONArray("skuList");
        assertEquals(4, plain.length());
        assertEquals("{\"itemId\":\"rw_gem_100\",\"dispAmount\":\"₩1200\",\"amount\":\"1200\",\"currencyCd\":\"KRW\"}", plain.getString(0));
        assertEquals("Starter Pack", custom.getJSONObject(2).getString("dispName"));
        assertEquals("Y", custom.getJSONObject(2).getString("boldFlag"));
        List<PlatformServer.Request> asked = server.received("/skulist");
        JSONObject query = new JSONObject(asked.get(asked.size() - 1).body);
        assertEquals("googleplay", query.getString("storeCd"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), query.getString("userKey"));

        N2ZalvovanSSession.JSignIn();
        SharedPreferences iap = game.getSharedPreferences("ZalvovanS.IAP", 0);
        await(() -> iap.contains("NM_IAP_SKU_LIST"));
        assertEquals("{\"productCode\":\"rw_starter\",\"dispAmount\":\"₩3300\"}",
                new JSONArray(iap.getString("NM_IAP_SKU_LIST", "")).getString(2));
    }

    @Test
    public void antiFraudViewPaysThroughThePageAndClosesToTheGame() throws Exception {
        ZalvovanIap.JantiFraud();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        PayView view = Robolectric.buildActivity(PayView.class, intent).setup().get();
        WebView page = ReflectionHelpers.getField(view, "mHelper");
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(server.url("/fraud"), url.buildUpon().clearQuery().build().toString());
        assertEquals(SessionImpl.getInstance().getPlayerID(), url.getQueryParameter("userAccount"));
        shadowOf(page).getWebViewClient().onPageFinished(page, url.toString());
        PayView.PaymentBridge iap = (PayView.PaymentBridge) shadowOf(page).getJavascriptInterface("IAP");

        iap.requestPay("rw_gem_100", "FT1");
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:responsePay('SDK.PF','FT1')", shadowOf(page).getLastLoadedUrl());
        List<PlatformServer.Request> regists = server.received("/billing/v1/regist");
        PlatformServer.Request regist = regists.get(regists.size() - 1);
        assertEquals("FR", regist.params.get("modeFlag"));
        assertEquals("FT1", regist.params.get("fraudTid"));

        store.setPaid(true);
        iap.requestPay("rw_gem_550", "FT2");
        await(() -> shadowOf(page).getLastLoadedUrl().contains("FT2"));
        assertEquals("javascript:responsePay('SDK.PS','FT2')", shadowOf(page).getLastLoadedUrl());
        assertTrue(owned().isEmpty());

        iap.closeView();
        await(() -> last("NativeAntiFraud") != null);
        assertEquals("true,{\"response\":0,\"message\":\"Success\"}", last("NativeAntiFraud"));
        assertTrue(view.isFinishing());
    }

    @Test
    public void promoBroadcastHandsTheGameTheOutsidePurchase() throws Exception {
        store.setPaid(true);
        store.buy(3, PKG, null, "richwars.gem550", "inapp", "6000000000000000401");
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> last("NativeRemainTransactions") != null);
        assertTrue(last("NativeRemainTransactions").contains("\"transactionID\":6000000000000000401"));
    }

    private final List<Uri> links = new ArrayList<>();
    private int rewards;

    private Uri deepLinkPurchase(String product) {
        links.clear();
        AppEvents.setDeepLinkListener(links::add);
        AppEvents.setRewardListener(() -> rewards++);
        ActivityManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmrichwars://iap/purchase?type=NM&productCode=" + product + "&purchaseResult=app.event.manager")));
        await(() -> !links.isEmpty());
        return links.get(0);
    }

    @Test
    public void deepLinkPurchaseRegistsBuysVerifiesAndRewards() {
        Uri cancelled = deepLinkPurchase("rw_gem_100");
        assertEquals("nmrichwars://app.event.manager/purchaseResult?resultCode=-1005&resultMessage=User%20cancelled"
                + "&productCode=rw_gem_100", cancelled.toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        List<PlatformServer.Request> regists = server.received("/billing/v1/regist");
        assertEquals(SessionImpl.getInstance().getPlayerID(), regists.get(regists.size() - 1).params.get("userKey"));
        assertEquals(0, rewards);

        store.setPaid(true);
        assertEquals("0", deepLinkPurchase("rw_gem_100").getQueryParameter("resultCode"));
        assertEquals(1, rewards);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void deepLinkPurchaseOverTheLimitShowsWhy() {
        store.setPaid(true);
        assertEquals("0", deepLinkPurchase("rw_starter").getQueryParameter("resultCode"));
        assertEquals("98", deepLinkPurchase("rw_starter").getQueryParameter("resultCode"));
        assertEquals("The purchase failed.(98)\nThis item has reached its purchase limit.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storeStartedPurchaseReachesTheGameAndTheCaller() throws Exception {
        ZalvovanIap.JsetStartPurchaseListener();
        ShadowLooper.idleMainLooper();
        DeepLinkProxy proxy = Robolectric.buildActivity(DeepLinkProxy.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmiaprichwars://purchase?itemId=rw_vip&gameCode=richwars&callbackUri=shop/result"))).setup().get();
        JSONObject started = new JSONObject(last("NativeStartPurchase"));
        assertEquals("rw_vip", started.getString("itemId"));
        assertEquals("shop/result", new JSONObject(started.getString("reserved")).getString("callbackUri"));
        assertEquals("nmrichwars://shop/result?resultCode=0&resultMsg=Success", shadowOf(proxy).getNextStartedActivity().getDataString());

        proxy = Robolectric.buildActivity(DeepLinkProxy.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmiaprichwars://purchase?gameCode=richwars&callbackUri=shop"))).setup().get();
        assertEquals("nmrichwars://shop?resultCode=-2001&resultMsg=Invalid%20parameter", shadowOf(proxy).getNextStartedActivity().getDataString());
        assertEquals(1, count("NativeStartPurchase"));

        ZalvovanIap.GoSubscriptionManagement("richwars.vip");
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=richwars.vip&package=" + PKG,
                shadowOf(game).getNextStartedActivity().getDataString());
    }
}
