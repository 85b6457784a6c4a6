/*
 * Stand-in for the channel framework's recharge server (config XgRechargeUrl = https://recharge.xg.example): issues
 * orders with its own order numbers at POST /order/create and cancels them at POST /order/cancel (both forms, as
 * OrderService posts them). Tests read the orders at GET /__stub/orders.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

public class XgRechargeSite implements StubServer.Site {
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long nextNo = 1;

    @Override
    public String[] hosts() {
        return new String[]{"recharge.xg.example"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        switch (path) {
            case "/order/create":
                create(ex, Http.form(Http.body(ex)));
                break;
            case "/order/cancel":
                cancel(ex, Http.form(Http.body(ex)));
                break;
            case "/__stub/orders": {
                JsonArray all = new JsonArray();
                orders.values().forEach(all::add);
                Http.json(ex, all.toString());
                break;
            }
            default:
                Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void create(HttpExchange ex, Map<String, String> f) throws Exception {
        String gameTradeNo = f.getOrDefault("gameTradeNo", "");
        int payAmount;
        try {
            payAmount = Integer.parseInt(f.getOrDefault("payAmount", ""));
        } catch (NumberFormatException e) {
            payAmount = 0;
        }
        if (f.getOrDefault("appId", "").isEmpty() || f.getOrDefault("productId", "").isEmpty()
                || gameTradeNo.isEmpty() || payAmount <= 0) {
            answer(ex, 1001, "appId, productId, gameTradeNo and a payAmount above 0 are needed");
            return;
        }
        for (JsonObject o : orders.values()) {
            if (gameTradeNo.equals(o.get("gameTradeNo").getAsString()) && f.get("appId").equals(o.get("appId").getAsString())
                    && !"cancelled".equals(o.get("status").getAsString())) {
                answer(ex, 1002, "an order for this gameTradeNo exists: " + o.get("tradeNo").getAsString());
                return;
            }
        }
        JsonObject order = new JsonObject();
        String tradeNo = String.format("XG%012d", nextNo++);
        order.addProperty("tradeNo", tradeNo);
        f.forEach(order::addProperty);
        order.addProperty("status", "created");
        orders.put(tradeNo, order);
        JsonObject a = new JsonObject();
        a.addProperty("code", 0);
        a.addProperty("msg", "success");
        a.addProperty("tradeNo", tradeNo);
        JsonObject data = new JsonObject();
        // the store item the payment is made with: this stand-in sells each product as itself
        data.addProperty("prepayId", f.get("productId"));
        a.add("data", data);
        Http.json(ex, a.toString());
    }

    private void cancel(HttpExchange ex, Map<String, String> f) throws Exception {
        JsonObject order = orders.get(f.getOrDefault("tradeNo", ""));
        if (order == null || !f.getOrDefault("appId", "").equals(order.get("appId").getAsString())) {
            answer(ex, 1004, "no such order");
        } else if (!"created".equals(order.get("status").getAsString())) {
            answer(ex, 1005, "order is " + order.get("status").getAsString());
        } else {
            order.addProperty("status", "cancelled");
            answer(ex, 0, "success");
        }
    }

    private static void answer(HttpExchange ex, int code, String msg) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        Http.json(ex, a.toString());
    }
}
