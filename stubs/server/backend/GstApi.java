/*
 * Backend stand-in, GST and units: a store's GST settings, its slabs and its units of sale.
 * A store keeps at least one slab and one unit, and at most one default of each.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class GstApi {

    private final State state;

    GstApi(BackendServer server) {
        state = server.state;
        server.route("gst/get_gst_details", this::details);
        server.route("gst/update_gst_details", this::updateDetails);
        server.route("gst/add_gst_slab", form -> saveSlab(form, null));
        server.route("gst/update_gst_slab", this::updateSlab);
        server.route("gst/delete_slab", this::deleteSlab);
        server.route("gst/get_unit_details", this::units);
        server.route("gst/add_unit", form -> saveUnit(form, null));
        server.route("gst/update_unit", this::updateUnit);
        server.route("gst/delete_unit", this::deleteUnit);
    }

    private JSONObject details(Map<String, String> form) throws Exception {
        JSONObject gst = gst(form.getOrDefault("store_id", ""));
        return BackendServer.ok("GST details").put("respData", new JSONObject()
                .put("is_gst_enabled", gst.optString("is_gst_enabled"))
                .put("is_gst_inclusive", gst.optString("is_gst_inclusive"))
                .put("slab_list", new JSONArray(state.where("slab", "store_id", form.getOrDefault("store_id", "")))));
    }

    private JSONObject gst(String store) {
        JSONObject gst = state.find("gst", "store_id", store);
        return gst != null ? gst : state.insert("gst", State.row("store_id", store, "is_gst_enabled", "1", "is_gst_inclusive", "0"));
    }

    /** A write from a till that another device has taken over changes nothing and says so. */
    private JSONObject mapped(Map<String, String> form) throws Exception {
        return state.deviceMapped(form) ? BackendServer.ok("Another device is using the same till.").put("device_mapped", "1") : null;
    }

    private JSONObject updateDetails(Map<String, String> form) throws Exception {
        if (mapped(form) != null) {
            return mapped(form);
        }
        gst(form.getOrDefault("store_id", "")).put("is_gst_enabled", "1".equals(form.get("is_gst_enabled")) ? "1" : "0")
                .put("is_gst_inclusive", "1".equals(form.get("is_gst_inclusive")) ? "1" : "0");
        return BackendServer.ok("GST settings updated").put("device_mapped", "0");
    }

    /** Adds a slab, or rewrites the given one; a rate is a percentage from 0 to 100; a new default takes it from the others. */
    private JSONObject saveSlab(Map<String, String> form, JSONObject slab) throws Exception {
        if (mapped(form) != null) {
            return mapped(form);
        }
        String store = form.getOrDefault("store_id", "");
        double rate;
        try {
            rate = Double.parseDouble(form.getOrDefault("slab_rate", ""));
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (rate < 0 || rate > 100) {
            return BackendServer.fail("GST rate must be between 0 and 100");
        }
        if ("1".equals(form.get("is_default"))) {
            for (JSONObject other : state.where("slab", "store_id", store)) {
                other.put("is_default", "0");
            }
        }
        String message = slab == null ? "Slab added" : "Slab updated";
        if (slab == null) {
            slab = state.insert("slab", State.row("id_slab", "" + state.nextId("slab"), "store_id", store));
        }
        slab.put("slab_rate", "" + rate).put("slab_position", form.getOrDefault("slab_position", "0"))
                .put("is_default", "1".equals(form.get("is_default")) ? "1" : "0");
        return BackendServer.ok(message).put("slab_id", slab.optString("id_slab")).put("device_mapped", "0");
    }

    private JSONObject updateSlab(Map<String, String> form) throws Exception {
        JSONObject slab = state.find("slab", "store_id", form.getOrDefault("store_id", ""), "id_slab", form.getOrDefault("slab_id", ""));
        return slab == null ? BackendServer.fail("No such GST slab") : saveSlab(form, slab);
    }

    private JSONObject deleteSlab(Map<String, String> form) throws Exception {
        return delete(form, "slab", "id_slab", form.getOrDefault("slab_id", ""), "GST slab");
    }

    /** Deletes one row of the store's slabs or units, never its last one. */
    private JSONObject delete(Map<String, String> form, String table, String key, String id, String what) throws Exception {
        if (mapped(form) != null) {
            return mapped(form);
        }
        List<JSONObject> rows = state.where(table, "store_id", form.getOrDefault("store_id", ""));
        JSONObject row = state.find(table, "store_id", form.getOrDefault("store_id", ""), key, id);
        if (row == null) {
            return BackendServer.fail("No such " + what);
        }
        if (rows.size() == 1) {
            return BackendServer.fail("A store needs at least one " + what);
        }
        state.table(table).remove(row);
        return BackendServer.ok(what + " deleted").put("device_mapped", "0");
    }

    private JSONObject units(Map<String, String> form) throws Exception {
        return BackendServer.ok("Units").put("respData",
                new JSONArray(state.where("unit", "store_id", form.getOrDefault("store_id", ""))));
    }

    /** Adds a unit, or rewrites the given one (its products take its new short name); a new default takes it from the others. */
    private JSONObject saveUnit(Map<String, String> form, JSONObject unit) throws Exception {
        if (mapped(form) != null) {
            return mapped(form);
        }
        if (form.getOrDefault("unit_name", "").trim().isEmpty()) {
            return BackendServer.fail("A unit needs a name");
        }
        String store = form.getOrDefault("store_id", "");
        if ("1".equals(form.get("is_default"))) {
            for (JSONObject other : state.where("unit", "store_id", store)) {
                other.put("is_default", "0");
            }
        }
        String message = unit == null ? "Unit added" : "Unit updated";
        if (unit == null) {
            unit = state.insert("unit", State.row("id", "" + state.nextId("unit"), "store_id", store));
        }
        unit.put("unit_name", form.get("unit_name")).put("unit_short_name", form.getOrDefault("unit_short_name", ""))
                .put("is_default", "1".equals(form.get("is_default")) ? "1" : "0")
                .put("is_quantity_popup", "1".equals(form.get("is_quantity_popup")) ? "1" : "0");
        for (JSONObject product : state.where("product", "store_id", store, "unit_id", unit.optString("id"))) {
            product.put("unit_name", unit.optString("unit_short_name"));
        }
        return BackendServer.ok(message).put("unit_id", unit.optString("id")).put("device_mapped", "0");
    }

    private JSONObject updateUnit(Map<String, String> form) throws Exception {
        JSONObject unit = state.find("unit", "store_id", form.getOrDefault("store_id", ""), "id", form.getOrDefault("unit_id", ""));
        return unit == null ? BackendServer.fail("No such unit") : saveUnit(form, unit);
    }

    private JSONObject deleteUnit(Map<String, String> form) throws Exception {
        return delete(form, "unit", "id", form.getOrDefault("unit_id", ""), "unit");
    }
}
