package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.google.googleplay.GooglePlayIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

public class IAPFactory {
	/**
	 * 알 수 없는 스토어 타입이면 null.
	 */
	public static IIAP create(String storeType) {
		if (StoreType.GooglePlay.getType().equalsIgnoreCase(storeType)) {
			return new GooglePlayIAP();
		}
		return null;
	}
}
