package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.uiview.common.CommonWebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notice list page. Notice does not report onOpened itself, so this dialog does when shown.
 * "Not today" is kept under the base notice URL, the key Notice checks before showing.
 */
public class NoticeDialog extends CommonWebViewDialog {
    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, NoticeViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme, url, configuration, listener);
    }

    @Override
    public void show() {
        super.show();
        NoticeLog.showNoticeView();
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            NoticeLog.closeNoticeView();
        }
        super.dismiss();
    }

    @Override
    protected View.OnClickListener getNotShowTodayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = new JSONObject();
                try {
                    info.put("date", today());
                    info.put("url", SessionImpl.getInstance().getUrl("noticeUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NoticeDataManager.saveTransaction(activity.getApplicationContext(), info);
                close();
            }
        };
    }

    @Override
    protected boolean onKitLink(String url) {
        Uri uri = Uri.parse(url);
        if (!isKitLink(uri)) {
            if ("/run".equals(uri.getPath()) && NoticeDeepLinkManager.getScheme().equalsIgnoreCase(uri.getScheme())) {
                NoticeLog.clickShoutCut(uri.getQueryParameter("gamecode"));
            }
            return false;
        }

        if (uri.getHost().equalsIgnoreCase("app.event.manager")) {
            NoticeDeepLinkManager.startDeepLink(uri);
            close();
        } else {
            String callback = Notice.getInstance().getCallback();
            Uri deepLink = NoticeDeepLinkManager.appendClose(url);
            NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? Notice.NOTIFICATION_NAME : callback));
        }
        return true;
    }
}
