/*
 * Lists the store's measurement units and keeps a local database table in step with the server. On
 * start the activity requests the unit list. parseUnitList then replaces the UNIT_ITEM table with
 * the server's rows, and fetchUnitList reloads the in-memory list that the RecyclerView adapter
 * shows. Adds, edits and deletes begin in UnitSetupDialog, which stores the pending item through
 * setUnitItem before calling callService. When onTaskCompleted receives a successful reply, it
 * applies the same change locally through insertUnit, updateUnit or deleteUnit, and then usually
 * asks the server for the full list again. Only users whose stored role is "1" see the add and
 * edit controls.
 */
package com.nz.appos.units;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitsActivity extends Activity implements View.OnClickListener, OnTaskCompleted {
    TextView tv_add;
    DatabaseHelper databaseHelper;
    Preferences preferences;
    ArrayList<UnitItem> unitItems;
    UnitAdapter adapter;
    public RecyclerView mRecyclerView;
    /**
     * This is the unit from the latest add, update or delete request. Both the request builder and
     * the reply handler read it, so it must be set before callService runs.
     */
    UnitItem unitItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        // Any exception thrown later on this process is passed to the UnCaughtException handler,
        // which is given this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(UnitsActivity.this));
        // These window flags must be set before setContentView, or requesting the feature fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.unit_setup_activity);
        setTheme(R.style.AppTheme);
        // The order matters. initialize creates the preferences and the adapter that initUI reads
        // and attaches, and initUI finds tv_add before initListener uses it.
        initialize();
        initUI();
        initListener();
    }

    private void initListener() {
        tv_add.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    private void initUI() {
        tv_add = (TextView) findViewById(R.id.tv_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerSlab);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UnitsActivity.this));
        mRecyclerView.setAdapter(adapter);

        // Any role other than "1" hides the add button. onBindViewHolder hides the edit icon under
        // the same rule.
        if (!preferences.getString("user_role").equalsIgnoreCase("1")) {
            tv_add.setVisibility(View.GONE);
        }
    }

    private void initialize() {
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        preferences = new Preferences().getInstance(UnitsActivity.this);
        unitItems = new ArrayList<>();
        adapter = new UnitAdapter(unitItems);
        // The list starts empty, and rows first appear when the reply reaches parseUnitList.
        callService("gst/get_unit_details", null);
    }

    /**
     * This reloads unitItems from the UNIT_ITEM table. If the table is empty, it seeds four units
     * (Unit, Kg, Ltr, Mtr) both in the list and in the table, so the screen is never blank.
     */
    private void fetchUnitList() {
        unitItems.clear();
        ArrayList<UnitItem> temp = (ArrayList<UnitItem>) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, null, null, null, null, null, null);
        unitItems.addAll(temp);

        if (unitItems.size() == 0) {
            UnitItem unitItem = new UnitItem(false, false, "One Unit");
            unitItem.setShortName("Unit");
            unitItems.add(unitItem);
            databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItem = new UnitItem(false, true, "Kilogram");
            unitItem.setShortName("Kg");
            unitItems.add(unitItem);
            databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItem = new UnitItem(false, true, "Litre");
            unitItem.setShortName("Ltr");
            unitItems.add(unitItem);
            databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItem = new UnitItem(false, true, "Metre");
            unitItem.setShortName("Mtr");
            unitItems.add(unitItem);
            databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The endpoint tag does two jobs. It is appended to _BASE_URL, and it is mapped to a status
     * code that chooses the request fields. For example, "gst/delete_unit" gives status 3 and
     * sends the ids plus unit_id. Any other tag leaves status at -1, and the request is still sent
     * with an empty map.
     */
    public void callService(String TAG, Object object) {
        int status = -1;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        UnitItem unitItem;
        String url = WSConstants._BASE_URL + TAG;
        switch (TAG) {
            case "gst/get_unit_details":
                status = 0;
                break;
            case "gst/add_unit":
                status = 1;
                break;
            case "gst/update_unit":
                status = 2;
                break;
            case "gst/delete_unit":
                status = 3;
                break;
        }
        switch (status) {
            case 0:
                // Every listed request carries these four identity fields. The store id is read as
                // an int and turned into text.
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                break;
            case 1:
            case 2:
                unitItem = (UnitItem) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("unit_name", unitItem.getUnitName());
                hashMap.put("unit_short_name", unitItem.getShortName());
                // The two flags come from the stored field rather than from the argument. The
                // dialog sets both to the same object first, so an edited checkbox value reaches
                // the server.
                hashMap.put("is_default", "" + (this.unitItem.isDefault() ? 1 : 0));
                hashMap.put("is_quantity_popup", "" + (this.unitItem.isPopUpQty() ? 1 : 0));
                hashMap.put("unit_id", "" + unitItem.getUnitId());
                break;
            case 3:
                unitItem = (UnitItem) object;
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("unit_id", "" + unitItem.getUnitId());
                break;
        }
        // The reply arrives in onTaskCompleted with the same TAG, and that tag is how the handler
        // tells the calls apart.
        new OkHttpHandler(UnitsActivity.this, this, hashMap, TAG).execute(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_add:
                // A new unit starts with empty names and lastItem false, so its confirm button is
                // always enabled.
                UnitSetupDialog unitSetupDialog = new UnitSetupDialog(UnitsActivity.this, UnitSetupDialog.ADD_UNIT, new UnitItem(false, true, ""), false);
                unitSetupDialog.show();
                break;
        }
    }

    /**
     * The adapter reads from the activity's unitItems rather than from the list it is given.
     * Because notifyList passes that same list, both refer to one list.
     */
    class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {
        ArrayList<UnitItem> itemSparseArray;
        ViewHolder viewHolder;
        UnitItem unitItem;

        public UnitAdapter(ArrayList<UnitItem> itemSparseArray) {
            this.itemSparseArray = itemSparseArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unit_item, null);
            viewHolder = new ViewHolder((itemLayoutView));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            unitItem = unitItems.get(position);
            // A blank short name shows the name alone. Otherwise the short name follows two spaces
            // in brackets. For example, "Kilogram" with "Kg" shows "Kilogram  (Kg)".
            String shortNision = "";
            if (unitItem.getShortName().equalsIgnoreCase("")) {
                shortNision = "";
            } else {
                shortNision = "  (" + unitItem.getShortName() + ")";
            }
            holder.tvUnitName.setText(unitItem.getUnitName() + shortNision);
            holder.chkPopUp.setChecked(unitItem.isPopUpQty());
            if (unitItem.isDefault()) {
                holder.tvDefault.setVisibility(View.VISIBLE);
            } else {
                holder.tvDefault.setVisibility(View.GONE);
            }
            if (!preferences.getString("user_role").equalsIgnoreCase("1")) {
                holder.imgEdit.setVisibility(View.GONE);
            }

            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When only one unit remains, the dialog opens with delete disabled. With two
                    // or more units, delete stays available.
                    boolean lastItem = false;
                    try {
                        if (unitItems.size() == 1) {
                            lastItem = true;
                        }
                        // A clone is passed so that edits in the dialog do not touch the listed
                        // unit until the server confirms. Any failure to clone is only logged, and
                        // no dialog opens.
                        UnitSetupDialog unitSetupDialog = new UnitSetupDialog(UnitsActivity.this, UnitSetupDialog.UPDATE_UNIT, unitItems.get(position).clone(), lastItem);
                        unitSetupDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }

        @Override
        public int getItemCount() {
            return unitItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvUnitName;
            TextView tvDefault;
            ImageView imgEdit;
            CheckBox chkPopUp;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                tvUnitName = (TextView) itemLayoutView.findViewById(R.id.tvUnitName);
                tvDefault = (TextView) itemLayoutView.findViewById(R.id.tvDefault);
                imgEdit = (ImageView) itemLayoutView.findViewById(R.id.imgEdit);
                chkPopUp = (CheckBox) itemLayoutView.findViewById(R.id.chkPopUp);
            }
        }
    }

    /**
     * If the incoming unit is marked default, this loads the stored default row and clears its
     * flag before the caller saves the new unit. That keeps the old default from staying marked.
     */
    private boolean checkDefault(UnitItem unitItem) {
        if (unitItem.isDefault()) {
            UnitItem temp = (UnitItem) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_DEFAULT_ITEM, null, "default_=?", new String[]{"1"}, null, null, null, null);
            if (temp.isDefault()) {
                temp.setDefault(false);
                databaseHelper.insertData(temp, DatabaseHelper.ModelType.UNIT_ITEM_UPDATE);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void setUnitItem(UnitItem unitItem) {
        this.unitItem = unitItem;
    }

    /**
     * checkDefault must run before the insert, or the old default row would still carry its flag.
     */
    public void insertUnit(UnitItem unitItem) {
        checkDefault(unitItem);
        databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
        unitItems.clear();
        fetchUnitList();
        notifyList();
    }

    /**
     * The row is removed locally only after the server has confirmed the delete.
     */
    public void deleteUnit(UnitItem unitItem) {
        databaseHelper.deleteRow(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_UPDATE);
        unitItems.clear();
        fetchUnitList();
        notifyList();
    }

    public void updateUnit(UnitItem unitItem) {
        checkDefault(unitItem);
        databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_UPDATE);
        unitItems.clear();
        fetchUnitList();
        notifyList();
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        int status = -1;
        if (result != null && !result.equals("")) {
            try {
                JSONObject root = new JSONObject(result);
                if (root.has("status")) {
                    if (root.optString("status").equalsIgnoreCase("true")) {
                        switch (TAG) {
                            case "gst/get_unit_details":
                                status = 0;
                                break;
                            case "gst/add_unit":
                                status = 1;
                                break;
                            case "gst/update_unit":
                                status = 2;
                                break;
                            case "gst/delete_unit":
                                status = 3;
                                break;
                        }
                        switch (status) {
                            case 0:
                                parseUnitList(root);
                                break;
                            case 1:
                                // For all three write calls, device_mapped equal to "1" ends the
                                // session through LogoutSession instead of changing local data.
                                if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                    new LogoutSession(UnitsActivity.this, root.optString("respMsg"));

                                } else {
                                    // The new row takes the server's id. For example, unit_id "12"
                                    // becomes 12, and a non-numeric value throws into the catch
                                    // below, which skips the insert.
                                    unitItem.setUnitId(Integer.parseInt(root.optString("unit_id")));
                                    insertUnit(unitItem);
                                    Toast.makeText(UnitsActivity.this, "" + root.optString("respMsg"), Toast.LENGTH_SHORT).show();
                                    // After the local insert, the full list is fetched again, so
                                    // the table ends up matching the server.
                                    callService("gst/get_unit_details", null);
                                }
                                break;
                            case 2:
                                if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                    new LogoutSession(UnitsActivity.this, root.optString("respMsg"));
                                } else {
                                    updateUnit(unitItem);
                                    Toast.makeText(UnitsActivity.this, "" + root.optString("respMsg"), Toast.LENGTH_SHORT).show();
                                    callService("gst/get_unit_details", null);
                                }
                                break;
                            case 3:
                                if (root.has("device_mapped") && root.optString("device_mapped").equals("1")) {
                                    new LogoutSession(UnitsActivity.this, root.optString("respMsg"));
                                } else {
                                    Toast.makeText(UnitsActivity.this, "" + root.optString("respMsg"), Toast.LENGTH_SHORT).show();
                                    // A delete is not followed by a new list request. The screen
                                    // is rebuilt from the local table only.
                                    deleteUnit(unitItem);
                                }
                                break;
                        }
                    } else {
                        // A failed list request clears the local table and adds a single default
                        // "One unit" through the server. Its reply then runs the add branch above,
                        // which fetches the list again.
                        if (TAG.equalsIgnoreCase("gst/get_unit_details")) {
                            databaseHelper.deleteTableData("UNIT_ITEM");
                            UnitItem unitItem = new UnitItem();
                            unitItem.setUnitName("One unit");
                            unitItem.setShortName("Unit");
                            unitItem.setDefault(true);
                            unitItem.setPopUpQty(false);
                            this.unitItem = unitItem;
                            callService("gst/add_unit", unitItem);
                        }
                        Toast.makeText(UnitsActivity.this, "" + root.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    JSONObject jsonObject = root.getJSONObject("response");
                    if (jsonObject.has("errorMsg")) {
                        Toast.makeText(UnitsActivity.this, ""
                                + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(UnitsActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The UNIT_ITEM table is wiped whatever the list size and then refilled row by row.
     * fetchUnitList runs after the try, so the screen is rebuilt even if parsing stopped partway.
     * When no rows were stored, it seeds the four local defaults.
     */
    private void parseUnitList(JSONObject root) {
        try {
            UnitItem unitItem;
            JSONArray unitList = root.optJSONArray("respData");
            if (unitList.length() == 0) {
                databaseHelper.deleteTableData("UNIT_ITEM");
            } else {
                databaseHelper.deleteTableData("UNIT_ITEM");


                for (int i = 0; i < unitList.length(); i++) {
                    JSONObject unit = unitList.getJSONObject(i);
                    unitItem = new UnitItem();
                    unitItem.setUnitId(Integer.parseInt(unit.optString("id")));
                    unitItem.setUnitName(unit.optString("unit_name"));
                    unitItem.setShortName(unit.optString("unit_short_name"));
                    // Only the exact string "1" sets a flag. Values such as "0", "true" or a
                    // missing key give false.
                    unitItem.setDefault(unit.optString("is_default").equals("1") ? true : false);
                    unitItem.setPopUpQty(unit.optString("is_quantity_popup").equals("1") ? true : false);


                    databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchUnitList();

    }

    /**
     * A new adapter is built over the same unitItems list and attached, so the RecyclerView
     * rebinds every row after a local change.
     */
    public void notifyList() {
        adapter = new UnitAdapter(unitItems);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
