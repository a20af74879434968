package net.zalvovan.m.billing.raven.helper;

public interface WvHelperListener {
	class WvHelperResponse {
		private int response;
		private String message;

		public WvHelperResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}
	}

	void onInitialize(WvHelperResponse response, String returnData);

	void onPaymentError(WvHelperResponse response, String returnData);

	void onPaymentComplete(WvHelperResponse response, String returnData);

	void onPaymentFinish(WvHelperResponse response, String returnData);
}
