/* Stand-in for the Kakao SDK's KakaoAdapter (outside code, not served by any registry). */
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
