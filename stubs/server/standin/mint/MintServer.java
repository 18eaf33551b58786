// Stand-in for the card-payment vendor's servers (access control, authentication, reader
// management, payments), which can't be had: a small JDK HTTP server on 127.0.0.1 whose answers
// are computed from the state it holds in memory, one class per area. Started by the tests; the
// SDK finds it through the setting "mintegrate.url".
package standin.mint;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MintServer {
    /** Seeded merchant user: id and PIN. */
    public static final String USER_ID = "merchant1";
    public static final String USER_PIN = "1357";
    /** Second merchant, not yet activated: id, first PIN and the activation code it was sent. */
    public static final String NEW_USER_ID = "merchant2";
    public static final String NEW_USER_PIN = "2468";
    public static final String ACTIVATION_CODE = "731946";

    final Map<String, String> pins = new ConcurrentHashMap<>();
    final Set<String> authTokens = ConcurrentHashMap.newKeySet();
    /** The user of every auth token given, those not yet good for payments included. */
    final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    /** Users not yet activated, with their activation codes; one leaves when it sets its new PIN. */
    final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /** Tokens given for a right activation code: good for setting the new PIN only. */
    final Set<String> activatedTokens = ConcurrentHashMap.newKeySet();
    final Set<String> transactionTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public MintServer(int port) throws IOException {
        pins.put(USER_ID, USER_PIN);
        pins.put(NEW_USER_ID, NEW_USER_PIN);
        activationCodes.put(NEW_USER_ID, ACTIVATION_CODE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        new MintAccessArea(this);
        new MintAuthArea(this);
        new MintReaderArea(this);
        new MintPaymentArea(this);
        server.start();
    }

    /** The base URL to give the SDK as "mintegrate.url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    interface Route {
        JsonObject answer(HttpExchange exchange, JsonObject body, Map<String, String> query) throws IOException;
    }

    /** Serves a path; the answer is JSON with status 200, its responseCode says how it went (null: sent by the route). */
    void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                JsonObject answer = route.answer(exchange, body, query(exchange));
                if (answer != null) send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(exchange, code("500", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static void send(HttpExchange exchange, byte[] answer) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static JsonObject code(String responseCode, String errorMessage) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", responseCode);
        if (errorMessage != null) answer.addProperty("errorMessage", errorMessage);
        return answer;
    }

    static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    static String newToken() {
        return UUID.randomUUID().toString();
    }
}
