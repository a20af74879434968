/* Stand-in for the Kakao SDK's ApiResponseCallback (outside code, not served by any registry): a request that
   needs an open session answers onSessionClosed when there is none. */
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    @Override
    public void onFailure(ErrorResult errorResult) {
    }
}
