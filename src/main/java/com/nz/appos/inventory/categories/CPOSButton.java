/*
 * Hosts a full-screen screen that shows the POS button fragment for one category, whose name,
 * colour and id come from the launching intent. The tvAction label doubles as the edit-mode flag:
 * tapping it toggles between EDIT and DONE and refreshes the fragment each time. Going from DONE
 * back to EDIT reads every local product, turns each one and its add-ons into JSON and posts the
 * lot to offline/product_sync through OkHttpHandler. When the reply reports success,
 * onTaskCompleted shows a toast and writes every product back to the database with status 0.
 */
package com.nz.appos.inventory.categories;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPOSButton extends FragmentActivity implements View.OnClickListener, OnTaskCompleted {

    /**
     * Declare Views
     */
    private TextView tvAction, tvTitle;
    /**
     * Tapping this view finishes the activity.
     */
    private FrameLayout backLayout;
    /**
     * Declare Classes
     */
    public MainApplication mainApplication;
    /**
     * Taken from the application in onCreate; getProduct, getAddOns and updateProduct all read or
     * write through it.
     */
    DatabaseHelper databaseHelper;
    /**
     * Declare FragmentTransaction
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Declare FragmentManager
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because Android throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If inflating the layout fails, the exception is only printed and onCreate carries on
        // with the rest of its setup.
        try {
            setContentView(R.layout.activity_cposbutton);
            setTheme(R.style.AppTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database helper is fetched before any view work, and callFragment runs last so that
        // the fragmentManager field is set before any click can use it.
        mainApplication = (MainApplication) getApplication();
        databaseHelper = mainApplication.getDatabaseHelper();
        initUI();
        initListener();
        callFragment();
    }

    /**
     * Initialize controls
     */
    public void initUI() {
        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        tvAction = (TextView) findViewById(R.id.tvAction);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }
    /**
     * Returns true only while the label reads DONE, compared without regard to case, which is the
     * state after EDIT has been tapped.
     */
    public boolean isEditable(){
        return tvAction.getText().toString().equalsIgnoreCase("DONE");
    }
    /**
     * Adding listener to view objects
     */
    public void initListener() {
        backLayout.setOnClickListener(this);
        tvAction.setOnClickListener(this);
    }


    /**
     * Show the POS button fragment for the selected category
     */
    public void callFragment() {
        // The framework FragmentManager is kept in a field so that onClick can later find the
        // fragment by its container id, inventory_rel.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        CPOSButtonFragment fragmentInventory = new CPOSButtonFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("MODE", ConstantValue.POS_MODE);
        bundle2.putString("CategoryName", (getIntent().getStringExtra("CategoryName")));
        bundle2.putString("color", (getIntent().getStringExtra("color")));
        // The category id falls back to 0 when the intent has no categoryId extra.
        bundle2.putInt("categoryId", (getIntent().getIntExtra("categoryId",0)));
        bundle2.putString("FragmentName", "CPOSButtonFragment");
        fragmentInventory.setArguments(bundle2);
        // replace removes any fragment already in inventory_rel before the new one is shown.
        fragmentTransaction.replace(R.id.inventory_rel, fragmentInventory).commit();
    }

    /**
     * {@link android.view.View.OnClickListener} Implementation
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.tvAction:
                // The label's current text decides the branch: EDIT shows tvTitle and switches to
                // DONE, and any other text hides tvTitle, switches back to EDIT and syncs.
                if (tvAction.getText().toString().equalsIgnoreCase("EDIT")) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvAction.setText("DONE");
                    CPOSButtonFragment fragment = (CPOSButtonFragment) fragmentManager.findFragmentById(R.id.inventory_rel);
                    fragment.notifyAdapter();
                } else {
                    tvTitle.setVisibility(View.GONE);
                    tvAction.setText("EDIT");
                    // If building the payload throws, both slots are set to "[]", so the sync
                    // request is still sent, with empty add and update lists.
                    String[] requests = new String[2];
                    try {
                        requests = getProduct();
                    } catch (Exception e) {
                        e.printStackTrace();
                        requests[0]="[]";
                        requests[1]="[]";
                    }
                    // The request runs asynchronously, so the fragment is refreshed at once and
                    // the server's answer arrives later in onTaskCompleted.
                    callService("offline/product_sync", requests);
                    CPOSButtonFragment fragment = (CPOSButtonFragment) fragmentManager.findFragmentById(R.id.inventory_rel);
                    fragment.notifyAdapter();
                }
                break;
            default:
                break;
        }
    }

    //------------------------Connect to Server-------------------------------//

    public void callService(String apiValue, Object object) {
        // The URL is the base URL with the API path appended, for example the base followed by
        // "offline/product_sync".
        String requestUrl = WSConstants._BASE_URL + apiValue;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Preferences preferences = (new Preferences()).getInstance(CPOSButton.this);

        switch (apiValue) {
            case "offline/product_sync":
                // The caller must pass a String array whose slot 0 holds the add list and slot 1
                // the update list.
                String[] requestPrd = (String[]) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                // store_id is stored as an int, so appending "" turns it into the string form the
                // form map needs.
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("add_products", requestPrd[0]);
                hashMap.put("update_products", requestPrd[1]);
                break;
        }

        // This activity is passed in as the completion callback, and apiValue is passed as the tag
        // that onTaskCompleted receives to tell replies apart.
        OkHttpHandler handler = new OkHttpHandler(CPOSButton.this, this, hashMap, apiValue);
        handler.execute(requestUrl);
    }

    /**
     * Nothing ever goes into add_prd, so slot 0 is always "[]" and every product goes into the
     * update list. With three products stored, the result is "[]" and an array of three product
     * objects.
     */
    private String[] getProduct()throws Exception {
        JSONArray add_prd = new JSONArray();
        JSONArray update_prd = new JSONArray();
        ArrayList<ProductSetter> setters = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null,
                null, null, null, null, null);
        for (ProductSetter object : setters) {
           update_prd.put(getProductJson(object));
        }
        String[] requests = {add_prd.toString(), update_prd.toString()};
        return requests;
    }
    /**
     * Ids, positions and flags are sent as strings, and booleans become "1" or "0", so isMixed
     * true gives "1". Price, qty and the name fields keep their own types. If a put throws
     * partway, the object is returned with only the fields added so far.
     */
    private JSONObject getProductJson(ProductSetter object) {
        JSONObject product = new JSONObject();
        try {
            product.put("product_id", object.getProductId() + "");
            product.put("category_id", object.getCategoryId() + "");
            product.put("name", object.getProduct_name());
            product.put("desc", object.getDescription());
            product.put("price", object.getPrice());
            product.put("qty", object.getQuantity());
            product.put("drag_pos", object.getDragPosition() + "");
            product.put("self_pos", object.getSelfPosition() + "");
            product.put("display_type", object.getDisplayType() + "");
            product.put("barcode", object.getBarcodeData());
            product.put("is_mixed", (object.isMixed() ? 1 : 0) + "");
            product.put("is_active", (object.isActiveEnabled() ? 1 : 0) + "");
            product.put("is_pos", (object.isPosEnabled() ? 1 : 0) + "");
            product.put("is_gst_inclusive", (object.isGstInclusive() ? 1 : 0) + "");
            product.put("gst_rate", object.getGstRate() + "");
            product.put("non_gst_price", object.getNonGstPrice() + "");
            product.put("gst_price", object.getGstPrice() + "");
            product.put("unit_name", object.getUnitName());
            product.put("unit_id", object.getUnitId() + "");
            product.put("gst_id", object.getGstId() + "");
            product.put("is_add_on", (object.isAddOn() ? 1 : 0) + "");
            // The add-ons go in as the text of a JSON array, not as a nested array, so the server
            // receives a JSON string inside the product object.
            product.put("add_on_products", getAddOnsArray(object.getProductId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * A product with no add-ons gives "[]". If building an entry throws, the entries added before
     * the failure are still returned.
     */
    private String getAddOnsArray(int productId) {
        JSONArray jsonArray = null;
        ArrayList<AddOnSetter> addOnItems = getAddOns(productId);
        try {
            ArrayList<AddOnSetter> finalAddOnItems = addOnItems;
            jsonArray = new JSONArray();
            for (int i = 0; i < finalAddOnItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", finalAddOnItems.get(i).getProductId());
                jsonObject.put("add_on_product_id", finalAddOnItems.get(i).getAddOnId());
                jsonObject.put("add_on_product_name", finalAddOnItems.get(i).getAddOnName());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray + "";
    }
    /**
     * Selects the add-on rows whose product_id column equals the given id, which is bound as a
     * string argument.
     */
    private ArrayList<AddOnSetter> getAddOns(int id) {
        ArrayList<AddOnSetter> finalAddOnItems = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", new String[]{id + ""},
                null, null, null, null);
        return finalAddOnItems;
    }

    /**
     * Get response
     *
     * @param result
     * @param TAG
     * @throws Exception
     */
    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        // A reply without a status key shows errorMsg, a status other than "true" shows respMsg,
        // and a "true" status is then handled according to the request tag. A reply that cannot be
        // parsed is only printed.
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("status")) {
                if (object.optString("status").equalsIgnoreCase("true")) {
                    switch (TAG) {
                        case "offline/product_sync":
                            Toast.makeText(this, "Positions updated", Toast.LENGTH_SHORT).show();
                            // Local rows are updated only after the server has confirmed the sync.
                            updateProduct();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(this, "" + object.optString("respMsg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "" + object.optString("errorMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all products again rather than reusing the list that was sent, so any row changed
     * between the request and the reply is also set to status 0. Each row is written back through
     * the PRODUCT_DETAILS_WITH_WHERE model type.
     */
    private void updateProduct() {
        try {
            ArrayList<ProductSetter> setters = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null,
                    null, null, null, null, null);
            for (ProductSetter object : setters) {
                object.setStatus(0);
                databaseHelper.insertData(object, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
