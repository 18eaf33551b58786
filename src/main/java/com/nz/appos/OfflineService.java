/*
 * Runs the two-way sync between the local database and the up-link on a background IntentService.
 * Each intent carries an action extra that picks the pending rows to read, such as unsynced
 * transactions or products and categories with a pending status. Those rows are turned into JSON
 * strings and posted through callService. The reply reaches onTaskCompleted under the same tag
 * string, where it marks transactions synced, removes rows deleted offline, swaps offline ids for
 * up-link ids, or rebuilds the category and product tables. Some replies chain further work, and
 * the RUNNING preference and static isIntentServiceRunning flag are cleared when a chain ends or
 * fails.
 */
package com.nz.appos;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link IntentService} that syncs offline transactions, products and categories
 * with the up-link and refreshes the local inventory from it.
 */
public class OfflineService extends IntentService implements OnTaskCompleted {
    /**
     * Fetched from the application object at the start of every onHandleIntent. Every other method
     * in this class reads it without fetching it, so none of them can run usefully before an
     * intent has been handled.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Raised while an intent is handled and cleared by onDestroy, invalidate, notifyUser and the
     * finish and failure paths of the product sync. Being static, it is one flag for the whole
     * process rather than one per service instance.
     */
    public static boolean isIntentServiceRunning = false;

    /**
     * Type keys for updateDatabase, which switches on these exact strings to pick the table that a
     * single row is reinserted into.
     */
    private String singleCategory = "single_category";
    private String singleProduct = "single_product";

    /**
     * Values of the action extra read by onHandleIntent. ACTION_UPDATE_PRD also serves as the tag
     * for a full product push, because callService checks apiValue against it to choose the
     * endpoint.
     */
    public static final String ACTION_TXN = "offline_transactions";
    public static final String ACTION_DEL_PRD = "offline_delete_product";
    public static final String ACTION_SYNC_PRD = "offline_sync_product";
    public static final String ACTION_UPDATE_PRD = "offline_update_product";
    public static final String ACTION_DEL_CAT = "offline_delete_category";
    public static final String ACTION_SYNC_CAT = "offline_sync_category";
    public static final String ACTION_GET_CAT = "get_category";
    public static final String ACTION_GET_PRD = "get_product";

    /**
     * based on the number of products that can fit in a single screen
     */
    private final int PROD_SIZE = 24;

    /**
     * Drag positions handed out during one getAllProduct run, so that two products from the same
     * reply never share a slot. It is rebuilt at the start of each run and set back to null at its
     * end.
     */
    private ArrayList<Integer> dragPosList = null;

    /**
     * Transactions serialised by the last getTxnList call. When the save reply succeeds,
     * updateTransactionDetails marks exactly these rows as synced and then replaces the list with
     * an empty one.
     */
    private ArrayList<TransactionItemSetter> sentTxnList = new ArrayList<>();

    /**
     * IntentService needs a name for its worker thread. Queued intents are handled one at a time
     * on that thread, so the handlers below never run side by side.
     */
    public OfflineService() {
        super("OfflineService");
    }

