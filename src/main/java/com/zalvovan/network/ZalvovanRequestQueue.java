package com.zalvovan.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * 범용 HTTPS 통신을 위한 매니저 클래스
 *
 */
public class ZalvovanRequestQueue {

    private static final String TAG = ZalvovanRequestQueue.class.getName();

    private RequestQueue requestQueue;

    /**
     * {@link ZalvovanRequestQueue}를 생성한다.
     */
    private ZalvovanRequestQueue() {
        // The Volley debug flag and the context are read once, when the singleton is first used,
        // so the application context must already be available at that point.
        VolleyLog.DEBUG = ConfigurationImpl.getInstance().getUseLog();
        Context ctx = ActivityManager.getInstance().getApplicationContext();
        requestQueue = Volley.newRequestQueue(ctx);
    }

    /**
     * 싱글톤 {@link ZalvovanRequestQueue}을 얻는다.
     *
     * @return {@link ZalvovanRequestQueue} instance
     */
    public static ZalvovanRequestQueue getInstance() {
        return RequestQueueHolder.instance;
    }

    /**
     * 등록된 요청을 처리 큐에 추가한다.
     *
     * @param request Request
     */
    public <T> void add(Request<T> request) {
        // A null request is ignored without error.
        if (request != null) {
            requestQueue.add(request);
        }
    }

    /**
     * A holder class gives lazy, thread-safe creation of the singleton on the first getInstance
     * call.
     */
    public static class RequestQueueHolder {
        static final ZalvovanRequestQueue instance = new ZalvovanRequestQueue();
    }
}
