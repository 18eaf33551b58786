/*
 * Backend stand-in, stores and devices: the stores a user may pick, and which device holds a till.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

public class StoreApi {

    private final State state;

    StoreApi(BackendServer server) {
        state = server.state;
        server.route("api/my_stores", form -> stores(form, false));
        server.route("api/store_listing", form -> stores(form, true));
        server.route("api/authenticate_device", this::authenticate);
        server.route("api/set_new_device", this::setNewDevice);
    }

    /** The company's stores for an owner (all of them), else the ones the employee works in. */
    private JSONObject stores(Map<String, String> form, boolean all) throws Exception {
        JSONObject user = state.find("employee", "employee_id", form.getOrDefault("user_id", ""));
        if (user == null) {
            return BackendServer.fail("No such user");
        }
        JSONArray list = new JSONArray();
        for (JSONObject store : state.where("store", "company_id", user.optString("company_id"))) {
            if (all || Arrays.asList(user.optString("store_id").split(",")).contains(store.optString("store_id"))) {
                list.put(store);
            }
        }
        return BackendServer.ok("Stores").put("respData", list);
    }

    /**
     * A free till is registered to this device; a till held by another device answers Invalid 1 (store
     * selection asks to take it over) and device_mapped 1 (the main screen logs out); an expired till is
     * refused.
     */
    private JSONObject authenticate(Map<String, String> form) throws Exception {
        JSONObject store = state.find("store", "store_id", form.getOrDefault("store_id", ""));
        if (store == null || !Arrays.asList(store.optString("till").split(",")).contains(form.get("till_id"))) {
            return BackendServer.fail("No such store or till");
        }
        JSONObject till = state.find("till", "store_id", form.get("store_id"), "till_no", form.get("till_id"));
        if (till != null && AdminApi.expired(till)) {
            return BackendServer.fail("The till's validity has expired: pay for the till first");
        }
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Till is assigned to another device").put("Invalid", "1").put("device_mapped", "1");
        }
        if (state.find("device", "store_id", form.get("store_id"), "till_id", form.get("till_id")) == null) {
            state.insert("device", State.row("store_id", form.get("store_id"), "till_id", form.get("till_id"),
                    "device_id", form.getOrDefault("device_id", "")));
        }
        return BackendServer.ok("Device authenticated").put("Invalid", "0").put("device_mapped", "0");
    }

    private JSONObject setNewDevice(Map<String, String> form) throws Exception {
        JSONObject device = state.find("device", "store_id", form.getOrDefault("store_id", ""),
                "till_id", form.getOrDefault("till_id", ""));
        if (device == null) {
            return authenticate(form);
        }
        device.put("device_id", form.getOrDefault("device_id", ""));
        return BackendServer.ok("Till moved to this device");
    }
}
