/* Stand-in for the Kakao SDK's ISessionCallback (outside code, not served by any registry). */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
