/*
 * Stand-in for the Smart-Connect cloud (https://api-dev.smart-connect.cloud), which passes a POS
 * register's requests on to the payment terminal paired with it, and for the terminals behind it;
 * neither can be had. A JDK HTTPS server on 127.0.0.1 whose answers come from the state it holds:
 * the pair code each terminal shows, the registers paired with a terminal, the transactions made.
 * Rule: a terminal accepts a purchase or refund of up to LIMIT_CENTS and declines a larger one.
 *
 * It is an HTTPS server reached through the one local proxy that standin.GatewayProxy runs for every
 * gateway stand-in (the app's URL is fixed and names no port).
 */
package standin.smartconnect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;
import backend.State;
import standin.GatewayProxy;

public class SmartConnectServer {
    public static final String HOST = "api-dev.smart-connect.cloud";
    /** The pair code that the seeded terminal shows. */
    public static final String PAIR_CODE = "482913";
    /** The largest amount, in cents, that a terminal accepts. */
    public static final long LIMIT_CENTS = 100000;

    private static final List<String> TYPES = Arrays.asList("Card.Purchase", "QR.Merchant.Purchase", "Card.Refund", "QR.Refund");

    /** Pair code to the terminal showing it. */
    public final Map<String, String> terminals = new ConcurrentHashMap<>();
    /** POSRegisterID to the register paired: its terminal and the names it gave. */
    public final Map<String, JSONObject> registers = new ConcurrentHashMap<>();
    public final List<JSONObject> transactions = Collections.synchronizedList(new ArrayList<>());

    private final HttpsServer https;

    public SmartConnectServer() throws Exception {
        terminals.put(PAIR_CODE, "Counter terminal");
        https = GatewayProxy.open(HOST);
        https.createContext("/POS/", this::serve);
    }

    public void stop() throws IOException {
        GatewayProxy.close(https);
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
}
