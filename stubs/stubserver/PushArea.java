/* Part of the platform servers' stand-in (see PlatformServer): the push server (device registration, allow switches,
   in-game messages), its per-world allow store ("columbus") and the NSP2 front end that forwards to the NSP2 push
   server. Devices, switches and messages live in memory; callers must hold a gameToken the auth server issued them. */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PushArea {
    /** Registered devices by deviceKey + "/" + world: the pushInformation sent, with "world". */
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Allow switches by registrationId + "/" + userKey. */
    private final Map<String, JSONObject> allows = new ConcurrentHashMap<>();
    /** Per-world allow codes by registrationId + "/" + gameCode. */
    private final Map<String, JSONObject> worldAllows = new ConcurrentHashMap<>();
    /** NSP2 devices by deviceKey: {mobileDeviceInfo, pushInfo}. */
    private final Map<String, JSONObject> nsp2Devices = new ConcurrentHashMap<>();
    private final AtomicInteger nsp2Requests = new AtomicInteger();

    void register(PlatformServer server) {
        server.handle("/push/v3.1/devices", this::devices);
        server.handle("/push/v1/push/allow", this::allow);
        server.handle("/push/v2/messages/ingame", this::message);
        server.handle("/columbuspush/device/v1/pushAllow/world/", this::worldAllow);
        server.handle("/push/frontend", this::frontEnd);
    }

    private static boolean signed(PlatformServer.Request request, String userKey) {
        return userKey.equals(SessionArea.TOKENS.get(String.valueOf(request.header("gameToken"))));
    }

    private String devices(PlatformServer.Request request) throws Exception {
        JSONObject info = new JSONObject(request.body).getJSONObject("pushInformation");
        if (!signed(request, info.optString("userKey"))) {
            return new JSONObject().put("errorCode", 401).put("errorMessage", "invalid gameToken").toString();
        }
        String world = request.header("NMWorld") == null ? "" : request.header("NMWorld");
        if ("D".equals(info.optString("operateType"))) {
            devices.remove(info.getString("deviceKey") + "/" + world);
        } else {
            devices.put(info.getString("deviceKey") + "/" + world, info.put("world", world));
            int flag = info.getInt("pushAllowFlag");
            allows.putIfAbsent(info.getString("pushRegistrationID") + "/" + info.getString("userKey"), new JSONObject()
                    .put("allowNoticePush", flag / 100 % 10 != 0).put("allowGamePush", flag / 10 % 10 != 0)
                    .put("allowNightNoticePush", flag % 10 != 0));
        }
        return new JSONObject().put("errorCode", 0).toString();
    }

    private String allow(PlatformServer.Request request) throws Exception {
        boolean get = "GET".equals(request.method);
        JSONObject sent = get ? new JSONObject(request.params) : new JSONObject(request.body);
        JSONObject allow = allows.get(sent.optString("registrationId") + "/" + sent.optString("userKey"));
        if (allow == null || !get && !signed(request, sent.optString("userKey"))) {
            return new JSONObject().put("success", false).put("errorCode", allow == null ? 404 : 401).toString();
        }
        for (String key : new String[] { "allowNoticePush", "allowGamePush", "allowNightNoticePush" }) {
            if (sent.has(key) && !get) {
                allow.put(key, sent.getBoolean(key));
            }
        }
        return new JSONObject().put("success", true).put("resultData", allow).toString();
    }

    private String message(PlatformServer.Request request) throws Exception {
        JSONObject message = new JSONObject(request.body);
        if (!signed(request, message.optString("userKey")) || message.optJSONArray("targetUserList") == null) {
            return new JSONObject().put("errorCode", 400).put("errorMessage", "invalid gameToken or targets").toString();
        }
        return new JSONObject().put("errorCode", 0).put("errorMessage", "").toString();
    }

    /** The worlds the device registered in answer 0 (no own code) until a code is set for them. */
    private String worldAllow(PlatformServer.Request request) throws Exception {
        String registrationId = request.params.getOrDefault("registrationId", "");
        if (registrationId.isEmpty() || !"A".equals(request.params.get("deviceOs"))) {
            return new JSONObject().put("success", false).put("errorCode", 400).put("resultData", "registrationId and deviceOs=A required").toString();
        }
        String gameCode = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject codes = worldAllows.computeIfAbsent(registrationId + "/" + gameCode, key -> new JSONObject());
        if ("POST".equals(request.method)) {
            JSONObject sent = new JSONObject(request.body);
            for (String world : sent.keySet()) {
                codes.put(world, sent.getInt(world));
            }
            return new JSONObject().put("success", true).toString();
        }
        JSONObject data = new JSONObject();
        for (JSONObject device : devices.values()) {
            if (registrationId.equals(device.optString("pushRegistrationID")) && !device.getString("world").isEmpty()) {
                data.put(device.getString("world"), 0);
            }
        }
        for (String world : codes.keySet()) {
            data.put(world, codes.getInt(world));
        }
        return new JSONObject().put("success", true).put("resultData", data).toString();
    }

    /** NSP2: the front end forwards forwarddata to the push server and hands back its answer as forwardResult. */
    private String frontEnd(PlatformServer.Request request) throws Exception {
        JSONObject data = new JSONObject(request.params.get("forwarddata"));
        JSONObject query = data.getJSONObject("query");
        String msgId = data.getString("msgid");
        JSONObject info = new JSONObject().put("requestKey", nsp2Requests.incrementAndGet());
        String deviceKey = query.has("mobileDeviceInfo") ? query.getJSONObject("mobileDeviceInfo").getString("deviceKey") : query.getString("deviceKey");
        JSONObject device = nsp2Devices.get(deviceKey);
        if (msgId.endsWith("RegisterPushInfo_Req")) {
            nsp2Devices.put(deviceKey, device = new JSONObject());
        }
        info.put("errorCode", device == null ? 404 : 0);
        if (device != null) {
            for (String key : query.keySet()) {
                if (query.get(key) instanceof JSONObject) {
                    device.put(key, query.get(key));
                }
            }
        }
        for (String key : query.keySet()) {
            info.put(key, query.get(key));
        }
        info.put("deviceKey", deviceKey);
        JSONObject answer = new JSONObject().put("msgid", msgId.replace("_Req", "_Res")).put("msginfo", info);
        return new JSONObject().put("forwardResult", answer.toString()).toString();
    }
}
