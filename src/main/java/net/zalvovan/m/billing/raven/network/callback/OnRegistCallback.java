package net.zalvovan.m.billing.raven.network.callback;

public interface OnRegistCallback {
	void onRegist(int code, String result);
}
