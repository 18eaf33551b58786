/*
 * Backend stand-in, GST and units: a store's GST settings, its slabs and its units of sale.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class GstApi {

    private final State state;

    GstApi(BackendServer server) {
        state = server.state;
        server.route("gst/get_gst_details", this::details);
        server.route("gst/add_gst_slab", this::addSlab);
        server.route("gst/get_unit_details", this::units);
        server.route("gst/add_unit", this::addUnit);
    }

    private JSONObject details(Map<String, String> form) throws Exception {
        String store = form.getOrDefault("store_id", "");
        JSONObject gst = state.find("gst", "store_id", store);
        if (gst == null) {
            gst = state.insert("gst", State.row("store_id", store, "is_gst_enabled", "1", "is_gst_inclusive", "0"));
        }
        return BackendServer.ok("GST details").put("respData", new JSONObject()
                .put("is_gst_enabled", gst.optString("is_gst_enabled"))
                .put("is_gst_inclusive", gst.optString("is_gst_inclusive"))
                .put("slab_list", new JSONArray(state.where("slab", "store_id", store))));
    }

    /** A new default slab takes the default from the others. */
    private JSONObject addSlab(Map<String, String> form) throws Exception {
        String store = form.getOrDefault("store_id", "");
        Double.parseDouble(form.getOrDefault("slab_rate", ""));
        if ("1".equals(form.get("is_default"))) {
            for (JSONObject slab : state.where("slab", "store_id", store)) {
                slab.put("is_default", "0");
            }
        }
        String id = "" + state.nextId("slab");
        state.insert("slab", State.row("id_slab", id, "store_id", store, "slab_rate", form.get("slab_rate"),
                "slab_position", form.getOrDefault("slab_position", "0"), "is_default", form.getOrDefault("is_default", "0")));
        return BackendServer.ok("Slab added").put("slab_id", id);
    }

    private JSONObject units(Map<String, String> form) throws Exception {
        return BackendServer.ok("Units").put("respData",
                new JSONArray(state.where("unit", "store_id", form.getOrDefault("store_id", ""))));
    }

    private JSONObject addUnit(Map<String, String> form) throws Exception {
        if (form.getOrDefault("unit_name", "").isEmpty()) {
            return BackendServer.fail("A unit needs a name");
        }
        String store = form.getOrDefault("store_id", "");
        if ("1".equals(form.get("is_default"))) {
            for (JSONObject unit : state.where("unit", "store_id", store)) {
                unit.put("is_default", "0");
            }
        }
        String id = "" + state.nextId("unit");
        state.insert("unit", State.row("id", id, "store_id", store, "unit_name", form.get("unit_name"),
                "unit_short_name", form.getOrDefault("unit_short_name", ""), "is_default", form.getOrDefault("is_default", "0"),
                "is_quantity_popup", form.getOrDefault("is_quantity_popup", "0")));
        return BackendServer.ok("Unit added").put("unit_id", id);
    }
}
