package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 정보를 표현한 클래스이다.
 */
public class PurchaseData {
	private String applicationId = ""; // 응용 프로그램ID
	private String applicationKey = ""; // 응용 프로그램 키
	private String productId = ""; // 상품번호
	private String accessToken = ""; // 결제 검증에 필요한 키
	private String platformId = ""; // 플랫폼ID
	private String platformCode = ""; // 플랫폼 코드 고정
	private String accountSeq = ""; // 계정SEQ
	private String countryCode = "KR";
	private String urlInfo = ""; // URL 정보
	private String productTypeCd = ""; // 상품 타입 코드
	private String provideTypeCd = ""; // 소비 구분자
	private String currencyUnit = ""; // 통화단위
	
	private long transactionId = 0; // 결제 생성번호
	private int amount = 0; //단가
	private int result = -1; // 거래 결과

	/**
	 * The platformId and platformCode arguments are ignored; the values always come from the
	 * session and "NM".
	 */
	@Deprecated
	public PurchaseData(String platformId, String platformCode, String serverResponse) {
		this(serverResponse);
	}
	
	/**
	 * The player ID comes from the current session and is used for both platformId and accountSeq.
	 * The server response is parsed only after these are set.
	 */
	public PurchaseData(String serverResponse) {
		platformId = SessionImpl.getInstance().getPlayerID();
		accountSeq = platformId;
		platformCode = "NM";

		parseResponse(serverResponse);
	}

	/**
	 * 거래 결과를 가져옴.
	 * @return int 거래 결과
	 */
	public int getResult() {
		return result;
	}
	
	/**
	 * 응용 프로그램ID
	 * @return String 응용 프로그램ID
	 */
	public String getApplicationId() {
		return applicationId;
	}
	
	/**
	 * 결제 성공 후에 생성되는 거래번호 
	 * @return long 거래번호 
	 */
	public long getTransactionId() {
		return transactionId;
	}
	
	/**
	 * 플랫폼ID
	 * @return String 플랫폼ID
	 */
	public String getPlatformId() {
		return platformId;
	}
	
	/**
	 * 플랫폼 코드 고정  
	 * @return String 플랫폼 코드
	 */
	public String getPlatformCode() {
		return platformCode;
	}
	
