/*
 * Stand-in for the game SDK's user portal (https://portal.example, the login adapters' user URL). It keeps users
 * (guest per device, email with password, Facebook, Google, Apple and CIAM accounts), their sessions and the emails
 * linked to guests, and answers /api/login/... as the adapters read it: {returnCode, message, data}. Every request's
 * "sig" is checked (the digest the native stand-in makes, over the adapter's values in its order). Social sign-ins are
 * checked against what their stand-ins issue: a Facebook token of the stand-in's form, a Google ID token for this
 * game's client (unexpired, its subject the socialID), an Apple code from the SDK root's Apple page, a CIAM access
 * token the CIAM stand-in issued.
 * Seeded accounts: email player@email.example and a guest linked to linked.guest@email.example, both "secret123".
 * For tests: GET /__stub/portal (users, sessions, password-reset mails sent), POST /__stub/portal/reset.
 */
package stubserver;

import com.google.gson.Gson;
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

import static stubserver.Http.v;

public class PortalSite implements StubServer.Site {
    static final class User {
        String userID;
        String kind;
        String deviceID = "";
        String email = "";
        String password = "";
        String socialID = "";
        String name;
        String token = "";
        String extInfo = "";
        boolean map;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    /** Live sessions: sessionID → userID. */
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<Map<String, String>> mails = new ArrayList<>();
    private long nextId;

    public PortalSite() {
        reset();
    }

    @Override
    public String[] hosts() {
        return new String[]{"portal.example"};
    }

    private void reset() {
        users.clear();
        sessions.clear();
        mails.clear();
        nextId = 100001;
        User u = add("email", "player");
        u.email = "player@email.example";
        u.password = Http.md5("secret123");
        u = add("guest", "guest_linked");
        u.deviceID = "another-device";
        u.email = "linked.guest@email.example";
        u.password = Http.md5("secret123");
        u.map = true;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/__stub/portal/reset")) {
            reset();
            Http.json(ex, "{}");
            return;
        }
        if (path.equals("/__stub/portal")) {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("users", users.values());
            all.put("sessions", sessions);
            all.put("mails", mails);
            Http.json(ex, new Gson().toJson(all));
            return;
        }
        if (!path.startsWith("/api/login/")) {
            Http.send(ex, 404, "text/plain", "no such path " + path);
            return;
        }
        Map<String, String> p = Http.params(ex);
        String gameID = v(p, "gameID");
        String answer = SdkSite.GAMES.containsKey(gameID) ? login(path.substring("/api/login/".length()), p, gameID)
                : answer(-1, "Unknown game " + gameID);
        Http.json(ex, answer);
    }

