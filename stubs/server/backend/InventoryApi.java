/*
 * Backend stand-in, category sync from a till (offline/category_sync): the entries of the update list
 * change the store's rows with their ids, the entries of the add list become new rows, and the reply
 * maps each new row's id from the id the till gave it. Products: CatalogueApi.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class InventoryApi {

    private final State state;

    InventoryApi(BackendServer server) {
        state = server.state;
        server.route("offline/category_sync", this::sync);
    }

    private JSONObject sync(Map<String, String> form) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        String storeId = form.getOrDefault("store_id", "");
        JSONArray updates = new JSONArray(form.getOrDefault("update_category", "[]"));
        for (int i = 0; i < updates.length(); i++) {
            JSONObject entry = updates.getJSONObject(i);
            JSONObject row = state.find("category", "category_id", entry.optString("category_id"), "store_id", storeId);
            if (row != null) {
                copy(entry, row);
            }
        }
        JSONArray newIds = new JSONArray();
        JSONArray adds = new JSONArray(form.getOrDefault("add_category", "[]"));
        for (int i = 0; i < adds.length(); i++) {
            JSONObject entry = adds.getJSONObject(i);
            String newId = "" + state.nextId("category");
            copy(entry, state.insert("category", State.row("category_id", newId, "store_id", storeId)));
            newIds.put(new JSONObject().put(entry.optString("category_id"), newId));
        }
        return BackendServer.ok("Synced").put("device_mapped", "0").put("category_id", newIds);
    }

    private static void copy(JSONObject entry, JSONObject row) throws Exception {
        for (String key : entry.keySet()) {
            if (!key.equals("category_id")) {
                row.put(key, entry.get(key).toString());
            }
        }
    }
}
