/*
 * Stand-in for the MyPOSmate terminal cloud and its OAuth token service, and for the payment terminal
 * behind it; none can be had. One HTTPS server answers every host the app names for it (HOSTS), reached
 * through standin.GatewayProxy, with answers computed from the state it holds: the merchant's branch, its
 * config and terminal, the tokens issued, and each request sent to the terminal with its result.
 *
 * - POST /oauth/token (grant_type=client_credentials, HTTP Basic client credentials): a bearer token.
 * - GET /api/v1/pos/{requestTerminal, requestStatus, getTransactionDetails, updateTerminalRequest} need a
 *   token (access_token); GET /api/v3/pos/{posPay, getTransactionDetails} need none. Every one is signed:
 *   signature = MD5(the query before "&signature=" + the branch's access id) and names the branch
 *   (branch_id or merchant_id) with its config_id, and terminal_id when given.
 * - The terminal takes each request at once: a PAY (requestTerminal request_type PAY, or posPay) of up to
 *   LIMIT is approved and one above it declined, so a CANCEL (by reference_id) finds it already done and
 *   answers its result; a REFUND (reference_id of an approved payment, grand_total) is made when it takes no
 *   more than the payment has left unrefunded, and listed under the payment's refunds; a PRINT prints its
 *   body (Base64 text), kept in printed.
 */
package standin.myposmate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;
import standin.GatewayProxy;

public class MyPosmateServer {

    public static final String[] HOSTS = {"pos-gateway.example", "liveone.myposmate.com", "liveone.pos-terminal.example",
            "liveone.terminal-gateway.example", "terminal-service.example", "myposmate.com"};
    /** Where the app gets its token: point AppConstants.AUTH here. */
    public static final String TOKEN_URL = "https://myposmate.com/oauth/token";
    /** The seeded merchant branch, its config and its terminal; the app never stores an access id. */
    public static final String BRANCH_ID = "501", CONFIG_ID = "cfg-501", TERMINAL_ID = "T-501", ACCESS_ID = "";
    /** The largest payment the terminal approves. */
    public static final BigDecimal LIMIT = new BigDecimal("1000.00");

