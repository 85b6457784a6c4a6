/*
 * Stand-in for the channel framework's data server (config XgDataUrl = https://xg.example): takes the message batches
 * MessageSender posts to /bisdk/batchpush (sign checked as the client makes it, encrypted batches decrypted the way
 * its EncryptUtil encrypts) and keeps them; answers the report strategy MessageFilter asks for (no message type
 * excluded). Tests read the kept batches at GET /__stub/batches.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XgDataSite implements StubServer.Site {
    /** The salt MessageSender joins to the app id for its key (a placeholder there, the same here). */
    private static final String SALT = "YOUR_DATA_SIGN_SALT";

    private final List<JsonObject> batches = new ArrayList<>();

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
            case "/strategy/service/config.do":
                Http.json(ex, "{\"code\":0,\"excludeMsgTypes\":[]}");
                break;
            case "/__stub/batches": {
                JsonArray all = new JsonArray();
                batches.forEach(all::add);
                Http.json(ex, all.toString());
                break;
            }
            default:
                Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private void batchPush(HttpExchange ex) throws Exception {
        Map<String, String> q = Http.query(ex);
        String appId = q.getOrDefault("appId", "");
        byte[] body = Http.bodyBytes(ex);
        String key = Http.md5(appId + SALT);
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

    private static String hmacSha1Hex(byte[] data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return HexFormat.of().formatHex(mac.doFinal(data));
    }

    /** AES-128/CBC/PKCS5Padding, key = the first 16 characters of the key, the IV = the first 16 bytes of data. */
    private static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
