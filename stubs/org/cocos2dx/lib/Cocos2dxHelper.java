/* Stand-in for Cocos2d-x's Cocos2dxHelper (outside code, not served by any registry): keeps the activity-result
   listeners that Cocos2dxActivity.onActivityResult calls. */
package org.cocos2dx.lib;

import android.preference.PreferenceManager.OnActivityResultListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    static final Set<OnActivityResultListener> sOnActivityResultListeners = new LinkedHashSet<>();

    public static void addOnActivityResultListener(OnActivityResultListener listener) {
        sOnActivityResultListeners.add(listener);
    }
}
