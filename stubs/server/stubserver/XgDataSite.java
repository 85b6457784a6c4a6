/*
 * Stand-in for the channel framework's data server (config XgDataUrl = https://xg.example): takes the message batches
 * MessageSender posts to /bisdk/batchpush (sign checked as the client makes it, encrypted batches decrypted the way
 * its EncryptUtil encrypts) and keeps them; answers the report strategy MessageFilter asks for. Tests read the kept
 * batches at GET /__stub/batches, set the strategy's excluded message types at POST /__stub/strategy (a JSON array)
 * and clear both at POST /__stub/reset.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XgDataSite implements StubServer.Site {
    /** The salt MessageSender joins to the app id for its key (a placeholder there, the same here). */
    private static final String SALT = "YOUR_DATA_SIGN_SALT";

    private final List<JsonObject> batches = new ArrayList<>();
    private final Set<String> excludedTypes = new LinkedHashSet<>();

    @Override
    public String[] hosts() {
        return new String[]{"xg.example"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        switch (path) {
            case "/bisdk/batchpush":
                batchPush(ex);
                break;
            case "/strategy/service/config.do": {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                JsonArray types = new JsonArray();
                excludedTypes.forEach(types::add);
                answer.add("excludeMsgTypes", types);
                Http.json(ex, answer.toString());
                break;
            }
            case "/__stub/batches": {
                JsonArray all = new JsonArray();
                batches.forEach(all::add);
                Http.json(ex, all.toString());
                break;
            }
            case "/__stub/strategy":
                excludedTypes.clear();
                JsonParser.parseString(Http.body(ex)).getAsJsonArray().forEach(t -> excludedTypes.add(t.getAsString()));
                Http.json(ex, "{\"code\":0}");
                break;
            case "/__stub/reset":
                batches.clear();
                excludedTypes.clear();
                Http.json(ex, "{\"code\":0}");
                break;
            default:
                Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void batchPush(HttpExchange ex) throws Exception {
        Map<String, String> q = Http.query(ex);
        String appId = q.getOrDefault("appId", "");
        byte[] body = Http.bodyBytes(ex);
        String key = md5Hex(appId + SALT);
        if (!hmacSha1Hex(body, key).equalsIgnoreCase(q.getOrDefault("sign", ""))) {
            Http.send(ex, 403, "application/json", "{\"code\":403,\"msg\":\"bad sign\"}");
            return;
        }
        boolean encrypted = "1".equals(q.get("crypto"));
        if (encrypted) {
            body = decrypt(body, key);
        }
        JsonObject batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!batch.has("head") || !batch.has("content") || !batch.get("content").isJsonArray()) {
            Http.send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"no head or content\"}");
            return;
        }
        batch.addProperty("appId", appId);
        batch.addProperty("crypto", encrypted ? 1 : 0);
        batch.addProperty("platform", q.get("platform"));
        batches.add(batch);
        Http.json(ex, "{\"code\":0,\"msg\":\"success\",\"count\":" + batch.getAsJsonArray("content").size() + "}");
    }

    private static String md5Hex(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String hmacSha1Hex(byte[] data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** AES-128/CBC/PKCS5Padding, key = the first 16 characters of the key, the IV = the first 16 bytes of data. */
    private static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
