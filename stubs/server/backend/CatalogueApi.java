/*
 * Backend stand-in, the catalogue: a store's categories and products with their add-ons. Names of
 * categories and products, and barcodes, are unique within a store (letter case aside); deleting a
 * category deletes its products; a product's add-ons are the rows of "addon"; an uploaded product
 * picture is served back at images/<name>.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class CatalogueApi {

    /** Product fields as the app sends them, and the names the listing gives them back under. */
    private static final String[][] PRODUCT_FIELDS = {{"category_id", "category_id"}, {"name", "product_name"},
            {"desc", "description"}, {"price", "price"}, {"qty", "quantity"}, {"drag_pos", "drag_pos"},
            {"self_pos", "self_pos"}, {"display_type", "display_type"}, {"barcode", "barcode"},
            {"is_mixed", "is_mixed"}, {"is_active", "active"}, {"is_pos", "is_pos"}, {"is_add_on", "is_add_on"},
            {"is_gst_inclusive", "is_gst_inclusive"}, {"gst_rate", "gst_rate"}, {"gst_rate", "gst"},
            {"non_gst_price", "non_gst_price"}, {"gst_price", "gst_price"}, {"unit_name", "unit_name"},
            {"unit_id", "unit_id"}, {"gst_id", "gst_id"}, {"product_image", "product_image"}};

    private final State state;
    private final BackendServer server;

    CatalogueApi(BackendServer server) {
        this.server = server;
        state = server.state;
        server.route("api/category_listing", this::categories);
        server.route("api/product_listing", this::products);
        server.route("api/add_category", form -> mapped(form, () -> saveCategory(form, null)));
        server.route("api/update_category", form -> mapped(form, () -> saveCategory(form, category(form, form.get("category_id")))));
        server.route("api/delete_category", form -> mapped(form, () -> deleteCategories(form)));
        server.route("api/add_product", form -> mapped(form, () -> addProduct(form, new JSONObject(form))));
        server.route("api/update_product", form -> mapped(form, () -> updateProduct(form, new JSONObject(form))));
        server.route("api/delete_product", form -> mapped(form, () -> deleteProduct(form)));
        server.route("offline/product_sync", form -> mapped(form, () -> productSync(form)));
    }

    private JSONObject categories(Map<String, String> form) throws Exception {
        return BackendServer.ok("Categories").put("respData",
                new JSONArray(state.where("category", "store_id", form.getOrDefault("store_id", ""))));
    }

    private JSONObject products(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject product : state.where("product", "store_id", form.getOrDefault("store_id", ""))) {
            JSONObject row = new JSONObject(product.toString());
            row.put("add_on_products", new JSONArray(state.where("addon", "product_id", product.optString("id_product"))));
            list.put(row);
        }
        return BackendServer.ok("Products").put("respData", list);
    }

    private interface Change {
        JSONObject run() throws Exception;
    }

    /** A change from a till that another device has taken over is refused with device_mapped "1". */
    private JSONObject mapped(Map<String, String> form, Change change) throws Exception {
        if (state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        JSONObject reply = change.run();
        return reply.optString("status").equals("true") ? reply.put("device_mapped", "0") : reply;
    }

    private JSONObject category(Map<String, String> form, String id) {
        return state.find("category", "store_id", form.getOrDefault("store_id", ""), "category_id", id);
    }

    private static boolean taken(Iterable<JSONObject> rows, String field, String value, String idField, String ownId) {
        for (JSONObject row : rows) {
            if (row.optString(field).equalsIgnoreCase(value) && !row.optString(idField).equals(ownId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a category (row null) or changes one; a renamed category renames it on its products. */
    private JSONObject saveCategory(Map<String, String> form, JSONObject row) throws Exception {
        String store = form.getOrDefault("store_id", "");
        String name = form.getOrDefault("name", "").trim();
        if (row == null && form.containsKey("category_id")) {
            return BackendServer.fail("No such category");
        }
        if (name.isEmpty()) {
            return BackendServer.fail("A category needs a name");
        }
        String id = row == null ? "" + state.nextId("category") : row.optString("category_id");
        if (taken(state.where("category", "store_id", store), "name", name, "category_id", id)) {
            return BackendServer.fail("This category already exists");
        }
        if (row == null) {
            row = state.insert("category", State.row("category_id", id, "store_id", store));
        }
        row.put("name", name).put("color", form.getOrDefault("color", "#DC3F51B5"))
                .put("is_active", form.getOrDefault("is_active", "1")).put("is_pos", form.getOrDefault("is_pos", "1"))
                .put("position", form.getOrDefault("position", "0"));
        for (JSONObject product : state.where("product", "category_id", id)) {
            product.put("category_name", name);
        }
        return BackendServer.ok(form.containsKey("category_id") ? "Category updated" : "Category added").put("category_id", id);
    }

    /** category_id is one id or a comma list; each category goes with its products. */
    private JSONObject deleteCategories(Map<String, String> form) throws Exception {
        int deleted = 0;
        for (String id : form.getOrDefault("category_id", "").split(",")) {
            JSONObject row = category(form, id.trim());
            if (row != null) {
                state.table("category").remove(row);
                for (JSONObject product : state.where("product", "category_id", row.optString("category_id"))) {
                    removeProduct(product);
                }
                deleted++;
            }
        }
        return deleted == 0 ? BackendServer.fail("No such category") : BackendServer.ok("Category deleted");
    }

    private JSONObject addProduct(Map<String, String> form, JSONObject fields) throws Exception {
        JSONObject product = State.row("id_product", "" + state.nextId("product"), "store_id", form.getOrDefault("store_id", ""));
        String refused = saveProduct(product, fields);
        if (refused != null) {
            return BackendServer.fail(refused);
        }
        state.insert("product", product);
        return BackendServer.ok("Product added").put("product_id", product.optString("id_product"));
    }

    private JSONObject updateProduct(Map<String, String> form, JSONObject fields) throws Exception {
        JSONObject product = state.find("product", "store_id", form.getOrDefault("store_id", ""),
                "id_product", fields.optString("product_id"));
        if (product == null) {
            return BackendServer.fail("No such product");
        }
        String refused = saveProduct(product, fields);
        return refused != null ? BackendServer.fail(refused) : BackendServer.ok("Product updated");
    }

    /** Writes the sent fields on the row and replaces its add-ons; the reason when refused. */
    private String saveProduct(JSONObject product, JSONObject fields) throws Exception {
        String store = product.optString("store_id");
        String id = product.optString("id_product");
        JSONObject category = state.find("category", "store_id", store, "category_id", fields.optString("category_id"));
        if (fields.optString("name").trim().isEmpty()) {
            return "A product needs a name";
        }
        if (category == null) {
            return "No such category";
        }
        if (taken(state.where("product", "store_id", store), "product_name", fields.optString("name").trim(), "id_product", id)) {
            return "This product already exists";
        }
        if (!fields.optString("barcode").trim().isEmpty()
                && taken(state.where("product", "store_id", store), "barcode", fields.optString("barcode").trim(), "id_product", id)) {
            return "This barcode is already used";
        }
        for (String[] field : PRODUCT_FIELDS) {
            product.put(field[1], fields.optString(field[0]).trim());
        }
        product.put("category_name", category.optString("name"));
        if (fields.has("product_image_bytes")) {
            // an uploaded picture is kept here and served at images/<name>
            String name = id + "_" + fields.optString("product_image");
            state.table("image").removeAll(state.where("image", "name", name));
            state.insert("image", State.row("name", name, "data", fields.optString("product_image_bytes")));
            product.put("product_image", server.baseUrl() + "images/" + name);
        }
        if (product.optString("display_type").isEmpty()) {
            product.put("display_type", "0");
        }
        state.table("addon").removeAll(state.where("addon", "product_id", id));
        JSONArray addOns = new JSONArray(fields.optString("add_on_products", "[]").isEmpty() ? "[]" : fields.optString("add_on_products", "[]"));
        for (int i = 0; i < addOns.length(); i++) {
            JSONObject addOn = addOns.getJSONObject(i);
            state.insert("addon", State.row("product_id", id, "add_on_product_id", addOn.optString("add_on_product_id"),
                    "add_on_product_name", addOn.optString("add_on_product_name")));
        }
        return null;
    }

    /** product_id is one id or a comma list (the products deleted offline). */
    private JSONObject deleteProduct(Map<String, String> form) throws Exception {
        int deleted = 0;
        for (String id : form.getOrDefault("product_id", "").split(",")) {
            JSONObject product = state.find("product", "store_id", form.getOrDefault("store_id", ""), "id_product", id.trim());
            if (product != null) {
                removeProduct(product);
                deleted++;
            }
        }
        return deleted == 0 ? BackendServer.fail("No such product") : BackendServer.ok("Product deleted");
    }

    /** The product, its add-on rows, and its place among other products' add-ons. */
    private void removeProduct(JSONObject product) {
        String id = product.optString("id_product");
        state.table("product").remove(product);
        state.table("addon").removeAll(state.where("addon", "product_id", id));
        state.table("addon").removeAll(state.where("addon", "add_on_product_id", id));
    }

    /**
     * New products (add_products) get server ids, answered as [{"offline id": "new id"}]; changed
     * ones (update_products) are written over the stored rows. Refused rows are left out.
     */
    private JSONObject productSync(Map<String, String> form) throws Exception {
        JSONArray ids = new JSONArray();
        JSONArray added = new JSONArray(form.getOrDefault("add_products", "[]"));
        for (int i = 0; i < added.length(); i++) {
            JSONObject reply = addProduct(form, added.getJSONObject(i));
            if (reply.optString("status").equals("true")) {
                ids.put(new JSONObject().put(added.getJSONObject(i).optString("product_id"), reply.optString("product_id")));
            }
        }
        JSONArray updated = new JSONArray(form.getOrDefault("update_products", "[]"));
        for (int i = 0; i < updated.length(); i++) {
            updateProduct(form, updated.getJSONObject(i));
        }
        return BackendServer.ok("Products synced").put("product_id", ids);
    }
}
