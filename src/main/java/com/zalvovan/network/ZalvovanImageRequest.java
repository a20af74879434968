package com.zalvovan.network;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

public class ZalvovanImageRequest extends ImageRequest {
    private Map<String, String> headers;

    public ZalvovanImageRequest(String url,
                                 Map<String, String> headers,
                                 Response.Listener<Bitmap> listener,
                                 Response.ErrorListener errorListener) {
        super(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
