package net.zalvovan.m.billing.raven.network;

public interface NetworkCallback {
	void onReceive(int code, String result);
}
