/*
 * Lists the signed-in user's employees and lets the user search, edit or delete them. On resume,
 * the store list is fetched first. Its reply fills storeSetters and then starts the employee
 * request. That reply fills staffSetters, with each employee's role and store names resolved
 * against the loaded stores. Every reply comes back through onTaskCompleted and is routed by its
 * tag. The inner adapter draws staffSetters and filters from its own backup copy of it. Delete
 * mode, flagged by performDelete, shows checkboxes on non-owner rows, sends the checked ids as one
 * comma-joined request and reloads the employees on success.
 */
package com.nz.appos.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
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

/**
 * Receives both the web-service callbacks and the clicks for delete, confirm and select-all, while
 * the inner adapter reads and writes its fields directly.
 */
public class EmployeeListActivity extends Activity implements OnTaskCompleted, View.OnClickListener {

    Preferences preferences;
    StaffAdapter staffAdapter;
    /**
     * Rows the list shows. The adapter's filter clears and refills this same list, so during a
     * search it holds only the matching employees.
     */
    ArrayList<StaffSetter> staffSetters;
    /**
     * Stores loaded before the employees. parseStaffData looks up store names here by id and sets
     * their status, and the whole list is passed to EmployeeActivity as the "store" extra.
     */
    ArrayList<StoreSetter> storeSetters;
    private RecyclerView recycler_view;
    TextView tv_no_store;
    ImageView btn_delete;
    /**
     * True while delete mode is shown. It also stops onResume from reloading, so checked rows
     * survive a pause.
     */
    boolean performDelete = false;
    private CheckBox chk_select_all;
    Button btn_confirm_delete;
    RelativeLayout rel_delete_confirmation_lay, header;
    EditText edt_search;
    /**
     * Comma-joined ids of the checked employees, built by askConfirmDelete and read later by the
     * dialog's OK button.
     */
    String employee_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_emp_list);
        // Runs before initUI because the adapter built there copies staffSetters in its
        // constructor and needs the list to exist.
        initialize();
        initUI();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only outside delete mode. Both lists are emptied first so that the chained store
        // and staff replies rebuild them from scratch.
        if (!performDelete){
            storeSetters.clear();
            staffSetters.clear();
            // Notifies right after clearing so the RecyclerView does not bind stale positions
            // while the requests run.
            staffAdapter.notifyDataSetChanged();
            if (((MainApplication) getApplication()).haveNetworkConnection())
                getStoreList();
            else
                Toast.makeText(EmployeeListActivity.this, "Network not available", Toast.LENGTH_SHORT).show();

        }
    }

    private void initListener() {
        // Opens EmployeeActivity with only the store list, for a new employee. The row edit button
        // also passes a "staff" extra.
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmployeeListActivity.this, EmployeeActivity.class);
                intent.putExtra("store", storeSetters);
                startActivity(intent);
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_delete.setOnClickListener(this);
        btn_confirm_delete.setOnClickListener(this);
        // These two layouts have no case in onClick. Registering the listener only makes them
        // clickable, so taps on them are consumed there.
        rel_delete_confirmation_lay.setOnClickListener(this);
        header.setOnClickListener(this);
        chk_select_all.setOnClickListener(this);
        findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires afterTextChanged, which calls filter("") and puts every
                // row back into staffSetters before clearSearch copies it into the adapter's
                // backup.
                edt_search.setText(null);
                clearSearch();
                HideKeyboard.hideSoftKeyboard(EmployeeListActivity.this);
            }
        });
    }


    /**
     * Decides by the size of storeSetters, so the empty-state text shows when no stores are
     * loaded, even if staff exist. Search results use the filter's result instead.
     */
    private void visibilityOfWarning() {
        try {
            if (storeSetters.size() == 0) {
                tv_no_store.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            } else {
                tv_no_store.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        tv_no_store = (TextView) findViewById(R.id.tv_no_category);
        tv_no_store.setVisibility(View.GONE);
        rel_delete_confirmation_lay = (RelativeLayout) findViewById(R.id.rel_delete_confirmation_lay);
        header = (RelativeLayout) findViewById(R.id.header);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        chk_select_all = (CheckBox) findViewById(R.id.chk_select_all);
        btn_confirm_delete = (Button) findViewById(R.id.btn_confirm_delete);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        setStaffAdapter();
        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
                try {
                    findViewById(R.id.imgClear).setVisibility(text.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
                    // filter rebuilds staffSetters and notifies the adapter. Its boolean picks
                    // between showing the list and showing the empty text.
                    if (staffAdapter.filter(text)) {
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
    }

    private void initialize() {
        preferences = new Preferences().getInstance(EmployeeListActivity.this);
        staffSetters = new ArrayList<>();
        storeSetters = new ArrayList<>();
    }

    /**
     * Called once from initUI. staffSetters is still empty then, so the adapter's backup stays
     * empty until parseStaffData calls setArrayList.
     */
    public void setStaffAdapter() {
        staffAdapter = new StaffAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(EmployeeListActivity.this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(staffAdapter);
        visibilityOfWarning();
    }

    /**
     * Fetches the employees for the stored user_id. It runs after the stores are parsed and after
     * a successful delete, and its reply reaches the staff branch of onTaskCompleted.
     */
    public void callService() {
        String TAG = "staff_list";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        String requestUrl = WSConstants._BASE_URL + "api/employee_listing";
        hashMap.put("user_id", preferences.getString("user_id"));
        new OkHttpHandler(EmployeeListActivity.this, this, hashMap, TAG).execute(requestUrl);
    }

    /**
     * employee_id may hold several ids joined by commas, for example "12,15". The store id is read
     * as an int and turned into text by concatenating it with "".
     */
    public void callDeleteService(String employee_id) {
        String TAG = "delete_item";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        String requestUrl = WSConstants._BASE_URL + "api/delete_employee";

        hashMap.put("company_id", preferences.getString("company_id"));
        hashMap.put("user_id", preferences.getString("user_id"));
        hashMap.put("employee_id", employee_id);
        hashMap.put("login_store_id", "" + preferences.getInt("store_id"));
        hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
        hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        new OkHttpHandler(EmployeeListActivity.this, this, hashMap, TAG).execute(requestUrl);
    }

    /**
     * First request of the load chain. parseStoreData starts the staff request only once the
     * stores are in storeSetters.
     */
    public void getStoreList() {
        String TAG = "store_list";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        String requestUrl = WSConstants._BASE_URL + "api/store_listing";
        hashMap.put("user_id", preferences.getString("user_id"));
        new OkHttpHandler(EmployeeListActivity.this, EmployeeListActivity.this, hashMap, TAG).execute(requestUrl);
    }

    /**
     * A null, empty or unreadable result shows the generic error. A reply with a status
     * other than "true" shows the server's respMsg instead. Any tag other than store_list or
     * delete_item is treated as the staff list.
     */
    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        // Turns false only for a null or empty result. A JSON parse failure goes to the catch
        // instead, which shows the same message.
        boolean allOk = true;
        try {
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject object = new JSONObject(result);
                // The status is compared ignoring case, so "TRUE" also passes. A missing status
                // falls to the branch that shows respMsg.
                if (object.has("status") && object.optString("status", "").equalsIgnoreCase("true")) {
                    if (TAG.equalsIgnoreCase("store_list"))
                        parseStoreData(object.getJSONArray("respData"));
                    else if (TAG.equalsIgnoreCase("delete_item")) {
                        // When device_mapped is "1", control passes to LogoutSession and the
                        // method returns before clearDelete, so delete mode and the selection are
                        // left as they are.
                        if (object.has("device_mapped") && object.optString("device_mapped").equals("1")){
                            new LogoutSession(EmployeeListActivity.this,object.optString("respMsg"));
                            return;
                        }else {
                            Toast.makeText(EmployeeListActivity.this, object.optString("respMsg"), Toast.LENGTH_LONG).show();
                            clearDelete();
                            // Only the employees are reloaded. storeSetters keeps the stores from
                            // the earlier load.
                            callService();
                        }
                    } else
                        parseStaffData(object.getJSONArray("respData"));
                } else
                    Toast.makeText(EmployeeListActivity.this, object.optString("respMsg"), Toast.LENGTH_LONG).show();
            } else
                allOk = false;

            if (!allOk)
                Toast.makeText(EmployeeListActivity.this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EmployeeListActivity.this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends without clearing, relying on onResume to empty the list first. A store is active
     * only when its status is "1" in any case. A parse exception stops before callService, so the
     * employees are then never requested.
     */
    private void parseStoreData(JSONArray respData) {
        try {
            for (int i = 0; i < respData.length(); i++) {
                JSONObject object = respData.getJSONObject(i);
                StoreSetter storeSetter = new StoreSetter();
                storeSetter.setName(object.optString("store_name"));
                storeSetter.setEmail(object.optString("email"));
                storeSetter.setNo(object.optString("phone"));
                storeSetter.setAddress(object.optString("address"));
                boolean status = object.optString("status").equalsIgnoreCase("1") ? true : false;
                storeSetter.setStatus(status);
                storeSetter.setId(object.optString("store_id"));
                storeSetters.add(storeSetter);
            }
            callService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role comes from role_id and is_owner. An empty role_id or "1" gives Admin, or Super-Admin
     * for an owner. Any other value, for example "3", gives Staff, or Super-Staff for an owner.
     */
    private void parseStaffData(JSONArray respData) {
        try {
            staffSetters.clear();
            for (int i = 0; i < respData.length(); i++) {
                JSONObject object = respData.getJSONObject(i);
                StaffSetter setter = new StaffSetter();
                setter.setName(object.optString("name"));
                setter.setEmail(object.optString("email"));
                setter.setNo(object.optString("phone"));
                setter.setEmployee_id(object.optString("employee_id"));
                String is_owner = object.optString("is_owner");
                if (is_owner.equalsIgnoreCase("1"))
                    setter.setOwner(true);
                else
                    setter.setOwner(false);

                if (!object.optString("role_id").equalsIgnoreCase("") && !object.optString("role_id").equalsIgnoreCase("1")) {
                    if (is_owner.equalsIgnoreCase("1"))
                        setter.setRole("Super-Staff");
                    else
                        setter.setRole("Staff");
                } else {
                    if (is_owner.equalsIgnoreCase("1"))
                        setter.setRole("Super-Admin");
                    else
                        setter.setRole("Admin");
                }

                // A value such as "2,5" is split into ids. Each id takes the first store whose id
                // matches it ignoring case, and that store's name is appended, for example
                // "Main,North". Ids with no matching store are skipped.
                String store_id = object.optString("store_id");
                if (store_id != null && !store_id.equalsIgnoreCase("")) {
                    String[] id;
                    if (store_id.contains(","))
                        id = store_id.split(",");
                    else
                        id = new String[]{store_id};
                    for (int j = 0; j < id.length; j++) {
                        for (int k = 0; k < storeSetters.size(); k++) {
                            if (id[j].equalsIgnoreCase(storeSetters.get(k).getId())) {
                                storeSetters.get(k).setStatus(true);
                                // An empty stores list means this is the first match, so the name
                                // is set without a leading comma.
                                if (setter.getStores().size() == 0)
                                    setter.setStoreNames(storeSetters.get(k).getName());
                                else
                                    setter.setStoreNames(setter.getStoreNames() + "," + storeSetters.get(k).getName());
                                setter.getStores().add(storeSetters.get(k));
                                break;
                            }
                        }
                    }
                }

                // An employee with no matched store shows the first store's name and marks that
                // store. If storeSetters is empty, get(0) throws, and the catch ends parsing
                // before the adapter is refreshed.
                if (setter.getStoreNames().equalsIgnoreCase("")) {
                    setter.setStoreNames(storeSetters.get(0).getName());
                    storeSetters.get(0).setStatus(true);
                }

                // Only "1" calls setStatus(true). Any other value leaves the status StaffSetter
                // already holds.
                String status = object.optString("status");
                if (status.equalsIgnoreCase("1"))
                    setter.setStatus(true);

                staffSetters.add(setter);
            }
            // The adapter's backup copy must be refreshed after staffSetters is rebuilt, or later
            // searches filter the old data. The current search text is then reapplied.
            staffAdapter.setArrayList();
            staffAdapter.filter(edt_search.getText().toString());
            staffAdapter.notifyDataSetChanged();
            visibilityOfWarning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_delete: {
                askConfirmDelete();
                break;
            }

            // Enters delete mode. The rebind shows checkboxes on non-owner rows and hides the edit
            // buttons, because onBindViewHolder reads performDelete.
            case R.id.btn_delete: {
                performDelete = true;
                header.setVisibility(View.GONE);
                rel_delete_confirmation_lay.setVisibility(View.VISIBLE);
                staffAdapter.notifyDataSetChanged();
                visibilityOfWarning();
                shuffleData();
                break;
            }
            case R.id.chk_select_all: {
                selectAll();
                break;
            }

        }
    }

    private void shuffleData() {
    }

    /**
     * Leaves delete mode. Clearing the text triggers filter(""), which restores every row before
     * the checks are cleared and the backup is refreshed. Called on back and after a successful
     * delete.
     */
    public void clearDelete() {
        performDelete = false;
        edt_search.setText(null);
        chk_select_all.setChecked(false);
        rel_delete_confirmation_lay.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        for (StaffSetter setter : staffSetters)
            setter.setChecked(false);
        staffAdapter.setArrayList();
        staffAdapter.notifyDataSetChanged();
        visibilityOfWarning();
    }


    @Override
    public void onBackPressed() {
        // In delete mode, Back only leaves delete mode and keeps the activity open.
        if (performDelete)
            clearDelete();
        else
            super.onBackPressed();
    }

    /**
     * Collects only rows now in staffSetters. With a search active, checked rows hidden by the
     * filter are left out. For example, checked ids 12 and 15 give "12,15".
     */
    public void askConfirmDelete() {
        employee_id = "";
        for (StaffSetter setter : staffSetters) {
            if (setter.isChecked()) {
                if (employee_id.equalsIgnoreCase(""))
                    employee_id = setter.getEmployee_id();
                else
                    employee_id += "," + setter.getEmployee_id();
            }
        }

        // An empty id string means nothing was checked, so a toast replaces the dialog.
        if (!employee_id.equalsIgnoreCase("")) {
            LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog_view1 = inflater1.inflate(R.layout.catgory_delete_dialog_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(EmployeeListActivity.this);
            // Not cancelable, so only the Yes and No buttons close it.
            builder.setCancelable(false);
            builder.setView(dialog_view1);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button btn_cancel = (Button) dialog_view1.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) dialog_view1.findViewById(R.id.btn_ok);
            TextView tv_text = (TextView) dialog_view1.findViewById(R.id.tv_text);
            tv_text.setText("Do you want to delete the selected employees?");
            btn_cancel.setText(getResources().getText(R.string.NO));
            btn_ok.setText(getResources().getText(R.string.YES));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the comma-joined ids held in the field. The reply returns under the
                    // delete_item tag.
                    callDeleteService(employee_id);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else
            Toast.makeText(EmployeeListActivity.this, "Please select at least one employee to delete.", Toast.LENGTH_SHORT).show();

    }

    /**
     * Applies the select-all box's state to every non-owner row in staffSetters. Owners are never
     * checked, so they can never be part of a delete.
     */
    public void selectAll() {
        if (staffSetters.size() == 0) {
            Toast.makeText(EmployeeListActivity.this, "There is no any employee data for selection", Toast.LENGTH_SHORT).show();
            chk_select_all.setChecked(false);
            chk_select_all.setSelected(false);
            return;
        }

        boolean value;
        if (chk_select_all.isChecked())
            value = true;
        else
            value = false;
        for (StaffSetter setter : staffSetters) {
            if (!setter.isOwner())
                setter.setChecked(value);
        }

        // A single row that belongs to the owner leaves nothing selectable.
        if (staffSetters.size() == 1 && staffSetters.get(0).isOwner())
            Toast.makeText(EmployeeListActivity.this, "You don't have added any employee to perform delete operation.", Toast.LENGTH_LONG).show();

        // The backup is refreshed only when the search is empty, because during a search
        // staffSetters holds only the matches and copying it would drop the hidden rows from the
        // backup.
        if (edt_search.getText().length() == 0)
            staffAdapter.setArrayList();
        staffAdapter.notifyDataSetChanged();
        visibilityOfWarning();
    }


    /**
     * Called from the clear icon after the text is emptied. Non-owner rows are unchecked only when
     * select-all was on, and the restored full list is copied into the backup.
     */
    public void clearSearch() {
        if (chk_select_all.isChecked()) {
            for (StaffSetter setter : staffSetters) {
                if (!setter.isOwner())
                    setter.setChecked(false);
            }
        }
        chk_select_all.setSelected(false);
        chk_select_all.setChecked(false);
        staffAdapter.setArrayList();
        staffAdapter.notifyDataSetChanged();
        visibilityOfWarning();
    }


    ///////////////////////////////////////////////////////// Adapter ////////////////////////////////////////////////////////////////////////////////////////////////

    public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.ViewHolder> {

        /**
         * Backup of every employee that filter reads from, because filter overwrites staffSetters.
         * setArrayList refreshes it.
         */
        private ArrayList<StaffSetter> arraylist = new ArrayList<StaffSetter>();
        /**
         * search holds the lowercased query, or null when no filter is active. onBindViewHolder
         * highlights only when it is non-null.
         */
        String search, SearchData;

        public StaffAdapter() {
            arraylist.addAll(staffSetters);
        }

        @Override
        public StaffAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_item, parent, false);
            return new StaffAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(StaffAdapter.ViewHolder holder, final int position) {
            // Binds from the activity's staffSetters, so positions refer to the filtered list.
            final StaffSetter setter = staffSetters.get(position);
            // The highlight covers the role text as well. For example, "Adam(Admin)" searched with
            // "ad" marks indices 0 to 2 and 5 to 7.
            if (search!=null)
                holder.tv_emp_name.setText(highlight(search, setter.getName()+"("+setter.getRole()+")"));
            else
                holder.tv_emp_name.setText(setter.getName()+"("+setter.getRole()+")");
            holder.tv_email.setText(setter.getEmail());
            holder.tv_store.setText(setter.getStoreNames());
            // In delete mode, owners get no checkbox and every row hides its edit button.
            if (performDelete) {
                if (!setter.isOwner())
                    holder.chk_category.setVisibility(View.VISIBLE);
                else
                    holder.chk_category.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.GONE);
            } else {
                holder.chk_category.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.VISIBLE);
            }
            // The checkbox is set from the model on every bind, because a recycled view keeps the
            // previous row's state.
            if (setter.isChecked())
                holder.chk_category.setChecked(true);
            else
                holder.chk_category.setChecked(false);
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmployeeListActivity.this, EmployeeActivity.class);
                    intent.putExtra("store", storeSetters);
                    // Passes the row object at the bound position of the filtered list.
                    intent.putExtra("staff", staffSetters.get(position));
                    startActivity(intent);
                }
            });
            // A click listener, not a change listener, so the setChecked calls made during binding
            // do not write back to the model.
            holder.chk_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.chk_category.isChecked();
                    if (isChecked)
                        staffSetters.get(position).setChecked(true);
                    else
                        staffSetters.get(position).setChecked(false);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, not the backup.
            return staffSetters.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_emp_name, tv_store, tv_email;
            private CheckBox chk_category;
            private ImageButton btn_edit;

            public ViewHolder(View view) {
                super(view);

                tv_email = view.findViewById(R.id.tv_email);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_email = view.findViewById(R.id.tv_email);
                tv_store = view.findViewById(R.id.tv_store);
                btn_edit = view.findViewById(R.id.btn_edit);
                chk_category = (CheckBox) view.findViewById(R.id.chk_category);
            }
        }

        /**
         * Stores the query that onBindViewHolder passes to highlight.
         */
        public void setDataSearch(String data) {
            System.out.println("recieved value" + data);
            search = data;
        }

        public String getData() {
            return search;

        }

        /**
         * Copies staffSetters into the backup. Callers must do this after rebuilding the full
         * list, but not while a filter holds only part of it.
         */
        public void setArrayList() {
            arraylist.clear();
            arraylist.addAll(staffSetters);
        }

        /**
         * Matches case-insensitive substrings of the name only. An empty string restores every
         * row. Returns false only when no row matches.
         */
        public boolean filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clears the activity's shared list, so afterwards staffSetters holds only the
            // matches.
            staffSetters.clear();
            if (charText.length() == 0) {
                staffSetters.addAll(arraylist);
            } else {
                for (StaffSetter ccm : arraylist) {
                    if (ccm.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        staffSetters.add(ccm);
                    }
                }
            }
            if (charText.length() == 0) {
                // Uses null rather than "" so highlight is never called with an empty query. With
                // an empty query, indexOf would return the same index forever and the loop would
                // never end.
                setDataSearch(null);
            } else {
                SearchData = charText.toString().toLowerCase();
                setDataSearch(SearchData);
            }
            notifyDataSetChanged();

            return staffSetters.size() == 0 ? false : true;
        }


        /**
         * Adds bold red spans on each match of an already-lowercased search, comparing ignoring
         * case and accents.
         */
        public CharSequence highlight(String search, String originalText) {
            // ignore case and accents
            // the same thing should have been done for the search text

            String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD).

                    replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

            // Indices found in the normalized text are applied to the original. They line up when
            // each accented letter is one precomposed character, as when "José" becomes "jose".
            int start = normalizedText.indexOf(search);
            Spannable highlighted = new SpannableString(originalText);

            if (start < 0) {
                // not found, nothing to do
                return originalText;
            } else {

                while (start >= 0) {
                    // Clamping keeps both span ends inside originalText when the normalized text
                    // differs in length.
                    int spanStart = Math.min(start, originalText.length());
                    int spanEnd = Math.min(start + search.length(), originalText.length());

                    highlighted.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    highlighted.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorRed)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The next search starts at the end of the match, so matches never overlap.
                    // For example, "aaa" searched with "aa" marks only indices 0 to 2.
                    start = normalizedText.indexOf(search, spanEnd);

                }
            }
            return highlighted;
        }

    }

}
