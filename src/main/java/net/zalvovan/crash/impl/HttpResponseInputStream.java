package net.zalvovan.crash.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a response stream to read the status and length of each HTTP response, count its bytes
 * and report the record once the response is complete. Read failures are reported and rethrown.
 */
class HttpResponseInputStream extends FilterInputStream {
    private static final Pattern statusLine = Pattern.compile("HTTP/\\d\\.\\d (\\d{3})");
    private static final Pattern contentLength = Pattern.compile("(?i)\r\ncontent-length:\\s*(\\d+)");

    private final NetworkRequestData networkData;
    /**
     * Bytes of the current response still to come; -1 while waiting for a response head.
     */
    private long remaining = -1;

    HttpResponseInputStream(InputStream inputStream, NetworkRequestData networkData) {
        super(inputStream);
        this.networkData = networkData;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int count;
        try {
            count = in.read(bytes, offset, length);
        } catch (IOException iex) {
            if (null != networkData) {
                networkData.report(iex);
            }
            throw iex;
        }
        if (null != networkData) {
            track(bytes, offset, count);
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        if (null != networkData) {
            networkData.report(null);
        }
        super.close();
    }

    /**
     * Assumes the whole response head arrives in the first chunk, e.g. "HTTP/1.1 200 OK\r\n
     * Content-Length: 5\r\n\r\nhello" gives status 200 and a response of 43 bytes. Without a
     * length the response ends with the stream.
     */
    private void track(byte[] bytes, int offset, int count) {
        if (count < 0) {
            networkData.report(null);
            return;
        }
        if (remaining < 0) {
            String head = new String(bytes, offset, count, StandardCharsets.ISO_8859_1);
            Matcher status = statusLine.matcher(head);
            if (!status.lookingAt()) {
                return;
            }
            networkData.setResponseCode(Integer.parseInt(status.group(1)));
            networkData.setEndTime(System.currentTimeMillis());
            int headEnd = head.indexOf("\r\n\r\n");
            Matcher length = contentLength.matcher(head);
            remaining = headEnd >= 0 && length.find() && length.start() < headEnd ?
                    headEnd + 4 + Long.parseLong(length.group(1)) :
                    Long.MAX_VALUE;
        }
        networkData.addResponseVolume(count);
        remaining -= count;
        if (remaining <= 0) {
            networkData.report(null);
            remaining = -1;
        }
    }
}
