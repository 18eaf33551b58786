/*
 * Runs the form for creating, editing and deleting one product category, working against the host
 * activity's local database when offline and against the server through OkHttpHandler when a
 * network is present. onCreate reads a "categoryId" argument to choose between new and edit mode,
 * initUI fills the form from the stored row, and onClick sends each button to functionSave,
 * functionDelete, the color picker or another screen. Online requests go through callService,
 * which tags each call with its endpoint path so onTaskCompleted can route the reply, usually by
 * returning the host to the category list and clearing the form. Offline changes are written
 * locally with a status value that a later sync reads, and saving an edit also rewrites the
 * category's products.
 */
package com.nz.appos.inventory.categories;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galdarel.lib.colorpicker.ColorPickerDialog;
import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.inventory.products.BaseProductActivity;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.ShowToastMessages;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to every button and switch of the form itself, and receives server replies from
 * OkHttpHandler through onTaskCompleted.
 */
public class CategoryDetailsFragment extends Fragment implements View.OnClickListener, OnTaskCompleted {
    private Context mContext;
    private View rootView;
    private EditText edt_category_name;
    private Button btn_open_pos_buttons, btn_open_products, btn_save, btn_delete_details, btn_select_color;
    /**
     * The row loaded by initUI in edit mode; functionDelete works on it, and it stays null in new
     * mode or when no row matched.
     */
    CategorySetter categorySetter;
    private Switch btn_toggle_active, btn_toggle_pos;
    /**
     * -1 means new-category mode. In edit mode it holds the same value as categoryId, since both
     * come from the same argument, and resetUIValues sets it back to -1.
     */
    private int db_position_to_edit = -1;
    /**
     * Id that the delete reply handler removes locally. functionDelete copies categoryId here
     * before resetEverything sets categoryId to -1 while the request is still out, so the reply
     * cannot use categoryId.
     */
    private int category_id_for_delete = -2;
    /**
     * Id of the loaded category, or -1 when none is loaded; the POS buttons screen refuses to open
     * while it is -1.
     */
    int categoryId = -1;
    /**
     * Current color as a hex string for Color.parseColor. It starts as the literal that initUI and
     * resetUIValues paint, and is replaced by the stored color or the picker's value.
     */
    private String select_category_color = "#DC3F51B5";
    DatabaseHelper databaseHelper;
    /**
     * Whether Active is on. The POS switch handler forces POS off while this is false, so it is
     * seeded from the stored row in edit mode.
     */
    private boolean isActiveEnable = false;
    private ShowToastMessages showToastMessages;
    MainApplication mainApplication;
    Preferences preferences;
    /**
     * Set when the user switches Active off, cleared when Active is switched back on or the
     * confirm dialog's OK is pressed. While set in edit mode, Save asks for confirmation first.
     */
    boolean isActiveResetToFalse = false;

    /**
     * Builds the fragment with no arguments bundle, so onCreate leaves db_position_to_edit at -1
     * and the form opens in new-category mode.
     */
    public static CategoryDetailsFragment newInstance(String param1, String param2) {
        CategoryDetailsFragment fragment = new CategoryDetailsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without "categoryId" still puts
        // the form in edit mode with id 0.
        if (getArguments() != null) {
            db_position_to_edit = getArguments().getInt("categoryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category_details, container, false);
        // Order matters: initUI reads mContext and the host's databaseHelper set here, and
        // initListener needs the views that initUI finds.
        initializeVariables();
        initUI();
        initListener();
        return rootView;
    }

    /**
     * The host must be a BaseCategoryActivity, or the casts here throw ClassCastException; the
     * database helper is borrowed from it rather than opened here.
     */
    public void initializeVariables() {
        mContext = getActivity();
        preferences = new Preferences().getInstance(mContext);
        databaseHelper = ((BaseCategoryActivity) mContext).databaseHelper;
        mainApplication = (MainApplication) getActivity().getApplication();
        // adddeleteinvisibility is called on the host when R.bool.landscape is false, or when it
        // is true but the screen is in portrait; only a landscape-resource device held in
        // landscape skips it.
        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            Configuration configuration = getResources().getConfiguration();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((BaseCategoryActivity) mContext).adddeleteinvisibility();
            }
        } else {
            ((BaseCategoryActivity) mContext).adddeleteinvisibility();
        }
        showToastMessages = new ShowToastMessages(getActivity());
    }

