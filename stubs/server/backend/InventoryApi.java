/*
 * Backend stand-in, catalogue sync from a till (offline/category_sync, offline/product_sync): the
 * entries of the update lists change the store's rows with their ids, the entries of the add lists
 * become new rows, and the reply maps each new row's id from the id the till gave it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class InventoryApi {

    /** Till field, then the backend row's field, where the names differ. */
    private static final String[] PRODUCT_NAMES = {"product_id", "id_product", "name", "product_name",
            "desc", "description", "qty", "quantity", "is_active", "active"};

    private final State state;

    InventoryApi(BackendServer server) {
        state = server.state;
        server.route("offline/category_sync", form -> sync(form, "category", "category_id", "add_category", "update_category", new String[0]));
        server.route("offline/product_sync", form -> sync(form, "product", "product_id", "add_products", "update_products", PRODUCT_NAMES));
    }

    private JSONObject sync(Map<String, String> form, String table, String idField, String addKey, String updateKey, String[] names) throws Exception {
        String storeId = form.getOrDefault("store_id", "");
        JSONObject device = state.find("device", "store_id", storeId, "till_id", form.getOrDefault("till_id", ""));
        if (device != null && !device.optString("device_id").equals(form.get("device_id"))) {
            return BackendServer.fail("Another device is using the same till.").put("device_mapped", "1");
        }
        String rowId = rename(idField, names);
        JSONArray updates = new JSONArray(form.getOrDefault(updateKey, "[]"));
        for (int i = 0; i < updates.length(); i++) {
            JSONObject entry = updates.getJSONObject(i);
            JSONObject row = state.find(table, rowId, entry.optString(idField), "store_id", storeId);
            if (row != null) {
                copy(entry, row, idField, names);
            }
        }
        JSONArray newIds = new JSONArray();
        JSONArray adds = new JSONArray(form.getOrDefault(addKey, "[]"));
        for (int i = 0; i < adds.length(); i++) {
            JSONObject entry = adds.getJSONObject(i);
            String newId = "" + state.nextId(table);
            copy(entry, state.insert(table, State.row(rowId, newId, "store_id", storeId)), idField, names);
            newIds.put(new JSONObject().put(entry.optString(idField), newId));
        }
        return BackendServer.ok("Synced").put("device_mapped", "0").put(idField, newIds);
    }

    private static void copy(JSONObject entry, JSONObject row, String idField, String[] names) throws Exception {
        for (String key : entry.keySet()) {
            if (!key.equals("add_on_products") && !key.equals(idField)) {
                row.put(rename(key, names), entry.get(key).toString());
            }
        }
    }

    private static String rename(String key, String[] names) {
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equals(key)) {
                return names[i + 1];
            }
        }
        return key;
    }
}
