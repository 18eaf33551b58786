// Stand-in for the card-payment vendor's payment server: authorises purchases and refunds, takes
// the card's final result, reversals and signatures, and reports earlier transactions.
package standin.mint;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MintPaymentArea {
    /** One transaction; amounts in whole cents. PENDING until the card's final result is confirmed. */
    static final class Transaction {
        final long amount;
        final Transaction source;
        String status;
        long refunded;

        Transaction(long amount, Transaction source, String status) {
            this.amount = amount;
            this.source = source;
            this.status = status;
        }
    }

    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final MintServer server;

    MintPaymentArea(MintServer server) {
        this.server = server;
        server.route("/payments/submitPurchase/v3", (exchange, body, query) -> authorise(body, false));
        server.route("/payments/submitRefund/v3", (exchange, body, query) -> authorise(body, true));
        server.route("/payments/updateTransactionStatus", (exchange, body, query) -> {
            Transaction t = transactions.get(String.valueOf(MintServer.text(body, "transactionReference")));
            if (!server.authTokens.contains(MintServer.text(body, "authToken"))) return MintServer.code("603", "Session expired");
            if (t == null) return MintServer.code("1009", "No such transaction");
            if ("PENDING".equals(t.status)) {
                t.status = "APPROVED";
                if (t.source != null) t.source.refunded += t.amount;
            }
            return MintServer.code("200", null);
        });
        server.route("/payments/signatureConfirmation", (exchange, body, query) -> {
            Transaction t = transactions.get(String.valueOf(MintServer.text(body, "transactionReference")));
            if (t == null || !"PENDING".equals(t.status)) return MintServer.code("1009", "No transaction awaits a signature");
            return MintServer.code("200", null);
        });
        server.route("/payments/submitCancel", (exchange, body, query) -> {
            String id = String.valueOf(MintServer.text(body, "transactionReference"));
            Transaction t = transactions.get(id);
            if (!server.transactionTokens.remove(String.valueOf(MintServer.text(body, "transactionToken")))) {
                return MintServer.code("603", "Transaction token not valid");
            }
            if (t == null) return MintServer.code("1009", "No such transaction");
            if ("APPROVED".equals(t.status) && t.source != null) t.source.refunded -= t.amount;
            t.status = "CANCELLED";
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("transactionId", id);
            return answer;
        });
        server.route("/transactions/getTransactionDetail/v3", (exchange, body, query) -> {
            if (!server.authTokens.contains(query.get("authToken"))) return MintServer.code("603", "Session expired");
            Transaction t = transactions.get(String.valueOf(query.get("transactionRequestId")));
            if (t == null) return MintServer.code("1009", "No such transaction");
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("transactionRequestID", query.get("transactionRequestId"));
            answer.addProperty("refund", t.source != null);
            answer.addProperty("refundable", t.source == null && "APPROVED".equals(t.status));
            answer.addProperty("paymentStatus", "PAYMENT_" + t.status);
            answer.addProperty("amount", String.valueOf(t.amount));
            answer.addProperty("refundedAmount", String.valueOf(t.refunded));
            return answer;
        });
    }

    /**
     * Approves (authorisation code 00) when the amount the card signed in its EMV data (tag 9F02)
     * is the amount asked for, else declines (05). A refund needs an approved purchase with enough
     * left to refund.
     */
    private JsonObject authorise(JsonObject body, boolean refund) {
        if (!server.authTokens.contains(MintServer.text(body, "authToken"))) return MintServer.code("603", "Session expired");
        if (!server.transactionTokens.remove(String.valueOf(MintServer.text(body, "transactionToken")))) {
            return MintServer.code("603", "Transaction token not valid");
        }
        long amount = Long.parseLong(MintServer.text(body, "transactionAmount"));
        Transaction source = null;
        if (refund) {
            source = transactions.get(String.valueOf(MintServer.text(body, "transactionReference")));
            if (source == null || source.source != null || !"APPROVED".equals(source.status)) {
                return MintServer.code("1009", "Transaction cannot be refunded");
            }
            if (source.refunded + amount > source.amount) return MintServer.code("1008", "Refund exceeds the purchase");
        }
        String emv = String.valueOf(MintServer.text(body, "emvData"));
        int at = emv.indexOf("9F0206");
        // The approval comes only from comparing the amount in tag 9F02 with the amount asked for,
        // with no card issuer consulted, so a well-formed request for any card is approved or
        // declined on that match alone.
        boolean approved = at >= 0 && emv.length() >= at + 18 && Long.parseLong(emv.substring(at + 6, at + 18)) == amount;
        String id = MintServer.newToken();
        transactions.put(id, new Transaction(amount, source, approved ? "PENDING" : "DECLINED"));
        JsonObject answer = MintServer.code("200", null);
        answer.addProperty("transactionId", id);
        answer.addProperty("status", approved ? "APPROVED" : "DECLINED");
        answer.addProperty("data", approved ? "8A023030" : "8A023035");
        answer.addProperty("cardHolderName", "CARD HOLDER");
        answer.addProperty("applicationLabel", "VISA CREDIT");
        answer.addProperty("merchantTradingName", "APPOS SHOP");
        return answer;
    }
}
