package net.zalvovan.crash.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one request on a worker thread and calls back once with the response, its headers (names
 * matched in any case, as HTTP defines them) and body. Failures are reported through the callback,
 * never thrown.
 */
class HttpClient {
    private static final int TIMEOUT_MILLIS = 15000;

    private final String url;
    private final String method;
    private final HashMap<String, String> headers;

    HttpClient(String url, String method, HashMap<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    /**
     * Sends body as it is; the headers already tell its encoding.
     */
    void send(byte[] body, ResponseCallback callback, RequestType type) {
        execute(url, body, callback, type);
    }

    /**
     * Sends params as the URL's query string.
     */
    void send(Map<String, String> params, ResponseCallback callback) {
        StringBuilder target = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                target.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (Exception e) {
            CrashLogger.error("Error to encode params. Error message : " + e.getMessage());
        }
        execute(target.toString(), null, callback, RequestType.TYPE_CRASH_REPORT);
    }

    private void execute(final String target, final byte[] body, final ResponseCallback callback, RequestType type) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                Map<String, List<String>> responseHeaders = null;
                String responseBody = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream output = connection.getOutputStream();
                        output.write(body);
                        output.close();
                    }
                    status = connection.getResponseCode();
                    responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (null != header.getKey()) {
                            responseHeaders.put(header.getKey(), header.getValue());
                        }
                    }
                    InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (input != null) {
                        byte[] buffer = new byte[CrashUtils.getBufferSize()];
                        int size;
                        while ((size = input.read(buffer)) > 0) {
                            bytes.write(buffer, 0, size);
                        }
                        input.close();
                    }
                    responseBody = bytes.toString("UTF-8");
                } catch (Exception e) {
                    CrashLogger.error("Request to " + target + " failed. Error message : " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null) {
                    callback.onResponse(new HttpResponse(status), responseHeaders, responseBody);
                }
            }
        }, "CrashReport-" + type.name());
        worker.start();
    }

    enum RequestType {
        TYPE_CRASH_REPORT,
        TYPE_CONSOLE_LOG
    }

    interface ResponseCallback {
        void onResponse(HttpResponse response, Map<String, List<String>> responseHeaders, String body);
    }

    interface StringCallback {
        void onResponse(HttpResponse response, String body);
    }
}
