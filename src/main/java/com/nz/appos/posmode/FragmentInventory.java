/*
 * Shows a point-of-sale product grid with at least 24 cells. Each cell is filled from the database
 * product whose stored drag position matches it, and the other cells stay as "Product"
 * placeholders. onCreate builds the first list and registers two broadcast receivers on the host
 * activity. onActivityCreated binds that list to a four-column grid adapter, and onStart rebuilds
 * it. A department acknowledgment broadcast swaps in one category's products, placed by self
 * position; the cross button or a dismiss broadcast restores the full grid. Tapping a cell turns
 * the product and its checked add-ons into invoice items, which are broadcast to the activity
 * unless the current transaction is already processed.
 */
package com.nz.appos.posmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.adapters.InventoryGridAdapter;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.DepartmentSetter;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.EaseFileStorage;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.InventoryService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener only for the cross button that initListeners wires up, and onClick
 * handles no other view id.
 */
public class FragmentInventory extends Fragment implements View.OnClickListener
{
    private FrameLayout frame_image_cross;
    /**
     * Keyed by grid position from 0 to size minus 1. It is filled with placeholders first, then
     * matching products overwrite their cells, and its values are copied in key order into
     * inventoryList.
     */
    private HashMap<Integer, InventorySetter> inventoryDefaultMap;
    /**
     * Built once in initUI over inventoryList. Later rebuilds clear and refill that same list
     * object and then call notifyDataSetChanged, rather than handing the adapter a new list.
     */
    private InventoryGridAdapter inventoryGridAdapter;
    public RecyclerView recyclerView;
    private Preferences mPreferences;
    private TextView tv_inventory_help_text,tv_skip;
    private Welcome welcomeActivity;
    private Receiver receiver;
    /**
     * Set true by onDoubleTap once a category's products are shown. Set false by the cross button
     * and by every addInventoryList rebuild.
     */
    public boolean isCategorySelected = false;
    private final int PROD_SIZE = 24;
    private View rootView;
    private DatabaseHelper databaseHelper;
    private DecimalFormat decimalFormat;
    /**
     * Created empty in initializeVariables. The outer key is a department key position and the
     * inner map is indexed from 0. updateGstStatus updates it and writes it to the inventory file.
     */
    private HashMap<Integer, HashMap<Integer, InventorySetter>> inventorySetterHashMap = null;
    private ArrayList<InventorySetter> inventoryList;
    /**
     * initUI shows the cross button when this is nonzero. initializeVariables and resetAdapter set
     * it back to KEY_MIXED.
     */
    private int inventoryType = ConstantValue.KEY_MIXED;
    private int mode = 0;

    /**
     * Puts the mode into the arguments bundle under "MODE", where initializeVariables reads it
     * back. It also tags the bundle with a "FragmentName" string.
     */
    public static FragmentInventory newInstance(int mode){
        FragmentInventory fragmentInventory = new FragmentInventory();
        Bundle bundle = new Bundle();
        bundle.putString("FragmentName","FragmentInventory");
        bundle.putInt("MODE",mode);
        fragmentInventory.setArguments(bundle);
        return fragmentInventory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager attaches the view. The
        // view is kept in rootView so initUI, which runs later in onActivityCreated, can look up
        // children.
        rootView = inflater.inflate(R.layout.fragment_inventory, container, false);
        return rootView;
    }

