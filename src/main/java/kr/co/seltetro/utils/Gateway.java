/*
 * Static hub that holds the main activity, GL surface view and edit box for the other utilities
 * and sends work to the UI or GL thread. onCreate must run before any other method, since it
 * stores these references and then initialises Device, Web and the ZalvovanS module in that order.
 * Lifecycle calls are passed on to native code and ZalvovanS, and mIsActive stays true from create
 * or resume until the next pause, stop or destroy.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalvovan.N2.ZalvovanS.ZalvovanS;
import com.zalvovan.richwars.MoodoMarble;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Gateway {
	public static boolean mIsActive = false;
	private static Activity mActivity = null;
	private static Cocos2dxGLSurfaceView mGLView = null;
	private static Cocos2dxEditBox mEdittext = null;
	public static String GetVersionName() {
		// If package info cannot be read, the result stays the empty string.
		String strVersionName = "";
		try {
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			strVersionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return strVersionName;

	}

	public static int GetVersionCode() {
		// Stays 0 when package info cannot be read.
		int iCode = 0;
		PackageInfo info;
		try {
			info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			iCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	public static String GetPackageName() {
		return mActivity.getPackageName();
	}
	
	public static Activity GetMainActivity() {
		return mActivity;
	}
	
	public static String[] getSignString()
	{
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo info = null;
	    try {
	        info = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    
	    // Each signature becomes its hex character form, in the order the package manager lists
	    // them.
	    String[] strArraySignatures = new String[info.signatures.length];
	    for (int i = 0; i < info.signatures.length; i++) {
	        Signature sig = info.signatures[i];
	        strArraySignatures[i]  = new String(sig.toChars());
	    }

		return strArraySignatures;
	}

	public static int GetViewHeight() {
		return mGLView.getHeight();
	}

	/**
	 * Runs at once when called on the UI thread; otherwise it is posted to that thread.
	 */
	public static void UiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * Queues the task onto the GL renderer thread, where the native calls in these utilities are
	 * made.
	 */
	public static void GLViewThread(Runnable runnable) {
		mGLView.queueEvent(runnable);
	}
	
	public static android.widget.EditText GetEditText() {
		return mEdittext;
	}

	public static void Terminate() {
		// The process is killed right after finish, so the app ends instead of staying in the
		// background.
		mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean GetRunParam() {
		return MoodoMarble.GetRunParam();
	}

	public static void GetInviteMessageParam() {
		MoodoMarble.GetInviteMessageParam();
	}

	public static void onCreate(Bundle savedInstanceState, Activity activity,
			Cocos2dxGLSurfaceView GLView,Cocos2dxEditBox Edittext) {
		
		mGLView = GLView;
		mActivity = activity;
		mEdittext = Edittext;
		Device.Init(activity);
		Web.Init();
		ZalvovanS.initialize(activity, GLView);
		mIsActive = true;
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ZalvovanS.getInstance().OnActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends a height to native code on the GL thread, like Device.CalcKeyboardhight but with a
	 * value the caller supplies.
	 */
	public static void CallNativeKeyboardHight(final float keyboardhight) {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				Device.NativeKeyboardHight(keyboardhight);
			}
		});
	}
	
	public static void CallNativeSetText(final String _info) {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				Device.NativeSetText(_info);
			}
		});
	}
	
	public static native void nativeRunParam(String strParam);

	public static native void nativeInviteMessageParam(String strParam);
	
	public static native void nativeKeyboardHide();

	public static void onResume() {
		// Native code hears of the resume before ZalvovanS does; onPause keeps the same order.
		nativeOnResume();
		ZalvovanS.getInstance().OnResume();
		mIsActive = true;
	}

	public static void onPause() {
		nativeOnPause();
		ZalvovanS.getInstance().OnPause();
		mIsActive = false;
	}

	public static void onStop() {
		// Unlike onPause, stop and destroy notify only ZalvovanS, not native code.
		ZalvovanS.getInstance().OnStop();
		mIsActive = false;
	}

	public static void onDestroy() {
		ZalvovanS.getInstance().OnDestroy();
		mIsActive = false;
	}

	public static native boolean nativeOnPause();

	public static native boolean nativeOnResume();
	
	public static native void nativeOnStop();
	
	public static native boolean NativeCheckReal();
	
	public static void onConfigurationChanged(Configuration newConfig)
	{
		ZalvovanS.onConfigurationChanged(newConfig);
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		ZalvovanS.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	// Create ExtraEditTextUI
	public static void AddKeyboardExtraEditUI(String inputedString, int inputLimit ,boolean bKeepKeyBoard, String sInputBtn , String sCancelBtn)
	{
		// Passes the call to the running MoodoMarble instance, which must already exist.
		MoodoMarble.mInstance.AddKeyboardExtraEditUI(inputedString, inputLimit, bKeepKeyBoard , sInputBtn, sCancelBtn);
	}
	
	public static void RemoveKeyboardExtraEditUI()
	{
		MoodoMarble.mInstance.RemoveKeyboardExtraEditUI();
	}
	
}
