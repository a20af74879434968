/* Stand-in for the Kakao SDK's RegisteredFriendContext (outside code, not served by any registry): the page asked for. */
package com.kakao.game;

public final class RegisteredFriendContext {
    private final int offset;
    private final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }
}
