package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a request stream to count request bytes, read the method and URL from the first bytes, and
 * report write failures. Every IOException is reported and then rethrown unchanged.
 */
class HttpRequestOutputStream extends OutputStream {
    private static Pattern urlPattern = Patterns.WEB_URL;
    private static Set<String> httpMethods = new HashSet<>();

    static {
        httpMethods.add("GET");
        httpMethods.add("POST");
        httpMethods.add("HEAD");
        httpMethods.add("PUT");
        httpMethods.add("DELETE");
        httpMethods.add("TRACE");
        httpMethods.add("OPTIONS");
        httpMethods.add("CONNECT");
        httpMethods.add("PATCH");
    }

    private final OutputStream outputStream;
    private NetworkRequestData networkData;

    public HttpRequestOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        // Bound at construction to the calling thread's record, which may be null; then all
        // tracking is skipped.
        this.networkData = NetworkDataRegistry.getInstance().get(Thread.currentThread().getId());
    }

    @Override
    public final void close() throws IOException {
        try {
            outputStream.close();
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }

            throw iex;
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            outputStream.flush();
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }

            throw iex;
        }
    }

    @Override
    public final void write(byte[] bytes) throws IOException {
        try {
            outputStream.write(bytes);
            if (null != networkData) {
                // A record already logged is reset first, so a reused connection starts a new
                // request before its bytes are counted.
                resetRecord(networkData);
                networkData.addRequestVolume(bytes.length);
                if (!networkData.isMethodParsed()) {
                    // Decodes with the platform charset and assumes the start line appears in this
                    // first chunk.
                    parseRequestHead(new String(bytes));
                }
            }
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }

            throw iex;
        }
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        try {
            outputStream.write(bytes, offset, length);

            if (null != networkData) {
                resetRecord(networkData);
                networkData.addRequestVolume(length);
                if (!networkData.isMethodParsed()) {
                    parseRequestHead(new String(bytes, offset, length));
                }
            }
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }

            throw iex;
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        try {
            outputStream.write(oneByte);
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }

            throw iex;
        }
    }

    /**
     * Example: "GET /a?b=1 HTTP/1.1\r\nHost: x.com" gives method GET, path /a and host x.com. Only
     * the path, not the query, is kept from the request target.
     */
    private void parseRequestHead(String head) {
        String[] headers = head.split("\\r\\n");
        String[] startLine = headers[0].split("\\s+");

        for (int i = 0; i < startLine.length; i++) {
            if (httpMethods.contains(startLine[i])) {
                networkData.setMethod(startLine[i]);
                // A CONNECT start line means an HTTP proxy tunnel, so the protocol is set to http.
                if (networkData.getMethod().equals("CONNECT")) {
                    networkData.setProtocol("http");
                }
            }

            // The second token is the request target. An absolute URL is parsed whole; otherwise
            // only the part before '?' is kept as the path.
            if (i == 1 && !networkData.isUrlParsed()) {
                if (startLine[i].toLowerCase().startsWith("http")) {
                    networkData.parseUrl(startLine[i]);
                } else {
                    String[] paths = startLine[i].split("\\?");
                    networkData.setPath(paths[0]);
                }
            }
        }

        if (!networkData.isUrlParsed()) {
            for (int i = 1; i < headers.length; i++) {
                if (headers[i].toLowerCase().startsWith("host:")) {
                    Matcher matcher = urlPattern.matcher(headers[i]);

                    if (matcher.find()) {
                        networkData.setHost(matcher.group());
                        break;
                    }
                }
            }
        }

        // If no known method was found, the stream is not an HTTP request, so tracking stops for
        // it and the thread's entry is dropped.
        if (TextUtils.isEmpty(networkData.getMethod())) {
            NetworkDataRegistry.getInstance().unregister(Thread.currentThread().getId());
            networkData = null;
        }
    }

    /**
     * Clears a logged record back to defaults for the next request on the same connection, and
     * restarts timing at the current time.
     */
    private void resetRecord(NetworkRequestData record) {
        if (record.isLogged()) {
            record.setUrlParsed(false);
            record.setMethodParsed(false);
            record.setCommitted(false);
            record.setBodyCaptureStopped(false);
            record.clearBody();
            record.setRequestVolume(0);
            record.setResponseVolume(0);
            record.setLogged(false);
            record.resetTimes();
            record.setResponseCode(200);
            record.setStartTime(System.currentTimeMillis());
        }
    }
}
