/* Part of the platform servers' stand-in (see PlatformServer): the billing gateway at the manifest's proxy host
   (/billing/v1/regist, /billing/v1/verify), the product-list servers and the anti-fraud front page, all over one small
   stored catalogue. Regist stores each transaction; verify answers per purchase from what regist stored. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class BillingArea {
    private static final String GAME = "richwars";
    private static final String APP = "com.zalvovan.richwars";
    /** Product code, store SKU, name, amount (KRW), type (SSP = subscription), purchases allowed per user (0 = any). */
    private static final String[][] CATALOGUE = {
            { "rw_gem_100", "richwars.gem100", "100 Gems", "1200", "NOR", "0" },
            { "rw_gem_550", "richwars.gem550", "550 Gems", "5900", "NOR", "0" },
            { "rw_starter", "richwars.starter", "Starter Pack", "3300", "NOR", "1" },
            { "rw_vip", "richwars.vip", "VIP Pass", "9900", "SSP", "0" } };

    private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() * 1000);

    void register(PlatformServer server) {
        server.constant("skuListUrl", server.url("/skulist"));
        server.constant("skuListCustomUrl", server.url("/skulistcustom"));
        server.constant("fraudFrontUrl", server.url("/fraud"));
        server.handle("/billing/v1/regist", this::regist);
        server.handle("/billing/v1/verify", this::verify);
        server.handle("/skulist", request -> skuList(request, false));
        server.handle("/skulistcustom", request -> skuList(request, true));
        server.handle("/fraud", this::fraudPage);
    }

    private static String[] item(String gameCode, String code) {
        for (String[] item : CATALOGUE) {
            if (GAME.equals(gameCode) && item[0].equals(code)) {
                return item;
            }
        }
        return null;
    }

    /** A 19-digit transaction id; its first digit tells the flow: 5 for the anti-fraud view, 6 for other purchases. */
    private synchronized String regist(PlatformServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String[] item = item(p.get("gameCode"), p.get("itemId"));
        String user = p.get("userKey");
        if (item == null || user == null || user.isEmpty() || !"googleplay".equals(p.get("storeType"))) {
            return "{\"resCode\":1}";
        }
        int bought = 0;
        for (JSONObject t : transactions.values()) {
            if (t.getString("userKey").equals(user) && t.getString("itemId").equals(item[0]) && t.getBoolean("verified")) {
                bought++;
            }
        }
        if (!"0".equals(item[5]) && bought >= Integer.parseInt(item[5])) {
            return "{\"resCode\":98}";
        }
        String id = ("FR".equals(p.get("modeFlag")) ? "5" : "6") + String.format("%018d", serial.incrementAndGet());
        transactions.put(id, new JSONObject().put("userKey", user).put("itemId", item[0]).put("productId", item[1])
                .put("verified", false));
        return new JSONObject().put("resCode", 0).put("transactionId", id).put("applicationId", APP)
                .put("productId", item[1]).put("amount", Integer.parseInt(item[3])).put("currencyUnit", "KRW")
                .put("productTypeCd", item[4]).put("provideTypeCd", "N")
                .put("Etc01", new JSONObject().put("token", Long.toHexString(id.hashCode() * 31L + user.hashCode())))
                .toString();
    }

    /** Per purchase: 0 verified now, 2 verified before, 1 unknown transaction, 3 not this user's, product or not paid. */
    private synchronized String verify(PlatformServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        JSONArray purchases;
        try {
            purchases = new JSONArray(p.get("verifyData"));
        } catch (Exception e) {
            return "{\"resCode\":1}";
        }
        if (!APP.equals(p.get("applicationId")) || !GAME.equals(p.get("gameCode"))) {
            return "{\"resCode\":1}";
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            String id = purchase.optString("developerPayload");
            JSONObject t = transactions.get(id);
            int result = t == null ? 1 : !t.getString("userKey").equals(p.get("userKey"))
                    || !t.getString("productId").equals(purchase.optString("productId"))
                    || purchase.optInt("purchaseState", -1) != 0 ? 3 : t.getBoolean("verified") ? 2 : 0;
            if (result == 0) {
                t.put("verified", true);
            }
            results.put(new JSONObject().put("transactionId", id).put("result", result));
        }
        return new JSONObject().put("resCode", 0).put("results", results).toString();
    }

    /** The catalogue for the game and store asked for, in the keys of the plain or the custom list; 1000 = no products. */
    private String skuList(PlatformServer.Request request, boolean custom) throws Exception {
        JSONObject query = new JSONObject(request.body);
        if (!GAME.equals(query.optString("gameCode")) || !"googleplay".equals(query.optString("storeCd"))) {
            return "{\"resCode\":1000}";
        }
        JSONArray list = new JSONArray();
        for (String[] item : CATALOGUE) {
            list.put(custom ? new JSONObject().put("productCode", item[0]).put("marketProductCode", item[1])
                    .put("productName", item[2]).put("amount", item[3]).put("currencyCode", "KRW")
                    .put("currencySymbol", "₩").put("productTypeCode", item[4]).put("boldFlag", "0".equals(item[5]) ? "N" : "Y")
                    .put("score", String.valueOf(list.length() + 1))
                    : new JSONObject().put("PRODUCT_NO", item[0]).put("STORE_PRODUCT_NO", item[1])
                    .put("PRODUCT_NAME", item[2]).put("AMOUNT", item[3]).put("CURRENCY_CD", "KRW")
                    .put("CURRENCY_SYMBOL", "₩").put("PRODUCT_TYPE_CD", item[4]));
        }
        return new JSONObject().put("resCode", 0).put("skuList", list).toString();
    }

    /** The refund-check page: one buy button per product, each with its own fraud ticket as payload. */
    private String fraudPage(PlatformServer.Request request) throws Exception {
        String user = request.params.get("userAccount");
        if (!GAME.equals(request.params.get("gameCd")) || user == null || user.isEmpty()) {
            throw new PlatformServer.Status(400, "gameCd and userAccount are required");
        }
        StringBuilder page = new StringBuilder("<html><body><script>function responsePay(code,payload){"
                + "document.getElementById('m').textContent=code+' '+payload;}function showMessage(code){"
                + "document.getElementById('m').textContent=code;}</script><p id='m'></p>");
        for (String[] item : CATALOGUE) {
            page.append("<button onclick=\"IAP.requestPay('").append(item[0]).append("','FT").append(serial.incrementAndGet())
                    .append("')\">").append(item[2]).append(" ₩").append(item[3]).append("</button>");
        }
        return page.append("<button onclick='IAP.closeView()'>Close</button><button onclick='IAP.closeApp()'>Quit</button>"
                + "</body></html>").toString();
    }
}
