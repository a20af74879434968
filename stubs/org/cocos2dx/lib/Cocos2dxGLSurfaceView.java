/* Stand-in for Cocos2d-x's Cocos2dxGLSurfaceView (outside code, not served by any registry): the game view
   without a renderer; queued GL events run on the main looper, the IME is driven through the edit box. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxEditBox mEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static void setKeyboardExtraUITextForJNI(String inputButtonText, String cancelButtonText) {
        if (sInstance != null && sInstance.mEditText != null) {
            sInstance.mEditText.setImeActionLabel(inputButtonText, EditorInfo.IME_ACTION_DONE);
        }
    }

    public static void closeIMEKeyboard() {
        if (sInstance != null && sInstance.mEditText != null) {
            InputMethodManager imm = (InputMethodManager) sInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sInstance.mEditText.getWindowToken(), 0);
            sInstance.requestFocus();
        }
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return mEditText;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        mEditText = editText;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ((Cocos2dxActivity) getContext()).onAfterSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
