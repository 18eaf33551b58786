/*
 * Stand-in for the shop's backend server, which can't be had: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that answers the app's calls from state held in memory. Bodies come as
 * multipart/form-data (OkHttpHandler) or x-www-form-urlencoded (Retrofit); every answer is computed
 * from the state by the rules the app reads: "status" "true"/"false", "respMsg", "respData".
 * One class per area registers its paths here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Answers one path from the request's fields. */
    public interface Route {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    public final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public BackendServer(int port) throws IOException {
        new AccountApi(this);
        new StoreApi(this);
        new CatalogueApi(this);
        new GstApi(this);
        new PaymentApi(this);
        new InventoryApi(this);
        new AdminApi(this);
        new RefundApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        String reply;
        try {
            JSONObject image = path.startsWith("images/") ? state.find("image", "name", path.substring(7)) : null;
            if (image != null) {
                byte[] bytes = image.getString("data").getBytes(StandardCharsets.ISO_8859_1);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                return;
            }
            Map<String, String> form = parse(exchange);
            Route route = routes.get(path);
            if (route == null) {
                code = 404;
                reply = fail("No such call: " + path).toString();
            } else {
                synchronized (state) {
                    reply = route.handle(form).toString();
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = "{\"response\":" + State.row("errorCode", "500", "errorMsg", String.valueOf(e)) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static JSONObject ok(String message) {
        return State.row("status", "true", "respMsg", message);
    }

    public static JSONObject fail(String message) {
        return State.row("status", "false", "respMsg", message, "errorMsg", message);
    }

    /** The query string's fields, then the body's (url-encoded or multipart text parts). */
    public static Map<String, String> parse(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        urlEncoded(exchange.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return form;
        }
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                int file = part.indexOf("filename=\"");
                if (file >= 0 && file < split) {
                    // a file: its name under the field, its bytes (one char each) under field + "_bytes"
                    form.put(key + "_bytes", value);
                    value = part.substring(file + 10, part.indexOf('"', file + 10));
                }
                form.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            urlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void urlEncoded(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
