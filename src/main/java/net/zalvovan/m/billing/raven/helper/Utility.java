package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.util.Utils;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Utility {
	private static boolean isInitADID = false;
	private static final Random random = new Random();

	/**
	 * 광고 ID 를 한 번 미리 받아 둔다.
	 */
	public static synchronized void initADID(Context context) {
		if (!isInitADID) {
			isInitADID = true;
			Utils.getAdvertisingId(context, null);
		}
	}

	public static String mapToJsonString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static boolean isDevZone() {
		return "dev".equalsIgnoreCase(ConfigurationImpl.getInstance().getZone());
	}

	public static String getMetaData(Context context, String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * digits 자리의 양수 id 를 만든다.
	 */
	public static long generateTransactionId(int digits) {
		long min = (long) Math.pow(10, digits - 1);
		return min + (long) (random.nextDouble() * 9 * min);
	}
}
