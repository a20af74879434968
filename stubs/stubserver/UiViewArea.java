/* Part of the platform servers' stand-in (see PlatformServer): the UI views' servers - the promotion list and its
   pages, the notice count and board, the game review campaign and its reward, the LBS agreement, the terms pages,
   the game catalogue, and the coupon, customer support and self-certification pages. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UiViewArea {
    /** The notice board as its operator keeps it: notice titles by game code. */
    public static final Map<String, List<String>> NOTICES = new ConcurrentHashMap<>();
    /** While true the UI servers are down for maintenance and answer 503. */
    public static volatile boolean maintenance;
    private static final String IMAGE = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"180\">"
            + "<rect width=\"320\" height=\"180\" fill=\"#2E7D32\"/></svg>";

    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    private final Set<String> lbsAgreed = ConcurrentHashMap.newKeySet();
    private final Set<String> coupons = ConcurrentHashMap.newKeySet();

    void register(PlatformServer server) {
        server.constant("agreementUrl", server.url("/agreement"));
        server.constant("termsOfServiceURL", server.url("/terms/service"));
        server.constant("privacyPolicyURL", server.url("/terms/privacy"));
        server.constant("termsOfLBSURL", server.url("/terms/lbs"));
        server.constant("selfCertificationUrl", server.url("/selfcert"));
        server.constant("skipCount", "0");

        server.handle("/marblepop/webViews", r -> promotions(server, r));
        server.handle("/marblepop/", r -> promotionFile(server, r));
        server.handle("/webview/notice/count", r -> json().put("rtnCode", 0).put("totalCount", notices(r.params.get("gameCode")).size()).toString());
        server.handle("/notice/", this::noticeBoard);
        server.handle("/reviewinfo/v2/goodReview", r -> review(server, r));
        server.handle("/review/", r -> r.path.endsWith(".svg") ? IMAGE : page("Your opinion", r.params.get("opinion") != null
                ? "<p>Thank you for your opinion.</p>" : "<form method=\"post\"><textarea name=\"opinion\"></textarea><button>Send</button></form>"));
        server.handle("/agreement/lbs/agreement", this::lbsAgreement);
        server.handle("/terms/", r -> page("Terms: " + r.path.substring(7), "<p>By agreeing you accept these terms.</p>"));
        server.handle("/gameinfo", r -> {
            String packageName = "game." + r.params.get("gameCode").toLowerCase();
            return json().put("packageName", packageName).put("marketUrl", "market://details?id=" + packageName).toString();
        });
        server.handle("/coupon", r -> {
            String code = r.params.get("code");
            return page("Coupon", code == null ? "<form><input name=\"code\"><button>Use</button></form>"
                    : coupons.add(code) ? "<p>Coupon " + code + " used.</p>" : "<p>Coupon " + code + " was already used.</p>");
        });
        server.handle("/consult/", r -> page("Customer support: " + r.path.substring(9), "<p>How can we help?</p>"));
        server.handle("/selfcert", r -> page("Self-certification", "<form><input name=\"name\"><button>Verify</button></form>"));
    }

    private static JSONObject json() throws Exception {
        if (maintenance) {
            throw new PlatformServer.Status(503, "{\"errorCode\":503,\"errorMessage\":\"maintenance\"}");
        }
        return new JSONObject();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** Whether the auth server issued this game token to the player. */
    private static boolean signed(String gameToken, String playerId) {
        return playerId != null && playerId.equals(SessionArea.TOKENS.get(String.valueOf(gameToken)));
    }

    private static List<String> notices(String gameCode) {
        return NOTICES.getOrDefault(gameCode, new ArrayList<>());
    }

    /** MAIN (1): an image page that the app caches; EVENT (2): two web pages shown one after the other; ETC: none. */
    private String promotions(PlatformServer server, PlatformServer.Request r) throws Exception {
        JSONObject reply = json();
        String gameCode = r.params.get("gameCode");
        if (gameCode == null || !signed(r.header("gameToken"), r.params.get("playerId"))) {
            throw new PlatformServer.Status(401, "{\"errorCode\":401}");
        }
        String base = server.url("/marblepop/" + gameCode + "/");
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("seq", 1).put("webViewLoc", 1).put("webViewTypeCd", "0").put("fileUrl", base + "main.html"));
        list.put(new JSONObject().put("seq", 2).put("webViewLoc", 2).put("webViewTypeCd", "1").put("fileUrl", base + "event.html?playerId=" + r.params.get("playerId")));
        list.put(new JSONObject().put("seq", 3).put("webViewLoc", 2).put("webViewTypeCd", "1").put("fileUrl", base + "attendance.html"));
        return reply.put("webView", new JSONObject().put("webViews", list)).toString();
    }

    private String promotionFile(PlatformServer server, PlatformServer.Request r) {
        String[] parts = r.path.split("/");
        String gameCode = parts[2];
        String name = parts[3];
        if (name.endsWith(".svg")) {
            return IMAGE;
        }
        String reward = "<a href=\"nm" + gameCode + "://nmwebview/reward\">";
        if (name.equals("main.html")) {
            return page("Promotion", reward + "<img src=\"" + server.url("/marblepop/" + gameCode + "/main.svg") + "\"></a>");
        }
        return page("Promotion " + name, reward + "Get the reward</a>");
    }

    private String noticeBoard(PlatformServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        if (parts.length != 4 || !parts[3].equals("list")) {
            throw new PlatformServer.Status(404, "");
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (String title : notices(parts[2])) {
            list.append("<li>").append(title).append("</li>");
        }
        String newSeqs = r.params.get("newSeqs");
        return page("Notices", list + "</ul>" + (newSeqs == null ? "" : "<p>New: " + newSeqs + "</p>"));
    }

    /** GET: the review campaign, open to a player until the reward is paid; POST: pays the reward once. */
    private String review(PlatformServer server, PlatformServer.Request r) throws Exception {
        JSONObject reply = json();
        String gameCode = r.params.get("serviceCode");
        String player = gameCode + "/" + r.params.get("userKey");
        if (!signed(r.header("gameToken"), r.params.get("userKey"))) {
            return reply.put("errorCode", 401).put("errorMessage", "invalid game token").toString();
        }
        if ("POST".equals(r.method)) {
            return rewarded.add(player) ? reply.put("errorCode", 0).put("rewardCode", "REVIEW_" + gameCode).toString()
                    : reply.put("errorCode", 409).put("errorMessage", "already rewarded").toString();
        }
        String packageName = "game." + gameCode.toLowerCase();
        return reply.put("errorCode", 0).put("open", !rewarded.contains(player)).put("version", 1)
                .put("title", "Enjoying the game?").put("description", "Review it in the store and get a reward.")
                .put("buttonMarket", "Review").put("buttonOpinion", "Opinion").put("buttonLater1", "Later")
                .put("buttonLater2", "Never").put("rewardTitle", "Thank you!").put("rewardDesc", "Your reward is in the mailbox.")
                .put("buttonClose", "Close").put("marketUrl", new JSONObject().put("googlePackage", packageName).put("tStorePackage", "onestore://common/product/" + packageName))
                .put("bgImgUrl", server.url("/review/background.svg")).put("locale", "en_US").toString();
    }

    /** GET answers whether the player agreed (0) or not yet (30001); POST records the agreement. */
    private String lbsAgreement(PlatformServer.Request r) throws Exception {
        JSONObject reply = json();
        JSONObject sent = "POST".equals(r.method) ? new JSONObject(r.body) : new JSONObject(r.params);
        if (!signed(sent.optString("gameToken"), sent.optString("playerId"))) {
            return reply.put("errorCode", 401).put("errorMessage", "invalid game token").toString();
        }
        String player = sent.optString("gameCode") + "/" + sent.optString("playerId");
        if ("POST".equals(r.method)) {
            lbsAgreed.add(player);
        }
        return reply.put("errorCode", lbsAgreed.contains(player) ? 0 : 30001).toString();
    }
}