    /**
     * Runs an unfiltered GST details query through the shared DatabaseHelper. It is called before
     * the first grid build, on every start and on every grid click.
     */
    private void fetchGstDetails()
    {
        databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null);
    }

    /**
     * Runs from onCreate, before any view exists, so it only builds data and registers receivers.
     * initUI later binds the resulting inventoryList to the adapter.
     */
    private void initializeVariables()
    {
        Bundle bundle = getArguments();
        if(bundle != null){
            mode = bundle.getInt("MODE");
        }
        // decimalFormat and databaseHelper are taken from the application object, so they are
        // shared with the rest of the app. databaseHelper must be set before fetchProductsFromDB
        // runs on the next lines.
        MainApplication applicationClass = (MainApplication) getActivity().getApplicationContext();
        decimalFormat = applicationClass.getDecimalFormat();
        mPreferences = new Preferences().getInstance(getActivity());
        databaseHelper = applicationClass.getDatabaseHelper();
        productsList = fetchProductsFromDB();
        inventoryDefaultMap = new HashMap<>();
        // The grid has at least 24 cells and grows to the product count when there are more. For
        // example, 10 products give 24 cells and 30 products give 30 cells.
        int size = 24;
        if(productsList.size() > 24){
            size = productsList.size();
        }
        for (int i = 0; i < size; i++)
        {
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName("Product");
            // The key is the current map size, which equals i because the map starts empty, so
            // keys run contiguously from 0 to size minus 1.
            inventoryDefaultMap.put(inventoryDefaultMap.size(), inventorySetter);
        }
        fetchGstDetails();
        inventoryList = new ArrayList<>();
        inventorySetterHashMap = new HashMap<>();
        if (productsList.size() != 0)
        {
            // For each product, the inner loop looks for the cell whose index equals the product's
            // drag position; a product at drag position 5 replaces cell 5. A drag position outside
            // 0 to size minus 1 matches no cell, so that product is not shown. When two products
            // share a position, the later one overwrites the earlier.
            for (int i = 0; i < productsList.size(); i++)
            {
                for (int j = 0; j < inventoryDefaultMap.size(); j++)
                {
                    if (productsList.get(i).getDragPosition() != j)
                    {
                        continue;
                    }

                    // The cell colour comes from the category table, looked up by the product's
                    // category id. If no category row is found, break leaves the placeholder in
                    // that cell.
                    String[] params = {String.valueOf(productsList.get(i).getCategoryId())};
                    ArrayList<CategorySetter> categoryList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", params, null, null, null, null);
                    if (categoryList == null || categoryList.size() == 0)
                    {
                        break;
                    }
                    InventorySetter gridSetter = new InventorySetter();
                    gridSetter.setId(j);
                    gridSetter.setProductId(productsList.get(i).getProductId());
                    gridSetter.setCategoryName(productsList.get(i).getCategory_name());
                    gridSetter.setCategory_color(categoryList.get(0).getCategory_color());
                    gridSetter.setFromDB(true);
                    gridSetter.setName(productsList.get(i).getProduct_name());
                    gridSetter.setDescription(productsList.get(i).getDescription());
                    gridSetter.setValue(productsList.get(i).getPrice());
                    gridSetter.setNonGstPrice(productsList.get(i).getNonGstPrice());
                    gridSetter.setGstPrice(productsList.get(i).getGstPrice());
                    gridSetter.setGstRate(productsList.get(i).getGstRate());
                    gridSetter.setGstInclusive(productsList.get(i).isGstInclusive());
                    gridSetter.setImageLink(productsList.get(i).getImageLink());
                    gridSetter.setDisplayType(productsList.get(i).getDisplayType());
                    gridSetter.setUnitId(productsList.get(i).getUnitId() + "");
                    // The add-on flag is true when at least one add-on row exists for this product
                    // id.
                    gridSetter.setAddOn(getAddOns(gridSetter.getProductId()) != 0);
                    inventoryDefaultMap.put(j, gridSetter);
                    break;
                }
            }
        }
        // Copies the cells in key order. This relies on the keys being contiguous from 0, which
        // the placeholder loop guarantees.
        for (int i = 0; i < inventoryDefaultMap.size(); i++)
        {
            inventoryList.add(inventoryDefaultMap.get(i));
        }
        // The host is cast to Welcome. Both receivers are registered on the activity, so they must
        // be unregistered on the same activity.
        welcomeActivity = (Welcome) getActivity();
        departmentAckReceiver = new DepartmentAckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.FILTER_DEPARTMENT_ACK);
        intentFilter.addAction(ConstantValue.FILTER_GST_STATUS_CHANGE);
        intentFilter.addAction(ConstantValue.FILTER_SHOW_HELP_SCREENS);
        // This receiver is unregistered in onDestroy, so category taps still filter after a pause.
        welcomeActivity.registerReceiver(departmentAckReceiver, intentFilter);
        inventoryType = ConstantValue.KEY_MIXED;

        // Listens for "DISMISS_INVENTORY_SYNC" and "DISMISS", which hide the cross button and
        // restore the full grid.
        receiver = new Receiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("DISMISS_INVENTORY_SYNC");
        receiverFilter.addAction("DISMISS");
        welcomeActivity.registerReceiver(receiver, receiverFilter);
    }


    /**
     * Selects products with active 1, pos_button 1 and a status other than 3. There is no
     * ordering, because each product's cell comes from its drag position rather than its place in
     * this list.
     */
    private ArrayList<ProductSetter> fetchProductsFromDB(){
        String selection = "active=? AND pos_button=? AND status!=?";
        String[] selArgs = {"1","1", "3"};
        String orderBy = null;
        return  (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, selection, selArgs, null, null, orderBy, null);
    }

    /**
     * The view exists by now, so initUI runs first to find frame_image_cross, and initListeners
     * then attaches the click listener to it. Any failure is shown as a dialog with the exception
     * class, message and first stack frame.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            initUI();
            initListeners();
        }catch (Exception e){
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                    e.getClass().getSimpleName() + "\n" +
                    e.getMessage() + "\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Returns how many add-on rows are stored for the given product id. The grid only checks
     * whether the count is nonzero.
     */
    private int getAddOns(int prodId)
    {
        String[] selArgs = {String.valueOf(prodId)};
        ArrayList<AddOnSetter> addOnList = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", selArgs, null, null, null, null);
        return addOnList.size();
    }

    /**
     * The help text is hidden once the KEY_HELP preference is true. The help-screen broadcast sets
     * that preference back to false.
     */
    private void initUI()
    {
        tv_inventory_help_text = rootView.findViewById(R.id.tv_inventory_help_text);
        if(mPreferences.getBoolean(ConstantValue.KEY_HELP)){
            tv_inventory_help_text.setVisibility(View.GONE);
        }else{
            tv_inventory_help_text.setVisibility(View.VISIBLE);
        }
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Both orientations use four columns, so the default 24 cells take six rows.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        // The adapter receives this fragment, the activity and the shared inventoryList.
        inventoryGridAdapter = new InventoryGridAdapter(this, welcomeActivity, inventoryList);
        recyclerView.setAdapter(inventoryGridAdapter);

        frame_image_cross = rootView.findViewById(R.id.frame_image_cross);
        if (inventoryType != 0)
        {
            frame_image_cross.setVisibility(View.VISIBLE);
        } else
        {
            frame_image_cross.setVisibility(View.INVISIBLE);
        }

        // tv_skip is looked up in the activity's layout, not rootView. The help broadcast only
        // checks it for null.
        tv_skip = getActivity().findViewById(R.id.tv_skip);
    }

    /**
     * The cross button is hidden on every resume, whether or not a category filter is active.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        frame_image_cross.setVisibility(View.INVISIBLE);
    }

    /**
     * The cross button clears the category filter and rebuilds the full grid from the database.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.frame_image_cross:
                isCategorySelected = false;
                resetAdapter();
                break;
        }
    }

    DepartmentAckReceiver departmentAckReceiver;

    /**
     * Writes each cell's name with its grid index as the new drag position through PRODUCT_UPDATE.
     * Cells with an empty name are not written but still advance the position, so stored positions
     * keep matching grid indices. For example, with cells "A", "", "B", "A" is written at 0 and
     * "B" at 2.
     */
    public void updateProducts()
    {
        int position = 0;
        for (InventorySetter inventorySetter : inventoryList)
        {
            ProductSetter productSetter = new ProductSetter();
            productSetter.setProduct_name(inventorySetter.getName());
            productSetter.setDragPosition(position);

            if (!TextUtils.isEmpty(inventorySetter.getName()))
            {
                databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_UPDATE);
                position++;
            } else
            {
                position++;
            }
        }

        // The sync service is started only when the application reports a network connection.
        // Without one, only the local database is updated.
        if (((MainApplication) welcomeActivity.getApplication()).haveNetworkConnection())
        {
            InventoryService.startAction(welcomeActivity, "update_product");
        }
    }

    private ArrayList<ProductSetter> productsList = null;

    /**
     * Rebuilds the full grid, resets the inventory type, refreshes the adapter and hides the cross
     * button. Any exception goes to the same error dialog used elsewhere.
     */
    private void resetAdapter()
    {
        try
        {
            addInventoryList();
            inventoryType = ConstantValue.KEY_MIXED;
            inventoryGridAdapter.notifyDataSetChanged();
            frame_image_cross.setVisibility(View.INVISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                    e.getClass().getSimpleName() + "\n" +
                    e.getMessage() + "\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Does the same build as initializeVariables, but it clears and refills the existing map and
     * list instead of creating new ones, so the list the adapter holds shows the result. It also
     * clears the category filter flag.
     */
    private void addInventoryList()
    {
        isCategorySelected = false;
        // The previous list is cleared before productsList is pointed at a new query result.
        if(productsList != null){
            productsList.clear();
        }
        productsList = fetchProductsFromDB();
        inventoryDefaultMap.clear();
        inventoryList.clear();
        int size = 24;
        getAllProductsSize();
        if(productsList.size() > 24){
            size = productsList.size();
        }
        for (int i = 0; i < size; i++) {
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName("Product");
            inventoryDefaultMap.put(inventoryDefaultMap.size(), inventorySetter);
        }
        if (productsList.size() != 0)
        {
            for (int i = 0; i < productsList.size(); i++)
            {
                for (int j = 0; j < inventoryDefaultMap.size(); j++)
                {
                    if (productsList.get(i).getDragPosition() != j)
                    {
                        continue;
                    }
                    String selection = "category_id=?";
                    String[] selArgs = {String.valueOf(productsList.get(i).getCategoryId())};
                    ArrayList<CategorySetter> categoryList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, selection, selArgs, null, null, null, null);
                    if (categoryList == null || categoryList.size() == 0)
                    {
                        break;
                    }
                    InventorySetter gridSetter = new InventorySetter();
                    gridSetter.setId(j);
                    gridSetter.setProductId(productsList.get(i).getProductId());

                    gridSetter.setCategory_color(categoryList.get(0).getCategory_color());
                    gridSetter.setCategoryName(productsList.get(i).getCategory_name());
                    gridSetter.setName(productsList.get(i).getProduct_name());
                    gridSetter.setDescription(productsList.get(i).getDescription());
                    gridSetter.setFromDB(true);
                    gridSetter.setValue(productsList.get(i).getPrice());
                    gridSetter.setNonGstPrice(productsList.get(i).getNonGstPrice());
                    gridSetter.setGstPrice(productsList.get(i).getGstPrice());
                    gridSetter.setGstRate(productsList.get(i).getGstRate());
                    gridSetter.setGstInclusive(productsList.get(i).isGstInclusive());
                    gridSetter.setImageLink(productsList.get(i).getImageLink());
                    gridSetter.setDisplayType(productsList.get(i).getDisplayType());
                    gridSetter.setUnitId(productsList.get(i).getUnitId() + "");
                    gridSetter.setAddOn(getAddOns(gridSetter.getProductId()) != 0);
                    inventoryDefaultMap.put(j, gridSetter);
                    break;
                }
            }
        }
        // Refills inventoryList in cell order. inventoryList was cleared above, so no cells from
        // the previous build remain.
        for (int i = 0; i < inventoryDefaultMap.size(); i++)
        {
            inventoryList.add(inventoryDefaultMap.get(i));
        }
    }

    /**
     * Counts every row in the product table with no filter.
     */
    private int getAllProductsSize(){
        ArrayList<ProductSetter> allProducts = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,null, null, null, null, null, null, null);
        return allProducts.size();
    }

    /**
     * Handles three actions, matched case-insensitively. A department acknowledgment shows a
     * category's products, a GST status change updates cell flags, and a help request turns the
     * help text back on.
     */
    public class DepartmentAckReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                try
                {
                    if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_DEPARTMENT_ACK))
                    {
                        onDoubleTap(intent);
                    } else if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_GST_STATUS_CHANGE))
                    {
                        // A GST change is applied only when the intent carries a DEPARTMENT_SETTER
                        // extra. Without it, nothing changes.
                        if (intent.hasExtra("DEPARTMENT_SETTER"))
                        {
                            DepartmentSetter departmentSetter = (DepartmentSetter) intent.getSerializableExtra("DEPARTMENT_SETTER");
                            updateGstStatus(departmentSetter);
                        }
                    } else if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_SHOW_HELP_SCREENS)){
                        // Clearing KEY_HELP makes later initUI calls show the help text. The text
                        // is also shown now if both views have been found.
                        mPreferences.putBoolean(ConstantValue.KEY_HELP, false);
                        if(tv_inventory_help_text != null && tv_skip != null)
                            tv_inventory_help_text.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    new EDialog(context).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
                }
            }
        }
    }

    /**
     * Rebuilds the grid and sets GstEnabled on every cell whose department matches the
     * department's key position. For example, key position 2 updates each cell whose
     * getDepartment() is 2.
     */
    private void updateGstStatus(DepartmentSetter departmentSetter)
    {
        try
        {
            // The grid is rebuilt from the database first, so the flags set below stay on the
            // cells that are shown.
            addInventoryList();
            for (int i = 0; i < inventoryList.size(); i++)
            {
                if (departmentSetter.getKeyPosition() == inventoryList.get(i).getDepartment())
                {
                    inventoryList.get(i).setGstEnabled(departmentSetter.isGstEnable());
                }
            }
            // Key position 0 skips the per-department map update. Other key positions update
            // their entry in inventorySetterHashMap when one exists.
            if (departmentSetter.getKeyPosition() != 0 && inventorySetterHashMap.get(departmentSetter.getKeyPosition()) != null)
            {
                for (int i = 0; i < inventorySetterHashMap.get(departmentSetter.getKeyPosition()).size(); i++)
                {
                    inventorySetterHashMap.get(departmentSetter.getKeyPosition()).get(i).setGstEnabled(departmentSetter.isGstEnable());
                }
            }
            // The adapter is then notified, and the per-department map is written to the
            // inventory file.
            inventoryGridAdapter.notifyDataSetChanged();
            EaseFileStorage.writeObjectFile(welcomeActivity, ConstantValue.INVENTORY_FILE, inventorySetterHashMap);
        } catch (Exception e)
        {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                    e.getClass().getSimpleName() + "\n" +
                    e.getMessage() + "\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Looks up the transaction whose number equals the CURRENT_INVOICE_NO preference. If no row is
     * found, a freshly constructed TransactionItemSetter is returned, so callers always receive an
     * object.
     */
    private TransactionItemSetter fetchTransactionSetter()
    {
        String invNo = getStrData(ConstantValue.CURRENT_INVOICE_NO);
        String selection = "transaction_no=?";
        String[] selArgs = {"" + invNo};
        ArrayList<TransactionItemSetter> transactionItemSetter = (ArrayList<TransactionItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null, selection, selArgs, null, null, null, null);
        return (transactionItemSetter != null && transactionItemSetter.size() != 0) ? transactionItemSetter.get(0) : new TransactionItemSetter();
    }


    /**
     * Thin wrappers over the Preferences instance made in initializeVariables.
     */
    private long getLongData(String key)
    {
        return mPreferences.getLong(key);
    }

    private void setLongData(String key, long value)
    {
        mPreferences.putLong(key, value);
    }

    private String getStrData(String key)
    {
        return mPreferences.getString(key);
    }

    /**
     * Queries units by id. When the query returns an empty list, a UnitItem built from the id
     * itself is added, so get(0) in the callers has an element.
     */
    private ArrayList<UnitItem> fetchUnit(String prodUnitId)
    {
        String selection = "unit_id=?";
        String[] selArgs = {"" + prodUnitId};
        ArrayList<UnitItem> unitItems = (ArrayList<UnitItem>) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, selection, selArgs, null, null, null, null);
        if (unitItems == null || unitItems.size() == 0)
        {
            unitItems.add(new UnitItem(false, false, prodUnitId));
        }
        return unitItems;
    }

    /**
     * Returns without building anything if the current transaction is already processed. Otherwise
     * it converts the tapped cell and each add-on marked invoice-checked into TaxInvoiceItemSetter
     * objects, and broadcasts them with FILTER_ITEM_ADD_REQ for the activity to add to the
     * invoice.
     */
    public void onGridItemClick(InventorySetter inventorySetter, ArrayList<InventorySetter> finalAddOnItems)
    {
        fetchGstDetails();
        boolean isTransactionChecked = fetchTransactionSetter().isTransactionProcessed();
        if(!isTransactionChecked) {
            try {
                // A value that is not a number throws here. The catch below then shows the error
                // dialog and nothing is broadcast.
                double prodValue = Double.parseDouble(inventorySetter.getValue());

                TaxInvoiceItemSetter taxInvoiceItemSetter = new TaxInvoiceItemSetter();
                taxInvoiceItemSetter.setmItemName(inventorySetter.getName() );
                taxInvoiceItemSetter.setmItemDescription(inventorySetter.getDescription());
                taxInvoiceItemSetter.setPrevName(inventorySetter.getName() );
                // Line total is quantity times unit price. For example, quantity 3 at "2.50" gives
                // 7.5, which is formatted with the application's DecimalFormat along with the each
                // price.
                double total = inventorySetter.getQty() * prodValue;
                taxInvoiceItemSetter.setmQuantity(inventorySetter.getQty() + "");
                taxInvoiceItemSetter.setEach("" + decimalFormat.format(prodValue));
                taxInvoiceItemSetter.setPrevEach("" + decimalFormat.format(prodValue));
                taxInvoiceItemSetter.setmTotal("" + decimalFormat.format(total));
                taxInvoiceItemSetter.setDepartmentId(inventorySetter.getDepartment());
                taxInvoiceItemSetter.setCategoryName(inventorySetter.getCategoryName());
                taxInvoiceItemSetter.setCategoryColor(inventorySetter.getCategory_color());
                taxInvoiceItemSetter.setGstEnabled(inventorySetter.isGstEnabled());
                taxInvoiceItemSetter.setGstRate(inventorySetter.getGstRate());
                taxInvoiceItemSetter.setGstPart(inventorySetter.getGstPrice());
                taxInvoiceItemSetter.setmUnitCost(inventorySetter.getNonGstPrice() + "");
                taxInvoiceItemSetter.setProductId(inventorySetter.getProductId());

                UnitItem unitItem = fetchUnit(inventorySetter.getUnitId()).get(0);
                String unitName = unitItem.getShortName();
                // An empty short name falls back to the unit's full name.
                if ((unitItem.getShortName()).equalsIgnoreCase(""))
                {
                    unitName = unitItem.getUnitName();
                }
                taxInvoiceItemSetter.setUnitName(unitName);
                ArrayList<TaxInvoiceItemSetter> addOnInvoiceItems = new ArrayList<>();
                // Only add-ons with isInvoiceChecked set are converted. Each one gets its own
                // quantity times price total, computed the same way as the main item.
                for (int i = 0; i < finalAddOnItems.size(); i++) {
                    InventorySetter addOnSetter = finalAddOnItems.get(i);
                    if (addOnSetter.isInvoiceChecked()) {
                        TaxInvoiceItemSetter addOnInvoiceSetter = new TaxInvoiceItemSetter();
                        double addPrice = Double.parseDouble(addOnSetter.getValue());
                        addOnInvoiceSetter.setmItemName(addOnSetter.getName());
                        addOnInvoiceSetter.setmItemDescription(addOnSetter.getDescription());
                        addOnInvoiceSetter.setPrevName(addOnSetter.getName());

                        double addTotal = addOnSetter.getQty() * addPrice;
                        addOnInvoiceSetter.setmQuantity(addOnSetter.getQty() + "");
                        addOnInvoiceSetter.setEach("" + decimalFormat.format(addPrice));
                        addOnInvoiceSetter.setPrevEach("" + decimalFormat.format(addPrice));
                        addOnInvoiceSetter.setmTotal("" + decimalFormat.format(addTotal));
                        addOnInvoiceSetter.setDepartmentId(addOnSetter.getDepartment());
                        addOnInvoiceSetter.setCategoryName(addOnSetter.getCategoryName());
                        addOnInvoiceSetter.setCategoryColor(addOnSetter.getCategory_color());
                        addOnInvoiceSetter.setGstEnabled(addOnSetter.isGstEnabled());
                        addOnInvoiceSetter.setGstRate(addOnSetter.getGstRate());
                        addOnInvoiceSetter.setGstPart(addOnSetter.getGstPrice());
                        addOnInvoiceSetter.setmUnitCost(addOnSetter.getNonGstPrice() + "");
                        addOnInvoiceSetter.setProductId(addOnSetter.getProductId());

                        UnitItem addUnitItem = fetchUnit(addOnSetter.getUnitId()).get(0);
                        String unitAddName = addUnitItem.getShortName();
                        if ((addUnitItem.getShortName()).equalsIgnoreCase("")) {
                            unitAddName = addUnitItem.getUnitName();
                        }
                        addOnInvoiceSetter.setUnitName(unitAddName);
                        addOnInvoiceItems.add(addOnInvoiceSetter);
                    }
                }
                // The main item and the add-on list travel as separate extras, "TaxInvoiceSetter"
                // and "ADDON_InvoiceSetter".
                Intent intent = new Intent();
                intent.setAction(ConstantValue.FILTER_ITEM_ADD_REQ);
                intent.putExtra("TaxInvoiceSetter", taxInvoiceItemSetter);
                intent.putExtra("ADDON_InvoiceSetter", addOnInvoiceItems);
                welcomeActivity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                        e.getClass().getSimpleName() + "\n" +
                        e.getMessage() + "\n" +
                        e.getStackTrace()[0], "OK");
            }
        }else{
            // A processed transaction blocks any change to the invoice list, and the user only
            // sees this alert.
            new EDialog(getActivity()).ErrorDialog("Alert", "Transaction is already processed." + "\nYou can not make any changes to invoice list.", "OK");
        }
    }

    private void initListeners()
    {
        frame_image_cross.setOnClickListener(this);
    }

    /**
     * Reads the CATEGORY_CLASS extra and loads that category's active products by name. If
     * products are found, it lays them out by self position and turns on the category filter. If
     * none are found, it shows a toast and leaves the current grid unchanged.
     */
    private void onDoubleTap(Intent intent)
    {
        try
        {
            CategorySetter category = (CategorySetter) intent.getSerializableExtra("CATEGORY_CLASS");
            if(productsList != null){
                productsList.clear();
            }
            productsList = getProductsFromDB(category, 1);
            if (productsList.size() != 0)
            {
                switchProducts(productsList);
                isCategorySelected = true;

                // The receiver is registered in onCreate, before initUI creates these views, so a
                // broadcast arriving in between finds them null and only the data is rebuilt.
                if (frame_image_cross != null && inventoryGridAdapter != null)
                {
                    frame_image_cross.setVisibility(View.VISIBLE);
                    inventoryGridAdapter.notifyDataSetChanged();
                }
            } else
            {
                Toast.makeText(welcomeActivity, "Products are not available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                    e.getClass().getSimpleName() + "\n" +
                    e.getMessage() + "\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Uses the same cell layout as the full grid, but places each product by its self position
     * instead of its drag position. Placeholder cells get a fixed grey category colour. The
     * parameter shadows the productsList field.
     */
    private void switchProducts(ArrayList<ProductSetter> productsList)
    {
        inventoryDefaultMap.clear();
        inventoryList.clear();
        int size = 24;
        if(productsList.size() > 24){
            size = productsList.size();
        }
        for (int i = 0; i < size; i++)
        {
            InventorySetter inventorySetter = new InventorySetter();
            inventorySetter.setId(i);
            inventorySetter.setName("Product");
            inventorySetter.setCategory_color("#DC9E9E9E");
            inventoryDefaultMap.put(inventoryDefaultMap.size(), inventorySetter);
        }
        if (productsList.size() != 0)
        {
            for (int i = 0; i < productsList.size(); i++)
            {
                for (int j = 0; j < inventoryDefaultMap.size(); j++)
                {
                    if (productsList.get(i).getSelfPosition() != j)
                    {
                        continue;
                    }
                    String selection = "category_id=?";
                    String[] selArgs = {String.valueOf(productsList.get(i).getCategoryId())};
                    ArrayList<CategorySetter> categoryList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, selection, selArgs, null, null, null, null);
                    if (categoryList == null || categoryList.size() == 0)
                    {
                        break;
                    }
                    InventorySetter inventorySetter = new InventorySetter();
                    inventorySetter.setId(j);
                    inventorySetter.setProductId(productsList.get(i).getProductId());
                    inventorySetter.setCategory_color(categoryList.get(0).getCategory_color());
                    inventorySetter.setCategoryName(productsList.get(i).getCategory_name());
                    inventorySetter.setName(productsList.get(i).getProduct_name());
                    inventorySetter.setDescription(productsList.get(i).getDescription());
                    inventorySetter.setFromDB(true);
                    inventorySetter.setValue(productsList.get(i).getPrice());
                    inventorySetter.setNonGstPrice(productsList.get(i).getNonGstPrice());
                    inventorySetter.setGstPrice(productsList.get(i).getGstPrice());
                    inventorySetter.setGstRate(productsList.get(i).getGstRate());
                    inventorySetter.setGstInclusive(productsList.get(i).isGstInclusive());
                    inventorySetter.setImageLink(productsList.get(i).getImageLink());
                    inventorySetter.setDisplayType(productsList.get(i).getDisplayType());
                    inventorySetter.setUnitId(productsList.get(i).getUnitId() + "");
                    inventorySetter.setAddOn(getAddOns(inventorySetter.getProductId()) != 0);
                    inventoryDefaultMap.put(j, inventorySetter);
                    break;
                }
            }
        }
        for (int i = 0; i < inventoryDefaultMap.size(); i++)
        {
            inventoryList.add(inventoryDefaultMap.get(i));
        }
    }

    /**
     * Mode 0 selects active products with pos_button set. Any other mode selects active products
     * whose cat_name equals the category's name, so category must be non-null there. onDoubleTap
     * passes 1, and the parameter shadows the mode field.
     */
    private ArrayList<ProductSetter> getProductsFromDB(CategorySetter category, int mode){
        String selection = "";
        String[] selArgs = null;
        String orderBy = null;

        if (mode == 0)
        {
            selection = "active=? AND pos_button=?";
            selArgs = new String[]{"1","1"};
            orderBy = null;
        } else
        {
            selection = "cat_name=? AND active=?";
            selArgs = new String[]{category.getCategory_name(), "1"};
            orderBy = null;
        }
        return (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,null,selection,selArgs,null,null,orderBy,null);
    }

    /**
     * All data and receiver setup happens here, before the view exists. Failures are shown in the
     * error dialog rather than thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("","");
        try{
            initializeVariables();
        }catch (Exception e){
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information" + "\n" +
                    e.getClass().getSimpleName() + "\n" +
                    e.getMessage() + "\n" +
                    e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Rebuilds the full grid on every start, which clears any category filter. The adapter already
     * exists because onActivityCreated runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        fetchGstDetails();
        addInventoryList();
        inventoryGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("","");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("","");
        // Pairs with the registrations of both receivers in initializeVariables.
        welcomeActivity.unregisterReceiver(receiver);
        welcomeActivity.unregisterReceiver(departmentAckReceiver);

    }

    /**
     * Hides the cross button, then rebuilds the full grid. The inner try lets the rebuild go ahead
     * even when hiding the button fails.
     */
    class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if(intent != null && (intent.getAction().equalsIgnoreCase("DISMISS_INVENTORY_SYNC") || intent.getAction().equalsIgnoreCase("DISMISS")) ){
                    try{
                        frame_image_cross.setVisibility(View.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    addInventoryList();
                    if(inventoryGridAdapter != null){
                        inventoryGridAdapter.notifyDataSetChanged();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
