/*
 * Stand-in for the game SDK's data-ingestion websocket service (wss://data-ingestion.example, on the second loopback
 * address, port 443): the three analytics sockets (/sdk, /sdk-facebook, /sdk-google, each /v1.1) connect with their
 * token in the authorization header; a connection without one is closed. Each connection's first message is answered
 * with the server time ({"timestamp": millis}), and every message is kept with its socket path and token. Tests read
 * the kept logs at GET https://ingestion-admin.example/__stub/logs (a JSON array of {path, token, log}).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class DataIngestionSite implements StubServer.Site {
    private final JsonArray logs = new JsonArray();

    @Override
    public String[] hosts() {
        return new String[]{"ingestion-admin.example"};
    }

    @Override
    public void handle(HttpExchange ex) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/__stub/logs")) {
            Http.send(ex, 404, "text/plain", "no such path " + ex.getRequestURI().getPath());
            return;
        }
        synchronized (logs) {
            Http.json(ex, logs.toString());
        }
    }

    @Override
    public void start() {
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(StubServer.NET + "2", 443)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String token = handshake.getFieldValue("authorization");
                if (token.isEmpty()) {
                    conn.close(1008, "no token");
                    return;
                }
                JsonObject socket = new JsonObject();
                socket.addProperty("path", handshake.getResourceDescriptor());
                socket.addProperty("token", token);
                conn.setAttachment(socket);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JsonObject socket = conn.getAttachment();
                JsonObject kept = socket.deepCopy();
                kept.add("log", JsonParser.parseString(message));
                synchronized (logs) {
                    logs.add(kept);
                }
                if (!socket.has("answered")) {
                    socket.addProperty("answered", true);
                    conn.send("{\"timestamp\":\"" + System.currentTimeMillis() + "\"}");
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
            }
        };
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(StubServer.sslContext()));
        server.setReuseAddr(true);
        server.start();
    }
}
