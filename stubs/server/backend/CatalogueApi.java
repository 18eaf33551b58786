/*
 * Backend stand-in, the catalogue: a store's categories and products with their add-ons.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class CatalogueApi {

    private final State state;

    CatalogueApi(BackendServer server) {
        state = server.state;
        server.route("api/category_listing", this::categories);
        server.route("api/product_listing", this::products);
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
}
