/*
 * Adapts one HTTP call to Volley as a Request<String>, carrying the header map, body bytes,
 * priority and content type set by its creator. Volley first calls parseNetworkResponse, which
 * inflates raw deflate bodies when Content-Encoding is deflate and decodes the bytes with the
 * response charset, then deliverResponse hands the text to the success listener. The getters
 * return the stored values, falling back to Volley's defaults for a missing priority or content
 * type.
 */
package com.zalvovan.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 범용 HTTP(S) 처리를 위한 클래스
 *
 */
public class ZalvovanRequest extends Request<String> {
    private static final String TAG = ZalvovanRequest.class.getName();

    /**
     * Null means no body is sent; Volley reads it through getBody.
     */
    private byte[] body;
    private Map<String, String> headers;    // HTTP 요청에 추가할 헤더 정보
    private com.android.volley.Response.Listener<String> listener;
    private Priority priority;              // 우선순위
    private String contentType;             // 컨텐츠 타입
    private String charSet;

    /**
     * 문자열 응답을 처리하는 요청을 생성한다.
     *
     * @param method 요청 메서드 타입
     * @param url    요청할 URL
     * @param priority 요청 우선순위
     * @param headers   HTTP 요청에 추가할 해더 정보
     * @param listener  응답 리스너
     * @param errorListener 오류 응답 리스너
     */
    public ZalvovanRequest(int method,
                            String url,
                            Priority priority,
                            Map<String, String> headers,
                            com.android.volley.Response.Listener<String> listener,
                            com.android.volley.Response.ErrorListener errorListener) {
        // The error listener goes to Volley's base class, which calls it on failures; only the
        // success listener is kept here.
        super(method, url, errorListener);
        this.priority = priority;
        this.headers = headers;

        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A response without headers is a parse error because both the charset and the cache entry
        // are read from them.
        if (response == null || response.headers== null) {
            return Response.error(new ParseError(response));
        }

        Response<String> result;
        if (response.data != null && response.data.length > 0) {
            String contentEncoding = response.headers.get("Content-Encoding");
            // The match is exact, so "Deflate" or "gzip" bodies are decoded as plain text.
            if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equals("deflate")) {
                // deflate
                try {
                    ByteArrayOutputStream parsed = new ByteArrayOutputStream();
                    // nowrap mode expects raw deflate data with no zlib header or checksum.
                    Inflater decompresser = new Inflater(true);
                    decompresser.setInput(response.data);

                    int chunkSize = 1024;
                    byte[] buffer = new byte[chunkSize];

                    int resultLength;
                    // If the input is cut short, inflate returns 0 while needing more input, and
                    // the loop stops with a parse error. The 1024-byte chunks are collected as bytes
                    // and decoded once with the response charset.
                    while(!decompresser.finished()) {
                        resultLength = decompresser.inflate(buffer);
                        if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            throw new DataFormatException("incomplete deflate data");
                        }

                        parsed.write(buffer, 0, resultLength);
                    }

                    // The charset comes from the charset parameter of the Content-Type header,
                    // UTF-8 when none is given.
                    result = Response.success(new String(parsed.toByteArray(),
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (DataFormatException e) {
                    e.printStackTrace();
                    result = Response.error(new ParseError(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = Response.error(new ParseError(response));
                }
            } else {
                try {
                    String parsed = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = Response.error(new ParseError(response));
                }
            }
        } else {
            // An empty or missing body is a success with an empty string, which the listener
            // receives as a normal response.
            result = Response.success("", HttpHeaderParser.parseCacheHeaders(response));
        }

        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public Priority getPriority() {
        // A null priority falls back to Volley's default, NORMAL.
        return (priority == null) ? super.getPriority() : priority;
    }

    @Override
    public String getBodyContentType() {
        // Both parts are needed, e.g. "application/json" and "utf-8" give "application/json;
        // charset=utf-8"; with either missing, Volley's default form-urlencoded type with UTF-8 is
        // sent.
        return (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(charSet)) ?
                contentType + "; charset=" + charSet : super.getBodyContentType();
    }

    /**
     * Must be called before the request is queued, since Volley reads getBodyContentType when it
     * writes the body.
     */
    public void setBodyContentType(String contentType, String charset) {
        this.contentType = contentType;
        this.charSet = charset;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
