/*
 * Dispatches show requests to the IUIView whose registered integer range contains the requested
 * position. Ranges live in a TreeMap keyed by lower bound, so lookup is a single floor search plus
 * an upper-bound check. An unmatched position reports failure to the listener.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IUIView;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class UIViewManager {

    private static final String TAG = UIViewManager.class.getName();

    public static UIViewManager getInstance() {
        return UIViewManager.UIViewManagerHolder.instance;
    }

    private static class UIViewManagerHolder {
        static final UIViewManager instance = new UIViewManager();
    }

    private UIViewManager() {
		uiViewMap = new TreeMap<>();
    }

    private class UIViewRange {
        /**
         * Inclusive upper bound of the range.
         */
        public int upper;
        public IUIView iUIView;
    }
	private NavigableMap<Integer, UIViewRange> uiViewMap;

    public void show(int where, UIView.UIViewListener listener) {
        IUIView iUIView = findUIView(where);
		// With a null listener, an unmatched position is dropped without logging.
		if(iUIView == null) {
            if(listener != null) {
                Log.e(TAG, "Not Supported UIView: " + where);
                listener.onFailed();
            }
			return;
		}
		iUIView.show(where, listener);
    }

	// Ranges are keyed by their lower bound; the nearest lower bound decides the match.
	private IUIView findUIView(int where) {
		Map.Entry<Integer, UIViewRange> e = uiViewMap.floorEntry(where);
		if(e == null) return null;
		UIViewRange uiViewRange = e.getValue();
		// With ranges 10..19 and 30..39, where=25 floors to 10 but exceeds 19, giving null.
		if(where > uiViewRange.upper) {
			return null;
		}
		return uiViewRange.iUIView;
	}

    void addUIView(int lower, int upper, final IUIView uiView) {
        UIViewRange range = new UIViewRange();
        range.upper = upper;
        range.iUIView = uiView;
        // Reusing a lower bound replaces that range.
        uiViewMap.put(lower, range);
    }
}
