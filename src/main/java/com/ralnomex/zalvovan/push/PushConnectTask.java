/*
 * Posts one push request to the front-end host in the background and turns the JSON reply into a
 * typed response object for a Handler. doInBackground sends the token, forward URL and forward
 * data as POST form fields through HttpConnector. It then scans the reply's top-level keys, and on
 * "forwardResult" builds the response type that matches the request's message id. onPostExecute
 * runs on the UI thread and hands the result, or null, to the handler under
 * NSP2HttpConnector.KEY_RESULT.
 */
package com.ralnomex.zalvovan.push;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConnectTask extends AsyncTask<PushRequestData,Void,Parcelable>{
	
	/**
	 * Must be called before execute; without a handler the result is only printed.
	 */
	public void setResponseHandler(Handler respHandler){
		this.responseHandler = respHandler;
	}
	
	private Handler responseHandler;
		
	private final static String KEY_FRONT_END_RESULT = "errorResult";
	private final static String KEY_SIGN_RESULT = "verifyResult";
	private final static String KEY_SIGN_RESULT_CODE = "resultCode";
	private final static String KEY_SERVER_RESULT = "forwardResult";
	
	private static Map<String,String> getParams(String token, String fowardUrl, String forwarddata){
		Map<String, String> params = new HashMap<String,String>();
		params.put("token", token);
		params.put("forwardurl", fowardUrl);
		params.put("forwarddata", forwarddata);
		
		return params;
	}
	
	/**
	 * Picks the response type from the request message id; an unknown id gives null. The response
	 * constructors parse the data and may throw, which doInBackground catches.
	 */
	private static Parcelable resultChecking(String msgId, String data) throws Exception{
		Parcelable parcel = null;
		
		if(msgId.equals("NSP2::MS::RegisterPushInfo_Req")){
			parcel = new RegisterPushInfo_Res(data);
		} else if(msgId.equals("NSP2::MS::UpdateMobileDeviceInfo_Req")){
			parcel = new UpdateMobileDeviceInfo_Res(data);
		} else if(msgId.equals("NSP2::MS::UpdatePushInfo_Req")){
			parcel = new UpdatePushInfo_Res(data);
		} else if(msgId.equals("NSP2::MS::AllReadPushData_Req")){
			parcel = new AllReadPushData_Res(data);
		}
		return parcel;
	}
	
	@Override
	protected Parcelable doInBackground(PushRequestData... params) {
		final String encoding = "UTF-8";
		String front_end_data, reqMsgId, url, token, fowardUrl, fowarddata;
		Map<String,String> httpParams;
		PushResponseHandler handler;
		HttpConnector httpConnector;
		PushRequestData data;
		Iterator<String> iter = null;
		
		// Only the first request is used; any further ones are ignored.
		data = params[0];	
		reqMsgId = data.msgId;
		url = data.url;
		token = data.token;
		fowardUrl = data.fowardUrl;
		fowarddata = data.fowardData;
		httpParams = getParams(token, fowardUrl, fowarddata);
		// Always a UTF-8 POST with HttpConnector's default 3000 ms connect and socket timeouts.
		httpConnector = new HttpConnector(url, HttpConnector.METHOD_DEFAULT, encoding);
		handler = new PushResponseHandler();
		
		front_end_data = null;
		
		try {
			
			// PushResponseHandler returns null for an empty body, so no JSON is parsed then. A
			// status of 300 or more throws and lands in the catches below.
			front_end_data = httpConnector.execute(httpParams, handler);
			System.out.println(front_end_data);
			
			if(front_end_data != null){
				JSONObject obj = new JSONObject(front_end_data);
				// Keys are visited in the JSONObject's own order. An errorResult or a failing
				// verifyResult is only logged, so a later forwardResult is still returned.
				iter = obj.keys();
				
				while(iter.hasNext()){
					String key = iter.next();
					if(key.equals(KEY_FRONT_END_RESULT))
					{
						//에러 처리
						//frontend 에서 에러가 발생
						System.out.println("[handleMessage]: Fail to on Front-end server");
					}
					else if(key.equals(KEY_SIGN_RESULT))
					{
						// The verifyResult value is itself a JSON string and is parsed again. A
						// resultCode of 0, or no resultCode, counts as success.
						JSONObject signResult = new JSONObject(obj.getString(key));
						if(signResult.has(KEY_SIGN_RESULT_CODE) && signResult.getInt(KEY_SIGN_RESULT_CODE) != 0)
							//signapi 에서 에러가 발생
							System.out.println("[handleMessage]: Fail to Sign Error");
					}
					else if(key.equals(KEY_SERVER_RESULT))
					{
						//성공
						String serverData = obj.getString(key);
						return resultChecking(reqMsgId, serverData);
					}
				}
			}
			
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		// Reached when there is no forwardResult, the body is empty, or any exception was caught.
		return null;
	}
	
	@Override
	protected void onPostExecute(Parcelable parcel){
		// The Bundle is sent even when parcel is null, so the receiver must check for null.
		if(responseHandler != null){
			Message msg = responseHandler.obtainMessage();
			Bundle resultData = new Bundle();
			resultData.putParcelable(NSP2HttpConnector.KEY_RESULT, parcel);
			msg.setData(resultData);
			responseHandler.sendMessage(msg);
		} else {
			if(parcel == null) System.out.println("[Response]: Data is null. Checking the exception trace printed.");
			else System.out.println("[Response]: " + parcel.toString());
		}
	}

}
