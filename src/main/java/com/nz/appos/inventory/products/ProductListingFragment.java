/*
 * Shows inventory products in a RecyclerView, either all of them or only one category when a
 * "categoryId" argument is given. When the view is created it requests the product listing from
 * the server through OkHttpHandler, whose reply arrives in onTaskCompleted. Without a network
 * connection it reads product rows from the local database instead. A successful reply rebuilds
 * the local product and add-on tables and derives GST prices, drag positions and per-category
 * positions for each product, saving each row before the adapter is built. If any local product
 * row has a status other than 0, the local rows are shown instead. The search box filters through
 * the adapter, and a static instance reference lets other code reach the live fragment, its
 * adapter and its product list.
 */
package com.nz.appos.inventory.products;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.InventoryService;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListingFragment extends Fragment implements OnTaskCompleted {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this fragment, so
     * destroying an older fragment does not wipe a newer one's reference.
     */
    private static ProductListingFragment instance = null;
    private Preferences preferences;
    private Context mContext;
    private RecyclerView recycler_view;
    private ProductListingAdapter productListingAdapter;
    private DatabaseHelper databaseHelper;
    /**
     * -1 means no category filter; it is read from the "categoryId" argument in
     * initializeVariables.
     */
    private int categoryId = -1;
    private EditText edt_search;
    private View rootView;
    /**
     * Drag positions already handed out while parsing one server listing; it is recreated for each
     * successful listing, so a repeated drag_pos is detected per response.
     */
    private ArrayList<Integer> dragPosList = null;

    /**
     * Returns the fragment created most recently while it is alive, or null otherwise.
     */
    public static ProductListingFragment getInstance() {
        return instance;
    }

    //ArrayList of Product Setters
    private ArrayList<ProductSetter> productList;

    private TextView tv_no_category;

    /**
     * Taken from MainApplication and used to format prices parsed from the server before they are
     * stored as strings.
     */
    public DecimalFormat decimalFormat;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view has to exist before initUI looks up its children and before either data path
        // calls setProductListingAdapter, which touches recycler_view and tv_no_category.
        rootView = inflater.inflate(R.layout.fragment_product_listing, container, false);

        // Must run before the data load because it sets mContext, preferences, databaseHelper and
        // categoryId, which callService and offlineData rely on.
        initializeVariables();
        initUI();


        MainApplication mainApplication = (MainApplication) getActivity().getApplication();

        //Check Internet Availability before calling Server
        if (mainApplication.haveNetworkConnection())
            callService();
        else
            offlineData();

        return rootView;
    }

    /**************** Offline Data **************************/
    public void offlineData() {
        if (productList == null)
            productList = new ArrayList<>();
        productList.clear();

        // Rows with status 3 are left out. Without a category every other product is loaded;
        // otherwise only rows whose category_id matches are loaded. The query result replaces the
        // list object rather than filling the cleared one.
        if (categoryId == -1)
            productList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "status!=?", new String[]{"3"}, null, null, null, null);
        else {
            productList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "status!=? AND category_id=?",
                    new String[]{"3", "" + categoryId}, null, null, null, null);
        }

        // Only products that are not add-ons get an add-on count, and each count costs one local
        // query.
        for (ProductSetter p : productList) {

            if (!p.isAddOn())
                p.setAddOnCount(getAddOnSize(p.getProductId()));


        }

        //Product List Call back to Adapter Class
        setProductListingAdapter();
    }

    /****************
     * Add On count for a Product
     ****************/
    private int getAddOnSize(int productId) {
        // A negative id is queried as product 0.
        if (productId < 0)
            productId = 0;
        // Reads through the activity's databaseHelper, so the fragment has to be attached to a
        // BaseProductActivity.
        ArrayList<AddOnSetter> addOnSetters = (ArrayList<AddOnSetter>) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null,
                "product_id=?", new String[]{"" + productId}, null, null, null, null);
        return addOnSetters.size();
    }

    /****************
     * Get Adapter
     ****************/
    public ProductListingAdapter getAdapter() {
        return productListingAdapter;
    }

    /****************
     * Get Product List
     ****************/
    public ArrayList<ProductSetter> getProductList() {
        return productList;
    }

    /****************
     * Init all the Variables
     ****************/
    private void initializeVariables() {
        mContext = getActivity();
        preferences = new Preferences().getInstance(mContext);
        // Both selection flags are reset to false every time the view is created.
        preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
        preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);

        //Database Helper
        databaseHelper = ((BaseProductActivity) mContext).databaseHelper;

        MainApplication mainApplication = (MainApplication) ((BaseProductActivity) mContext).getApplicationContext();
        decimalFormat = mainApplication.getDecimalFormat();

        // Missing arguments or a missing key both give -1, which means all products.
        categoryId = getArguments() != null ? getArguments().getInt("categoryId", -1) : -1;

        if (getArguments() != null) {
            if (getArguments().containsKey("CategoryName") && getArguments().getString("CategoryName") != null)
                ((BaseProductActivity) mContext).addDeleteVisibility();
            else
                ((BaseProductActivity) mContext).addDeleteVisibility();
        } else
            ((BaseProductActivity) mContext).addDeleteVisibility();
    }

    public EditText getSearchView() {
        return edt_search;
    }

    /****************
     * Init UI Components
     ****************/
    private void initUI() {
        //RecycleView
        recycler_view = rootView.findViewById(R.id.recycler_view);

        //TextView for No Product Found
        tv_no_category = rootView.findViewById(R.id.tv_no_category);
        tv_no_category.setVisibility(View.GONE);

        //Search view
        edt_search = rootView.findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lower-cased with the device locale before it is passed to the
                // adapter's filter.
                String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());

                // Until the adapter exists, for example while the server call is pending, typing
                // has no effect and does not even show the clear icon.
                if (productListingAdapter != null) {
                    rootView.findViewById(R.id.imgClear).setVisibility(text.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
                    // The adapter's boolean result decides the visible view: true shows the list,
                    // false shows the empty-state text.
                    if (productListingAdapter.filter(text)) {
                        tv_no_category.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_category.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            }
        });

        //Clear search
        rootView.findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text fires afterTextChanged again with an empty query, which hides
                // the clear icon and refilters before the activity clears its own search state.
                edt_search.setText(null);
                ((BaseProductActivity) mContext).clearSearch();
                HideKeyboard.hideSoftKeyboard(ProductListingFragment.this.getActivity());
            }
        });
    }

    /****************
     * Service Call
     ****************/
    public void callService() {
        String url = "";
        // The request body sends user_id, store_id (an int in preferences, sent as text) and
        // company_id.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();

        switch ("api/product_listing") {
            case "api/product_listing":
                url = WSConstants._BASE_URL + "api/product_listing";
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("company_id", preferences.getString("company_id"));

                Log.v("CATEGORY", "CAme to ProdcutListing");
                break;
        }

        // The tag is handed back to onTaskCompleted and must match the case label in
        // callSuccessFunction. The call runs asynchronously, so this method returns before any
        // data exists.
        OkHttpHandler httpHandler = new OkHttpHandler(mContext, this, hashMap, "api/product_listing");
        httpHandler.execute(url);
    }

    /****************
     * Pass Adapter to List
     ****************/
    private void setProductListingAdapter() {
        //Checking Product List Empty. If empty then display textview && hide recyclerview
        if (productList.size() == 0) {
            // An empty list shows the empty-state text instead of the RecyclerView.
            tv_no_category.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            tv_no_category.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }

        //Pass Adapter
        productListingAdapter = new ProductListingAdapter(mContext, productList, getArguments() != null ? getArguments().getString("CategoryName") : null);

        //Layout Manager for List. Vertical Alignment
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // The layout manager and animator are also replaced on every call, giving a vertical list.
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(productListingAdapter);

    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {

        try {

            //Parse the Json Response and check its Status
            JSONObject jsonObject = new JSONObject(response);

            // The status is compared case-insensitively with "true". A missing status gives "" and
            // takes the else branch.
            if (jsonObject.optString("status").equalsIgnoreCase("true"))
                callSuccessFunction(jsonObject, TAG);
            else {
                //clear db
                ((BaseProductActivity) mContext).databaseHelper.deleteTableData("product");

                if (productList == null)
                    productList = new ArrayList<>();
                productList.clear();

                //Product List Call back to Adapter Class
                setProductListingAdapter();
            }

        } catch (Exception e) {
            // Any failure while parsing or processing, including a NumberFormatException thrown in
            // callSuccessFunction, falls back to local data. Because the tables are wiped before
            // the loop, that fallback shows only the rows written before the failure.
            e.printStackTrace();
            offlineData();
        }
    }

    private void setAddOnFromJson(JSONArray jsonArray) {

        // Each add-on entry is handled on its own, so a bad entry is logged and skipped while the
        // rest are still inserted.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    AddOnSetter addOnSetter = new AddOnSetter();
                    // optString returns "" for a missing key, so parseInt throws and that entry is
                    // skipped.
                    addOnSetter.setProductId(Integer.parseInt(String.valueOf(jsonObject.optString("product_id"))));
                    addOnSetter.setAddOnId(Integer.parseInt(String.valueOf(jsonObject.optString("add_on_product_id"))));
                    addOnSetter.setAddOnName(String.valueOf(jsonObject.optString("add_on_product_name")));
                    databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.INSERT_ADDON);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /****************
     * Success Json Data
     ****************/
    private void callSuccessFunction(JSONObject jsonObject, String TAG) {
        switch (TAG) {
            case "api/product_listing":
                // While offline changes wait for the sync (status other than 0), the local rows
                // are shown and kept instead of being replaced by the listing.
                if (((ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "status!=?", new String[]{"0"}, null, null, null, null)).size() != 0) {
                    offlineData();
                    break;
                }
                boolean callService = false;
                dragPosList = new ArrayList<>();
                // The list is not cleared here, and products are appended to whatever list exists;
                // callList sets it to null before reloading.
                if (productList == null)
                    productList = new ArrayList<>();
                if (jsonObject.has("respData")) {
                    Log.v("PRODUCTLISTING", "listing " + jsonObject.toString());

                    // Both tables are wiped before rebuilding. From then on the product table
                    // holds only rows that setSelfPosition writes during this loop, which
                    // setDragPosition and setSelfPosition depend on.
                    databaseHelper.deleteTableData("product");
                    databaseHelper.deleteTableData("addon_product");
                    for (int i = 0; i < jsonObject.optJSONArray("respData").length(); i++) {
                        ProductSetter productSetter = new ProductSetter();
                        JSONObject obj = jsonObject.optJSONArray("respData").optJSONObject(i);
                        // id_product, category_id and display_type are parsed with no empty check,
                        // so a missing value throws and onTaskCompleted falls back to offline
                        // data.
                        productSetter.setProductId(Integer.parseInt(obj.optString("id_product")));
                        productSetter.setCategoryId(Integer.parseInt(obj.optString("category_id")));
                        productSetter.setProduct_name(obj.optString("product_name"));
                        productSetter.setDescription(obj.optString("description"));
                        productSetter.setBarcodeData(obj.optString("barcode"));

                        // For optional numeric fields an empty string becomes 0 instead of being
                        // parsed.
                        if (obj.optString("gst_id").equalsIgnoreCase(""))
                            productSetter.setGstId(0);
                        else
                            productSetter.setGstId(Integer.parseInt(obj.optString("gst_id")));

                        if (obj.optString("unit_id").equalsIgnoreCase(""))
                            productSetter.setUnitId(0);
                        else
                            productSetter.setUnitId(Integer.parseInt(obj.optString("unit_id")));

                        if (obj.optString("gst").equalsIgnoreCase(""))
                            productSetter.setGstRate(0);
                        else
                            productSetter.setGstRate(Double.parseDouble(obj.optString("gst")));

                        // A non-empty price is parsed and reformatted with decimalFormat, then
                        // stored as a string; an empty price becomes "0".
                        if (obj.optString("price").equalsIgnoreCase(""))
                            productSetter.setPrice("0");
                        else
                            productSetter.setPrice(decimalFormat.format(Double.parseDouble(obj.optString("price"))));

                        if (obj.optString("quantity").equalsIgnoreCase(""))
                            productSetter.setQuantity("0");
                        else
                            productSetter.setQuantity(obj.optString("quantity"));

                        productSetter.setDisplayType(Integer.parseInt(obj.optString("display_type")));
                        productSetter.setActiveEnabled(obj.optString("active").equalsIgnoreCase("1") ? true : false);
                        productSetter.setPosEnabled(obj.optString("is_pos").equalsIgnoreCase("1") ? true : false);

                        productSetter.setCategory_name(obj.optString("category_name"));

                        //Set category color
                        ArrayList<CategorySetter> catList =
                                (ArrayList<CategorySetter>) ((BaseProductActivity) mContext).
                                        databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?",
                                                new String[]{"" + productSetter.getCategory_name()}, null, null, null, null);

                        // The colour comes from the first local category with the same name;
                        // otherwise a fixed default colour string is used.
                        if (catList.size() != 0) {
                            productSetter.setCategoryColor(catList.get(0).getCategory_color());
                        } else {
                            productSetter.setCategoryColor("#DC3F51B5");
                        }

                        productSetter.setMixed(obj.optString("is_mixed").equalsIgnoreCase("1") ? true : false);
                        productSetter.setGstInclusive(obj.optString("is_gst_inclusive").equalsIgnoreCase("1") ? true : false);
                        productSetter.setAddOn(obj.optString("is_add_on").equalsIgnoreCase("1") ? true : false);

                        JSONArray jsonArray = obj.optJSONArray("add_on_products");
                        // The add-ons are inserted before they are counted, so getAddOnSize sees
                        // this product's new rows. A product with no listed add-ons keeps its
                        // default count.
                        if (jsonArray != null && jsonArray.length() != 0) {

                            setAddOnFromJson(jsonArray);
                            productSetter.setAddOnCount(getAddOnSize(productSetter.getProductId()));
                        }

                        // This overwrites the rate set from "gst" above, and an empty gst_rate
                        // sets it to 0 whatever "gst" held.
                        if (obj.optString("gst_rate").equalsIgnoreCase(""))
                            productSetter.setGstRate(0);
                        else
                            productSetter.setGstRate(Double.parseDouble(obj.optString("gst_rate")));

                        if (obj.optString("non_gst_price").equalsIgnoreCase(""))
                            productSetter.setNonGstPrice(0);
                        else
                            productSetter.setNonGstPrice(Double.parseDouble(obj.optString("non_gst_price")));

                        if (obj.optString("gst_price").equalsIgnoreCase(""))
                            productSetter.setGstPrice(0);
                        else
                            productSetter.setGstPrice(Double.parseDouble(obj.optString("gst_price")));

                        // The GST settings are read from the local database once for each product.
                        GstSetter gstSetter = fetchGstDetails();

                        // The price is parsed back from the formatted string, and a string that
                        // cannot be parsed leaves it at 0.
                        double price = 0;
                        try {
                            price = Double.parseDouble(productSetter.getPrice());
                        } catch (Exception ignored) {
                        }
                        double gstPrice;
                        gstPrice = productSetter.getGstPrice();

                        // gst_price is treated as a percentage only when it equals the rate.
                        // Example: price 115 with gst_price and rate both 15 gives 0.15. Inclusive
                        // GST computes 115/1.15 = 100 and stores an amount of 15; otherwise it
                        // stores 115*0.15 = 17.25.
                        if (gstPrice == productSetter.getGstRate()) {
                            gstPrice = gstPrice / 100;

                            if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus()) {
                                gstPrice = (price / (1 + gstPrice));
                                gstPrice = (price - gstPrice);
                                productSetter.setGstPrice(gstPrice);
                            } else {
                                gstPrice = price * gstPrice;
                                productSetter.setGstPrice(gstPrice);
                            }
                        }

                        // With inclusive GST on, the non-GST price is the price minus the GST
                        // amount (115 - 15 = 100), and the inclusive flag from the response is
                        // overridden. In every other case the non-GST price is the full price.
                        // When gst_price differs from the rate, the server value is subtracted as
                        // is.
                        if (gstSetter.isGstStatus()) {
                            if (gstSetter.isInclusiveStatus()) {
                                productSetter.setGstInclusive(true);
                                price = price - gstPrice;
                                productSetter.setNonGstPrice(price);
                            } else {
                                productSetter.setGstInclusive(false);
                                productSetter.setNonGstPrice(price);
                            }
                        } else {
                            productSetter.setNonGstPrice(price);
                        }

                        productSetter.setUnitName(obj.optString("unit_name"));
                        productSetter.setImageLink(obj.optString("product_image"));

                        //drag position check
                        if (!obj.optString("drag_pos").equalsIgnoreCase("") && !obj.optString("drag_pos").equalsIgnoreCase("-1")) {
                            int dragPosition = Integer.parseInt(obj.optString("drag_pos"));

                            if (!dragPosList.contains(dragPosition)) {
                                productSetter.setDragPosition(dragPosition);
                                dragPosList.add(dragPosition);
                            } else {
                                productSetter.setDragPosition(setDragPosition());
                                dragPosList.add(productSetter.getDragPosition());
                                callService = true;
                            }
                        } else if (productSetter.isPosEnabled()) {
                            productSetter.setDragPosition(setDragPosition());
                            dragPosList.add(productSetter.getDragPosition());
                        } else {
                            productSetter.setDragPosition(-1);
                        }

                        // -1 marks the position as unassigned, so setSelfPosition always picks a
                        // free slot. That call also writes the product to the local table.
                        productSetter.setSelfPosition(-1);
                        setSelfPosition(productSetter);

                        //Based on Category selection, pass arraylist value to Product List to filter
                        if (categoryId != -1) {
                            if (productSetter.getCategoryId() == categoryId)
                                productList.add(productSetter);
                        } else
                            productList.add(productSetter);
                    }
                }
                //Product List Call back to Adapter Class
                setProductListingAdapter();

                // Starts at most one update_product action, after all products are processed, and
                // only if a duplicate drag position was seen.
                if (callService)
                    InventoryService.startAction(getActivity(), "update_product");
                break;
        }
    }

    /**
     * Reads the single GST settings record; the cast expects GST_DETAILS to return one GstSetter.
     */
    private GstSetter fetchGstDetails() {
        return (GstSetter) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null,
                null, null);
    }

    /**
     * Returns the lowest drag position not used by any row in the local product table, searching 0
     * up to max(16, row count) - 1. Example: rows at 0, 1 and 5 leave candidates 2, 3, 4, 6 and
     * up, so it returns 2. If every candidate is taken, it returns the row count.
     */
    private int setDragPosition() {
        ArrayList<ProductSetter> productList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                null, null, null, null, null, null);

        int size = 16;

        if ((productList != null ? productList.size() : 0) > 16)
            size = (productList != null ? productList.size() : 0);
        ArrayList<Integer> temp = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            temp.add(i);
        }

        try {
            for (int i = 0; i < (productList != null ? productList.size() : 0); i++) {
                // The Integer wrapper makes remove delete by value, not by index. A position of -1
                // or one outside the range is simply not found.
                temp.remove(new Integer(productList.get(i).getDragPosition()));
            }

        } catch (Exception ignored) {
            if (temp.size() == 0) {
                temp.add(productList.size());
            }

        }

        if (temp.size() == 0)
            temp.add(productList != null ? productList.size() : 0);

        // The TreeSet sorts the candidates and drops duplicates, so get(0) is the smallest free
        // position.
        TreeSet<Integer> treeSet = new TreeSet<>();
        treeSet.addAll(temp);
        temp.clear();
        temp.addAll(treeSet);
        treeSet.clear();

        return temp.get(0);
    }

    /**
     * Picks the lowest self position not used by the stored products with the same category name,
     * within 0 up to max(16, count) - 1. Example: existing positions 0 and 1 give 2. The product
     * is then written to the local table.
     */
    private void setSelfPosition(ProductSetter productSetter) {
        ArrayList<ProductSetter> productList =
                (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                        "cat_name=?", new String[]{productSetter.getCategory_name()}, null, null, null, null);


        int size = 16;

        if ((productList != null ? productList.size() : 0) > 16)
            size = (productList != null ? productList.size() : 0);
        ArrayList<Integer> temp = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            temp.add(i);
        }

        for (int i = 0; i < (productList != null ? productList.size() : 0); i++) {
            temp.remove(new Integer(productList.get(i).getSelfPosition()));
        }

        TreeSet<Integer> treeSet = new TreeSet<>();
        treeSet.addAll(temp);
        temp.clear();
        temp.addAll(treeSet);
        treeSet.clear();

        // Only a product still at -1 gets a slot, and callSuccessFunction always resets it to -1
        // just before the call.
        if (productSetter.getSelfPosition() == -1) {
            try {
                productSetter.setSelfPosition(temp.get(0));
            } catch (Exception ignored) {
                // If no candidate is left, the number of rows in that category is used.
                if (temp.size() == 0)
                    productSetter.setSelfPosition(productList.size());
            }

        }

        // The product is written even when it is not displayed, so later setDragPosition and
        // setSelfPosition calls in the same parse count it as taken.
        databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);

    }

    /****************
     * Reload Product List
     ****************/
    public void callList() {
        // Setting the list to null makes the next load build a new list instead of appending to
        // the old one; both offlineData and the success path create it when it is null.
        productList = null;
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();

        //Check Internet Availability before calling Server
        if (mainApplication.haveNetworkConnection())
            callService();

        else
            offlineData();
    }


}
