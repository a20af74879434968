/* Stand-in for the Facebook SDK's CallbackManager (outside code, not served by any registry):
   the host activity hands its results to it, and it passes them to the callbacks registered for the request code. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
