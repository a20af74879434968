/* Stand-in for the Facebook SDK's FacebookSdk (outside code, not served by any registry). */
package com.facebook;

public final class FacebookSdk {
    public static String getSdkVersion() {
        return "stand-in";
    }
}
