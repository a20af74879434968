package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class BaseSegment {
	public Map<String, String> getQueryParameters(Uri uri) {
		Map<String, String> params = new HashMap<String, String>();
		if (uri != null) {
			for (String key : uri.getQueryParameterNames()) {
				params.put(key, uri.getQueryParameter(key));
			}
		}
		return params;
	}
}
