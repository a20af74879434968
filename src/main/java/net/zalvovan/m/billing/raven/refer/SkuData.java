package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스토어 상품 정보를 가지고 있는 클래스이다.
 */
public class SkuData {
	private String storeType = ""; // 스토어 종류
	private String gameCode = ""; // 게임 코드
	private String platformId = ""; // 플랫폼 id
	private String worldId = ""; // 서버id
	private String kindType = "D"; // 상품리소스 리스트 구분코드
	private String source = "store"; // 상품리소스요청 경로코드
	private String characterId = ""; // 케릭터id
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * 생성자
	 * @param storeType 스토어 타입
     */
	public SkuData(String storeType) {
		this.storeType = storeType;

		gameCode = ConfigurationImpl.getInstance().getGameCode();
		platformId = SessionImpl.getInstance().getPlayerID();
	}

	@Deprecated
	public SkuData(String storeType, String gameCode, String platformId) {
		this.storeType = storeType;

		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
	}
	
	/**
	 * 스토어 종류
	 * @param storeType Enum StoreType
	 */
	public void setStoreType(StoreType storeType) {
		this.storeType = storeType.getType();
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
	 * 서버ID
	 * @param worldId 서버ID
     */
	public void setWorldId(String worldId) {
		this.worldId = worldId;
	}


	/**
	 * 상품리소스 리스트 구분코드
	 * @param kindType 상품리소스 리스트 구분코드
     */
	public void setKindType(String kindType) {
		this.kindType = kindType;
	}

	/**
	 * 상품리소스요청 경로코드
	 * @param source 상품리소스요청 경로코드
     */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 게임에 따른 케릭터ID
	 * @param characterId 케릭터ID
     */
	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}
	
	/**
	 * 추가 정보를 추가한다.
	 * @param key 키
	 * @param val 값
	 */
	public void addParam(String key, String val) {
		params.put(key, val);
	}
	
	/***
	 * 추가 정보 Map 정보를 저장한다.
	 * @param params 추가 정보 Map 정보
	 */
	public void setParam(Map<String, String> params) {
		// The map is stored by reference, not copied. If null is passed, addParam and getParam
		// will throw.
		this.params = params;
	}
	
	/**
	 * 키에 따른 추가 정보를 가져온다.
	 * @param key 추가 정보 키
	 * @return String 추가 정보 값
	 */
	public String getParam(String key) {
		return params.get(key);
	}
	
	/**
	 * 추가 정보 Map 정보를 가져온다.
	 * @return Map<String,String> 추가 정보 Map 정보
	 */
	public Map<String, String> getParams() {
		return params;
	}
	
	/**
	 * 본 객체를 JSON 스트링으로 변환한다.
	 * @return String JSON 스트링으로 변환된 객체 String 형
	 */
	public String toJSONString() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("gameCode", gameCode);
			obj.put("source",source);
			obj.put("kindType",kindType);
			obj.put("storeCd", storeType);
			// Optional values are sent only when they are non-empty.
			if( !TextUtils.isEmpty(platformId) ) {
				obj.put("userKey", platformId);
			}
			if( !TextUtils.isEmpty(worldId) ) {
				obj.put("worldId", worldId);
			}
			if( !TextUtils.isEmpty(characterId) ) {
				obj.put("characterId", characterId);
			}

			// Extra params are written last, so a key such as "gameCode" overwrites the built-in
			// value.
			if( params!=null && params.size() > 0 ) {
				for (Map.Entry<String,String> elem : params.entrySet()) {
					obj.put(elem.getKey(), elem.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}

	/**
	 * JSON 스트링을 객체로 변환하여 가져온다.
	 * @param json JSON 스트링
	 * @return SkuData
	 * @throws JSONException
     */
	public static SkuData getObject(String json) throws JSONException {
		// getObject does not restore userKey, characterId or params. The platform ID comes from
		// the session instead.
		JSONObject o = new JSONObject(json);

		String storeType = o.optString("storeCd"); // 스토어 타입

		SkuData skuData = new SkuData(storeType);
		skuData.setKindType(o.optString("kindType"));
		skuData.setSource(o.optString("source"));

		if(o.has("worldId")) {
			skuData.setWorldId(o.optString("worldId"));
		}

		return skuData;
	}
}
