package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.PurchaseSegment;

public class SegmentFactory {
	/**
	 * 알 수 없는 host 면 null.
	 */
	public static ISegment newInstance(String host) {
		if ("purchase".equalsIgnoreCase(host)) {
			return new PurchaseSegment();
		}
		return null;
	}
}
