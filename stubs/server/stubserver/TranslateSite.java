/*
 * Stand-in for the translation services the bootstrap's "translate" block names (https://translate.example):
 * /free?q=..&tl=.. answers in the free service's array form ([[[translated, source]], null, "auto"]), and
 * /private?q=..&tl=..&sig=..&ts=..&game_id=.. answers {data:{translations:[{translatedText}]}} after checking the
 * signature the client makes (native stand-in digest of type "2", the URL without its query, and the timestamp), a
 * timestamp within 5 minutes and a game id. It translates word by word from the small glossary it holds; a word it
 * does not know is kept as it is.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TranslateSite implements StubServer.Site {
    private static final Map<String, Map<String, String>> GLOSSARY = Map.of(
            "hello", Map.of("fr", "bonjour", "es", "hola", "vi", "xin chào"),
            "world", Map.of("fr", "monde", "es", "mundo", "vi", "thế giới"),
            "friend", Map.of("fr", "ami", "es", "amigo", "vi", "bạn"),
            "thanks", Map.of("fr", "merci", "es", "gracias", "vi", "cảm ơn"));

    @Override
    public String[] hosts() {
        return new String[]{"translate.example"};
    }

    @Override
    public void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        String text = q.getOrDefault("q", "");
        String lang = q.getOrDefault("tl", "");
        if (path.equals("/free")) {
            JsonArray pair = new JsonArray();
            pair.add(translate(text, lang));
            pair.add(text);
            JsonArray sentences = new JsonArray();
            sentences.add(pair);
            JsonArray answer = new JsonArray();
            answer.add(sentences);
            answer.add((String) null);
            answer.add("auto");
            Http.json(ex, answer.toString());
        } else if (path.equals("/private")) {
            String ts = q.getOrDefault("ts", "");
            String url = "https://" + ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "") + path;
            boolean fresh = ts.matches("\\d+") && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) < 300;
            if (!fresh || q.getOrDefault("game_id", "").isEmpty() || !Http.sign("2", url, ts).equals(q.get("sig"))) {
                Http.send(ex, 403, "application/json", "{\"error\":{\"code\":403,\"message\":\"bad signature\"}}");
                return;
            }
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", translate(text, lang));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            Http.json(ex, answer.toString());
        } else {
            Http.send(ex, 404, "text/plain", "no such path " + path);
        }
    }

    private static String translate(String text, String lang) {
        List<String> out = new ArrayList<>();
        for (String word : text.split(" ")) {
            Map<String, String> known = GLOSSARY.get(word.toLowerCase());
            out.add(known != null && known.containsKey(lang) ? known.get(lang) : word);
        }
        return String.join(" ", out);
    }
}
