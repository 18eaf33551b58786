/*
 * Lists a company's stores from the store_listing web service, with name search and multi-select
 * deletion through delete_store. storeSetters is the list the RecyclerView shows. The inner
 * StoreAdapter keeps an unfiltered copy that holds the same StoreSetter objects, and rewrites
 * storeSetters in place whenever the search text changes, so checked flags survive filtering. The
 * performDelete flag puts the rows into delete mode, where checkboxes appear for every store
 * except the default one and the logged-in one. Both requests go through OkHttpHandler with a tag,
 * and onTaskCompleted uses that tag to either parse the list or finish a delete.
 */
package com.nz.appos.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListActivity extends Activity implements OnTaskCompleted {
    EditText edt_search;
    /**
     * True while the list is in delete mode. It is read by onResume, onBackPressed and every row
     * bind.
     */
    boolean performDelete = false;
    ArrayList<StoreSetter> storeSetters;

    CheckBox chk_select_all;
    /**
     * Comma-separated ids of the stores ticked for deletion. askConfirmDelete rebuilds it, and the
     * dialog's OK button reads it.
     */
    String store_id = "";
    TextView tv_no_store;
    private RecyclerView recycler_view;
    StoreAdapter storeAdapter;
    RelativeLayout header;
    RelativeLayout rel_delete_confirmation_lay;
    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_store_list);

        // initialize must run first. The adapter built inside initUI copies storeSetters in its
        // constructor, which would throw on a null list.
        initialize();
        initUI();
        initListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipping the reload in delete mode keeps the user's ticked stores. Otherwise the list is
        // emptied and redrawn at once, so old rows don't show while the request runs.
        if (!performDelete) {
            if (((MainApplication) getApplication()).haveNetworkConnection()) {
                storeSetters.clear();
                storeAdapter.notifyDataSetChanged();
                getStoreList();
            } else if (!((MainApplication) getApplication()).haveNetworkConnection()) {
                Toast.makeText(StoreListActivity.this, "Network not available ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initListeners() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreListActivity.this, StoreActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses delete mode when nothing can be deleted. That is the case with a lone
                // default store, or with two stores where the first is the default and the second
                // is the logged-in one. Neither of those kinds of store ever gets a checkbox.
                if (storeSetters.size() == 1 && storeSetters.get(0).is_default_store()) {
                    Toast.makeText(StoreListActivity.this, "You don't have added any store to perform delete operation.", Toast.LENGTH_LONG).show();
                } else if (storeSetters.size() == 2 && storeSetters.get(0).is_default_store() && storeSetters.get(1).getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {
                    Toast.makeText(StoreListActivity.this, "You can not delete default and logged in store.", Toast.LENGTH_LONG).show();
                } else {
                    // Hiding the header and redrawing makes every row rebind with performDelete
                    // set. Each row then shows its checkbox and hides its edit button.
                    performDelete = true;
                    header.setVisibility(View.GONE);
                    rel_delete_confirmation_lay.setVisibility(View.VISIBLE);
                    storeAdapter.notifyDataSetChanged();
                }
            }

        });

        findViewById(R.id.btn_confirm_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askConfirmDelete();
            }

        });

        findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first fires the watcher, which restores the full list before
                // clearSearch unticks stores and resyncs the copy.
                edt_search.setText(null);
                clearSearch();
                HideKeyboard.hideSoftKeyboard(StoreListActivity.this);
            }
        });

        chk_select_all = (CheckBox) findViewById(R.id.chk_select_all);

        chk_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so its new checked state decides whether
                // the selectable stores are ticked or unticked.
                selectAll();
            }
        });

    }

    public void askConfirmDelete() {
        // Reset first so ids from an earlier attempt aren't kept. For example, ticked ids 5 and 9
        // produce "5,9".
        store_id = "";
        for (StoreSetter storeSetter : storeSetters) {
            if (storeSetter.isChecked()) {
                if (store_id.equalsIgnoreCase("")) {
                    store_id = storeSetter.getId();
                } else
                    store_id = store_id + "," + storeSetter.getId();
            }
        }


        if (store_id.equalsIgnoreCase("")) {
            Toast.makeText(StoreListActivity.this, "Please select at least one store to delete.", Toast.LENGTH_SHORT).show();
        } else {
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog_view = mInflater.inflate(R.layout.catgory_delete_dialog_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can't be dismissed by touching outside it or pressing back, so the user
            // must answer yes or no.
            builder.setCancelable(false);
            builder.setView(dialog_view);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_ok);
            TextView tv_text = (TextView) dialog_view.findViewById(R.id.tv_text);
            tv_text.setText("Device using selected stores will be logged out.\nDo you want to delete the selected stores?");

            btn_cancel.setText(getResources().getText(R.string.NO));
            btn_ok.setText(getResources().getText(R.string.YES));

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDeleteService(store_id);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void callDeleteService(String store_id) {
        // onTaskCompleted compares its TAG argument with this value to tell a delete reply from a
        // list reply.
        final String TAG = "delete_item";
        HashMap<String, String> signUpKeyValuePairs = new HashMap<>();
        signUpKeyValuePairs.clear();
        String URL = WSConstants._BASE_URL + "api/delete_store";
        signUpKeyValuePairs.put("company_id", preferences.getString("company_id"));
        signUpKeyValuePairs.put("store_id", store_id);
        signUpKeyValuePairs.put("login_store_id", "" + preferences.getInt("store_id"));
        signUpKeyValuePairs.put("till_id", "" + preferences.getString("TILL_NO"));
        signUpKeyValuePairs.put("user_id", "" + preferences.getString("user_id"));
        signUpKeyValuePairs.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        new OkHttpHandler(this, StoreListActivity.this, signUpKeyValuePairs,
                TAG).execute(URL);
    }

    public void selectAll() {
        // With no rows, the box is unticked again so it can't stay checked over an empty list.
        if (storeSetters.size() == 0) {
            Toast.makeText(this, "There is no any store data for selection", Toast.LENGTH_SHORT).show();
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            return;
        } else {
            boolean checkStatus = false;

            if (chk_select_all.isChecked() == true) {
                checkStatus = true;
            } else {
                checkStatus = false;
            }

            // the default store and the logged in store can't be selected
            for (StoreSetter storeSetter : storeSetters) {
                // The flags are set on objects shared with the adapter's unfiltered copy. While a
                // search is active, only the matching stores change.
                if (storeSetter.is_default_store() || storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {

                } else {
                    storeSetter.setChecked(checkStatus);
                }
            }

            // Ticking select all when nothing is selectable gives the same warnings as the delete
            // button.
            if (checkStatus) {
                if (storeSetters.size() == 1 && storeSetters.get(0).is_default_store()) {
                    Toast.makeText(StoreListActivity.this, "You don't have added any store to perform delete operation.", Toast.LENGTH_LONG).show();
                } else if (storeSetters.size() == 2 && storeSetters.get(0).is_default_store() && storeSetters.get(1).getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {
                    Toast.makeText(StoreListActivity.this, "You can not delete default and logged in store.", Toast.LENGTH_LONG).show();
                }
            }


            // Resyncs the adapter's unfiltered copy with storeSetters after the checked flags
            // change, only while no search filter is active.
            if (storeAdapter.getData() == null) {
                // Copying while a filter is active would shrink the unfiltered copy down to just
                // the matching stores.
                storeAdapter.setArrayList();
            }
            storeAdapter.notifyDataSetChanged();
            visibilityOfWarning();

        }

    }

    public void clearSearch() {
        // Callers clear the search text first, so the watcher has already restored the full list.
        // This loop therefore reaches every store, and the resync below copies the whole list.
        if (chk_select_all.isChecked()) {
            for (StoreSetter storeSetter : storeSetters) {
                if (storeSetter.is_default_store() || storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {

                } else {
                    storeSetter.setChecked(false);
                }

            }
        }
        chk_select_all.setSelected(false);
        chk_select_all.setChecked(false);
        storeAdapter.setArrayList();
        storeAdapter.notifyDataSetChanged();
        visibilityOfWarning();

    }

    private void visibilityOfWarning() {
        try {
            // An empty list shows the no-store text in place of the list. A list holding only the
            // default store hides select all and confirm delete, because nothing in it can be
            // deleted.
            if (storeSetters.size() == 0) {
                tv_no_store.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            } else {
                tv_no_store.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                if (storeSetters.size() == 1 && storeSetters.get(0).is_default_store()) {
                    chk_select_all.setVisibility(View.GONE);
                    findViewById(R.id.btn_confirm_delete).setVisibility(View.GONE);
                } else {
                    chk_select_all.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_confirm_delete).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUI() {
        // The empty-list message uses the layout's tv_no_category view.
        tv_no_store = (TextView) findViewById(R.id.tv_no_category);
        tv_no_store.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvTitle)).setText("Store List");
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        setStoreAdapter();

        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search ignores case, using the default locale. The clear icon shows only
                // while there is text.
                String text = edt_search.getText().toString()
                        .toLowerCase(Locale.getDefault());
                try {
                    if (text.equalsIgnoreCase("")) {
                        findViewById(R.id.imgClear).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.imgClear).setVisibility(View.VISIBLE);
                    }

                    // filter rewrites storeSetters and returns false when no name matches. In that
                    // case the no-store text replaces the list, for example when the text is "zz"
                    // and no store name contains it.
                    boolean flagSearching = storeAdapter.filter(text);
                    if (flagSearching) {
                        tv_no_store.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_store.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rel_delete_confirmation_lay = (RelativeLayout) findViewById(R.id.rel_delete_confirmation_lay);
        header = (RelativeLayout) findViewById(R.id.header);
    }

    private void initialize() {
        preferences = new Preferences().getInstance(StoreListActivity.this);
        storeSetters = new ArrayList<>();
        performDelete = false;

    }

    public void setStoreAdapter() {
        storeAdapter = new StoreAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(storeAdapter);
        // Runs while storeSetters is still empty, so the no-store text shows until the first list
        // arrives.
        visibilityOfWarning();

    }

    public void getStoreList() {
        // onTaskCompleted matches this tag, and parseStoreData then replaces storeSetters with the
        // stores in "respData".
        final String TAG = "store_list";
        HashMap<String, String> signUpKeyValuePairs = new HashMap<>();
        signUpKeyValuePairs.clear();
        String URL = WSConstants._BASE_URL + "api/store_listing";
        signUpKeyValuePairs.put("user_id", preferences.getString("user_id"));
        signUpKeyValuePairs.put("store_id", "" + preferences.getInt("store_id"));
        signUpKeyValuePairs.put("till_id", "" + preferences.getString("TILL_NO"));
        signUpKeyValuePairs.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        new OkHttpHandler(this, StoreListActivity.this, signUpKeyValuePairs,
                TAG).execute(URL);
    }

    @Override
    public void onTaskCompleted(String response, String TAG)
            throws Exception {


        try {
            // valid becomes true only once the response parses as a JSON object. A null or empty
            // response gets the generic error toast. A parse failure jumps to the catch, so no
            // toast is shown.
            boolean valid = false;
            if (response != null && !response.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(response);
                valid = true;
                // A reply counts as successful only when "status" reads "true" in any letter case.
                // Otherwise the server's respMsg is shown and nothing else changes.
                if (jsonObject.has("status") &&
                        jsonObject.optString("status", "").equalsIgnoreCase("true")) {
                    if (TAG.equalsIgnoreCase("store_list")) {
                        JSONArray respData = jsonObject.getJSONArray("respData");
                        parseStoreData(respData);
                    } else if (TAG.equalsIgnoreCase("delete_item")) {
                        // When the server reports "device_mapped" as "1", a LogoutSession is
                        // created with the server message instead of refreshing the list.
                        // Otherwise the screen leaves delete mode and reloads, so deleted stores
                        // drop out.
                        if(jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")){
                            new LogoutSession(StoreListActivity.this, jsonObject.optString("respMsg"));
                        }
                        else {
                            Toast.makeText(this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                            // clearDelete runs before the reload. performDelete is then false, and
                            // the new rows bind without checkboxes.
                            clearDelete();
                            getStoreList();
                        }
                    }

                } else {
                    Toast.makeText(this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                }


            }
            if (!valid) {
                Toast.makeText(this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseStoreData(JSONArray respData) {
        try {
            // The list is rebuilt from scratch. An exception partway through leaves only the
            // stores parsed up to that point.
            storeSetters.clear();
            for (int i = 0; i < respData.length(); i++) {
                JSONObject jsonObject = respData.getJSONObject(i);
                StoreSetter storeSetter = new StoreSetter();
                storeSetter.setName(jsonObject.optString("store_name"));
                storeSetter.setEmail(jsonObject.optString("store_email"));
                storeSetter.setNo(jsonObject.optString("phone"));
                storeSetter.setAddress(jsonObject.optString("address"));
                storeSetter.setTill(jsonObject.optString("till"));
                boolean status = false;
                // "status" and "is_default_store" are true only for the string "1". Any other
                // value, or a missing key (which optString reads as ""), gives false.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    status = true;
                }
                boolean is_default_store = false;
                if (jsonObject.optString("is_default_store").equalsIgnoreCase("1")) {
                    is_default_store = true;
                }
                storeSetter.setStatus(status);
                storeSetter.setIs_default_store(is_default_store);
                // Ids stay strings. Comparisons elsewhere turn the saved integer store_id into
                // text first, so "7" matches 7.
                storeSetter.setId(jsonObject.optString("store_id"));

                storeSetters.add(storeSetter);
            }
            // Resyncs the adapter's unfiltered copy with the new list, then reapplies the current
            // search text before redrawing.
            storeAdapter.setArrayList();
            storeAdapter.filter(edt_search.getText().toString());
            storeAdapter.notifyDataSetChanged();
            visibilityOfWarning();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Draws storeSetters, the activity's list, and owns the unfiltered copy used by filter. search
     * holds the lowercased query while a filter is active and is null otherwise. getData exposes
     * it so the activity can tell whether resyncing the copy would lose stores.
     */
    public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

        String SearchData;
        String search;

        // Unfiltered copy of the store list
        private ArrayList<StoreSetter> arraylist = new ArrayList<>();


        public StoreAdapter() {
            // Copies whatever storeSetters holds at construction, which is still empty here.
            // setArrayList refreshes the copy later.
            arraylist.addAll(storeSetters);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_item, viewGroup, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Reads from the filtered list, so positions line up with the count getItemCount
            // reports.
            final StoreSetter storeSetter = storeSetters.get(position);
            // While searching, matches in the name are highlighted and the " - Logged In" suffix
            // is left off. Otherwise the logged-in store is found by comparing its id with the
            // saved store_id.
            if (search != null) {
                viewHolder.tv_store_name.setText(highlight(search, storeSetter.getName()));
            } else {
                if (storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {
                    viewHolder.tv_store_name.setText(storeSetter.getName() + " - Logged In");
                } else {
                    viewHolder.tv_store_name.setText(storeSetter.getName());
                }


            }

            // An empty email or phone shows the field name as a placeholder.
            if (!storeSetter.getEmail().equalsIgnoreCase("")) {
                viewHolder.tv_email.setText(storeSetter.getEmail());
            } else {
                viewHolder.tv_email.setText("Email");
            }

            if (!storeSetter.getNo().equalsIgnoreCase("")) {
                viewHolder.tv_mobile.setText(storeSetter.getNo());
            } else {
                viewHolder.tv_mobile.setText("Phone no");
            }

            // Looks up the store by the position captured at bind time and passes it to
            // StoreActivity as the "store" extra.
            viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreListActivity.this, StoreActivity.class);
                    intent.putExtra("store", storeSetters.get(position));
                    startActivity(intent);

                }
            });

            // In delete mode, only stores that are neither the default nor logged in get a
            // checkbox, and edit is hidden. Outside delete mode the checkbox is always hidden.
            if (performDelete) {
                if (!storeSetter.is_default_store() &&
                        !storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id") + "")) {
                    viewHolder.chk_category.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.chk_category.setVisibility(View.GONE);
                }

                viewHolder.btn_edit.setVisibility(View.GONE);
            } else {
                viewHolder.chk_category.setVisibility(View.GONE);
                viewHolder.btn_edit.setVisibility(View.VISIBLE);
            }

            // Set on every bind because rows are recycled. A reused row would otherwise keep the
            // previous store's tick.
            if (storeSetter.isChecked()) {
                viewHolder.chk_category.setChecked(true);
            } else {
                viewHolder.chk_category.setChecked(false);
            }

            // Writes the tick onto the StoreSetter object, the same object held in the unfiltered
            // copy. The choice therefore survives later filtering, and it is what askConfirmDelete
            // reads.
            viewHolder.chk_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean status = viewHolder.chk_category.isChecked();

                    if (status) {
                        storeSetters.get(position).setChecked(true);
                    } else {
                        storeSetters.get(position).setChecked(false);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the displayed, possibly filtered list, not the unfiltered copy.
            return storeSetters.size();
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Your holder should contain a member variable
            // for any view that will be set as you render a row
            private TextView tv_store_name, tv_mobile, tv_email;
            ImageButton btn_edit;
            CheckBox chk_category;

            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);
                tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
                tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
                tv_email = (TextView) itemView.findViewById(R.id.tv_email);
                btn_edit = (ImageButton) itemView.findViewById(R.id.btn_edit);
                chk_category = (CheckBox) itemView.findViewById(R.id.chk_category);

            }
        }

        public void setDataSearch(String data) {
            System.out.println("recieved value" + data);
            this.search = data;
        }

        public String getData() {
            return search;
        }

        /**
         * Replaces the unfiltered copy with storeSetters' current contents. Callers only do this
         * when storeSetters holds the full list, or when the new list is about to be refiltered.
         */
        public void setArrayList() {
            arraylist.clear();
            arraylist.addAll(storeSetters);
        }

        // Filters the store list by name
        public boolean filter(String charText) {
            // Rebuilds storeSetters in place from the unfiltered copy. Empty text restores every
            // store; otherwise only names containing the text are kept, ignoring case. For
            // example, "ma" keeps "Main Street" and "Ashmall". Returns true when at least one
            // store remains.
            charText = charText.toLowerCase(Locale.getDefault());
            storeSetters.clear();
            if (charText.length() == 0) {
                storeSetters.addAll(arraylist);
            } else {
                for (StoreSetter ccm : arraylist) {
                    if (ccm.getName()
                            .toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        storeSetters.add(ccm);
                    } else if (ccm.getName()
                            .toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        storeSetters.add(ccm);
                    }
                }
            }
            // search is cleared on empty text, so rows go back to plain names with the logged-in
            // marker.
            if (charText.length() == 0) {
                setDataSearch(null);
            } else {
                SearchData = charText.toString()
                        .toLowerCase();
                setDataSearch(SearchData);
            }
            notifyDataSetChanged();
            boolean flagSearching = true;
            if (storeSetters.size() == 0) {
                flagSearching = false;
            } else {
                flagSearching = true;
            }

            return flagSearching;
        }

        /**
         * Strips accents and lowers case on the name before searching, so the query "cafe"
         * highlights "Café". Each match gets bold red spans. The next search starts at the
         * previous match's end, so matches never overlap: "aa" in "aaaa" marks 0–2 and 2–4.
         */
        public CharSequence highlight(String search, String originalText) {
            // ignore case and accents
            // the same thing should have been done for the search text
            String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

            int start = normalizedText.indexOf(search);
            Spannable highlighted = new SpannableString(originalText);
            // No match returns the plain name without spans.
            if (start < 0) {
                // not found, nothing to to
                return originalText;
            } else {
                while (start >= 0) {
                    // Clamping keeps the span ends inside the original text when stripping marks
                    // made the normalized text shorter.
                    int spanStart = Math.min(start, originalText.length());
                    int spanEnd = Math.min(start + search.length(), originalText.length());

                    highlighted.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    highlighted.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorRed)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    start = normalizedText.indexOf(search, spanEnd);
                }
            }

            return highlighted;
        }
    }


    @Override
    public void onBackPressed() {
        // Back leaves delete mode first, and a second press closes the screen.
        if (performDelete) {
            clearDelete();
        } else {
            super.onBackPressed();
        }
    }

    public void clearDelete() {
        // Clearing the search text fires the watcher, which restores the full list. The unticking
        // loop and the resync below then cover every store.
        performDelete = false;
        edt_search.setText(null);
        chk_select_all.setChecked(false);
        rel_delete_confirmation_lay.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        for (StoreSetter storeSetter : storeSetters) {
            storeSetter.setChecked(false);
        }
        storeAdapter.setArrayList();
        storeAdapter.notifyDataSetChanged();
        visibilityOfWarning();
    }

}
