/* Stand-in for the Kakao SDK's KakaoSDK (sign-in service, outside code, not served by any registry):
   keeps the adapter of the first init and refuses a second one. */
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (adapter != null) {
            throw new AlreadyInitializedException();
        }
        adapter = kakaoAdapter;
    }

    public static class AlreadyInitializedException extends RuntimeException {
        public AlreadyInitializedException() {
            super("KakaoSDK is already initialized");
        }
    }
}
