/*
 * Runs the GST settings screen of the point-of-sale app, keeping GST flags and rate slabs in step
 * between the server and the local database. On start it requests "gst/get_gst_details", writes
 * the reply into the database and only then builds the views from stored data. Adding, editing or
 * deleting a slab sends a request first and changes the database when the success reply arrives,
 * using the gstRateItem field to know which slab the reply concerns. Switch changes are stored
 * locally and posted to the server. Slab or inclusive changes also recalculate product GST figures
 * and push products back out.
 */
package com.nz.appos.gst;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.webservice.InventoryService;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request's reply comes back through onTaskCompleted with the API name as its TAG, so one
 * callback serves all six request kinds.
 */
public class GstSetupActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnTaskCompleted {

    /**
     * These view fields stay null until initUI runs, which happens only after a details reply,
     * whether it succeeds or fails.
     */
    Switch inclusiveGstToggle, applyGstToggle;
    TextView tvAddSlab, tv_inclusive_gst, tv_note_gst;
    View inclusiveView;
    public RecyclerView mRecyclerView;

    DatabaseHelper databaseHelper;
    Preferences preferences;
    /**
     * Holds the enabled and inclusive flags read by both calculateGst methods and sent by
     * gst/update_gst_details. It starts as an empty GstSetter and is replaced by the database row
     * in fetchGstDetails.
     */
    GstSetter gstSetter;
    /**
     * The same list instance is handed to every GstAdapter, so clearing and refilling it changes
     * what the recycler shows after notifyList.
     */
    ArrayList<GstRateItem> gstRateItems = new ArrayList<>();
    GstAdapter gstAdapter;
    /**
     * Slab of the request in flight; the add, delete and update-slab reply branches act on
     * whatever this holds when the reply arrives.
     */
    GstRateItem gstRateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app's handler for uncaught exceptions from any thread, on each creation of
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(GstSetupActivity.this));
        // requestWindowFeature must come before setContentView, or Android throws when the window
        // already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gst_setup);
        // Only the back button is wired here; the other views get listeners after the details
        // reply has been handled.
        findViewById(R.id.imgBack).setOnClickListener(this);

        init();
    }

    /**
     * Builds the form fields for one API name and posts them to the base URL plus that name. Every
     * known name sends user_id, store_id, till_id and device_id. The object argument must be a
     * GstRateItem for the three slab calls and a two-element String array for
     * offline/product_sync; other calls ignore it. An unknown name falls through the switch and
     * posts an empty map.
     */
    public void callService(String apiName, Object object) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();

        String TAG = apiName;

        // For example "gst/delete_slab" is appended directly to WSConstants._BASE_URL, so the base
        // must end where a path can follow.
        String requestUrl = WSConstants._BASE_URL + TAG;

        switch (TAG) {

            case "gst/get_gst_details":

                hashMap.put("user_id", preferences.getString("user_id"));
                // store_id is stored as an int and turned into text by string concatenation.
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                break;
            case "gst/add_gst_slab":
                GstRateItem gst = (GstRateItem) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("slab_id", gst.getSlabId() + "");
                hashMap.put("slab_rate", gst.getRate() + "");
                // A new value from 1 to 50 is drawn on every call, so the same slab can be sent
                // with a different position each time.
                hashMap.put("slab_position", randomNo() + "");
                // Booleans travel as "1" or "0"; parseGstDetails reads is_default back the same
                // way.
                hashMap.put("is_default", gst.isDefaultSlab() ? 1 + "" : 0 + "");
                break;
            case "gst/update_gst_slab":
                GstRateItem gstItem = (GstRateItem) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("slab_id", gstItem.getSlabId() + "");
                hashMap.put("slab_rate", gstItem.getRate() + "");
                hashMap.put("slab_position", randomNo() + "");
                hashMap.put("is_default", gstItem.isDefaultSlab() ? 1 + "" : 0 + "");
                break;
            case "gst/delete_slab":
                GstRateItem gstRate = (GstRateItem) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("slab_id", gstRate.getSlabId() + "");
                break;
            case "gst/update_gst_details":
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                // Reads gstSetter at send time, so the flags must be set before this call, as
                // onCheckedChanged does through updateGst.
                hashMap.put("is_gst_enabled", gstSetter.isGstStatus() ? 1 + "" : 0 + "");
                hashMap.put("is_gst_inclusive", gstSetter.isInclusiveStatus() ? 1 + "" : 0 + "");
                break;
            case "offline/product_sync":
                // Index 0 carries the JSON array of products to add and index 1 the array to
                // update, both as text.
                String[] requestPrd = (String[]) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("add_products", requestPrd[0]);
                hashMap.put("update_products", requestPrd[1]);
                break;
        }

        // Passing this as the listener routes the reply to onTaskCompleted together with the same
        // TAG.
        new OkHttpHandler(GstSetupActivity.this, this, hashMap, TAG)
                .execute(requestUrl);

    }

    /**
     * Replaces the whole gstSetter object with the stored row, discarding any in-memory flags not
     * yet written.
     */
    private void fetchGstDetails() {
        gstSetter = (GstSetter) databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null);

    }

    private void fetchGstSlabs() {
        // Appends to the shared list without clearing it, so every caller clears gstRateItems
        // first to avoid duplicate rows.
        ArrayList<GstRateItem> slabItems = (ArrayList<GstRateItem>) databaseHelper.getData(DatabaseHelper.ModelType.GST_SLAB, null, null, null, null, null, null, null);
        gstRateItems.addAll(slabItems);

        // With no stored slabs, a new item is shown at once, kept in gstRateItem and posted as
        // gst/add_gst_slab. It reaches the database only when the add reply supplies a slab_id and
        // insertRate stores it.
        if (gstRateItems.size() == 0) {
            GstRateItem gstRateItem = new GstRateItem(15, true);
            gstRateItems.add(gstRateItem);

            this.gstRateItem = gstRateItem;
            callService("gst/add_gst_slab", gstRateItem);

        }
    }

    /**
     * Registered after initUI, so the setChecked calls made while building the screen do not reach
     * onCheckedChanged.
     */
    private void initListener() {
        inclusiveGstToggle.setOnCheckedChangeListener(this);
        applyGstToggle.setOnCheckedChangeListener(this);
        tvAddSlab.setOnClickListener(this);
    }

    /**
     * Needs gstSetter loaded and gstRateItems filled before it runs, because the adapter and both
     * switches are set from them.
     */
    private void initUI() {
        tv_note_gst = (TextView) findViewById(R.id.tv_note_gst);
        tvAddSlab = (TextView) findViewById(R.id.tvAddSlab);
        tv_inclusive_gst = (TextView) findViewById(R.id.tv_inclusive_gst);
        inclusiveGstToggle = (Switch) findViewById(R.id.switchIncGst);
        applyGstToggle = (Switch) findViewById(R.id.switchGst);
        inclusiveView = findViewById(R.id.viewInclusive);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerSlab);

        // Item changes are not expected to change the recycler's own size; the content is
        // refreshed by replacing the adapter.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        gstAdapter = new GstAdapter(gstRateItems);
        mRecyclerView.setAdapter(gstAdapter);

        setGstOptions();
        checkRole();
    }

    /**
     * Any role other than "1" loses the add button, including its listener, and both switches are
     * disabled. Slab rows hide their edit icon in the adapter by the same test.
     */
    private void checkRole(){
        if (!preferences.getString("user_role").equalsIgnoreCase("1")){
            tvAddSlab.setOnClickListener(null);
            tvAddSlab.setVisibility(View.INVISIBLE);
            inclusiveGstToggle.setEnabled(false);
            applyGstToggle.setEnabled(false);
        }
    }

    /**
     * The inclusive switch is only set from stored data when GST is enabled; otherwise it is
     * hidden and keeps its layout state.
     */
    private void setGstOptions() {
        applyGstToggle.setChecked(gstSetter.isGstStatus());
        if (gstSetter.isGstStatus()) {
            inclusiveGstToggle.setChecked(gstSetter.isInclusiveStatus());
            updateInclusiveGst(View.VISIBLE);
        } else
            updateInclusiveGst(View.GONE);

    }

    /**
     * Loads the database helper and preferences, then requests GST details; no views beyond the
     * back button exist until that reply is handled.
     */
    private void init() {
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        preferences = new Preferences().getInstance(this);


        // Gives gstSetter a non-null value while the details request is outstanding.
        gstSetter = new GstSetter();

        callService("gst/get_gst_details", null);

    }

    /**
     * The inclusive switch and its companion view are always shown or hidden together.
     */
    private void updateInclusiveGst(int visibility) {
        inclusiveGstToggle.setVisibility(visibility);
        inclusiveView.setVisibility(visibility);
    }

    /**
     * The local row is written before the request is sent, so the database holds the new flags
     * whatever the server replies.
     */
    private void updateGst() {
        databaseHelper.insertData(gstSetter, DatabaseHelper.ModelType.GST_UPDATE);
        callService("gst/update_gst_details", null);
    }

    /**
     * Runs after a successful gst/update_gst_slab reply. It clears any older default when this
     * slab is the default, stores the slab, recalculates and syncs the products tied to it, then
     * reloads the list from the database.
     */
    public void updateRate(GstRateItem gstRateItem) {

        checkDefault(gstRateItem);

        databaseHelper.insertData(gstRateItem, DatabaseHelper.ModelType.GST_SLAB_UPDATE);
        updateProducts(gstRateItem);
        gstRateItems.clear();
        fetchGstSlabs();
        notifyList();
    }

    /**
     * Products whose gst id equals the slab id are recalculated, stored and added to the update
     * array. The add array is never filled, so it is sent as "[]". If no product matches, both
     * arrays are "[]" and the sync request is still sent.
     */
    private void updateProducts(GstRateItem gstRateItem) {
        JSONArray add_prd = new JSONArray();
        JSONArray update_prd = new JSONArray();

        ArrayList<ProductSetter> productSetters = getProducts();
        for (ProductSetter productSetter : productSetters) {
            if (gstRateItem.getSlabId() == productSetter.getGstId()) {
                calculateGst(productSetter, gstRateItem);

                update_prd.put(getProductJson(productSetter));

            }
        }

        String[] updateProduct = new String[2];
        updateProduct[0] = add_prd.toString();
        updateProduct[1] = update_prd.toString();

        callService("offline/product_sync", updateProduct);
    }

    /**
     * Returns every stored product except those with status 3.
     */
    private ArrayList<ProductSetter> getProducts() {
        return (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                "status!=?", new String[]{"3"}, null, null, null, null);
    }

    /**
     * Gives the product the slab's rate and id and stores it, leaving its status as it was. With
     * GST on and inclusive, a price of 115 at 15% gives 115 / 1.15 = 100, so 15 is GST and 100 the
     * non-GST price. Otherwise GST is price times rate, so 100 gives 15 and the non-GST price
     * stays 100. The GST amount is computed even when GST is off.
     */
    private void calculateGst(ProductSetter productSetter, GstRateItem gstRateItem) {

        double price = 0;
        // A null price makes parseDouble throw NullPointerException, and text that is not a number
        // throws NumberFormatException; both are caught, leaving the price at 0.
        try {
            price = Double.parseDouble(productSetter.getPrice());
        } catch (Exception e) {
        }
        double nonGstPrice;
        double gstPrice;
        productSetter.setGstRate(gstRateItem.getRate());
        productSetter.setGstId(gstRateItem.getSlabId());
        // The slab holds a percentage, so 15 becomes 0.15 here.
        double gstRate = gstRateItem.getRate() / 100.0;
        if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus()) {
            gstPrice = price / (1 + gstRate);
            gstPrice = price - gstPrice;
            productSetter.setGstPrice(gstPrice);
        } else {
            gstPrice = price * gstRate;
            productSetter.setGstPrice(gstPrice);
        }

        // When GST is off, the inclusive flag of the product is left untouched and only the
        // non-GST price is reset to the full price.
        if (gstSetter.isGstStatus()) {
            if (gstSetter.isInclusiveStatus()) {
                productSetter.setGstInclusive(true);
                nonGstPrice = price - gstPrice;
                productSetter.setNonGstPrice(nonGstPrice);
            } else {
                productSetter.setGstInclusive(false);
                productSetter.setNonGstPrice(price);
            }

        } else {
            productSetter.setNonGstPrice(price);
        }
        // Written with the same model type as in the one-argument calculateGst, so both paths
        // store the product through the same database update.
        databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
    }

    /**
     * Most numbers and flags are written as strings, with booleans as "1" or "0". add_on_products
     * is the add-on array serialised to text rather than a nested JSON array. If a put throws, the
     * fields added so far are still returned.
     */
    private JSONObject getProductJson(ProductSetter productSetter) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("product_id", productSetter.getProductId() + "");
            jsonObject.put("category_id", productSetter.getCategoryId() + "");
            jsonObject.put("name", productSetter.getProduct_name());
            jsonObject.put("desc", productSetter.getDescription());
            jsonObject.put("price", productSetter.getPrice());
            jsonObject.put("qty", productSetter.getQuantity());
            jsonObject.put("drag_pos", productSetter.getDragPosition() + "");
            jsonObject.put("self_pos", productSetter.getSelfPosition() + "");
            jsonObject.put("display_type", productSetter.getDisplayType() + "");
            jsonObject.put("barcode", productSetter.getBarcodeData());
            jsonObject.put("is_mixed", (productSetter.isMixed() ? 1 : 0) + "");
            jsonObject.put("is_active", (productSetter.isActiveEnabled() ? 1 : 0) + "");
            jsonObject.put("is_pos", (productSetter.isPosEnabled() ? 1 : 0) + "");
            jsonObject.put("is_gst_inclusive", (productSetter.isGstInclusive() ? 1 : 0) + "");
            jsonObject.put("gst_rate", productSetter.getGstRate() + "");
            jsonObject.put("non_gst_price", productSetter.getNonGstPrice() + "");
            jsonObject.put("gst_price", productSetter.getGstPrice() + "");
            jsonObject.put("unit_name", productSetter.getUnitName());
            jsonObject.put("unit_id", productSetter.getUnitId() + "");
            jsonObject.put("gst_id", productSetter.getGstId() + "");
            jsonObject.put("is_add_on", (!productSetter.isAddOn() ? 0 : 1) + "");
            jsonObject.put("add_on_products", getAddOnsArray(productSetter.getProductId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds one object per stored add-on of the product, holding the product id, add-on id and
     * add-on name, and returns the array as text; with no add-ons it returns "[]".
     */
    private String getAddOnsArray(int pid) {

        JSONArray jsonArray = null;
        ArrayList<AddOnSetter> finalAddOnItems = getAddOns(pid);

        try {
            ArrayList<AddOnSetter> addOnItems = finalAddOnItems;

            jsonArray = new JSONArray();

            for (int i = 0; i < addOnItems.size(); i++) {
                JSONObject jAddon = new JSONObject();
                jAddon.put("product_id", addOnItems.get(i).getProductId());
                jAddon.put("add_on_product_id", addOnItems.get(i).getAddOnId());
                jAddon.put("add_on_product_name", addOnItems.get(i).getAddOnName());
                jsonArray.put(jAddon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString() + "";
    }

    private ArrayList<AddOnSetter> getAddOns(int pid) {
        // Add-ons are selected by product_id only, so every stored row for that product is
        // included.
        ArrayList<AddOnSetter> finalAddOnItems = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", new String[]{pid + ""}, null, null, null, null);
        return finalAddOnItems;
    }

    /**
     * Called from every failure branch of onTaskCompleted. It drops in-memory slabs and reloads
     * the stored ones, so the list shows only what the database holds.
     */
    public void resetGstList() {
        gstRateItems.clear();
        fetchGstSlabs();
        // A failed details reply comes before the screen is built, so it is built from the database.
        if (mRecyclerView == null) {
            fetchGstDetails();
            initUI();
            initListener();
        } else
            notifyList();
    }

    /**
     * When the incoming slab is marked default, the stored default slab (gst_default = 1) is
     * loaded and its flag cleared, so only one slab stays default. Returns true only when such a
     * slab was cleared.
     */
    private boolean checkDefault(GstRateItem gstRateItem) {
        if (gstRateItem.isDefaultSlab()) {
            GstRateItem gstItem = (GstRateItem) databaseHelper.getData(DatabaseHelper.ModelType.GST_DEFAULT_SLAB, null, "gst_default=?", new String[]{"1"}, null, null, null, null);
            if (gstItem.isDefaultSlab()) {
                gstItem.setDefaultSlab(false);
                databaseHelper.insertData(gstItem, DatabaseHelper.ModelType.GST_SLAB_UPDATE);
                return true;
            }
        }
        return false;
    }

    /**
     * Lets other classes record which slab a pending delete or update refers to before the request
     * is sent, since the reply handler reads this field.
     */
    public void setRateItem(GstRateItem gstRateItem) {
        this.gstRateItem = gstRateItem;
    }

    /**
     * Runs after a successful add reply, by which point the item holds the slab_id from the
     * server.
     */
    public void insertRate(GstRateItem gstRateItem) {

        checkDefault(gstRateItem);

        this.gstRateItem = gstRateItem;
        databaseHelper.insertData(gstRateItem, DatabaseHelper.ModelType.GST_SLAB_INSERT);
        gstRateItems.clear();
        fetchGstSlabs();
        notifyList();
    }

    /**
     * Removes the row and reloads, which also re-creates the 15% default slab through
     * fetchGstSlabs if the last one was deleted.
     */
    public void deleteRate(GstRateItem gstRateItem) {
        databaseHelper.deleteRow(gstRateItem, DatabaseHelper.ModelType.GST_DELETE_SLAB);
        gstRateItems.clear();
        fetchGstSlabs();
        notifyList();
    }

    // Slab position sent to the server, between 1 and 50
    private int randomNo() {
        // Math.random is in [0, 1), so the product is in [1, 51) and the cast truncates; for
        // example 0.999 gives 50.95 and so 50.
        return (int) (Math.random() * 50.0 + 1.0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == applyGstToggle) {
            gstSetter.setGstStatus(isChecked);
            // Turning GST on or off sets the inclusive flag to the same value, without changing
            // the inclusive switch on screen.
            gstSetter.setInclusiveStatus(isChecked);
            if (isChecked) {
                updateInclusiveGst(View.VISIBLE);
            } else
                updateInclusiveGst(View.GONE);

        } else if (buttonView == inclusiveGstToggle) {
            gstSetter.setInclusiveStatus(isChecked);
            // Changing only the inclusive switch recalculates every stored product except those with
            // status 3.
            changeProductGst();
        }
        updateGst();

    }

    private void changeProductGst() {
        ArrayList<ProductSetter> productList = getProducts();
        for (ProductSetter productSetter : productList) {
            calculateGst(productSetter);
        }
    }

    /**
     * Uses the product's own stored rate instead of a slab's. With GST on and inclusive, 230 at
     * 15% gives 230 / 1.15 = 200 as the non-GST price and 30 as GST. Otherwise 200 at 15% gives 30
     * as GST and the non-GST price stays 200, with the inclusive flag set to false.
     */
    private void calculateGst(ProductSetter productSetter) {

        // A price that does not parse counts as 0.
        double price = 0;
        try {
            price = Double.parseDouble(productSetter.getPrice());
        } catch (Exception e) {
        }
        // The stored rate is a percentage, so 15 becomes 0.15.
        double gstRate = productSetter.getGstRate() / 100.0;
        double gstPrice;
        if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus()) {
            productSetter.setGstInclusive(true);
            gstPrice = price / (1 + gstRate);
            productSetter.setNonGstPrice(gstPrice);
            gstPrice = price - gstPrice;
            productSetter.setGstPrice(gstPrice);
        } else {
            productSetter.setGstInclusive(false);
            gstPrice = price * gstRate;
            productSetter.setGstPrice(gstPrice);
            productSetter.setNonGstPrice(price);
        }
        // Status 2 is set before the write, so the stored row carries it; a product still marked 1
        // (added, not yet synced) keeps that status, so it is later sent as an add. The inventory
        // service is then started once for each product.
        if (productSetter.getStatus() != 1)
            productSetter.setStatus(2);

        databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
        // The service is started with "update_product" as its action on each call.
        InventoryService.startAction(this, "update_product");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAddSlab) {
            GstRateItem gstRateItem = new GstRateItem(0,false);
            GstDialog gstDialog = new GstDialog(this, GstDialog.ADD_GST, gstRateItem,false);
            gstDialog.show();
        }
        else if (v.getId() == R.id.imgBack) {
            finish();
        }

    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {

        String resp_status = "";
        String resp_msg = "";
        // Parse response here
        if (response != null && !response.equals("")) {
            try {

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("status")) {
                    resp_status = jsonObject.optString("status");
                    resp_msg = jsonObject.optString("respMsg");
                    if (resp_status.equalsIgnoreCase("true")) {
                        // Stays -1 for any TAG outside the six names, which matches no case below,
                        // so such a reply does nothing.
                        int id = -1;
                        switch (TAG) {
                            case "gst/get_gst_details":
                                id = 0;
                                break;
                            case "gst/add_gst_slab":
                                id = 1;
                                break;
                            case "gst/delete_slab":
                                id = 2;
                                break;
                            case "gst/update_gst_details":
                                id = 3;
                                break;
                            case "gst/update_gst_slab":
                                id = 4;
                                break;
                            case "offline/product_sync":
                                id = 5;
                                break;
                        }
                        switch (id) {
                            case 0:
                                // Builds the whole screen, so until a details reply is processed
                                // here or in resetGstList no switches or list exist.
                                parseGstDetails(jsonObject);
                                break;
                            case 1:
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    LogoutSession logoutSession = new LogoutSession(GstSetupActivity.this, jsonObject.optString("respMsg"));
                                } else {
                                    // slab_id arrives as text; if it is not a number, parseInt
                                    // throws, the outer catch prints the error, and the slab is
                                    // not stored.
                                    gstRateItem.setSlabId(Integer.parseInt(jsonObject.optString("slab_id")));
                                    insertRate(gstRateItem);
                                    Toast.makeText(GstSetupActivity.this, "" + resp_msg, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    LogoutSession logoutSession = new LogoutSession(GstSetupActivity.this, jsonObject.optString("respMsg"));
                                } else {
                                    Toast.makeText(GstSetupActivity.this, "" + resp_msg, Toast.LENGTH_SHORT).show();
                                    // Deletes whichever slab gstRateItem holds, so it must be set
                                    // before the delete request is sent.
                                    deleteRate(gstRateItem);
                                }
                                break;
                            case 3:
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    LogoutSession logoutSession = new LogoutSession(GstSetupActivity.this, jsonObject.optString("respMsg"));
                                } else {
                                    Toast.makeText(GstSetupActivity.this, "" + resp_msg, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    LogoutSession logoutSession = new LogoutSession(GstSetupActivity.this, jsonObject.optString("respMsg"));
                                } else {
                                    Toast.makeText(GstSetupActivity.this, "" + resp_msg, Toast.LENGTH_SHORT).show();
                                    // Stores the slab held in gstRateItem, then syncs the products
                                    // tied to it.
                                    updateRate(gstRateItem);
                                }
                                break;

                            case 5:
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    LogoutSession logoutSession = new LogoutSession(GstSetupActivity.this, jsonObject.optString("respMsg"));
                                } else {
                                    // A fixed success message is shown here rather than the
                                    // server's respMsg.
                                    Toast.makeText(GstSetupActivity.this, "GST and products are updated successfully", Toast.LENGTH_SHORT).show();
                                }

                                break;
                        }
                    } else {
                        try {
                            // Runs first, so the list is reset even if building the message below
                            // fails.
                            resetGstList();
                            if (!"offline/product_sync".equalsIgnoreCase(TAG)){
                                Toast.makeText(this, "" + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the reset or message above throws; it then looks for
                            // errorMsg inside a nested "response" object.
                            Toast.makeText(this, "" + jsonObject.optJSONObject("response")
                                    .optString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (jsonObject.has("errorMsg")) {
                    resetGstList();
                    Toast.makeText(this, "" + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                } else {
                    resetGstList();
                    // optJSONObject returns null when "response" is absent, which throws and is
                    // caught by the outer catch, so the reset above has already happened.
                    Toast.makeText(this, "" + jsonObject.optJSONObject("response")
                            .optString("errorMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(GstSetupActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies the server's flags and slab list into the database, then reloads both from it. The
     * GST_RATE table is emptied and refilled from slab_list, reading slab_rate, id_slab and
     * is_default for each entry. An exception partway stops the copy, but the reload and screen
     * build below still run on whatever was stored.
     */
    private void parseGstDetails(JSONObject jsonObject) {

        try {

            JSONObject jsonObjectData = jsonObject.optJSONObject("respData");

            // A missing respData makes this line throw, so the stored flags and slabs stay as they
            // were before the reply.
            gstSetter.setGstStatus(jsonObjectData.optString("is_gst_enabled").equals("1"));
            gstSetter.setInclusiveStatus(jsonObjectData.optString("is_gst_inclusive").equals("1"));

            databaseHelper.insertData(gstSetter, DatabaseHelper.ModelType.GST_UPDATE);

            JSONArray jArray = jsonObjectData.optJSONArray("slab_list");

            // Both branches empty the table; with an empty slab_list it stays empty, and
            // fetchGstSlabs then posts a 15% default slab.
            if (jArray.length() == 0) {
                databaseHelper.deleteTableData("GST_RATE");
            } else {

                databaseHelper.deleteTableData("GST_RATE");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    GstRateItem gstRateItem = new GstRateItem();
                    // Slab rate and id arrive as text and are parsed; a value that is not a number
                    // ends the loop through the catch below.
                    gstRateItem.setRate(Double.parseDouble(jObject.optString("slab_rate")));
                    gstRateItem.setSlabId(Integer.parseInt(jObject.optString("id_slab")));
                    gstRateItem.setDefaultSlab(jObject.optString("is_default").equals("1"));

                    databaseHelper.insertData(gstRateItem, DatabaseHelper.ModelType.GST_SLAB_INSERT);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        fetchGstDetails();
        fetchGstSlabs();
        // The screen's views and listeners are created here, or in resetGstList after a failed
        // details response, so every view field stays null until then. initUI runs before initListener so
        // that setting the switches from stored values does not fire onCheckedChanged and post an
        // update back to the server.
        initUI();
        initListener();
    }

    /**
     * Puts a new adapter over the shared list instead of reusing the old one; it needs initUI to
     * have run, since mRecyclerView is null before that.
     */
    public void notifyList() {
        gstAdapter = new GstAdapter(gstRateItems);
        mRecyclerView.setAdapter(gstAdapter);
        gstAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per slab with its rate in the app's decimal format, a marker on the default
     * slab and an edit icon that opens the update dialog for role "1".
     */
    class GstAdapter extends RecyclerView.Adapter<GstAdapter.ViewHolder> {

        GstRateItem gstRateItem;
        ViewHolder viewHolder;
        ArrayList<GstRateItem> itemSparseArray;
        DecimalFormat decimalFormat;

        public GstAdapter(ArrayList<GstRateItem> arrayList) {
            // Keeps a reference to the given list, not a copy, so it reflects later changes to
            // gstRateItems.
            this.itemSparseArray = arrayList;
            decimalFormat = ((MainApplication)getApplicationContext()).getDecimalFormat();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's layout parameters are not taken from the
            // recycler.
            View
                    itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gst_list_item, null);

            viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // This field is overwritten on every bind and only read later in the same bind.
            gstRateItem = itemSparseArray.get(position);
            holder.tv_gst_label.setText("GST Slab %");
            holder.tv_gst_rate.setText(""+decimalFormat.format(gstRateItem.getRate()));

            // The icon is only hidden here, so the click handler repeats the role test before
            // opening the dialog.
            if (!preferences.getString("user_role").equalsIgnoreCase("1")){
                holder.imgEdit.setVisibility(View.INVISIBLE);
            }

            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (preferences.getString("user_role").equalsIgnoreCase("1")) {
                        boolean isLastSlab = false;
                        // The dialog is told when this slab is the only one in the list.
                        if (gstRateItems.size() == 1) isLastSlab = true ;
                        // Uses the position captured at bind time to pick the slab to edit.
                        GstDialog gstDialog = new GstDialog(GstSetupActivity.this, GstDialog.UPDATE_GST, itemSparseArray.get(position),isLastSlab);
                        gstDialog.show();
                    }
                }
            });

            // Both states are set because rows are recycled, and a reused row could keep the
            // marker from an earlier default slab.
            if (gstRateItem.isDefaultSlab())
                holder.tv_gst_default.setVisibility(View.VISIBLE);
            else
                holder.tv_gst_default.setVisibility(View.INVISIBLE);

        }

        @Override
        public int getItemCount() {
            return itemSparseArray.size();
        }

        /**
         * Looks up the row's text views and edit icon once, when the row is created, so binding
         * only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_gst_rate, tv_gst_label, tv_gst_default;
            ImageView imgEdit;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                tv_gst_rate = (TextView) itemLayoutView.findViewById(R.id.tv_gst_rate);
                tv_gst_label = (TextView) itemLayoutView.findViewById(R.id.tv_gst_label);
                tv_gst_default = (TextView) itemLayoutView.findViewById(R.id.tv_gst_default);
                imgEdit = (ImageView) itemLayoutView.findViewById(R.id.imgEdit);
            }
        }
    }

}
