/*
 * Stand-in for the Paytm status relay (https://paytm-relay.example) and for the customer's UPI app that
 * pays the QR code the till shows; neither can be had. An HTTPS server reached through
 * standin.GatewayProxy, whose answers come from the orders paid so far.
 *
 * - pay(upiUri) is the customer scanning the till's QR code (upi://pay?pa=&pn=&am=&order_id=&mid=&sign=
 *   &cu=INR): the payment goes through when the merchant id (mid) is known, its sign is the merchant's
 *   checksum key, the currency is INR and the amount is above zero and up to LIMIT; a larger one is
 *   declined. Either way the order is kept.
 * - GET /api_paypal/req.php?ORDERID=&MID=&CHECKSUMHASH= gives the order's status: RESPCODE 01 (paid), 227
 *   (declined), 334 (no such order), 330 (unknown merchant or wrong checksum), with RESPMSG, ORDERID,
 *   GATEWAYNAME and TXNAMOUNT.
 */
package standin.paytm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;
import standin.GatewayProxy;

public class PaytmRelay {

    public static final String HOST = "paytm-relay.example";
    /** The seeded merchant and its checksum key, as the Paytm settings of the till take them. */
    public static final String MID = "APPOS1001", CHECKSUM = "chk-7319";
    public static final BigDecimal LIMIT = new BigDecimal("1000.00");

    /** Merchant id to checksum key. */
    public final Map<String, String> merchants = new ConcurrentHashMap<>();
    /** Order id to the order paid: mid, amount, payee, paid. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final HttpsServer https;

    public PaytmRelay() throws Exception {
        merchants.put(MID, CHECKSUM);
        https = GatewayProxy.open(HOST);
        https.createContext("/api_paypal/req.php", this::serve);
    }

    public void stop() throws IOException {
        GatewayProxy.close(https);
    }

    /** The customer's UPI app pays the QR code's order; returns whether the payment went through. */
    public boolean pay(String upiUri) throws Exception {
        Map<String, String> keys = new HashMap<>();
        for (String pair : upiUri.substring(upiUri.indexOf('?') + 1).split("&")) {
            int cut = pair.indexOf('=');
            keys.put(pair.substring(0, cut), URLDecoder.decode(pair.substring(cut + 1), StandardCharsets.UTF_8));
        }
        BigDecimal amount = new BigDecimal(keys.getOrDefault("am", "0")).setScale(2);
        String checksum = merchants.get(keys.getOrDefault("mid", ""));
        boolean paid = checksum != null && checksum.equals(keys.get("sign")) && "INR".equals(keys.get("cu"))
                && amount.signum() > 0 && amount.compareTo(LIMIT) <= 0;
        orders.put(keys.get("order_id"), new JSONObject().put("mid", keys.get("mid")).put("amount", amount.toPlainString())
                .put("payee", keys.get("pa")).put("paid", paid));
        return paid;
    }

    private JSONObject status(Map<String, String> form) throws Exception {
        String orderId = form.getOrDefault("ORDERID", "");
        JSONObject answer = new JSONObject().put("ORDERID", orderId).put("GATEWAYNAME", "UPI");
        String checksum = merchants.get(form.getOrDefault("MID", ""));
        JSONObject order = orders.get(orderId);
        if (checksum == null || !checksum.equals(form.get("CHECKSUMHASH"))) {
            return answer.put("RESPCODE", "330").put("RESPMSG", "Checksum provided is invalid");
        }
        if (order == null || !order.getString("mid").equals(form.get("MID"))) {
            return answer.put("RESPCODE", "334").put("RESPMSG", "Invalid Order Id");
        }
        answer.put("TXNAMOUNT", order.getString("amount"));
        return order.getBoolean("paid") ? answer.put("RESPCODE", "01").put("RESPMSG", "Txn Success")
                : answer.put("RESPCODE", "227").put("RESPMSG", "Transaction declined");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = status(BackendServer.parse(exchange)).toString();
        } catch (Exception e) {
            answer = "{\"RESPCODE\":\"500\",\"RESPMSG\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
