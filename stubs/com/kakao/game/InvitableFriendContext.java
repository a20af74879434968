/* Stand-in for the Kakao SDK's InvitableFriendContext (outside code, not served by any registry): the page asked for. */
package com.kakao.game;

public final class InvitableFriendContext {
    private final int offset;
    private final int limit;

    private InvitableFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static InvitableFriendContext createContext(int offset, int limit) {
        return new InvitableFriendContext(offset, limit);
    }
}
