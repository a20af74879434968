/*
 * Main Cocos2dx game activity that ties the Android lifecycle to the native game through Gateway
 * and several SDK managers. Startup takes one of two paths chosen by the native
 * UseApkExpansionDownloader flag. The direct path configures trackers and calls startOnCreate at
 * once. The deferred path first asks for storage permission, then runs the expansion download
 * activity, and calls startOnCreate only when that flow returns. startOnCreate sets the static
 * mInstance and mGLView, and lifecycle forwarding and GL-thread posting depend on them. Deep-link
 * values parsed from intents wait in static strings until native code asks for them through
 * mHandler, and each value is cleared once it has been delivered.
 */
package com.zalvovan.richwars;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.kochava.base.Tracker;
import com.ktplay.open.KTPlay;
import com.zalvovan.N2.ApkExpansion.ExpansionDownloaderActivity;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.notification.progress.LocalNotificationProgress;
import kr.co.seltetro.utils.Device;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.MobileAppTrackerManager;
import kr.co.seltetro.utils.ZalvovanIap;
import kr.co.seltetro.utils.n2singular.N2SingularManager;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MoodoMarble extends Cocos2dxActivity implements ComponentCallbacks2 {
    public static Activity actInstance;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it to tell the
     * storage request apart from results meant for Gateway and the short-range manager.
     */
    static int REQUEST_CALLBACK_PERMISSION = 20160404;
    static String EXPANSION_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmNGdmKUS2zDGfOwlK7+0jcb3JFBhVGLaI3rUdIlxYMUKMwhSgNBh9NegmNL8f4P6rk9twhqGgw9a3XM6/g2p+Wm8t8Jt3KN6pyiNm5qnH8My2Ygc46h/fgxM6GsD9CG28Fo7bECNMbdIlZygJS/W2LDaFA/qPY/YrPkC6Gi1kkWV9Zl85I2Ev9fvS72FB8mpXDg+bHBadea44C7bxSEBSUO4Em6CQGsTvXLXA9PAawd2+mXgMPKpp8Mk4m/iytXj39l3tr9OWXVCI9GoyZHRgkpzp7jUv3tJNFzJ/NhWzpPkYH+yVqGugaTE1H0y+ChdV6cJb0zpRWm3dyHAzcXnLQIDAQAB";
    /**
     * Passed as the last argument to ExpansionDownloaderActivity.srart, together with the app's
     * version code.
     */
    static long EXPANSION_FILE_SIZE = 29408850L;
    public static String TAG_EXTRA_EDIT_VIEW = "TAG_EXTRA_EDIT_VIEW";
    static {
        // All libraries share one try, so a failed load skips every library after it, and the
        // error is only logged.
        try {
			System.loadLibrary("f3render");
			System.loadLibrary("n2netmarbles");
            System.loadLibrary("n2singular");
            System.loadLibrary("KTPlay");
			System.loadLibrary("game");
		} catch (UnsatisfiedLinkError e) {
			Log.d("UnsatisfiedLinkError","UnsatisfiedLinkError"+e.toString());
		}
		// With 0 neither case runs; 1 delays class loading by four seconds, and 2 blocks until a
		// debugger attaches.
		int debugMode = 0;/* debug mode (0:default,1:sleep,2:wait) */
		switch(debugMode){
			case 1: {  /*CPU debug - Sleep Apk*/
				try {	
				    Thread.sleep(4000);
				} catch(Exception e) {
				    
				} 
				break; 
			}
			case 2: { /*CPU debug - Wait Debugger*/ 
				Debug.waitForDebugger(); 
				break;
			}
		}
        softkeyboard_height = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Reads through mInstance, so it can only be called after startOnCreate has run.
     */
    public static String GetAppName() {
        return mInstance.getString(R.string.app_name);
    }

    public static int GetAppIcon() {
        return R.mipmap.icon;
    }

    public static int GetPushIcon() {
        return R.drawable.push_icon;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Keeps the bundle so the deferred startOnCreate can still get it. If permission has to be
     * requested, this method returns without starting the game; onRequestPermissionsResult then
     * continues with ExpansionDownload.
     */
    private void checkPermission(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        if (Build.VERSION.SDK_INT >= 23) { //No Check-permission until M.
            boolean needsWritePermission = PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(needsWritePermission){
                boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The rationale toast appears only when the system reports that the user denied
                // the request before.
                if (shouldShow) {
                    Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
                }
                String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                requestPermissions(permissions, REQUEST_CALLBACK_PERMISSION);
            }else{
                ExpansionDownload();
            }
        }else{
            ExpansionDownload();
        }
    }

    /**
     * When the native flag is set and srart returns true, startup stops here and is resumed later
     * by onActivityResult. In every other case, including a failed package lookup, execution falls
     * through to startOnCreate with the stored bundle.
     */
    public void ExpansionDownload() {
        if(true == (UseApkExpansionDownloader())) {
            try {

                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Stays 0 when the package info is null.
                int versionCode = 0;
                if(pinfo != null) {
                    versionCode = pinfo.versionCode;
                }

                if (true == ExpansionDownloaderActivity.srart(this, R.drawable.splash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh9BbSFvx/6NoIZAs0NCay1xYHoqp0X903ulEZ3a8EdGPYHS/oEqOSZiNeSuRIfqqWFcQ35Fk+5P2c3eVTrmv06j/MNd8eAyixKegapxaxtFYYy9YMdxGyqR9QMEp9IBicAnOtUEZ7LFkBgmH8BZ15asjao7AZAZX10rHueJ/aDoCWDzktkdjL45XQErVeiJpq6VTG/HnUxpNfMWtgKXfqxex4tdgHIyrZh3i+jF7/4866jCezUZq0brDS3YcjhTPWy1obSiA4+RuBNdi+2UoXLkdNOktIM61fkOuItBGgwObOuV9Cusff2Np8sOrXxH3DO2VNWufCX50G+VGnl9NHwIDAQAB", versionCode, EXPANSION_FILE_SIZE)) {
                    return;
                }

            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        startOnCreate(mSavedInstanceState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Cocos2dxRenderer.gameScreenOrientation = 2;
        super.onCreate(savedInstanceState);
        Log.d("MOMA","UseApkExpansionDownloader"+UseApkExpansionDownloader());
        // Only the else branch configures Singular, Kochava, MobileAppTracker and KTPlay; the
        // downloader branch goes straight to the permission and download flow.
        if(true == (UseApkExpansionDownloader())) {
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if(pinfo != null){
                    int versionCode = pinfo.versionCode;
                }
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if(Build.VERSION.SDK_INT >= 23) {  // Permission-> Dynamic available Version check.
                checkPermission(savedInstanceState);
            } else{
                mSavedInstanceState = savedInstanceState;
                ExpansionDownload();
            }
        } else{
            N2SingularManager.getInstance().init(getApplication(), this, mGLSurfaceView);
            // The Kochava app GUID comes from a string resource; the configuration uses log level
            // 3.
            Tracker.configure(new Tracker.Configuration(getApplicationContext()).setAppGuid(getString(R.string.kochava_guid)).setLogLevel(3));

            Log.d("TUNE", "init on Activity");


            MobileAppTrackerManager.init(this);
            KTPlay.startWithAppKey(this, "YOUR_KTPLAY_APP_KEY", "YOUR_KTPLAY_APP_SECRET");

            startOnCreate(savedInstanceState);
        }
    }

    /**
     * Runs exactly once on whichever startup path completes. Setting mInstance here is what lets
     * the lifecycle methods below start forwarding to Gateway.
     */
    public void startOnCreate(final Bundle savedInstanceState) {
        F3PlatformUtil.initialize(getApplication(), this);
        mInstance = this;

        // Picks up any RunParam extra or deep-link URI that came with the launch intent.
        SetRunParameter(getIntent());
        // Use the internal writable directory
        F3PlatformUtil.nativeSetWritablePathType(3);

        Cocos2dxEditBox Edittext = mGLSurfaceView.getCocos2dxEditText();
        // A back press inside the edit box tells the native side that the keyboard has been
        // hidden.
        Edittext.setOnBackPressListener(onBackPressListener);
        Edittext.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mGLSurfaceView.setCocos2dxEditText(Edittext);
        // Static copy used by GLViewThread and onStop; it is null until this line runs.
        mGLView = mGLSurfaceView;

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        Gateway.onCreate(savedInstanceState, this, mGLView, Edittext);

        ActivityManager.getInstance().setActivity(this);
        // Progress notifications use the push icon and target this activity class when they are
        // opened.
        LocalNotificationProgress.getInstance().setContext(getApplicationContext()).setIcon(GetPushIcon()).setIntentClass(MoodoMarble.class).setGLSurfaceView(mGLView);

        // Every call to startOnCreate comes from a main-thread callback, so this Handler binds to
        // the main looper.
        ShortRangeCommunicationsManager.getInstance().init(this, new Handler());
        ShortRangeCommunicationsManager.getInstance().setGLSurfaceView(mGLView);
        ShortRangeCommunicationsManager.getInstance().setActivity(this);

        ZalvovanIap.JregisterGooglePromoListener();

        // NDK support and logcat capture are turned on before the reporter is initialized with the
        // game code from resources.
        CrashReportConfig config = new CrashReportConfig();
        config.setNdkSupport(true);
        config.setLogcatLogReporting(true);
        CrashReporter.initialize(this, getString(R.string.crash_reporter_game_code), config);
    }

    /**
     * Posts only the two button labels to the UI thread, where they are passed to the GL surface
     * view.
     */
    public void AddKeyboardExtraEditUI( final String inputedString,  final int inputLimit, final boolean bKeepKeyBoard, final String sInputBtn, final String sCancelBtn)  {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.setKeyboardExtraUITextForJNI(sInputBtn,sCancelBtn);
            }
        });
    }

    /**
     * Closes the IME first; customEditboxDestroyAfter then posts a separate runnable, so the
     * native keyboard-hide call runs on a later UI-thread pass.
     */
    public void RemoveKeyboardExtraEditUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.closeIMEKeyboard();
                mInstance.customEditboxDestroyAfter();
            }
        });
    }

    public Cocos2dxEditBox.OnBackPressListener onBackPressListener = new Cocos2dxEditBox.OnBackPressListener() {
        @Override
        public void onBackPress() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gateway.nativeKeyboardHide();
                }
            });

        }
    };

    public void customEditboxDestroyAfter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gateway.nativeKeyboardHide();
            }
        });
    }


    public void SetText(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gateway.CallNativeSetText(str);
            }
        });
    }

    /**
     * Null until startOnCreate, so a null check on it means startup has not finished yet.
     */
    public static MoodoMarble mInstance = null;
    /**
     * Returns the y value of the default display's size.
     */
    public int calculateScreenHeightForLollipop(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("APKExpansion", "onActivityResult: requestCode: " + requestCode);
        Log.i("APKExpansion", "onActivityResult: resultCode: " + resultCode);
        // Request 4096 arriving while mInstance is still null means startup was deferred, so the
        // game is started now. Other results are forwarded only after startup.
        if(requestCode == 4096 && mInstance == null) {
            startOnCreate(mSavedInstanceState);
        } else{
            if(mInstance != null) {
                Gateway.onActivityResult(requestCode, resultCode, data);
                ShortRangeCommunicationsManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the SetRunParameter call in onResume reads this new
        // intent instead of the launch one.
        setIntent(intent);

        SetRunParameter(intent);

        ShortRangeCommunicationsManager.getInstance().onNewIntent(intent);
        if (mInstance != null) {
            Session.getInstance().onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mInstance != null) {
            Gateway.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        // KTPlay is notified before the base class resumes; onPause follows the same order.
        KTPlay.onResume(this);

        super.onResume();

        if (mInstance != null) {
            Gateway.onResume();
            // The current intent is parsed again on every resume, so an unchanged deep-link URI is
            // queued to the native side again each time.
            SetRunParameter(getIntent());
            SetHideNavBarWhenKeyboard();

        }
    }
    /**
     * Below Jelly Bean nothing is registered. Each call replaces the decor view's single
     * visibility listener, so calling it on every resume does not stack listeners.
     */
    public void SetHideNavBarWhenKeyboard(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            return;
        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        boolean isShowKey  = false;
                        if(keyboard != null){
                            isShowKey = keyboard.isAcceptingText();
                        }
                        // Hides the virtual buttons only while an input method is accepting text,
                        // that is, while the keyboard is in use.
                        if(isShowKey){
                            hideVirtualButton();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        KTPlay.onPause(this);

        super.onPause();
        if(mInstance != null) {
            Gateway.onPause();
        }
    }

    @Override
    protected void onStop() {
        // mGLView is null before startup, so the native stop event is queued to the GL thread only
        // once startup is done, and it is queued before the base class stops.
        if (mGLView != null) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Gateway.nativeOnStop();
                }
            });
        }
        super.onStop();
        if(mInstance != null) {
            Gateway.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mInstance != null) {
            Gateway.onDestroy();
        }
        // These two unregister calls run even if startup never finished.
        N2BluetoothManager.getInstance().unRegisterReceiver();
        ZalvovanIap.JunregisterGooglePromoListener();
    }

    /**
     * The back key is consumed so the default handling never finishes the activity; all other keys
     * go to the base class.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAfterSurfaceCreated() {
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == REQUEST_CALLBACK_PERMISSION) {
            // Granted, denied or cancelled (grantResults empty), the download flow runs, so that
            // startup is not left waiting.
            ExpansionDownload();
        } else{
            // These results are forwarded even when mInstance is null.
            Gateway.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ShortRangeCommunicationsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //-----------------------------------------------------------------
    public static native boolean UseApkExpansionDownloader();
    public static native boolean NativeCheckExpansion();
    public View getFrameLayout() {
        return mFrameLayout;
    }

    /**
     * Keeps the bundle while startup is deferred until startOnCreate receives it.
     */
    Bundle mSavedInstanceState = null;
    public static int softkeyboard_height;

    /**
     * Message codes handled by mHandler.
     */
    public static final int GLOBAL_RUNPARAM = 20;
    public static final int GLOBAL_INVITEMESSAGEPARAM = 21;

    public static native String getURL(String str);

    //for deeplink
    public static String mRunParameterValue = "";
    /**
     * Can become null, because getQueryParameter returns null when the URI has no pid; mHandler
     * checks for this.
     */
    public static String mInviteMessageParameterValue = "";

    /**
     * A RunParam extra replaces the stored value only when it is non-empty, so an older value
     * stays until mHandler delivers it. A URI always replaces the invite value and queues its full
     * string to the GL thread.
     */
    protected void SetRunParameter(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String runParam = extras.getString("RunParam");
            if(runParam!= null && runParam.length() > 0 ){
                mRunParameterValue = runParam;
            }
        }

        Uri uri = intent.getData();
        if (uri != null){
            mInviteMessageParameterValue = uri.getQueryParameter("pid");
            final String deeplink = uri.toString();
            runOnGLThread(new Runnable() {
                public void run() {
                    MobileAppTrackerManager.nativeReceiveDeepLink(deeplink);
                }
            });
        }
    }

    /**
     * Created during field initialization on the main thread. Each case moves to the GL thread,
     * reads the static value there, passes it to native code, and resets it to "", so each value
     * is delivered only once.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case GLOBAL_RUNPARAM:{
                    if(true == (mRunParameterValue.length() > 0 )) {
                        GLViewThread(new Runnable() {
                            public void run() {
                                String runparameter = mRunParameterValue;
                                Gateway.nativeRunParam(runparameter);
                                mRunParameterValue = "";
                            }
                        });
                    }
                    break;
                }
                case GLOBAL_INVITEMESSAGEPARAM:{
                    if(mInviteMessageParameterValue != null && mInviteMessageParameterValue.length() > 0) {
                        GLViewThread(new Runnable() {
                            public void run() {
                                String message = mInviteMessageParameterValue;
                                Gateway.nativeInviteMessageParam(message);
                                mInviteMessageParameterValue = "";
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Relies on the static mGLView set by startOnCreate.
     */
    static public void GLViewThread(Runnable r){
        MoodoMarble.mGLView.queueEvent(r);
    }

    /**
     * The return value reflects the state at call time, before delivery. For example, with "abc"
     * stored it returns true, and later the GL runnable passes "abc" and clears it.
     */
    static public boolean GetRunParam() {
        mInstance.mHandler.sendMessage( Message.obtain(mInstance.mHandler, GLOBAL_RUNPARAM));
        return (mRunParameterValue.length() > 0 );
    }
    static public void GetInviteMessageParam() {
        mInstance.mHandler.sendMessage( Message.obtain(mInstance.mHandler, GLOBAL_INVITEMESSAGEPARAM));
    }

    protected static Cocos2dxGLSurfaceView mGLView = null;


    /**
     * Recalculates only when the height changes: 0 to 600 recalculates, 600 to 600 does nothing.
     */
    @Override
    public void setSoftKeyboardHeight(int i_softkeyboard_height) {
        if(softkeyboard_height != i_softkeyboard_height) {
            softkeyboard_height = i_softkeyboard_height;
            Device.CalcKeyboardhight();
        }
    }

    //-----------------------------------------------------------------------------
    //ComponentCallbacks2
    //-----------------------------------------------------------------------------
    //when this component has low memory. it can be occurs crash on native-ui-context
    //so transfer message to runOnGLThread for make Thread-Safe.
    @Override
    public void onTrimMemory( final int level ) {
        // The six listed levels all queue the same native call; any other level, such as
        // TRIM_MEMORY_UI_HIDDEN, is ignored.
        switch(level){
            case TRIM_MEMORY_RUNNING_MODERATE: //Device is Low Memory, but apps may available.
            case TRIM_MEMORY_RUNNING_LOW: //Device is Low Memory, at a high risk* of the apps being killed.
            case TRIM_MEMORY_RUNNING_CRITICAL: //Device is Low Memory and the system is already running on cached processes.
            case TRIM_MEMORY_MODERATE: //Device is moving in the middle of the list of background processes.
            case TRIM_MEMORY_COMPLETE: //This application is near the end of the background list and may be killed soon.
            case TRIM_MEMORY_BACKGROUND:{ //This application has gone on to the list of background processes.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MoodoMarble.nativeOnLowMemory();
                    }
                });
            }
            break;
        }
    }
    public static native void nativeOnLowMemory();
}
