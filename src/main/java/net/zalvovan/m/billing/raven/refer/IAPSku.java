/*
 * Holds one product record with its reward items. It can be built empty, copied from another
 * record, or parsed from server JSON with uppercase keys. The display amount is derived once at
 * parse time as currency symbol plus amount, and no setter recomputes it. Two writers produce
 * JSON: the instance one writes a reduced set with URL-encoded text, and the static one writes the
 * full set with rewards.
 */
package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPSku {

	/**
	 * An id and name pair read from a REWARD_ITEM entry and written back under the same ITEMID and
	 * ITEMNAME keys, so rewards survive a round trip.
	 */
	public class Reward {
		private String itemId;
		private String itemName;
		
		public Reward(final String id, final String name){
			itemId = id;
			itemName = name;
		}
	
		public String getItemId(){ return itemId; }
		public String getItemName(){ return itemName; }
		
		/**
		 * A failing put is printed, and the object is returned with whatever was filled in up to
		 * that point.
		 */
		public JSONObject getJSONObject(){
	        JSONObject reward = new JSONObject();
			try {
				reward.put("ITEMID", itemId);
				reward.put("ITEMNAME", itemName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        return reward;
		}
	};

	/// 폴톰 상품번호
	private String itemId;

	/**
	 * Filled from STORE_PRODUCT_NO, kept apart from itemId, which comes from PRODUCT_NO.
	 */
	private String productId;

	/// 가격
	private String amount;

	/// 통화 코드
	private String currencyCd;

	/// 통화 단위 표기
	private String currencySymbol;

	/// 표기용 가격+통화 단위
	private String dispAmount;

	/// 상품명
	private String dispName;

	/// 상품노트
	private String dispNote;

	/// 할인율
	private String dsntRate;

	/// 대표이미지 URL
	private String imgUrl;

	/// API CALL로만 호출
	private String source;

	/// subs 와 inapp
	private String itemType;

	/// 게임 아이템 목록
	private List<Reward> rewards;

	/**
	 * Every string starts empty rather than null, and source starts at a fixed default.
	 */
	public IAPSku() {
		itemId = "";
		productId = "";
		amount = "";
		currencyCd = "";
		currencySymbol = "";
		dispAmount = "";
		dispName = "";
		dispNote = "";
		dsntRate = "";
		imgUrl = "";
		source = "zalvovan";
		itemType = "";

		rewards = new ArrayList<Reward>();
	}

	/**
	 * Strings are shared, which is harmless because they are immutable. The rewards list is the
	 * same object as the source's, so adding a reward to one copy adds it to both.
	 */
	public IAPSku(final IAPSku sku) {

		itemId = sku.getItemId();
		productId = sku.getProductId();
		amount = sku.getAmount();
		currencyCd = sku.getCurrencyCd();
		currencySymbol = sku.getCurrencySymbol();
		dispAmount = sku.getDispAmount();
		dispName = sku.getDispName();
		dispNote = sku.getDispNote();
		dsntRate = sku.getDsntRate();
		imgUrl = sku.getImgUrl();
		rewards = sku.getRewards();
		source = sku.getSource();
		itemType = sku.getItemType();
	}

	/**
	 * Each field is set only when its key is present; dispAmount is never read from the JSON and
	 * is always derived at the end.
	 */
	public IAPSku(final JSONObject jsonObj) throws JSONException {

		itemId = "";
		productId = "";
		amount = "";
		currencyCd = "";
		currencySymbol = "";
		dispName = "";
		dispNote = "";
		dsntRate = "";
		imgUrl = "";
		source = "zalvovan";
		itemType = "";
		rewards = new ArrayList<Reward>();

		if (true == jsonObj.has("PRODUCT_NO")) {
            itemId = jsonObj.optString("PRODUCT_NO");
		}

		if (true == jsonObj.has("STORE_PRODUCT_NO")) {
            productId = jsonObj.optString("STORE_PRODUCT_NO");
        }

		if (true == jsonObj.has("PRODUCT_NAME")) {
            dispName = jsonObj.optString("PRODUCT_NAME");
        }

		if (true == jsonObj.has("PRODUCT_NOTE")) {
            dispNote = jsonObj.optString("PRODUCT_NOTE");
        }

		if (true == jsonObj.has("AMOUNT")) {
            amount = jsonObj.optString("AMOUNT");
        }

		if (true == jsonObj.has("CURRENCY_CD")) {
            currencyCd = jsonObj.optString("CURRENCY_CD");
        }

		if (true == jsonObj.has("CURRENCY_SYMBOL")) {
            currencySymbol = jsonObj.optString("CURRENCY_SYMBOL");
        }

		if (true == jsonObj.has("DISCOUNT_RATE")) {
            dsntRate = jsonObj.optString("DISCOUNT_RATE");
        }

		if (true == jsonObj.has("IMG_URL")) {
            imgUrl = jsonObj.optString("IMG_URL");
        }

		if (true == jsonObj.has("REWARD_ITEM")) {

            // optJSONArray gives null when the value is not an array, and addRewards then adds
            // nothing.
            final JSONArray array = jsonObj.optJSONArray("REWARD_ITEM");
			addRewards(array);
		}

		// "SSP" in any case maps to "subs", and any other present value maps to "inapp"; without
		// the key, itemType stays empty.
		if (true == jsonObj.has("PRODUCT_TYPE_CD")) {
			if (jsonObj.optString("PRODUCT_TYPE_CD").equalsIgnoreCase("SSP")) {
				itemType = "subs";
			}else{
				itemType = "inapp";
			}
		}

		// Plain concatenation with no separator or formatting: symbol "$" and amount "1.99" give
		// "$1.99".
		dispAmount = currencySymbol + amount;
	}

	public String getItemId(){ return itemId; }
	public String getProductId(){ return productId; }
	public String getAmount(){ return amount; }
	public String getCurrencyCd(){ return currencyCd; }
	public String getCurrencySymbol(){ return currencySymbol; }
	public String getDispName(){ return dispName; }
	public String getDispNote(){ return dispNote; }
	public String getDsntRate(){ return dsntRate; }
	public String getImgUrl(){ return imgUrl; }
	public String getSource(){ return source; }
	public List<Reward> getRewards(){ return rewards; }
	public String getDispAmount(){ return dispAmount; }

	/**
	 * A malformed element is printed and skipped while the rest are still read; missing ITEMID or
	 * ITEMNAME values become empty strings.
	 */
	private void addRewards(final JSONArray array) {
		if (array != null) {

			JSONObject object;

			for (int i = 0; i < array.length(); i++) {

				try {

					object = array.getJSONObject(i);
					final Reward reward = new Reward(object.optString("ITEMID"), object.optString("ITEMNAME"));
					rewards.add(reward);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}

	}

	public String getItemType() {
		return itemType;
	}

	/**
	 * No setter updates dispAmount, so after setAmount or setCurrencySymbol the caller must also
	 * call setDispAmount to keep the values in step.
	 */
	public void setItemId(final String id){ itemId = id; }

	public void setProductId(final String productId) {
		this.productId = productId;
	}

	public void setDispName(final String name){ dispName = name; }

	public void setDispNote(final String note){ dispNote = note; }

	public void setCurrencyCd(final String currencyCd){ this.currencyCd = currencyCd; }

	public void setCurrencySymbol(final String currencySymbol){
		this.currencySymbol = currencySymbol;
	}
	public void setAmount(final String amount){ this.amount = amount; }
	public void setDispAmount(final String dispAmount){ this.dispAmount = dispAmount; }
	public void setDsntRate(final String dsntRate){ this.dsntRate = dsntRate; }
	public void setImgUrl(final String imgUrl){ this.imgUrl = imgUrl; }
	public void setSource(final String source){ this.source = source; }

	/**
	 * Writes only six fields. The currency symbol and display amount are URL-encoded as UTF-8, so
	 * "$1.99" is written as "%241.99" and a space as "+". The other fields are written as they
	 * are.
	 */
	public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException{

		final JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", itemId);
		obj.put("CURRENCY_CD", currencyCd);
		obj.put("CURRENCY_SYMBOL", URLEncoder.encode(currencySymbol, "UTF-8"));
		obj.put("AMOUNT", amount);
		obj.put("DISP_AMOUNT", URLEncoder.encode(dispAmount, "UTF-8"));
		obj.put("SOURCE", source);

		return obj;
	}

	/**
	 * Writes the full set unencoded, including REWARD_ITEM, which is always present even when
	 * empty. PRODUCT_TYPE_CD is not written, so reparsing the output gives an empty itemType. The
	 * JSON constructor also ignores DISP_AMOUNT and recomputes it.
	 */
	public static JSONObject getJSONObject(final IAPSku sku) throws JSONException {

		final JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", sku.getItemId());
		obj.put("STORE_PRODUCT_NO", sku.getProductId());
		obj.put("AMOUNT", sku.getAmount());
		obj.put("CURRENCY_CD", sku.getCurrencyCd());
		obj.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
		obj.put("DISP_AMOUNT", sku.getDispAmount());
		obj.put("PRODUCT_NAME", sku.getDispName());
		obj.put("PRODUCT_NOTE", sku.getDispNote());
		obj.put("IMG_URL", sku.getImgUrl());
		obj.put("DISCOUNT_RATE", sku.getDsntRate());
		obj.put("SOURCE", sku.getSource());

		final JSONArray array = new JSONArray();

		final List<Reward> rewards = sku.getRewards();

		for (Reward reward : rewards) {
			array.put(reward.getJSONObject());
		}

		obj.put("REWARD_ITEM", array);

		return obj;
	}

}
