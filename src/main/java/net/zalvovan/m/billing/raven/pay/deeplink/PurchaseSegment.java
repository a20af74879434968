package net.zalvovan.m.billing.raven.pay.deeplink;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * nmiap...://purchase?itemId=..: 게임 밖에서 시작한 구매를 구매 시작 콜백(IAP.onStartPurchase)으로 게임에 넘긴다.
 * 모든 쿼리 파라미터는 reserved 에 담긴다.
 */
public class PurchaseSegment extends BaseSegment implements ISegment {
	@Override
	public Object convertQueryToObject(Map<String, String> params) {
		if (TextUtils.isEmpty(params.get("itemId"))) return null;

		TransactionData transactionData = new TransactionData(TextUtils.isEmpty(IAP.getStoreType()) ? StoreType.GooglePlay.getType() : IAP.getStoreType());
		transactionData.setItemId(params.get("itemId"));
		transactionData.addParam("reserved", Utility.mapToJsonString(params));
		return transactionData;
	}

	@Override
	public void execute(Context context, Object data, Map<String, String> params, OnSegmentCallback callback) {
		IAP.onStartPurchase(new PurchaseStartData((TransactionData) data));
		callback.onSegment(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
	}
}
