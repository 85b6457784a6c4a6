/*
 * Stand-in for the game SDK's billing server (billing.example) and its reward server (api.rewards.example):
 *   POST /fe/api/billingiap/createOrder    (query) a signed order of a known game: issues its orderNumber
 *   POST /fe/api/billingiap/verifyPurchase (query) a signed store receipt, checked against its order and product
 *        (receipt signature, product, obfuscatedAccountId = orderNumber, purchased state, token not used before);
 *        returnCode 1 verified, above 1 refused for good
 *   POST /v1.0/<appid>/pre-registration-reward/deliveryPackage/ (form) delivers a pre-registration reward whose
 *        store receipt (embedData) holds the package and no order id; -21 when that receipt was delivered before
 *   GET  /__stub/billing                   for tests: orders, verified receipts and deliveries, in order
 *   GET  /__stub/billing/failVerify?returnCode=N | ?status=503  queues a failure for the next verifyPurchase
 *        (returnCode 0 or below: worth a retry; above 1: a refusal; status: an HTTP error, as a network fault)
 * The game it knows (clientKey, secrectKey, gameID, rewardSecrectKey) is the game's GTSDK.json (StubServer.GAME). Signatures
 * are checked as the native stand-in makes them (Http.sign): createOrder/verifyPurchase sign (secrectKey, the values
 * in sorted-key order), the reward call signs (rewardSecrectKey + the values but sig and embedData, sorted by key).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillingSite implements StubServer.Site {
    private static final String REWARD_PATH = "/pre-registration-reward/deliveryPackage/";
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> receipts = new ArrayList<>();
    private final List<Map<String, String>> deliveries = new ArrayList<>();
    private final Deque<Map<String, String>> failures = new ArrayDeque<>();
    private long nextOrder = 24000001;

    @Override
    public String[] hosts() {
        return new String[]{"billing.example", "api.rewards.example"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/fe/api/billingiap/createOrder")) {
            createOrder(ex, Http.query(ex));
        } else if (path.equals("/fe/api/billingiap/verifyPurchase")) {
            verify(ex, Http.query(ex));
        } else if (path.startsWith("/v1.0/") && path.endsWith(REWARD_PATH)) {
            deliver(ex, path.substring(6, path.length() - REWARD_PATH.length()), Http.form(Http.body(ex)));
        } else if (path.equals("/__stub/billing/failVerify")) {
            failures.add(Http.query(ex));
            Http.json(ex, "{}");
        } else if (path.equals("/__stub/billing")) {
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("orders", orders.values());
            state.put("receipts", receipts);
            state.put("deliveries", deliveries);
            Http.json(ex, new Gson().toJson(state));
        } else {
            Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private static JsonObject game(String key, String value) {
        JsonObject g = StubServer.GAME;
        return g.has(key) && g.get(key).getAsString().equalsIgnoreCase(value) ? g : null;
    }

    /** The values of the params but the unsigned ones, in sorted-key order, as PaymentUtils joins them. */
    private static String sorted(Map<String, String> p, String... unsigned) {
        Map<String, String> m = new TreeMap<>(p);
        for (String k : unsigned) {
            m.remove(k);
        }
        return String.join("", m.values());
    }

    private static boolean signedBy(Map<String, String> p, JsonObject game) {
        return game != null && Http.sign(game.get("secrectKey").getAsString(), sorted(p, "sig")).equals(p.get("sig"));
    }

    private void createOrder(HttpExchange ex, Map<String, String> p) throws Exception {
        JsonObject game = game("clientKey", p.getOrDefault("clientKey", ""));
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!signedBy(p, game)) {
            answer(ex, 2, "invalid signature", null);
        } else if (p.getOrDefault("productID", "").isEmpty() || amount <= 0) {
            answer(ex, 3, "productID and an amount above 0 are needed", null);
        } else {
            Map<String, String> order = new LinkedHashMap<>(p);
            order.remove("sig");
            order.put("orderNumber", String.valueOf(nextOrder++));
            order.put("status", "created");
            orders.put(order.get("orderNumber"), order);
            answer(ex, 1, "success", order.get("orderNumber"));
        }
    }

    private void verify(HttpExchange ex, Map<String, String> p) throws Exception {
        Map<String, String> failure = failures.poll();
        if (failure != null && failure.containsKey("status")) {
            Http.send(ex, Integer.parseInt(failure.get("status")), "text/plain", "service unavailable");
            return;
        } else if (failure != null) {
            answer(ex, Integer.parseInt(failure.get("returnCode")), "verification failed", null);
            return;
        }
        Map<String, String> order = orders.get(p.getOrDefault("orderNumber", ""));
        JsonObject receipt = parse(p.get("receipt"));
        if (!signedBy(p, game("clientKey", p.getOrDefault("clientKey", "")))) {
            answer(ex, 2, "invalid signature", null);
        } else if (order == null || !order.get("clientKey").equals(p.get("clientKey"))) {
            answer(ex, 3, "no such order", null);
        } else if (receipt == null || !Http.sign(p.get("receipt")).equals(p.get("receiptSign"))) {
            answer(ex, 4, "invalid receipt signature", null);
        } else if (!order.get("productID").equals(p.get("productID")) || !p.get("productID").equals(str(receipt, "productId"))
                || !order.get("orderNumber").equals(str(receipt, "obfuscatedAccountId")) || !"0".equals(str(receipt, "purchaseState"))) {
            answer(ex, 5, "the receipt does not pay this order", null);
        } else if (!"created".equals(order.get("status")) || used(receipts, str(receipt, "purchaseToken"))) {
            answer(ex, 6, "the order or the receipt was used before", null);
        } else {
            order.put("status", "verified");
            receipts.add(Map.of("orderNumber", order.get("orderNumber"), "productID", order.get("productID"),
                    "orderId", str(receipt, "orderId"), "purchaseToken", str(receipt, "purchaseToken")));
            answer(ex, 1, "success", null);
        }
    }

    private void deliver(HttpExchange ex, String appId, Map<String, String> p) throws Exception {
        JsonObject game = game("gameID", appId);
        JsonObject embed = parse(p.get("embedData"));
        JsonObject receipt = embed == null ? null : parse(str(embed, "receipt"));
        if (game == null || !appId.equals(p.get("appID"))
                || !Http.sign(game.get("rewardSecrectKey").getAsString() + sorted(p, "sig", "embedData")).equals(p.get("sig"))) {
            reward(ex, -1, "invalid signature");
        } else if (receipt == null || !Http.sign(str(embed, "receipt")).equals(str(embed, "receiptsign"))
                || !str(receipt, "productId").equals(p.get("packageID")) || !str(receipt, "orderId").isEmpty()
                || p.getOrDefault("userID", "").isEmpty()) {
            reward(ex, -2, "not a pre-registration reward of this user");
        } else if (used(deliveries, str(receipt, "purchaseToken"))) {
            reward(ex, -21, "the reward was delivered before");
        } else {
            deliveries.add(Map.of("packageID", p.get("packageID"), "userID", p.get("userID"),
                    "serverID", p.getOrDefault("serverID", ""), "roleID", p.getOrDefault("roleID", ""),
                    "purchaseToken", str(receipt, "purchaseToken")));
            reward(ex, 1, "the reward was delivered");
        }
    }

    private static boolean used(List<Map<String, String>> list, String token) {
        for (Map<String, String> m : list) {
            if (m.get("purchaseToken").equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static void answer(HttpExchange ex, int code, String message, String orderNumber) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("returnCode", code);
        a.addProperty("returnMessage", message);
        if (orderNumber != null) {
            JsonObject data = new JsonObject();
            data.addProperty("orderNumber", Long.parseLong(orderNumber));
            a.add("data", data);
        }
        Http.json(ex, a.toString());
    }

    private static void reward(HttpExchange ex, int code, String message) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("returnCode", code);
        JsonObject inLang = new JsonObject();
        inLang.addProperty("en", message);
        a.add("returnMessageInLang", inLang);
        Http.json(ex, a.toString());
    }
}
