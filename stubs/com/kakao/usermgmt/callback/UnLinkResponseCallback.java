/* Stand-in for the Kakao SDK's UnLinkResponseCallback (outside code, not served by any registry). */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
