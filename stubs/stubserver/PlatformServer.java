/* Stand-in for the game's platform servers (outside servers that can't be had): one loopback HTTP server (JDK
   com.sun.net.httpserver) on 127.0.0.1:18090, the port the app's settings name (nmconfiguration.xml gmc2Url,
   manifest meta-data, raw/push_config), whose constants call (GMC2) points every URL key back at itself.
   Each area registers its endpoints and constants (SessionArea, ...); every request is recorded for the tests. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class PlatformServer {
    /** One request as it arrived: query and form parameters are merged into params. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Headers the handler adds to its answer. */
        public final Map<String, String> replyHeaders = new LinkedHashMap<>();
        public final String body;
        public final String remoteIp;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public interface Handler {
        /** Returns the body sent with status 200; throw Status to answer another status (0: drop the connection). */
        String handle(Request request) throws Exception;
    }

    public static final class Status extends Exception {
        final int code;

        public Status(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    public static final int PORT = 18090;

    private static PlatformServer sInstance;

    private final HttpServer server;
    private final String base;
    private final Map<String, Map<String, String>> constants = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        base = "http://127.0.0.1:" + PORT;
        handle("/gmc2", this::constants);
        new SessionArea().register(this);
        new ChannelArea().register(this);
        new PushArea().register(this);
        new CrashArea().register(this);
        new LogArea().register(this);
        new BillingArea().register(this);
        new UiViewArea().register(this);
        new BridgeArea().register(this);
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized PlatformServer start() {
        if (sInstance == null) {
            try {
                sInstance = new PlatformServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** The URL the game sets as its GMC2 address. */
    public String gmc2Url() {
        return url("/gmc2");
    }

    public String url(String path) {
        return base + path;
    }

    /** Adds a constant that the GMC2 call hands the SDK. */
    public void constant(String key, String value) {
        constant("netmarbles", key, value);
    }

    /** Adds a constant that the GMC2 call hands the SDK asking with this serviceCode. */
    public void constant(String serviceCode, String key, String value) {
        constants.computeIfAbsent(serviceCode, code -> new LinkedHashMap<>()).put(key, value);
    }

    public void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            int status = 200;
            String body;
            Request request = null;
            try {
                request = new Request(exchange);
                received.add(request);
                body = handler.handle(request);
            } catch (Status e) {
                status = e.code;
                body = e.getMessage();
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
            if (status == 0) {
                exchange.close();
                return;
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (body == null || !body.startsWith("<") ? "application/json"
                    : body.startsWith("<svg") ? "image/svg+xml" : "text/html") + "; charset=UTF-8");
            if (request != null) {
                request.replyHeaders.forEach(exchange.getResponseHeaders()::set);
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The requests received on a path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /**
     * GMC2: the constants, "result" last as the SDK's cache expects; resCode 2 and no result when the SDK's checksum
     * (SHA-256 of the constants text it holds and a fixed suffix) is that of the current constants.
     */
    private String constants(Request request) throws Exception {
        Map<String, String> service = constants.get(request.params.get("serviceCode"));
        if (service == null || request.params.get("gameCode") == null) {
            return "{\"resCode\":1}";
        }
        org.json.JSONArray result = new org.json.JSONArray();
        for (Map.Entry<String, String> constant : service.entrySet()) {
            result.put(new org.json.JSONObject().put("key", constant.getKey()).put("value", constant.getValue()));
        }
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest((result + "CheckSumGenerate").getBytes(StandardCharsets.UTF_8));
        boolean unchanged = String.format("%064x", new java.math.BigInteger(1, digest)).equals(request.params.get("checksum"));
        return "{\"resCode\":" + (unchanged ? 2 : 0) + ",\"geoLocation\":\"KR\",\"clientIp\":\"" + request.remoteIp + "\""
                + (unchanged ? "}" : ",\"result\":" + result + "}");
    }
}
