package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

/**
 * 미 소비 구매 정보를 가지고 있는 클래스이다.
 */
public class RemainData {
	private String storeType = "";
	private String applicationId = "";
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	/**
	 * 생성자
	 * @param context context.
	 * @param purchaseList 미 소비 구매 정보 리스트
     */
	public RemainData(Context context, List<Purchase> purchaseList) {
		// The context is used only when the first purchase has no application ID.
		sortByStoreType(context, purchaseList);
	}
	
	/**
	 * 스토어 종류
	 * @return String 스토어 종류
	 */
	public String getStoreType() {
		return storeType;
	}
	
	/**
	 * 응용 프로그램 아이디
	 * @return String 응용 프로그램 아이디
	 */
	public String getApplicationId() {
		return applicationId;
	}
	
	/**
	 * 미 소비된 구매 정보 리스트
	 * @return List<Purchase> 미 소비 구매 정보 리스트
	 */
	public List<Purchase> getRemainData() {
		return mPurchases;
	}

	/**
	 * 스토어 종류에 따라 데이터를 저장한다.
	 * @param context context.
	 * @param purchaseList 미 소비된 구매 리스트
	 */
	private void sortByStoreType(Context context, List<Purchase> purchaseList) {
		if( purchaseList != null ) {
			if( purchaseList.size()>0 ) {
				// The first purchase decides the store type, with the IAP store type as a fallback
				// when it is null or empty. Only purchases of that store are kept.
				storeType = purchaseList.get(0).getStoreType();
				applicationId = purchaseList.get(0).getApplicationId();
				
				if( storeType==null || storeType.length() <= 0 ) {
					storeType = IAP.getStoreType();
				}
				if( applicationId==null || applicationId.length() <= 0 ) {
					applicationId = context.getPackageName();
				}
			}
			
			for(int i=0; i<purchaseList.size(); i++) {
				// getStoreType() is not null-checked, so a purchase with a null store type throws
				// NullPointerException. The comparison ignores case.
				if( purchaseList.get(i).getStoreType().equalsIgnoreCase(storeType) ) {
					mPurchases.add(purchaseList.get(i));
				}
			}
		}
	}
}
