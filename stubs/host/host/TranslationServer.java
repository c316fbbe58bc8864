// Stand-in for the online translation service, whose host can't be reached here: a small HTTP
// server on this machine that answers the app's form POST (direction, message) with a word-by-word
// translation from a word list of its own, keeping the words it doesn't know, and with an empty body
// when it knows none of them, so the app's own fallbacks run.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslationServer {

    /** English and Portuguese, a pair a row. */
    private static final String[][] WORDS = {
            {"cat", "gato"}, {"dog", "cão"}, {"red", "vermelho"}, {"blue", "azul"}, {"car", "carro"},
            {"the", "o"}, {"is", "é"}, {"black", "preto"}, {"white", "branco"}, {"bird", "pássaro"},
    };

    private final HttpServer server;

    public TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translator/englishportugese.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Direction 1 is English to Portuguese, any other Portuguese to English. */
    static String translate(String direction, String message) {
        boolean toPortuguese = "1".equals(direction);
        StringBuilder out = new StringBuilder();
        boolean known = false;
        for (String word : message.trim().split("\\s+")) {
            String found = word;
            for (String[] pair : WORDS) {
                if ((toPortuguese ? pair[0] : pair[1]).equalsIgnoreCase(word)) {
                    found = toPortuguese ? pair[1] : pair[0];
                    known = true;
                }
            }
            out.append(out.length() == 0 ? "" : " ").append(found);
        }
        return known ? out.toString() : "";
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] parts = field.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        byte[] reply = translate(form.get("direction"), form.getOrDefault("message", "")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
