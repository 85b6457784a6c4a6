/*
 * Stand-in for the game SDK's root server (GTSDK.json rootURL https://sdk.example/). Calls name their work in "do":
 *   FilterIP.active        the caller's country (United States)
 *   Bootstrap.show         ban, notice, login channel rows (only channels the SDK has adapters for: no Line, Zing,
 *                          Zalo), support rows PA/RA, local pushes, AppsFlyer session gap, translation
 *   Tracking.submitTracking, Log.*   kept in the log
 *   Cskh.show, WebView.show          the customer-support and user-notification pages (signature checked)
 * and the pages the SDK opens: /api-v2/share.php/<share fields> (the shared link's page, signature checked) and
 * /apple/auth, the Apple sign-in page, which signs in the stand-in Apple account and redirects to redirect_uri with a
 * one-time code and the fields GTAppleSocial checks (md5 over the game's siak and those fields).
 * For tests: POST /__stub/sdk/reset, POST /__stub/sdk/bootstrap (JSON whose keys replace the bootstrap's; "fail": n
 * answers the next n bootstraps with an error), GET /__stub/sdk/log (every call kept, oldest first: its "do" and
 * parameters).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Http.v;

public class SdkSite implements StubServer.Site {
    /** The games this server knows (the one of GTSDK.json): gameID → their shared secrets and sign-in client ids. */
    static final Map<String, Map<String, String>> GAMES = Map.of(StubServer.GAME.get("gameID").getAsString(), Map.of(
            "secretKey", StubServer.GAME.get("secrectKey").getAsString(), "siak", module("Apple", "siak"),
            "appleClientId", "jxqytest.signin.apple.example", "googleClientId", module("Google", "googleClientId")));
    private static final String COUNTRY = "{\"country\":\"United States\",\"country_code\":\"US\","
            + "\"country_login\":\"US\",\"country_language\":\"en\",\"flag\":\"https://sdk.example/flags/us.png\"}";
    /** The stand-in Apple account the sign-in page signs in. */
    static final String APPLE_USER = "000123.standin.apple";

    /** Apple codes not yet used: code → {apple user, clientID, appID}. */
    private static final Map<String, String[]> APPLE_CODES = new ConcurrentHashMap<>();

    private final List<Map<String, String>> log = new ArrayList<>();
    private JsonObject bootstrapChanges = new JsonObject();
    private int failBootstraps;

    public SdkSite() {
        reset();
    }

    @Override
    public String[] hosts() {
        return new String[]{"sdk.example"};
    }

    /** A value of the named module of GTSDK.json, or "". */
    private static String module(String name, String key) {
        for (JsonElement m : StubServer.GAME.getAsJsonArray("modules")) {
            if (name.equals(m.getAsJsonObject().get("name").getAsString())) {
                return m.getAsJsonObject().get(key).getAsString();
            }
        }
        return "";
    }

    /** Takes an Apple code the sign-in page issued (once): {apple user, clientID, appID}, or null. */
    public static String[] takeAppleCode(String code) {
        return code == null ? null : APPLE_CODES.remove(code);
    }

    private void reset() {
        log.clear();
        bootstrapChanges = new JsonObject();
        failBootstraps = 0;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/__stub/sdk/")) {
            control(ex, path.substring("/__stub/sdk/".length()));
        } else if (path.startsWith("/api-v2/share.php/")) {
            share(ex, path.substring("/api-v2/share.php/".length()));
        } else if (path.equals("/apple/auth")) {
            apple(ex, Http.query(ex));
        } else if (path.equals("/") || path.isEmpty()) {
            call(ex, Http.params(ex));
        } else {
            Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void control(HttpExchange ex, String what) throws Exception {
        switch (what) {
            case "reset":
                reset();
                Http.json(ex, "{}");
                break;
            case "bootstrap": {
                JsonObject changes = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
                if (changes.has("fail")) {
                    failBootstraps = changes.remove("fail").getAsInt();
                }
                changes.entrySet().forEach(e -> bootstrapChanges.add(e.getKey(), e.getValue()));
                Http.json(ex, bootstrap().toString());
                break;
            }
            case "log":
                Http.json(ex, new Gson().toJson(log));
                break;
            default:
                Http.send(ex, 404, "text/plain", "no such control " + what);
        }
    }

    private void call(HttpExchange ex, Map<String, String> p) throws Exception {
        String action = p.getOrDefault("do", "");
        log.add(p);
        switch (action) {
            case "FilterIP.active":
                Http.json(ex, COUNTRY);
                break;
            case "Bootstrap.show":
                if (failBootstraps > 0) {
                    failBootstraps--;
                    Http.send(ex, 503, "application/json", "{\"returnCode\":-1,\"message\":\"bootstrap unavailable\"}");
                } else {
                    Http.json(ex, bootstrap().toString());
                }
                break;
            case "Cskh.show":
                page(ex, Http.sign(v(p, "userId"), v(p, "accType"), v(p, "ts")).equals(p.get("sig")),
                        "Customer support", "Player " + v(p, "userId") + " (" + v(p, "accType") + "), role "
                                + v(p, "rolename") + " level " + v(p, "level") + " on server " + v(p, "serverid")
                                + ": " + v(p, "content"));
                break;
            case "WebView.show": {
                Map<String, String> game = GAMES.get(v(p, "gameID"));
                String accType = v(p, "accType");
                String sig = Http.sign("#" + v(p, "gameID") + "#", v(p, "rolename") + "#", v(p, "level") + "#",
                        v(p, "guild") + "#", v(p, "serverid") + "#", v(p, "userId") + "#", accType + "#",
                        accType.substring(accType.lastIndexOf('_') + 1) + "#", v(p, "roleID") + "#",
                        game == null ? "" : game.get("secretKey"));
                page(ex, game != null && sig.equals(p.get("sig")), "Notifications",
                        "No new notifications for " + v(p, "rolename") + " (role " + v(p, "roleID") + ") on server "
                                + v(p, "serverid") + ".");
                break;
            }
            default:
                if (action.startsWith("Log.") || action.startsWith("Tracking.")) {
                    Http.json(ex, "{\"returnCode\":1,\"message\":\"kept\"}");
                } else {
                    Http.json(ex, "{\"returnCode\":-1,\"message\":\"unknown call " + action + "\"}");
                }
        }
    }

    /** The default bootstrap with the test's changes applied. */
    private JsonObject bootstrap() {
        JsonObject b = JsonParser.parseString("{"
                + "\"bann\":{\"banned\":false,\"notify\":\"\",\"button\":\"OK\",\"url\":\"https://sdk.example/ban\"},"
                + "\"notify\":{\"show\":false,\"notify\":\"\"},"
                + "\"login_channel\":{\"list\":["
                + "{\"name\":\"GU\",\"line\":1,\"index\":0},{\"name\":\"EM\",\"line\":1,\"index\":1},"
                + "{\"name\":\"FB\",\"line\":2,\"index\":0},{\"name\":\"GG\",\"line\":2,\"index\":1},"
                + "{\"name\":\"AP\",\"line\":3,\"index\":0},{\"name\":\"CM\",\"line\":3,\"index\":1}],"
                + "\"support\":{\"is_show\":\"1\",\"list\":[{\"name\":\"PA\",\"line\":1,\"index\":0},"
                + "{\"name\":\"RA\",\"line\":2,\"index\":0}]}},"
                + "\"local_push\":{\"update_time\":1700000000,\"data\":[{\"content\":\"Your stamina is full again.\","
                + "\"timer\":3600},{\"content\":\"Daily rewards are waiting.\",\"timer\":86400}]},"
                + "\"appsflyer\":{\"appsflyer_time_session\":\"30\"},"
                + "\"translate\":{\"type\":1,\"url\":\"https://translate.example/free?q=[text]&tl=[lang]\","
                + "\"object_path\":\"0\",\"result_path\":\"0\"}}").getAsJsonObject();
        bootstrapChanges.entrySet().forEach(e -> b.add(e.getKey(), e.getValue()));
        return b;
    }

    private void share(HttpExchange ex, String param) throws Exception {
        JsonObject f;
        try {
            f = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            Http.send(ex, 400, "text/plain", "not a share link");
            return;
        }
        String url = s(f, "url"), title = s(f, "title"), desc = s(f, "desc"), img = s(f, "img");
        if (!Http.sign(url, title, desc, img, s(f, "uid"), s(f, "session")).equals(s(f, "sig"))) {
            page(ex, false, title, "");
            return;
        }
        Http.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + esc(title) + "</title>"
                + "<meta property=\"og:title\" content=\"" + esc(title) + "\">"
                + "<meta property=\"og:description\" content=\"" + esc(desc) + "\">"
                + "<meta property=\"og:image\" content=\"" + esc(img) + "\">"
                + "<meta property=\"og:url\" content=\"" + esc(url) + "\">"
                + "<meta property=\"fb:app_id\" content=\"" + esc(s(f, "app_id")) + "\"></head>"
                + "<body><h1>" + esc(title) + "</h1><p>" + esc(desc) + "</p><a href=\"" + esc(url) + "\">Open</a></body></html>");
    }

    private void apple(HttpExchange ex, Map<String, String> q) throws Exception {
        String appID = v(q, "appID");
        Map<String, String> game = GAMES.get(appID);
        String redirect = q.get("redirect_uri");
        if (game == null || redirect == null) {
            Http.send(ex, 400, "text/plain", "unknown appID or no redirect_uri");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        APPLE_CODES.put(code, new String[]{APPLE_USER, game.get("appleClientId"), appID});
        Map<String, String> r = new LinkedHashMap<>();
        r.put("success", "0");
        r.put("appID", appID);
        r.put("session", UUID.randomUUID().toString());
        r.put("userID", APPLE_USER);
        r.put("loginType", "apple");
        r.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        r.put("code", code);
        r.put("clientID", game.get("appleClientId"));
        r.put("sig", Http.md5(game.get("siak") + r.get("success") + appID + r.get("session") + r.get("userID")
                + r.get("loginType") + r.get("ts")));
        Http.redirect(ex, redirect, r);
    }

    private static void page(HttpExchange ex, boolean signed, String title, String text) throws Exception {
        if (!signed) {
            Http.send(ex, 403, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>403</h1>"
                    + "<p>The signature of this link is wrong.</p></body></html>");
            return;
        }
        Http.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>");
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
