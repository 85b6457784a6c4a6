/*
 * Stand-in for the Facebook SDK: the stand-in account (its profile and friends), the tokens it issued, the events
 * logged, and the small control surface a test uses. Nothing outside tests calls the public methods: by default
 * sign-in succeeds as the stand-in account and the share and game-request dialogs complete.
 */
package com.facebook;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FacebookStandIn {
    /** How the next sign-in or dialog ends. */
    public enum Outcome { SUCCESS, CANCEL, ERROR }

    /** One event logged through AppEventsLogger (a purchase is "fb_mobile_purchase" with fb_currency). */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Long> issued = new HashMap<>();
    private static final List<Event> events = new ArrayList<>();
    private static JSONObject account;
    private static JSONArray friends;
    private static Outcome nextSignIn;
    private static Outcome nextDialog;
    private static String nextGraphError;
    private static boolean shareDialogs;

    static {
        reset();
    }

    private FacebookStandIn() {
    }

    /** Back to the default account and friends, no tokens, no events, next outcomes SUCCESS. */
    public static void reset() {
        issued.clear();
        events.clear();
        nextSignIn = Outcome.SUCCESS;
        nextDialog = Outcome.SUCCESS;
        nextGraphError = null;
        shareDialogs = true;
        AccessToken.setCurrentAccessToken(null);
        account = person("200000000000001", "Stand-in Player", "player@facebook.example", "01/01/2000");
        friends = new JSONArray();
        friends.put(friend("200000000000002", "Friend One", true));
        friends.put(friend("200000000000003", "Friend Two", true));
        friends.put(friend("200000000000004", "Friend Three", false));
    }

    /** The stand-in account's Graph data (id, name, email, birthday, picture, token_for_business); editable. */
    public static JSONObject account() {
        return account;
    }

    public static void nextSignIn(Outcome outcome) {
        nextSignIn = outcome;
    }

    public static void nextDialog(Outcome outcome) {
        nextDialog = outcome;
    }

    /** The next Graph request fails with this message. */
    public static void nextGraphError(String message) {
        nextGraphError = message;
    }

    /** Whether the device can show the share dialog (not without the Facebook app and its web dialog). */
    public static void shareDialogs(boolean shows) {
        shareDialogs = shows;
    }

    public static boolean shareDialogs() {
        return shareDialogs;
    }

    /** Makes the current access token expired (as if its lifetime had passed). */
    public static void expireToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            token.expires = new Date(System.currentTimeMillis() - 1000);
            issued.put(token.getToken(), token.expires.getTime());
        }
    }

    /** Events logged through AppEventsLogger, oldest first. */
    public static List<Event> events() {
        return events;
    }

    static Outcome takeSignIn() {
        Outcome o = nextSignIn;
        nextSignIn = Outcome.SUCCESS;
        return o;
    }

    static Outcome takeDialog() {
        Outcome o = nextDialog;
        nextDialog = Outcome.SUCCESS;
        return o;
    }

    /** What the sign-in, share or game-request screen hands back when the user completes it. */
    static Intent answer(String kind, Intent request) {
        Intent data = new Intent();
        String userId = account.optString("id");
        if (FacebookActivity.LOGIN.equals(kind)) {
            String token = "EAA" + digits(40);
            long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
            issued.put(token, expires);
            data.putExtra("access_token", token).putExtra("user_id", userId).putExtra("expires", expires);
        } else if (!FacebookActivity.SHARE.equals(kind)) {
            String filter = request.getStringExtra("filter");
            ArrayList<String> recipients = new ArrayList<>();
            for (int i = 0; i < friends.length(); i++) {
                JSONObject f = friends.optJSONObject(i);
                boolean installed = f.optBoolean("installed");
                // Unlike the SDK's dialog, where the user picks recipients, every matching friend
                // is sent. With no filter, all three default friends are sent. APP_USERS sends the
                // two whose installed is true. Any other filter, such as APP_NON_USERS, sends only
                // Friend Three.
                if (filter == null || installed == "APP_USERS".equals(filter)) {
                    recipients.add(f.optString("id"));
                }
            }
            data.putStringArrayListExtra("recipients", recipients);
        }
        return data;
    }

    static GraphResponse graph(AccessToken token, String path, Bundle params) {
        String error = nextGraphError;
        nextGraphError = null;
        if (error != null) {
            return GraphResponse.error(500, 1, error);
        }
        Long expires = token == null ? null : issued.get(token.getToken());
        if (expires == null || expires < System.currentTimeMillis()) {
            return GraphResponse.error(400, 190, "Error validating access token: the session is invalid or has expired.");
        }
        String fields = params == null ? null : params.getString("fields");
        try {
            if ("me".equals(path)) {
                return GraphResponse.ok(pick(account, fields));
            }
            if ("me/friends".equals(path)) {
                JSONArray users = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    if (friends.getJSONObject(i).optBoolean("installed")) {
                        users.put(pick(friends.getJSONObject(i), fields));
                    }
                }
                int offset = Integer.parseInt(params.getString("offset", "0"));
                int limit = Integer.parseInt(params.getString("limit", "25"));
                JSONArray page = new JSONArray();
                for (int i = offset; i < users.length() && i < offset + limit; i++) {
                    page.put(users.get(i));
                }
                JSONObject summary = new JSONObject().put("total_count", users.length());
                return GraphResponse.ok(new JSONObject().put("data", page).put("summary", summary));
            }
        } catch (JSONException | NumberFormatException e) {
            return GraphResponse.error(400, 100, e.getMessage());
        }
        return GraphResponse.error(400, 2500, "Unknown path components: /" + path);
    }

    /** Called by AppEventsLogger. */
    public static void logEvent(String name, Double valueToSum, Bundle params) {
        events.add(new Event(name, valueToSum, params));
    }

    private static JSONObject pick(JSONObject from, String fields) throws JSONException {
        JSONObject out = new JSONObject();
        String wanted = "," + (fields == null ? "id,name" : fields.replace(" ", "")) + ",";
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (wanted.contains("," + key + ",")) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    private static JSONObject person(String id, String name, String email, String birthday) {
        try {
            JSONObject picture = new JSONObject().put("data", new JSONObject()
                    .put("url", "https://graph.facebook.example/" + id + "/picture").put("is_silhouette", false));
            return new JSONObject().put("id", id).put("name", name).put("email", email).put("birthday", birthday)
                    .put("picture", picture).put("token_for_business", "tfb" + id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject friend(String id, String name, boolean installed) {
        try {
            JSONObject f = person(id, name, "", "");
            f.remove("email");
            f.remove("birthday");
            f.remove("token_for_business");
            return f.put("installed", installed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
