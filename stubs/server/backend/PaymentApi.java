/*
 * Backend stand-in, sales: the transactions recorded for a store, sent one at a time as a sale ends
 * (payment/initiate) or in a batch when the network returns (offline/save_transaction), and given back
 * per till (payment/getByTillId) under the names the restore reads. Each "txn" row holds store_id,
 * till_id, txn_no and the sale: transaction_details, invoice_items, split_items.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class PaymentApi {

    private final State state;

    PaymentApi(BackendServer server) {
        state = server.state;
        server.route("payment/getByTillId", this::byTill);
        server.route("payment/initiate", this::initiate);
        server.route("offline/save_transaction", this::saveOffline);
    }

    /** The sales of the store's till that asks. */
    private JSONObject byTill(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject txn : state.where("txn", "store_id", form.getOrDefault("store_id", ""),
                "till_id", form.getOrDefault("till_id", ""))) {
            list.put(new JSONObject().put("transaction_details", txn.getJSONObject("transaction_details"))
                    .put("invoice_items", txn.getJSONArray("invoice_items"))
                    .put("split_items", txn.getJSONArray("split_items")));
        }
        return BackendServer.ok("Transactions").put("respData", new JSONObject().put("txn_list", list));
    }

    private JSONObject initiate(Map<String, String> form) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        JSONObject details = new JSONObject(form.getOrDefault("transaction_details", "{}"));
        String orderId = record(form, details, new JSONArray(form.getOrDefault("invoice_items", "[]")),
                new JSONArray(form.getOrDefault("split_items", "[]")));
        return BackendServer.ok("Transaction saved").put("order_id", orderId);
    }

    /** txn_list: an array of texts, each a sale with its invoice_list and split_items as texts. */
    private JSONObject saveOffline(Map<String, String> form) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        JSONArray sales = new JSONArray(form.getOrDefault("txn_list", "[]"));
        for (int i = 0; i < sales.length(); i++) {
            JSONObject sale = new JSONObject(sales.getString(i));
            record(form, sale, new JSONArray(sale.optString("invoice_list", "[]")),
                    new JSONArray(sale.optString("split_items", "[]")));
        }
        return BackendServer.ok(sales.length() + " transactions saved");
    }

    /** Stores a sale under its number (a sale sent again replaces the earlier copy); returns its order id. */
    private String record(Map<String, String> form, JSONObject sale, JSONArray items, JSONArray splits) throws Exception {
        String txnNo = sale.optString("txn_no");
        JSONObject old = state.find("txn", "store_id", form.getOrDefault("store_id", ""), "txn_no", txnNo);
        String orderId = old != null ? old.getJSONObject("transaction_details").optString("order_id") : "" + state.nextId("txn");
        if (old != null) {
            state.table("txn").remove(old);
        }
        JSONObject details = new JSONObject();
        for (String key : new String[]{"txn_no", "country", "paid_amt", "total_gst_amt", "exc_gst_amt", "total_amt",
                "total_discount_amt", "channel", "amount_tender", "change_amount", "gateway_ref_no", "increment_id",
                "txn_time", "txn_date", "txn_status", "total_tip", "txn_customer_receipt", "txn_merchant_receipt",
                "company_name", "gst_no"}) {
            details.put(key, sale.optString(key));
        }
        details.put("order_id", orderId).put("payment_method", sale.optString("payment_mode"));
        JSONArray splitRows = new JSONArray();
        for (int i = 0; i < splits.length(); i++) {
            JSONObject split = splits.getJSONObject(i);
            splitRows.put(new JSONObject().put("split_id", split.optString("split_id")).put("txn_no", txnNo)
                    .put("is_fix", split.optString("is_fix")).put("is_paid", split.optString("is_paid"))
                    .put("split_amount", split.optString("split_amt")).put("tip_amount", split.optString("tip_amt"))
                    .put("mode", split.optString("mode")).put("gateway_ref_no", split.optString("gateway_ref_no"))
                    .put("roundOffAmt", split.optString("roundOffAmt"))
                    .put("channel", split.optString("channel", split.optString("chanel")))
                    .put("amont_tender", split.optString("amount_tender")).put("change_amount", split.optString("change_amount")));
        }
        state.insert("txn", State.row("store_id", form.getOrDefault("store_id", ""), "till_id", form.getOrDefault("till_id", ""),
                "txn_no", txnNo)).put("transaction_details", details).put("invoice_items", items).put("split_items", splitRows);
        return orderId;
    }
}
