/* Stand-in for Cocos2d-x's Cocos2dxEditText (outside code, not served by any registry): a text field bound
   to the game view; Done hands focus back to that view. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    private Cocos2dxGLSurfaceView mMainView;

    public Cocos2dxEditText(Context context) {
        super(context);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMainView(Cocos2dxGLSurfaceView glSurfaceView) {
        mMainView = glSurfaceView;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE && mMainView != null) {
            Cocos2dxGLSurfaceView.closeIMEKeyboard();
        }
    }
}
