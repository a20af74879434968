/*
 * Defines the crash kinds and out-of-memory types used in reports, each mapped to a numeric code.
 */
package net.zalvovan.crash.impl;

class CrashTypes {
	static enum CrashKind {
		JAVA_UNCHECKED("JAVA_UNCHECKED"),
		JAVA_CHECKED("JAVA_CHECKED"),
		NDK("NDK"),
		UNITY_UNCHECKED("UNITY_UNCHECKED"),
		UNITY_CHECKED("UNITY_CHECKED"),
		ANR("ANR"),
		CUSTOM("CUSTOM"),
		PLATFORM("PLATFORM");

		private String label;

		private CrashKind(String label) {
			this.label = label;
		}

		/**
		 * Codes run from 1 to 8 in declaration order, e.g. NDK gives 3; -1 is reached only for a
		 * null kind.
		 */
		static int toCode(CrashKind kind) {
			if (kind == JAVA_UNCHECKED) {
				return 1;
			} else if (kind == JAVA_CHECKED) {
				return 2;
			} else if (kind == NDK) {
				return 3;
			} else if (kind == UNITY_UNCHECKED) {
				return 4;
			} else if (kind == UNITY_CHECKED) {
				return 5;
			} else if (kind == ANR) {
				return 6;
			} else if (kind == CUSTOM) {
				return 7;
			} else if (kind == PLATFORM) {
				return 8;
			}

			return -1;
		}
	}

	static enum OutOfMemoryType {
		/**
		 * The default carries -1, which is distinct from the two positive memory codes.
		 */
		DEFAULT_VALUE(-1),
		VM_OUT_OF_MEMORY(1),
		NATIVE_OUT_OF_MEMORY(2),
		;

		int code;

		OutOfMemoryType(int code) {
			this.code = code;
		}

		int getCode() {
			return code;
		}
	}
}
