/*
 * Runs a purchase inside a web page hosted by this activity. startSelfPay checks the transaction
 * data, stores the caller's callback in a static map under a generated id, and starts the activity
 * with the data, environment, id and remain prefix as extras. onCreate reads those extras back,
 * builds the transaction and web helper, runs the remain flow and then loads the front page with
 * the transaction fields as parameters. The page calls back through the "IAP" bridge to buy, close
 * the view or close the app, and purchase results go back to the page through responsePay.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PayView extends Activity {
	private final static String TAG = "PayView";

	/**
	 * Static, so startSelfPay in the caller and the new activity instance share it. Keys travel as
	 * the "id" extra, and entries are removed only in finishedActivity.
	 */
	private static Map<Long, OnPayCallback> vPayCallbacks = new HashMap<Long, OnPayCallback>();

	private PayTransaction mPayTransaction;
	private WvHelper mHelper;
	private HelperListener mHelperListener;

	private TransactionData mTransactionData;
	private PayEnvironment mEnvironment;

	private PaymentBridge mBridge;

	/**
	 * Passed on to startRemainFlow; '0' is both the field default and the fallback for a missing
	 * extra.
	 */
	private char mRemainPrefix = '0';
	/**
	 * Looks up this activity's callback in vPayCallbacks; stays 0 if checkingIntentData returns
	 * before reading it.
	 */
	private long mIdentifer = 0;

	/**
	 * Guards onPaymentFinish so the helper view is added to the layout only once.
	 */
	private boolean isLaunched = false;

	/**
	 * Kept so finishedApp can finish the launching activity; each startSelfPay overwrites it.
	 */
	private static Activity mActivity = null;
	
	public static void startSelfPay(Activity activity, PayEnvironment environment, TransactionData transactionData, char remainPrefix, final OnPayCallback callback) {
		long callbackIdentifer = Utility.generateTransactionId(9);
		
		// The callback is registered before validation and keyed by the id that the activity later
		// reads back from its intent.
		vPayCallbacks.put(callbackIdentifer, callback);
		mActivity = activity;

		try {
			// All four fields must be non-empty. Otherwise the caller gets PARAMETER_INVALIDATE
			// right away and no activity starts.
			if (TextUtils.isEmpty(transactionData.getStoreType()) 
					|| TextUtils.isEmpty(transactionData.getGameCode()) 
					|| TextUtils.isEmpty(transactionData.getPlatformId()) 
					|| TextUtils.isEmpty(transactionData.getPlatformCode()))  {
				if (callback != null) {
					callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE)
									, IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse()
									, null);
					
					Log.d(TAG, "transactionData parameter error.");
				}				
				
				return;
			}
			
			Intent viewActivity = new Intent(activity, PayView.class);

			// The data crosses the intent as JSON and is parsed back in checkingIntentData; the
			// environment goes as a Serializable.
			viewActivity.putExtra("tdata", transactionData.toJSONString());
			viewActivity.putExtra("env", environment);
			viewActivity.putExtra("id", callbackIdentifer);
			viewActivity.putExtra("remain", remainPrefix);
			viewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activity.startActivity(viewActivity);			
		} catch (Exception e) {
			e.printStackTrace();
    		if (callback != null) {
    			// Any exception while building or starting the intent reaches the caller as
    			// INITIALIZE_FAIL.
    			callback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL)
    							, IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse()
    							, null);
    		}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "PayView onCreate");
		
		super.onCreate(savedInstanceState);
    
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {			
		    // prepareActivty must run before launchPayFlow, because the remain callback uses
		    // mHelper to load the page.
		    if (checkingIntentData(bundle)) {
		        prepareActivty();
		        launchPayFlow();		        
		    }
		} else {
			finishedActivity(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mHelper.dismissDialog();
		
		mPayTransaction.finalize();
		mPayTransaction = null;

		// A non-closable view that was not closed normally terminates the process
		if (!mEnvironment.isClosable() && !isNormalClose) {
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// On a non-closable environment Back does nothing; otherwise the caller gets
		// PURCHASE_CANCELD.
		if (mEnvironment.isClosable()) {
			finishedActivity(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse());
		}
	}

	/**
	 * Returns true only for a non-empty "tdata" and a present "env". Any exception, such as a
	 * parse failure, gives false without logging.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		boolean result = false;
		
		try {
			String tdata = bundle.getString("tdata");
			
			if (tdata == null || tdata.length() <= 0) {
				return result;
			}
	
			mTransactionData = TransactionData.getObject(tdata);	
	
			mEnvironment = (PayEnvironment)bundle.getSerializable("env");
			if (mEnvironment == null) {
				return result;
			}
			
			// A missing "remain" gives '0', and a missing "id" gives getLong's default of 0.
			mRemainPrefix = bundle.getChar("remain", '0');
			mIdentifer = bundle.getLong("id");
			
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}

	private void prepareActivty() {
		try {
			// If any setup step throws, the view ends with EXCEPTION_OCCURE.
			mPayTransaction = PayTransaction.newInstance(mEnvironment);
			
			mHelper = new WvHelper(this);
			mBridge = new PaymentBridge(this);
			mHelperListener = new HelperListener();

			mHelper.init(this, mHelperListener, false, true);
			// The page reaches PaymentBridge's annotated methods under the name "IAP".
			mHelper.enableJavascriptInterface(mBridge, "IAP");

			// An empty full-screen container; the web helper is added over it only on the first
			// onPaymentFinish.
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT
																,RelativeLayout.LayoutParams.FILL_PARENT));
	
			setContentView(layout);
		} catch (Exception e) {
			e.printStackTrace();
    		finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}
	}
	
	/**
	 * The callback fires at most once per id because the entry is removed after the call; a second
	 * call only finishes. The message is looked up from resultCode.
	 */
	private void finishedActivity(final int resultCode) {
		if (vPayCallbacks.get(mIdentifer) != null) {
			IAPResult result = new IAPResult(resultCode, IAPResult.IAPResponse.getMessage(resultCode));
			
			vPayCallbacks.get(mIdentifer).onPay(result
											, result.getResponse()
											, null);
			
			vPayCallbacks.remove(mIdentifer);
		}
		
		isNormalClose = true;
		finish();
	}
	
	/**
	 * Ends without calling the registered callback. It finishes this view and the launching
	 * activity, brings the home screen forward, and kills the process after a 300 ms sleep on a
	 * separate thread, so the UI thread is not blocked.
	 */
	private void finishedApp() {
		finish();
		
		if (mActivity != null) {
			Log.d(TAG, "Finish App... " + mActivity);
			mActivity.finish();
		}
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    
	    Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();						
				}

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	    
	    thread.start();
	}
	
	private void launchPayFlow() {
		// Whatever the remain flow returns, success or failure, is only logged before the page
		// loads.
		mPayTransaction.startRemainFlow(this
									, mTransactionData
									, mRemainPrefix
									, new OnPayCallback() {		
										@Override
										public void onPay(IAPResult result, int resCode, String extra) {
											Log.d(TAG, "remain : " + result.getMessage());
											launchPayView();
										}
									});	
	}

	private boolean isNormalClose = false;
	
	private void launchPayView() {	
		// For example, the locale string is like "en_US", and "osCd" is always "AOS".
		HashMap<String, String> postData = new HashMap<String, String>();
		
		postData.put("gameCd", mTransactionData.getGameCode());
		postData.put("userAccount", mTransactionData.getPlatformId());
		postData.put("storeType", mTransactionData.getStoreType());
		postData.put("osCd", "AOS");
		postData.put("languageCd", Locale.getDefault().toString());
		
		// Only exact SCREEN_ORIENTATION_LANDSCAPE sends "L"; reverse, sensor or unspecified
		// orientations send "P".
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			postData.put("orientaion", "L");
		} else {
			postData.put("orientaion", "P");
		}

		mHelper.purchaseWithGetData(mEnvironment.getFrontUrl(), postData);
	}
	
	private void purchase(String itemId, String payLoad) {
		// The payload is stored on the shared transaction data so responsePay can echo it back; a
		// later purchase overwrites both the item and the payload.
		mTransactionData.addParam("fraudTid", payLoad);
		mTransactionData.setItemId(itemId);
		
		mPayTransaction.startPayFlow(this, mTransactionData, new OnPayCallback() {		
			@Override
			public void onPay(IAPResult result, int resCode, String extra) {
				Log.d(TAG, "pay : " + result.getMessage());
				
				// Maps the result to a page code: success gives "SDK.PS", BILL_VERIFY_ERROR gives
				// "SDK.PF_01", and anything else gives "SDK.PF".
				if (result.isSuccess()) {
					responsePay("SDK.PS");
				} else if (result.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()){
					responsePay("SDK.PF_01");
				} else {
					responsePay("SDK.PF");
				}
			}
		});		
	}

	public class PaymentBridge {
		/**
		 * Created on the main thread in prepareActivty, so posts run there. JavascriptInterface
		 * methods are called on a WebView background thread.
		 */
		private final Handler handler = new Handler();
		private Context mContext; 
		
		PaymentBridge(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void requestPay(final String itemId, final String payLoad) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					purchase(itemId, payLoad);
				}
			});
		}
		
		@JavascriptInterface
		public void closeView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeView form javascript");
					// Reports RESPONSE_OK whether or not a purchase took place.
					finishedActivity(IAPResult.IAPResponse.RESPONSE_OK.getResponse());
				}
			});
		}

		@JavascriptInterface
		public void closeApp() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeApp form javascript");
					
					finishedApp();
				}
			});			
		}
	}

	private void showMessage(final String code) {
		try {
			mHelper.execJavaScript("showMessage", code);			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void responsePay(final String code) {
		try {
			String payload = mTransactionData.getParam("fraudTid");
			
			// A missing payload is sent as "", so the page always gets two arguments.
			mHelper.execJavaScript("responsePay", code, (payload == null) ? "" : payload);	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private class HelperListener implements WvHelperListener {

		@Override
		public void onInitialize(final WvHelperResponse response, final String returnData) {
			Log.d(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
		}
		
		@Override
		public void onPaymentError(final WvHelperResponse response, final String returnData) {
			Log.d(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			
			// Any helper error ends the view and reports EXCEPTION_OCCURE to the caller.
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());		
		}

		@Override
		public void onPaymentComplete(final WvHelperResponse response, final String returnData) {
		}

		@Override
		public void onPaymentFinish(final WvHelperResponse response, final String returnData) {
			Log.d(TAG, "Payment finish : " + returnData);
			
			if (!isLaunched) {
				addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
																	, LinearLayout.LayoutParams.FILL_PARENT));
				isLaunched = true;			
			}
		}
	}
}
