package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.internal.CacheManager;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 상품 목록 서버(세션 상수 skuListUrl, skuListCustomUrl)에 SkuData JSON 을 POST 하고 응답
 * {"resCode":0, "skuList":[...]} 의 상품을 돌려준다. 기본 목록은 스토어별로 캐시하고, 전송이 실패하면 캐시를 쓴다.
 */
public class SkuManager {
	private static final String TAG = "SkuManager";

	private static boolean useAlert = false;

	private Context mContext;
	private IAPResult mResult;

	SkuManager(Context context) {
		mContext = context;
	}

	public static void setUseAlert(boolean useAlert) {
		SkuManager.useAlert = useAlert;
	}

	public void querySkuList(final String skuData, final OnSkuListener listener) {
		query("skuListUrl", skuData, new NetworkCallback() {
			@Override
			public void onReceive(int code, String result) {
				String storeType = "";
				try {
					storeType = new JSONObject(skuData).optString("storeCd");
				} catch (Exception e) {
				}

				JSONArray array = parse(code, result);
				if (array != null) {
					CacheManager.saveSkuList(mContext, storeType, array.toString());
				} else if (code != 0 && CacheManager.isSkuList(mContext, storeType)) {
					Log.d(TAG, "use cached skulist");
					mResult = new IAPResult(IAPResponse.RESPONSE_OK);
				}

				List<IAPSku> skuList = mResult.isSuccess() ? CacheManager.loadSkuList(mContext, storeType) : null;
				showAlert(skuList == null);
				listener.onSkuList(mResult, skuList);
			}
		});
	}

	public void querySkuListCustom(String skuData, final OnSkuCustomListener listener) {
		query("skuListCustomUrl", skuData, new NetworkCallback() {
			@Override
			public void onReceive(int code, String result) {
				List<IAPSkuCustom> skuList = null;
				JSONArray array = parse(code, result);
				try {
					if (array != null) {
						skuList = new ArrayList<IAPSkuCustom>();
						for (int i = 0; i < array.length(); i++) {
							skuList.add(new IAPSkuCustom(array.getJSONObject(i)));
						}
					}
				} catch (Exception e) {
					mResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString());
					skuList = null;
				}

				showAlert(skuList == null);
				listener.onSkuListCustom(mResult, skuList);
			}
		});
	}

	private void query(String urlKey, String skuData, final NetworkCallback callback) {
		String url = SessionImpl.getInstance().getUrl(urlKey);
		Log.d(TAG, urlKey + " : " + url + " " + skuData);
		try {
			new HttpAsyncTask(url, "POST").execute(new JSONObject(skuData), new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String body) {
					callback.onReceive(result.getCode(), body);
				}
			});
		} catch (Exception e) {
			callback.onReceive(IAPResponse.PARAMETER_INVALIDATE.getResponse(), e.toString());
		}
	}

	/**
	 * 결과를 mResult 에 두고, 성공이면 상품 배열을 돌려준다.
	 */
	private JSONArray parse(int code, String result) {
		JSONArray array = null;
		if (code != 0) {
			mResult = new IAPResult(code, IAPResponse.BILL_SERVER_ERROR.getMessage());
		} else {
			try {
				JSONObject json = new JSONObject(result);
				int resCode = json.optInt("resCode", -999);
				mResult = new IAPResult(resCode, IAPResponse.getMessage(resCode));
				if (resCode == 0) array = json.has("skuList") ? json.getJSONArray("skuList") : new JSONArray();
			} catch (Exception e) {
				mResult = new IAPResult(-999, IAPResponse.BILL_SERVER_ERROR.getMessage());
			}
		}
		Log.d(TAG, "skulist : " + mResult);
		return array;
	}

	private void showAlert(boolean isNull) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (!useAlert || !isNull || activity == null) return;

		final String message = mResult.getMessage() + "(" + mResult.getResponse() + ")";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
