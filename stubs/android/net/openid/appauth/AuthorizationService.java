/*
 * Stand-in for AppAuth's AuthorizationService (net.openid.appauth): the sign-in and sign-out intents lead to the stand-in
 * AuthorizationManagementActivity (no browser), and the token exchange is a real POST to the provider's token endpoint,
 * made off the main thread with its result handed to the main thread, as AppAuth does.
 */
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AuthorizationService {

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    private final Context context;
    private boolean disposed;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    /** As AppAuth's: releases the service; it serves no request after this. */
    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Service has been disposed and rendered inoperable");
        }
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request) {
        checkNotDisposed();
        return request.putInto(new Intent(context, AuthorizationManagementActivity.class));
    }

    public Intent getEndSessionRequestIntent(EndSessionRequest request) {
        checkNotDisposed();
        return request.putInto(new Intent(context, AuthorizationManagementActivity.class));
    }

    public void performTokenRequest(final TokenRequest request, final TokenResponseCallback callback) {
        checkNotDisposed();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TokenResponse response = null;
                AuthorizationException error;
                try {
                    // No code_verifier is sent, which AppAuth adds when the request holds one.
                    String[] answer = http("POST", request.configuration.tokenEndpoint.toString(), query(
                            "grant_type", "authorization_code",
                            "code", request.authorizationCode,
                            "redirect_uri", request.redirectUri == null ? null : request.redirectUri.toString(),
                            "client_id", request.clientId));
                    JSONObject json = new JSONObject(answer[1]);
                    if ("200".equals(answer[0])) {
                        // A missing access_token or expires_in throws here and is reported as a
                        // network error, while AppAuth takes both as optional.
                        response = new TokenResponse(json.getString("access_token"),
                                System.currentTimeMillis() + json.getLong("expires_in") * 1000, json.optString("id_token", null));
                        error = null;
                    } else {
                        // The server's error is flattened into one message; AppAuth parses it into
                        // a typed token-request error with its code.
                        error = new AuthorizationException(json.optString("error") + ": " + json.optString("error_description"));
                    }
                } catch (Exception e) {
                    error = new AuthorizationException("Network error: " + e.getMessage());
                }
                final TokenResponse result = response;
                final AuthorizationException ex = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenRequestCompleted(result, ex);
                    }
                });
            }
        }).start();
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One HTTP exchange, redirects not followed: {status, body, Location header}. */
    static String[] http(String method, String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{String.valueOf(status), body, c.getHeaderField("Location")};
    }

    /** A form-encoded query from name, value pairs; pairs with a null value are left out. */
    static String query(String... pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** The query parameters of a URL (a redirect's Location, whatever its scheme). */
    static Map<String, String> params(String url) throws IOException {
        Map<String, String> m = new HashMap<>();
        int q = url.indexOf('?');
        for (String pair : q < 0 ? new String[0] : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }
}
