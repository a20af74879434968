package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 트랜잭션 정보를 가지고 있는 클래스이다.
 */
public class TransactionData {
	private String storeType = ""; // 스토어 종류
	private String gameCode = ""; // 게임 코드
	private String platformId = ""; // 플랫폼 id
	private String platformCode = ""; // 플랫폼 코드 (고정값)
	private String itemId = ""; // 상품번호
	private String worldId = ""; // 서버번호
	private String modeFlag = ""; // 모드 플래그
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * 생성자
	 * @param storeType 스토어 타입
     */
	public TransactionData(String storeType) {
		this.storeType = storeType;

		gameCode = ConfigurationImpl.getInstance().getGameCode();
		platformId = SessionImpl.getInstance().getPlayerID();
		platformCode = "zalvovan";
		modeFlag = "NM";
	}

	@Deprecated
	public TransactionData(String storeType, String gameCode) {
		this.storeType = storeType;

		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();

		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}

	@Deprecated
	public TransactionData(String storeType, String gameCode, String platformId) {
		this.storeType = storeType;

		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();

		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}

	@Deprecated
	public TransactionData(String storeType, String gameCode, String platformId, String platformCode) {
		this.storeType = storeType;

		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();

		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}

	/**
	 * 스토어 종류
	 * @return String 스토어 종류
	 */
	public String getStoreType() {
		return storeType;
	}
	
	/**
	 * 게임 코드
	 * @return String 게임 코드
	 */
	public String getGameCode() {
		return gameCode;
	}
	
	/**
	 * 플랫폼 id
	 * @return String 플랫폼 id
	 */
	public String getPlatformId() {
		return platformId;
	}
	
	/**
	 * 플랫폼 코드
	 * @return String 플랫폼 코드
	 */
	public String getPlatformCode() {
		return platformCode;
	}
	
	/**
	 * 상품번호
	 * @return String 상품번호
	 */
	public String getItemId() {
		return itemId;
	}
	
	/**
	 * 서버번호
	 * @return String 서버번호
	 */
	public String getWorldId() {
		return worldId;
	}
	
	/**
	 * 모드 플래그
	 * @return String 모드플래그
	 */
	public String getModeFlag() {
		return modeFlag;
	}
	
	/**
	 * 스토어 종류
	 * @param storeType 스토어 종류
	 */
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	
	/**
	 * 플랫폼 id
	 * @param platformId 플랫폼 id
	 */
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	
	/**
	 * 상품번호
	 * @param itemId 상품번호
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * 서버번호
	 * @param worldId 서버번호
     */
	public void setWorldId(String worldId) {
		this.worldId = worldId;
	}

	/**
	 * 모드 플래그
	 * @param modeFlag 모드 플래그
     */
	public void setModeFlag(String modeFlag) {
		this.modeFlag = modeFlag;
	}
	
	/**
	 * 추가 정보를 설정한다.
	 * @param key String : 추가 정보 key
	 * @param val String : 추가 정보 value
	 */
	public void addParam(String key, String val) {
		params.put(key, val);
	}
	
	/**
	 * 추가 정보를 설정한다.
	 * @param params Map<String,String> : 추가 정보 정보
	 */
	public void addParams(Map<String,String> params) {
		// Keys already present are overwritten. Passing null throws NullPointerException.
		this.params.putAll(params);
	}
	
	/**
	 * 추가 정보를 가져온다.
	 * @param key 추가 정보 키
	 * @return String 추가 정보 값
	 */
	public String getParam(String key) {
		return params.get(key);
	}
	
	/**
	 * 추가 정보를 가져온다.
	 * @return Map<String,String> 추가정보
	 */
	public Map<String,String> getParams() {
		return params;
	}
	
	/**
	 * JSON 스트링으로 객체를 변환한다.
	 * @return String JSON 스트링으로 변환된 객체
	 */
	public String toJSONString() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("StoreCD", storeType);
			obj.put("gameCode", gameCode);
			obj.put("platformId", platformId);
			obj.put("platformCode", platformCode);
			obj.put("itemId", itemId);
			obj.put("worldId", worldId);
			obj.put("modeFlag", modeFlag);

			// Each param becomes its own single-key object. For example, {a=1} gives payload
			// [{"a":"1"}].
			if (params.size() > 0) {
				JSONArray payloadArray = new JSONArray();
				for (Map.Entry<String, String> param : params.entrySet()) {
					JSONObject item = new JSONObject();
					item.put(param.getKey(), param.getValue());
					payloadArray.put(item);
				}
				if ( payloadArray.length() > 0 ) {
					obj.put("payload", payloadArray);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}

	/**
	 * JSON 스트링을 객체로 변환한다.
	 * @param json String : JSON 스트링
	 * @return TransactionData : TransactionData 의 인스턴스
	 * @throws JSONException
     */
	public static TransactionData getObject(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);

		String storeType = obj.optString("StoreCD");
		String gameCode = obj.optString("gameCode");
		String platformId = obj.optString("platformId");
		String platformCode = obj.optString("platformCode");
		String itemId = obj.optString("itemId");
		String worldId = obj.optString("worldId");

		// This platformId is never applied to the result; the constructor reads the session again.
		// gameCode and platformCode are also discarded.
		if( TextUtils.isEmpty(platformId) ) {
			platformId = SessionImpl.getInstance().getPlayerID(); // get platform id from session
		}

		// 게임 코드와 플랫폼 정보는 생성자에서 설정된다.
		TransactionData transactionData = new TransactionData(storeType);

		// A missing modeFlag becomes "", replacing the constructor's "NM".
		transactionData.setModeFlag(obj.optString("modeFlag"));

		if( !TextUtils.isEmpty(itemId) ) {
			transactionData.setItemId(itemId);
		}
		if( !TextUtils.isEmpty(worldId) ) {
			transactionData.setWorldId(worldId);
		}
		
		if( obj.has("payload") ) {
			JSONArray payloadArray = obj.optJSONArray("payload");
			if( payloadArray != null && payloadArray.length() > 0 ) {
				for(int i=0; i<payloadArray.length(); i++) {
					JSONObject item = payloadArray.optJSONObject(i);
					// A non-object array element gives a null item here and throws
					// NullPointerException.
					Iterator<String> iter = item.keys();
					while( iter.hasNext() ) {
						String currentKey = iter.next();
						transactionData.addParam(currentKey, item.optString(currentKey));
					}
				}
			}
		}
		return transactionData;
	}
}
