package net.zalvovan.m.billing.raven;

/**
 * 스토어 결제 한 건의 정보.
 */
public interface Purchase {
	String getStoreType();

	String getApplicationId();

	long getTransactionId();

	long getOriginTransactionId();

	String getTransactionIdOnMarket();

	String getProductId();

	long getAmountMicrosOnMarket();

	String getCurrencyCodeOnMarket();

	String getSignature();

	String toJSONString();
}
