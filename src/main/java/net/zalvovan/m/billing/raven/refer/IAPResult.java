package net.zalvovan.m.billing.raven.refer;

/**
 * 인앱 요청의 결과 코드와 메시지.
 */
public class IAPResult {
	public enum IAPResponse {
		RESPONSE_OK(0, "Success"),
		PARAMETER_INVALIDATE(-2001, "Invalid parameter"),
		INITIALIZE_FAIL(-2002, "Initialize failed"),
		EXCEPTION_OCCURE(-2003, "Exception occurred"),
		BILL_SERVER_ERROR(-2004, "Bill server error"),
		BILL_REGIST_ERROR(-2005, "Bill regist error"),
		BILL_VERIFY_ERROR(-2006, "Bill verify error"),
		PURCHASE_CANCELD(-1005, "User cancelled");

		private final int response;
		private final String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}

		public static String getMessage(int response) {
			for (IAPResponse value : values()) {
				if (value.response == response) return value.message;
			}
			return "Unknown response";
		}
	}

	private int response;
	private String message;

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public IAPResult(IAPResponse response) {
		this(response.getResponse(), response.getMessage());
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IAPResponse.RESPONSE_OK.getResponse();
	}

	@Override
	public String toString() {
		return "Response : " + response + ", Message : " + message;
	}
}