    /** Every request the terminal took, in order: request_id, request_type, reference_id, amount, status. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** The texts the terminal printed. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpsServer https;

    public MyPosmateServer() throws Exception {
        https = GatewayProxy.open(HOSTS);
        https.createContext("/", this::serve);
    }

    public void stop() throws IOException {
        GatewayProxy.close(https);
    }

    private JSONObject token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || !"client_credentials".equals(form.get("grant_type"))) {
            return new JSONObject().put("error", "invalid_client");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600);
    }

    /** The query's keys and values as sent (a Base64 body keeps its '+'), in order. */
    private static Map<String, String> query(String raw) {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int cut = pair.indexOf('=');
            keys.put(cut < 0 ? pair : pair.substring(0, cut), cut < 0 ? "" : pair.substring(cut + 1));
        }
        return keys;
    }

    /** Why a signed request is refused, or null when it names the branch rightly. */
    private String refusal(String raw, Map<String, String> keys) throws Exception {
        int cut = raw.indexOf("&signature=");
        byte[] digest = MessageDigest.getInstance("MD5").digest((cut < 0 ? "" : raw.substring(0, cut) + ACCESS_ID).getBytes(StandardCharsets.UTF_8));
        StringBuilder signature = new StringBuilder();
        for (byte b : digest) {
            signature.append(String.format("%02x", b));
        }
        if (cut < 0 || !signature.toString().equals(keys.get("signature"))) {
            return "Invalid signature";
        }
        String branch = keys.containsKey("branch_id") ? keys.get("branch_id") : keys.get("merchant_id");
        if (!BRANCH_ID.equals(branch) || !CONFIG_ID.equals(keys.get("config_id"))) {
            return "Unknown branch or config";
        }
        if (keys.containsKey("terminal_id") && !TERMINAL_ID.equals(keys.get("terminal_id"))) {
            return "Unknown terminal";
        }
        return null;
    }

    private JSONObject find(String key, String value) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).optString(key).equals(value) && !requests.get(i).optString(key).isEmpty()) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** The terminal takes a payment: approved up to LIMIT, declined above. A test may pay here for a sale it records. */
    public JSONObject pay(Map<String, String> keys) throws Exception {
        BigDecimal amount = new BigDecimal(keys.getOrDefault("grand_total", "0"));
        JSONObject request = new JSONObject().put("request_id", UUID.randomUUID().toString()).put("request_type", "PAY")
                .put("reference_id", keys.get("reference_id")).put("amount", amount.toPlainString())
                .put("increment_id", String.valueOf(requests.size() + 1))
                .put("status", amount.signum() > 0 && amount.compareTo(LIMIT) <= 0 ? "SUCCESS" : "FAILED");
        requests.add(request);
        return new JSONObject().put("status", "true").put("requestId", request.get("request_id"))
                .put("request_id", request.get("request_id")).put("reference_id", request.get("reference_id"));
    }

    /** The terminal refunds an approved payment, up to what it has left unrefunded. */
    private JSONObject refund(Map<String, String> keys) throws Exception {
        JSONObject payment = find("reference_id", keys.getOrDefault("reference_id", ""));
        if (payment == null || !payment.getString("status").equals("SUCCESS")) {
            return new JSONObject().put("status", "false").put("message", "No approved payment under this reference");
        }
        BigDecimal amount = new BigDecimal(keys.getOrDefault("grand_total", "0"));
        BigDecimal left = new BigDecimal(payment.getString("amount"));
        JSONArray refunds = payment.has("refunds") ? payment.getJSONArray("refunds") : new JSONArray();
        for (int i = 0; i < refunds.length(); i++) {
            if (refunds.getJSONObject(i).getString("refundStatus").equals("SUCCESS")) {
                left = left.subtract(new BigDecimal(refunds.getJSONObject(i).getString("refundAmount")));
            }
        }
        String status = amount.signum() > 0 && amount.compareTo(left) <= 0 ? "SUCCESS" : "FAILED";
        JSONObject request = new JSONObject().put("request_id", UUID.randomUUID().toString()).put("request_type", "REFUND")
                .put("refund_of", payment.get("reference_id")).put("amount", amount.toPlainString()).put("status", status);
        requests.add(request);
        payment.put("refunds", refunds.put(new JSONObject().put("refundStatus", status).put("refundAmount", amount.toPlainString())
                .put("requestId", request.get("request_id"))));
        return new JSONObject().put("status", "true").put("requestId", request.get("request_id")).put("request_id", request.get("request_id"));
    }

    private JSONObject requestTerminal(Map<String, String> keys) throws Exception {
        switch (keys.getOrDefault("request_type", "")) {
            case "PAY":
                return pay(keys);
            case "REFUND":
                return refund(keys);
            case "CANCEL":
                JSONObject payment = find("reference_id", keys.getOrDefault("reference_id", ""));
                if (payment == null) {
                    return new JSONObject().put("status", "false").put("message", "No such order");
                }
                return new JSONObject().put("status", "true").put("message", "Order " + payment.getString("status").toLowerCase());
            case "PRINT":
                String text = new String(Base64.getDecoder().decode(keys.getOrDefault("body", "")), StandardCharsets.UTF_8);
                printed.add(text);
                JSONObject print = new JSONObject().put("request_id", UUID.randomUUID().toString()).put("request_type", "PRINT")
                        .put("reference_id", UUID.randomUUID().toString()).put("status", "PRINTED");
                requests.add(print);
                return new JSONObject().put("status", "true").put("requestId", print.get("request_id"))
                        .put("request_id", print.get("request_id")).put("reference_id", print.get("reference_id"));
            default:
                return new JSONObject().put("status", "false").put("message", "Unknown request type");
        }
    }

    /** A request the terminal took has been executed. */
    private JSONObject requestStatus(Map<String, String> keys) throws Exception {
        JSONObject request = find("request_id", keys.getOrDefault("request_id", ""));
        return request == null ? new JSONObject().put("status", false).put("message", "No such request")
                : new JSONObject().put("status", true).put("executed", true).put("requestInfo", request.getString("request_type"));
    }

    /** The payment made under a reference: its status in both the v1 (payment) and v3 (status_id) forms. */
    private JSONObject transactionDetails(Map<String, String> keys) throws Exception {
        JSONObject payment = find("reference_id", keys.getOrDefault("reference_id", ""));
        if (payment == null || !payment.getString("request_type").equals("PAY")) {
            return new JSONObject().put("status", false).put("message", "No such transaction");
        }
        boolean approved = payment.getString("status").equals("SUCCESS");
        return new JSONObject().put("status", true).putOpt("refunds", payment.opt("refunds")).put("channel", "CARD").put("receiptAmount", payment.get("amount"))
                .put("increment_id", payment.get("increment_id"))
                .put("message", approved ? "Approved" : "Declined by the terminal")
                .put("status_id", approved ? "20" : "30").put("status_description", approved ? "TRADE_SUCCESS" : "FAIL")
                .put("payment", new JSONObject().put("paymentStatus", payment.get("status"))
                        .put("referenceId", payment.get("reference_id")).put("amount", payment.get("amount"))
                        .put("grandTotal", payment.get("amount")).put("tradeNo", payment.get("request_id")));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> keys = query(raw);
        String answer;
        int code = 200;
        try {
            JSONObject reply;
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String refused = path.startsWith("/api/") ? refusal(raw == null ? "" : raw, keys) : null;
            if (path.equals("/oauth/token")) {
                reply = token(exchange, BackendServer.parse(exchange));
                code = reply.has("error") ? 401 : 200;
            } else if (path.startsWith("/api/v1/") && !tokens.contains(keys.getOrDefault("access_token", ""))) {
                reply = new JSONObject().put("status", false).put("message", "Invalid access token");
                code = 401;
            } else if (refused != null) {
                reply = new JSONObject().put("status", false).put("message", refused);
            } else if (path.startsWith("/api/v1/pos/") && endpoint.equals("requestTerminal")) {
                reply = requestTerminal(keys);
            } else if (path.startsWith("/api/v1/pos/") && (endpoint.equals("requestStatus") || endpoint.equals("updateTerminalRequest"))) {
                reply = requestStatus(keys);
            } else if (path.equals("/api/v3/pos/posPay")) {
                reply = pay(keys);
            } else if (endpoint.equals("getTransactionDetails")) {
                reply = transactionDetails(keys);
            } else {
                reply = new JSONObject().put("status", false).put("message", "Not found");
                code = 404;
            }
            answer = reply.toString();
        } catch (Exception e) {
            answer = "{\"status\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
