package net.zalvovan.m.billing.raven.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.network.request.RegistRequest;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONObject;

/**
 * 결제 게이트웨이의 regist, verify 요청.
 */
public class Network {
	private static final String TAG = "Network";

	private PayEnvironment mEnvironment;

	public Network() {
		mEnvironment = new PayEnvironment.Builder().build(ActivityManager.getInstance().getApplicationContext());
	}

	public void sendRegist(TransactionData data, OnRegistCallback callback) {
		RegistRequest request = new RegistRequest(mEnvironment.getProxyRegistUrl(), callback);
		request.setParameters(data);
		request.send(null);
	}

	/**
	 * verifyData 는 Purchase.toJSONString 들의 JSON 배열. 결과 코드는 전송 오류 코드, 아니면 응답의 resCode
	 * (응답이 비었거나 잘못되었으면 -999).
	 */
	public void sendVerify(String applicationId, TransactionData data, String verifyData, final OnVerifyCallback callback) {
		Map<String, String> content = new HashMap<String, String>();
		content.put("applicationId", applicationId);
		content.put("storeType", data.getStoreType());
		content.put("gameCode", data.getGameCode());
		content.put("userType", data.getPlatformCode());
		content.put("userKey", data.getPlatformId());
		content.put("worldId", data.getWorldId());
		content.put("verifyData", verifyData);

		final Handler handler = new Handler(Looper.getMainLooper());
		new HttpAsyncTask(mEnvironment.getProxyVerifyUrl(), "POST").execute(content, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, final String body) {
				int code = result.getCode();
				if (code == 0) {
					try {
						Log.d(TAG, "verify response : " + body);
						code = new JSONObject(body).optInt("resCode", -999);
					} catch (Exception e) {
						code = -999;
					}
				}

				final int resCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onVerify(resCode, body);
					}
				});
			}
		});
	}
}
