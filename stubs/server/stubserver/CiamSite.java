/*
 * Stand-in for the CIAM sign-in server (ciam.sso.example), an OpenID Connect provider as the AppAuth stand-in uses it:
 *   GET  <issuer>/.well-known/openid-configuration  discovery (the issuer is the path before it, e.g. /oauth2/token)
 *   GET  /oauth2/authorize  signs in the account named by login_hint (one of ACCOUNTS) and redirects to redirect_uri
 *                           with a one-time code (and the state given), or with error=access_denied
 *   POST /oauth2/token      exchanges a code for an access token and an id token it issues and remembers; an unknown
 *                           or used code, or another client or redirect_uri than the code's, is refused (invalid_grant)
 *   GET  /oauth2/logout     ends the session of id_token_hint (its tokens are forgotten), redirects to
 *                           post_logout_redirect_uri with the state given
 * The user portal's stand-in checks an access token with {@link #accountOf(String)}.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CiamSite implements StubServer.Site {
    private static final String WELL_KNOWN = "/.well-known/openid-configuration";
    private static final long TOKEN_SECONDS = 3600;

    /** The accounts one can sign in as: login name → sub, email, name. */
    private static final Map<String, Map<String, String>> ACCOUNTS = Map.of(
            "ciam.player", Map.of("sub", "ciam-1001", "email", "ciam.player@ciam.sso.example", "name", "Ciam Player"),
            "ciam.other", Map.of("sub", "ciam-1002", "email", "ciam.other@ciam.sso.example", "name", "Ciam Other"));

    /** Codes not yet exchanged: code → {account, client_id, redirect_uri}. */
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    /** Live access tokens: token → {account, expiry in ms, id token}. */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[]{"ciam.sso.example"};
    }

    /** The account (sub, email, name) an unexpired access token was issued to, or null. */
    public static Map<String, String> accountOf(String accessToken) {
        String[] t = accessToken == null ? null : TOKENS.get(accessToken);
        return t == null || Long.parseLong(t[1]) < System.currentTimeMillis() ? null : ACCOUNTS.get(t[0]);
    }

    @Override
    public void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String base = "https://" + ex.getRequestHeaders().getFirst("Host");
        if (path.endsWith(WELL_KNOWN)) {
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("authorization_endpoint", base + "/oauth2/authorize");
            doc.put("token_endpoint", base + "/oauth2/token");
            doc.put("end_session_endpoint", base + "/oauth2/logout");
            Http.json(ex, new Gson().toJson(doc));
        } else if (path.equals("/oauth2/authorize")) {
            authorize(ex, Http.query(ex));
        } else if (path.equals("/oauth2/token") && "POST".equals(ex.getRequestMethod())) {
            token(ex, Http.form(Http.body(ex)));
        } else if (path.equals("/oauth2/logout")) {
            logout(ex, Http.query(ex));
        } else {
            Http.send(ex, 404, "text/plain", "no such CIAM path " + path);
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
            Http.send(ex, 400, "application/json", "{\"error\":\"invalid_request\",\"error_description\":"
                    + "\"response_type=code, client_id and redirect_uri are required\"}");
            return;
        }
        String account = q.get("login_hint");
        Map<String, String> answer = new LinkedHashMap<>();
        if (account == null || !ACCOUNTS.containsKey(account)) {
            answer.put("error", "access_denied");
            answer.put("error_description", "no such account: " + account);
        } else {
            String code = UUID.randomUUID().toString();
            CODES.put(code, new String[]{account, q.get("client_id"), redirect});
            answer.put("code", code);
        }
        if (q.get("state") != null) {
            answer.put("state", q.get("state"));
        }
        Http.redirect(ex, redirect, answer);
    }

    private void token(HttpExchange ex, Map<String, String> f) throws Exception {
        if (!"authorization_code".equals(f.get("grant_type"))) {
            Http.send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\""
                    + f.get("grant_type") + "\"}");
            return;
        }
        String[] c = f.get("code") == null ? null : CODES.remove(f.get("code"));
        if (c == null || !c[1].equals(f.get("client_id")) || !c[2].equals(f.get("redirect_uri"))) {
            Http.send(ex, 400, "application/json",
                    "{\"error\":\"invalid_grant\",\"error_description\":\"unknown or used code, or not this client's\"}");
            return;
        }
        Map<String, String> user = ACCOUNTS.get(c[0]);
        long now = System.currentTimeMillis();
        Map<String, Object> claims = new LinkedHashMap<>(user);
        claims.put("iss", "https://" + ex.getRequestHeaders().getFirst("Host") + "/oauth2/token");
        claims.put("aud", c[1]);
        claims.put("iat", now / 1000);
        claims.put("exp", now / 1000 + TOKEN_SECONDS);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new Gson().toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
        String accessToken = UUID.randomUUID().toString();
        TOKENS.put(accessToken, new String[]{c[0], String.valueOf(now + TOKEN_SECONDS * 1000), idToken});

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("token_type", "Bearer");
        answer.put("expires_in", TOKEN_SECONDS);
        answer.put("id_token", idToken);
        Http.json(ex, new Gson().toJson(answer));
    }

    private void logout(HttpExchange ex, Map<String, String> q) throws Exception {
        String hint = q.get("id_token_hint");
        for (Map.Entry<String, String[]> t : TOKENS.entrySet()) {
            if (t.getValue()[2].equals(hint)) {
                TOKENS.remove(t.getKey());
            }
        }
        String redirect = q.get("post_logout_redirect_uri");
        if (redirect == null) {
            Http.send(ex, 200, "text/plain", "signed out");
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (q.get("state") != null) {
            answer.put("state", q.get("state"));
        }
        Http.redirect(ex, redirect, answer);
    }
}
