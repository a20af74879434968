/* Part of the platform servers' stand-in (see PlatformServer): the auth server's channel links (set, profiles, Google
   mapping) and the PC account's login page and token check. Links live on SessionArea's players; the channel's own
   token can't be checked here, so /channel/set links the channel user key that the device looked up last. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ChannelArea {
    /** PC account: the member (cn) by public token. */
    private final Map<String, String> pcTokens = new ConcurrentHashMap<>();
    private PlatformServer server;

    void register(PlatformServer server) {
        this.server = server;
        server.constant("zalvovanPCUrl", server.url("/pc/auth"));
        server.constant("pcMemberUrl", server.url("/pc/member"));
        server.constant("pcCommonAuthUrl", server.url("/pc/join"));
        server.constant("zalvovanPCVerifyUrl", server.url("/pc"));
        server.handle("/auth/channel/set", this::channelSet);
        server.handle("/auth/profiles", this::profiles);
        server.handle("/auth/google/mapping", this::googleMapping);
        server.handle("/pc/auth", this::pcLogin);
        server.handle("/pc/token/verify", request -> {
            String cn = pcTokens.get(request.params.getOrDefault("publicToken", ""));
            return (cn == null ? new JSONObject().put("result", "INVALID_TOKEN") : new JSONObject().put("result", "SUCCESS").put("cn", cn)).toString();
        });
    }

    private static String reply(int code, String message, Object data) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultMessage", message).put("errorCode", code == 200 ? 0 : code)
                .put("resultData", data).toString();
    }

    private static boolean signed(PlatformServer.Request request) {
        String playerId = SessionArea.TOKENS.get(request.params.getOrDefault("gameToken", ""));
        return playerId != null && playerId.equals(request.params.get("playerId"));
    }

    /** Moves the channel user key to the target player: one key belongs to one player. */
    private String channelSet(PlatformServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String key = SessionArea.CHANNEL_KEYS.get(p.getOrDefault("channelCode", ""));
        JSONObject target = SessionArea.PLAYERS.get(p.getOrDefault("targetPlayerId", ""));
        if (!signed(request) || key == null || target == null) {
            return reply(signed(request) ? 400 : 401, signed(request) ? "unknown channelCode or targetPlayerId" : "invalid gameToken", null);
        }
        String userKey = null;
        for (PlatformServer.Request get : server.received("/auth/channel/get")) {
            if (p.get("channelCode").equals(get.params.get("channelCode")) && p.getOrDefault("deviceKey", "").equals(get.params.get("deviceKey"))) {
                userKey = get.params.get("channelUserKey");
            }
        }
        if (userKey == null || userKey.isEmpty()) {
            return reply(400, "channel not signed in on this device", null);
        }
        for (JSONObject player : SessionArea.PLAYERS.values()) {
            if (userKey.equals(player.optString(key))) {
                player.remove(key);
            }
        }
        target.put(key, userKey);
        return reply(200, "Success", new JSONObject().put("player", target));
    }

    private String profiles(PlatformServer.Request request) throws Exception {
        String key = SessionArea.CHANNEL_KEYS.get(request.params.getOrDefault("channelCode", ""));
        if (!signed(request) || key == null) {
            return reply(signed(request) ? 400 : 401, "invalid request", null);
        }
        List<String> wanted = List.of(request.params.getOrDefault("channelKeys", "").split(","));
        JSONArray players = new JSONArray();
        for (JSONObject player : SessionArea.PLAYERS.values()) {
            if (wanted.contains(player.optString(key, "\n"))) {
                players.put(new JSONObject().put("playerId", player.getString("playerId")).put(key, player.getString(key)));
            }
        }
        return reply(200, "Success", new JSONObject().put("players", players));
    }

    private String googleMapping(PlatformServer.Request request) throws Exception {
        if (!signed(request) || request.params.getOrDefault("plusScopeKey", "").isEmpty()
                || request.params.getOrDefault("gameScopeKey", "").isEmpty()) {
            return reply(signed(request) ? 400 : 401, "invalid request", null);
        }
        SessionArea.PLAYERS.get(request.params.get("playerId")).put("googlePlusKey", request.params.get("plusScopeKey"));
        return reply(200, "Success", new JSONObject().put("gameScopeKey", request.params.get("gameScopeKey")));
    }

    /** The PC login page: a form; posting a member id signs in and the page leaves the token cookies. */
    private String pcLogin(PlatformServer.Request request) {
        String cn = request.params.get("id");
        if (cn == null || cn.isEmpty()) {
            return "<html><title>PC account</title><form method=post><input name=id><input type=submit></form></html>";
        }
        String token = UUID.randomUUID().toString();
        pcTokens.put(token, cn);
        return "<html><script>document.cookie='NM_PublicToken=" + token + "';document.cookie='NM_persistentSignToken="
                + UUID.randomUUID() + "';</script></html>";
    }
}
