/*
 * Runs the category inventory screen, which shows a listing fragment and a details fragment either
 * one at a time in a single container or side by side in landscape panes, chosen from the
 * landscape bool resource and the live orientation. The header buttons drive a delete flow: delete
 * mode shows a confirmation bar, the user ticks rows in the listing adapter, and confirmation
 * removes those categories and their products from the local database. When online, it also sends
 * the gathered ids to the delete_category service, and the response handler resets the screen.
 * Delete mode and select-all state are kept as preference flags and mirrored on the select-all
 * checkbox. A broadcast receiver holds back UI setup while a background sync runs, and it raises
 * an exit dialog when the network changes.
 */
package com.nz.appos.inventory.categories;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.ShowToastMessages;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for every header control and as the callback that OkHttpHandler
 * reports to for the requests it starts.
 */
public class BaseCategoryActivity extends FragmentActivity implements View.OnClickListener, OnTaskCompleted {

    private CheckBox chk_select_all;
    private RelativeLayout rel_delete_confirmation_lay;

    private RelativeLayout header;

    private Context mContext;
    public ImageView btn_add;
    public ImageView btn_delete;
    public Button btn_confirm_delete;

    private ShowToastMessages showToastMessages;

    public MainApplication mainApplication;


    private Bundle bundle;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Fragment fragmentToReplace;

    public TextView tvTitle;
    public DatabaseHelper databaseHelper;
    private HashMap<Integer, CategorySetter> hashMapCategory = null;
    /**
     * Public selection map, emptied on destroy, on reset, when select-all is turned off and in
     * clearSearch; row selection itself lives in each CategorySetter's item-selected flag.
     */
    public HashMap<Integer, CategorySetter> selected_items = new HashMap<Integer, CategorySetter>();

    /**
     * Last screen requested; onBackPressed reads CATEGORY_DETAILS to decide whether back returns
     * to the list, and switchLandscapeFragments resets it to null once it finishes.
     */
    Screen screen;
    /**
     * Assigned only by startProgress, so it stays null when the sync spinner was never shown; the
     * receiver relies on that to know whether UI setup was deferred.
     */
    ProgressDialog progress;
    Receiver receiver;
    private Preferences preferences;

    /**
     * replaceFragment has cases for POS_MODE, CATEGORY_LIST and CATEGORY_DETAILS; the two switch
     * methods use only the two category values.
     */
    public enum Screen {
        POS_MODE, INVOICE_MODE, CATEGORY_LIST, CATEGORY_DETAILS
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

       selected_items.clear();
        // Pairs with the registration in onCreate; the receiver is registered on every creation,
        // so it is removed on every destroy.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The receiver is registered before any view exists, because a DISMISS broadcast is what
        // builds the UI when creation finds a sync in progress.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISMISS");
        intentFilter.addAction("NETWORK_CHANGE");

        registerReceiver(receiver, intentFilter);

        preferences = new Preferences().getInstance(this);
        // Must run before initUI, since it sets the content view that all later findViewById calls
        // search.
        initializeVariables();

        // Both the stored RUNNING flag and the live service flag must hold. In that case only the
        // spinner is shown, and initUI and initListener are not run from here; the DISMISS
        // broadcast closes the spinner and then runs them.
        if (preferences.getBoolean("RUNNING") && OfflineService.isIntentServiceRunning) {

            startProgress();
        } else {

            initUI();

            initListener();

        }
    }

