package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 상세 정보와 관련된 코드를 정의한 클래스이다.
 */
public class IAPSkuCustom {
	private String itemId = ""; //상품번호 (내부상품번호)
	private String productId = ""; //스토어 상품번호
	private String amount = ""; // 단가
	private String currencyCd = ""; // 금액단위
	private String currencySymbol = ""; // 화폐단위기호
	private String languageCd = ""; // 언어코드
	private String dispName = ""; // 상품명
	private String dispNote = ""; // 설명
	private String dispDeco = ""; // 이미지 전면에 표출될 문구
	private String dispDesc = ""; // 상세 설명
	private String boldFlag = ""; // 볼드 표시 여부
	private String markCd = ""; // 표시되는 뱃지
	private String dsntRate = ""; // 할인율
	private String imgUrl = ""; // 상품 이미지 URL.
	private String itemType = ""; // 상품의 타입, inapp or subs
	private String dispAmount = ""; // 표시 금액
	private String rewards = ""; // 보상 아이템
	private String productTypeCd = ""; // 상품 타입 코드, SSP=구독상품.
	private Float score = 0f; // 상품 점수

	/**
	 * 기본 생성자
	 */
	public IAPSkuCustom() {}

	/**
	 * 생성자
	 * @param jsonObj JSONObject to populate model.
	 * @throws JSONException
     */
	public IAPSkuCustom(JSONObject jsonObj) throws JSONException {
		// Each field is set only when its key is present, so a missing key keeps the field's ""
		// default instead of becoming null.
		if (true == jsonObj.has("productCode")) {
			itemId = jsonObj.optString("productCode");
		}

		if (true == jsonObj.has("marketProductCode")) {
			productId = jsonObj.optString("marketProductCode");
		}

		if (true == jsonObj.has("amount")) {
			amount = jsonObj.optString("amount");
		}
		
		if (true == jsonObj.has("currencyCode")) {
			currencyCd = jsonObj.optString("currencyCode");
		}

		if (true == jsonObj.has("currencySymbol")) {
			currencySymbol = jsonObj.optString("currencySymbol");
		}

		if (true == jsonObj.has("languageCode")) {
			languageCd = jsonObj.optString("languageCode");
		}

		if (true == jsonObj.has("productName")) {
			dispName = jsonObj.optString("productName");
		}

		if (true == jsonObj.has("productNote")) {
			dispNote = jsonObj.optString("productNote");
		}

		if (true == jsonObj.has("productDeco")) {
			dispDeco = jsonObj.optString("productDeco");
		}

		if (true == jsonObj.has("productDesc")) {
			dispDesc = jsonObj.optString("productDesc");
		}

		if (true == jsonObj.has("boldFlag")) {
			boldFlag = jsonObj.optString("boldFlag");
		}

		if (true == jsonObj.has("markCode")) {
			markCd = jsonObj.optString("markCode");
		}

		if (true == jsonObj.has("discountRate")) {
			dsntRate = jsonObj.optString("discountRate");
		}
		
		if (true == jsonObj.has("imgUrl")) {
			imgUrl = jsonObj.optString("imgUrl");
		}

		if (true == jsonObj.has("supplyItems")) {
			rewards = jsonObj.optString("supplyItems");
		}

		// Float.parseFloat throws NumberFormatException (not JSONException) when "score" is
		// present but not numeric, such as an empty string; the constructor then fails.
		if (true == jsonObj.has("score")) {
			score = Float.parseFloat(jsonObj.optString("score"));
		}

		// itemType is set only when productTypeCode is present; without it itemType stays ""
		// rather than defaulting to "inapp".
		if (true == jsonObj.has("productTypeCode")) {
			productTypeCd = jsonObj.optString("productTypeCode");

			// The match is case-insensitive, so "ssp" also maps to "subs"; every other code,
			// including "", maps to "inapp".
			if(jsonObj.optString("productTypeCode").equalsIgnoreCase("SSP"))
			{
				itemType = "subs";
			}
			else
			{
				itemType = "inapp";
			}
		}

		// Must run after currencySymbol and amount are read. For example, symbol "$" and amount
		// "0.99" give "$0.99"; with both missing it is "".
		dispAmount = currencySymbol + amount;
	}

