/*
 * Stand-in for every server the program talks to (game SDK, channel framework, packaging portal): one program,
 * run as its own process on loopback. HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80 (or the net the build names), one handler
 * (a Site) per group of hosts, chosen by the Host header. Every class of this package that implements Site is
 * found and registered at start. Answers are computed from the request, the sites' own state and the game's GTSDK.json.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One group of hosts with its own state. */
    public interface Site {
        String[] hosts();

        void handle(HttpExchange exchange) throws Exception;

        /** Called once after every site is registered (a site with a server of its own starts it here). */
        default void start() throws Exception {
        }
    }

    static final Map<String, Site> SITES = new HashMap<>();
    /** The game's configuration (src/main/assets/GTSDK.json): the game and keys the sites check against. */
    static final JsonObject GAME = readGame();
    private static SSLContext sslContext;

    /** The loopback net the servers listen on ("127.0.0." unless the build names another). */
    public static final String NET = System.getProperty("server.net", "127.0.0.");

    public static SSLContext sslContext() {
        return sslContext;
    }

    private static JsonObject readGame() {
        File config = new File(System.getProperty("server.data"), "../../../src/main/assets/GTSDK.json");
        try {
            return JsonParser.parseString(Files.readString(config.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File[] classes = new File(dir, "stubserver").listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"));
        for (File f : classes) {
            Class<?> c = Class.forName("stubserver." + f.getName().replace(".class", ""));
            if (Site.class.isAssignableFrom(c) && !c.isInterface()) {
                Site site = (Site) c.getConstructor().newInstance();
                for (String host : site.hosts()) {
                    SITES.put(host, site);
                }
            }
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(NET + "1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        HttpServer http = HttpServer.create(new InetSocketAddress(NET + "1", 80), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", StubServer::dispatch);
            s.setExecutor(Executors.newFixedThreadPool(8));
        }
        for (Site site : new java.util.HashSet<>(SITES.values())) {
            site.start();
        }
        http.start();
        https.start();
        System.out.println("stand-in servers up for " + SITES.keySet());
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Site site = SITES.get(host);
        try {
            if (site == null) {
                Http.send(ex, 404, "text/plain", "no stand-in for host " + host);
            } else {
                site.handle(ex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }
}
