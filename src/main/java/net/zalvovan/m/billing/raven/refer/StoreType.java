package net.zalvovan.m.billing.raven.refer;

/**
 * 지원하는 스토어 종류.
 */
public enum StoreType {
	GooglePlay("googleplay");

	private final String type;

	StoreType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
