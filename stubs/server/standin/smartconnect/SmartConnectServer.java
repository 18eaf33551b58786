/*
 * Stand-in for the Smart-Connect cloud (https://api-dev.smart-connect.cloud), which passes a POS
 * register's requests on to the payment terminal paired with it, and for the terminals behind it;
 * neither can be had. A JDK HTTPS server on 127.0.0.1 whose answers come from the state it holds:
 * the pair code each terminal shows, the registers paired with a terminal, the transactions made.
 * Rule: a terminal accepts a purchase or refund of up to LIMIT_CENTS and declines a larger one.
 *
 * The app's URL is fixed and names no port, so it goes to 443, which needs root and can be bound by
 * one process only. So the stand-in also runs an HTTP CONNECT proxy on a free port, points the JVM's
 * https traffic at it (https.proxyHost, https.proxyPort) and trusts its own self-signed certificate
 * (javax.net.ssl.trustStore, made with the JDK's keytool). The proxy tunnels the cloud's host alone,
 * so nothing leaves this machine.
 */
package standin.smartconnect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import backend.BackendServer;
import backend.State;

public class SmartConnectServer {
    public static final String HOST = "api-dev.smart-connect.cloud";
    /** The pair code that the seeded terminal shows. */
    public static final String PAIR_CODE = "482913";
    /** The largest amount, in cents, that a terminal accepts. */
    public static final long LIMIT_CENTS = 100000;

    private static final String PASSWORD = "standin";
    private static final List<String> TYPES = Arrays.asList("Card.Purchase", "QR.Merchant.Purchase", "Card.Refund", "QR.Refund");
    private static File keyStore;

    /** Pair code to the terminal showing it. */
    public final Map<String, String> terminals = new ConcurrentHashMap<>();
    /** POSRegisterID to the register paired: its terminal and the names it gave. */
    public final Map<String, JSONObject> registers = new ConcurrentHashMap<>();
    public final List<JSONObject> transactions = Collections.synchronizedList(new ArrayList<>());

    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });
    private final HttpsServer https;
    private final ServerSocket proxy;

    public SmartConnectServer() throws Exception {
        terminals.put(PAIR_CODE, "Counter terminal");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(threads);
        https.createContext("/POS/", this::serve);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::accept);

        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        proxy.close();
        https.stop(0);
        threads.shutdownNow();
    }

    /** POST /POS/Pairing/{code} pairs the register with the terminal showing the code. */
    private JSONObject pair(String code, Map<String, String> form) throws Exception {
        String terminal = terminals.get(code);
        if (terminal == null) {
            return State.row("error", "Invalid pairing code");
        }
        registers.put(form.get("POSRegisterID"), State.row("terminal", terminal,
                "POSRegisterName", form.get("POSRegisterName"), "POSBusinessName", form.get("POSBusinessName"),
                "POSVendorName", form.get("POSVendorName")));
        return State.row("result", "success");
    }

    /** POST /POS/Transaction: the paired terminal takes the amount (cents) and answers with its result. */
    private JSONObject transaction(Map<String, String> form) throws Exception {
        JSONObject register = registers.get(form.get("POSRegisterID"));
        String type = form.get("TransactionType");
        if (register == null) {
            return State.row("error", "This register is not paired with a terminal");
        }
        if (!TYPES.contains(type) || form.get("AmountTotal") == null || !form.get("AmountTotal").matches("[1-9][0-9]*")) {
            return State.row("error", "Invalid transaction request");
        }
        long cents = Long.parseLong(form.get("AmountTotal"));
        boolean accepted = cents <= LIMIT_CENTS;
        String id = UUID.randomUUID().toString();
        String receipt = register.getString("terminal") + "\n" + register.optString("POSRegisterName") + "\n"
                + type.toUpperCase() + "\nAMOUNT $" + cents / 100 + "." + String.format("%02d", cents % 100)
                + "\n" + (accepted ? "ACCEPTED" : "DECLINED") + "\nTXN " + id;
        JSONObject data = State.row("TransactionResult", accepted ? "OK-ACCEPTED" : "OK-DECLINED", "Result", "OK",
                "ResultText", accepted ? "APPROVED" : "DECLINED", "Receipt", receipt);
        JSONObject answer = new JSONObject().put("transactionId", id).put("data", data);
        transactions.add(new JSONObject(form).put("transactionId", id).put("result", data.getString("TransactionResult")));
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            Map<String, String> form = BackendServer.parse(exchange);
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = State.row("error", "Method not allowed");
            } else if (path.startsWith("/POS/Pairing/")) {
                answer = pair(path.substring("/POS/Pairing/".length()), form);
            } else if (path.equals("/POS/Transaction")) {
                answer = transaction(form);
            } else {
                answer = State.row("error", "Not found");
            }
        } catch (Exception e) {
            answer = State.row("error", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.has("error") ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                threads.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one CONNECT: to the cloud's host it joins the HTTPS server, any other it refuses. */
    private void tunnel(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            OutputStream out = from.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                threads.execute(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException ignored) {
                        // the tunnel closed
                    }
                });
                to.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
            // the tunnel closed
        }
    }

    /** A self-signed certificate for the cloud's host, made once per JVM. */
    private static synchronized File keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("smartconnect", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "smartconnect", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStore = file;
        }
        return keyStore;
    }
}
