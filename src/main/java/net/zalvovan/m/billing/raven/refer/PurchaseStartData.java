package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 시작 - purchase 호출에 필요한 정보를 가지고 있는 클래스이다.
 */
public class PurchaseStartData {
	private String mItemId = "";
	private String mReserved = "";
	
	/**
	 * 생성자
	 * @param jsonString the data.
     */
	public PurchaseStartData(String jsonString) {
		// Both keys are required. If either is missing, the exception is swallowed and fields
		// already assigned keep their values, so mItemId may be set while mReserved stays "".
		try{
			if( !TextUtils.isEmpty(jsonString) ) {
				JSONObject obj = new JSONObject(jsonString);
				mItemId = obj.getString("itemId");
				mReserved = obj.getString("reserved");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Transaction 에서 구매 시작 시 필요한 정보를 추출하여 저장한다.
	 * @param transactionData 결제 정보
     */
	public PurchaseStartData(TransactionData transactionData) {
		if( transactionData != null ) {
			try {
				mItemId = transactionData.getItemId();
				// Parsing and re-serialising makes sure mReserved holds valid JSON. If the
				// "reserved" param is missing or malformed, mReserved stays "" while mItemId is
				// already set.
				JSONObject reservedJson = new JSONObject(transactionData.getParam("reserved"));
				mReserved = reservedJson.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 상품번호(내부상품번호)
	 * @return String 상품번호
	 */
	public String getItemId() {
		return mItemId;
	}
	
	/**
	 * 예약변수
	 * @return String 예약변수
	 */
	public String getReserved() {
		return mReserved;
	}

	/**
	 * 현재 객체을 JSON 스트링으로 가져온다.
	 * @return JSONString
     */
	public String toJSONString() {
		// Returns null only if put throws.
		JSONObject obj = new JSONObject();
		Log.d("PurchaseStartData", "toJSONString");

		try {
			obj.put("itemId", mItemId);
			obj.put("reserved", mReserved);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}
	
}
