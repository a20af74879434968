/*
 * Bridges a store billing library to native game code. Each entry point queues its work on the UI
 * thread through Gateway.UiThread and calls the IAP API, and most library callbacks move to the GL
 * view thread before the result is turned into JSON for a native method. CreateIAP creates the
 * store connection for the googleplay store type, reports the outcome, and on success registers
 * the promo broadcast listener, whose events refresh the remaining transactions. mPurchases is
 * shared state: a purchase result or a remaining-transactions result clears it and refills it with
 * the purchases just returned.
 */
package kr.co.seltetro.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnStartPurchaseListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIap {
    private static final String PLATFORM_CODE = "zalvovan";
    /**
     * Store type passed to createIAP and to every SkuData and TransactionData built here.
     */
    private static final String STORE_TYPE = "googleplay";
    /**
     * Purchases last returned by the library; written only inside GL view thread tasks and read by
     * ConsumeItems inside a UI thread task.
     */
    private static ArrayList<Purchase> mPurchases = new ArrayList<Purchase>();
    
    public native static void NativeResultCreateIAP(boolean create);
    public native static void NativePurchases(String chargeInfo);
    public native static void NativePurchasesError(String errorMessage);
    public native static void NativeRemainTransactions(String purchaseInfo);
    public native static void NativeSkuList(String skuList);
    public static native void NativeStartPurchase(String skuInfo);
    public static native void NativeAntiFraud(boolean isFraud, String message);
    
    public static native void NativeSkuListCustom(String skuList);
    
    public static native void NativeGetSubscriptionStatus(String subsStatus);
    public static native void NativeRestoreSubscriptions(String restore);
    public static native void NativeReplaceSubscriptions(String replace);



    public static void CreateIAP(){
        Log.i("IAP","create IAP: googleplay");

        // Posting with zero delay defers creation to a later pass of the main looper even when the
        // caller is on the main thread, so CreateIAP returns before the store is created.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean ret = IAP.createIAP(STORE_TYPE);
                // The promo listener is registered only on success, so broadcasts are not handled
                // when creation fails.
                if (ret) JregisterGooglePromoListener();
                Toast.makeText(Gateway.GetMainActivity(),  ret ? "googleplay createIAP success" : "googleplay createIAP failed", Toast.LENGTH_LONG).show();
                // The result goes through a GL view thread task that posts NativeResultCreateIAP
                // back onto the main looper, so native code learns the outcome only after the
                // toast has been requested.
                Gateway.GLViewThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NativeResultCreateIAP(ret);
                            }
                        }, 0);
                    }
                });
            }
        }, 0);
    }
    
    /**
     * Installed by JsetStartPurchaseListener; sends the requested item id and reserved value as
     * {itemId, reserved} JSON to native code, on whatever thread the library calls it from.
     */
    public static OnStartPurchaseListener mStartPurchaseListener = new OnStartPurchaseListener() {
        @Override
        public void onStartPurchase(PurchaseStartData purchaseStartData) {
            // 결제 요청 데이터 처리
            try{
                JSONObject jOut = new JSONObject();
                jOut.put("itemId", purchaseStartData.getItemId());
                jOut.put("reserved", purchaseStartData.getReserved());
                NativeStartPurchase(jOut.toString());
                
            }catch(Exception e) {
                Log.d("MOMA", "mStartPurchaseListener Error");
            }
        }
    };
  
    /**
     * Registered by JregisterGooglePromoListener; each broadcast queries the remaining
     * transactions again, so purchases signalled by the store reach native code through
     * NativeRemainTransactions.
     */
    public static OnIabBroadcastListener mIabBroadcastListener = new OnIabBroadcastListener() {

        /**
         * Google result event 를 받는 함수 ( 프로모션 코드 관련리스너 )
         */
        @Override
        public void receivedBroadcast() {

            GetRemainTransactions();

        }
    };

    /**
     * Starts a purchase from serverResponse, which becomes the PurchaseData; transactionID and
     * platformCode are only logged.
     */
    public static void OnPurchaseListener(final String transactionID, 
                                          final String platformCode, 
                                          final String serverResponse) {
        //UIThread
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {

                //인앱 결제를 요청할 때 서버에 전달된 트랜잭션 값입니다.
                Log.d("MOMA", "Purchase transactionID : " + transactionID);
                //결제되는 플랫폼 코드가 넘어옵니다.
                Log.d("MOMA", "Purchase platformCode : " + platformCode);
                //성공 실패와 상관없이 서버에서 반환된 데이터가 넘어옵니다.
                Log.d("MOMA", "Purchase serverResponse : " + serverResponse);

                final PurchaseData purchaseData = new PurchaseData(serverResponse);
                Log.d("MOMA", "Purchase purchaseData : " + purchaseData);
                try{
                    IAP.purchase(purchaseData, new OnPurchaseListener() {
                        @Override
                        public void onPurchase(IAPResult purchaseResult, Purchase purchase) {
                            Log.d("MOMA", "onPurchase is success?" + purchaseResult.isSuccess());
                            Gateway.GLViewThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing first means mPurchases holds at most this one
                                    // purchase afterwards, which drops any entries loaded earlier
                                    // by GetRemainTransactions; on failure the list stays empty.
                                    mPurchases.clear();
                                    if (purchaseResult.isSuccess() && purchase != null) {
                                        mPurchases.add(purchase);
                                        JSONObject jOut = new JSONObject();
                                        try {
                                            // purchaseData is the purchase's own JSON plus
                                            // applicationId, sent as a nested string rather than
                                            // an object.
                                            JSONObject jsonObject = new JSONObject(purchase.toJSONString());
                                            jsonObject.put("applicationId", purchase.getApplicationId());

                                            jOut.put("orderID", purchase.getTransactionIdOnMarket());
                                            jOut.put("productID", purchase.getProductId());
                                            jOut.put("transactionID", purchase.getTransactionId());
                                            jOut.put("purchaseData", jsonObject.toString());
                                            jOut.put("signature", purchase.getSignature());
                                            jOut.put("currencyCode", purchase.getCurrencyCodeOnMarket());
                                            jOut.put("amount", purchase.getAmountMicrosOnMarket());
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        NativePurchases(jOut.toString());
                                    }else{
                                        // A failure, or a success without a purchase, reaches
                                        // native code only as the result message.
                                        NativePurchasesError(purchaseResult.getMessage());
                                    }
                                }
                            });
                        }
                    });
                }catch(Exception e) {
                    Log.d("MOMA", "Purcharse Error");
                }
            }
        });

    }

    /**
     * Consumes on the store side through a ConsumeData built from whether platformCode is non-zero
     * and from the caller's message; the result is only logged and native code gets no reply.
     */
    public static void ConsumeItems(final int platformCode, final long transactionID, final String message) {
        //UIThread
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {

                //찾은 Purchase가 있다면 List에 삽입합니다.
                ArrayList<Purchase> consumeList = new ArrayList<Purchase>();
                for(Purchase getPurchase : mPurchases){
                    if(getPurchase.getTransactionId() == transactionID){
                        consumeList.add(getPurchase);
                        break;
                    }
                }
                
                boolean isPurchase = false;
                // Any non-zero code counts as a purchase, e.g. 0 gives false and 5 gives true.
                if(platformCode != 0){
                    isPurchase = true;
                }
                ConsumeData consumeData = new ConsumeData(isPurchase, message);
                try {
                    //consumeItems()
                    IAP.consumeItems(consumeData, new OnConsumeItemsListener() {
                        @Override
                        public void onConsumeItems(IAPResult iapResult) {
                            boolean success = iapResult.isSuccess();
                            String message = iapResult.getMessage();
                            int response = iapResult.getResponse();
                            Log.i("SKU OnConsume", "Success : "+success+" Msg : "+message+" response : "+response);
                        }
                    });
                }catch(Exception e){
                    Log.d("MOMA", "ConsumeItems Error");
                }
            }
        });
    }

    /**
     * Fetches the library's remaining transactions, replaces mPurchases with them, and sends them
     * to native code as {purchase:[...]}.
     */
    public static void GetRemainTransactions(){
        //UIThread
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
                    @Override
                    public void onGetRemainTransactions(IAPResult result, final List<Purchase> purchaseList) {
                        Gateway.GLViewThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is replaced as a whole: on failure or a null list it
                                // ends empty and no native method is called, unlike a failed
                                // purchase, which reports an error.
                                mPurchases.clear();
                                if (result.isSuccess() && purchaseList != null) {
                                    JSONObject jOut = new JSONObject();
                                    try {
                                        JSONArray jsonArray = new JSONArray();
                                        // Each entry has the same keys as a single purchase except
                                        // currencyCode and amount.
                                        for (Purchase remainPurchase : purchaseList) {
                                            mPurchases.add(remainPurchase);
                                            JSONObject jInfos = new JSONObject(remainPurchase.toJSONString());
                                            jInfos.put("applicationId", remainPurchase.getApplicationId());
                                            JSONObject purchase = new JSONObject();
                                            purchase.put("orderID", remainPurchase.getTransactionIdOnMarket());
                                            purchase.put("productID", remainPurchase.getProductId());
                                            purchase.put("transactionID", remainPurchase.getTransactionId());
                                            purchase.put("purchaseData", jInfos.toString());
                                            purchase.put("signature", remainPurchase.getSignature());
                                            jsonArray.put(purchase);
                                        }
                                        jOut.put("purchase", jsonArray);
                                    } catch (JSONException je) {
                                        Log.e("ZalvovanS.IAP", je.getMessage());
                                    }
                                    NativeRemainTransactions(jOut.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Requests item prices for the googleplay store and sends each item's id, display amount,
     * amount and currency code as {skuList:[...]}; a failed result makes no native call.
     */
    public static void GetSkuList() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (N2ZalvovanSCommon.getInstance().checkSession()) {
                        N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
                    }
                    SkuData skuData = new SkuData(STORE_TYPE);

                    if (skuData != null) {
                        //skuList()
                        IAP.skuList(skuData, new OnSkuListener() {
                            @Override
                            public void onSkuList(IAPResult iapResult, final List<IAPSku> skuList) {
                                Gateway.GLViewThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iapResult.isSuccess() && skuList != null) {
                                            JSONObject jOut = new JSONObject();
                                            try {
                                                JSONArray jsonArray = new JSONArray();
                                                for (IAPSku iapSku : skuList) {
                                                    JSONObject jinfo = new JSONObject();
                                                    jinfo.put("itemId", iapSku.getItemId());
                                                    jinfo.put("dispAmount", iapSku.getDispAmount());
                                                    jinfo.put("amount", iapSku.getAmount());
                                                    jinfo.put("currencyCd", iapSku.getCurrencyCd());

                                                    jsonArray.put(jinfo);
                                                }
                                                jOut.put("skuList", jsonArray);
                                            } catch (JSONException e) {
                                                Log.d("MOMA", e.getMessage());
                                            }
                                            NativeSkuList(jOut.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("MOMA", "IAP.skuList Error");
                }
            }
        });
    }

    /**
     * Runs the library's fraud check and reports the success flag plus {response, message} JSON;
     * this callback calls native code directly, without the GL view thread step used by the other
     * callbacks.
     */
    public static void JantiFraud() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (N2ZalvovanSCommon.getInstance().checkSession()) {
                        N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
                    }
                    TransactionData transactionData = new TransactionData(STORE_TYPE);

                    if (transactionData != null) {
                        //antiFraud()
                        IAP.antiFraud(transactionData, new OnFraudListener() {
                            @Override
                            public void onFraud(IAPResult result) {
                                try {
                                    JSONObject jInfos = new JSONObject();
                                    jInfos.put("response", result.getResponse());
                                    jInfos.put("message", result.getMessage());
                                    NativeAntiFraud(result.isSuccess(), jInfos.toString());
                                } catch (Exception e) {
                                    NativeAntiFraud(false, "Exception");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("MOMA", "IAP.JantiFraud Error");
                }
            }
        });
    }

    /**
     * Works like GetSkuList but through skuListCustom, which also needs the activity, and adds
     * display name, description, image URL, decoration, bold flag and score for each item before
     * calling NativeSkuListCustom.
     */
    public static void JGetSkuListCustom() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (N2ZalvovanSCommon.getInstance().checkSession()) {
                        N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
                    }
                    SkuData skuData = new SkuData(STORE_TYPE);

                    if (skuData != null) {
                        //skuListCustom()
                        IAP.skuListCustom(Gateway.GetMainActivity(), skuData, new OnSkuCustomListener() {
                            @Override
                            public void onSkuListCustom(IAPResult iapResult, final List<IAPSkuCustom> skuList) {
                                Gateway.GLViewThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iapResult.isSuccess() && skuList != null) {
                                            JSONObject jOut = new JSONObject();
                                            try {
                                                JSONArray jsonArray = new JSONArray();
                                                for (IAPSkuCustom iapSku : skuList) {
                                                    JSONObject jinfo = new JSONObject();
                                                    jinfo.put("itemId", iapSku.getItemId());
                                                    jinfo.put("dispAmount", iapSku.getDispAmount());
                                                    jinfo.put("amount", iapSku.getAmount());
                                                    jinfo.put("currencyCd", iapSku.getCurrencyCd());
                                                    jinfo.put("dispName", iapSku.getDispName());
                                                    jinfo.put("dispDesc", iapSku.getDispDesc());
                                                    jinfo.put("imgUrl", iapSku.getImgUrl());
                                                    jinfo.put("dispDeco", iapSku.getDispDeco());
                                                    jinfo.put("boldFlag", iapSku.getBoldFlag());
                                                    jinfo.put("score", iapSku.getScore());

                                                    jsonArray.put(jinfo);
                                                }
                                                jOut.put("skuList", jsonArray);
                                            } catch (JSONException e) {
                                                Log.d("MOMA", e.getMessage());
                                            }
                                            NativeSkuListCustom(jOut.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("MOMA", "IAP.skuListCustom Error");
                }
            }
        });
    }


    public static void GetSubscriptionStatus() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void RestoreSubscriptions() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void ReplaceSubscriptions(final String oldItemId, final String newItemId, final String prorationMode) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The start-purchase listener is installed only by this call; CreateIAP does not set it.
     */
    public static void JsetStartPurchaseListener() {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IAP.setStartPurchaseListener(mStartPurchaseListener);
                } catch (Exception e) {
                    Log.d("MOMA", "IAP.setStartPurchaseListener Error");
                }
            }
        });
    }


    /**
     * Runs on the calling thread, unlike most methods here; CreateIAP calls it on the main looper
     * after a successful create.
     */
    public static void JregisterGooglePromoListener(){
        IAP.registerGooglePromoListener(Gateway.GetMainActivity(), mIabBroadcastListener);
    }
    /**
     * Removes the promo registration for the main activity; after this, broadcasts no longer
     * trigger GetRemainTransactions.
     */
    public static void JunregisterGooglePromoListener(){
        IAP.unregisterGooglePromoListener(Gateway.GetMainActivity());
    }

    /**
     * Opens the Play Store's subscription management page for productId and this app's package, as
     * an ACTION_VIEW intent on an https URI with sku and package query parameters.
     */
    public static void GoSubscriptionManagement(final String productId) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("https");
                    uriBuilder.authority("play.google.com");
                    uriBuilder.path("store/account/subscriptions");
                    uriBuilder.appendQueryParameter("sku", productId);
                    uriBuilder.appendQueryParameter("package", Gateway.GetPackageName());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //!< new sub-stack
                    intent.setData(uriBuilder.build());
                    try {
                        Gateway.GetMainActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.d("MOMA", "GoSubscriptionManagement Error");
                }
            }
        });
    }
}
