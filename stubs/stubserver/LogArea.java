/* Part of the platform servers' stand-in (see PlatformServer): the log collector and the log context server (outside
   servers that can't be had). The Log kit posts gzip "body=<envelope>" to secureLogUrl + "/", the core's fallback sender
   to logUrl; the entries of each envelope are stored (a slim entry filled in from the context its key names) and the
   collector answers "OK", or the answers a test queues in ANSWERS. The context server keeps each context under its key
   and answers the key AES/CBC/PKCS5-encrypted with an IV_<n>/KEY_<n> pair of the constants. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogArea {
    public static final String OK = "\"OK\"", RETRY = "\"RETRY\"", EMPTY = "", NO_NETWORK = "no network";
    /** The collector's next answers to requests whose body holds scope (any request when null), one a request, OK when
        none is left: OK stores the entries; RETRY, EMPTY and NO_NETWORK (the connection is dropped) store nothing. */
    public static final Queue<String> ANSWERS = new ConcurrentLinkedQueue<>();
    public static volatile String scope;
    /** The stored entries, oldest first. */
    public static final List<JSONObject> LOGS = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, JSONObject> CONTEXTS = new ConcurrentHashMap<>();

    private static final int PAIRS = 3;
    private final SecureRandom random = new SecureRandom();
    private final String[][] pairs = new String[PAIRS][];

    void register(PlatformServer server) {
        server.constant("secureLogUrl", server.url("/securelog"));
        server.constant("logContextUrl", server.url("/context"));
        server.constant("useDietGameLog", "true");
        server.constant("useDietPlatformLog", "true");
        for (int n = 0; n < PAIRS; n++) {
            pairs[n] = new String[] { randomBase64(), randomBase64() };
            server.constant("IV_" + (n + 1), pairs[n][0]);
            server.constant("KEY_" + (n + 1), pairs[n][1]);
        }
        server.handle("/securelog", this::collect);
        server.handle("/log", this::collect);
        server.handle("/context/logcontext", this::context);
        server.handle("/context/logcontextOne", this::contextOne);
    }

    private String randomBase64() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private String collect(PlatformServer.Request request) throws Exception {
        if (!request.path.equals("/log") && !request.path.equals("/securelog/")) {
            throw new PlatformServer.Status(404, "not found");
        }
        String only = scope;
        String reply = Objects.requireNonNullElse(only == null || request.body.contains(only) ? ANSWERS.poll() : null, OK);
        if (NO_NETWORK.equals(reply)) {
            throw new PlatformServer.Status(0, null);
        }
        if (!OK.equals(reply)) {
            return reply;
        }
        if (!request.body.startsWith("body=")) {
            throw new PlatformServer.Status(400, "no body");
        }
        JSONObject envelope = new JSONObject(request.body.substring(5));
        String key = envelope.optString("I_NMLogContextKey", null);
        JSONObject context = key == null ? null : CONTEXTS.get(key);
        JSONArray entries = envelope.getJSONArray("I_LogDes");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject log = new JSONObject(context == null ? "{}" : context.toString()).putOpt("I_NMLogContextKey", key);
            for (Iterator<String> it = entry.keys(); it.hasNext();) {
                String name = it.next();
                log.put(name, entry.get(name));
            }
            LOGS.add(log);
        }
        return reply;
    }

    /** Stores the context under its key when both are given and answers the key encrypted, else null. */
    private String store(JSONObject body, String keyName, String valueName, int postfix) throws Exception {
        String key = body.optString(keyName, "");
        JSONObject value = body.optJSONObject(valueName);
        if (key.isEmpty() || value == null) {
            return null;
        }
        CONTEXTS.put(key, value);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(pairs[postfix - 1][1]), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(pairs[postfix - 1][0])));
        return Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)));
    }

    /** Both contexts: resultCode 1, -1 (only the game one stored), -2 (only the platform one) or -3 (neither). */
    private String context(PlatformServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        int postfix = 1 + random.nextInt(PAIRS);
        String game = store(body, "logContextGameKey", "logContextGameValue", postfix);
        String platform = store(body, "logContextPlatformKey", "logContextPlatformValue", postfix);
        int code = game != null ? (platform != null ? 1 : -1) : (platform != null ? -2 : -3);
        return new JSONObject().put("resultCode", code).put("postfix", postfix)
                .put("logContextGameKey", game).put("logContextPlatformKey", platform).toString();
    }

    /** One context: resultCode 1 with the key, or -4 when it is not stored. */
    private String contextOne(PlatformServer.Request request) throws Exception {
        int postfix = 1 + random.nextInt(PAIRS);
        String key = store(new JSONObject(request.body), "logContextKey", "logContextValue", postfix);
        return new JSONObject().put("resultCode", key != null ? 1 : -4).put("postfix", postfix).put("logContextKey", key).toString();
    }
}
