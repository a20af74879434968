/* Stand-in for the Kakao SDK's LogoutResponseCallback (outside code, not served by any registry). */
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
