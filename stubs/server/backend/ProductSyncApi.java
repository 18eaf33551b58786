/*
 * Backend stand-in, the product push (offline/product_sync): products made on a till are added
 * under new ids (the reply maps each till id to its new one), changed ones overwrite the store's
 * rows, their add-ons included; a change to a product the store doesn't hold is skipped.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class ProductSyncApi {

    /** The app's field names and the rows' ones, in pairs. */
    private static final String[] FIELDS = {"category_id", "category_id", "name", "product_name", "desc", "description",
            "price", "price", "qty", "quantity", "drag_pos", "drag_pos", "self_pos", "self_pos", "display_type", "display_type",
            "barcode", "barcode", "is_mixed", "is_mixed", "is_active", "active", "is_pos", "is_pos",
            "is_gst_inclusive", "is_gst_inclusive", "gst_rate", "gst_rate", "non_gst_price", "non_gst_price",
            "gst_price", "gst_price", "unit_name", "unit_name", "unit_id", "unit_id", "gst_id", "gst_id", "is_add_on", "is_add_on"};

    private final State state;

    ProductSyncApi(BackendServer server) {
        state = server.state;
        server.route("offline/product_sync", this::sync);
    }

    private JSONObject sync(Map<String, String> form) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        String store = form.getOrDefault("store_id", "");
        JSONArray updated = new JSONArray(form.getOrDefault("update_products", "[]"));
        for (int i = 0; i < updated.length(); i++) {
            JSONObject row = state.find("product", "store_id", store, "id_product", updated.getJSONObject(i).optString("product_id"));
            if (row != null) {
                write(updated.getJSONObject(i), row, row.optString("id_product"));
            }
        }
        JSONArray ids = new JSONArray();
        JSONArray added = new JSONArray(form.getOrDefault("add_products", "[]"));
        for (int i = 0; i < added.length(); i++) {
            JSONObject product = added.getJSONObject(i);
            String id = "" + state.nextId("product");
            write(product, state.insert("product", State.row("id_product", id, "store_id", store, "product_image", "")), id);
            ids.put(new JSONObject().put(product.optString("product_id"), id));
        }
        return BackendServer.ok("Products synced").put("product_id", ids).put("device_mapped", "0");
    }

    private void write(JSONObject product, JSONObject row, String id) throws Exception {
        for (int i = 0; i < FIELDS.length; i += 2) {
            row.put(FIELDS[i + 1], product.optString(FIELDS[i]));
        }
        JSONObject category = state.find("category", "category_id", row.optString("category_id"));
        row.put("category_name", category == null ? "" : category.optString("name"));
        state.table("addon").removeIf(addon -> addon.optString("product_id").equals(id));
        JSONArray addOns = new JSONArray(product.optString("add_on_products", "[]"));
        for (int i = 0; i < addOns.length(); i++) {
            JSONObject addOn = addOns.getJSONObject(i);
            state.insert("addon", State.row("product_id", id, "add_on_product_id", addOn.optString("add_on_product_id"),
                    "add_on_product_name", addOn.optString("add_on_product_name")));
        }
    }
}
