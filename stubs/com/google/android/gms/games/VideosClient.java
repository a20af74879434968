/* Stand-in for Google Play Games' VideosClient (outside code, not served by any registry): no capture
   overlay is shown; registered overlay-state listeners are kept. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideosClient {
    public interface OnCaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }

    public static final Set<OnCaptureOverlayStateListener> overlayStateListeners = new LinkedHashSet<>();

    VideosClient() {
    }

    public Task<CaptureState> getCaptureState() {
        return Task.forResult(new CaptureState(false));
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY"));
    }

    public Task<Void> registerOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateListener listener) {
        overlayStateListeners.add(listener);
        return Task.forResult(null);
    }

    public Task<Void> unregisterOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateListener listener) {
        overlayStateListeners.remove(listener);
        return Task.forResult(null);
    }
}
