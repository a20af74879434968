/*
 * Text field for the cocos2d-x edit box that tells native code when the keyboard closes and gives
 * focus back to the GL view. The Done action reports a confirmed close and the Back key reports a
 * cancel; both rely on setMainView having stored the view first.
 */
package kr.co.seltetro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EditText extends Cocos2dxEditText{

	private Cocos2dxGLSurfaceView mView;
	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public EditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setMainView(Cocos2dxGLSurfaceView glSurfaceView) {
		super.setMainView(glSurfaceView);
		this.mView = glSurfaceView;
	}

	@Override
	public void onEditorAction(int actionCode) {
		if( EditorInfo.IME_ACTION_DONE == actionCode )
		{
			Gateway.GLViewThread(new Runnable() {
				@Override
				public void run() {
					// false marks a confirmed close, unlike the Back key below, which passes true.
					EditText.nativeKeyboardHide(false);
				}
			});
			
			this.mView.requestFocus();
		}
		super.onEditorAction(actionCode);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if( null != event )
		{
			if ( KeyEvent.ACTION_UP == event.getAction() ) {
				// Reacts only when the key is released, so one press sends one notice.
				if (keyCode == KeyEvent.KEYCODE_BACK ) {
					Gateway.GLViewThread(new Runnable() {
						@Override
						public void run() {
							EditText.nativeKeyboardHide(true);
						}
					});
					
					this.mView.requestFocus();
				}
			}
		}
		
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the key-down does not pass on; closing the keyboard is handled
		// in onKeyPreIme.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
            return super.onKeyDown(keyCode, event);
		}
	}
	
	public static native void nativeKeyboardHide(boolean isCancel);
}
