/*
 * Shows a four-column grid of product buttons for one category and lets a broadcast swap in
 * another category's products until the cross button restores them. onCreate reads the arguments,
 * loads the category's products from the database into inventoryList and registers a receiver for
 * three actions. onActivityCreated builds the RecyclerView adapter over that same list, which
 * later steps rebuild in place and then notify. inventorySetterHashMap holds items per key type
 * and is written to a file in onStop and after a GST change.
 */
package com.nz.appos.inventory.categories;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.DepartmentSetter;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.EaseFileStorage;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CPOSButtonFragment extends Fragment implements View.OnClickListener {
    public static boolean DB_CHANGE = false;
    private static final String ARG_SECTION_NUMBER = "section_number";
    ImageView image_cross;
    CPOSButton welcomeActivity;
    public boolean isCategorySelected = false;
    CPOSButtonAdapter inventoryGridAdapter;
    /**
     * Outer key is a key type, inner key is an item id; getKeyMap creates both levels on first
     * use, so the field stays null until something is stored.
     */
    HashMap<Integer, HashMap<Integer, InventorySetter>> inventorySetterHashMap = null;
    HashMap<Integer, InventorySetter> inventoryKey1Map = null;
    HashMap<Integer, InventorySetter> inventoryKey2Map = null;
    HashMap<Integer, InventorySetter> inventoryKey3Map = null;
    HashMap<Integer, InventorySetter> inventoryKey4Map = null;
    HashMap<Integer, InventorySetter> inventoryKey5Map = null;
    HashMap<Integer, InventorySetter> inventoryKey6Map = null;
    /**
     * The adapter holds this exact list, so every rebuild clears and refills it rather than
     * assigning a new list, which the adapter would never see.
     */
    ArrayList<InventorySetter> inventoryList;
    /**
     * Scratch map from slot index to item, used by addInventoryList to lay products at their
     * stored positions before copying them into inventoryList in slot order.
     */
    HashMap<Integer, InventorySetter> inventoryDefaultMap;
    ArrayList<ProductSetter> productsList = null;
    int mode = 0;
    TextView tv_inventory_help_text, tv_skip;
    private ListView tax_invoice_listview;
    /**
     * Filters fetchProductsFromDB by the category_id column; it is 0 when the arguments carry no
     * "categoryId".
     */
    private int categoryId = 0;
    Preferences mPreferences;
    public RecyclerView recyclerView;
    private DatabaseHelper databaseHelper;
    View rootView;
    String categoryName = "";
    String categoryColor = "";
    public DecimalFormat decimalFormat;
    Collection<InventorySetter> tempCollection;
    DepartmentAckReceiver departmentAckReceiver;

    /**
     * Only "MODE" and a fragment name are set here, so categoryName and categoryColor read back as
     * null and categoryId as 0 unless the caller adds those keys to the arguments.
     */
    public static CPOSButtonFragment newInstance(int sectionNumber) {
        CPOSButtonFragment fragment = new CPOSButtonFragment();
        Bundle args = new Bundle();
        args.putString("FragmentName", "CPOSButtonFragment");
        args.putInt("MODE", sectionNumber);

        fragment.setArguments(args);
        return fragment;
    }

    public CPOSButtonFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_inventory, container, false);

        return rootView;
    }

    /**
     * Valid only after initUI has created the adapter; before that inventoryGridAdapter is null.
     */
    public void notifyAdapter(){
        inventoryGridAdapter.notifyDataSetChanged();
    }

    /**
     * initUI shows the cross frame whenever this value is non-zero, so its starting value decides
     * whether the cross appears on first display.
     */
    int inventoryType = ConstantValue.KEY_MIXED;

    /**
     * Order matters: databaseHelper and both collections must exist before addInventoryList
     * queries and fills them. The host must be a CPOSButton or the cast throws, which onCreate
     * catches and shows in an error dialog.
     */
    private void initializeVariables() throws Exception {

        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("MODE");
            categoryName = bundle.getString("CategoryName");
            categoryColor = bundle.getString("color");
            categoryId = bundle.getInt("categoryId");
        }

        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        decimalFormat = mainApplication.getDecimalFormat();
        mPreferences = new Preferences().getInstance(getActivity());
        databaseHelper = mainApplication.getDatabaseHelper();
        productsList = new ArrayList<>();
        inventoryDefaultMap = new HashMap<>();
        inventoryList = new ArrayList<>();
        addInventoryList();

        welcomeActivity = (CPOSButton) getActivity();
        departmentAckReceiver = new DepartmentAckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.FILTER_DEPARTMENT_ACK);
        intentFilter.addAction(ConstantValue.FILTER_GST_STATUS_CHANGE);
        intentFilter.addAction(ConstantValue.FILTER_SHOW_HELP_SCREENS);
        // With RECEIVER_NOT_EXPORTED only broadcasts sent from within the app are delivered;
        // onDestroy unregisters this receiver.
        welcomeActivity.registerReceiver(departmentAckReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        inventoryType = ConstantValue.KEY_MIXED;
    }

    public ArrayList<ProductSetter> fetchProductsFromDB() {
        // Matches on the category id, while getProductsFromDB matches on the category name.
        ArrayList<ProductSetter> p_list = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "category_id=?", new String[]{categoryId + ""}, null, null, null, null);
        return p_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first because initListeners uses image_cross, which initUI looks up.
        try {
            initUI();
            initListeners();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    public void initUI() throws Exception {

        tv_inventory_help_text = rootView.findViewById(R.id.tv_inventory_help_text);
        // A true KEY_HELP hides the help text; the help broadcast in DepartmentAckReceiver sets it
        // back to false.
        if (mPreferences.getBoolean(ConstantValue.KEY_HELP)) {
            tv_inventory_help_text.setVisibility(View.GONE);
        } else {
            tv_inventory_help_text.setVisibility(View.VISIBLE);
        }

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Four columns, so the 16 default slots form four rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter shares inventoryList by reference, which is why the rebuild methods only
        // need notifyDataSetChanged afterwards.
        inventoryGridAdapter = new CPOSButtonAdapter(this, welcomeActivity, inventoryList, inventoryType);
        recyclerView.setAdapter(inventoryGridAdapter);

        image_cross = rootView.findViewById(R.id.image_cross);


        if (inventoryType != 0) {
            rootView.findViewById(R.id.frame_image_cross).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.frame_image_cross).setVisibility(View.INVISIBLE);
        }
        // Looked up in the activity's layout, not the fragment's, so it is null if the activity
        // has no such view.
        tv_skip = getActivity().findViewById(R.id.tv_skip);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Leaves the switched-in category view and rebuilds the grid from this fragment's own
        // category.
        if (id == R.id.image_cross) {
            isCategorySelected = false;
            resetAdapter();
        }
    }


    /**
     * Writes every grid slot back with its list index as self position and status 2. For a 16-slot
     * grid the positions are 0 to 15, so this order is what addInventoryList will use next time.
     */
    public void updateProducts(String startId, String endId, int startPos, int endPos) {
        int counter = 0;
       for (InventorySetter object : inventoryList) {

            ProductSetter productSetter = new ProductSetter();
            productSetter.setProduct_name(object.getName());
            productSetter.setSelfPosition(counter);
            productSetter.setStatus(2);
            counter++;
            databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_UPDATE_SELF);
        }
    }

    public void resetAdapter() {
        try {
            addInventoryList();
            inventoryGridAdapter.setInventoryType(ConstantValue.KEY_MIXED);
            inventoryType = ConstantValue.KEY_MIXED;

            inventoryGridAdapter.notifyDataSetChanged();
            rootView.findViewById(R.id.frame_image_cross).setVisibility(View.INVISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Builds at least 16 slots. Example: products with self positions 0, 5 and 20 give SIZE 16, so
     * 0 and 5 get product data and 20 falls outside slots 0 to 15 and is not shown. With 20
     * products SIZE becomes 20. If two products share a position, the later one in productsList
     * overwrites the earlier.
     */
    private void addInventoryList() {
        final int DEFAULT_SIZE = 16;
        if (productsList != null)
            productsList.clear();
        productsList = fetchProductsFromDB();
        inventoryDefaultMap.clear();
        inventoryList.clear();
        int SIZE = DEFAULT_SIZE;

        // Grows the grid only when the category has more than 16 products.
        if (productsList.size() > DEFAULT_SIZE)
            SIZE = productsList.size();

        // Fill every slot with a placeholder first
        for (int i = 0; i < SIZE; i++) {
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName("Product");

            // The map was cleared just before, so its size equals i and the keys run from 0 to
            // SIZE-1.
            inventoryDefaultMap.put(inventoryDefaultMap.size(), inventorySetter);
        }

        // Then place each stored product at its own slot position
        if (productsList.size() != 0) {
            for (int i = 0; i < productsList.size(); i++) {
                // Stops at the first matching slot; a negative or too-large self position matches
                // nothing and the product is dropped.
                for (int j = 0; j < inventoryDefaultMap.size(); j++) {
                    if (productsList.get(i).getSelfPosition() == j) {

                        InventorySetter inventorySetter = new InventorySetter();
                        inventorySetter.setId(j);
                        inventorySetter.setCategory_color(categoryColor);
                        inventorySetter.setName(productsList.get(i).getProduct_name());
                        inventorySetter.setFromDB(true);
                        inventorySetter.setValue(productsList.get(i).getPrice());
                        inventorySetter.setNonGstPrice(productsList.get(i).getNonGstPrice());
                        inventorySetter.setGstPrice(productsList.get(i).getGstPrice());
                        inventorySetter.setGstRate(productsList.get(i).getGstRate());
                        inventorySetter.setGstInclusive(productsList.get(i).isGstInclusive());
                        inventorySetter.setImageLink(productsList.get(i).getImageLink());
                        inventorySetter.setDisplayType(productsList.get(i).getDisplayType());
                        inventoryDefaultMap.put(j, inventorySetter);
                        break;
                    }
                }
            }
        }

        // Reads keys 0 to size-1 in order, which works because the keys are contiguous from 0.
        for (int i = 0; i < inventoryDefaultMap.size(); i++) {
            inventoryList.add(inventoryDefaultMap.get(i));
        }
    }

    /**
     * Rebuilds the grid from the database, then sets the GST flag on items whose department equals
     * the key position. It also updates the stored map for that key, reading inner keys 0 to
     * size-1. A gap in those ids makes get return null and throw, which the catch shows as an
     * error dialog.
     */
    private void updateGstStatus(DepartmentSetter departmentSetter) {
        try {
            addInventoryList();
            for (int i = 0; i < inventoryList.size(); i++) {
                if (departmentSetter.getKeyPosition() == inventoryList.get(i).getDepartment()) {
                    inventoryList.get(i).setGstEnabled(departmentSetter.isGstEnable());
                }
            }
            if (departmentSetter.getKeyPosition() != 0 && inventorySetterHashMap != null && inventorySetterHashMap.get(departmentSetter.getKeyPosition()) != null) {
                for (int i = 0; i < inventorySetterHashMap.get(departmentSetter.getKeyPosition()).size(); i++) {

                    inventorySetterHashMap.get(departmentSetter.getKeyPosition()).get(i).setGstEnabled(departmentSetter.isGstEnable());
                }
            }

            inventoryGridAdapter.notifyDataSetChanged();
            // Saves the whole per-key map, so the file reflects the GST change even before onStop.
            EaseFileStorage.writeObjectFile(welcomeActivity, ConstantValue.INVENTORY_FILE, inventorySetterHashMap);
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    public void initListeners() throws Exception {

        image_cross.setOnClickListener(this);
    }

    /**
     * A missing KEY_POSITION gives -1 and skips the update, so only the adapter is notified.
     * Otherwise the item is stored under its own id in the map for KEY_TYPE, with its department
     * set to the position. The grid is then rebuilt from the database and the adapter switched to
     * that key type.
     */
    public void onSingleTap(Intent intent) {
        try {
            InventorySetter exsitingInventorySetter = (InventorySetter) intent.getSerializableExtra(ConstantValue.INVENTORY_KEY);
            int POSITION = intent.getIntExtra(ConstantValue.KEY_POSITION, -1);
            int KEY_TYPE = intent.getIntExtra(ConstantValue.INVENTORY_TYPE, -1);

            if (POSITION >= 0) {
                boolean gstStatus = intent.getBooleanExtra(ConstantValue.GST_STATUS, false);
                exsitingInventorySetter.setGstEnabled(gstStatus);
                exsitingInventorySetter.setDepartment(POSITION);

                getKeyMap(KEY_TYPE).put(exsitingInventorySetter.getId(), exsitingInventorySetter);
                addInventoryList();
                if (inventoryGridAdapter != null)
                    inventoryGridAdapter.setInventoryType(KEY_TYPE);
            }
            if (inventoryGridAdapter != null)
                inventoryGridAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Same storage step as onSingleTap without the GST handling; it needs the adapter to exist
     * already.
     */
    public void addItem(int KEY_TYPE, InventorySetter inventorySetter) {
        getKeyMap(KEY_TYPE).put(inventorySetter.getId(), inventorySetter);
        addInventoryList();
        inventoryGridAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the outer and inner maps on demand, so callers can put into the result without null
     * checks.
     */
    private HashMap<Integer, InventorySetter> getKeyMap(int keyType) {
        if (inventorySetterHashMap == null)
            inventorySetterHashMap = new HashMap<>();
        HashMap<Integer, InventorySetter> keyMap = inventorySetterHashMap.get(keyType);
        if (keyMap == null) {
            keyMap = new HashMap<>();
            inventorySetterHashMap.put(keyType, keyMap);
        }
        return keyMap;
    }

    /**
     * Loads products by category name. If there are none, a toast is shown and the current grid is
     * left untouched. Otherwise the grid is replaced and isCategorySelected is set so the cross
     * can restore the original category.
     */
    public void onDoubleTap(Intent intent) {
        try {
            CategorySetter categorySetter = (CategorySetter) intent.getSerializableExtra("CATEGORY_CLASS");
            if (productsList != null)
                productsList.clear();
            productsList = getProductsFromDB(categorySetter);
            if (productsList.size() != 0) {
                switchProducts(productsList);
                isCategorySelected = true;
                rootView.findViewById(R.id.frame_image_cross).setVisibility(View.VISIBLE);
                inventoryGridAdapter.notifyDataSetChanged();
            } else
                Toast.makeText(welcomeActivity, "Products are not available", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Ids follow list order rather than stored self positions. Each product's color comes from a
     * separate database lookup of its category by name, and a product whose category is not found
     * keeps no color.
     */
    private void switchProducts(ArrayList<ProductSetter> productsList) {
        inventoryList.clear();
        for (int i = 0; i < productsList.size(); i++) {
            ProductSetter productSetter = productsList.get(i);
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName(productSetter.getProduct_name());
            inventorySetter.setFromDB(true);
            inventorySetter.setValue(productSetter.getPrice());

            ArrayList<CategorySetter> productSetterList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{productsList.get(i).getCategory_name()}, null, null, null, null);
            if (productSetterList.size() != 0) {
                inventorySetter.setCategory_color(productSetterList.get(0).getCategory_color());
            }
            inventoryList.add(inventorySetter);

        }
        // Both branches give inventoryList.size(); with 5 products the loop below adds
        // placeholders with ids 5 to 15, and with 16 or more it adds none.
        int SIZE = 0;
        if (inventoryList.size() == 0)
            SIZE = 0;
        else
            SIZE = inventoryList.size();
        // Pad the grid with placeholders up to 16 slots
        for (int i = SIZE; i < 16; i++) {
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName("Product");
            inventorySetter.setCategory_color("#DC9E9E9E");
            inventoryList.add(inventorySetter);
        }
    }

    public ArrayList<ProductSetter> getProductsFromDB(CategorySetter setter) {
        // Matches on the cat_name column, unlike fetchProductsFromDB, which uses category_id.
        ArrayList<ProductSetter> p_list = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{setter.getCategory_name()}, null, null, null, null);
        return p_list;
    }

    public class DepartmentAckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action, compared case-insensitively: department acknowledgement
            // switches the grid, a GST change updates flags, and a help request shows the help
            // text. Any exception is shown in an error dialog using the broadcast's context.
            if (intent != null) {
                try {
                    if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_DEPARTMENT_ACK)) {
                        onDoubleTap(intent);
                    } else if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_GST_STATUS_CHANGE)) {
                        // A GST change without a department setter is ignored.
                        if (intent.hasExtra("DEPARTMENT_SETTER")) {
                            DepartmentSetter entrySetter = (DepartmentSetter) intent.getSerializableExtra("DEPARTMENT_SETTER");
                            updateGstStatus(entrySetter);
                        }
                    } else if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_SHOW_HELP_SCREENS)) {
                        // Storing false makes later initUI calls also show the help text, not just
                        // this view.
                        mPreferences.putBoolean(ConstantValue.KEY_HELP, false);
                        if (tv_inventory_help_text != null && tv_skip != null) {
                            tv_inventory_help_text.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new EDialog(context).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("", "");
        try {
            // Runs here rather than in onCreateView so the data and receiver exist before initUI
            // builds the adapter in onActivityCreated.
            initializeVariables();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("", "");
        // Persists the per-key map only once something has been stored in it.
        if (inventorySetterHashMap != null)
            EaseFileStorage.writeObjectFile(getActivity(), ConstantValue.INVENTORY_FILE, inventorySetterHashMap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initializeVariables failed before the receiver was
        // created and registered.
        if (welcomeActivity != null && departmentAckReceiver != null)
            welcomeActivity.unregisterReceiver(departmentAckReceiver);
        Log.d("", "");
    }
}
