/*
 * The backend stand-in's data: tables of rows held in memory, seeded with one company and its owner,
 * one store with two tills, and that store's catalogue (categories, products, a GST slab, a unit).
 * Row fields carry the names the app reads, all values as text.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static final String COMPANY_ID = "1001";
    public static final String OWNER_PASSWORD = "24680";
    public static final String OWNER_EMAIL = "owner@cornershop.test";

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public State() {
        insert("company", row("company_id", COMPANY_ID, "company_name", "Corner Shop", "gst_number", "123-456-789"));
        insert("employee", row("employee_id", "" + nextId("employee"), "company_id", COMPANY_ID,
                "name", "Olivia Owner", "email", OWNER_EMAIL, "phone", "021000111", "password", OWNER_PASSWORD,
                "role_id", "1", "is_owner", "1", "store_id", "1", "status", "1"));
        insert("store", row("store_id", "" + nextId("store"), "company_id", COMPANY_ID, "store_name", "Main Street",
                "store_email", "main@cornershop.test", "phone", "094000222", "address", "1 Main Street",
                "till", "1,2", "status", "1", "is_default_store", "1"));
        insert("gst", row("store_id", "1", "is_gst_enabled", "1", "is_gst_inclusive", "0"));
        insert("slab", row("id_slab", "" + nextId("slab"), "store_id", "1", "slab_rate", "15.0",
                "slab_position", "0", "is_default", "1"));
        insert("unit", row("id", "" + nextId("unit"), "store_id", "1", "unit_name", "One unit",
                "unit_short_name", "Unit", "is_default", "1", "is_quantity_popup", "0"));
        insert("category", row("category_id", "" + nextId("category"), "store_id", "1", "name", "Drinks",
                "color", "#FF5722", "is_active", "1", "is_pos", "1", "position", "0"));
        insert("category", row("category_id", "" + nextId("category"), "store_id", "1", "name", "Snacks",
                "color", "#4CAF50", "is_active", "1", "is_pos", "1", "position", "1"));
        product("1", "Coffee", "4.50", 0);
        product("1", "Tea", "3.50", 1);
        product("2", "Chips", "2.00", 0);
    }

    private void product(String categoryId, String name, String price, int position) {
        insert("product", row("id_product", "" + nextId("product"), "store_id", "1", "category_id", categoryId,
                "display_type", "1", "product_name", name, "description", "", "barcode", "",
                "gst_id", "1", "unit_id", "1", "gst", "1", "price", price, "quantity", "1", "active", "1",
                "is_pos", "1", "category_name", find("category", "category_id", categoryId).optString("name"),
                "is_mixed", "0", "is_gst_inclusive", "0", "is_add_on", "0", "gst_rate", "15.0",
                "non_gst_price", price, "gst_price", String.format("%.4f", Double.parseDouble(price) * 0.15), "unit_name", "Unit", "product_image", "",
                "drag_pos", "" + table("product").size(), "self_pos", "" + position));
    }

    /** A call from a till that another device has taken over since (set_new_device). */
    public boolean deviceMapped(java.util.Map<String, String> form) {
        JSONObject device = find("device", "store_id", form.getOrDefault("store_id", ""),
                "till_id", form.getOrDefault("till_id", ""));
        return device != null && !device.optString("device_id").equals(form.getOrDefault("device_id", ""));
    }

    public static JSONObject row(String... pairs) {
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                row.put(pairs[i], pairs[i + 1]);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return row;
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JSONObject insert(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    public int nextId(String table) {
        int id = ids.getOrDefault(table, 0) + 1;
        ids.put(table, id);
        return id;
    }

    /** The rows whose fields hold the given values (pairs of field, value). */
    public List<JSONObject> where(String table, String... pairs) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= pairs[i + 1].equals(row.optString(pairs[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    public JSONObject find(String table, String... pairs) {
        List<JSONObject> found = where(table, pairs);
        return found.isEmpty() ? null : found.get(0);
    }
}