    /** Answers one call (JSON). */
    private String login(String call, Map<String, String> p, String g) {
        String ts = v(p, "timestamp");
        User u;
        switch (call) {
            case "createUser/guest":
                if (!signed(p, g, v(p, "deviceID"), ts)) {
                    return badSig();
                }
                u = find("guest", "deviceID", v(p, "deviceID"));
                if (u == null) {
                    u = add("guest", null);
                    u.deviceID = v(p, "deviceID");
                }
                return ok(u, p, true);
            case "createGameSession/guest":
                if (!signed(p, g, v(p, "userID"), v(p, "appID"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                return u == null || !u.kind.equals("guest") ? answer(-1, "No such guest account.") : ok(u, p, false);
            case "createUser/email":
                if (!signed(p, g, v(p, "deviceID"), v(p, "email"), v(p, "password"), v(p, "retypePassword"), ts)) {
                    return badSig();
                }
                if (!v(p, "password").equals(v(p, "retypePassword")) || !v(p, "email").contains("@")) {
                    return answer(-1, "Enter an email and the same password twice.");
                }
                if (byEmail(v(p, "email")) != null) {
                    return answer(-2, v(p, "email") + " is already in use.");
                }
                u = add("email", v(p, "email").substring(0, v(p, "email").indexOf('@')));
                u.email = v(p, "email");
                u.password = v(p, "password");
                return withToken(u, p);
            case "auth/email":
                if (!signed(p, g, v(p, "email"), v(p, "password"), ts)) {
                    return badSig();
                }
                u = find("email", "email", v(p, "email"));
                return u == null || !u.password.equals(v(p, "password")) ? answer(-1, "Wrong email or password.")
                        : withToken(u, p);
            case "createGameSession/email":
                if (!signed(p, g, v(p, "userID"), v(p, "email"), v(p, "token"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                return u == null || u.token.isEmpty() || !u.token.equals(v(p, "token"))
                        ? answer(-1, "Your session has ended, please sign in again.") : ok(u, p, false);
            case "createUser/facebook":
                if (!signed(p, g, v(p, "socialID"), v(p, "oauthCode"), ts)) {
                    return badSig();
                }
                if (!v(p, "oauthCode").matches("EAA[0-9]{40}") || !v(p, "socialID").matches("[0-9]+")) {
                    return answer(-1, "Facebook did not accept this sign-in.");
                }
                u = social("facebook", v(p, "socialID"));
                u.token = v(p, "oauthCode");
                return ok(u, p, true);
            case "createGameSession/facebook":
                if (!signed(p, g, v(p, "userID"), v(p, "oauthCode"), v(p, "appID"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                return u == null || !u.kind.equals("facebook") || !u.token.equals(v(p, "oauthCode"))
                        ? answer(-1, "Facebook session expired.") : ok(u, p, false);
            case "createUser/google": {
                if (!signed(p, g, v(p, "socialID"), v(p, "oauthCode"), ts)) {
                    return badSig();
                }
                JsonObject claims = googleClaims(v(p, "oauthCode"), g);
                if (claims == null || !v(p, "socialID").equals(claims.get("sub").getAsString())) {
                    return answer(-1, "Google did not accept this sign-in.");
                }
                u = social("google", v(p, "socialID"));
                u.email = claims.has("email") ? claims.get("email").getAsString() : "";
                return ok(u, p, true);
            }
            case "createGameSession/google": {
                if (!signed(p, g, v(p, "userID"), v(p, "oauthCode"), v(p, "appID"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                JsonObject claims = googleClaims(v(p, "oauthCode"), g);
                return u == null || claims == null || !u.socialID.equals(claims.get("sub").getAsString())
                        ? answer(-1, "Google token expired.") : ok(u, p, false);
            }
            case "createUser/apple": {
                if (!signed(p, g, v(p, "oauthCode"), ts)) {
                    return badSig();
                }
                String[] code = SdkSite.takeAppleCode(v(p, "oauthCode"));
                if (code == null || !code[1].equals(v(p, "clientID")) || !code[2].equals(g)) {
                    return answer(-1, "Apple did not accept this sign-in.");
                }
                return ok(social("apple", code[0]), p, true);
            }
            case "checkClientSession":
                if (!signed(p, g, v(p, "userID"), v(p, "sessionID"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                if (u == null || !u.userID.equals(sessions.remove(v(p, "sessionID")))) {
                    return answer(-108, "Your session has ended, please sign in again.");
                }
                return ok(u, p, false);
            case "createUser/vnggamesid":
            case "createGameSession/vnggamesid": {
                boolean create = call.startsWith("createUser");
                if (create ? !signed(p, g, v(p, "oauthCode"), ts) : !signed(p, g, v(p, "userID"), v(p, "oauthCode"), ts)) {
                    return badSig();
                }
                Map<String, String> account = CiamSite.accountOf(v(p, "oauthCode"));
                if (account == null) {
                    return answer(-1, "VNG ID session expired.");
                }
                if (create) {
                    u = social("ciam", account.get("sub"));
                    u.name = account.get("name");
                    u.email = account.get("email");
                    return ok(u, p, true);
                }
                u = users.get(v(p, "userID"));
                return u == null || !u.socialID.equals(account.get("sub")) ? answer(-1, "Not this VNG ID account.")
                        : ok(u, p, false);
            }
            case "mapGuestEmail":
                if (!signed(p, g, v(p, "userID"), v(p, "email"), v(p, "password"), ts)) {
                    return badSig();
                }
                u = users.get(v(p, "userID"));
                if (u == null || !u.kind.equals("guest") || u.map) {
                    return answer(-1, "This account cannot be linked.");
                }
                if (byEmail(v(p, "email")) != null) {
                    return answer(-2, v(p, "email"));
                }
                u.email = v(p, "email");
                u.password = v(p, "password");
                u.map = true;
                return ok(u, p, false);
            case "recoverGuestEmail":
                if (!signed(p, g, v(p, "email"), v(p, "password"), ts)) {
                    return badSig();
                }
                u = find("guest", "email", v(p, "email"));
                return u == null || !u.password.equals(v(p, "password")) ? answer(-1, "Wrong email or password.")
                        : ok(u, p, false);
            case "forgetPassword/email":
            case "forgetPassword": {
                if (!signed(p, g, v(p, "email"), ts)) {
                    return badSig();
                }
                String kind = call.endsWith("/email") ? "email" : "guest";
                if (find(kind, "email", v(p, "email")) == null) {
                    return answer(-1, "No account uses " + v(p, "email") + ".");
                }
                Map<String, String> mail = new LinkedHashMap<>();
                mail.put("to", v(p, "email"));
                mail.put("account", kind);
                mails.add(mail);
                return answer(1, "A reset link was sent.");
            }
            case "updateExtInfo":
                if (!signed(p, g, v(p, "userID"), v(p, "sessionID"), v(p, "extInfo"), ts)) {
                    return badSig();
                }
                if (!v(p, "userID").equals(sessions.get(v(p, "sessionID")))) {
                    return answer(-108, "Your session has ended, please sign in again.");
                }
                users.get(v(p, "userID")).extInfo = v(p, "extInfo");
                return answer(1, "Saved.");
            default:
                return answer(-1, "Unknown call " + call);
        }
    }

    private boolean signed(Map<String, String> p, String... values) {
        return Http.sign(values).equals(p.get("sig"));
    }

    private User add(String kind, String name) {
        User u = new User();
        u.userID = String.valueOf(nextId++);
        u.kind = kind;
        u.name = name != null ? name : kind + "_" + u.userID;
        users.put(u.userID, u);
        return u;
    }

    private User find(String kind, String field, String value) {
        for (User u : users.values()) {
            String f = field.equals("email") ? u.email : u.deviceID;
            if (u.kind.equals(kind) && !value.isEmpty() && f.equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        User u = find("email", "email", email);
        return u != null ? u : find("guest", "email", email);
    }

    private User social(String kind, String socialID) {
        for (User u : users.values()) {
            if (u.kind.equals(kind) && u.socialID.equals(socialID)) {
                return u;
            }
        }
        User u = add(kind, null);
        u.socialID = socialID;
        return u;
    }

    /** The claims of a Google ID token of the stand-in's form, for this game's client and unexpired; else null. */
    private static JsonObject googleClaims(String idToken, String gameID) {
        try {
            String[] parts = idToken.split("\\.");
            JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            boolean valid = SdkSite.GAMES.get(gameID).get("googleClientId").equals(c.get("aud").getAsString())
                    && c.get("exp").getAsLong() * 1000 > System.currentTimeMillis() && c.has("sub");
            return valid ? c : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String withToken(User u, Map<String, String> p) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(u, p, true);
    }

    /** Success with a new session: data as the adapters read it. */
    private String ok(User u, Map<String, String> p, boolean created) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.userID);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userID", u.userID);
        data.put("sessionID", session);
        data.put("map", String.valueOf(u.map));
        data.put("accountName", u.name);
        data.put("socialID", u.socialID);
        data.put("email", u.email);
        if (u.kind.equals("email")) {
            data.put("token", u.token);
        }
        data.put("sdkCountry", p.getOrDefault("country", p.getOrDefault("country_login", "")));
        data.put("extInfo", Map.of("bypass", true));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnCode", 1);
        answer.put("message", created ? "Signed in." : "Session renewed.");
        answer.put("data", data);
        return new Gson().toJson(answer);
    }

    private static String answer(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnCode", code);
        answer.put("message", message);
        return new Gson().toJson(answer);
    }

    private static String badSig() {
        return answer(-3, "Invalid signature.");
    }
}
