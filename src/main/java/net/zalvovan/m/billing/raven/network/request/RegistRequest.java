/*
 * Builds the form fields for a registration POST from a TransactionData, sends them through
 * HttpAsyncTask, and turns the reply into one integer result code. setParameters must run before
 * send so that the content map exists. send wraps the HTTP listener in a NetworkCallback that
 * picks the code, stores it in resCode, and posts the OnRegistCallback to a Handler created on the
 * thread that called send. A transport code of zero means the body is parsed for its resCode, and
 * any other transport code is passed on unchanged.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {

    private static final String TAG = "REGIST";

    private String url;
    private Map<String, String> content;
    private OnRegistCallback callback;
    /**
     * Last result code, written by the network callback just before the caller's callback is
     * posted; it stays -1 until a reply arrives.
     */
    private int resCode = -1;

    public RegistRequest(String url, OnRegistCallback cb) {
        this.url = url;
        this.callback = cb;
    }

    /**
     * Replaces any earlier map. A null data leaves an empty map, and an exception part way through
     * leaves only the fields put so far.
     */
    public void setParameters(TransactionData data) {
        content = new HashMap<String, String>();
        if (data != null) {
            try {
                content.put("storeType", data.getStoreType());
                content.put("gameCode", data.getGameCode());
                content.put("userType", data.getPlatformCode());
                content.put("userKey", data.getPlatformId());
                content.put("itemId", data.getItemId());
                content.put("worldId", data.getWorldId());
                content.put("modeFlag", data.getModeFlag());
                // Extra parameters go in after the fixed fields, so an extra entry named, for
                // example, "itemId" overrides the value from getItemId.
                Map<String, String> addition = data.getParams();
                if (addition != null) {
                    for (Iterator<Map.Entry<String, String>> iter = addition.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry<String, String> elem = iter.next();
                        content.put(elem.getKey(), elem.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int parseResult(String result) {
        // -999 is returned for a null or empty body, for text that is not JSON, and for JSON
        // without a resCode key; a body of {"resCode":0} gives 0.
        int code = -999;

        if (result == null || result.length() == 0) {
            return code;
        }

        Log.d(TAG, "server response : " + result);

        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (json.has("resCode")) {
                code = json.optInt("resCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = -999;
        }

        return code;
    }

    public boolean send(ThreadPoolExecutor executor) {
        // Without a callback nothing is sent and false is returned.
        if (callback == null) {
            return false;
        }

        /*
         * NetworkCallback 는 HttpAsyncTaskListener 를 한번 더 감싸는 용도.
         */
        Handler handler = new Handler();
        // The Handler created above binds to the calling thread's Looper, so the caller's callback
        // runs on that thread rather than on the network one.
        final NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onReceive(int code, final String result) {
                // Zero from the transport lets the server's own resCode decide: transport 0 with
                // body {"resCode":305} gives 305, while transport code 500 is reported as 500
                // without reading the body.
                if (code == 0) {
                    resCode = parseResult(result);
                } else {
                    resCode = code;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegist(resCode, result);
                        }
                    }
                });
            }
        };

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.execute(content,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String body) {
                        if (networkCallback != null) {
                            networkCallback.onReceive(result.getCode(), body);
                        }
                    }
                });

        // true only means the request was handed to the task, not that it succeeded.
        return true;
    }

}
