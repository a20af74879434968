package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * The page where the player writes an opinion on the game. Closing it reports onClosed.
 */
public class ReviewDialog extends CommonWebViewDialog {
    public ReviewDialog(Activity activity, String url, UIView.UIViewListener listener) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME, url, new CommonWebViewConfiguration.Builder().build(), listener);
    }

    @Override
    protected boolean onKitLink(String url) {
        Uri uri = Uri.parse(url);
        if (!isKitLink(uri)) {
            return false;
        }

        if (uri.getHost().equalsIgnoreCase("app.event.manager")) {
            GameReviewDeepLinkManager.startDeepLink(uri);
            close();
        } else {
            String callback = GameReview.getInstance().getCallback();
            Uri deepLink = GameReviewDeepLinkManager.appendClose(url);
            GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? "review" : callback));
        }
        return true;
    }
}
