/*
 * Stand-in for the game SDK's ping service (https://ping-service.example): /config/v2/get answers the ping targets it
 * holds (each with ping on or off) and the reload time, /latency_tracking/v2/push keeps the ping results the SDK sends.
 * Both check the Authorization header against the latency key the native stand-in gives the client (env
 * GTSDK_LATENCY_KEY, "" when unset) and need the game code. Tests set the targets at POST /__stub/config (JSON
 * {reload_time, target[]}), make the next config fetch fail at POST /__stub/fail, read the fetch and failure counts
 * and the kept results at GET /__stub/state, and restore the start state at POST /__stub/reset.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.Objects;

public class PingSite implements StubServer.Site {
    private static final String KEY = Objects.requireNonNullElse(System.getenv("GTSDK_LATENCY_KEY"), "");

    private JsonObject config = startConfig();
    private JsonArray pushes = new JsonArray();
    private int fetches;
    private int failures;
    private boolean failNext;

    /** One loopback target pinged every 5 minutes; the config is fetched again after 10 minutes. */
    private static JsonObject startConfig() {
        return JsonParser.parseString("{\"reload_time\":600,\"target\":[{\"id\":1,\"name\":\"127.0.0.1\",\"period\":300,"
                + "\"packet_size\":16,\"packet\":1,\"ping\":1}]}").getAsJsonObject();
    }

    @Override
    public String[] hosts() {
        return new String[]{"ping-service.example"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/__stub/")) {
            stub(ex, path);
            return;
        }
        if (!KEY.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            Http.send(ex, 401, "application/json", "{\"code\":401,\"message\":\"bad latency key\"}");
            return;
        }
        JsonObject body = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
        if (!body.has("code") || body.get("code").getAsString().isEmpty()) {
            Http.send(ex, 400, "application/json", "{\"code\":400,\"message\":\"no game code\"}");
            return;
        }
        if (path.equals("/config/v2/get")) {
            fetches++;
            if (failNext) {
                failNext = false;
                failures++;
                Http.send(ex, 503, "application/json", "{\"code\":503,\"message\":\"unavailable\"}");
                return;
            }
            JsonObject answer = config.deepCopy();
            answer.addProperty("total", answer.getAsJsonArray("target").size());
            Http.json(ex, answer.toString());
        } else if (path.equals("/latency_tracking/v2/push")) {
            JsonObject kept = new JsonObject();
            kept.add("code", body.get("code"));
            kept.add("ping_host", body.get("ping_host"));
            kept.add("ping_time", body.get("ping_time"));
            kept.add("ping_result", JsonParser.parseString(body.get("ping_result").getAsString()));
            pushes.add(kept);
            Http.json(ex, "{\"code\":0,\"message\":\"kept\"}");
        } else {
            Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void stub(HttpExchange ex, String path) throws Exception {
        switch (path) {
            case "/__stub/config":
                config = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
                break;
            case "/__stub/fail":
                failNext = true;
                break;
            case "/__stub/reset":
                config = startConfig();
                pushes = new JsonArray();
                fetches = 0;
                failures = 0;
                failNext = false;
                break;
            case "/__stub/state":
                break;
            default:
                Http.send(ex, 404, "text/plain", "no such path " + path);
                return;
        }
        JsonObject state = new JsonObject();
        state.addProperty("fetches", fetches);
        state.addProperty("failures", failures);
        state.add("pushes", pushes);
        Http.json(ex, state.toString());
    }
}
