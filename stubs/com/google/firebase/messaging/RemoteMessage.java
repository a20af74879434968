/* Stand-in for Firebase Messaging's RemoteMessage (outside code, not served by any registry): the sender
   ("from") and the string data of one push message. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            if (!key.equals("from") && mBundle.get(key) instanceof String) {
                data.put(key, mBundle.getString(key));
            }
        }
        return data;
    }
}