    /**
     * Shows a spinner that cannot be cancelled by the user; only the DISMISS branch of the
     * receiver closes it.
     */
    private void startProgress() {

        progress = new ProgressDialog(this);

        progress.setMessage("Updating data.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Prepares window and shared objects; requestWindowFeature is called before setContentView
     * because Android rejects window features requested after content is set. The select-all
     * preference is cleared on every creation so a stale flag from an earlier session does not
     * carry over.
     */
    public void initializeVariables() {

        //---------------------------To catch the unhandled exception--------------------------------------------------------------------------------------
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        //---------------------------To catch the unhandled exception--------------------------------------------------------------------------------------

        //----------------------------To make fullscreen mode-----------------------------------------------------------------------------------------------
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //----------------------------To make fullscreen mode-----------------------------------------------------------------------------------------------

        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_base_category);

        mContext = this;

        preferences = new Preferences().getInstance(mContext);

        preferences.putBoolean(ConstantValue.isSelectAllSelected, false);


        showToastMessages = new ShowToastMessages(mContext);

        mainApplication = (MainApplication) getApplicationContext();

        // The helper comes from the application object, so the same database helper is shared with
        // the rest of the app.
        databaseHelper = mainApplication.getDatabaseHelper();


    }

    /**
     * Puts a new fragment for screen1 into linear_container, the single-pane slot. data, when
     * present, must be a Bundle; anything else throws ClassCastException, which the catch prints
     * and the transaction is skipped. Example: replaceFragment(CATEGORY_LIST, null) installs a
     * CategoryListingFragment with no arguments. Because fragmentManager is assigned here, later
     * methods that use the field depend on this or initUI having run first.
     */
    public void replaceFragment(Screen screen1, Object data) {
        try {
            // The screen is recorded before the transaction so back handling sees the new screen
            // even if the replace fails.
            screen = screen1;

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            switch (screen) {
                case POS_MODE:
                    fragmentToReplace = new PosModeFragment();
                    if (data != null) {
                        bundle = (Bundle) data;
                        fragmentToReplace.setArguments(bundle);
                    }
                    break;

                case CATEGORY_LIST:
                    fragmentToReplace = new CategoryListingFragment();
                    if (data != null) {
                        bundle = (Bundle) data;
                        fragmentToReplace.setArguments(bundle);
                    }
                    break;

                case CATEGORY_DETAILS:
                    fragmentToReplace = new CategoryDetailsFragment();
                    if (data != null) {
                        bundle = (Bundle) data;
                        fragmentToReplace.setArguments(bundle);
                    }
                    break;

            }

            // commitAllowingStateLoss lets the replace run after the activity state is saved, at
            // the cost that it may not survive a state restore.
            fragmentTransaction.replace(R.id.linear_container, fragmentToReplace).commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds the header views, hides the delete confirmation bar and installs the starting
     * fragments. Each path assigns fragmentManager, either through replaceFragment or directly,
     * and getCatListFragment and the switch methods use that field without checking for null.
     */
    public void initUI() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);

        btn_confirm_delete = (Button) findViewById(R.id.btn_confirm_delete);
        rel_delete_confirmation_lay = (RelativeLayout) findViewById(R.id.rel_delete_confirmation_lay);
        rel_delete_confirmation_lay.setVisibility(View.GONE);
        header = (RelativeLayout) findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);

        chk_select_all = (CheckBox) findViewById(R.id.chk_select_all);


        //----------------------------------------------Default Screen----------------------------------------------------------------------------------
        if (getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            Configuration config = getResources().getConfiguration();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                replaceFragment(Screen.CATEGORY_LIST, null);
            } else {
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                // Role "1" gets listing plus details panes; other roles get only the listing, in
                // the separate rel_category container.
                if (preferences.getString("user_role").equalsIgnoreCase("1")) {
                    fragmentToReplace = new CategoryListingFragment();
                    fragmentTransaction.replace(R.id.rel_category_listing, fragmentToReplace);

                    fragmentToReplace = new CategoryDetailsFragment();
                    fragmentTransaction.replace(R.id.rel_category_details, fragmentToReplace);

                } else {
                    fragmentToReplace = new CategoryListingFragment();
                    fragmentTransaction.replace(R.id.rel_category, fragmentToReplace);

                }

                fragmentTransaction.commitAllowingStateLoss();
                // Called only on the two-pane path; it still hides add and delete again for roles
                // other than "1".
                adddeletevisibility();


            }

        } else {
            replaceFragment(Screen.CATEGORY_LIST, null);
        }


//----------------------------------------------Default Screen----------------------------------------------------------------------------------


    }

    /**
     * Must run after initUI because it uses the views that method found. Roles other than "1" lose
     * add, delete, select-all and confirm, which leaves only back and the list.
     */
    public void initListener() {
        btn_add.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        chk_select_all.setOnClickListener(this);
        btn_confirm_delete.setOnClickListener(this);

        if (!preferences.getString("user_role").equalsIgnoreCase("1")) {
            btn_add.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            chk_select_all.setVisibility(View.GONE);
            btn_confirm_delete.setVisibility(View.GONE);
        }

    }

    public void adddeleteinvisibility() {
        btn_add.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
    }

    /**
     * Shows both buttons and then hides them again for non-"1" roles, so the end state depends
     * only on the role.
     */
    public void adddeletevisibility() {
        btn_add.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.VISIBLE);
        if (!preferences.getString("user_role").equalsIgnoreCase("1")) {

            btn_add.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every row ticked in the listing adapter. Online, each selected category and every
     * product whose cat_name matches it are removed locally, and the category ids are joined with
     * commas for the server. Offline, the category is either removed or re-saved with a new
     * status, products are still removed, and no ids are gathered. Example: online with ids 4 and
     * 9 selected gives "4,9" and one service call.
     */
    public void functionConfirmDelete() {
        String selectedCategoryId = "";
        int i = 0;

        if (((MainApplication) getApplication()).haveNetworkConnection()) {
            for (CategorySetter setter : getCatListFragment().getAdapter().getAdapterData()) {
                if (setter.isItemSelected()) {

                    databaseHelper.deleteRow(setter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);

                    // The first id goes in without a leading comma, so the joined string has no
                    // empty entries.
                    if (i == 0) {
                        selectedCategoryId = "" + setter.getCategoryId();
                    } else {
                        selectedCategoryId = selectedCategoryId + "," + setter.getCategoryId();
                    }

                    i++;

                    // Products are found by category name rather than category id, so they are
                    // matched through the name stored on each product row.
                    ArrayList<ProductSetter> arr = (ArrayList<ProductSetter>) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{setter.getCategory_name()}, null, null, null, null);

                    if (arr.size() != 0) {

                        for (int k = 0; k < arr.size(); k++) {

                            // The delete matches on product id, so the fetched row's id is set.
                            ProductSetter productmodel = new ProductSetter();
                            productmodel.setProductId(arr.get(k).getProductId());
                            ((BaseCategoryActivity) mContext).databaseHelper.deleteRow(productmodel, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                        }
                    }

                }

            }
        } else {

            Log.v("CATEGH", "offline");
            for (CategorySetter setter : getCatListFragment().getAdapter().getAdapterData()) {
                if (setter.isItemSelected()) {

                    // Rows with status 1 are removed outright; rows with any other status get
                    // status 3 and are written back with insertData instead of being removed.
                    if (setter.getStatus() == 1) {

                        Log.v("CATEGH", "delete :" + setter.getStatus() + "--" + setter.toString());

                        databaseHelper.deleteRow(setter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);

                    } else {
                        setter.setStatus(3);
                        Log.v("CATEGH", "insert :" + setter.getStatus());
                        databaseHelper.insertData(setter, DatabaseHelper.ModelType.CATEGORY_DETAILS_WITH_WHERE);

                    }

                    ArrayList<ProductSetter> arr = (ArrayList<ProductSetter>) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{setter.getCategory_name().toString()}, null, null, null, null);

                    if (arr.size() != 0) {

                        for (int k = 0; k < arr.size(); k++) {

                            // Here the fetched row itself is passed to deleteRow, unlike the
                            // online branch, which builds a fresh model holding only the id.
                            ProductSetter productmodel = arr.get(k);
                            ((BaseCategoryActivity) mContext).databaseHelper.deleteRow(productmodel, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                        }
                    }

                }

            }

        }


        // The id string is filled only in the online branch, so offline deletes always reset
        // straight away. After a request, the reset waits for a successful response in
        // onTaskCompleted.
        if (!selectedCategoryId.equalsIgnoreCase("")) {

            callService("api/delete_category", selectedCategoryId);

        } else {

            resetConfirm();
        }


    }


    /**
     * Ends a delete pass by clearing the selection and search text and reloading the list. In the
     * two-pane layout, both panes are rebuilt with no category id, which also gives an empty
     * details pane. Delete-mode UI is undone only when the delete flag is still set.
     */
    public void resetConfirm() {

        selected_items.clear();
        // Any exception from finding the listing fragment or its search view is printed and
        // ignored, so the reload and flag reset still happen.
        try {
            getCatListFragment().getSearchView().setText(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            Configuration config = getResources().getConfiguration();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((BaseCategoryActivity) mContext).replaceFragment(Screen.CATEGORY_LIST, null);
            } else {
                ((BaseCategoryActivity) mContext).switchLandscapeFragments(BaseCategoryActivity.Screen.CATEGORY_LIST, -1);
                ((BaseCategoryActivity) mContext).switchLandscapeFragments(BaseCategoryActivity.Screen.CATEGORY_DETAILS, -1);


            }

        } else {
            ((BaseCategoryActivity) mContext).replaceFragment(Screen.CATEGORY_LIST, null);

        }

        if (preferences.getBoolean(ConstantValue.isCatDeleteSelected)) {
            preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
            preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            rel_delete_confirmation_lay.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the form fields for a service call from values in preferences; store_id is stored as
     * an int and converted to text, while till and device ids are read as strings. The
     * service_type doubles as the tag passed to OkHttpHandler, which arrives back as
     * onTaskCompleted's second argument.
     */
    public void callService(String service_type, String value) {
        String url = "";
        String TAG = service_type;
        HashMap<String, String> params = new HashMap<>();
        params.clear();
        switch (service_type) {

            case "api/delete_category":
                url = WSConstants._BASE_URL + "api/delete_category";
                params.put("user_id", preferences.getString("user_id"));
                params.put("store_id", "" + preferences.getInt("store_id"));
                params.put("till_id", "" + preferences.getString("TILL_NO"));
                params.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                // value is the comma-joined id string built in functionConfirmDelete, for example
                // "4,9".
                params.put("category_id", value);

                break;

        }

        new OkHttpHandler(this, this, params, TAG).execute(url);
    }

    /**
     * Reads the JSON reply. A true status with device_mapped "1" ends the session through
     * LogoutSession; any other true reply shows respMsg and resets the delete screen. A false
     * status shows the message only and keeps the current selection. A reply that is not valid
     * JSON makes the JSONObject constructor throw out of this method.
     */
    @Override
    public void onTaskCompleted(String response, String service_type) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.optString("status").equalsIgnoreCase("true")) {

            try {
                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                    new LogoutSession(this, jsonObject.optString("respMsg"));
                } else {
                    Toast.makeText(this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                    resetConfirm();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (jsonObject.optString("status").equalsIgnoreCase("false")) {

            // When respMsg is missing, the fallback shown is the literal text "errorMsg", not the
            // value of an errorMsg key.
            Toast.makeText(this, jsonObject.optString("respMsg", "errorMsg"), Toast.LENGTH_LONG).show();
        } else if (jsonObject.has("errorMsg")) {
            // Reached only when status is neither "true" nor "false", for example when it is
            // absent.
            Toast.makeText(this, "" + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the ids are those bound in initListener.
        switch (view.getId()) {
            case R.id.btn_add:
                onButtonAddClick();
                break;

            case R.id.btn_confirm_delete:
                onConfirmDeleteClick();
                break;

            case R.id.btn_delete:
                onButtonDeleteClick();
                break;

            case R.id.chk_select_all:
                onSelectAllCheckBoxClick();
                break;

            case R.id.imgBack:
                onBackPressed();
                break;


        }
    }

    /**
     * Toggles selection of every row in the adapter's data. By the time the click arrives, the
     * checkbox has already flipped its checked state, so the view's selected flag is what records
     * whether select-all was on. Example: with rows present and selected false, every row is
     * marked and the flag becomes true; a second click unmarks them. With no rows, a click that
     * checked the box is undone and a toast is shown.
     */
    public void onSelectAllCheckBoxClick() {
        CategoryListingFragment catfrag = getCatListFragment();


        ArrayList<CategorySetter> arrayData = catfrag.getAdapter().getAdapterData();

        // Only the checked state is tested here, so clicking an already-checked box on an empty
        // list falls through to the normal toggle.
        if (chk_select_all.isChecked() && arrayData.size() == 0) {

            chk_select_all.setSelected(false);
            chk_select_all.setChecked(false);
            Toast.makeText(mContext, "Category not available for selection", Toast.LENGTH_SHORT).show();
            return;
        }

        if (chk_select_all.isSelected()) {
            chk_select_all.setSelected(false);
            chk_select_all.setChecked(false);

            selected_items.clear();
            preferences.putBoolean(ConstantValue.isSelectAllSelected, false);

            for (CategorySetter bean : arrayData) {
                bean.setItemSelected(false);

            }
            catfrag.getAdapter().notifyDataSetChanged();

        } else {

            chk_select_all.setSelected(true);
            chk_select_all.setChecked(true);

            // Turning select-all on marks the beans but does not add them to selected_items.
            preferences.putBoolean(ConstantValue.isSelectAllSelected, true);

            for (CategorySetter bean : arrayData) {

                bean.setItemSelected(true);
            }
            catfrag.getAdapter().notifyDataSetChanged();

        }
    }


    /**
     * Acts only when select-all is active: it turns the checkbox off, clears the flag and unmarks
     * every row in the current adapter data.
     */
    public void clearSearch() {
        if (chk_select_all.isSelected()) {
            chk_select_all.setSelected(false);
            chk_select_all.setChecked(false);
            selected_items.clear();
            preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
            CategoryListingFragment catfrag = getCatListFragment();
            ArrayList<CategorySetter> arrayData = catfrag.getAdapter().getAdapterData();
            for (CategorySetter setter : arrayData) {
                setter.setItemSelected(false);
            }
            catfrag.getAdapter().notifyDataSetChanged();
        }
    }


    private void onButtonBackPressed() {
        if (screen == Screen.CATEGORY_DETAILS) {
            preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
            preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            if (mContext.getResources().getBoolean(R.bool.landscape)) {
                int orientation = getResources().getConfiguration().orientation;
                Configuration config = getResources().getConfiguration();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    replaceFragment(Screen.CATEGORY_LIST, null);
                } else {
                    screen = Screen.CATEGORY_LIST;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentToReplace = new CategoryListingFragment();
                    fragmentTransaction.replace(R.id.rel_category_listing, fragmentToReplace);
                    fragmentTransaction.commitAllowingStateLoss();

                }
            } else {
                replaceFragment(Screen.CATEGORY_LIST, null);
            }

            rel_delete_confirmation_lay.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }


    /**
     * Enters delete mode when the database holds at least one category, counting every stored row
     * and not just the rows on screen. The flag is stored, the confirmation bar replaces the
     * header, and the list is copied, cleared and refilled with the same items before
     * notifyDataSetChanged. That leaves its contents and order unchanged while making the adapter
     * redraw every row.
     */
    private void onButtonDeleteClick() {
        // The static flag on PosModeFragment is raised before any change is made, so it is set
        // even when no category exists.
        PosModeFragment.DB_CHANGE = true;
        ArrayList<CategorySetter> arr = (ArrayList<CategorySetter>) ((BaseCategoryActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, null, null, null, null, null, null);
        if (arr.size() == 0) {
            showToastMessages.showShortTimeToast("You have not added any category to delete");
        } else {
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            preferences.putBoolean(ConstantValue.isCatDeleteSelected, true);
            rel_delete_confirmation_lay.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);

            CategoryListingFragment categoryListingFragment = getCatListFragment();
            ArrayList<CategorySetter> setter = (ArrayList<CategorySetter>) categoryListingFragment.getCategoryList().clone();
            categoryListingFragment.getCategoryList().clear();
            categoryListingFragment.getCategoryList().addAll(setter);
            categoryListingFragment.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Leaves delete mode and opens a details fragment with no arguments, used for a new category.
     * On the two-pane path, it replaces only the details pane and leaves screen unchanged; other
     * layouts go through replaceFragment and set screen to CATEGORY_DETAILS.
     */
    private void onButtonAddClick() {
        PosModeFragment.DB_CHANGE = true;
        preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
        preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
        chk_select_all.setChecked(false);
        chk_select_all.setSelected(false);
        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            Configuration config = getResources().getConfiguration();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                replaceFragment(Screen.CATEGORY_DETAILS, null);
            } else {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentToReplace = new CategoryDetailsFragment();
                fragmentTransaction.replace(R.id.rel_category_details, fragmentToReplace);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            replaceFragment(Screen.CATEGORY_DETAILS, null);
        }

        rel_delete_confirmation_lay.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the ticked rows first, so the confirmation dialog opens only when at least one is
     * selected. OK runs the delete before dismissing the dialog; cancel only closes it and keeps
     * the selection.
     */
    private void onConfirmDeleteClick() {
        int j = 0;
        for (CategorySetter setter : getCatListFragment().getAdapter().getAdapterData()) {
            if (setter.isItemSelected()) {
                j++;

            }
        }

        Log.v("CATEGH", "" + j);

        if (j == 0) {
            Toast.makeText(mContext, "Select at least one category to delete", Toast.LENGTH_SHORT).show();
            return;
        }

        PosModeFragment.DB_CHANGE = true;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.catgory_delete_dialog_layout, null);
        dialog.setContentView(viewDialog);
        Button btn_cancel = (Button) viewDialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) viewDialog.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionConfirmDelete();
                dialog.dismiss();
            }
        });
        // The dialog window's attributes are copied, resized to wrap its content, centred and
        // applied before show, so it opens at content size in the middle of the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Finds the listing fragment by container id, checking linear_container first in portrait and
     * rel_category_listing first otherwise, then trying the other one. It returns null when
     * neither holds a fragment, and the cast throws ClassCastException when the container holds a
     * different fragment type, such as details in linear_container. Callers use the result without
     * a null check.
     */
    public CategoryListingFragment getCatListFragment() {
        CategoryListingFragment categoryListingFragment = null;
        int orientation = getResources().getConfiguration().orientation;
        Configuration config = getResources().getConfiguration();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            categoryListingFragment = (CategoryListingFragment) fragmentManager.findFragmentById(R.id.linear_container);
            if (categoryListingFragment == null) {
                categoryListingFragment = (CategoryListingFragment) fragmentManager.findFragmentById(R.id.rel_category_listing);
            }

        } else {
            categoryListingFragment = (CategoryListingFragment) fragmentManager.findFragmentById(R.id.rel_category_listing);
            if (categoryListingFragment == null)
                categoryListingFragment = (CategoryListingFragment) fragmentManager.findFragmentById(R.id.linear_container);

        }
        return categoryListingFragment;
    }

    /**
     * Has three outcomes: from details it returns to the list, in delete mode it leaves delete
     * mode and reloads the list, and otherwise it performs the default back action. In the
     * two-pane layout, only the listing pane is replaced and screen is set to CATEGORY_LIST by
     * hand, because replaceFragment would target the single container.
     */
    @Override
    public void onBackPressed() {
        // Preferences are recreated if missing, so the flag checks below cannot hit a null field.
        if (preferences == null) {
            preferences = new Preferences().getInstance(this);
        }
        if (Screen.CATEGORY_DETAILS == screen) {
            preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
            preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            if (mContext.getResources().getBoolean(R.bool.landscape)) {
                int orientation = getResources().getConfiguration().orientation;
                Configuration config = getResources().getConfiguration();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    replaceFragment(Screen.CATEGORY_LIST, null);
                } else {
                    screen = Screen.CATEGORY_LIST;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentToReplace = new CategoryListingFragment();
                    fragmentTransaction.replace(R.id.rel_category_listing, fragmentToReplace);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else {
                replaceFragment(Screen.CATEGORY_LIST, null);
            }

            rel_delete_confirmation_lay.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
        } else {
            if (preferences.getBoolean(ConstantValue.isCatDeleteSelected)) {
                preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
                preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
                chk_select_all.setChecked(false);
                chk_select_all.setSelected(false);
                if (mContext.getResources().getBoolean(R.bool.landscape)) {
                    int orientation = getResources().getConfiguration().orientation;
                    Configuration config = getResources().getConfiguration();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        replaceFragment(Screen.CATEGORY_LIST, null);
                    } else {
                        screen = Screen.CATEGORY_LIST;
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentToReplace = new CategoryListingFragment();
                        fragmentTransaction.replace(R.id.rel_category_listing, fragmentToReplace);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    replaceFragment(Screen.CATEGORY_LIST, null);
                }

                rel_delete_confirmation_lay.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Replaces one pane of the two-pane layout. For CATEGORY_LIST, it installs a new listing and
     * fully resets selection and delete mode. For CATEGORY_DETAILS, it opens the details pane for
     * idCategory, or with no arguments when idCategory is -1. screen is cleared to null at the
     * end, so back handling never treats this layout as the details screen.
     */
    public void switchLandscapeFragments(Screen screen1, int idCategory) {
        screen = screen1;
        switch (screen) {
            case CATEGORY_LIST:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentToReplace = new CategoryListingFragment();


                fragmentTransaction.replace(R.id.rel_category_listing, fragmentToReplace);
                fragmentTransaction.commitAllowingStateLoss();

                //Clear the selection when switching the fragment-------------------------------------------------------------------------------
                chk_select_all.setSelected(true);
                // Setting the selected flag just before makes clearSearch's guard pass, so its
                // unselect pass always runs here.
                clearSearch();


                preferences.putBoolean(ConstantValue.isCatDeleteSelected, false);
                preferences.putBoolean(ConstantValue.isSelectAllSelected, false);
                chk_select_all.setChecked(false);
                chk_select_all.setSelected(false);

                rel_delete_confirmation_lay.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
                break;

            case CATEGORY_DETAILS:
                fragmentToReplace = new CategoryDetailsFragment();
                if (idCategory != -1) {
                    Bundle bundle = new Bundle();
                    // The name comes from a static field on CategoryListingAdapter, so it must
                    // already hold the chosen category when an id is passed.
                    bundle.putString("CategoryName", com.nz.appos.inventory.categories.CategoryListingAdapter.selected_category_name);
                    bundle.putInt("categoryId", idCategory);
                    fragmentToReplace.setArguments(bundle);
                }
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.rel_category_details, fragmentToReplace);
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }
        screen = null;
    }

    /**
     * Single-container counterpart of switchLandscapeFragments. It does not reset selection or
     * delete flags, and it leaves screen set, so back from details here returns to the list.
     */
    public void switchPortraitFragments(Screen screen1, int idCategory) {
        screen = screen1;
        switch (screen) {
            case CATEGORY_LIST:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentToReplace = new CategoryListingFragment();


                fragmentTransaction.replace(R.id.linear_container, fragmentToReplace);
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case CATEGORY_DETAILS:
                fragmentToReplace = new CategoryDetailsFragment();
                if (idCategory != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryId", idCategory);
                    bundle.putString("CategoryName", com.nz.appos.inventory.categories.CategoryListingAdapter.selected_category_name);
                    fragmentToReplace.setArguments(bundle);
                }
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.linear_container, fragmentToReplace);
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }


    }

    /**
     * Inner class, so it reads and changes this activity's fields and calls its methods directly.
     */
    class Receiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    // A null action would throw here; the outer catch prints it and the broadcast
                    // is ignored.
                    if (intent.getAction().equalsIgnoreCase("DISMISS")) {

                        try {
                            // progress is null when no sync spinner was started; the resulting
                            // exception is caught so the check below still runs.
                            progress.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // UI is built only when the spinner had been shown and the views are still
                        // unbound. Example: created during a sync, progress is set and
                        // chk_select_all is null, so the first DISMISS builds the UI. A later
                        // DISMISS finds chk_select_all bound and skips, so listeners and fragments
                        // are not added twice.
                        if (progress != null && chk_select_all == null) {
                            initUI();
                            initListener();
                        }
                    } else if (intent.getAction().equalsIgnoreCase("NETWORK_CHANGE")) {
                        showExitDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, whose only button finishes the activity. Each
     * NETWORK_CHANGE broadcast creates a new dialog.
     */
    private void showExitDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Note");
        alertDialog.setMessage(R.string.EXIT_MSG);
        alertDialog.setPositiveButton(R.string.EXIT_ACTION, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alertDialog.setCancelable(false);


        AlertDialog alert = alertDialog.create();
        alert.show();


    }
}
