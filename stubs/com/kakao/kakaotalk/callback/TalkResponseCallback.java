/* Stand-in for the Kakao SDK's TalkResponseCallback (outside code, not served by any registry). */
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {
    public abstract void onNotKakaoTalkUser();
}
