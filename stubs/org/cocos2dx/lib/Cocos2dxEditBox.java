/* Stand-in for Cocos2d-x's Cocos2dxEditBox (outside code, not served by any registry): the engine's text
   field; BACK released before the IME takes it goes to the OnBackPressListener. */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener mOnBackPressListener;

    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
