// Stand-in for the Smart-Connect cloud (https://api-dev.smart-connect.cloud), which can't be had: a JDK
// HTTPS server on 127.0.0.1 with a self-signed certificate for that host, made by the JDK's keytool into
// KEY_STORE on first start. The app names the host and its default port, so the test JVM maps the host
// to 127.0.0.1 (-Djdk.net.hosts.file, a file holding "127.0.0.1 api-dev.smart-connect.cloud localhost")
// and trusts the certificate (-Djavax.net.ssl.trustStore=KEY_STORE -Djavax.net.ssl.trustStorePassword=
// changeit); the server listens on port 443.
// Pairing (POST /POS/Pairing/<code>) ties the POS register to the terminal with that code; a purchase
// (POST /POS/Transaction) from a paired register is answered once the terminal has taken the card:
// approved, unless the amount's cents are 51 (the test card's decline amount).
package standin.smartconnect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SmartConnectServer {

    public static final String HOST = "api-dev.smart-connect.cloud";
    public static final String KEY_STORE = "target/smartconnect-cloud.p12";
    /** The pairing code the stand-in's terminal shows. */
    public static final String TERMINAL_CODE = "482913";

    /** POS register id to the code of the terminal it is paired with. */
    public final Map<String, String> pairs = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public SmartConnectServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/POS/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        if (!new File(KEY_STORE).exists()) {
            new File(KEY_STORE).getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", KEY_STORE, "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEY_STORE);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (!text.startsWith("{")) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        body.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/POS/Pairing/")) {
                answer = pair(path.substring("/POS/Pairing/".length()), body);
            } else if (path.equals("/POS/Transaction")) {
                answer = transaction(body);
            } else {
                answer = new JSONObject().put("error", "No such call");
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e));
            } catch (Exception ignored) {
                // a string always goes in
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject pair(String code, JSONObject body) throws Exception {
        if (!code.equals(TERMINAL_CODE) || body.optString("POSRegisterID").isEmpty()) {
            return new JSONObject().put("error", "Invalid pairing code");
        }
        pairs.put(body.optString("POSRegisterID"), code);
        return new JSONObject().put("result", "SUCCESS");
    }

    private JSONObject transaction(JSONObject body) throws Exception {
        if (!pairs.containsKey(body.optString("POSRegisterID"))) {
            return new JSONObject().put("error", "This POS register is not paired with a terminal");
        }
        String amount = body.optString("AmountTotal");
        if (!amount.matches("\\d+")) {
            return new JSONObject().put("error", "AmountTotal must be in cents");
        }
        boolean declined = amount.endsWith("51");
        String type = body.optString("TransactionType");
        String result = declined ? "DECLINED" : "OK-ACCEPTED";
        String receipt = "      " + body.optString("POSBusinessName") + "\n" + type + "\nTOTAL  $"
                + (Long.parseLong(amount) / 100) + "." + String.format("%02d", Long.parseLong(amount) % 100)
                + "\n" + (declined ? "DECLINED" : "APPROVED") + "\n";
        return new JSONObject().put("transactionId", UUID.randomUUID().toString())
                .put("data", new JSONObject().put("TransactionResult", result)
                        .put("Result", declined ? "FAILED" : "OK").put("ResultText", declined ? "DECLINED" : "APPROVED")
                        .put("Receipt", receipt));
    }
}
