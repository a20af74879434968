/* Part of the platform servers' stand-in (see PlatformServer): the session's constants, the auth server (sign-in,
   OTP, channel look-up), the attribution launch call and the latency probe. Players, tokens and OTPs live in memory. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionArea {
    /** The auth server's players by id: playerId, gameRegion, joinedCountryCode, statusCode and one "<channel>Key" per linked channel. */
    static final Map<String, JSONObject> PLAYERS = new ConcurrentHashMap<>();
    /** The player key that holds a channel's user key, by channel code. */
    static final Map<String, String> CHANNEL_KEYS = Map.of("1", "facebookKey", "2", "kakaoTalkKey", "5", "googleKey", "15", "nmPCKey");
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private static final int MAX_OTP_FAILS = 5;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, JSONObject> otps = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> histories = new ConcurrentHashMap<>();
    private final Map<String, long[]> otpFails = new ConcurrentHashMap<>();

    void register(PlatformServer server) {
        for (String key : new String[] { "attributionUrl", "applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
                "gameInfoUrl", "loginUrl", "logUrl", "marblePopUrl", "noticeUrl", "pushUrl", "reviewInfoUrl",
                "reviewUrl", "webviewUrl", "cafeUrl", "latencyUrl", "columbusPushUrl", "eventCalendarUrl" }) {
            server.constant(key, server.url("/" + key.substring(0, key.length() - 3).toLowerCase()));
        }
        // The SDK takes every answer from the latency URL's host for a latency reply: it must name another host.
        server.constant("latencyUrl", "http://localhost:" + PlatformServer.PORT + "/latency");
        server.constant("latencyUrlChance", "100");
        server.handle("/auth/signin", this::signIn);
        server.handle("/auth/otp/issue", this::issueOTP);
        server.handle("/auth/otp", this::otpInfo);
        server.handle("/auth/otp/verify", this::verifyOTP);
        server.handle("/auth/channel/get", this::channelGet);
        server.handle("/attribution/launch", request -> reply(200, "Success", null));
        server.handle("/latency", request -> new JSONObject().put("serverIp", "127.0.0.1").toString());
    }

    /** Sanctions a player: its next sign-in answers 401 with the reason. */
    public static void sanction(String playerId, String reason) throws Exception {
        PLAYERS.get(playerId).put("statusCode", 1).put("sanctionReason", reason);
    }

    private static String reply(int code, String message, Object data) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultMessage", message).put("errorCode", code == 200 ? 0 : code)
                .put("resultData", data).toString();
    }

    private static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private String signIn(PlatformServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        for (String name : new String[] { "playerId", "deviceKey", "gameCode" }) {
            if (p.getOrDefault(name, "").isEmpty()) {
                return reply(400, name + " is required", null);
            }
        }
        String country = p.getOrDefault("countryCode", "");
        JSONObject player = PLAYERS.computeIfAbsent(p.get("playerId"), id -> new JSONObject(Map.of("playerId", id,
                "gameRegion", country, "joinedCountryCode", country, "statusCode", 0)));
        if (player.optInt("statusCode") != 0) {
            return new JSONObject(reply(401, "sanctioned player", null)).put("player", player).toString();
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, p.get("playerId"));
        String hex = "0123456789abcdef";
        JSONArray keyInfos = new JSONArray()
                .put(new JSONObject().put("cipherType", "RC4_40").put("secretKey", random(hex, 10)).put("aesInitVec", ""))
                .put(new JSONObject().put("cipherType", "AES_128_CBC").put("secretKey", random(hex, 16)).put("aesInitVec", random(hex, 16)));
        JSONObject data = new JSONObject().put("gameToken", token).put("cipherKeyList", new JSONObject().put("keyInfos", keyInfos))
                .put("hmacInfoList", new JSONObject().put("secretKey", random(hex, 32)));
        return new JSONObject(reply(200, "Success", data)).put("player", player).toString();
    }

    /** The player the request's gameToken was issued to, or null when it does not belong to playerId. */
    private static String signedPlayer(PlatformServer.Request request) {
        String playerId = TOKENS.get(request.params.getOrDefault("gameToken", ""));
        return playerId != null && playerId.equals(request.params.get("playerId")) ? playerId : null;
    }

    private JSONArray historiesOf(String playerId, String period) {
        long since = System.currentTimeMillis() - Long.parseLong(period) * 86_400_000L;
        JSONArray list = new JSONArray();
        JSONArray all = histories.getOrDefault(playerId, new JSONArray());
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong("at") >= since) {
                list.put(all.optJSONObject(i));
            }
        }
        return list;
    }

    private String issueOTP(PlatformServer.Request request) throws Exception {
        String playerId = signedPlayer(request);
        if (playerId == null) {
            return reply(401, "invalid gameToken", null);
        }
        String code = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", Integer.parseInt(request.params.get("otpLength")));
        otps.put(code, new JSONObject().put("playerId", playerId).put("gameRegion", PLAYERS.get(playerId).optString("gameRegion"))
                .put("expires", System.currentTimeMillis() + Long.parseLong(request.params.get("otpLifeCycle")) * 1000L));
        return reply(200, "Success", new JSONObject().put("otpCode", code)
                .put("otpAuthenticationHistories", historiesOf(playerId, request.params.get("period"))));
    }

    /** The OTP the request names, or a reply string (error) when it is unknown, expired or the caller is restricted. */
    private Object findOTP(PlatformServer.Request request, String requester) throws Exception {
        long[] fails = otpFails.computeIfAbsent(requester, id -> new long[2]);
        if (fails[0] >= MAX_OTP_FAILS && fails[1] > System.currentTimeMillis()) {
            return reply(2001, "OTP input restricted", new JSONObject().put("otpAuthenticationFailCount", fails[0])
                    .put("retryDatetime", LocalDateTime.now().plusSeconds((fails[1] - System.currentTimeMillis()) / 1000).withNano(0)));
        }
        JSONObject otp = otps.get(request.params.getOrDefault("otpCode", ""));
        if (otp == null || otp.getLong("expires") < System.currentTimeMillis()) {
            fails[0] = fails[0] >= MAX_OTP_FAILS ? 1 : fails[0] + 1;
            fails[1] = System.currentTimeMillis() + 600_000L;
            return fails[0] >= MAX_OTP_FAILS ? findOTP(request, requester) : reply(otp == null ? 404 : 1002, "wrong or expired OTP", null);
        }
        fails[0] = 0;
        return otp;
    }

    private String otpInfo(PlatformServer.Request request) throws Exception {
        String playerId = signedPlayer(request);
        if (playerId == null) {
            return reply(401, "invalid gameToken", null);
        }
        Object otp = findOTP(request, playerId);
        if (otp instanceof String) {
            return (String) otp;
        }
        String owner = ((JSONObject) otp).getString("playerId");
        return reply(200, "Success", new JSONObject().put("playerId", owner).put("gameRegion", ((JSONObject) otp).optString("gameRegion"))
                .put("otpAuthenticationHistories", historiesOf(owner, request.params.get("period"))));
    }

    private String verifyOTP(PlatformServer.Request request) throws Exception {
        String playerId = signedPlayer(request);
        if (playerId == null) {
            return reply(401, "invalid gameToken", null);
        }
        Object otp = findOTP(request, playerId);
        if (otp instanceof String) {
            return (String) otp;
        }
        otps.remove(request.params.get("otpCode"));
        String owner = ((JSONObject) otp).getString("playerId");
        histories.computeIfAbsent(owner, id -> new JSONArray()).put(new JSONObject().put("gameCode", request.params.get("gameCode"))
                .put("otpAuthPlayerId", playerId).put("creationDate", LocalDateTime.now().withNano(0)).put("at", System.currentTimeMillis()));
        return reply(200, "Success", new JSONObject().put("playerId", owner).put("gameRegion", ((JSONObject) otp).optString("gameRegion")));
    }

    /** The player of the request and, when another player holds the channel user key, that player too. */
    private String channelGet(PlatformServer.Request request) throws Exception {
        String playerId = signedPlayer(request);
        String key = CHANNEL_KEYS.get(request.params.getOrDefault("channelCode", ""));
        if (playerId == null || key == null) {
            return reply(playerId == null ? 401 : 400, playerId == null ? "invalid gameToken" : "unknown channelCode", null);
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("type", "playerId").put("player", PLAYERS.get(playerId)));
        for (JSONObject player : PLAYERS.values()) {
            if (request.params.getOrDefault("channelUserKey", "").equals(player.optString(key, null))) {
                data.put(new JSONObject().put("type", "channel").put("player", player));
            }
        }
        return reply(200, "Success", data);
    }
}
