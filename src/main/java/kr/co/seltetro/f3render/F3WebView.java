/*
 * Manages a set of WebViews placed over an Activity's content, each named by an integer key that
 * is handed back to the caller. Every public method first checks that an Activity has been set,
 * then posts its work to the UI thread, where the matching underscore method looks the view up in
 * m_MapWebCtrl and acts on it. create hands out a key at once, reusing keys freed by remove before
 * issuing new ones. The view itself is built later, on the UI thread, inside one shared
 * FrameLayout that is added on first use. initialize must run first; until then every public call
 * is ignored and create returns -1.
 */
package kr.co.seltetro.f3render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Stack;

public class F3WebView {

    /**
     * Created lazily by sharedInstance; purgeInstance only clears this reference and does not
     * remove any WebView or the layout holding them.
     */
    static F3WebView mSharedInstance = null;
    /**
     * Keys start at 1 and only increase, so an issued key never equals the failure value -1
     * returned by create.
     */
    int mNextKey = 1;
    SparseArray<WebView> m_MapWebCtrl = new SparseArray<WebView>();
    /**
     * Holds keys released by _remove, which create reuses last-in first-out before mNextKey grows.
     * Example: after create returns 1, 2 and 3 and remove(2) has run, the next create returns 2
     * and the one after returns 4.
     */
    Stack<Integer> m_poolKey = new Stack<Integer>();

    /**
     * Read only when a WebView is built in _create, so changing it affects later views and leaves
     * existing ones alone.
     */
    int mBackgroundColor = 0xffffffff;

    Activity mActivity = null;
    FrameLayout mWebLayout = null;
    /**
     * Switching to a different Activity drops the layout reference, so the next _create builds a
     * fresh FrameLayout in the new Activity. Passing the same Activity again keeps the existing
     * layout.
     */
    public void initialize(Activity activity)
    {
        if (mActivity != activity) {
            mActivity = activity;
            mWebLayout = null;
        }
    }



    public static F3WebView sharedInstance()
    {
        if (mSharedInstance == null)
        {
            mSharedInstance = new F3WebView();
        }
        return mSharedInstance;
    }

    public static void purgeInstance()
    {
        if (mSharedInstance != null) {
            mSharedInstance = null;
        }
    }