	/**
	 * 응용 프로그램ID
	 * @param applicationId 응용 프로그램ID
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	/**
	 * 결제 성공 후에 생성되는 거래번호 
	 * @param transactionId 거래번호 [transactionId]
	 */
	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}
	
	/**
	 * 계정SEQ
	 * @param accountSeq 계정 SEQ
	 */
	public void setAccountSeq(String accountSeq) {
		this.accountSeq = accountSeq;
	}
	
	/**
	 * 국가 코드
	 * @param countryCode 국가 코드 [ex. KR]
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	/**
	 * 결제 검증에 필요한 키
	 * @param accessToken 결제 검증에 필요한 키
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 소비 타입 확인.
	 * @return product type code
     */
	public String getProvideTypeCd() {return provideTypeCd;}

	/**
	 * 상품번호를 가져온다.
	 * @return String : 상품번호.
     */
	public String getProductId() { return productId; }

	/**
	 * 본 객체를 JSON 스트링으로 가져온다.
	 * @return 본 객체 JSON 스트링.
     */
	public String toJSONString() {
		// Returns null whenever result is not 0, and also if building the JSON throws.
		String ret = null;

		if( result == 0 ) { // 성공일 때만 json을 생성한다.
			JSONObject obj = new JSONObject();
			try {
				obj.put("applicationId", applicationId); // 응용 프로그램ID
				obj.put("productId", productId); // 결제 응답으로 나오는 Product ID.
				obj.put("accountSeq", accountSeq); // 계정SEQ, 플랫폼ID와 동일값.
				obj.put("userId", platformId); // 플랫폼 ID
				obj.put("amount", amount); // 단가.
				obj.put("applicationKey", applicationKey); // 응용 프로그램 키
				obj.put("accessToken", accessToken); // 결제 검증키.
				obj.put("platformCode", platformCode); // 플랫폼 코드 고정. = NM
				obj.put("platformId", platformId); // 플랫폼ID
				obj.put("CountryCD", countryCode); // 국가코드 : KR
				obj.put("urlInfo", urlInfo);
				obj.put("productTypeCd", productTypeCd); // 상품 타입 코드
				obj.put("currencyUnit", currencyUnit);

	            ret = obj.toString();
	        } catch (JSONException e) {
				e.printStackTrace();
	        }
		}

		return ret;
	}

	/**
	 * 서버에서 준 결제 영수증 정보를 토대로 구매 정보를 설정한다.
	 * @param serverResponse 서버에서 준 결제 영수증 정보
     */
	private void parseResponse(String serverResponse) {
		// Result codes: -9000 empty response, -9001 no resCode, -9003 bad applicationId, -9004 bad
		// transactionId length, -9005 bad productId, -9999 JSON parse failure.
		if( TextUtils.isEmpty(serverResponse) ) {
			result = -9000;
		}
		else {
			try {
				JSONObject jsonObj = new JSONObject(serverResponse);
				result = jsonObj.optInt("resCode", -9001);

				if(result == 0 ) {
					// Long.parseLong throws NumberFormatException on a non-numeric transactionId.
					// That exception is not caught here and escapes the constructor.
					transactionId = Long.parseLong(jsonObj.optString("transactionId","0"));

					if(jsonObj.has("applicationId")) {
						applicationId = jsonObj.optString("applicationId");
					}
					if(jsonObj.has("productId")) {
						productId = jsonObj.optString("productId");
					}
					if(jsonObj.has("amount")) {
						amount = jsonObj.optInt("amount");
					}
					if(jsonObj.has("currencyUnit")) {
						currencyUnit = jsonObj.optString("currencyUnit");
					}
					if(jsonObj.has("applicationKey")) {
						applicationKey = jsonObj.optString("applicationKey");
					}
					if(jsonObj.has("urlInfo")) {
						urlInfo = jsonObj.optString("urlInfo");
					}
					if(jsonObj.has("productTypeCd")) {
						productTypeCd = jsonObj.optString("productTypeCd");
					}
					if(jsonObj.has("provideTypeCd"))
					{
						provideTypeCd = jsonObj.optString("provideTypeCd");
					}
					// 결제 검증에 사용될 accessToken (발급된 토큰)
					if(jsonObj.has("Etc01")) {

						// getJSONObject throws JSONException if Etc01 is not an object, which sets
						// result to -9999.
						JSONObject etcObj = jsonObj.getJSONObject("Etc01");

						// strMac takes precedence over token when both are present.
						if(etcObj.has("strMac"))
						{
							accessToken = etcObj.optString("strMac");
						}
						else if(etcObj.has("token"))
						{
							accessToken = etcObj.optString("token");
						}

						if(etcObj.has("amount")) {
							// The Etc01 amount overrides the top-level amount. Integer.parseInt
							// throws an uncaught NumberFormatException on non-integer text.
							amount = Integer.parseInt(etcObj.optString("amount"));
						}
					}
					// validation : 거래번호는 19자리여야 한다.
					if( jsonObj.optString("transactionId").length() != 19 ) {
						result = -9004;
					}
					else if( TextUtils.isEmpty(applicationId) || applicationId.length() > 100 ) {
						result =  -9003;
					}
					else if( TextUtils.isEmpty(productId) || productId.length() > 100 ) {
						result = -9005;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -9999;
			}
		}
	}

	/**
	 * JSON 스트링으로 가져온 구매 정보로 구매 정보를 설정한다.
	 * @param json JSON 스트링으로 가져온 구매 정보
	 * @return PurchaseData 의 인스턴스
	 * @throws JSONException
     */
	public static PurchaseData getObject(String json) throws JSONException {
		// Only "serverResponse" is read. A missing key gives "" and so result -9000; the other
		// keys in json are ignored.
		JSONObject jsonObj = new JSONObject(json);
		String serverResp = jsonObj.optString("serverResponse");
		PurchaseData purchaseData = new PurchaseData(serverResp);
		return purchaseData;
	}
}