    /**
     * Queues an action for this service; onTaskCompleted also uses it to chain the product sync.
     * The action string goes under the same extra key that onHandleIntent reads.
     */
    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, OfflineService.class);
        intent.putExtra("action", action);
        context.startService(intent);
    }

    /**
     * Clears the running flag when the service is torn down, which an IntentService does on its
     * own once its queue of intents is empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isIntentServiceRunning = false;
    }

    /**
     * this function is called when action is fired
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The flag is raised for every handled intent; the check only avoids writing a value that
        // is already set.
        if (!isIntentServiceRunning) {
            isIntentServiceRunning = true;
        }
        // Re-read on every intent because each helper in this class relies on the field and none
        // of them fetches the helper itself.
        databaseHelper = ((MainApplication) getApplicationContext()).getDatabaseHelper();

        if (intent != null) {
            // The action extra must be present, as startAction guarantees; a switch on a null
            // string throws a NullPointerException.
            String action = intent.getStringExtra("action");
            switch (action) {
                case ACTION_TXN:
                     /*sync the transaction to up-link*/
                    String resp = getTxnList();
                    // getTxnList also stores the rows it serialised in sentTxnList, which the save
                    // reply later marks as synced, so it must run before callService builds the
                    // request.
                    if (resp != null) {
                        callService("offline/save_transaction", resp);
                    }
                    break;
                case ACTION_GET_CAT: // fetch category from up-link
                    // No payload object is passed: for the listing tags callService builds every
                    // parameter from preferences alone.
                    callService("api/category_listing", null);
                    break;
                case ACTION_GET_PRD: // fetch product from up-link
                    callService("api/product_listing", null);
                    break;
                case ACTION_DEL_PRD:
                    /*delete the product from up-link which was deleted offline*/
                    String requestParam = getDeletedProduct();
                    // getDeletedProduct joins the ids of status 3 rows with commas, so an empty
                    // string means nothing is pending and no request is sent.
                    if (requestParam != null && !requestParam.equalsIgnoreCase("")) {
                        callService("api/delete_product", requestParam);
                    }
                    break;
                case ACTION_SYNC_PRD:
                    /*sync the product to up-link as it was modified or is new*/
                    String requestPrd[] = new String[2];
                    // If building the lists fails, both fall back to empty JSON arrays. The sync
                    // is still posted, so its reply still reaches onTaskCompleted, which sends
                    // DISMISS and clears the running state.
                    try {
                        requestPrd = getProduct("offline/product_sync");
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestPrd[0] = "[]";
                        requestPrd[1] = "[]";
                    }
                    callService("offline/product_sync", requestPrd);
                    break;
                case ACTION_UPDATE_PRD:
                    // Pushes every product in the table, not only the pending ones; see
                    // updateProductsOnline.
                    updateProductsOnline();
                    break;
                case ACTION_DEL_CAT:
                    /*delete the category from up-link which was deleted offline*/
                    String requestParamCat = getDeletedCategory();
                    // getDeletedCategory returns the comma-joined ids of status 3 categories; an
                    // empty result skips the call.
                    if (requestParamCat != null && !requestParamCat.equalsIgnoreCase("")) {
                        callService("api/delete_category", requestParamCat);
                    }
                    break;
                case ACTION_SYNC_CAT:
                    /*sync the category to up-link as it was modified or is new*/
                    String requestCat[] = new String[2];
                    // Status 1 rows become add_category and status 2 rows become update_category.
                    try {
                        requestCat = getCategory();
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCat[0] = "[]";
                        requestCat[1] = "[]";
                    }
                    // The reply to this request starts ACTION_SYNC_PRD from onTaskCompleted, so
                    // products are sent after the category ids they reference have been swapped.
                    // The only exceptions are the device_mapped early return and a parse failure.
                    callService("offline/category_sync", requestCat);
                    break;

            }

        }
    }

    /**
     * returns the new and the updated categories as json array strings
     */
    private String[] getCategory() throws Exception {

        JSONArray add_cat = new JSONArray();
        JSONArray update_cat = new JSONArray();
        // For this tag fetchValuesFromDB reads only categories with status 1 or 2. The raw cast
        // works because the query returns category rows for CATEGORY_DETAILS.
        ArrayList<CategorySetter> arrayList = (ArrayList) fetchValuesFromDB("offline/category_sync");

        // Status 1 marks a category created offline and status 2 one edited offline. No other
        // status comes back from this query, so each row lands in exactly one list.
        for (CategorySetter categorySetter : arrayList) {
            if (categorySetter.getStatus() == 1) {
                add_cat.put(getCategoryJson(categorySetter));
            } else if (categorySetter.getStatus() == 2) {
                update_cat.put(getCategoryJson(categorySetter));
            }
        }
        // Index 0 is the add list and index 1 the update list; callService reads them back in that
        // order into add_category and update_category.
        String[] requests = new String[2];
        requests[0] = add_cat.toString();
        requests[1] = update_cat.toString();
        return requests;
    }

    /**
     * return json object containing category object if exist
     */
    private JSONObject getCategoryJson(CategorySetter categorySetter) {
        // Flags are sent as the strings 1 or 0 and the position as text. This matches how
        // getAllCategory reads them back, with string compares and parseInt.
        JSONObject category = new JSONObject();
        try {
            category.put("category_id", categorySetter.getCategoryId());
            category.put("name", categorySetter.getCategory_name());
            category.put("color", categorySetter.getCategory_color());
            category.put("is_active", (categorySetter.isActiveEnabled() ? 1 : 0) + "");
            category.put("is_pos", (categorySetter.isPosButtonEnabled() ? 1 : 0) + "");
            category.put("position", categorySetter.getCategoryPosition() + "");
        } catch (Exception e) {
            // A failed put leaves a partly filled object, and that object is still added to the
            // request.
            e.printStackTrace();
        }
        return category;
    }

    /*returns the product json arrays*/
    private String[] getProduct(String tag) throws Exception {


        JSONArray add_prd = new JSONArray();
        JSONArray update_prd = new JSONArray();

        // Which rows come back depends on the tag. offline/product_sync reads status 1 or 2 rows,
        // and offline_update_product reads every product.
        ArrayList<ProductSetter> arrayList = (ArrayList) fetchValuesFromDB(tag);

        for (ProductSetter productSetter : arrayList) {
            // For a full push every product goes into the update list whatever its status, and the
            // add list stays as [].
            if (tag.equalsIgnoreCase("offline_update_product"))
                update_prd.put(getProductJson(productSetter));
            else {
                // Status 1 means created offline and 2 edited offline. Rows with any other status
                // are not returned for this tag, so nothing is dropped here.
                if (productSetter.getStatus() == 1)
                    add_prd.put(getProductJson(productSetter));
                else if (productSetter.getStatus() == 2)
                    update_prd.put(getProductJson(productSetter));
            }
        }

        String[] requests = new String[2];
        requests[0] = add_prd.toString();
        requests[1] = update_prd.toString();
        return requests;
    }

    /**
     * return json object containing product object if exist
     */
    private JSONObject getProductJson(ProductSetter productSetter) {
        JSONObject product = new JSONObject();
        try {
            // Ids and most numbers go in as strings, while price and qty are added as the getters
            // return them.
            product.put("product_id", productSetter.getProductId() + "");
            product.put("category_id", productSetter.getCategoryId() + "");
            product.put("name", productSetter.getProduct_name());
            product.put("desc", productSetter.getDescription());
            product.put("price", productSetter.getPrice());
            product.put("qty", productSetter.getQuantity());

            /*positions and display for product*/
            product.put("drag_pos", productSetter.getDragPosition() + "");
            // self_pos is the slot within the product's category and drag_pos the slot across all
            // products; setSelfPosition and setDragPosition assign them.
            product.put("self_pos", productSetter.getSelfPosition() + "");
            product.put("display_type", productSetter.getDisplayType() + "");
            product.put("barcode", productSetter.getBarcodeData());
            product.put("is_mixed", (productSetter.isMixed() ? 1 : 0) + "");
            product.put("is_active", (productSetter.isActiveEnabled() ? 1 : 0) + "");
            product.put("is_pos", (productSetter.isPosEnabled() ? 1 : 0) + "");
            product.put("is_gst_inclusive", (productSetter.isGstInclusive() ? 1 : 0) + "");
            product.put("gst_rate", productSetter.getGstRate() + "");
            product.put("non_gst_price", productSetter.getNonGstPrice() + "");
            product.put("gst_price", productSetter.getGstPrice() + "");
            product.put("unit_name", productSetter.getUnitName());
            product.put("unit_id", productSetter.getUnitId() + "");
            product.put("gst_id", productSetter.getGstId() + "");
            /*this is add on product and other products ids*/
            product.put("is_add_on", (productSetter.isAddOn() ? 1 : 0) + "");
            // The add-ons go in as a JSON string built by getAddOnsArray, not as a nested array,
            // so the receiver finds JSON text inside this field.
            product.put("add_on_products", getAddOnsArray(productSetter.getProductId()));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * return the add ons of the product as a json array string
     */
    private String getAddOnsArray(int id) {
        // Each entry pairs the parent product id with one add-on id and name, read from the add-on
        // rows for that product. A product without add-ons yields [].
        JSONArray addOn = null;
        ArrayList<AddOnSetter> addOnSetters = this.getAddOns(id);
        try {
            addOn = new JSONArray();
            for (int i = 0; i < addOnSetters.size(); i++) {
                JSONObject subOn = new JSONObject();
                subOn.put("product_id", addOnSetters.get(i).getProductId());
                subOn.put("add_on_product_id", addOnSetters.get(i).getAddOnId());
                subOn.put("add_on_product_name", addOnSetters.get(i).getAddOnName());
                addOn.put(subOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addOn.toString() + "";
    }

    private ArrayList<AddOnSetter> getAddOns(int id) {
        // Reads the add-on rows whose product_id column equals the given id.
        ArrayList<AddOnSetter> finalAddOnItems = (ArrayList<AddOnSetter>)
                databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", new String[]{id + ""}, null, null, null,
                        null);
        return finalAddOnItems;
    }

    /*call the up-link api with the parameters of the given action*/
    public void callService(String apiValue, Object object) {
        // The tag offline_update_product is posted to the same offline/product_sync endpoint as
        // the pending-only sync but keeps its own tag. Every other apiValue is appended to the
        // base URL unchanged.
        String requestUrl = WSConstants._BASE_URL;
        if (apiValue.equalsIgnoreCase(ACTION_UPDATE_PRD)) {
            apiValue = "offline_update_product";
            requestUrl = requestUrl + "offline/product_sync";
        } else {
            requestUrl = requestUrl + apiValue;
        }

        // Every request carries user_id and store_id. store_id is stored as an int and turned into
        // text here, because the parameter map holds only strings.
        HashMap<String, String> postParams = new HashMap<String, String>();
        Preferences preferences = new Preferences().getInstance(this);

        // The apiValue, not the URL, selects the parameters and is passed on as the tag that
        // onTaskCompleted switches on. An apiValue with no case sends an empty parameter map.
        switch (apiValue) {
            case "api/category_listing":
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                break;
            case "api/product_listing":
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("company_id", preferences.getString("company_id") + "");
                break;
            case "offline/save_transaction":
                // Each case casts the object to the type its caller passed. Here it must be the
                // array string from getTxnList, or the cast throws ClassCastException.
                String pairs = (String) object;
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("till_id", preferences.getString("TILL_NO") + "");
                postParams.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                postParams.put("txn_list", pairs);
                break;
            case "api/delete_product":
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("till_id", preferences.getString("TILL_NO") + "");
                postParams.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                // A comma-separated id list from getDeletedProduct, for example 5,9,12.
                postParams.put("product_id", (String) object);
                break;
            case "offline/product_sync":
            case "offline_update_product": {
                // Two-element array from getProduct: index 0 becomes add_products and index 1
                // update_products. Both tags share this case, so a full push sends the same fields
                // as a pending sync.
                String requestPrd[] = (String[]) object;
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("till_id", preferences.getString("TILL_NO") + "");
                postParams.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                postParams.put("company_id", preferences.getString("company_id") + "");
                postParams.put("add_products", requestPrd[0]);
                postParams.put("update_products", requestPrd[1]);
            }
            break;
            case "api/delete_category":
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("till_id", preferences.getString("TILL_NO") + "");
                postParams.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                postParams.put("category_id", (String) object);
                break;
            case "offline/category_sync": {
                // Two-element array from getCategory, read in the same index order as the product
                // case.
                String requestCat[] = (String[]) object;
                postParams.put("user_id", preferences.getString("user_id"));
                postParams.put("store_id", preferences.getInt("store_id") + "");
                postParams.put("till_id", preferences.getString("TILL_NO") + "");
                postParams.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                postParams.put("add_category", requestCat[0]);
                postParams.put("update_category", requestCat[1]);
            }
            break;
        }

        // The handler receives this service as its completion listener and apiValue as the tag
        // that comes back with the reply.
        OkHttpHandler asyncTask = new OkHttpHandler(this, this, postParams, apiValue);
        asyncTask.setProgressFlag(false);//set progress visible or not
        asyncTask.execute(requestUrl);
    }

    /**
     * @return json array string of the unsynced transactions
     */
    private String getTxnList() {
        // On any failure the empty string is returned and sentTxnList becomes empty, so a later
        // success reply marks nothing as synced.
        String responseTxn = "", responseSplit = "";
        String[] resp = {responseTxn, responseSplit};
        ArrayList<TransactionItemSetter> sent = new ArrayList<>();
        try {
            // Only rows with txn_sync 0 and transaction_status 1 are read, that is completed
            // transactions not yet sent.
            ArrayList<TransactionItemSetter> arrayList = (ArrayList) fetchValuesFromDB("offline/save_transaction");
            JSONArray array = new JSONArray();
            for (TransactionItemSetter setter : arrayList) {
                // jsonTxnString returns text, so each array element is a JSON string holding one
                // transaction object, not a nested object.
                array.put(jsonTxnString(setter));
            }
            responseTxn = array.toString();
            // The serialised rows are kept so that the synced flag is later set only on what this
            // request actually carried.
            sent = arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sentTxnList = sent;
        return responseTxn;
    }

    //function returns the database records for the given action
    public Object fetchValuesFromDB(String action) {
        // An unknown action keeps code -1 and returns this empty list, so callers that iterate the
        // result do nothing.
        Object object = new ArrayList<TransactionItemSetter>();
        int code = -1;
        // The first switch maps an API tag to a query code and the second runs the matching query.
        // Add a case to both when adding a new kind of pending data.
        switch (action) {
            case "offline/save_transaction":
                code = 0;
                break;
            case "api/delete_product":
                code = 1; // api will be called to sync the delete function
                break;
            case "offline/product_sync":
                code = 2; // api will be called to sync  new products to uplink
                break;
            case "offline_update_product":
                code = 3; // api will be called to sync all products to uplink
                break;
            case "api/delete_category":
                code = 4; // delete offline category from uplink
                break;
            case "offline/category_sync":
                code = 5; // new category sync to uplink
                break;
        }


        switch (code) {
            case 0:
                // Status values in the product and category tables: 1 is created offline, 2 edited
                // offline, 3 deleted offline, and 0 is set once the up-link id has been applied.
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null, "txn_sync=? AND transaction_status=?", new String[]{0 + "", 1 + ""}, null, null, null,
                        null);
                break;
            case 1:
                // Products deleted offline stay in the table with status 3 until deleteProduct
                // removes them after the up-link confirms.
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                        null, "status=?", new String[]{3 + ""}, null, null, null,
                        null);
                break;
            case 2:
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                        null, "status=? OR status=?", new String[]{1 + "", 2 + ""}, null, null, null,
                        null);
                break;
            case 3:
                // No where clause: every product row, whatever its status.
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                        null, null, null, null, null, null,
                        null);
                break;
            case 4:
                // Categories deleted offline stay in the table until deleteCategory removes them
                // after the delete reply.
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                        null, "stutus=?", new String[]{3 + ""}, null, null, null,
                        null);
                break;
            case 5:
                object = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                        null, "stutus=? OR stutus=?", new String[]{1 + "", 2 + ""}, null, null, null,
                        null);
                break;
        }
        return object;
    }

    /**
     * returns the invoice items of the transaction as a json array string
     */
    private String jsonInvoiceString(String txn_no) {

        // Invoice lines are looked up by transaction number; a failing lookup gives an empty list
        // and therefore [].
        ArrayList<TaxInvoiceItemSetter> invMap = this.getInvoiceList(txn_no);
        JSONArray mainInvObj = new JSONArray();

        new Preferences().getInstance(this);
        try {
            for (int i = 0; i < invMap.size(); i++) {
                TaxInvoiceItemSetter inv = invMap.get(i);
                JSONObject subInvObj = new JSONObject();
                // Most fields become text by appending an empty string, which also turns a null
                // getter result into the text null.
                subInvObj.put("item_name", inv.getmItemName() + "");
                subInvObj.put("item_desc", inv.getmItemDescription() + "");
                subInvObj.put("unit_cost", inv.getEach() + "");
                subInvObj.put("quantity", inv.getmQuantity() + "");
                subInvObj.put("category_name", inv.getCategoryName() + "");
                subInvObj.put("category_color", inv.getCategoryColor() + "");
                subInvObj.put("gst_total", inv.getmGstTotal() + "");
                subInvObj.put("gst_part", inv.getGstPart() + "");
                subInvObj.put("non_gst_price", inv.getmUnitCost() + "");
                subInvObj.put("gst_rate", inv.getGstRate() + "");
                subInvObj.put("gst_status", (inv.isGstEnabled() ? 1 : 0) + "");
                subInvObj.put("txn_no", inv.getTransactionNo());
                subInvObj.put("unit_name", inv.getUnitName() + "");
                subInvObj.put("total_amt", inv.getmTotal() + "");
                subInvObj.put("product_id", inv.getProductId());
                subInvObj.put("group_id", inv.getGroupId());
                /*add on products*/
                subInvObj.put("isAddOn", inv.isAddOn());
                // The object is added as an element, so the returned text is a JSON array of
                // invoice line objects.
                mainInvObj.put(subInvObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainInvObj.toString();
    }

    /**
     * returns arraylist of invoice items list
     */
    private ArrayList<TaxInvoiceItemSetter> getInvoiceList(String txn_no) {

        // Starts as an empty list so that a failing query still returns something the caller can
        // iterate.
        ArrayList<TaxInvoiceItemSetter> invMap = new ArrayList<>();
        try {
            invMap = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT,
                    null, "transaction_no=?", new String[]{txn_no + ""}, null, null, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return invMap;
    }


    /*json string of transaction to send to uplink*/
    private String jsonTxnString(TransactionItemSetter transactionItemSetter) {
        // Builds one transaction record. Its invoice_list and split_items fields are themselves
        // JSON text, so the server receives nested JSON as string values.
        JSONObject mainObject = new JSONObject();
        new Preferences().getInstance(this);
        try {
            mainObject.put("txn_no", transactionItemSetter.getTransactionNo());
            mainObject.put("gateway_ref_no", transactionItemSetter.getGatewayRefNo());
            mainObject.put("roundOffAmt", transactionItemSetter.getRoundOffAmt());
            mainObject.put("increment_id", transactionItemSetter.getPosmateIncrementId());
            // A split transaction is reported as payment mode 5 whatever its stored mode.
            // Otherwise the stored mode is sent as text.
            mainObject.put("payment_mode", ((transactionItemSetter.isSplitPerformed() == true ? 5 : transactionItemSetter.getTransactionMode()) + ""));

            mainObject.put("txn_time", transactionItemSetter.getDate());
            mainObject.put("txn_date", transactionItemSetter.getTime());

            mainObject.put("txn_status", transactionItemSetter.getTransactionStatus() + "");
            mainObject.put("total_tip", transactionItemSetter.getTipAmount() + "");
            mainObject.put("total_paid", transactionItemSetter.getPaidAmount() + "");
            mainObject.put("total_amt", transactionItemSetter.getTotalAmount() + "");
            mainObject.put("total_gst_amt", transactionItemSetter.getGst() + "");
            mainObject.put("exc_gst_amt", transactionItemSetter.getExcGst() + "");

            // paid_amt carries the same value as total_paid.
            mainObject.put("paid_amt", transactionItemSetter.getPaidAmount() + "");
            mainObject.put("country", transactionItemSetter.getCountryCode() + "");
            mainObject.put("txn_customer_receipt", transactionItemSetter.getEmailBody() + "");
            mainObject.put("txn_merchant_receipt", transactionItemSetter.getReceiptBody() + "");
            mainObject.put("company_name", transactionItemSetter.getCompanyName() + "");
            mainObject.put("gst_no", transactionItemSetter.getGstNo() + "");
            mainObject.put("channel", transactionItemSetter.getChannel() + "");
            //amount tender and change-amount
            mainObject.put("amount_tender", transactionItemSetter.getTenderAmt());
            mainObject.put("change_amount", transactionItemSetter.getChangeAmt());


            mainObject.put("total_discount_amt", transactionItemSetter.getDiscountAmt() + "");

            /*merging invoice and split lists in one object*/
            mainObject.put("invoice_list", jsonInvoiceString(transactionItemSetter.getTransactionNo()));
            // Split rows are matched by the same transaction number; a transaction without splits
            // sends [].
            mainObject.put("split_items", jsonSplitString(fetchSplitList(transactionItemSetter.getTransactionNo())));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainObject.toString() + "";
    }

    /**
     * @param transactionNo
     * @return arraylist of split bill for the current transaction specified
     */
    private ArrayList<SplitSetter> fetchSplitList(String transactionNo) {
        // The empty list is replaced by the query result, so the returned list is exactly what the
        // split table holds for this transaction number.
        ArrayList<SplitSetter> setterArrayList = new ArrayList<>();
        setterArrayList = (ArrayList<SplitSetter>) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "transaction_no=?", new String[]{transactionNo + ""}, null, null, null,
                null);
        return setterArrayList;
    }

    /**
     * @param splitSetters -- this is a method converting split list into json object string
     * @return split_items json object list
     */
    private String jsonSplitString(ArrayList<SplitSetter> splitSetters) {
        // Each split row becomes one object with its flags as 1 or 0 and its amounts as text. An
        // empty list yields [].
        JSONArray splitList = new JSONArray();

        try {
            new Preferences().getInstance(this);

            for (int i = 0; i < splitSetters.size(); i++) {
                SplitSetter splitSetter = splitSetters.get(i);
                JSONObject split = new JSONObject();
                split.put("split_id", splitSetter.getId() + "");
                split.put("split_amt", splitSetter.getSplitAmt() + "");
                split.put("is_fix", (splitSetter.isFix() ? 1 : 0) + "");
                split.put("is_paid", (splitSetter.isPaid() ? 1 : 0) + "");
                split.put("tip_amt", splitSetter.getTipAmt() + "");
                split.put("txn_no", splitSetter.getTransactionNo() + "");
                split.put("mode", splitSetter.getTransactionMode() + "");
                //roundoff, unique incrementor and gateway reference
                split.put("gateway_ref_no", splitSetter.getGatewayRefNo());
                split.put("increment_id", splitSetter.getPosmateIncrementId());
                split.put("roundOffAmt", splitSetter.getRoundOffAmt());
                split.put("chanel", splitSetter.getChannel());//mark payment channel
                //amount tender and change amount
                split.put("amount_tender", splitSetter.getTenderAmt());
                split.put("change_amount", splitSetter.getChangeAmt());

                splitList.put(split);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return splitList.toString() + "";
    }

    /*reset the running status*/
    public void invalidate() {
        // Used when a reply reports device_mapped as 1. The running state is cleared and the rest
        // of the reply is ignored, so nothing is marked synced, deleted or remapped.
        Preferences preferences = new Preferences().getInstance(this);
        preferences.putBoolean("RUNNING", false);
        isIntentServiceRunning = false;
    }

    @Override
    public void onTaskCompleted(String response, String tag) throws Exception {
        // The response must be JSON text; a parse error drops to the catch, which clears the
        // running state for every tag.
        try {
            JSONObject root = new JSONObject(response);
            // There are three outcomes. Status true handles the reply by tag, any other status
            // value cleans up, and a missing status clears only the listing tables.
            if (root.has("status")) {
                if (root.optString("status").equalsIgnoreCase("true")) {
                    // The offline_update_product tag has no case here, so a successful full push
                    // only passes through the checks after this if.
                    switch (tag) {

                        case "offline/save_transaction":
                            // device_mapped equal to 1 stops processing through invalidate. The
                            // return also skips the chained actions at the end of this method.
                            if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                invalidate();
                                return;
                            } else
                                updateTransactionDetails();
                            break;
                        case "api/delete_product":
                            if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                invalidate();
                                return;
                            } else
                                deleteProduct();
                            break;
                        case "offline/product_sync": {
                            /*check if the device is mapped or not**/
                            if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                invalidate();
                                return;
                            } else
                                updateProduct(root);
                            // updateProduct always ends the sync with a DISMISS broadcast and
                            // clears RUNNING, on success, on an empty mapping and on failure.
                            break;
                        }

                        /**
                         * get category from up-link
                         */
                        case "api/category_listing": {
                            // Replaces the local category table with the listed categories;
                            // nothing is chained afterwards.
                            getAllCategory(root);
                            break;
                        }
                        /**
                         * get product from up-link
                         */
                        case "api/product_listing": {
                            // getAllProduct rebuilds the product table, pushes it back with
                            // updateProductsOnline and then calls notifyUser.
                            getAllProduct(root);
                            break;
                        }
                        case "api/delete_category":
                            if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                invalidate();
                                return;
                            } else
                                deleteCategory();
                            break;
                        case "offline/category_sync":
                            if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                invalidate();
                                return;
                            } else
                                updateCategory(root);
                            break;
                    }
                } else {
                    // A failed listing empties the matching local table, so no rows from an
                    // earlier refresh remain.
                    if (tag.equalsIgnoreCase("api/category_listing"))
                        databaseHelper.deleteTableData("category");
                    else if (tag.equalsIgnoreCase("api/product_listing"))
                        databaseHelper.deleteTableData("product");
                    else if (tag.equalsIgnoreCase("offline/product_sync")) {
                        // A failed product sync sends the DISMISS broadcast to listeners and
                        // clears the running state. Other sync tags change nothing here.
                        Intent i = new Intent();
                        i.setAction("DISMISS"); // A string containing action name
                        sendBroadcast(i);
                        Preferences preferences = new Preferences().getInstance(this);
                        preferences.putBoolean("RUNNING", false);
                        isIntentServiceRunning = false;
                    }

                }
            } else {
                // Without a status field only the listing tables are cleared, and the sync tags
                // leave the database as it was.
                if (tag.equalsIgnoreCase("api/category_listing"))
                    databaseHelper.deleteTableData("category");
                else if (tag.equalsIgnoreCase("api/product_listing"))
                    databaseHelper.deleteTableData("product");
            }

            // Reached for every tag unless a device_mapped early return was taken. The product
            // sync is left out because its own handlers have already ended the sync.
            if (!tag.equalsIgnoreCase("offline/product_sync")) {
                // A category sync reply starts the product sync, so products are sent after their
                // categories have up-link ids. This happens even when the category reply reported
                // failure.
                if (tag.equalsIgnoreCase("offline/category_sync"))
                    startAction(OfflineService.this, ACTION_SYNC_PRD);
                // The product listing ends the inventory refresh with the DISMISS_INVENTORY_SYNC
                // broadcast. getAllProduct has already sent it too, so a successful listing sends
                // it twice.
                if (tag.equalsIgnoreCase("api/product_listing"))
                    notifyUser();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A product sync failure also sends DISMISS. Every tag then clears RUNNING and the
            // flag below.
            if (tag.equalsIgnoreCase("offline/product_sync")) {
                Intent i = new Intent();
                i.setAction("DISMISS"); // A string containing action name
                sendBroadcast(i);
                Preferences preferences = new Preferences().getInstance(this);
                preferences.putBoolean("RUNNING", false);
                isIntentServiceRunning = false;
            }
            Preferences preferences = new Preferences().getInstance(this);
            preferences.putBoolean("RUNNING", false);
            isIntentServiceRunning = false;
        }
    }

    //get all product - parse all products -- fetch parent category of particular product
    private void getAllProduct(JSONObject rootObject) {
        try {
            ArrayList<ProductSetter> productSetters = new ArrayList<>();
            // A fresh list for each run, so drag positions from an earlier refresh do not count as
            // taken.
            dragPosList = new ArrayList<>();
            // Both the product and add-on tables are cleared only when respData is present. A
            // reply without it keeps the old rows, and they are still pushed back below.
            if (rootObject.has("respData")) {
                //delete all from other tables as we have to add all records
                databaseHelper.deleteTableData("product");
                //perform deletion of addon products
                databaseHelper.deleteTableData("addon_product");
                // Each product is parsed in its own try, so one bad record is skipped and the rest
                // still load.
                for (int i = 0; i < rootObject.optJSONArray("respData").length(); i++) {
                    try {
                    ProductSetter productSetter = new ProductSetter();
                    JSONObject jsonObject = rootObject.optJSONArray("respData").optJSONObject(i);
                    // id_product, category_id and display_type must parse as integers. A missing
                    // or empty value throws, and that record is skipped.
                    productSetter.setProductId(Integer.parseInt(jsonObject.optString("id_product")));
                    productSetter.setCategoryId(Integer.parseInt(jsonObject.optString("category_id")));
                    productSetter.setProduct_name(jsonObject.optString("product_name"));
                    productSetter.setDescription(jsonObject.optString("description"));
                    //get barcode
                    productSetter.setBarcodeData(jsonObject.optString("barcode"));
                    //check for gst
                    if (jsonObject.optString("gst_id").equalsIgnoreCase("")) {
                        // Empty strings mark absent numeric fields; each of them becomes 0 instead
                        // of reaching parseInt or parseDouble.
                        productSetter.setGstId(0);
                    } else {
                        productSetter.setGstId(Integer.parseInt(jsonObject.optString("gst_id")));
                    }
                    //check for unit
                    if (jsonObject.optString("unit_id").equalsIgnoreCase("")) {
                        productSetter.setUnitId(0);
                    } else {
                        productSetter.setUnitId(Integer.parseInt(jsonObject.optString("unit_id")));
                    }

                    if (jsonObject.optString("gst").equalsIgnoreCase("")) {
                        productSetter.setGstRate(0.00);
                    } else {
                        productSetter.setGstRate(Double.parseDouble(jsonObject.optString("gst")));
                    }

                    /*price and discount cases*/
                    if (jsonObject.optString("price").equalsIgnoreCase("")) {
                        productSetter.setPrice("0");
                    } else {
                        // The price goes through Double before it is stored as text, so a reply of
                        // 12 is stored as 12.0.
                        productSetter.setPrice("" + Double.parseDouble(jsonObject.optString("price")));
                    }
                    if (jsonObject.optString("quantity").equalsIgnoreCase("")) {
                        productSetter.setQuantity("0");

                    } else {
                        // Quantity is kept as the reply's text without parsing.
                        productSetter.setQuantity(jsonObject.optString("quantity"));

                    }
                    productSetter.setDisplayType(Integer.parseInt(jsonObject.optString("display_type")));
                    productSetter.setActiveEnabled(jsonObject.optString("active").equalsIgnoreCase("1"));
                    productSetter.setPosEnabled(jsonObject.optString("is_pos").equalsIgnoreCase("1"));
                    //perform task for category
                    productSetter.setCategory_name(jsonObject.optString("category_name"));
                    //get mixed product
                    productSetter.setMixed(jsonObject.optString("is_mixed").equalsIgnoreCase("1"));
                    productSetter.setGstInclusive(jsonObject.optString("is_gst_inclusive").equalsIgnoreCase("1"));
                    // The color is taken from a local category with the same name, so it depends
                    // on the category table already being filled. When no row matches, a fixed
                    // default color string is used.
                    ArrayList<CategorySetter> categories = (ArrayList<CategorySetter>)
                            databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{"" + productSetter.getCategory_name()}, null, null, null,
                                    null);

                    if (categories.size() != 0)
                        productSetter.setCategoryColor(categories.get(0).getCategory_color());
                    else
                        productSetter.setCategoryColor("#DC3F51B5");
                    // The add-on rows for this record are inserted next, whether or not the
                    // product itself is an add-on.
                    productSetter.setAddOn(jsonObject.optString("is_add_on").equalsIgnoreCase("1"));
                /*parse sub-products*/
                    this.setAddOnFromJson(jsonObject);
                /*gst related changes*/
                    if (jsonObject.optString("gst_rate").equalsIgnoreCase("")) {
                        // gst_rate, when present, overwrites the rate that was read from gst
                        // above; when absent the rate becomes 0.
                        productSetter.setGstRate(0.00);
                    } else {
                        productSetter.setGstRate(Double.parseDouble(jsonObject.optString("gst_rate")));
                    }
                    /*non gst price and gst price*/
                    if (jsonObject.optString("non_gst_price").equalsIgnoreCase("")) {
                        productSetter.setNonGstPrice(0.00);
                    } else {
                        productSetter.setNonGstPrice(Double.parseDouble(jsonObject.optString("non_gst_price")));
                    }
                    //get gst price
                    if (jsonObject.optString("gst_price").equalsIgnoreCase("")) {
                        productSetter.setGstPrice(0.00);
                    } else {
                        productSetter.setGstPrice(Double.parseDouble(jsonObject.optString("gst_price")));
                    }

                    // GST settings are read once per product record, and the inclusive or
                    // exclusive choice below follows those settings, not the record's own flag.
                    GstSetter gstSetter = fetchGstDetails();
            /*check and enable for gst and exclusive and inclusive status*/
                    double price = 0.00d;
                    // A price that fails to parse leaves 0.
                    try {
                        price = Double.parseDouble(productSetter.getPrice());
                    } catch (Exception f) {
                    }
                    // The local gst_rate starts as the reply's gst price. When it equals the
                    // product's rate it is read as a percent and replaced by an amount. With rate
                    // 15 and price 115 under inclusive GST, 115 / 1.15 = 100, so the amount is 15.
                    // Exclusive GST with price 100 gives 100 * 0.15 = 15.
                    double gst_rate = productSetter.getGstPrice();
                    if (gst_rate == productSetter.getGstRate() && true) {
                        gst_rate = gst_rate / 100;
                        if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus()) {
                            double temp = price / (1 + gst_rate);//value of gst
                            temp = price - temp;
                            gst_rate = temp;
                            productSetter.setGstPrice(gst_rate);
                        } else {
                            double temp = price * gst_rate;
                            gst_rate = temp;
                            productSetter.setGstPrice(gst_rate);
                        }
                    }
                    /*gst calculation*/
                    if (gstSetter.isGstStatus()) {
                        //if gst status is on
                        if (gstSetter.isInclusiveStatus()) {
                            //gst inclusive is on, so price minus gst amount is non gst price
                            productSetter.setGstInclusive(true);
                            // An inclusive price already holds the GST, so the non-GST price is
                            // the price less the amount: 115 - 15 = 100. If the reply's gst price
                            // differed from its rate, that reply value is subtracted as it is.
                            price = price - gst_rate;//non gst price
                            productSetter.setNonGstPrice(price);
                        } else {
                            //gst is on but it is exclusive, hence non gst price is price as it will be added while other calculations
                            productSetter.setGstInclusive(false);
                            //consider that non gst price is price as gst status is on but gst inclusive is off
                            productSetter.setNonGstPrice(price);
                        }
                    } else {
                        //gst status is off
                        productSetter.setNonGstPrice(price);
                    }


            /*product unit name and image url*/
                    productSetter.setUnitName(jsonObject.optString("unit_name"));
                    // The image link is stored as the reply gives it; no image is fetched here.
                    productSetter.setImageLink(jsonObject.optString("product_image"));
                /*database manipulations - enter record in corresponding table*/
                    /*drag and self position*/
                    if (jsonObject.optString("drag_pos").equalsIgnoreCase("") || jsonObject.optString("drag_pos").equalsIgnoreCase("-1")) {
                        // An empty or -1 drag position gets the first free slot, but only for
                        // POS-enabled products. Others keep -1, which occupies no slot.
                        if (productSetter.isPosEnabled()) {
                            productSetter.setDragPosition(setDragPosition());
                            dragPosList.add(productSetter.getDragPosition());
                        } else {
                            productSetter.setDragPosition(-1);
                        }
                    } else {
                        // A position already given to an earlier product in this reply is replaced
                        // by a free one. Example: two records both say 3; the first keeps 3 and
                        // the second gets the lowest slot not taken by products inserted so far.
                        int pos = Integer.parseInt(jsonObject.optString("drag_pos"));
                        if (!dragPosList.contains(pos)) {
                            productSetter.setDragPosition(pos);
                            dragPosList.add(pos);
                        } else {
                            productSetter.setDragPosition(setDragPosition());
                            dragPosList.add(productSetter.getDragPosition());
                        }
                    }
                    // -1 makes setSelfPosition assign the first free slot in the product's
                    // category; it only ever assigns when the value is -1.
                    productSetter.setSelfPosition(-1);//not to increment if self position already exists
                    setSelfPosition(productSetter);
                    productSetters.add(productSetter);
                    // Each product is inserted before the next is parsed, so the slot lookups for
                    // later records see its positions as taken.
                    databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even when respData was absent, so the table that is still held is pushed back
            // in that case too.
            this.updateProductsOnline();
            /*notify the user and change status to !running*/
            this.notifyUser();
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared on failure as well as after a normal run, so later id remapping never sees
            // positions from this refresh.
            dragPosList = null;
        }
        dragPosList = null;
    }

    /**
     * set add on from json object
     * "add_on_products": [ { "product_id", "add_on_product_id", "add_on_product_name" } ]
     *
     * @param jsonObject
     */
    private void setAddOnFromJson(JSONObject jsonObject) {
        // Rows are inserted directly into the add-on table, which getAllProduct emptied
        // beforehand. A parse failure stops only the remaining add-ons of this one product.
        try {

            JSONArray mArray = jsonObject.optJSONArray("add_on_products");

            // A missing or empty add_on_products field means the product has no add-ons.
            if (mArray == null || mArray.length() == 0) {
                return;
            }
            for (int x = 0; x < mArray.length(); x++) {
                JSONObject singleAddOn = mArray.optJSONObject(x);
                if (singleAddOn != null) {
                    AddOnSetter addOnSetter = new AddOnSetter();
                    // Both ids must parse as integers; an empty value throws and ends this
                    // product's add-on loop.
                    addOnSetter.setProductId(Integer.parseInt(String.valueOf(singleAddOn.optString("product_id"))));
                    addOnSetter.setAddOnId(Integer.parseInt(String.valueOf(singleAddOn.optString("add_on_product_id"))));
                    addOnSetter.setAddOnName(String.valueOf(singleAddOn.optString("add_on_product_name")));
                    databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.INSERT_ADDON);
                }
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /*call product_sync api to sync products to uplink*/
    private void updateProductsOnline() {
        // Sends every product in update_products with add_products empty, under the tag
        // offline_update_product. If building the lists fails, both are sent as [].
        String requestPrd[] = new String[2];
        try {
            requestPrd = getProduct("offline_update_product");
        } catch (Exception e) {
            e.printStackTrace();
            requestPrd[0] = "[]";
            requestPrd[1] = "[]";
        }
        callService("offline_update_product", requestPrd);
    }

    /**
     * fetch gst settings from database
     */
    private GstSetter fetchGstDetails() {
        GstSetter gstSetter = null;
        // The GST_DETAILS query result is cast to a single GstSetter rather than a list.
        gstSetter = (GstSetter) databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null,
                null);
        return gstSetter;
    }

    /*dismiss the inventory sync and reset the running status*/
    private void notifyUser() {
        // Ends an inventory refresh: listeners get DISMISS_INVENTORY_SYNC, and RUNNING and the
        // flag are cleared.
        Intent i = new Intent();
        i.setAction("DISMISS_INVENTORY_SYNC"); // A string containing action name
        sendBroadcast(i);
        Preferences preferences = new Preferences().getInstance(this);
        preferences.putBoolean("RUNNING", false);
        isIntentServiceRunning = false;
    }

    //categories returned is valid,handle response now
    private void getAllCategory(JSONObject rootObject) {
        try {

            JSONArray jsonArray = rootObject.optJSONArray("respData");
            ArrayList<CategorySetter> categorySetters = new ArrayList<>();
            if (rootObject.has("respData")) {
                // The table is cleared only when respData is present. A category that fails to
                // parse is skipped and the rest still load; an empty position is stored as -1.
                databaseHelper.deleteTableData("category");
                for (int i = 0; i < rootObject.optJSONArray("respData").length(); i++) {
                    try {
                    CategorySetter categorySetter = new CategorySetter();
                    JSONObject jsonObject = rootObject.optJSONArray("respData").optJSONObject(i);
                    // Flags are stored as true only for the exact string 1; any other value,
                    // including an absent one, means disabled.
                    categorySetter.setCategory_name(jsonObject.optString("name"));
                    categorySetter.setCategoryId(Integer.parseInt(jsonObject.optString("category_id")));
                    //active status and pos button status
                    categorySetter.setActiveEnabled(jsonObject.optString("is_active").equalsIgnoreCase("1"));
                    categorySetter.setPosButtonEnabled(jsonObject.optString("is_pos").equalsIgnoreCase("1"));
                    //category color from up-link
                    categorySetter.setCategory_color((jsonObject.optString("color").equalsIgnoreCase("") == true) ? "#DC3F51B5" : jsonObject.optString("color"));
                    //category position
                    categorySetter.setCategoryPosition(jsonObject.optString("position").equals("") ? -1 : Integer.parseInt(jsonObject.optString("position")));
                    // The list is filled alongside the inserts, but only the database rows are
                    // used afterwards.
                    categorySetters.add(categorySetter);
                    databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * replace the offline product ids with the ids returned by the up-link
     */
    private void updateProduct(JSONObject jsonResponse) {

        try {

            // The reply maps each offline id to its up-link id as a one-key object, for example
            // [{"2147483647": "118"}]. The name of the key is the offline id and its value is the new id.
            JSONArray jsonArray = jsonResponse.optJSONArray("product_id");
            // An empty mapping still ends the sync: listeners get DISMISS and the running state is
            // cleared.
            if (jsonArray == null || jsonArray.length() == 0) {
                Intent i = new Intent();
                i.setAction("DISMISS"); // A string containing action name
                sendBroadcast(i);
                Preferences preferences = new Preferences().getInstance(this);
                preferences.putBoolean("RUNNING", false);
                isIntentServiceRunning = false;
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray keys = jsonObject.names();
                // Only the first key of each object is read, so each object maps exactly one
                // offline id.
                int key = Integer.parseInt(keys.getString(0));//for offline
                int value = Integer.parseInt(jsonObject.optString(keys.getString(0)));
                ArrayList<ProductSetter> productSettersList = new ArrayList<>();
                productSettersList = (ArrayList<ProductSetter>)
                        databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{"" + key}, null, null, null, null);
                if (productSettersList.size() != 0) {
                    // The row is deleted under its offline id before the copy is reinserted with
                    // the new id. This also happens before the slot lookups below, so the
                    // product's own old slots count as free.
                    databaseHelper.deleteRow(productSettersList.get(0), DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                    ProductSetter productSetter = productSettersList.get(0);
                    // Status 0 takes the product out of the pending add and update queries.
                    productSetter.setStatus(0);
                    productSetter.setProductId(value);
                    if (productSetter.isPosEnabled()) {
                        // Only POS-enabled products get a new drag slot; the others keep the
                        // position they had.
                        productSetter.setDragPosition(setDragPosition());
                    }
                    productSetter.setSelfPosition(-1);
                    setSelfPosition(productSetter);
                    // updateDatabase inserts the product row again, now under its up-link id.
                    updateDatabase(singleProduct, productSetter);
                    HashMap<String, String> mHashMap = new HashMap<>();
                    // The map holds one pair, offline id to up-link id, for the add-on table
                    // update.
                    mHashMap.put(key + "", value + "");
                    /**add on products ids will change*/
                    if (!productSetter.isAddOn()) {
                        // Which add-on update runs depends on whether the product is itself an
                        // add-on; the helper receives the same id pair either way.
                        long insertedId = databaseHelper.insertData(mHashMap, DatabaseHelper.ModelType.UPDATE_ADDON_PR_ID);
                        Log.v(productSetter.getProduct_name() + ":", insertedId + "");
                    } else {
                        long insertedId = databaseHelper.insertData(mHashMap, DatabaseHelper.ModelType.UPDATE_ADDON_ID);
                        Log.v(productSetter.getProduct_name() + ":", insertedId + "");
                    }
                }
            }

            /*dismiss and reset the running status*/
            Intent i = new Intent();
            // Once every mapping is applied, listeners get DISMISS and RUNNING and the flag are
            // cleared. The catch below does the same, so a failure still ends the sync.
            i.setAction("DISMISS"); // A string containing action name
            sendBroadcast(i);
            Preferences preferences = new Preferences().getInstance(this);
            preferences.putBoolean("RUNNING", false);
            isIntentServiceRunning = false;

        } catch (Exception e) {
            e.printStackTrace();
            Intent i = new Intent();
            i.setAction("DISMISS"); // A string containing action name
            sendBroadcast(i);
            Preferences preferences = new Preferences().getInstance(this);
            preferences.putBoolean("RUNNING", false);
            isIntentServiceRunning = false;
        }


    }

    /*****return the first free drag position among the products*/
    private int setDragPosition() {
        // Every product row counts, so drag slots are unique across the whole table. Candidates
        // run 0 to 23, or 0 to count-1 once there are more than 24 products. Example: taken slots
        // 0, 1 and 5 give 2. With 30 products holding 0 to 29 nothing is left, and 30, the row
        // count, is returned.
        ArrayList<ProductSetter> productSetters = (ArrayList<ProductSetter>)
                databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null, null, null, null, null,
                        null);
        int size = PROD_SIZE;
        if (productSetters.size() > PROD_SIZE)
            size = productSetters.size();
        ArrayList<Integer> range = new ArrayList<>();
        for (int i = 0; i < size; i++)
            range.add(i);
        try {
            for (int i = 0; i < productSetters.size(); i++)
                range.remove(Integer.valueOf(productSetters.get(i).getDragPosition()));
        } catch (Exception f) {
            if (range.size() == 0) {
                range.add(productSetters.size());
            }
        }
        // When every candidate is taken the row count is used, which lies just past the candidate
        // range.
        if (range.size() == 0) {
            range.add(productSetters.size());
        }
        //sort
        TreeSet<Integer> set = new TreeSet<Integer>();
        // Copying through a TreeSet sorts the candidates and drops duplicates, so get(0) is the
        // lowest free slot.
        set.addAll(range);
        range.clear();
        range.addAll(set);
        set.clear();
        //return position
        return range.get(0);
    }

    /*assign the first free self position within the product's category*/
    private void setSelfPosition(ProductSetter productSetter) {
        // Self positions need to be unique only within one category name, queried by cat_name,
        // with the same range rule as setDragPosition. Example: a category whose products hold 0
        // and 2 gives 1 to a product at -1.
        ArrayList<ProductSetter> productSetters = (ArrayList<ProductSetter>)
                databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{productSetter.getCategory_name()}, null, null, null,
                        null);
        int size = PROD_SIZE;
        if (productSetters.size() > PROD_SIZE)
            size = productSetters.size();
        ArrayList<Integer> range = new ArrayList<>();

        for (int i = 0; i < size; i++)
            range.add(i);

        for (int i = 0; i < productSetters.size(); i++)
            range.remove(Integer.valueOf(productSetters.get(i).getSelfPosition()));

        //sort
        TreeSet<Integer> set = new TreeSet<Integer>();
        set.addAll(range);
        range.clear();
        range.addAll(set);
        set.clear();

        // A product that already has a position keeps it; only -1 is replaced.
        if (productSetter.getSelfPosition() == -1) {
            try {
                productSetter.setSelfPosition(range.get(0));//get the first available position
            } catch (Exception e) {
                e.printStackTrace();
                // When no slot is free the category's product count is used, which keeps the value
                // out of the taken range.
                productSetter.setSelfPosition(productSetters.size());//for maintaining uniqueness in database
            }

        }
    }


    /**
     * replace the offline category ids with the ids returned by the up-link
     */
    private void updateCategory(JSONObject jsonResponse) {

        try {
            // Uses the same one-key mapping as updateProduct. The category is reinserted with its
            // new id and status 0, and each product under the offline id is moved to the new one,
            // before the product sync that onTaskCompleted starts next.
            JSONArray jsonArray = jsonResponse.optJSONArray("category_id");
            // Unlike updateProduct, an empty mapping sends no broadcast and leaves the running
            // state alone; the product sync started afterwards ends it.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray keys = jsonObject.names();
                int key = Integer.parseInt(keys.getString(0));//for offline
                int value = Integer.parseInt(jsonObject.optString(keys.getString(0)));
                ArrayList<CategorySetter> categorySetterArrayList = new ArrayList<>();
                categorySetterArrayList = (ArrayList<CategorySetter>)
                        databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{"" + key}, null, null, null, null);
                if (categorySetterArrayList.size() != 0) {
                    // Deleted under the offline id first, so the reinsert below does not meet the
                    // old row.
                    databaseHelper.deleteRow(categorySetterArrayList.get(0), DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                    CategorySetter categorySetter = categorySetterArrayList.get(0);
                    categorySetter.setCategoryId(value);
                    categorySetter.setStatus(0);
                    updateDatabase(singleCategory, categorySetter);

                       /*update the product part*/
                    ArrayList<ProductSetter> productSetterArrayList = new ArrayList<>();
                    productSetterArrayList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                            null, "category_id=?", new String[]{key + ""},
                            null, null, null, null);
                    if (productSetterArrayList.size() != 0) {
                        for (ProductSetter productSetter : productSetterArrayList) {
                            // Each product row is deleted and reinserted to store the new
                            // category_id. Its status is left as it was, so a pending product
                            // stays pending for the product sync that follows.
                            databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                            productSetter.setCategoryId(value);
                            updateDatabase(singleProduct, productSetter);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * will be deleting offline deleted category here in db.., fetch the list from db
     */
    private void deleteCategory() {
        // Runs after the delete reply succeeds and removes the status 3 category rows locally.
        ArrayList<CategorySetter> categorySetters = (ArrayList) fetchValuesFromDB("api/delete_category");
        for (CategorySetter categorySetter : categorySetters) {
            databaseHelper.deleteRow(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
        }
    }

    /**
     * Removes the status 3 product rows once the up-link confirms. For a product that is not
     * itself an add-on, its add-on rows are removed with DELETE_ADDONS as well.
     */
    private void deleteProduct() {
        ArrayList<ProductSetter> productSetters = (ArrayList) fetchValuesFromDB("api/delete_product");
        for (ProductSetter productSetter : productSetters) {
            databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
            if (productSetter.isAddOn())
                continue;
            databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.DELETE_ADDONS);
        }
    }

    //update transaction details
    private void updateTransactionDetails() {
        // Only the transactions included in the last request are marked synced. Any that became
        // pending after the request was built stay pending for the next run.
        ArrayList<TransactionItemSetter> arrayList = sentTxnList;
        // The field is emptied before marking, so another success reply can no longer mark this
        // same batch.
        sentTxnList = new ArrayList<>();
        for (TransactionItemSetter setter : arrayList) {
            setter.setSynced(true);
            databaseHelper.insertData(setter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        }
    }

    /**
     * Joins the ids of status 3 products with commas; ids 5, 9 and 12 give 5,9,12. No rows give
     * the empty string, which onHandleIntent treats as nothing to send.
     */
    public String getDeletedProduct() {
        String requestParam = "";
        ArrayList<ProductSetter> productSetters = (ArrayList) fetchValuesFromDB("api/delete_product");
        for (ProductSetter productSetter : productSetters) {
            // The empty check tells the first id apart from the rest, so no leading comma is
            // written.
            if (requestParam.equals("")) {
                requestParam += productSetter.getProductId();
            } else
                requestParam += "," + productSetter.getProductId();
        }
        return requestParam;
    }

    /**
     * Builds the same comma-joined list for categories with status 3; for example ids 4 and 7 give
     * 4,7.
     */
    public String getDeletedCategory() {
        String requestParam = "";
        ArrayList<CategorySetter> categorySetters = (ArrayList) fetchValuesFromDB("api/delete_category");
        for (CategorySetter categorySetter : categorySetters) {
            if (requestParam.equals("")) {
                requestParam += categorySetter.getCategoryId();
            } else
                requestParam += "," + categorySetter.getCategoryId();
        }
        return requestParam;
    }

    /**
     * Inserts one category or product row, chosen by the type key; any other key does nothing.
     * Callers delete the old row first, so the insert writes the changed id or category.
     */
    public void updateDatabase(String type, Object object) {
        switch (type) {
            case "single_category":
                databaseHelper.insertData((CategorySetter) object, DatabaseHelper.ModelType.CATEGORY_DETAILS);
                break;
            case "single_product":
                databaseHelper.insertData((ProductSetter) object, DatabaseHelper.ModelType.PRODUCT_DETAILS);
                break;
        }
    }
}
