/*
 * Fragment that loads the store's categories and shows them in a RecyclerView with a name search.
 * On creation it takes the host's DatabaseHelper and asks the host to update its add and delete
 * buttons. It then builds the views and either posts the user and store ids to the listing service
 * or reads the local table. A successful response is parsed row by row into beans, each inserted
 * into the emptied local table and added to the list shown. Each load builds a new adapter over
 * the shared categoryList, and the host reaches the adapter, search box and list through the
 * getters.
 */
package com.nz.appos.inventory.categories;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store's categories. Online they come from api/category_listing and replace the local
 * table (adds and edits made online are kept only on the server); offline the local rows not
 * marked deleted (stutus 3) are shown. The search box filters by name.
 */
public class CategoryListingFragment extends Fragment implements OnTaskCompleted {
    private Context mContext;
    private View rootView;
    private RecyclerView recycler_view;
    private TextView tv_no_category;
    private EditText edt_search;
    private DatabaseHelper databaseHelper;
    private Preferences preferences;
    private CategoryListingAdapter categoryListingAdapter;
    /**
     * The one list every adapter here is built over; adapters sort it in place, and delete-mode
     * ticks land on its beans.
     */
    private ArrayList<CategorySetter> categoryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_listing, container, false);
        mContext = getActivity();
        preferences = new Preferences().getInstance(mContext);
        // The host must be a BaseCategoryActivity; it supplies the database helper and the add and
        // delete buttons.
        databaseHelper = ((BaseCategoryActivity) mContext).databaseHelper;
        ((BaseCategoryActivity) mContext).adddeletevisibility();
        initUI();

        if (((MainApplication) getActivity().getApplication()).haveNetworkConnection())
            callService();
        else
            offlineData();
        return rootView;
    }

    private void initUI() {
        recycler_view = rootView.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        // Placeholder adapter over the still-empty list, so the view has one while data loads;
        // setAdapter replaces it.
        categoryListingAdapter = new CategoryListingAdapter(mContext, categoryList);
        recycler_view.setAdapter(categoryListingAdapter);
        tv_no_category = rootView.findViewById(R.id.tv_no_category);
        tv_no_category.setText("No category found");
        edt_search = rootView.findViewById(R.id.edt_search);
        edt_search.setHint("Search category");
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
                if (categoryListingAdapter != null) {
                    // The clear icon shows only while the box holds text.
                    rootView.findViewById(R.id.imgClear).setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
                    // The filter's result decides the empty message, so a search that matches
                    // nothing shows "No category found".
                    showList(categoryListingAdapter.filter(text));
                }
            }
        });
        rootView.findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box fires afterTextChanged with "", which restores every row before
                // the host's clearSearch runs.
                edt_search.setText(null);
                ((BaseCategoryActivity) mContext).clearSearch();
                HideKeyboard.hideSoftKeyboard(getActivity());
            }
        });
    }

    public void offlineData() {
        // Cleared first so repeated loads do not duplicate rows.
        categoryList.clear();
        // A parameterised where clause that keeps rows whose stutus column is not "3".
        categoryList.addAll((ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                null, "stutus!=?", new String[]{"3"}, null, null, null, null));
        setAdapter();
    }

    public void callService() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", preferences.getString("user_id"));
        // store_id is kept as an int in preferences and sent as its decimal string.
        hashMap.put("store_id", preferences.getInt("store_id") + "");
        new OkHttpHandler(mContext, this, hashMap, "api/category_listing").execute(WSConstants._BASE_URL + "api/category_listing");
    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        // A body that is not JSON makes this throw before the list or table is touched; the
        // exception leaves through the declared throws.
        JSONObject jsonObject = new JSONObject(response);
        categoryList.clear();
        // Any status other than "true" (ignoring case) also empties the local table, so the
        // offline view then shows no categories either.
        if (jsonObject.optString("status").equalsIgnoreCase("true")) {
            // The table is emptied before inserting, so rows missing from the server response also
            // disappear locally.
            databaseHelper.deleteTableData("category");
            JSONArray respData = jsonObject.optJSONArray("respData");
            for (int i = 0; respData != null && i < respData.length(); i++) {
                JSONObject obj = respData.optJSONObject(i);
                CategorySetter categorySetter = new CategorySetter();
                // category_id must parse as an int; otherwise parseInt throws
                // NumberFormatException and only the rows inserted so far remain.
                categorySetter.setCategoryId(Integer.parseInt(obj.optString("category_id")));
                categorySetter.setCategory_name(obj.optString("name"));
                categorySetter.setActiveEnabled(obj.optString("is_active").equalsIgnoreCase("1"));
                categorySetter.setPosButtonEnabled(obj.optString("is_pos").equalsIgnoreCase("1"));
                // An empty or absent colour falls back to a fixed value that Color.parseColor
                // accepts.
                categorySetter.setCategory_color(obj.optString("color").equals("") ? "#DC3F51B5" : obj.optString("color"));
                // An empty or absent position is stored as -1; e.g. "" gives -1 and "4" gives 4.
                categorySetter.setCategoryPosition(obj.optString("position").equals("") ? -1 : Integer.parseInt(obj.optString("position")));
                categorySetter.setSync(true);
                databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS);
                categoryList.add(categorySetter);
            }
        } else {
            databaseHelper.deleteTableData("category");
        }
        // Runs on success and failure alike, so an empty result shows the empty message.
        setAdapter();
    }

    private void setAdapter() {
        // The new adapter shows every row, so text already in the search box is not reapplied
        // until it next changes.
        categoryListingAdapter = new CategoryListingAdapter(mContext, categoryList);
        recycler_view.setAdapter(categoryListingAdapter);
        showList(categoryList.size() != 0);
    }

    private void showList(boolean any) {
        tv_no_category.setVisibility(any ? View.GONE : View.VISIBLE);
        recycler_view.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaced on every load, so callers should fetch it again rather than keep an old reference.
     */
    public CategoryListingAdapter getAdapter() {
        return categoryListingAdapter;
    }

    public EditText getSearchView() {
        return edt_search;
    }

    /**
     * The live list, including any delete-mode ticks on its beans.
     */
    public ArrayList<CategorySetter> getCategoryList() {
        return categoryList;
    }
}
