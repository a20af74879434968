/*
 * Sends crash data to servers over HTTP through HttpClient, and as UDP datagrams. The private
 * helpers create a client only for "POST" or "GET", drop headers for GET and do nothing for any
 * other method. Crash reports and console logs are gzip-compressed before posting, and the console
 * log file is deleted once any response arrives.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class ReportSender {
    /**
     * Any other method string leaves client null, so neither the request nor the callback runs;
     * method must be non-null.
     */
    private static void sendRequest(String requestUrl, String method, byte[] body, HashMap<String, String> headers,
                                    HttpClient.RequestType type, final HttpClient.ResponseCallback callback) {
        HttpClient client = null;
        if (method.equals("POST")) {
            client = new HttpClient(requestUrl, "POST", headers);
        } else if (method.equals("GET")) {
            client = new HttpClient(requestUrl, "GET", null);
        }

        if (client != null) {
            client.send(body, callback, type);
        }
    }

    /**
     * Follows the same method rules as sendRequest, but passes a parameter map to the client
     * instead of a body.
     */
    private static void sendRequestWithParams(String requestUrl, String method, Map<String, String> params, HashMap<String, String> headers,
                                              final HttpClient.ResponseCallback callback) {
        HttpClient client = null;
        if (method.equals("POST")) {
            client = new HttpClient(requestUrl, "POST", headers);
        } else if (method.equals("GET")) {
            client = new HttpClient(requestUrl, "GET", null);
        }

        if (client != null) {
            client.send(params, callback);
        }
    }

    /**
     * Logging params.toString() requires params to be non-null; the wrapper passes the response
     * text only on success and null otherwise, and a null callback is allowed.
     */
    static void requestGet(String url, Map<String, String> params, final HttpClient.StringCallback callback) {
        CrashLogger.debug("params : " + params.toString() + "\nMethod : GET" + "\nurl : " + url);

        ReportSender.sendRequestWithParams(url, "GET", params, null,
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response, Map<String, List<String>> requestHeaders, String responseStr) {
                        if (response.isSuccessful()) {
                            if (callback != null)
                                callback.onResponse(response, responseStr);
                        } else {
                            if (callback != null)
                                callback.onResponse(response, null);
                        }
                    }
                });
    }

    /**
     * Unlike sendRequest, any method string and its headers are passed through; a null or empty
     * payload skips the send, so the callback never fires.
     */
    static void sendRaw(String url, String method, byte[] dataToSend, HashMap<String, String> headers, final HttpClient.ResponseCallback callback) {
        HttpClient client = new HttpClient(url, method, headers);
        if (dataToSend != null && dataToSend.length > 0) {
            client.send(dataToSend, callback, HttpClient.RequestType.TYPE_CRASH_REPORT);
        }
    }

    /**
     * Both branches gzip the body the same way and differ only in Content-Type; Content-Encoding
     * tells the server that the body is compressed.
     */
    static void reportCrash(String serverUrl, boolean isFlatbuffers, byte[] data, final HttpClient.ResponseCallback callback) {
        CrashLogger.debug("report to url = " + serverUrl);
        String contentType;
        HashMap<String, String> headers = new HashMap<String, String>();
        byte[] sendData;
        headers.put("Content-Encoding", "gzip");
        if (isFlatbuffers) {
            contentType = "application/flatbuffers; charset=utf-8";
            headers.put("Content-Type", contentType);
            sendData = CrashUtils.gzip(data);
        } else {
            contentType = "application/json; charset=utf-8";
            headers.put("Content-Type", contentType);
            sendData = CrashUtils.gzip(data);
        }

        sendRequest(serverUrl, "POST", sendData, headers,
                HttpClient.RequestType.TYPE_CRASH_REPORT,
                callback);
    }

    /**
     * Reads the file line by line, so every line ends with "\n", and sends nothing if reading
     * fails. The callback deletes the file after any response, successful or not, so a failed
     * upload is not retried from that file.
     */
    static void uploadConsoleLog(final String url, final File file) {
        if (file == null) {
            return;
        }

        byte[] compressData;
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            compressData = CrashUtils.gzipString(sb.toString());
            br.close();
        } catch (IOException e) {
            // Failed to read, e.g. the file has been deleted or does not exist.
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Content-Encoding", "gzip");

        sendRequest(url, "POST", compressData, headers, HttpClient.RequestType.TYPE_CONSOLE_LOG, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response, Map<String, List<String>> requestHeaders, String responseStr) {
                FileUtils.deleteFile(file);
            }
        });
    }

    /**
     * Sends one gzip-compressed datagram to host and port; empty logs return early, and I/O or
     * host-lookup failures are logged rather than thrown.
     */
    static void sendUdpDatagram(String host, int port, String logStr, String clientId, String userName) {
        if (TextUtils.isEmpty(logStr)) {
            return;
        }

        try {
            DatagramSocket ds = new DatagramSocket();
            JSONArray jsonArray = new JSONArray();
            // Payload order is client id, "android", user name, then the log, serialized as a
            // JSON array and gzip-compressed.
            jsonArray.put(clientId);
            jsonArray.put("android");
            jsonArray.put(userName);

            if (!TextUtils.isEmpty(logStr)) {
                jsonArray.put(logStr);
            }

            byte[] compressedData = CrashUtils.gzipString(jsonArray.toString());

            InetAddress addr = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(compressedData, compressedData.length, addr, port);
            ds.send(packet);
            ds.close();

        } catch (IOException e) {
            CrashLogger.error("Exception occurrend during sendUdpDatagram(..). Error message : " + e.getMessage());
        }
    }

    /**
     * Sends only while the socket is open and closes it when isClose is set, so callers can reuse
     * one socket for several packets and close it with the last; errors are logged, not thrown.
     */
    static void sendDatagram(DatagramSocket ds, DatagramPacket packet, boolean isClose) {
        try {
            if (!ds.isClosed()) {
                ds.send(packet);
            }
            if (isClose) {
                ds.close();
            }
        } catch (IOException e) {
            CrashLogger.error("Exception occurrend during sendUdpDatagram(..). Error message : " + e.getMessage());
        }
    }
}
