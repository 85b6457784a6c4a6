/* Small request and answer helpers shared by the stand-in servers' sites. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Http {
    private Http() {
    }

    public static byte[] bodyBytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String body(HttpExchange ex) throws IOException {
        byte[] b = bodyBytes(ex);
        if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
            b = new GZIPInputStream(new java.io.ByteArrayInputStream(b)).readAllBytes();
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded string (a body or a query). */
    public static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** The query's parameters, and a POST's form fields over them. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = query(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(form(body(ex)));
        }
        return p;
    }

    /** A parameter's value, or "" when it is missing. */
    public static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    /** A 302 to the given address with the params added to its query. */
    public static void redirect(HttpExchange ex, String to, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(to);
        char sep = to.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(sep).append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        ex.getResponseHeaders().set("Location", sb.toString());
        send(ex, 302, "text/plain", "");
    }

    /** MD5 in lowercase hex. */
    public static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The signature the native stand-in makes: FNV-1a 64 (hex) over the values joined with '|'. */
    public static String sign(String... values) {
        long h = 0xcbf29ce484222325L;
        byte[] bytes = String.join("|", values).getBytes(StandardCharsets.UTF_8);
        for (byte b : bytes) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }
}
