/*
 * Backend stand-in, sales: the transactions recorded for a store. Each "txn" row holds store_id,
 * till_id and the sale as the app restores it: transaction_details, invoice_items, split_items.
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
    }

    /** The store's sales; the app keeps those whose number names its till. */
    private JSONObject byTill(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject txn : state.where("txn", "store_id", form.getOrDefault("store_id", ""))) {
            list.put(new JSONObject().put("transaction_details", txn.getJSONObject("transaction_details"))
                    .put("invoice_items", txn.getJSONArray("invoice_items"))
                    .put("split_items", txn.optJSONArray("split_items") == null ? new JSONArray() : txn.getJSONArray("split_items")));
        }
        return BackendServer.ok("Transactions").put("respData", new JSONObject().put("txn_list", list));
    }
}
