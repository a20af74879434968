/*
 * Opens the terms-of-service UIView and reports its outcome to native code. onClosed and onFailed
 * each post a Runnable through Gateway.GLViewThread that calls the matching native method, while
 * onOpened and onRewarded only log.
 */
package com.zalvovan.N2.ZalvovanS;

import android.util.Log;

import com.zalvovan.UIView;
import com.zalvovan.uiview.TermsOfService;

import kr.co.seltetro.utils.Gateway;

public class NMTermsOfService 
{
	private final static String TAG = "NMTermsOfServiceJAVA";
		
	public static void JShowTermsOfServiceView()
	{
		UIView.show(TermsOfService.TERMS_OF_SERVICE, new UIView.UIViewListener()
        {
            @Override public void onOpened()   { Log.i(TAG, "showUIView onOpened");   }
            @Override public void onRewarded() { Log.i(TAG, "showUIView onRewarded"); }
            
            @Override
            public void onClosed()
            {
            	Log.i(TAG, "showUIView onClosed");
            	// The native call is made from a Runnable posted through Gateway.GLViewThread
            	// rather than directly from the listener callback.
            	Gateway.GLViewThread(new Runnable()
				{
					@Override
					public void run()
					{
						nativeOnClosed();
					}
				});
            }
            
            @Override
            public void onFailed()
            {
            	Log.i(TAG, "showUIView onFailed");
             	Gateway.GLViewThread(new Runnable()
				{
					@Override
					public void run()
					{
						nativeOnFailed();
					}
				});
            }
        });
	}
	
	/**
	 * Implemented in native code; the native library must be loaded before the view closes or
	 * fails, or these calls throw UnsatisfiedLinkError.
	 */
	public static native void nativeOnFailed();
	public static native void nativeOnClosed();
}