    boolean isInitialize()
    {
        return (mActivity != null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private boolean _create(int key) {
        // Returns false and leaves the existing view untouched if the key is already in use;
        // create ignores this result.
        if (m_MapWebCtrl.get(key) != null) return false;

        // The container is built once per Activity and fills the whole content area, so each
        // WebView can be positioned by its margins.
        if (mWebLayout == null) {
            mWebLayout = new FrameLayout(mActivity);
            mActivity.addContentView(mWebLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        WebView webView = new WebView(mActivity);
        mWebLayout.addView(webView);

        // The view starts at zero size in the top-left corner and stays invisible until
        // updateLayout sizes it. addView has already given it FrameLayout.LayoutParams, which the
        // cast in _updateLayout needs.
        _updateLayout(0, 0, 0, 0, webView);

        webView.setBackgroundColor(mBackgroundColor);

        // Setting
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);

        String	TAG = webView.getClass().getSimpleName();

        // The method is called through reflection so this step cannot stop the view from being
        // built: a missing method or any failure is only logged and setup continues.
        try
        {
            Method method = webView.getClass().getMethod("removeJavascriptInterface", String.class);
            method.invoke(webView, "searchBoxJavaBridge_");
            method.invoke(webView, "accessibility");
            method.invoke(webView, "accessibilityTraversal");
        }
        catch(Exception e)
        {
            Log.d(TAG, "removeJavascriptInterface: " + e.toString());
        }

        webView.setWebViewClient(mWebViewClient);
        webView.setOnTouchListener(mTouchListener);

        // Software rendering is applied only on API level 12 and above.
        if (android.os.Build.VERSION.SDK_INT > 11){
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        m_MapWebCtrl.put(key, webView);
        return true;
    }

    /**
     * Gives the WebView focus on press or release, so that focus-dependent content such as input
     * fields can receive key events. Returning false lets the WebView still handle the touch
     * itself.
     */
    View.OnTouchListener mTouchListener  = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    break;
            }
            return false;
        }
    };



    /**
     * Returning true stops the WebView from loading the URL. http and https URLs load in place.
     * Other URLs containing "://copy" are consumed and write to the clipboard. Anything else is
     * offered to other apps through ACTION_VIEW and is still consumed, even when no app handles
     * it.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean    bConsume = true;
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.contains("://copy")) {
                    String[] arSplitUrl = url.split(":");
                    try {
                        F3PlatformUtil.setClipboardString(arSplitUrl[0]);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise allow the OS to handle it
                    if (null == mActivity) {
                        bConsume = false;
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            mActivity.startActivity(i);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                bConsume = false;
            }

            return bConsume;
        }
    };

    void _updateLayout(int x, int y, int width, int height, WebView webCtrl ) {
        if ( webCtrl != null ) {
            // x and y become left and top margins from the container's top-left corner, and width
            // and height are in pixels. The cast holds because _create adds every view to the
            // FrameLayout before calling this.
            FrameLayout.LayoutParams lpCtn = (FrameLayout.LayoutParams) webCtrl.getLayoutParams();
            lpCtn.leftMargin = x;
            lpCtn.topMargin = y;
            lpCtn.width = width;
            lpCtn.height = height;
            lpCtn.gravity = Gravity.LEFT | Gravity.TOP;
            webCtrl.setLayoutParams(lpCtn);
        }
    }

    /**
     * An unknown or removed key yields null, which the other overload ignores.
     */
    void _updateLayout(int x, int y, int width, int height, int key){
        WebView webCtrl = m_MapWebCtrl.get(key);
        _updateLayout(x, y, width, height, webCtrl);
    }

    void _updateURL(String url, int key){
        WebView webCtrl = m_MapWebCtrl.get(key);
        if (webCtrl != null ) {
            webCtrl.loadUrl(url);
        }
    }

    /**
     * The key goes back to the pool only when a view existed, so removing an unknown key, or the
     * same key twice, never puts a duplicate into the pool.
     */
    void _remove(int key){
        WebView webCtrl = m_MapWebCtrl.get(key);
        m_MapWebCtrl.remove(key);
        if ( webCtrl != null ) {
            m_poolKey.push(key);
            try {
                // If removeView or destroy throws, the exception is only printed, and the key
                // remains freed and unmapped.
                mWebLayout.removeView(webCtrl);
                webCtrl.destroy();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    void _touchBackwardButton(int key) {
        WebView webCtrl = m_MapWebCtrl.get(key);
        if ( webCtrl != null ) {
            try {
                webCtrl.goBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void _touchForwardButton(int key) {
        WebView webCtrl = m_MapWebCtrl.get(key);
        if ( webCtrl != null ) {
            try {
                webCtrl.goForward();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only WebViews created after this runs use the new colour.
     */
    void _setDefaultBackgroundTransparent(boolean isBackgroundTransparent) {
        if (isBackgroundTransparent) {
            mBackgroundColor = 0x00000000;
        } else {
            mBackgroundColor = 0xffffffff;
        }
    }

    /**
     * The key is returned before the UI thread has built the view. Calls made with it later from
     * the same thread run after _create, because runOnUiThread either runs at once on the UI
     * thread or posts in order.
     */
    public int create()
    {
        int ret = -1;

        if (!isInitialize()) {
            return ret;
        }

        if (m_poolKey.empty()) {
            ret = mNextKey;
            mNextKey++;
        } else {
            ret = m_poolKey.pop();
        }

        final int key = ret;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _create(key);
            }
        });
        return ret;
    }


    public void updateLayout(final int x, final int y, final int width, final int height, final int key) {
        if (isInitialize()) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _updateLayout(x, y, width, height, key);
            }
        });
        }
    }


    public void updateURL(final String strURL, final int key) {
        if (isInitialize()) {
           mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _updateURL(strURL, key);
            }
        });
        }
    }

    public void remove(final int key) {
        if (isInitialize()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _remove(key);
                }
            });
        }
    }




    public void touchBackwardButton(final int key) {
        if (isInitialize()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _touchBackwardButton(key);
                }
            });
        }
    }


    public void touchForwardButton(final int key) {
        if (isInitialize()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _touchForwardButton(key);
                }
            });
        }
    }

    /**
     * Before initialize this call is ignored, so later views keep the opaque white default.
     */
    public void setDefaultBackgroundTransparent(final boolean isBackgroundTransparent) {
        if (isInitialize()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _setDefaultBackgroundTransparent(isBackgroundTransparent);
                }
            });
        }
    }
}
