/* Stand-in for the Kakao SDK's KakaoTalkProfile (outside code, not served by any registry). */
package com.kakao.kakaotalk.response;

public class KakaoTalkProfile {
    private final String nickName;
    private final String profileImageUrl;

    public KakaoTalkProfile(String nickName, String profileImageUrl) {
        this.nickName = nickName;
        this.profileImageUrl = profileImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
