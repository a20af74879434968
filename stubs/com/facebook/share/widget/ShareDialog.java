/* Stand-in for the Facebook SDK's ShareDialog (outside code, not served by any registry): showing content opens
   Facebook's share screen for the share request code; the user's answer comes back as CallbackManagerImpl says. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    private final Activity activity;

    public enum Mode {
        AUTOMATIC, FEED
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, callback);
    }

    public void show(ShareContent content, Mode mode) {
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }
}
