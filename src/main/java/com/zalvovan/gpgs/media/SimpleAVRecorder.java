/*
 * Links a Cocos2d-x game to the Play Games video capture overlay through static methods.
 * InitGoogleVideo registers the single recorder instance for activity results and, when capture is
 * supported, listens for overlay state changes. startRecording runs the same checks, then launches
 * the overlay activity with request code GPGS_RECORDING. Overlay visibility, whether reported by
 * the listener or queried through getShowCaptureOverlay, returns to native code only through
 * CallbackGetShowCaptureOverlay. Each call builds a fresh VideosClient from the last signed-in
 * account; the static mAvrecorder and capture_listener hold the state shared between calls.
 */
package com.zalvovan.gpgs.media;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kr.co.seltetro.utils.Gateway;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SimpleAVRecorder implements PreferenceManager.OnActivityResultListener {

    /**
     * Created once by InitGoogleVideo so the listener is added to Cocos2dxHelper only a single
     * time.
     */
    public static SimpleAVRecorder mAvrecorder = null;
    /**
     * Negative codes are returned by startRecording as failure reasons; the checks run in the
     * order -2, -3, -5.
     */
    public static final int AVRECORDER_ERR_CONNECT =	-2;
    public static final int AVRECORDER_ERR_APILEVEL =	-3;
    public static final int AVRECORDER_ERR_DEVICE =	-4;
    public static final int AVRECORDER_ERR_PLAYGAME_VER =	-5;

    /**
     * AVRECORDER_EVENT_OK and AVRECORDER_EVENT_NONE share the value 0.
     */
    public static final int AVRECORDER_EVENT_OK =	0;
    public static final int AVRECORDER_EVENT_NONE =	0;
    public static final int AVRECORDER_EVENT_START =	1;
    public static final int AVRECORDER_EVENT_STOP =	2;
    public static final int AVRECORDER_EVENT_CANCEL =	3;
    public static final int AVRECORDER_EVENT_COMPLETE =	4;
    public static final int AVRECORDER_EVENT_ETC	=65535;




    /**
     * Class.toString() gives "class " followed by the full class name, so log lines carry that
     * prefix.
     */
    public static final String TAG = SimpleAVRecorder.class.toString();
    /**
     * Request code that onActivityResult matches to recognise the overlay activity's result.
     */
    public static final int GPGS_RECORDING = 20000;
    /**
     * Kept across calls so a later registration can first unregister the same listener object.
     */
    public static VideosClient.OnCaptureOverlayStateListener capture_listener = null;

    static public void CallbackGetShowCaptureOverlay(final boolean show) {

        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        GLSurfaceView surfaceView = activity.getGLSurfaceView();

        // The native callback is queued on the GL thread rather than called on the thread that
        // delivered the state.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"CallbackGetShowCaptureOverlay: "+show);
                nativeGetShowCaptureOverlay(show);
            }
        });
    }

    static public void getShowCaptureOverlay(){
        // Without a signed-in account the game is told at once that the overlay is hidden.
        if (!isSignedIn())
            CallbackGetShowCaptureOverlay(false);
        else {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            VideosClient video_client = Games.getVideosClient(Gateway.GetMainActivity(), account);

            Task<CaptureState> result = video_client.getCaptureState();
            result.addOnCompleteListener(new OnCompleteListener<CaptureState>() {
                @Override
                public void onComplete(@NonNull Task<CaptureState> task) {
                    // On a failed task no callback is sent, so the game gets no answer for that
                    // query.
                    if(task.isSuccessful())
                    {
                        CaptureState state = task.getResult();

                        CallbackGetShowCaptureOverlay(state.isOverlayVisible());
                    }
                }
            });
        }
    }

    static public void RegisterCaptureOverlayStateChange(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
        VideosClient video_client = Games.getVideosClient(Gateway.GetMainActivity(), account);

        if( video_client != null )
        {
            // The listener is built on the first call only; later calls unregister it and register
            // it again, so repeated calls never leave it registered twice on one client.
            if( capture_listener == null )
                capture_listener = new VideosClient.OnCaptureOverlayStateListener() {
                    @Override
                    public void onCaptureOverlayStateChanged(int overlayState) {
                    Log.i(TAG,"registerCaptureOverlayStateChangedListener: --------------------------------------------------------");
                    Log.i(TAG,"overlayState: "+overlayState);
                    // Only states 1 (shown) and 4 (dismissed) reach the game, as true and false;
                    // capture start and stop are only logged.
                    switch (overlayState) {
                        case 1:
                            Log.i(TAG,"CAPTURE_OVERLAY_STATE_SHOWN");
                            CallbackGetShowCaptureOverlay(true);
                            break;
                        case 2:
                            Log.i(TAG,"CAPTURE_OVERLAY_STATE_CAPTURE_STARTED");
                            break;
                        case 3:
                            Log.i(TAG,"CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED");
                            break;
                        case 4:
                            Log.i(TAG,"CAPTURE_OVERLAY_STATE_DISMISSED");
                            CallbackGetShowCaptureOverlay(false);
                            break;
                        default:
                            break;
                    }
                }
                };
            else
                video_client.unregisterOnCaptureOverlayStateChangedListener(capture_listener);

            video_client.registerOnCaptureOverlayStateChangedListener(capture_listener);
        }
    }

    static public void InitGoogleVideo(){
        if(mAvrecorder == null) {
            mAvrecorder = new SimpleAVRecorder();
            Cocos2dxHelper.addOnActivityResultListener(mAvrecorder);
        }

        // The overlay listener is registered only when all three capture checks pass; otherwise
        // setup stops after the activity-result listener.
        if (isSignedIn() && hasLollipopApi() && playGamesVersion()) {
            RegisterCaptureOverlayStateChange();
        }
    }

    /**
     * Returns a status at once; AVRECORDER_EVENT_OK means the checks passed and the overlay
     * request was sent, not that the activity opened, since that happens later in the task
     * callback.
     */
    static public int startRecording() {
        int result= AVRECORDER_ERR_CONNECT;

        if (!isSignedIn()) {
            result= AVRECORDER_ERR_CONNECT;
        } else if (!hasLollipopApi()) {
            result= AVRECORDER_ERR_APILEVEL;
        } else if (!playGamesVersion()) {
            result= AVRECORDER_ERR_PLAYGAME_VER;
        } else {
            result= AVRECORDER_EVENT_OK;

            // Registering before the overlay opens lets the shown and dismissed states reach the
            // game.
            RegisterCaptureOverlayStateChange();

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            VideosClient video_client = Games.getVideosClient(Gateway.GetMainActivity(), account);

            Task<Intent> overlayIntentTask = video_client.getCaptureOverlayIntent();
            overlayIntentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    if(task.isSuccessful())
                    {
                        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        // Its result returns through onActivityResult with this request code.
                        activity.startActivityForResult(task.getResult(), GPGS_RECORDING);
                    }
                }
            });
        }
        return result;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning true claims results for GPGS_RECORDING; any other request code is left to
        // other listeners by returning false.
        if (requestCode == GPGS_RECORDING) {
            // A result code of 0 is Activity.RESULT_CANCELED, the user closing the overlay without
            // starting capture.
            if (resultCode == 0) {
                Log.i(TAG,"AVRecording canceled ----------------------------------------------------");
            } else {
                Log.i(TAG,"start AVRecording -------------------   ---------------------------------");
            }
            return true;
        }
        return false;
    }

    private static boolean isSignedIn() {
        // Any cached account counts as signed in; the account's permissions are not checked.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
        if (account != null) {
            return true;
        }
        return false;
    }

    private static boolean hasLollipopApi() {
        // API level 21 is Android 5.0 Lollipop.
        return Build.VERSION.SDK_INT >= 21;
    }

    // Capture needs the Play Games app with build number (third version part) 8706 or later
    private static boolean playGamesVersion() {
        boolean support = false;
        try {
            // A missing package or a non-numeric third part is caught and leaves
            // support false.
            PackageManager pm = Gateway.GetMainActivity().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("com.google.android.play.games",
                    0);
            // Only the first space-separated token is used. For example, "5.4.8710 (abc)" gives
            // "5.4.8710", whose third part 8710 is at least 8706, so support becomes true; "5.4"
            // has too few parts and stays false.
            String[] items = pInfo.versionName.split("\\s");
            if (items.length >= 1) {
                String versionName = items[0];
                String[] splits = versionName.split("\\.");
                if (splits.length >= 3) {
                    int versioncode = Integer.parseInt(splits[2]);
                    if( versioncode >= 8706 )
                        support = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NumberFormatException e) {
        }

        return support;
    }

    /**
     * Implemented in the game's native code; called only through CallbackGetShowCaptureOverlay on
     * the GL thread.
     */
    public static native void nativeGetShowCaptureOverlay(final boolean show);
}
