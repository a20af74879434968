/* Stand-in for Google Play Games' CaptureState (outside code, not served by any registry). */
package com.google.android.gms.games.video;

public class CaptureState {
    private final boolean mOverlayVisible;

    public CaptureState(boolean overlayVisible) {
        mOverlayVisible = overlayVisible;
    }

    public boolean isOverlayVisible() {
        return mOverlayVisible;
    }
}
