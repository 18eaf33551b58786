/*
 * Backend stand-in, refunds: a sale looked up by its invoice number (payment/getByInvoiceNo) with the
 * refunds made on it, a refund recorded (api/refund), the store's refund log (api/get_refund) and an
 * invoice's items with those refunded marked (api/get_refunded_invoice_items). A sale's items get their
 * ids here; a refund marks its items refunded and may not take more than the sale's paid amount less the
 * refunds made before it, nor an item refunded already. Refunds are rows of "refund"; each keeps the
 * app's refund_amount (this refund with those before it) as sent, under refund_total.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RefundApi {

    private final State state;

    RefundApi(BackendServer server) {
        state = server.state;
        server.route("payment/getByInvoiceNo", this::byInvoice);
        server.route("api/refund", this::refund);
        server.route("api/get_refund", this::refundLog);
        server.route("api/get_refunded_invoice_items", this::refundedItems);
    }

    /** The store's sale with that number (case aside), null when there is none. */
    private JSONObject sale(String storeId, String invoiceNo) {
        for (JSONObject txn : state.table("txn")) {
            if ((storeId == null || storeId.equals(txn.optString("store_id"))) && txn.optString("txn_no").equalsIgnoreCase(invoiceNo)) {
                return txn;
            }
        }
        return null;
    }

    /** The sale's items as the app reads them: each with its id, add-on and refunded flags as "1"/"0". */
    private JSONArray items(JSONObject txn) throws Exception {
        JSONArray stored = txn.getJSONArray("invoice_items");
        JSONArray items = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.getJSONObject(i);
            if (item.optString("id").isEmpty()) {
                item.put("id", "" + state.nextId("invoice_item"));
            }
            String addOn = item.optString("isAddOn");
            items.put(new JSONObject(item.toString()).put("isAddOn", addOn.equals("1") || addOn.equals("true") ? "1" : "0")
                    .put("isRefunded", item.optString("isRefunded", "0")));
        }
        return items;
    }

    /** What the sale took: its total for a split sale, else its paid amount. */
    private static double paid(JSONObject txn) throws Exception {
        JSONObject details = txn.getJSONObject("transaction_details");
        String paid = txn.getJSONArray("split_items").length() > 0 ? details.optString("total_amt") : details.optString("paid_amt");
        return paid.isEmpty() ? 0 : Double.parseDouble(paid);
    }

    private List<JSONObject> refunds(JSONObject txn) {
        return state.where("refund", "store_id", txn.optString("store_id"), "invoice_no", txn.optString("txn_no"));
    }

    private static double sum(List<JSONObject> refunds) {
        double sum = 0;
        for (JSONObject refund : refunds) {
            sum += refund.optDouble("refund_amount", 0);
        }
        return sum;
    }

    private JSONObject byInvoice(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray refunds = new JSONArray();
        JSONObject txn = sale(form.getOrDefault("store_id", ""), form.getOrDefault("invoice_no", ""));
        if (txn != null) {
            list.put(new JSONObject().put("transaction_details", txn.getJSONObject("transaction_details"))
                    .put("invoice_items", items(txn)).put("split_items", txn.getJSONArray("split_items")));
            for (JSONObject refund : refunds(txn)) {
                refunds.put(refund);
            }
        }
        return BackendServer.ok("Transactions").put("respData", new JSONObject().put("txn_list", list).put("refunds", refunds));
    }

    private JSONObject refund(Map<String, String> form) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        JSONObject txn = sale(form.getOrDefault("store_id", ""), form.getOrDefault("invoice_no", ""));
        if (txn == null) {
            return BackendServer.fail("Invoice not found");
        }
        double amount = Double.parseDouble(form.getOrDefault("actual_refund_amt", "0"));
        double left = paid(txn) - sum(refunds(txn));
        if (amount <= 0) {
            return BackendServer.fail("The refund amount must be above 0");
        }
        if (amount > left + 0.005) {
            return BackendServer.fail(String.format("Only $%.2f is left to refund on %s", Math.max(left, 0), txn.optString("txn_no")));
        }
        JSONArray ids = new JSONArray(form.getOrDefault("refund_item", "[]"));
        JSONArray items = txn.getJSONArray("invoice_items");
        List<JSONObject> picked = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = null;
            for (int k = 0; k < items.length(); k++) {
                if (items.getJSONObject(k).optString("id").equals(ids.getString(i))) {
                    item = items.getJSONObject(k);
                }
            }
            if (item == null) {
                return BackendServer.fail("No such item: " + ids.getString(i));
            }
            if (item.optString("isRefunded").equals("1")) {
                return BackendServer.fail(item.optString("item_name") + " is refunded already");
            }
            picked.add(item);
        }
        for (JSONObject item : picked) {
            item.put("isRefunded", "1");
        }
        String time = form.getOrDefault("time", "");
        state.insert("refund", State.row("id", "" + state.nextId("refund"), "store_id", txn.optString("store_id"),
                "till_id", form.getOrDefault("till_id", ""), "user_id", form.getOrDefault("user_id", ""),
                "invoice_no", txn.optString("txn_no"), "refund_amount", String.format("%.2f", amount),
                "refund_total", form.getOrDefault("refund_amount", ""),
                "txn_amt", String.format("%.2f", paid(txn)), "payment_option", form.getOrDefault("payment_option", ""),
                "refund_reference_id", form.getOrDefault("refund_reference_id", ""),
                "refund_comment", form.getOrDefault("refund_comment", ""),
                "time", time.isEmpty() ? "" + System.currentTimeMillis() : time,
                "merchantReciept", form.getOrDefault("merchantReciept", ""),
                "txn_discount_percent", form.getOrDefault("txn_discount_percent", "0")));
        return BackendServer.ok("success");
    }

    /** The store's refunds, the latest first. */
    private JSONObject refundLog(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> refunds = state.where("refund", "store_id", form.getOrDefault("store_id", ""));
        for (int i = refunds.size() - 1; i >= 0; i--) {
            list.put(refunds.get(i));
        }
        return BackendServer.ok("Refunds").put("refund_data", list);
    }

    private JSONObject refundedItems(Map<String, String> form) throws Exception {
        JSONObject txn = sale(null, form.getOrDefault("invoice_no", ""));
        if (txn == null) {
            return BackendServer.fail("Invoice not found");
        }
        return BackendServer.ok("Items").put("refund_data", items(txn));
    }
}