    public void initUI() {
        edt_category_name = (EditText) rootView.findViewById(R.id.edt_category_name);
        btn_toggle_active = (Switch) rootView.findViewById(R.id.btn_toggle_active);
        btn_toggle_pos = (Switch) rootView.findViewById(R.id.btn_toggle_pos);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        btn_delete_details = (Button) rootView.findViewById(R.id.btn_delete);
        btn_open_products = (Button) rootView.findViewById(R.id.btn_open_products);
        btn_open_pos_buttons = (Button) rootView.findViewById(R.id.btn_open_pos_buttons);
        btn_select_color = (Button) rootView.findViewById(R.id.btn_select_color);
        // The button background must be a GradientDrawable for this cast; it is painted with the
        // default color first so new mode shows it, and edit mode repaints it below.
        Drawable d = btn_select_color.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) d;
        gradientDrawable.setColor(Color.parseColor("#DC3F51B5"));
        // if db_position_to_edit!=-1 then it is edit & fill all details from database otherwise empty EditText & change text to save
        if (db_position_to_edit != -1) {
            btn_save.setText("Update");
            // Read again from the same argument as db_position_to_edit, so both hold the same id
            // in edit mode.
            categoryId = getArguments().getInt("categoryId");
            ArrayList<CategorySetter> arrayList = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{"" + categoryId}, null, null, null, null);
            // With no matching row the form keeps its defaults while the button already reads
            // Update, and categorySetter stays null.
            if (arrayList.size() != 0) {
                categorySetter = arrayList.get(0);
                StringBuilder sb = new StringBuilder(arrayList.get(0).getCategory_name());
                // Capitalises only the first letter for display, for example "drinks" becomes
                // "Drinks"; the length check keeps an empty stored name from throwing.
                if (sb.length() != 0) {
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                }
                edt_category_name.setText(sb.toString());
                btn_toggle_active.setChecked(arrayList.get(0).isActiveEnabled());
                btn_toggle_pos.setChecked(arrayList.get(0).isPosButtonEnabled());
                isActiveEnable = arrayList.get(0).isActiveEnabled();
                Drawable drawable = btn_select_color.getBackground();
                GradientDrawable gradientDrawable1 = (GradientDrawable) drawable;
                // The stored color must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException and the form is not built.
                gradientDrawable1.setColor(Color.parseColor(arrayList.get(0).getCategory_color()));
                select_category_color = arrayList.get(0).getCategory_color();
            }
        } else {
            btn_save.setText("Save");
            // A new category has nothing to delete, so the Delete button is hidden.
            btn_delete_details.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new category row from the form. The name must hold at least one character, since
     * setCharAt(0) throws StringIndexOutOfBoundsException on an empty string; functionSave checks
     * the trimmed text before calling this.
     */
    public void getValuesAndInsertInDB() {
        // All rows are read only to count them for the new row's position.
        ArrayList<CategorySetter> arrayListCategories = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, null, null, null, null, null, null);
        CategorySetter categorySetter = new CategorySetter();
        // Offline ids come from getRandomId; the online path sends no id, as callService adds
        // category_id only for updates.
        categorySetter.setCategoryId(getRandomId());
        // Status 1 marks a row added on this device; functionDelete removes such rows outright
        // instead of marking them.
        categorySetter.setStatus(1);
        StringBuilder sb = new StringBuilder(edt_category_name.getText().toString());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        categorySetter.setCategory_name(sb.toString());
        categorySetter.setCategory_color(select_category_color);
        categorySetter.setSync(false);
        if (btn_toggle_active.isChecked()) {
            categorySetter.setActiveEnabled(true);
        } else {
            categorySetter.setActiveEnabled(false);
        }
        if (btn_toggle_pos.isChecked()) {
            categorySetter.setPosButtonEnabled(true);
        } else {
            categorySetter.setPosButtonEnabled(false);
        }
        // With four category rows stored, the new category gets position 4.
        categorySetter.setCategoryPosition(arrayListCategories.size()); // Here setting last position
        // Online, nothing is stored here: the row is only sent, and onTaskCompleted calls
        // resetEverything when the server accepts it. Offline, the row is inserted and the host
        // goes straight back to the list.
        if (mainApplication.haveNetworkConnection()) {
            callService("api/add_category", categorySetter);
        } else {
            databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS);
            // Same navigation rule as resetEverything, but without clearing the form; functionSave
            // calls resetUIValues right after this method returns.
            if (mContext.getResources().getBoolean(R.bool.landscape)) {
                int orientation = getResources().getConfiguration().orientation;
                Configuration configuration = getResources().getConfiguration();
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    ((BaseCategoryActivity) mContext).switchLandscapeFragments(BaseCategoryActivity.Screen.CATEGORY_LIST, -1);
                } else {
                    ((BaseCategoryActivity) mContext).replaceFragment(BaseCategoryActivity.Screen.CATEGORY_LIST, null);
                }
            } else {
                ((BaseCategoryActivity) mContext).replaceFragment(BaseCategoryActivity.Screen.CATEGORY_LIST, null);
            }
        }
    }

    /**
     * Returns the form to new-category mode: default color, switches off, empty name, Delete
     * hidden, and both ids back to -1 so Open Products and POS Buttons no longer act on the old
     * category.
     */
    public void resetUIValues() {
        btn_save.setText("Save");
        edt_category_name.setText("");
        btn_toggle_pos.setChecked(false);
        btn_toggle_active.setChecked(false);
        Drawable d = btn_select_color.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) d;
        gradientDrawable.setColor(Color.parseColor("#DC3F51B5"));
        select_category_color = "#DC3F51B5";
        db_position_to_edit = -1;
        categoryId = -1;
        isActiveEnable = false;
        btn_delete_details.setVisibility(View.GONE);
    }

    public void initListener() {
        btn_save.setOnClickListener(this);
        btn_delete_details.setOnClickListener(this);
        btn_open_products.setOnClickListener(this);
        btn_open_pos_buttons.setOnClickListener(this);
        btn_select_color.setOnClickListener(this);
        btn_toggle_active.setOnClickListener(this);
        btn_toggle_pos.setOnClickListener(this);
        // Touching the form background hides the keyboard; returning false lets the touch carry on
        // to other handlers.
        rootView.findViewById(R.id.relRootCategory).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HideKeyboard.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    /**
     * Saves the form in one of two ways: in edit mode it rewrites the stored category and its
     * products, and in new mode it checks the name and inserts a new row.
     */
    public void functionSave() {
        if (db_position_to_edit != -1) {
            // Reloads the row by categoryId instead of reusing the one initUI loaded, so the
            // update starts from the stored values; with no row found, Save does nothing.
            ArrayList<CategorySetter> arrayList = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{"" + categoryId}, null, null, null, null);
            if (arrayList.size() != 0) {
                String category_name = arrayList.get(0).getCategory_name();
                category_id_for_delete = db_position_to_edit;
                // A blank or all-space name marks the field with an error instead of saving.
                if (!edt_category_name.getText().toString().trim().equalsIgnoreCase("")) {
                    CategorySetter categorySetter = arrayList.get(0);

                    // Built from the untrimmed text and capitalised, for example "juice" becomes
                    // "Juice".
                    StringBuilder sb = new StringBuilder(edt_category_name.getText().toString());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

                    ArrayList<CategorySetter> tempList = new ArrayList<>();
                    // The duplicate lookup runs only when the name changed ignoring case. Renaming
                    // "drinks" to "DRINKS" skips it, while renaming "Drinks" to "juice" looks up
                    // "Juice" by exact ct_name.
                    if (!edt_category_name.getText().toString().equalsIgnoreCase(categorySetter.getCategory_name())) {
                        tempList = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{"" + sb.toString()}, null, null, null, null);
                    }
                    if (tempList.size() > 0) {
                        showToastMessages.showShortTimeToast("This category already exists");
                    } else {
                        // Stores the old name, CONSTANT_RECOGNITION_CHARACTER, then the new one;
                        // renaming "Drinks" to "juice" gives "Drinks" + that character + "Juice".
                        // The online path replaces this with the plain new name before sending.
                        categorySetter.setCategory_name(category_name + ConstantValue.CONSTANT_RECOGNITION_CHARACTER + sb.toString());
                        categorySetter.setCategory_color(select_category_color);

                        if (btn_toggle_active.isChecked()) {
                            categorySetter.setActiveEnabled(true);
                        } else {
                            categorySetter.setActiveEnabled(false);
                        }

                        if (btn_toggle_pos.isChecked()) {
                            categorySetter.setPosButtonEnabled(true);
                        } else {
                            categorySetter.setPosButtonEnabled(false);
                        }

                        // A position of -1 means none is set. The category is then placed last,
                        // using the count of every category row.
                        if (categorySetter.getCategoryPosition() == -1) {
                            categorySetter.setCategoryPosition(((ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, null, null, null, null, null, null)).size());
                        }

                        categorySetter.setSync(false);
                        // Products are matched by category id, and each is rewritten to follow the
                        // category's Active switch.
                        ArrayList<ProductSetter> arrayListProducts = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "category_id=?", new String[]{"" + categorySetter.getCategoryId()}, null, null, null, null);
                        int count = 0;
                        if (arrayListProducts.size() != 0) {
                            for (int i = 0; i < arrayListProducts.size(); i++) {
                                ProductSetter productSetter = arrayListProducts.get(i);
                                // With Active on, only each product's active flag is set and its
                                // POS flag is kept; with Active off, both are turned off. Offline,
                                // each product also gets status 2 so the later sync sends it as
                                // changed.
                                if (btn_toggle_active.isChecked()) {
                                    count++;
                                    productSetter.setActiveEnabled(true);
                                    if (!mainApplication.haveNetworkConnection()) {
                                        productSetter.setStatus(2);
                                    }
                                } else {
                                    count++;
                                    productSetter.setActiveEnabled(false);
                                    productSetter.setPosEnabled(false);
                                    if (!mainApplication.haveNetworkConnection()) {
                                        productSetter.setStatus(2);
                                    }
                                }
                                databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                            }

                            // Runs once after the loop; updateProducts sends every product whose
                            // status is not 3, not just this category's.
                            if (mainApplication.haveNetworkConnection()) {
                                updateProducts();
                            }
                        }

                        // Online, up to two requests go out, the product sync and the category
                        // update, and each accepted reply calls resetEverything.
                        if (mainApplication.haveNetworkConnection()) {
                            categorySetter.setCategory_name(sb.toString());
                            callService("api/update_category", categorySetter);
                        } else {
                            // Offline, status 2 marks the row as changed, the row is written back
                            // by id, and the host returns to the list.
                            categorySetter.setStatus(2);
                            databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                            resetEverything();
                        }
                    }
                } else {
                    edt_category_name.setError("Invalid category name");
                }
            }
        } else {
            String enteredCatName = edt_category_name.getText().toString().trim();
            if (!enteredCatName.equalsIgnoreCase("")) {
                // Rows with status 3 are left out, and COLLATE NOCASE makes the name check
                // case-insensitive, so "drinks" matches a stored "Drinks".
                String condition = "stutus!=? AND ct_name=? COLLATE NOCASE";
                ArrayList<CategorySetter> arrayList = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, condition, new String[]{"" + 3, enteredCatName}, null, null, null, null);
                if (arrayList.size() != 0) {
                    showToastMessages.showShortTimeToast("This category already exists");
                } else {
                    getValuesAndInsertInDB();
                    // The form is cleared right after the insert call, even online, where the
                    // server reply arrives later.
                    resetUIValues();
                }
            } else {
                showToastMessages.showShortTimeToast("Please enter the category name");
            }
        }
    }

    /**
     * The add list stays empty and each product from getProducts goes into the update list;
     * callService reads index 0 of the array as add_products and index 1 as update_products.
     */
    private void updateProducts() {
        //Initially get the JSONArrays
        JSONArray add_prd = new JSONArray();
        JSONArray update_prd = new JSONArray();

        //Get products to sync
        ArrayList<ProductSetter> productSetters = getProducts();

        //Loop for Product edit request
        for (ProductSetter setter : productSetters) {
            JSONObject jsonObject = getProductJson(setter);
            update_prd.put(jsonObject);
        }

        //Create Params
        String[] requests = new String[2];
        requests[0] = add_prd.toString();
        requests[1] = update_prd.toString();
        callService("offline/product_sync", requests);
    }

    //Function to get Product Json
    private JSONObject getProductJson(ProductSetter productSetter) {
        JSONObject object = new JSONObject();
        try {
            object.put("product_id", "" + productSetter.getProductId());
            object.put("category_id", "" + productSetter.getCategoryId());
            object.put("name", productSetter.getProduct_name());
            object.put("desc", productSetter.getDescription());
            object.put("price", productSetter.getPrice());
            object.put("qty", productSetter.getQuantity());
            object.put("drag_pos", "" + productSetter.getDragPosition());
            object.put("self_pos", "" + productSetter.getSelfPosition());
            object.put("display_type", "" + productSetter.getDisplayType());
            object.put("barcode", productSetter.getBarcodeData());
            object.put("is_mixed", "" + (productSetter.isMixed() ? 1 : 0));
            object.put("is_active", "" + (productSetter.isActiveEnabled() ? 1 : 0));
            object.put("is_pos", "" + (productSetter.isPosEnabled() ? 1 : 0));
            object.put("is_gst_inclusive", "" + (productSetter.isGstInclusive() ? 1 : 0));
            object.put("gst_rate", "" + productSetter.getGstRate());
            object.put("non_gst_price", "" + productSetter.getNonGstPrice());
            object.put("gst_price", "" + productSetter.getGstPrice());
            object.put("unit_name", productSetter.getUnitName());
            object.put("unit_id", "" + productSetter.getUnitId());
            object.put("gst_id", "" + productSetter.getGstId());
            object.put("is_add_on", "" + (productSetter.isAddOn() ? 1 : 0));
            // The add-ons go in as a string holding JSON array text, not as a nested JSONArray, so
            // the server receives them as an encoded string field.
            object.put("add_on_products", getAddOnsArray(productSetter.getProductId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    //Function to get the addons array
    private String getAddOnsArray(int productId) {
        JSONArray root = null;
        ArrayList<AddOnSetter> addOnSetters = getAddOns(productId);
        try {
            root = new JSONArray();
            for (int i = 0; i < addOnSetters.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", addOnSetters.get(i).getProductId());
                jsonObject.put("add_on_product_id", addOnSetters.get(i).getAddOnId());
                jsonObject.put("add_on_product_name", addOnSetters.get(i).getAddOnName());
                root.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + root.toString();
    }

    //Function to get the addons
    private ArrayList<AddOnSetter> getAddOns(int id) {
        ArrayList<AddOnSetter> finalAddOnItems = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON,
                null, "product_id=?",
                new String[]{"" + id}, null, null, null, null);
        return finalAddOnItems;
    }

    /**
     * Returns products from all categories whose status is not 3.
     */
    private ArrayList<ProductSetter> getProducts() {
        return (ArrayList)
                databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                        null, "status!=?",
                        new String[]{"" + 3}, null, null, null, null);
    }

    /**
     * Sends the host back to the category list, switching landscape panes when the landscape
     * resource is on and the screen is not in portrait, and replacing the fragment otherwise, then
     * clears the form.
     */
    public void resetEverything() {
        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            Configuration configuration = getResources().getConfiguration();
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                ((BaseCategoryActivity) mContext).switchLandscapeFragments(BaseCategoryActivity.Screen.CATEGORY_LIST, -1);
            } else {
                ((BaseCategoryActivity) mContext).replaceFragment(BaseCategoryActivity.Screen.CATEGORY_LIST, null);
            }
        } else {
            ((BaseCategoryActivity) mContext).replaceFragment(BaseCategoryActivity.Screen.CATEGORY_LIST, null);
        }
        resetUIValues();
    }

    public void functionDelete() {
        if (db_position_to_edit != -1) {
            // Online, the request is sent and the screen is reset at once; the local row is
            // removed only when onTaskCompleted sees the server accept the delete.
            if (mainApplication.haveNetworkConnection()) {
                // Copied here because resetEverything, which runs just after, sets categoryId to
                // -1 before the reply comes back.
                category_id_for_delete = categoryId;
                callService("api/delete_category", null);
            } else {
                // A row the server knows (status 0 or 2) is marked deleted for the later sync; a
                // row added offline (status 1) is removed.
                if (categorySetter.getStatus() != 1) {
                    categorySetter.setStatus(3);
                    databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                } else {
                    databaseHelper.deleteRow(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                }
                // Products are found by the category's stored name, not its id, and each is
                // removed from the local table whatever its status.
                ArrayList<ProductSetter> arrayList1 = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{"" + categorySetter.getCategory_name()}, null, null, null, null);
                if (arrayList1.size() != 0) {
                    for (int i = 0; i < arrayList1.size(); i++) {
                        ProductSetter productSetter = arrayList1.get(i);
                        ((BaseCategoryActivity) mContext).databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                    }
                }
            }
            resetEverything();
        } else {
            databaseHelper.deleteRow(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
            resetEverything();
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard first for every click this listener handles.
        HideKeyboard.hideSoftKeyboard(getActivity());
        switch (view.getId()) {

            case R.id.btn_toggle_active:
                // Switching Active off also unchecks POS and flags Save to ask for confirmation;
                // switching it on clears that flag.
                if (btn_toggle_active.isChecked()) {
                    isActiveResetToFalse = false;
                    isActiveEnable = true;
                } else {
                    isActiveEnable = false;
                    isActiveResetToFalse = true;
                    btn_toggle_pos.setChecked(false);
                }
                break;
            case R.id.btn_toggle_pos:
                // The Switch has already flipped by the time onClick runs, so its new state is
                // kept while Active is on and forced back off otherwise.
                if (isActiveEnable) {
                    if (btn_toggle_pos.isChecked()) {
                        btn_toggle_pos.setChecked(true);
                    } else {
                        btn_toggle_pos.setChecked(false);
                    }
                } else {
                    btn_toggle_pos.setChecked(false);
                }
                break;
            case R.id.btn_select_color:
                try {
                    ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(mContext);
                    // The picker opens on the current color; the chosen hex value is stored and
                    // painted onto the button. Any exception is printed and no picker is shown.
                    colorPickerDialog.setInitialColor(select_category_color);//Set initial color

                    colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                        @Override
                        public void onColorPicked(int color, String hexVal) {
                            select_category_color = hexVal;
                            Drawable d = btn_select_color.getBackground();
                            GradientDrawable gradientDrawable = (GradientDrawable) d;
                            gradientDrawable.setColor(Color.parseColor(select_category_color));
                        }
                    });
                    colorPickerDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_save:
                // The shared static flag on PosModeFragment is raised on every Save press, even if
                // the confirm dialog is later cancelled or the name is rejected.
                PosModeFragment.DB_CHANGE = true;
                // The confirmation appears only when an existing category has had Active switched
                // off and products match the name currently typed; with no matching products it
                // saves straight away.
                if (isActiveResetToFalse && db_position_to_edit != -1) {
                    ArrayList<ProductSetter> arrayList1 = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{edt_category_name.getText().toString()}, null, null, null, null);
                    if (arrayList1.size() != 0) {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        LayoutInflater lf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialog_view = lf.inflate(R.layout.catgory_delete_dialog_layout, null);
                        dialog.setContentView(dialog_view);
                        Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
                        Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_ok);
                        TextView tv_text = (TextView) dialog_view.findViewById(R.id.tv_text);
                        tv_text.setText("All the products settings under this category will be reset.Are you sure you want to proceed?");
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cleared so that a later Save press goes through without the
                                // dialog unless Active is switched off again.
                                isActiveResetToFalse = false;
                                functionSave();
                                dialog.dismiss();
                            }
                        });

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        // The dialog is sized to its content and centred over the screen.
                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER;
                        dialog.getWindow().setAttributes(lp);
                        dialog.show();
                    } else {
                        functionSave();
                    }
                } else {
                    functionSave();
                }
                break;

            case R.id.btn_open_pos_buttons:
                // -1 means no saved category is loaded, in new mode or after a reset, so there is
                // nothing to attach POS buttons to.
                if (categoryId == -1) {
                    Toast.makeText(mContext, "Please save the category first", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, CPOSButton.class);
                    intent.putExtra("CategoryName", edt_category_name.getText().toString());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("color", select_category_color);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.btn_open_products:
                // Opens the products screen only in edit mode, passing the name as typed; in new
                // mode the press does nothing.
                if (db_position_to_edit != -1) {
                    Intent i = new Intent(mContext, BaseProductActivity.class);
                    i.putExtra("CategoryName", edt_category_name.getText().toString());
                    startActivity(i);
                }
                break;
            case R.id.btn_delete:
                //adding code to delete category details (this button will be visible only in edit mode)
                // show dialog box to ask about delete
                PosModeFragment.DB_CHANGE = true;
                // Reuses the confirm layout without setting its text, so the layout's own message
                // is shown; OK runs functionDelete, which also leaves the screen.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                LayoutInflater lf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_view = lf.inflate(R.layout.catgory_delete_dialog_layout, null);
                dialog.setContentView(dialog_view);
                Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
                Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_ok);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        functionDelete();
                        dialog.dismiss();
                    }
                });

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The endpoint path doubles as the tag, so onTaskCompleted can route the reply. Add and update
     * expect a CategorySetter, product sync expects a two-item String array, and delete ignores
     * the object and reads the categoryId field. Any other path is sent with an empty map.
     */
    public void callService(String apiValue, Object object) {
        String TAG = apiValue;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.clear();
        String requestUrl = WSConstants._BASE_URL + apiValue;
        switch (apiValue) {
            case "api/add_category":
            case "api/update_category":
                CategorySetter categorySetter = (CategorySetter) object;
                // Only updates carry the category id; an add leaves the id to the server.
                if (apiValue.equalsIgnoreCase("api/update_category")) {
                    hashMap.put("category_id", "" + categorySetter.getCategoryId());
                }
                // User, store, till and device ids come from Preferences on every call.
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("name", categorySetter.getCategory_name());
                hashMap.put("color", categorySetter.getCategory_color());
                hashMap.put("is_active", "" + (categorySetter.isActiveEnabled() ? 1 : 0));
                hashMap.put("is_pos", "" + (categorySetter.isPosButtonEnabled() ? 1 : 0));
                hashMap.put("position", "" + categorySetter.getCategoryPosition());
                break;
            case "api/delete_category":
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("category_id", "" + categoryId);
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                break;
            case "offline/product_sync":
                String[] requestPrd = (String[]) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("add_products", requestPrd[0]);
                hashMap.put("update_products", requestPrd[1]);
                break;
        }
        // OkHttpHandler posts the map to the URL and calls onTaskCompleted on this fragment with
        // the same tag.
        OkHttpHandler okHttpHandler = new OkHttpHandler(mContext, this, hashMap, TAG);
        okHttpHandler.execute(requestUrl);
    }

    /**
     * A reply that is not JSON throws out of this method. A "status" of "true", compared ignoring
     * case, counts as success.
     */
    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.optString("status").equalsIgnoreCase("true")) {
            switch (TAG) {
                case "api/add_category":
                case "api/update_category":
                    // device_mapped set to "1" ends the session through LogoutSession with the
                    // server's message, instead of going back to the list.
                    if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                        new LogoutSession(getActivity(), jsonObject.optString("respMsg"));
                    } else {
                        resetEverything();
                    }
                    break;
                case "api/delete_category":
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(getActivity(), jsonObject.optString("respMsg"));
                        } else {
                            Toast.makeText(mContext, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                            // A fresh row carrying only the saved id is enough to name the local
                            // row that deleteRow removes.
                            CategorySetter categorySetter = new CategorySetter();
                            categorySetter.setCategoryId(category_id_for_delete);
                            ((BaseCategoryActivity) mContext).databaseHelper.deleteRow(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.optString("respMsg", "errorMsg"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "offline/product_sync":
                    if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                        new LogoutSession(getActivity(), jsonObject.optString("respMsg"));
                    } else {
                        resetEverything();
                    }
                    break;
            }
        } else {
            //Show error but not in product sync call
            if (!TAG.equalsIgnoreCase("offline/product_sync")) {
                // The message shown is errorMsg if present, else respMsg, else an empty string.
                Toast.makeText(mContext, jsonObject.optString("errorMsg", jsonObject.optString("respMsg")), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void callSuccessFunction(JSONObject jsonObject, String TAG) {
        switch (TAG) {
            case "AddCategory":
            case "EditCategory":
                ArrayList<CategorySetter> arrayList = (ArrayList) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{"" + edt_category_name.getText().toString()}, null, null, null, null);
                if (arrayList.size() != 0) {
                    CategorySetter categorySetter = arrayList.get(0);
                    categorySetter.setSync(true);
                    ((BaseCategoryActivity) mContext).databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);
                }
                break;
            case "DeleteCategory":
                showToastMessages.showShortTimeToast("Category deleted successfully");
                break;
        }
    }

    private void callFailureFunction(JSONObject jsonObject, String TAG) {
        String message = "Oops something went wrong!!!";
        switch (TAG) {
            case "AddCategory":
            case "EditCategory":
            case "DeleteCategory":
                message = "Failed to add category";
                break;
        }
        showToastMessages.showShortTimeToast(message);
    }

    /**
     * Takes the next offline id: one saved count for every category and product, counted down from
     * Integer.MAX_VALUE, so no two offline rows share an id and none meets an id the server gives
     * (those count up from 1).
     */
    private int getRandomId() {
        int taken = preferences.getInt(ConstantValue.OFFLINE_IDS);
        preferences.putInt(ConstantValue.OFFLINE_IDS, taken + 1);
        // With 5 ids already taken, this returns Integer.MAX_VALUE - 5, which is 2147483642, and
        // stores 6.
        return Integer.MAX_VALUE - taken;
    }
}
