/*
 * Drives two payment flows and reports their outcome through the caller's OnPayCallback. The pay
 * flow registers the transaction with the server, runs the store purchase, sends the purchase for
 * server verification and consumes what the server accepts. The remain flow fetches purchases the
 * store still holds, filters them by transaction-id prefix, and then verifies and consumes them
 * the same way. Each step hands over to the next through the listener and callback fields, which
 * read the activity, transaction data, flow type and options stored by the start methods. A static
 * flag lets only one remain-transaction query run at a time across all instances.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTransaction {

    private static final String TAG = "PayTransaction";

    private Network mNetwork = null;
    private Activity mActivity = null;
    private TransactionData mTransactionData = null;
    private OnPayCallback payCallback = null;
    /**
     * Set just before each sendVerify so that verifyCallback knows which flow's rules apply.
     */
    private VerifyType mVerifyType = null;
    /**
     * '0' accepts every transaction; any other character keeps only ids whose decimal form starts
     * with it.
     */
    private char mRemainPrefix = '0';
    /**
     * In the remain flow, true lets any verify code except -999 go on to consuming, while false
     * requires code 0 and filters the results by their result code.
     */
    private boolean mIsErrConsumed = true;

    /**
     * Static, so the busy flag and its lock are shared by every PayTransaction in the process.
     */
    private static final Object locked = new Object();
    private static boolean isWorked = false;

    private enum VerifyType {
        Purchase,
        Remain
    }

    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult iapResult, Purchase purchase) {
            try {
                // A failed or null purchase is reported with the store's own result and response
                // code, and nothing is verified.
                if (iapResult.isSuccess() && purchase != null) {
                    Log.d(TAG, "Server verify purchases data : " + purchase.toJSONString());
                    mVerifyType = VerifyType.Purchase;

                    // The verify payload is a JSON array even for this single purchase, the same
                    // format the remain flow sends for many.
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    String verifyData = getPurchasesData(purchases);
                    mNetwork.sendVerify(purchase.getApplicationId(), mTransactionData, verifyData, verifyCallback);
                } else {
                    if (payCallback != null) {
                        payCallback.onPay(iapResult, iapResult.getResponse(), null);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (payCallback != null) {
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                }
            }
        }
    };

    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
        @Override
        public void onConsumeItems(IAPResult iapResult) {
            if (payCallback != null) {
                // Success is reported without reading iapResult, so any outcome of the consume
                // step ends the flow as RESPONSE_OK.
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), null);
            }
        }
    };

    private OnRegistCallback registCallback = new OnRegistCallback() {
        @Override
        public void onRegist(int code, String result) {
            // With code 0 the body carries purchase data whose own result must also be 0 before
            // the store purchase starts.
            if (code == 0) {
                try {
                    final PurchaseData data = new PurchaseData(result);
                    if (data.getResult() == 0) {
                        IAP.purchase(data, purchaseListener);
                    } else {
                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR), IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), null);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (payCallback != null) {
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                    }
                }
            } else {
                // Codes 300 to 309 end the flow as RESPONSE_OK with no store purchase; for
                // example, 305 is reported as success, while 310 or 200 come back as that code
                // with the regist-error message.
                if (code >= 300 && code < 310) {
                    if (payCallback != null) {
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), IAPResult.IAPResponse.RESPONSE_OK.getMessage()), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), null);
                    }
                } else {
                    if (payCallback != null) {
                        payCallback.onPay(new IAPResult(code, IAPResult.IAPResponse.BILL_REGIST_ERROR.getMessage()), code, null);
                    }
                }
            }
        }
    };

    private OnVerifyCallback verifyCallback = new OnVerifyCallback() {
        @Override
        public void onVerify(int code, String result) {
            // The purchase flow accepts only code 0. The remain flow with mIsErrConsumed accepts
            // any code except -999, so error replies still lead to consuming; without
            // mIsErrConsumed, only code 0 passes.
            if ((mVerifyType == VerifyType.Purchase && code == 0)
                    || (mVerifyType == VerifyType.Remain && ((mIsErrConsumed && code != -999) || (!mIsErrConsumed && code == 0)))) {

                try {
                    // The first argument is true for the purchase flow and false for the remain
                    // flow.
                    final ConsumeData consumeData = new ConsumeData(mVerifyType == VerifyType.Purchase ? true : false, result);

                    // Replaces the consume list with one built from the per-transaction results.
                    if (mVerifyType == VerifyType.Remain && !mIsErrConsumed && code == 0) {
                        List<ConsumeData.Result> results = consumeData.getResults();
                        List<Purchase> vPurchases = new ArrayList<>();

                        // only these server result codes are consumed
                        for (ConsumeData.Result r : results) {
                            // Results 0, 2, 4 and 5 are consumed; for example, results [0, 3, 5]
                            // for transactions A, B and C consume A and C. The new PurchaseImpl
                            // objects carry only the transaction id.
                            switch(r.result) {
                                case 0:
                                case 2:
                                case 4:
                                case 5:
                                    PurchaseImpl p = new PurchaseImpl();
                                    p.setTransactionId(r.transactionId);
                                    vPurchases.add(p);
                                    break;

                                default:
                                    break;
                            }
                        }
                        consumeData.setConsumeData(vPurchases);
                    }

                    // IAP.consumeItems is run on the activity's UI thread; an empty consume list
                    // is reported as a verify error instead.
                    if (consumeData.getConsumeData().size() > 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IAP.consumeItems(consumeData, consumeListener);
                            }
                        });
                    } else {
                        int nResponse = IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse();
                        // In the purchase flow, the first per-transaction result code becomes the
                        // IAPResult response, while the remain flow keeps BILL_VERIFY_ERROR.
                        if (mVerifyType == VerifyType.Purchase) {
                            List<ConsumeData.Result> errResults = consumeData.getResults();
                            if (errResults != null && errResults.size() > 0) {
                                ConsumeData.Result errResult = errResults.get(0);
                                nResponse = errResult.result;
                            }
                        }

                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(nResponse, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (payCallback != null) {
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                    }
                }
            } else {
                // A rejected code is reported as the IAPResult response, with BILL_VERIFY_ERROR as
                // the second argument.
                if (payCallback != null) {
                    payCallback.onPay(new IAPResult(code, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
                }
            }
        }
    };

    /**
     * Only logs; nothing is released here.
     */
    @Override
    public void finalize() {
        Log.d(TAG, "calling finalize()");
    }

    public PayTransaction(PayEnvironment environment) {
        mNetwork = new Network();
    }

    public static PayTransaction newInstance(PayEnvironment environment) {
        return new PayTransaction(environment);
    }

    /**
     * A null activity or null transaction data is reported as PARAMETER_INVALIDATE, and nothing
     * starts.
     */
    public void startPayFlow(Activity activity, TransactionData transactionData, OnPayCallback payCallback) {
        if (activity != null && transactionData != null) {
            mActivity = activity;
            mTransactionData = transactionData;
            this.payCallback = payCallback;
            purchase();
        } else {
            if (payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            }
        }
    }

    public void startRemainFlow(Activity activity, TransactionData transactionData, char prefix, OnPayCallback payCallback) {
        // Defaults isErrConsumed to true.
        startRemainFlow(activity, transactionData, prefix, true, payCallback);
    }

    public void startRemainFlow(Activity activity, TransactionData transactionData, char prefix, boolean isErrConsumed, OnPayCallback payCallback) {
        if (activity != null && transactionData != null) {
            mActivity = activity;
            mTransactionData = transactionData;
            mRemainPrefix = prefix;
            mIsErrConsumed = isErrConsumed;
            this.payCallback = payCallback;
            getRemainTransactions();
        } else {
            if (payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            }
        }
    }

    /**
     * The store is chosen by the transaction's store type; false stops either flow with
     * INITIALIZE_FAIL.
     */
    private boolean createIAP() { return IAP.createIAP(mTransactionData.getStoreType()); }

    private void purchase() {
        try {
            if (!createIAP()) {
                if (payCallback != null) {
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
                }
                return;
            }

            // registCallback continues the flow when the server answers.
            mNetwork.sendRegist(mTransactionData, registCallback);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
            }
        }
    }

    /**
     * Fetches the store's unconsumed purchases and verifies those that match mRemainPrefix. When
     * another query already holds the busy flag, the flow ends with INITIALIZE_FAIL, the same
     * result as a store that cannot be created.
     */
    private void getRemainTransactions() {
        // The busy flag is taken only after createIAP succeeds.
        if (createIAP() && checkGetRemainTransactions(false)) {
            IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
                @Override
                public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> list) {
                    try {
                        Log.d(TAG, "onGetRemainTransactions: " + iapResult.getResponse());
                        Log.d(TAG, "message: " + iapResult.getMessage());

                        // Releases the busy flag as soon as the store answers and before any
                        // verify, so a new query may start while this one is still verifying.
                        checkGetRemainTransactions(true);

                        if (iapResult.isSuccess() && list != null && list.size() > 0) {
                            RemainData remainData = new RemainData(mActivity, list);
                            List<Purchase> rList = remainData.getRemainData();

                            if (rList != null && rList.size() > 0) {
                                List<Purchase> vList = new ArrayList<>();
                                for (Purchase p : rList) {
                                    // Only the first decimal digit is checked: with prefix '7',
                                    // ids 7123 and 8123 keep only 7123.
                                    if (mRemainPrefix == '0' || Long.toString(p.getTransactionId()).charAt(0) == mRemainPrefix)
                                        vList.add(p);
                                }

                                if (vList.size() > 0) {
                                    // The payload is built from the whole rList; vList only
                                    // decides whether to verify and supplies the application id
                                    // from its first entry.
                                    String verifyData = getPurchasesData(rList);
                                    mVerifyType = VerifyType.Remain;
                                    mNetwork.sendVerify(vList.get(0).getApplicationId(), mTransactionData, verifyData, verifyCallback);
                                    return;
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Reached when the store failed, returned nothing, nothing matched the prefix,
                    // or an exception occurred; the store's result is passed on with "0" as the
                    // third argument.
                    if (payCallback != null) {
                        payCallback.onPay(iapResult, iapResult.getResponse(), "0");
                    }
                }
            });
        } else {
            if (payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
            }
        }
    }

    /**
     * Test-and-set on the static flag: false takes it and true releases it, and the return value
     * tells whether the flag was in the expected state. Free with false returns true and marks it
     * busy; busy with false returns false and leaves it busy; busy with true returns true and
     * frees it; free with true returns false and leaves it free.
     */
    private boolean checkGetRemainTransactions(boolean val) {
        boolean result = true;

        synchronized (locked) {
            if (isWorked == val) {
                result = true;
            } else {
                result = false;
            }

            if (!isWorked && !val) {
                isWorked = true;
            } else if (isWorked && val) {
                isWorked = false;
            }
        }

        return result;
    }

    private String getPurchasesData(List<Purchase> purchases) {
        JSONArray verifyData = new JSONArray();
        for (int i = 0; i < purchases.size(); i++) {
            try {
                // Each purchase's own JSON text is parsed back into an object. One that fails to
                // parse is left out, and an empty list gives "[]".
                verifyData.put(new JSONObject(purchases.get(i).toJSONString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return verifyData.toString();
    }
}
