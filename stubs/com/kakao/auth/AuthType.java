/* Stand-in for the Kakao SDK's AuthType (outside code, not served by any registry). */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
