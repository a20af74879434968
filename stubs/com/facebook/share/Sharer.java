/* Stand-in for the Facebook SDK's Sharer (outside code, not served by any registry). */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
