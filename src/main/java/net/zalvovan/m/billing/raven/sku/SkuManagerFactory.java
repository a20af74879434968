package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SkuManagerFactory {
	private static final Map<String, SkuManager> instances = new HashMap<String, SkuManager>();

	public static synchronized SkuManager getInstance(Context context, String key) {
		SkuManager skuManager = instances.get(key);
		if (skuManager == null) {
			skuManager = newInstance(context);
			instances.put(key, skuManager);
		}
		return skuManager;
	}

	public static synchronized void release(String key) {
		instances.remove(key);
	}

	public static SkuManager newInstance(Context context) {
		return new SkuManager(context);
	}
}
