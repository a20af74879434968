package net.zalvovan.m.billing.raven.pay.deeplink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;

/**
 * nmiap 딥링크 host 하나의 처리.
 */
public interface ISegment {
	Map<String, String> getQueryParameters(Uri uri);

	/**
	 * 파라미터가 잘못되었으면 null.
	 */
	Object convertQueryToObject(Map<String, String> params);

	void execute(Context context, Object data, Map<String, String> params, OnSegmentCallback callback);
}
