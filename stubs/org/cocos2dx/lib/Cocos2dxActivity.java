/* Stand-in for Cocos2d-x's Cocos2dxActivity (outside code, not served by any registry): builds the game view
   (a FrameLayout holding the GL view and its edit box) with no renderer; GL events run on the main looper,
   the IME height (API 30+) goes to setSoftKeyboardHeight, activity results to the Cocos2dxHelper listeners. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager.OnActivityResultListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected FrameLayout mFrameLayout;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        Cocos2dxEditBox editBox = new Cocos2dxEditBox(this);
        mFrameLayout.addView(editBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mGLSurfaceView.setCocos2dxEditText(editBox);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
        mFrameLayout.setOnApplyWindowInsetsListener((view, insets) -> {
            if (Build.VERSION.SDK_INT >= 30) {
                setSoftKeyboardHeight(insets.getInsets(WindowInsets.Type.ime()).bottom);
            }
            return view.onApplyWindowInsets(insets);
        });
        hideVirtualButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultListener listener : new ArrayList<>(Cocos2dxHelper.sOnActivityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    public void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onAfterSurfaceCreated() {
    }

    public void setSoftKeyboardHeight(int height) {
    }
}