	/**
	 * 상품번호(내부상품번호)
	 * @return String 상품 번호
	 */
	public String getItemId() {
		return itemId;
	}
	/**
	 * 스토어 상품번호
	 * @return String 스토어 상품 번호
	 */
	public String getProductId() { return productId; }
	/**
	 * 단가
	 * @return String 단가
	 */
	public String getAmount() {
		return amount;
	}
	/**
	 * 금액단위
	 * @return String 금액 단위
	 */
	public String getCurrencyCd() {
		return currencyCd;
	}
	/**
	 * 통화단위값
	 * @return String 통화 단위 값
	 */
	public String getCurrencySymbol() {
		return currencySymbol;
	}
	/**
	 * 리소스를 표출
	 * @return String 상품명
	 */
	public String getDispName() {
		return dispName;
	}
	/**
	 * 리소스를 표출
	 * @return String 설명
	 */
	public String getDispNote() {
		return dispNote;
	}
	/**
	 * 리소스를 표출
	 * @return String 이미지 전면에 표출될 문구
	 */
	public String getDispDeco() {
		return dispDeco;
	}
	/**
	 * 리소스를 표출
	 * @return String 상세 설명
	 */
	public String getDispDesc() {
		return dispDesc;
	}
	/**
	 * 볼드 표시 여부
	 * @return String 볼드 표시 여부
	 */
	public String getBoldFlag() {
		return boldFlag;
	}
	/**
	 * 표시되는 뱃지
	 * @return String 뱃지
	 */
	public String getMarkCd() {
		return markCd;
	}
	/**
	 * 할인율
	 * @return String 할인율 여부 값
	 */
	public String getDsntRate() {
		return dsntRate;
	}
	/**
	 * 표시할 이미지 url
	 * @return String 이미지 url.
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * 표시 금액
	 * @return String 표시 금액.
     */
	public String getDispAmount() {
		return dispAmount;
	}
	/**
	 * 상품 타입
	 * @return String 상품 타입: subs or inapp.
     */
	public String getItemType() {
		return itemType;
	}

	/**
	 * 보상 아이템
	 * @return String 보상 아이템
	 */
	@SuppressWarnings("unused")
	public String getRewards() {
		return rewards;
	}

	/**
	 * 상품 Score
	 * @return Float 상품 Score 값
	 */
	@SuppressWarnings("unused")
	public Float getScore() { return score; }

	/**
	 * 상품 타입 코드, SSP = 구독 상품
	 * @return String 상품 타입 코드
	 */
	@SuppressWarnings("unused")
	public String getProductTypeCd() { return productTypeCd; }

	/**
	 * 상품번호 (내부상품번호)
	 * @param itemId 상품 번호
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * 스토어 상품번호
	 * @param productId 스토어 상품번호
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * 금액 단위
	 * @param currencyCd 금액 단위
	 */
	public void setCurrencyCd(String currencyCd) {
		this.currencyCd = currencyCd;
	}
	/**
	 * 통화단위 값
	 * @param currencySymbol 통화 단위 값
	 */
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	/**
	 * 단가
	 * @param amount 단가
     */
	public void setAmount(String amount) {
		// dispAmount is not recomputed here; call setDispAmount as well to keep the two in step.
		this.amount = amount;
	}
	/**
	 * 표시 금액
	 * @param dispAmount 표시 금액
	 */
	public void setDispAmount(String dispAmount) {
		this.dispAmount = dispAmount;
	}

	/**
	 * 본 객체를 JSONObject 로 가져온다.
	 * @return JSONObject 객체
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
     */
	public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException {
		// Only the price fields are written, and the symbol and display amount are URL-encoded as
		// UTF-8. A symbol such as "₩" becomes "%E2%82%A9", and a space becomes "+".
		JSONObject json = new JSONObject();
		json.put("PRODUCT_NO", itemId); // 내부 상품 번호 전달.
		json.put("CURRENCY_CD", currencyCd);

        // url 인코딩
        json.put("CURRENCY_SYMBOL", URLEncoder.encode(currencySymbol, "UTF-8"));

		json.put("AMOUNT", amount);

        // url 인코딩
        json.put("DISP_AMOUNT", URLEncoder.encode(dispAmount, "UTF-8"));

		return json;
	}

	/**
	 * IAPSkuCustom 정보를 JSONObject 로 변환한다.
	 * @param sku IAPSkuCustom 클래스 객체
	 * @return JSONObject 객체
     * @throws JSONException
     */
	public static JSONObject getJSONObject(IAPSkuCustom sku) throws JSONException {
		// Unlike the instance method, values here are written without URL encoding.
		// PRODUCT_TYPE_CD carries itemType ("inapp"/"subs"/""), not the raw productTypeCd.
		JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", sku.getItemId());
		obj.put("STORE_PRODUCT_NO", sku.getProductId());
		obj.put("AMOUNT", sku.getAmount());
		obj.put("CURRENCY_CD", sku.getCurrencyCd());
		obj.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
		obj.put("DISP_AMOUNT", sku.getDispAmount());
		obj.put("PRODUCT_NAME", sku.getDispName());
		obj.put("PRODUCT_NOTE", sku.getDispNote());
		obj.put("PRODUCT_DECO", sku.getDispDeco());
		obj.put("PRODUCT_DESC", sku.getDispDesc());
		obj.put("BOLD_FLAG", sku.getBoldFlag());
		obj.put("MARK_CD", sku.getMarkCd());
		obj.put("IMG_URL", sku.getImgUrl());
		obj.put("DISCOUNT_RATE", sku.getDsntRate());
		obj.put("PRODUCT_TYPE_CD", sku.getItemType());	// inapp or subs
		// score is a Float, so it is written as a JSON number while the other fields are strings.
		obj.put("SCORE", sku.getScore());
		obj.put("REWARD_ITEM", sku.getRewards());

		return obj;
	}
}
