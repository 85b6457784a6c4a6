/*
 * Stand-in for the packaging tool's portal (web service under /internal) and its file server (/tools, /channels):
 * login, package params, channel upgrades, packing logs, push settings, md5sum and downloads, from the accounts,
 * products and files under <server.data>/packtool. Tests read its state at GET /__stub/packtool/state.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackToolSite implements StubServer.Site {

    private static final Pattern PLAN = Pattern.compile("/internal/products/([^/]+)/plans/([^/]+)/(package-params|devtasks/upgrading)");
    private static final Pattern MD5 = Pattern.compile("/internal/package/([^/]+)/md5sum");
    private static final Pattern PUSH = Pattern.compile("/internal/pushportal/setting/([^/]+)/ANDROID/settings");

    private final Properties users = new Properties();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The served files by name: the tools zip, the demo apk, and each channel's package in each of its versions. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JSONObject products;
    private final JSONArray upgrades = new JSONArray();
    private final JSONArray packingLogs = new JSONArray();

    @Override
    public String[] hosts() {
        return new String[]{"packtool.example", "console.packtool.example"};
    }

    @Override
    public void start() throws Exception {
        Path dir = Paths.get(System.getProperty("server.data"), "packtool");
        try (FileReader r = new FileReader(dir.resolve("users.properties").toFile())) {
            users.load(r);
        }
        products = JSON.parseObject(Files.readString(dir.resolve("products.json")));
        files.put("tools.zip", zip(dir.resolve("tools")));
        files.put("Native-Demo.apk", zip(dir.resolve("demo")));
        for (Object p : products.values()) {
            for (Object plan : ((JSONObject) p).getJSONObject("plans").values()) {
                for (JSONObject c : channels((JSONObject) plan)) {
                    Path src = dir.resolve("channels").resolve(c.getString("channel_id"));
                    if (!Files.isDirectory(src)) {
                        continue;
                    }
                    byte[] zipped = zip(src);
                    List<Object> versions = c.containsKey("versions") ? c.getJSONArray("versions") : List.of(c.get("channel_version"));
                    for (Object version : versions) {
                        files.put(packageName(((JSONObject) c.clone()).fluentPut("channel_version", version)), zipped);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/__stub/packtool/state")) {
            Http.json(ex, new JSONObject().fluentPut("upgrades", upgrades).fluentPut("packingLogs", packingLogs).toJSONString());
            return;
        }
        if (path.startsWith("/tools/") || path.startsWith("/channels/")) {
            byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
            Http.send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        if (path.equals("/internal/login/package-tool")) {
            Map<String, String> form = Http.form(Http.body(ex));
            String email = form.getOrDefault("email", "");
            if (form.get("password") == null || !form.get("password").equals(users.getProperty(email))) {
                Http.send(ex, 401, "application/json", "{\"message\":\"wrong email or password\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, email);
            Http.json(ex, new JSONObject().fluentPut("userToken", token).toJSONString());
            return;
        }
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String user = tokens.get(cookie.replaceFirst("^.*userToken=([^;]*).*$", "$1"));
        if (user == null) {
            Http.send(ex, 401, "application/json", "{\"message\":\"not logged in\"}");
            return;
        }
        Matcher m;
        if ((m = PLAN.matcher(path)).matches()) {
            JSONObject product = products.getJSONObject(m.group(1));
            JSONObject plan = product == null ? null : product.getJSONObject("plans").getJSONObject(m.group(2));
            if (plan == null) {
                Http.send(ex, 404, "text/plain", "no such product or plan");
                return;
            }
            List<Object> ids = JSON.parseObject(Http.body(ex)).getJSONArray("channelIds");
            if (m.group(3).equals("package-params")) {
                Http.json(ex, packageParams(m.group(1), m.group(2), product, plan, ids).toJSONString());
            } else {
                JSONArray moved = new JSONArray();
                for (JSONObject c : channels(plan)) {
                    JSONArray versions = c.getJSONArray("versions");
                    if (ids.contains(c.getString("channel_id")) && versions != null) {
                        c.put("channel_version", versions.get(versions.size() - 1));
                        moved.add(c.getString("channel_id"));
                    }
                }
                upgrades.add(new JSONObject().fluentPut("productId", m.group(1)).fluentPut("planId", m.group(2))
                        .fluentPut("channelIds", ids).fluentPut("user", user));
                Http.json(ex, new JSONObject().fluentPut("upgraded", moved).toJSONString());
            }
        } else if ((m = MD5.matcher(path)).matches()) {
            byte[] file = files.get(m.group(1));
            if (file == null) {
                Http.send(ex, 404, "text/plain", "no such file");
            } else {
                Http.json(ex, new JSONObject().fluentPut("md5Value", Http.md5(file)).toJSONString());
            }
        } else if (path.equals("/internal/packtool/packinglog") && ex.getRequestMethod().equals("POST")) {
            JSONObject log = JSON.parseObject(Http.form(Http.body(ex)).get("result"));
            packingLogs.add(log.fluentPut("user", user));
            Http.json(ex, "{\"result\":\"ok\"}");
        } else if ((m = PUSH.matcher(path)).matches() && products.containsKey(m.group(1))) {
            JSONObject push = products.getJSONObject(m.group(1)).getJSONObject("push");
            Http.json(ex, ((JSONObject) push.clone()).fluentPut("productId", m.group(1)).fluentPut("platform", "ANDROID").toJSONString());
        } else {
            Http.send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    /** The plan's parameters with the asked channels only, each with the path and md5 of its package. */
    private JSONObject packageParams(String pid, String planId, JSONObject product, JSONObject plan, List<Object> ids) {
        JSONObject game = (JSONObject) product.clone();
        game.remove("plans");
        game.remove("push");
        game.fluentPut("product_id", pid).fluentPut("plan_name", plan.getString("plan_name"));
        JSONArray channels = new JSONArray();
        for (JSONObject c : channels(plan)) {
            if (ids.contains(c.getString("channel_id"))) {
                String name = packageName(c);
                channels.add(((JSONObject) c.clone()).fluentPut("product_id", pid).fluentPut("plan_id", planId)
                        .fluentPut("version_url", "/channels/" + name).fluentPut("version_md5", Http.md5(files.get(name))));
            }
        }
        return game.fluentPut("channels", channels);
    }

    private static List<JSONObject> channels(JSONObject plan) {
        JSONArray a = plan.getJSONArray("channels");
        List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static String packageName(JSONObject c) {
        return c.getString("channel_id") + "_" + c.getString("channel_version") + "_" + c.getString("build_version") + ".zip";
    }

    private static byte[] zip(Path src) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(src)) {
            for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                ZipEntry e = new ZipEntry(src.relativize(f).toString().replace('\\', '/'));
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
