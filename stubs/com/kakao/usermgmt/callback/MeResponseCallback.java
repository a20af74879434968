/* Stand-in for the Kakao SDK's MeResponseCallback (outside code, not served by any registry). */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
