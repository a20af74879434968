/* Part of the platform servers' stand-in (see PlatformServer): the crash report server (an outside server that can't be
   had). Its settings (GMC2 serviceCode "crashreport") point the crash reporter here: gzip JSON reports, app-load pings
   (answered with the headers set for the user with reply()), network-log batches, console uploads, and UDP heartbeats and
   console lines on UDP_PORT. Every received item is stored and can be read back. */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashArea {
    public static final int UDP_PORT = 18091;

    private static final Map<String, Map<String, String>> replies = new ConcurrentHashMap<>();
    private static final List<String> datagrams = new ArrayList<>();

    void register(PlatformServer server) throws IOException {
        String[][] settings = { { "domain", server.url("") }, { "report_url", "/crash/report" },
                { "appload_url", "/crash/appload" }, { "latency_url", "/crash/latency" },
                { "console_file", server.url("/crash/console") }, { "console_udp", "127.0.0.1:" + UDP_PORT },
                { "heartbeat_url", "127.0.0.1," + UDP_PORT + ",1000" }, { "networklog_count", "1" } };
        for (String[] setting : settings) {
            server.constant("crashreport", setting[0], setting[1]);
        }
        for (String path : new String[] { "/crash/report", "/crash/latency" }) {
            server.handle(path, request -> {
                accept(request);
                return "{\"resCode\":0}";
            });
        }
        server.handle("/crash/appload", request -> {
            request.replyHeaders.putAll(replies.getOrDefault(accept(request).optString("userKey"), Map.of()));
            return null;
        });
        server.handle("/crash/console/", request -> "{\"resCode\":0}");
        DatagramSocket socket = new DatagramSocket(UDP_PORT, InetAddress.getByName("127.0.0.1"));
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    byte[] data = Arrays.copyOf(buffer, packet.getLength());
                    if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                        data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
                    }
                    synchronized (datagrams) {
                        datagrams.add(new String(data, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // a packet that is not what it claims to be is skipped
                }
            }
        }, "CrashArea-UDP");
        listener.setDaemon(true);
        listener.start();
    }

    /** The body as JSON; 400 (the SDK's "data parsing failed") when it is not. */
    private static JSONObject accept(PlatformServer.Request request) throws PlatformServer.Status {
        try {
            return new JSONObject(request.body);
        } catch (JSONException e) {
            throw new PlatformServer.Status(400, "{\"resCode\":196613}");
        }
    }

    /** Answers the app-load pings of userKey with this header from now on (e.g. Console-Tracking: file). */
    public static void reply(String userKey, String header, String value) {
        replies.computeIfAbsent(userKey, k -> new ConcurrentHashMap<>()).put(header, value);
    }

    /** The UDP packets received so far (gzip ones unpacked), oldest first. */
    public static List<String> datagrams() {
        synchronized (datagrams) {
            return new ArrayList<>(datagrams);
        }
    }
}
