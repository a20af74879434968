/*
 * Gives the host Activity one entry point: a lazily created singleton that stores the Activity and
 * GLSurfaceView in N2ZalvovanSCommon and forwards lifecycle, activity-result, configuration and
 * permission callbacks to the shared session once checkSession reports one. Its setters replace
 * the public static listener fields of the per-service bridge classes. Each bridge reads its field
 * when it uses it, so the effect of a setter depends on when it is called.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Facebook;
import com.zalvovan.GooglePlus;
import com.zalvovan.Kakao;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Push;
import com.zalvovan.Session;

public class N2ZalvovanSManager {
    private static N2ZalvovanSManager mInstance = null;

    /**
     * Synchronizing on the class object stops two threads from each creating an instance on first
     * use; after that every call returns the same object.
     */
    public static N2ZalvovanSManager getInstance() {
        synchronized (N2ZalvovanSManager.class) {
            if (mInstance == null) {
                mInstance = new N2ZalvovanSManager();
            }
        }

        return mInstance;
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private N2ZalvovanSManager() {

    }

    /**
     * Stores both objects in N2ZalvovanSCommon without calling checkSession, unlike setActivity.
     */
    public void init(Activity act, GLSurfaceView glSurfaceView) {
        N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
        common.setActivity(act);
        common.setGLSurfaceView(glSurfaceView);
    }

    /**
     * Does nothing until checkSession is true; then the session receives the new Activity before
     * N2ZalvovanSCommon does.
     */
    public void setActivity(Activity act) {
        if (N2ZalvovanSCommon.getInstance().checkSession()) {
            N2ZalvovanSCommon.getInstance().getSession().setActivity(act);
            N2ZalvovanSCommon.getInstance().setActivity(act);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();

        // When requestCode equals either code from getGoogleLeaderboard or getGoogleAchievements
        // and resultCode equals getGoogleResultReconnect, the GooglePlus channel is disconnected
        // before any forwarding.
        if (common.getGoogleLeaderboard() == requestCode || common.getGoogleAchievements() == requestCode) {
            if (common.getGoogleResultReconnect() == resultCode) {
                N2ZalvovanSSession.JdisconnectFromChannel("GooglePlus");
            }
        }

        // The same three arguments then always go to the Google Plus and Facebook handlers, in
        // that order, and to the session only if one exists.
        N2CustomGooglePlus.getInstance().onActivityResult(requestCode, resultCode, data);
        N2ZalvovanSFacebook.onActivityResult(requestCode, resultCode, data);
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each lifecycle forwarder from here on calls checkSession and forwards only if it is true, so
     * callbacks that arrive before a session exists are dropped, not queued.
     */
    public void onResume() {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onResume();
    }

    public void onPause() {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onPause();
    }

    public void onStop() {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onStop();
    }

    public void onDestroy() {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (N2ZalvovanSCommon.getInstance().checkSession())
            N2ZalvovanSCommon.getInstance().getSession().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The listener setters keep nothing here; each stores the reference in a static field of the
     * named bridge class, and a later call overwrites the earlier listener.
     */
    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        N2ZalvovanSSession.mChannelSignInListener = listener;
    }

    public void setSignInListener(Session.SignInListener listener) {
        N2ZalvovanSSession.mSignInListener = listener;
    }

    public void setConnectToChannelListener(Session.ConnectToChannelListener listener) {
        N2ZalvovanSSession.mConnectToChannelListener = listener;
    }

    public void setDisconnectFromChannelListener(Session.DisconnectFromChannelListener listener) {
        N2ZalvovanSSession.mDisconnectFromChannelListener = listener;
    }

    public void setIssueOTPListener(Session.IssueOTPListener listener) {
        N2ZalvovanSSession.mIssueOTPListener = listener;
    }

    public void setRequestOTPInfoListener(Session.RequestOTPInfoListener listener) {
        N2ZalvovanSSession.mRequestOTPInfoListener = listener;
    }

    public void setCopyPlayerIDWithOTPListener(Session.CopyPlayerIDWithOTPListener listener) {
        N2ZalvovanSSession.mCopyPlayerIDWithOTPListener = listener;
    }

    /**
     * Replaces the default listener that serializes the Result and calls nativeKakaoUnregister;
     * JkakaoUnregister reads the field when its UI task runs, so a replacement stored before then
     * is the one used.
     */
    public void setUnregisterListener(Kakao.UnregisterListener kakaoUnregisterListener) {
        N2ZalvovanSKakao.mKakaoUnregisterListener = kakaoUnregisterListener;
    }

    /**
     * The default listener forwards to the hook instance's
     * KakaoRequestMyProfileListeneronReceived; a replacement set here bypasses that hook.
     */
    public void setKakaoRequestMyProfileListener(Kakao.RequestTalkProfileListener kakaoRequestMyProfileListener) {
        N2ZalvovanSKakao.mKakaoRequestMyProfileListener = kakaoRequestMyProfileListener;
    }

    /**
     * The default listener also refreshes the cached friend lists that getKakaoProfile searches;
     * with a replacement those caches change only through setFriends.
     */
    public void setKakaoRequestFriendsListener(Kakao.RequestFriendsListener kakaoRequestFriendsListener) {
        N2ZalvovanSKakao.mKakaoRequestFriendsListener = kakaoRequestFriendsListener;
    }

    /**
     * The default serializes the Result on the rendering thread and calls nativeKakaoSendMessage.
     */
    public void setKakaoSendMessageListener(Kakao.SendMessageListener kakaoSendMessageListener) {
        N2ZalvovanSKakao.mKakaoSendMessageListener = kakaoSendMessageListener;
    }

    /**
     * The default serializes the Result on the rendering thread and calls nativeKakaoStory.
     */
    public void setKakaoPostStoryListener(Kakao.PostStoryListener kakaoPostStoryListener) {
        N2ZalvovanSKakao.mKakaoPostStoryListener = kakaoPostStoryListener;
    }

    public void setFacebookPostStatusUpdateListener(Facebook.PostStatusUpdateListener facebookPostStatusUpdateListener) {
        N2ZalvovanSFacebook.mFacebookPostStatusUpdateListener = facebookPostStatusUpdateListener;
    }

    public void setGooglePlusRequestMyProfileListener(GooglePlus.RequestMyProfileListener googlePlusRequestMyProfileListener) {
        N2ZalvovanSGooglePlus.mGooglePlusRequestMyProfileListener = googlePlusRequestMyProfileListener;
    }

    public void setGooglePlusRequestFriendsListener(GooglePlus.RequestFriendsListener googlePlusRequestFriendsListener) {
        N2ZalvovanSGooglePlus.mGooglePlusRequestFriendsListener = googlePlusRequestFriendsListener;
    }

    public void setEveryZalvovanRequestMyProfileListener(EveryZalvovan.RequestMyProfileListener everyZalvovanRequestMyProfileListener) {
        N2ZalvovanSEveryZalvovan.mEveryZalvovanRequestMyProfileListener = everyZalvovanRequestMyProfileListener;
    }

    public void setEveryZalvovanRequestFriendsListener(EveryZalvovan.RequestFriendsListener everyZalvovanRequestFriendsListener) {
        N2ZalvovanSEveryZalvovan.mEveryZalvovanRequestFriendsListener = everyZalvovanRequestFriendsListener;
    }

    public void setSendPushNotificationListener(Push.SendPushNotificationListener sendPushNotificationListener) {
        N2ZalvovanSPush.mSendPushNotificationListener = sendPushNotificationListener;
    }

    public void setGetUsePushNotificationListListener(Push.GetUsePushNotificationListListener getUsePushNotificationListListener) {
        N2ZalvovanSPush.mGetUsePushNotificationListListener = getUsePushNotificationListListener;
    }

    public void setSetUsePushNotificationListener(Push.SetUsePushNotificationListener setUsePushNotificationListener) {
        N2ZalvovanSPush.mSetUsePushNotificationListener = setUsePushNotificationListener;
    }

    public void setSetAllowPushNotificationListener(Push.SetAllowPushNotificationListener setAllowPushNotificationListener) {
        N2ZalvovanSPush.mSetAllowPushNotificationListener = setAllowPushNotificationListener;
    }

    /**
     * JnetmarblePCAuthenticate reads this field when its UI task runs; the default wraps the
     * Result, playerID and publicToken into one JSON object for
     * nativeZalvovanPCAuthenticateListener.
     */
    public void setZalvovanPCAuthenticateListener(ZalvovanPC.AuthenticateListener authenticateListener) {
        N2ZalvovanSPC.mZalvovanPCAuthenticateListener = authenticateListener;
    }

}
