/*
 * Exposes in-app billing as static calls. createIAP picks a store implementation through
 * IAPFactory and keeps it on a shared instance made lazily by get(). purchase, consumeItems,
 * getRemainTransactions and replaceSubscription check their arguments, store the caller's listener
 * on that instance and forward to the store implementation. The static onX methods log each store
 * result and pass it to the stored listener. SKU queries, anti-fraud views and Google promotion
 * broadcasts go to their own managers. As an IDeepLink it runs a deep-link purchase, sometimes
 * routed first through terms-of-service pages for a buy-limit check and a level choice, and then
 * drives PayTransaction under one in-progress flag with a blocking loading dialog.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.impl.google.googleplay.IabBroadcast;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnStartPurchaseListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.IAPDeepLinkManager;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제를 사용 할 수 있는 기능을 제공하는 클래스 입니다.
 */
public class IAP implements IDeepLink, IRequest {
    /**
     * Used as the log tag and as the name in version logs; createIAP also sends a second version
     * log under TAG plus "_" plus the implementation's store type, carrying the store SDK version.
     */
    public static final String TAG = "IAP";

    /**
     * lock and theInstance belong to get(), which creates theInstance on first use. getInstance()
     * reads the IAPHolder field instead, so the two accessors hand out different objects.
     */
    static final Object lock = new Object();
    static IAP theInstance = null;

    private static final String VERSION = "4.3.2.4300.4";

    /**
     * The one loading dialog, opened by flagStartProgress and closed by flagEndProgress. It is
     * static so both static synchronized methods reach it without an instance.
     */
    private static ProgressDialog mLoading;

    /**
     * Logs the plug-in version on every construction, which happens once through IAPHolder and
     * once through get().
     */
    private IAP () {
        android.util.Log.i(TAG, "[Plug-in Version] IAP : " + VERSION);
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * The JVM initializes IAPHolder once, on the first call here, even when several threads call
     * at the same time.
     */
    public static IAP getInstance() {
        return IAPHolder.instance;
    }

    private static class IAPHolder {
        static final IAP instance = new IAP();
    }

    /**
     * The lifecycle and session hooks from here through onUpdatedSession have empty bodies; only
     * onSignedSession does any work.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreatedSession() {
    }

    public void onInitializedSession() {
    }

    public void onSignedSession() {
        // When a session is signed, the SKU list for all kinds is queried for the configured
        // market, world and character. The product codes and display amounts are stored in
        // preferences, where other code can read them without a network call.
        String storeType = ConfigurationImpl.getInstance().getMarket();
        String kindType = "ALL";
        String worldId = SessionImpl.getInstance().getWorld();
        String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");

        // Without a market there is nothing to query, so the method returns before building
        // SkuData and the list cached earlier stays unchanged.
        if(TextUtils.isEmpty(storeType)) {
            com.zalvovan.Log.w(TAG, "onSignedSession skuList fail. storeType is null or empty");
            return;
        }

        SkuData skuData = new SkuData(storeType);
        skuData.setKindType(kindType);
        // World and character ids are optional filters. Each is set only when it is non-empty, so
        // SkuData keeps its own defaults when the session lacks them.
        if(!TextUtils.isEmpty(worldId)) {
            skuData.setWorldId(worldId);
        }
        if(!TextUtils.isEmpty(characterId)) {
            skuData.setCharacterId(characterId);
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            // The keyed manager comes from SkuManagerFactory.getInstance under "NM_IAP_SKU_LIST".
            // The callback calls release for that key on every path, including after a JSON
            // failure, so the manager lives only for this one query.
            SkuManager skuManager = SkuManagerFactory.getInstance(context, "NM_IAP_SKU_LIST");
            skuManager.querySkuList(skuData.toJSONString(), new OnSkuListener() {
                @Override
                public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                    com.zalvovan.Log.d(TAG, "onSkuList-" + result.getResponse());
                    if(skuList != null) com.zalvovan.Log.d(TAG, "skulist count-" + skuList.size());
                    // There are three outcomes. A success with items writes a JSON array. Response
                    // 1000, or a success with a null or empty list, writes an empty string so an
                    // old list is cleared. Any other failure writes nothing and keeps the previous
                    // cache.
                    if(result.isSuccess() && skuList != null && skuList.size() > 0) {
                        try {
                            JSONArray skuListJsonArr = new JSONArray();
                            // Each SKU becomes {"productCode": itemId, "dispAmount": dispAmount}.
                            // For two SKUs the array holds two such objects, in the order the
                            // manager returned them.
                            for(IAPSku sku : skuList) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("productCode", sku.getItemId());
                                jsonObject.put("dispAmount", sku.getDispAmount());
                                skuListJsonArr.put(jsonObject);
                                com.zalvovan.Log.d(TAG, sku.getItemId() + " : " + sku.getDispAmount());
                            }

                            if(skuListJsonArr.length() > 0) {
                                // Overwrites any earlier value in file "ZalvovanS.IAP", key
                                // "NM_IAP_SKU_LIST". The read on the next line only logs what was
                                // just written.
                                PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", skuListJsonArr.toString());
                                com.zalvovan.Log.d(TAG, "new >> skulist stored > " + "NM_IAP_SKU_LIST" + " : " +  PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
                            }
                        } catch (JSONException e) {
                            // A JSON failure skips the write, so the value from the previous
                            // sign-in stays in preferences.
                            e.printStackTrace();

                            SkuManagerFactory.release("NM_IAP_SKU_LIST");
                        }
                    }
                    else if(result.getResponse() == 1000 || (result.isSuccess() && (skuList == null || skuList.size() == 0))) {
                        // SkuList is empty. store an empty value
                        PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", "");
                        com.zalvovan.Log.d(TAG, "new >> skulist stored > " + "NM_IAP_SKU_LIST" + " : " +  PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
                    }

                    SkuManagerFactory.release("NM_IAP_SKU_LIST");
                }
            });
        } else {
            com.zalvovan.Log.i(TAG, "onSignedSession skuList : Context is null");
            // Do nothing
        }
    }

    public void onUpdatedSession(int actionCode) {
    }

    /**
     * The store implementation picked by createIAP. It is null until then, and the checked entry
     * points report INITIALIZE_FAIL when it is null.
     */
    private IIAP iap = null;
    /**
     * The raw string given to createIAP. getStoreType returns it, and registerGooglePromoListener
     * compares it to the GooglePlay type ignoring case.
     */
    private String type = null;

    /**
     * Each forwarding call overwrites its matching field, and the static onX relay reads that
     * field. Only the latest caller of each kind gets results: a second purchase before the first
     * answers sends the first result to the second listener.
     */
    private OnPurchaseListener purchaseListener = null;
    private OnGetRemainTransactionsListener getRemainTransactionListener = null;
    private OnConsumeItemsListener consumeListener = null;
    private OnReplaceSubscriptionListener replaceSubscriptionListener = null;
    private OnStartPurchaseListener startPurchaseListener = null;

    /**
     * Created on the first register or unregister call and then reused, so both calls act on the
     * same broadcast object.
     */
    private IabBroadcast iabBroadcast = null;

    /**
     * Allows one deep-link purchase at a time. flagStartProgress sets it and flagEndProgress
     * clears it, both while holding the class lock.
     */
    private static boolean mInProgress = false;

    /**
     * Response codes for which showPurchaseFailAlert adds a second, explanatory string resource
     * under the generic failure text.
     */
    private static int DEEPLINK_PURCHASE_NOT_RECEIVE = 97;
    private static int DEEPLINK_PURCHASE_MAX_NUMBER = 98;
    private static int DEEPLINK_PURCHASE_AMOUNT_LIMIT = 99;
    private static int DEEPLINK_PURCHASE_INSPECTION = 100;
    private static int DEEPLINK_PURCHASE_UNAVAILABLE_TIME = 102;
    private static int DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE = 103;

    /**
     * 결제 시 사용할 Zone(Domain) 설정
     *
     * @param zone 사용되지 않습니다.
     * @return   항상 <i>true</i>
     * @deprecated 설정된 값은 사용되지 않고 항상 <i>true</i> 를 반환합니다.
     */
    @Deprecated
    public static boolean setZone(String zone) {
        // The zone argument is ignored and nothing is stored; getZone reads from configuration
        // instead.
        return true;
    }

    /**
     * 설정된 Zone(Domain) 알아냄
     * @return 예) rc,live,null
     */
    public static String getZone() {
        // Comes from ConfigurationImpl, so setZone has no effect on what this returns.
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * 넷마블 로그 사용 여부를 설정합니다
     * @param useNmsLog 넷마블 로그 사용 여부
     */
    public static void setUseNmsLog(boolean useNmsLog) {
        LogManager.setUsed(useNmsLog);
    }

    /**
     * 상품목록 조회값이 null 일때 alert 표시 여부를 설정합니다
     * @param useSkuAlert     상품목록 Alert 사용 여부
     */
    public static void setUseSkuAlert(boolean useSkuAlert) {
        SkuManager.setUseAlert(useSkuAlert);
    }

    /**
     * 인앱을 초기화 합니다<br/>
     * 
     * @param type 코드를 작성한 마켓 타입
     * @param isDebug 사용되지 않습니다.
     * @return 초기화 실패 시 <i>false</i>
     * @deprecated {@link #createIAP(String)} 를 사용하세요.
     * 
     */
    @Deprecated
    public static boolean createIAP(String type, boolean isDebug) {
        // Same body as createIAP(String). isDebug is never read.
        boolean ret = false;
        String method = "boolean createIAP(String storeType)";
        String parameters = "Parameters\nstoreType : " + type;
        Log.APICalled(method, parameters);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) return false;

        IAP iap = get(context);
        if(iap != null && !TextUtils.isEmpty(type)) {
            iap.type = type;
            iap.iap = IAPFactory.create(type);
            if(iap.iap != null) {
                Activity activity = ActivityManager.getInstance().getActivity();
                if(activity != null) {
                    LogManager.sendVersionLog(activity, TAG, IAP.getVersion(), ConfigurationImpl.getInstance().getGameCode());
                    LogManager.sendVersionLog(activity, TAG + "_" + iap.iap.getStoreType(), iap.iap.getIapSdkVersion(), ConfigurationImpl.getInstance().getGameCode());
                }

                ret = true;
            }
        }

        return ret;
    }

    /**
     * 인앱을 초기화 합니다<br/>
     *
     * @param type 코드를 작성한 마켓 타입
     * @return 초기화 실패 시 <i>false</i>
     * 
     */
    public static boolean createIAP(String type) {
        // Returns false when there is no application context, when type is empty, or when
        // IAPFactory has no implementation for type. In that last case type is already stored but
        // iap is null, so getStoreType still returns null. A repeat call replaces the previous
        // implementation.
        boolean ret = false;
        String method = "boolean createIAP(String storeType)";
        String parameters = "Parameters\nstoreType : " + type;
        Log.APICalled(method, parameters);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) return false;

        IAP iap = get(context);
        if(iap != null && !TextUtils.isEmpty(type)) {
            iap.type = type;
            iap.iap = IAPFactory.create(type);
            if(iap.iap != null) {
                Activity activity = ActivityManager.getInstance().getActivity();
                // Version logs need an activity. Without one they are skipped, but initialization
                // still succeeds.
                if(activity != null) {
                    LogManager.sendVersionLog(activity, TAG, IAP.getVersion(), ConfigurationImpl.getInstance().getGameCode());
                    LogManager.sendVersionLog(activity, TAG + "_" + iap.iap.getStoreType(), iap.iap.getIapSdkVersion(), ConfigurationImpl.getInstance().getGameCode());
                }

                ret = true;
            }
        }

        return ret;
    }

