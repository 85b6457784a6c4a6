/*
 * Stand-in for the questionnaire server (config XGQuestionnaireServerUrl = https://questionnaire.xg.example, also the
 * questionnaire SDK stand-in's default): GET /questionnaire gives the questionnaire it holds for the role (serverId +
 * roleId), the first not yet answered, else the last answered one, else none; POST /questionnaire/finish (the
 * questionnaire's callbackUrl) marks it answered and leads to the caller's auto-close URL. Tests add a questionnaire
 * for a role at POST /__stub/questionnaire (form serverId, roleId, id, title) and read all at GET /__stub/questionnaires.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XgQuestionnaireSite implements StubServer.Site {
    /** role key (serverId/roleId) → its questionnaires, in the order they were added */
    private final Map<String, List<JsonObject>> byRole = new LinkedHashMap<>();

    @Override
    public String[] hosts() {
        return new String[]{"questionnaire.xg.example"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String base = "https://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/questionnaire":
                fetch(ex, Http.query(ex), base);
                break;
            case "/questionnaire/finish":
                finish(ex, Http.query(ex), Http.form(Http.body(ex)));
                break;
            case "/__stub/questionnaire": {
                Map<String, String> f = Http.form(Http.body(ex));
                JsonObject q = new JsonObject();
                q.addProperty("id", f.get("id"));
                q.addProperty("title", f.getOrDefault("title", f.get("id")));
                q.addProperty("finished", false);
                byRole.computeIfAbsent(roleKey(f), k -> new ArrayList<>()).add(q);
                Http.json(ex, "{\"code\":0}");
                break;
            }
            case "/__stub/questionnaires": {
                JsonObject all = new JsonObject();
                byRole.forEach((k, list) -> {
                    JsonArray a = new JsonArray();
                    list.forEach(a::add);
                    all.add(k, a);
                });
                Http.json(ex, all.toString());
                break;
            }
            default:
                Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void fetch(HttpExchange ex, Map<String, String> q, String base) throws Exception {
        JsonObject answer = new JsonObject();
        if (q.getOrDefault("appId", "").isEmpty() || q.getOrDefault("roleId", "").isEmpty()) {
            answer.addProperty("code", 1001);
            answer.addProperty("msg", "appId and roleId are needed");
            Http.json(ex, answer.toString());
            return;
        }
        JsonObject pick = null;
        for (JsonObject item : byRole.getOrDefault(roleKey(q), List.of())) {
            pick = item;
            if (!item.get("finished").getAsBoolean()) {
                break;
            }
        }
        answer.addProperty("code", 0);
        if (pick == null) {
            answer.add("data", JsonNull.INSTANCE);
        } else {
            String id = pick.get("id").getAsString();
            String role = "serverId=" + enc(q.getOrDefault("serverId", "")) + "&roleId=" + enc(q.get("roleId"));
            JsonObject data = pick.deepCopy();
            data.addProperty("url", base + "/page/" + enc(id) + "?" + role);
            data.addProperty("callbackUrl", base + "/questionnaire/finish?" + role);
            answer.add("data", data);
        }
        Http.json(ex, answer.toString());
    }

    private void finish(HttpExchange ex, Map<String, String> q, Map<String, String> f) throws Exception {
        JsonObject answer = new JsonObject();
        for (JsonObject item : byRole.getOrDefault(roleKey(q), List.of())) {
            if (item.get("id").getAsString().equals(f.get("id"))) {
                item.addProperty("finished", true);
                answer.addProperty("code", 0);
                answer.addProperty("redirect", f.getOrDefault("autoCloseUrl", ""));
                Http.json(ex, answer.toString());
                return;
            }
        }
        answer.addProperty("code", 1004);
        answer.addProperty("msg", "no such questionnaire for the role");
        Http.json(ex, answer.toString());
    }

    private static String roleKey(Map<String, String> m) {
        return m.getOrDefault("serverId", "") + "/" + m.getOrDefault("roleId", "");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