    /**
     * 초기화에 사용된 마켓 타입을 반환합니다.
     * @return 마켓 타입 문자열, 초기화되지 않았으면 <code>null</code>
     * 
     */
    public static String getStoreType() {
        // Non-null only after a createIAP call that produced an implementation; it returns the
        // string passed to that call.
        String ret = null;

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            IAP iap = get(context);
            if(iap != null && iap.iap != null && iap.type != null) ret = iap.type;
        }

        return ret;
    }

    /**
     * 남아있는 결제 정보들을 반환합니다.<br/>
     * <br/>
     * @param listener {@link OnGetRemainTransactionsListener} 의 구현 클래스
     * 
     * @deprecated {@link #getRemainTransactions(OnGetRemainTransactionsListener)} 를 사용하세요.
     */
    @Deprecated
    public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        getRemainTransactions(listener);
    }

    /**
     * 남아있는 결제 정보들을 반환합니다.
     * <br/>
     * @param listener {@link OnGetRemainTransactionsListener} 의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        // Checks come in this order: listener, then application context, then initialization. A
        // null listener only gives the return code, because there is no callback to call. The
        // later failures also call the listener with a null list.
        int ret = -1;
        String method = "int getRemainTransactions(OnGetRemainTransactionsListener listener)";
        String parameters = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameters);
        if (listener == null) {
            Log.e(TAG, method + " not called");

            IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, result.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            if(context == null) {
                Log.e(TAG, method + " not called");
                
                IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), 
                        IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
                Log.APICallback(method, result.toString());
                listener.onGetRemainTransactions(result, null);
                ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
            } else {
                IAP iap = IAP.get(context);
                if(iap == null || iap.iap == null) {
                    Log.e(TAG, method + " not called");
                    
                    IAPResult result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
                    Log.APICallback(method, result.toString());
                    listener.onGetRemainTransactions(result, null);
                    ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
                } else {
                    // The listener is stored so the static onGetRemainTransactions relay can reach
                    // it, and it is also passed to the store call. RESPONSE_OK means the request
                    // was handed off; the list itself comes later.
                    iap.getRemainTransactionListener = listener;
                    iap.iap.getRemainTransactions(context, listener);

                    ret = IAPResponse.RESPONSE_OK.getResponse();
                }
            }
        }
        
        return ret;
    }

    /**
     * 상품에 대한 결제 요청을 합니다<br/>
     * 
     * @param activity 사용되지 않습니다.
     * @param data {@link PurchaseData} 결제 정보
     * @param listener 결제 완료 시 결과를 반환받기 위한 {@link OnPurchaseListener} 의 구현 클래스
     * 
     * @deprecated {@link #purchase(PurchaseData, OnPurchaseListener)} 을 사용하세요.
     */
    @Deprecated
    public static void purchase(Activity activity, PurchaseData data, OnPurchaseListener listener) {
        purchase(data, listener);
    }

    /**
     * 매개변수를 이용해 인앱 구매를 실행합니다.
     * <br/>
     * @param purchaseData     {@link PurchaseData} 결제에 필요한 정보
     * @param listener 결제 완료 시 호출 할 콜백의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int purchase(PurchaseData purchaseData,
                               final OnPurchaseListener listener) {
        // Checks come in this order: listener, initialization, activity, purchaseData, then
        // purchaseData.getResult(). A null listener returns without a callback. get(activity) runs
        // before the checks and still returns the shared instance when activity is null; it just
        // skips initADID.
        int ret;
        String method = "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)";
        String parameters = "Parameters\n" + "listener : " + listener;
        // The default result. A nonzero getResult() code that the switch does not list reports
        // this plain PARAMETER_INVALIDATE message.
        IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        Log.APICalled(method, parameters);

        Activity activity = ActivityManager.getInstance().getActivity();
        IAP iap = IAP.get(activity);

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, ret1.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(iap == null || iap.iap == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
            Log.APICallback(method, ret1.toString());
            listener.onPurchase(ret1, null);
            ret = IAPResponse.INITIALIZE_FAIL.getResponse();
        } else if(activity == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Activity is null.");
            Log.APICallback(method, ret1.toString());
            listener.onPurchase(ret1 , null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(purchaseData == null) {
            Log.e(TAG, method + " not called");
            result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - PurchaseData is null.");
            Log.APICallback(method, result.toString());
            listener.onPurchase(result , null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(purchaseData.getResult() != 0) {
            Log.e(TAG, method + " not called");

            // Each listed code picks a message naming the bad part of PurchaseData. For example,
            // getResult() == -9005 reports "... - productId is invalid." to the listener, and the
            // method returns PARAMETER_INVALIDATE.
            switch (purchaseData.getResult()) {
                case -9999:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (PurchaseData.serverResponse).");
                    break;
                case -9006:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productTypeCd is invalid.");
                    break;
                case -9005:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productId is invalid.");
                    break;
                case -9003:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - applicationId is invalid.");
                    break;
                case -9001:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - resCode is null.");
                    break;
                case -9000:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData.serverResponse is null.");
                    break;
                default:
                    break;
            }
            Log.APICallback(method, result.toString());
            listener.onPurchase(result, null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();

            // The request log goes out before the store call. The store gets the data's JSON and
            // its transaction id. RESPONSE_OK means only that the purchase was started; the
            // outcome arrives through onPurchase.
            LogManager.sendPurchaseRequestLog(context, purchaseData);

            Log.d(TAG, "purchase : " + purchaseData.toJSONString());

            iap.purchaseListener = listener;

            iap.iap.purchase(activity, purchaseData.toJSONString(), purchaseData.getTransactionId(), listener);
            ret = IAPResponse.RESPONSE_OK.getResponse();
        }

        return ret;
    }

    /**
     * 아이템에 대한 소모요청합니다<br/>
     * 
     * @param context 사용되지 않습니다.
     * @param consumeData 소모요청할 아이템의 정보
     * @param listener 요청의 결과를 반환받기 위한 {@link OnConsumeItemsListener} 의 구현 클래스
     * 
     * @deprecated {@link #consumeItems(ConsumeData, OnConsumeItemsListener)} 을 사용하세요.
     */
    @Deprecated
    public static void consumeItems(Context context, ConsumeData consumeData, final OnConsumeItemsListener listener) {
        consumeItems(consumeData, listener);
    }

    /**
     * 아이템에 대한 소모 요청합니다
     *
     * @param consumeData {@link ConsumeData} 아이템 소모 요청에 필요한 정보
     * @param listener    소모 요청 후 결과를 반환받기 위한 {@link OnConsumeItemsListener} 콜백의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        // Initialization is checked before context. get(null) still returns the shared instance,
        // so a null context is reported as "Context is null" only once createIAP has succeeded.
        int ret;
        String method = "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)";
        String parameters = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameters);

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP iap = IAP.get(context);

        // Default used when consumeData has a nonzero result that the switch does not list.
        IAPResult result = new IAPResult(
                IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage());

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, ret1.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(iap == null || iap.iap == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
            Log.APICallback(method, ret1.toString());
            listener.onConsumeItems(ret1);
            ret = IAPResponse.INITIALIZE_FAIL.getResponse();
        } else if(context == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Context is null.");
            Log.APICallback(method, ret1.toString());
            listener.onConsumeItems(ret1);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(consumeData == null) {
            Log.e(TAG, method + " not called");
            result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - ConsumeData is null.");
            Log.APICallback(method, result.toString());
            listener.onConsumeItems(result);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(consumeData.isPurchase() && consumeData.getResult() != 0) {
            Log.e(TAG, method + " not called");

            switch (consumeData.getResult()) {
                case -8:
                case -7:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Nothing to consume");
                    break;
                case -9999:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (ConsumeData.serverResponse).");
                    break;
                case -9000:
                    result = new IAPResult(
                            IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData.serverResponse is null.");
                    break;
                default:
                    break;
            }
            Log.APICallback(method, result.toString());
            listener.onConsumeItems(result);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {
            iap.consumeListener = listener;
            Log.d(TAG, "consumeItems");
            // Only getConsumeData() is passed to the store, not the ConsumeData object. The
            // outcome returns through the static onConsumeItems relay.
            iap.iap.consumeItems(context, consumeData.getConsumeData(), listener);

            ret = IAPResponse.RESPONSE_OK.getResponse();
        }

        return ret;
    }

    /**
     * SKU 목록을 요청합니다.<br/>
     *
     * @param context  사용되지 않습니다.
     * @param skuData  {@link SkuData} sku 요청에 필요한 정보
     * @param listener sku 요청 후 결과를 반환받기 위한 {@link OnSkuListener} 의 구현 클래스
     *
     * @deprecated {@link #skuList(SkuData, OnSkuListener)} 를 사용하세요.
     */
    @Deprecated
    public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
        skuList(skuData, listener);
    }

    /**
     * SKU 목록을 요청합니다.<br/>
     * 자세한 설명은 {@link OnSkuListener} 이 클래스의 <b>onSkuList</b>  메서드를 참조해 주십시요.
     *
     * @param skuData  {@link SkuData} sku 요청에 필요한 정보
     * @param listener sku 요청 후 결과를 반환받기 위한 {@link OnSkuListener} 의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int skuList(final SkuData skuData, final OnSkuListener listener) {
        // Does not need createIAP. Each call gets a new SkuManager from newInstance, unlike the
        // keyed, released manager in onSignedSession, and the manager calls the listener directly.
        int ret;
        String method = "int skuList(SkuData skuData, OnSkuListener listener)";
        String parameters = "Parameters\n" + "listener : " + listener;
        Log.APICalled(method, parameters);

        Context context = ActivityManager.getInstance().getApplicationContext();

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, result.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(context == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Context is null.");
            Log.APICallback(method, result.toString());
            listener.onSkuList(result, null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(skuData == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - SkuData is null.");
            Log.APICallback(method, result.toString());
            listener.onSkuList(result , null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {

            Log.d(TAG, "skuList :" + skuData.toJSONString());

            SkuManagerFactory.newInstance(context).querySkuList(skuData.toJSONString(),listener);

            ret = IAPResponse.RESPONSE_OK.getResponse();
        }

        return ret;
    }

    /**
     * Anti Fraud View 를 요청합니다
     *
     * @param activity        사용되지 않습니다.
     * @param transactionData {@link TransactionData} 위변조 요청에 필요한 정보
     * @param listener        AntifRaudView 종료 후 결과를 반환받기 위한 {@link OnFraudListener} 콜백의 구현 클래스
     *
     * @deprecated {@link #antiFraud(TransactionData, OnFraudListener)} 를 사용하세요.
     */
    @Deprecated
    public static void antiFraud(Activity activity, TransactionData transactionData, OnFraudListener listener) {
        antiFraud(transactionData, listener);
    }

    /**
     * Anti Fraud View 를 요청합니다
     *
     * @param transactionData {@link TransactionData} 위변조 요청에 필요한 정보
     * @param listener        AntifRaudView 종료 후 결과를 반환받기 위한 {@link OnFraudListener} 콜백의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int antiFraud(TransactionData transactionData, final OnFraudListener listener) {
        // Needs a listener and an activity. TransactionData may be null if a store type is known.
        // The call is rejected only when both TransactionData and the store type are missing.
        int ret;
        String method = "int antiFraud(TransactionData transactionData, OnFraudListener listener)";
        String parameters = "Parameters\n" + "listener : " + listener;
        Log.APICalled(method, parameters);

        Activity activity = ActivityManager.getInstance().getActivity();

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, ret1.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(activity == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Activity is null.");
            Log.APICallback(method, ret1.toString());
            listener.onFraud(ret1 );
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(getStoreType() == null && transactionData == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - TransactionData is null.");
            Log.APICallback(method, ret1.toString());
            listener.onFraud(ret1);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {
            // With a known store type and no data, a TransactionData is built from that type
            // alone. The fraud view is then opened with the data the caller supplied or this built
            // one.
            if(getStoreType() != null && transactionData == null) transactionData = new TransactionData(getStoreType());

            Log.d(TAG, "antiFraud :" + transactionData.toJSONString());

            FraudProxy.newInstance().launchFraudView(activity, transactionData, listener);

            ret = IAPResponse.RESPONSE_OK.getResponse();
        }

        return ret;
    }

    /**
     * 상품에 대한 변경 요청합니다<br/>
     *
     * @param activity 사용되지 않습니다.
     * @param oldSubsItem 변경 신청할 subs 정보
     * @param newSubsItem 변경 요청할 subs 정보
     * @param listener 결제 완료 시 결과를 반환받기 위한 {@link OnReplaceSubscriptionListener} 의 구현 클래스
     *
     * @deprecated {@link #replaceSubscription(String, String, OnReplaceSubscriptionListener)} 를 사용하세요.
     */
    @Deprecated
    public static void replaceSubscription(Activity activity, String oldSubsItem, String newSubsItem, final OnReplaceSubscriptionListener listener) {
        replaceSubscription(oldSubsItem, newSubsItem, listener);
    }

    /**
     * 상품에 대한 변경 요청합니다<br/>
     *
     * @param oldSubsItem 변경 신청할 subs 정보
     * @param newSubsItem 변경 요청할 subs 정보
     * @param listener 결제 완료 시 결과를 반환받기 위한 {@link OnReplaceSubscriptionListener} 의 구현 클래스
     * @return 요청 결과 코드
     */
    public static int replaceSubscription(String oldSubsItem, String newSubsItem, final OnReplaceSubscriptionListener listener) {
        // Checks listener, activity, then that both subscription ids are non-empty, in that order.
        // The ids are passed to the store implementation unchanged, with the activity as host.
        int ret;
        String method = "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)";
        String parameters = "Parameters\n" + "oldSubItems : " + oldSubsItem + "\n" + "newSubItem : " + newSubsItem + "\n" + "listener : " + listener;
        Log.APICalled(method, parameters);

        Activity activity = ActivityManager.getInstance().getActivity();

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, ret1.toString());
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(activity ==null) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Activity is null.");
            Log.APICallback(method, ret1.toString());
            listener.onReplaceSubscription(ret1, null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(TextUtils.isEmpty(oldSubsItem)) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - oldSubsItem is Empty.");
            Log.APICallback(method, ret1.toString());
            listener.onReplaceSubscription(ret1 , null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else if(TextUtils.isEmpty(newSubsItem)) {
            Log.e(TAG, method + " not called");
            IAPResult ret1 = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - newSubsItem is Empty.");
            Log.APICallback(method, ret1.toString());
            listener.onReplaceSubscription(ret1, null);
            ret = IAPResponse.PARAMETER_INVALIDATE.getResponse();
        } else {
            IAP iap = IAP.get(activity);

            iap.replaceSubscriptionListener = listener;

            iap.iap.replaceSubscription(activity, oldSubsItem, newSubsItem, listener);

            ret = IAPResponse.RESPONSE_OK.getResponse();
        }

        return ret;
    }

    /**
     * SKU List Custom 을 요청합니다.<br/>
     * 자세한 설명은 {@link OnSkuCustomListener} 이 클래스의 <b>onSkuListCustom</b>  메서드를 참조해 주십시요.
     *
     * @param context  요청에 사용될 Context
     * @param skuData  {@link SkuData} sku 요청에 필요한 정보
     * @param listener sku 요청 후 결과를 반환받기 위한 {@link OnSkuCustomListener} 의 구현 클래스
     * 
     * @deprecated
     */
    @Deprecated
    public static void skuListCustom(Context context, SkuData skuData, final OnSkuCustomListener listener) {
        // Unlike the other entry points, this one takes the caller's context and falls back to the
        // application context only when it is null. It returns nothing, so failures reach the
        // caller only through the listener.
        String method = "void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)";
        String parameters = "Parameters\n" + "listener : " + listener;
        Log.APICalled(method, parameters);

        if (listener == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Listener is null.");
            Log.APICallback(method, result.toString());
            return;
        }

        if(null == context) {
            context = ActivityManager.getInstance().getApplicationContext();
        }

        if(context == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Context is null.");
            Log.APICallback(method, result.toString());
            listener.onSkuListCustom(result , null);
            return;
        }

        if(skuData == null) {
            Log.e(TAG, method + " not called");
            IAPResult result = new IAPResult(
                    IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - SkuData is null.");
            Log.APICallback(method, result.toString());
            listener.onSkuListCustom(result , null);
            return;
        }

        Log.d(TAG, "skuListCustom :" + skuData.toJSONString());

        SkuManagerFactory.newInstance(context).querySkuListCustom(skuData.toJSONString(), listener);
    }

    /**
     * 구매 시작 콜백을 등록합니다
     *
     * @param listener {@link OnStartPurchaseListener} 구매 시작을 인증을 위한 콜백
     * @return 등록 성공 여부
     * 
     * @deprecated
     */
    @Deprecated
    public static boolean setStartPurchaseListener(OnStartPurchaseListener listener) {
        // get never returns null, so false here means only that the listener was null.
        // onStartPurchase later passes PurchaseStartData to this listener.
        Context context = ActivityManager.getInstance().getApplicationContext();

        boolean ret = false;

        IAP iap = IAP.get(context);
        if(listener != null && iap != null) {
            iap.startPurchaseListener = listener;

            ret = true;
        }

        return ret;
    }

    /**
     * 구글 프로모션 콜백을 등록합니다.<br/>
     * 
     * @param context 사용되지 않습니다.
     * @param listener 구글 스토어 권한 콜백 리스너
     * @return 등록 결과
     * 
     * @deprecated {@link #registerGooglePromoListener(OnIabBroadcastListener)} 를 사용하세요.
     */
    @Deprecated
    public static boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener) {
        return registerGooglePromoListener(listener);
    }

    /**
     * 구글 프로모션을 받을 리스너를 등록합니다.<br/>
     * 구글 플레이 스토어로 초기화된 경우에만 등록됩니다.
     *
     * @param listener 구글 스토어 권한 콜백 리스너
     * @return 등록 결과
     */
    public static boolean registerGooglePromoListener(OnIabBroadcastListener listener) {
        // Registers only when createIAP was called with the GooglePlay type, ignoring case. Any
        // other store, or a null listener, returns false without creating an IabBroadcast.
        Context context = ActivityManager.getInstance().getApplicationContext();

        boolean ret = false;

        IAP iap = IAP.get(context);
        if(listener == null || iap == null || TextUtils.isEmpty(iap.type) || !iap.type.equalsIgnoreCase(StoreType.GooglePlay.getType())) return ret;

        if(iap.iabBroadcast == null) iap.iabBroadcast = new IabBroadcast();

        ret = iap.iabBroadcast.registerGooglePromoListener(context, listener);

        return ret ;
    }

    /**
     * 구글 프로모션 콜백을 필요 없을 때 등록 해제 합니다.
     * 
     * @param context 사용되지 않습니다.
     * 
     * @deprecated {@link #unregisterGooglePromoListener()} 를 사용하세요.
     */
    @Deprecated
    public static void unregisterGooglePromoListener(Context context) {
        unregisterGooglePromoListener();
    }

    /**
     * 구글 프로모션 콜백을 필요 없을 때 등록 해제 합니다.
     *
     * @return 등록 해제 결과
     */
    public static boolean unregisterGooglePromoListener() {
        // Creates an IabBroadcast if none exists, so the call works before any register. The
        // result comes from IabBroadcast.
        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        if(iap.iabBroadcast == null) iap.iabBroadcast = new IabBroadcast();

        return iap.iabBroadcast.unregisterGooglePromoListener(context);
    }

    /**
     * 넷마블 SDK 인앱의 purchase 함수에서 전달받은 OnPurchaseListener의 콜백을 호출합니다.
     *
     * @param result             결과
     * @param purchaseWithSignAs 검증용 오브젝트
     */
    public static void onPurchase(IAPResult result, Purchase purchaseWithSignAs) {
        // The method string matches the one in purchase, so the callback log pairs with the
        // earlier APICalled log. The response log is sent before forwarding. With no stored
        // listener the result is only logged.
        String method = "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)";
        Log.APICallback(method, result != null ? result.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        LogManager.sendPurchaseResponseLog(context, result, purchaseWithSignAs);

        if(iap != null && iap.purchaseListener != null) iap.purchaseListener.onPurchase(result, purchaseWithSignAs);
    }

    /**
     * 넷마블 SDK 인앱의 getRemainTransactions 함수에서 전달받은 OnGetRemainTransactionsListener의 콜백을 호출합니다.
     *
     * @param result                    결과
     * @param remainAsPurchaseSignature 검증용 오브젝트 리스트
     */
    public static void onGetRemainTransactions(IAPResult result, List<Purchase> remainAsPurchaseSignature) {
        // Logs the remaining transactions before forwarding. With no stored listener the result
        // goes no further than the log.
        String method = "int getRemainTransactions(OnGetRemainTransactionsListener listener)";
        Log.APICallback(method, result != null ? result.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        LogManager.sendGetRemainLog(context, result, remainAsPurchaseSignature);

        if(iap != null && iap.getRemainTransactionListener != null) iap.getRemainTransactionListener.onGetRemainTransactions(result, remainAsPurchaseSignature);
    }

    /**
     * 넷마블 SDK 인앱의 consumeItems 함수에서 전달받은 OnConsumeItemsListener의 콜백을 호출합니다.
     *
     * @param result     결과
     * @param unconsumed 소모되지 못한 아이템을 담은 오브젝트
     */
    public static void onConsumeItems(IAPResult result, Object unconsumed) {
        // unconsumed may be one Purchase or an ArrayList of them, and both become a list for the
        // consume log. Any other type logs an empty list. A null unconsumed sends no consume log,
        // but the listener is still called.
        String method = "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)";
        Log.APICallback(method, result != null ? result.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        if(unconsumed != null) {
            List<Purchase> unconsumedList = new ArrayList<Purchase>();
            if (unconsumed instanceof Purchase) {
                unconsumedList.add((Purchase) unconsumed);
            } else if (unconsumed instanceof ArrayList) {
                try {
                    ArrayList<Purchase> purchaseList = (ArrayList<Purchase>) unconsumed;
                    if(!purchaseList.isEmpty()) {
                        unconsumedList.addAll(purchaseList);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception : " + e.toString());
                    Log.d(TAG, "Parse Error : " + unconsumed.toString());

                    if(iap != null && iap.consumeListener != null) iap.consumeListener.onConsumeItems(result);
                }
            }

            LogManager.sendConsumeLog(context, result, unconsumedList);
        }

        // The listener gets only the result; the unconsumed items reach only the consume log.
        if(iap != null && iap.consumeListener != null) iap.consumeListener.onConsumeItems(result);
    }

    /**
     * 넷마블 SDK 인앱의 replaceSubscription 함수에서 전달받은  OnReplaceSubscriptionListener의 콜백을 호출합니다.
     *
     * @param result             결과
     * @param purchaseWithSignAs 변경된 구매 정보
     */
    public static void onReplaceSubscription(IAPResult result, Purchase purchaseWithSignAs) {
        // Relays the replaced subscription's Purchase to the listener stored by the latest
        // replaceSubscription call; if none is stored, the result is only logged.
        String method = "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)";
        Log.APICallback(method, result != null ? result.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        if(iap != null && iap.replaceSubscriptionListener != null) iap.replaceSubscriptionListener.onReplaceSubscription(result, purchaseWithSignAs);
    }

    /**
     * 구매를 시작하기 전 정보 전달
     *
     * @param comfirmObj 인증 데이터
     */
    public static void onStartPurchase(PurchaseStartData comfirmObj) {
        // Passes the confirmation data to the listener set by setStartPurchaseListener. If none is
        // set it does nothing, and the purchase flow is not blocked here.
        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP iap = IAP.get(context);

        if(iap != null && iap.startPurchaseListener != null) {
            Log.d(TAG, "start purchase listener");
            iap.startPurchaseListener.onStartPurchase(comfirmObj);
        }
    }

    /**
     * Creates theInstance under lock on first use and never returns null. Every call with a
     * non-null context also runs Utility.initADID, so almost every public entry point triggers it.
     */
    private static IAP get(Context context) {
        synchronized (lock) {
            if (theInstance == null) {
                theInstance = new IAP();
            }

            if(context != null) Utility.initADID(context);
        }

        return theInstance;
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        if(uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            return;
        }

        String path = uri.getPath();
        if(TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            Log.w(TAG, "context is null");
            return;
        }

        switch (path) {
            case "/purchase": {
                // 파라미터 - type: 결제형식, productCode: 상품코드, level: 레벨(선택)
                // 파라미터 - purchaseResult: 결제 결과를 받기 위한 deeplink URI (선택)
                String productCode = uri.getQueryParameter("productCode");
                String purchaseResult = uri.getQueryParameter("purchaseResult");

                Activity activity = ActivityManager.getInstance().getActivity();
                String type = uri.getQueryParameter("type");
                // Without an activity only a warning is logged. No alert is shown and
                // purchaseResult is not notified.
                if(activity == null) {
                    Log.w(TAG, "deeplink purfchase fail. activity is null");
                }
                else if(TextUtils.isEmpty(productCode) || TextUtils.isEmpty(type)) {
                    // A missing productCode or type shows the alert, and reports
                    // PARAMETER_INVALIDATE to purchaseResult whenever it is given, even with no
                    // productCode.
                    showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
                    if(!TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                , new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE)
                                , productCode));
                    }
                }
                else {
                    // Only the part before the first dot is parsed. "2.1.0" gives major 2, which
                    // takes the buy-limit route; "1.9" gives 1, which purchases directly. A
                    // missing or empty version also purchases directly.
                    String tosVersion = PreferencesManager.read(context, "ZalvovanS.Tos", "ZalvovanS.TosVersion");
                    if(!TextUtils.isEmpty(tosVersion)) {
                        Log.d(TAG, "TosVersion : " + tosVersion);
                        String[] split = tosVersion.split("\\.");
                        if(split != null) {
                            int major = Integer.parseInt(split[0]);
                            if(major >= 2) {
                                // SDK 내부의 API로 시작함
                                StringBuilder sb = new StringBuilder();
                                // The whole original query travels on with host=iap added, so
                                // productCode, type and purchaseResult come back on the answering
                                // deep link.
                                sb.append(uri.getQuery());
                                sb.append("&host=iap");
                                IAPDeepLinkManager.startDeepLink("termsofservice", "buylimit/isshow", sb.toString(), null);
                                // Returns instead of breaking because the purchase is postponed
                                // until the "/buylimit/isshow" answer arrives.
                                return;
                            } else {
                                Log.i(TAG, "TosVersion is less than 2.0.0.");
                            }
                        }
                    }

                    deeplinkPurchase(context, uri);
                }
                break;
            }
            case "/buylimit/isshow": {
                // SDK 내부의 API 처리 결과값전달 받음
                // 파라미터 - result=true(한도초과, Dialog 노출), false(한도내, 패스)
                String result = uri.getQueryParameter("result");

                // A missing result uses -8630001 for the crash log, the alert and the
                // purchaseResult report. The report is sent only when both productCode and
                // purchaseResult are present, which is stricter than the "/purchase" check.
                if(TextUtils.isEmpty(result)) {
                    Log.i(TAG, "[" + path + "] result is null or empty.");
                    LogManager.sendCrashreportPlatformLog("deeplink", -8630001, "[" + path + "] result is null or empty.");
                    showPurchaseFailAlert(-8630001);
                    String productCode = uri.getQueryParameter("productCode");
                    String purchaseResult = uri.getQueryParameter("purchaseResult");
                    if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                , new IAPResult(-8630001, "[" + path + "] result is null or empty.")
                                , productCode));
                    }
                    break;
                }

                // "true", in any case, goes to the level page with the "result" key excluded so
                // the old answer is not forwarded. Any other non-empty value, such as "false",
                // purchases at once.
                if(result.equalsIgnoreCase("true")) {
                    // SDK 내부의 API 호출함
                    StringBuilder sb = new StringBuilder();
                    sb.append(uri.getQuery());
                    sb.append("&host=iap");
                    Set<String> excludeSet = new HashSet<>();
                    excludeSet.add("result");
                    IAPDeepLinkManager.startDeepLink("termsofservice", "buylimit/level", sb.toString(), excludeSet);
                } else {
                    // 한도 내
                    Log.i(TAG, "[" + path + "] start deeplinkPurchase");
                    deeplinkPurchase(context, uri);
                }

                break;
            }
            case "/buylimit/level": {
                // SDK 내부의 API 처리 결과값전달 받음
                String result = uri.getQueryParameter("result");

                if(TextUtils.isEmpty(result)) {
                    Log.i(TAG, "[" + path + "] result is null or empty.");
                    LogManager.sendCrashreportPlatformLog("deeplink", -8631001, "[" + path + "] result is null or empty.");
                    showPurchaseFailAlert(-8631001);
                    String productCode = uri.getQueryParameter("productCode");
                    String purchaseResult = uri.getQueryParameter("purchaseResult");
                    if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                , new IAPResult(-8631001, "[" + path + "] result is null or empty.")
                                , productCode));
                    }
                    break;
                }

                // -1 shows the terms popup again. Zero or more purchases with that level. Anything
                // below -1 fails with -8631002, for example result "-3".
                int levelValue = Integer.parseInt(result);
                // 다시 노출
                if(levelValue == -1) {
                    // SDK 내부의 API 호출함
                    StringBuilder sb = new StringBuilder();
                    sb.append(uri.getQuery());
                    // Location 11004 and showResult=iap make the popup answer on "/showResult",
                    // where only location "11004" is handled.
                    sb.append("&location=11004&showResult=iap");
                    Set<String> excludeSet = new HashSet<>();
                    excludeSet.add("result");

                    IAPDeepLinkManager.startDeepLink("termsofservice", "show", sb.toString(), excludeSet);
                }
                // 유효한 값이면 결제 진행
                else if(levelValue >= 0){
                    // 기존 파라미터 값을 유지하기 위해서 Uri.Builder로 level 만 추가하도록 함.
                    Uri.Builder builder = uri.buildUpon();
                    // buildUpon keeps every existing parameter and adds level. deeplinkPurchase
                    // then sends level as userLevel, and it also lands in the reserved map.
                    builder.appendQueryParameter("level", result);
                    Log.i(TAG, "[" + path + "] start deeplinkPurchase");
                    deeplinkPurchase(context, builder.build());
                } else {
                    Log.i(TAG, "[" + path + "] result is invalid.");
                    LogManager.sendCrashreportPlatformLog("deeplink", -8631002, "[" + path + "] result is invalid.");
                    showPurchaseFailAlert(-8631002);
                    String productCode = uri.getQueryParameter("productCode");
                    String purchaseResult = uri.getQueryParameter("purchaseResult");
                    if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                , new IAPResult(-8631002, "[" + path + "] result is invalid.")
                                , productCode));
                    }
                    break;
                }

                break;
            }
            case "/showResult": {
                // SDK 내부의 API 처리 결과값전달 받음
                // 파라미터 - location: 11004,
                // viewState: 1(결제가처리되도록 함), 그 외 (결제가처리되지 않음),
                // level: 처리할 레벨 값 (viewState가 1일때만 적용)
                String location = uri.getQueryParameter("location");

                // A missing location fails with -8632001, which is alerted and reported when
                // productCode and purchaseResult are both present.
                if(TextUtils.isEmpty(location)) {
                    Log.i(TAG, "[" + path + "] location is null or empty.");
                    LogManager.sendCrashreportPlatformLog("deeplink", -8632001, "[" + path + "] location is null or empty.");
                    showPurchaseFailAlert(-8632001);
                    String productCode = uri.getQueryParameter("productCode");
                    String purchaseResult = uri.getQueryParameter("purchaseResult");
                    if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                , new IAPResult(-8632001, "[" + path + "] location is null or empty.")
                                , productCode));
                    }
                    break;
                }

                switch (location) {
                    case "11004": {
                        // 팝업에서 처리한 결과값을 받아서 처리할 레벨 값 확인
                        String viewState = uri.getQueryParameter("viewState");
                        if(TextUtils.isEmpty(viewState)) {
                            Log.i(TAG, "[" + path + "] viewState is null or empty.");
                            LogManager.sendCrashreportPlatformLog("deeplink", -8632002, "[" + path + "] viewState is null or empty.");
                            showPurchaseFailAlert(-8632002);
                            String productCode = uri.getQueryParameter("productCode");
                            String purchaseResult = uri.getQueryParameter("purchaseResult");
                            if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                        , new IAPResult(-8632002, "[" + path + "] viewState is null or empty.")
                                        , productCode));
                            }
                            break;
                        }
                        // Only viewState "1" goes on to purchase, and it then needs a level of
                        // zero or more. Any other viewState is treated as a user cancel: -8632100
                        // is reported with no alert.
                        if(viewState.equalsIgnoreCase("1")) {
                            String level = uri.getQueryParameter("level");
                            if(TextUtils.isEmpty(level)) {
                                Log.i(TAG, "[" + path + "] level is null or empty.");
                                LogManager.sendCrashreportPlatformLog("deeplink", -8632003, "[" + path + "] level is null or empty.");
                                showPurchaseFailAlert(-8632003);
                                String productCode = uri.getQueryParameter("productCode");
                                String purchaseResult = uri.getQueryParameter("purchaseResult");
                                if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                            , new IAPResult(-8632003, "[" + path + "] level is null or empty.")
                                            , productCode));
                                }
                                break;
                            }

                            int levelValue = Integer.parseInt(level);
                            if (levelValue >= 0) {
                                Log.i(TAG, "[" + path + "] start deeplinkPurchase");
                                // The URI is passed unchanged; deeplinkPurchase reads the level
                                // from its query.
                                deeplinkPurchase(context, uri);
                            }
                            else {
                                Log.i(TAG, "[" + path + "] level is invalid.");
                                LogManager.sendCrashreportPlatformLog("deeplink", -8632004, "[" + path + "] level is invalid.");
                                showPurchaseFailAlert(-8632004);
                                String productCode = uri.getQueryParameter("productCode");
                                String purchaseResult = uri.getQueryParameter("purchaseResult");
                                if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                            , new IAPResult(-8632004, "[" + path + "] level is invalid.")
                                            , productCode));
                                }
                            }
                        }
                        else {
                            // 취소된 구매 콜백
                            String productCode = uri.getQueryParameter("productCode");
                            String purchaseResult = uri.getQueryParameter("purchaseResult");
                            if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                        , new IAPResult(-8632100, "User cancelled buylimit.")
                                        , productCode));
                            }
                        }
                        break;
                    }
                    // An unknown location is logged and reported as -8632005, but no alert is
                    // shown, unlike the other failures here.
                    default:
                        Log.i(TAG, "[showResult] location is invalid.");
                        LogManager.sendCrashreportPlatformLog("deeplink", -8632005, "[showResult] location is invalid.");
                        String productCode = uri.getQueryParameter("productCode");
                        String purchaseResult = uri.getQueryParameter("purchaseResult");
                        if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult)) {
                            IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                    , new IAPResult(-8632005, "[showResult] location is invalid.")
                                    , productCode));
                        }
                }

                break;
            }
            default:
                Log.w(TAG, "undefined path.");
                break;
        }
    }

    private void deeplinkPurchase(Context context, Uri uri) {
        // Reads all inputs from the query because several paths reach this method. productCode and
        // type are checked again, since "/buylimit" and "/showResult" routes never checked them.
        String productCode = uri.getQueryParameter("productCode");
        String type = uri.getQueryParameter("type");
        String purchaseResult = uri.getQueryParameter("purchaseResult");
        Set<String> parameterKeys = uri.getQueryParameterNames();
        // function 실행을 위한 activity
        Activity activity = ActivityManager.getInstance().getActivity();

        String storeType = IAP.getStoreType();
        String level = uri.getQueryParameter("level");

        if(TextUtils.isEmpty(productCode) || TextUtils.isEmpty(type)) {
            showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
            if(!TextUtils.isEmpty(purchaseResult))
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                        , new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE)
                        , productCode));

            return;
        }

        // Fails when another deep-link purchase holds the flag. INITIALIZE_FAIL is then reported
        // and the flag is left unchanged. Past this point every ending path calls flagEndProgress
        // to release it.
        boolean result = flagStartProgress(activity);

        if (!result) {
            Log.w(TAG, "deeplink purfchase fail. still in progress some purchase request.");
            showPurchaseFailAlert(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse());
            if(!TextUtils.isEmpty(purchaseResult) && !TextUtils.isEmpty(productCode))
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                        , new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL)
                        , productCode));
            return;
        }

        String worldId = SessionImpl.getInstance().getWorld();
        String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
        
        // storeType 을 받아오지 못하는 경우 googleplay 로 진행
        if(TextUtils.isEmpty(storeType)) storeType = "googleplay";
        // 결제 정보
        final TransactionData tranData = new TransactionData(storeType);
        tranData.setItemId(productCode);
        tranData.setModeFlag(type);

        if(!TextUtils.isEmpty(worldId)) {
            tranData.setWorldId(worldId);
        }
        // The level is sent only when present. A value appended in "/buylimit/level", or one
        // carried in from "/showResult", arrives here as userLevel.
        if(!TextUtils.isEmpty(level)) {
            tranData.addParam("userLevel", level);
        }

        // 캐릭터 ID 와 모든 쿼리 파라미터를 reserved에 포함
        Map<String, String> reserved = new HashMap<>();
        if(!TextUtils.isEmpty(characterId)) reserved.put("NMCharacterID", characterId);
        if(parameterKeys != null && !parameterKeys.isEmpty()) {
            for(String key : parameterKeys) {
                reserved.put(key, uri.getQueryParameter(key));
            }
            tranData.addParam("reserved", Utility.mapToJsonString(reserved));
        }

        // The environment uses only the builder's defaults and the application context.
        PayTransaction transaction = PayTransaction.newInstance(new PayEnvironment.Builder()
                .build(context));

        try {
            // 남아있는 결제를 먼저 처리
            transaction.startRemainFlow(activity, tranData, '6', true, new OnPayCallback() {
                @Override
                public void onPay(final IAPResult result, int responseCode, String purchaseTransactionId) {
                    Log.d(TAG, "previous remain : " + result.getResponse() + ", " + result.getMessage());

                    // deeplink 결제 진행
                    transaction.startPayFlow(activity, tranData, new OnPayCallback() {
                        @Override
                        public void onPay(IAPResult result, int responseCode, String purchaseTransactionId) {
                            // On success the flag is cleared, then the result goes to
                            // purchaseResult when given, and the reward deep link always opens.
                            if (responseCode == IAPResult.IAPResponse.RESPONSE_OK.getResponse()) {
                                flagEndProgress();
                                if(!TextUtils.isEmpty(purchaseResult))
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                            , result
                                            , productCode));

                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());
                            }
                            else if(responseCode == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
                                // verify 실패 시 remain 재진행
                                transaction.startRemainFlow(activity, tranData, '6', true, new OnPayCallback() {
                                    @Override
                                    public void onPay(IAPResult resultRemain, int responseCodeRemain, String purchaseTransactionId) {
                                        flagEndProgress();
                                        if(resultRemain.isSuccess()) {
                                            if(!TextUtils.isEmpty(purchaseResult))
                                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                                        , resultRemain
                                                        , productCode));

                                            IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());
                                        }
                                        else {
                                            showPurchaseFailAlert(result.getResponse());
                                            if(!TextUtils.isEmpty(purchaseResult))
                                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                                        , result
                                                        , productCode));
                                        }
                                    }
                                });
                            }
                            else {
                                // Every other code clears the flag and reports to purchaseResult.
                                // The alert is shown for every code except -1005.
                                flagEndProgress();
                                if(responseCode != -1005) {
                                    showPurchaseFailAlert(responseCode);
                                }
                                if(!TextUtils.isEmpty(purchaseResult))
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                                            , result
                                            , productCode));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while starting the flows. It clears the flag, alerts
            // EXCEPTION_OCCURE and reports it to purchaseResult when given.
            e.printStackTrace();

            flagEndProgress();
            showPurchaseFailAlert(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
            if(!TextUtils.isEmpty(purchaseResult))
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult
                        , new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE)
                        , productCode));

        }
    }

    /**
     * Builds "<failed text>(<code>)". For the six constant codes it adds a newline and an
     * explanatory string: 99 gives the failed text, "(99)", then the amount-limit text. The dialog
     * is built on the UI thread. With no activity nothing is shown.
     */
    private void showPurchaseFailAlert(int response) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if(activity != null) {
            String resultString = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_failed_to_purchase"));
            final String resultPopupMessage = resultString + "(" + response + ")";

            StringBuilder sb = new StringBuilder(resultPopupMessage);
            if(response == DEEPLINK_PURCHASE_NOT_RECEIVE) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_not_receive")));
            }
            else if(response == DEEPLINK_PURCHASE_MAX_NUMBER) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number")));
            }
            else if(response == DEEPLINK_PURCHASE_AMOUNT_LIMIT) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_amount_limit")));
            }
            else if(response == DEEPLINK_PURCHASE_INSPECTION) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_inspection")));
            }
            else if(response == DEEPLINK_PURCHASE_UNAVAILABLE_TIME) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_unavailable_time")));
            }
            else if(response == DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE) {
                sb.append("\n");
                sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number_purchase")));
            }

            final String resultMessage = sb.toString();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String title = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_ok"));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog != null) dialog.dismiss();
                        }
                    });
                    builder.setMessage(resultMessage);
                    builder.show();
                }
            };

            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Synchronized so the check and the set happen together. If the dialog cannot be created or
     * shown, the exception is caught but the flag stays set and true is still returned.
     */
    private static synchronized boolean flagStartProgress(Activity activity) {
        boolean ret = false;

        if (!mInProgress) {
            mInProgress = true;
            ret = true;

            try {
                mLoading = new ProgressDialog(activity);

                mLoading.setTitle(null);
                mLoading.setMessage("Loading...");
                mLoading.setIndeterminate(true);
                mLoading.setCancelable(false);
                mLoading.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Always clears the flag. The dialog is dismissed only when it exists and is showing, so a
     * repeat call does nothing more.
     */
    private static synchronized void flagEndProgress() {
        mInProgress = false;

        if(mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }
}
