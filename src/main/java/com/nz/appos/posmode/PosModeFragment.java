/*
 * Runs the point-of-sale screen. It loads the department keys from the database and shows either a
 * swipeable page set in portrait or a fixed invoice-plus-inventory layout in landscape. Taps
 * become broadcasts that other screens act on, such as tip, discount, undo, product scan and
 * payment trigger. Setup runs in a fixed order: onCreate takes the database helper, registers two
 * receivers and starts a listening socket thread; onCreateView inflates the root view;
 * onActivityCreated binds widgets; onStart reloads categories and the search list. Payment buttons
 * store a mode in selected_mode, and when online a device check runs first, after which
 * onTaskCompleted reads that mode back and calls paymentTrigger. Product picks reach the child
 * FragmentInventory, found through its "FragmentName" argument, sometimes after a bottom sheet
 * asks for quantity and add-ons.
 */
package com.nz.appos.posmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.nz.appos.R;
import com.nz.appos.adapters.KeyDisplayAdpater;
import com.nz.appos.adapters.SectionPagerAdapter;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.customviews.CustomeViewPager;
import com.nz.appos.customviews.MultiTapTextView;
import com.nz.appos.database.DatabaseContext;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.DepartmentSetter;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.interfaces.DialogInterface;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.MintReaderSetup;
import com.nz.appos.posmate.PosmateDialogFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.InventoryService;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Of the listener methods this class implements, the multi-tap callbacks (onDoubleTap,
 * onSingleTap, onLongClick) and the DialogInterface callbacks (updateValue, onGstDialog,
 * onSingleInputDialog) have empty bodies here. The page-change callbacks matter only in portrait,
 * where a view pager exists. onClick holds the central switch for every button, and
 * onTaskCompleted receives the server replies that callService starts.
 */
public class PosModeFragment extends Fragment implements DialogInterface, ViewPager.OnPageChangeListener, View.OnClickListener, MultiTapTextView.MultiTapImageViewListener , OnTaskCompleted {

    /**
     * Set in onCreate, so getInstance returns the most recently created fragment and returns null
     * until one has gone through onCreate.
     */
    private static PosModeFragment instance = null;
    private int RequestPermissionCode = 20;
    /* Widgets */
    private View mRootView = null;

    /**
     * Becomes true only when page 2 is selected while help overlays are still showing.
     * onPageScrollStateChanged reads it to decide whether a drag that settles without changing
     * page should dismiss the help overlays.
     */
    private boolean removeViewsFlag = false;
    /**
     * Counts pager scroll states. A drag adds one, a settle resets it to zero, and reaching two
     * means a drag ended idle without settling.
     */
    private int lastItem = 0;
    private Welcome welcomeActivity;
    private DecimalFormat decimalFormat;
    private Preferences mPreferences;
    private TextView tvTip, tv_skip, tvCash, tv_card_help, tv_department_help, tv_undo_help, tv_scan_help, tv_discount_help, tv_alert_msg, tvOther, tvAddCat, tvCard, tvDiscount, tvSplit;
    private RelativeLayout linear_search;
    private CustomeViewPager mViewPager;
    private LinearLayout linearPayment, card_linear, linearCategory;
    private Animation animationDown;
    public RecyclerView categoryGrid;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private ImageView close, open;
    private DatabaseHelper databaseHelper;
    /**
     * Holds the POS department keys, sorted by position, and is the same list handed to
     * KeyDisplayAdpater. onStart clears and refills it in place, while the Receiver replaces it
     * and builds a new adapter.
     */
    private ArrayList<CategorySetter> categoryList = null;
    /**
     * Created empty in initializeVariables and returned as is by takeLastUndoItem; nothing in this
     * class adds entries.
     */
    private SparseArray<TaxInvoiceItemSetter> tempInvoiceList = null;
    private AutoCompleteTextView auto_search;
    ImageButton imgCloseCamera;
    FrameLayout surfaceViewContainer;
    AlternateBarcodeScanner alternateBarcodeScanner;

    private RecyclerView.Adapter recyclerView_Adapter;
    private boolean flag;
    /**
     * Payment mode shared between the click that calls callService and onTaskCompleted, which
     * passes it to paymentTrigger. It must be assigned before the server call starts, because the
     * reply reads whatever value it holds at that moment.
     */
    int selected_mode = 0;
    private DepartmentRequestReceiver departmentRequestReceiver;
    private Receiver receiver;

    //FOR NEARBY SOCKET CONNECTION
    static final int SocketServerPORT = 8080;
    /**
     * Started once in onCreate. It runs until serverSocket is closed in onDestroy, which makes the
     * blocking accept throw and end the loop.
     */
    ServerSocketThread serverSocketThread;
    EditText editTextAddress;
    TextView textPort;
    Button btnAdd, buttonConnect;
    private TextView tv_cal_top_help_text;
    private TextView tv_tax_invoice_help;
    private RelativeLayout tv_tax_invoice_mid_help_text;
    private TextView tv_inventory_help_text;
    /**
     * Kept as a field so onDestroy can close it from the UI thread and so stop the accept loop
     * running on the server thread.
     */
    ServerSocket serverSocket;
    MintReaderSetup mintReaderSetup;
    /**
     * Public static flag that onStart resets to false each time the screen starts; nothing else in
     * this class reads it.
     */
    public static boolean DB_CHANGE = false;
    /**
     * The add-on list of the product shown in the current bottom sheet. showBottomLayout
     * overwrites it for each sheet, and the same list object is passed to the sheet adapter and
     * then to FragmentInventory.onGridItemClick.
     */
    ArrayList<InventorySetter> addOnItems = new ArrayList<>();

    /**
     * Static access to the last fragment set in onCreate, so other code can reach this screen
     * without a fragment lookup.
     */
    public static PosModeFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before initializeVariables so getInstance already works if receivers or
        // callbacks fire during setup.
        instance = this;
        // If setup fails, the error dialog shows the exception's class, message and top stack
        // frame instead of crashing. The fragment still goes on to start the socket thread.
        try {
            initializeVariables();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
        //SOCKET CALLING
        serverSocketThread = new ServerSocketThread();
        // Opens the listening socket on SocketServerPORT in the background, because accept blocks
        // and must not run on the UI thread.
        serverSocketThread.start();
    }

    /**
     * Inflates with an inflater taken from the activity rather than the one passed in. It attaches
     * the add-category listener straight away, so that button responds even before initUI binds
     * the other widgets.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater binding = LayoutInflater.from(getActivity());
        mRootView = binding.inflate(R.layout.fragment_pos, container, false);
        mRootView.findViewById(R.id.tvAddCat).setOnClickListener(this);
        return mRootView;
    }

    /**
     * Returns the unit rows that match unitId. Callers always call get(0), so when the query finds
     * nothing a single fallback UnitItem built from that id is added, and get(0) always has an
     * element to return.
     */
    private ArrayList<UnitItem> fetchUnit(String unitId) {
        ArrayList<UnitItem> unitItemArrayList = ((ArrayList<UnitItem>) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS,
                null, "unit_id=?", new String[]{""+ unitId}, null, null, null, null));
        int size = unitItemArrayList != null ? unitItemArrayList.size() : 0;
        if (size==0)
            unitItemArrayList.add(new UnitItem(false,false,unitId));
        return unitItemArrayList;
    }

    /**
     * Refreshes the screen each time it becomes visible. This covers the GST lookup, the
     * department keys and their layout, and the product search list, and it installs the Enter-key
     * scan handler on the search field. It runs after onActivityCreated, so the widgets that
     * initUI bound are available here.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            fetchGstDetails();

            mRootView.findViewById(R.id.tvAddCat).setOnClickListener(this);
            DB_CHANGE = false;
            // Clears in place rather than replacing the list, so the adapter created in initUI
            // keeps pointing to the same list until a new adapter is set below.
            categoryList.clear();
            ArrayList<CategorySetter> catList = fetchValuesFromDB();
            // When departments exist, the add-category prompt is hidden and the grid is collapsed
            // through closeDepartment. The expand/collapse strip is shown only for more than four
            // keys: five keys show it, four hide it.
            if (catList.size() != 0) {
                mRootView.findViewById(R.id.tvAddCat).setVisibility(View.GONE);
                if (catList.size() > 4) {
                    mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
                }
                categoryGrid.setVisibility(View.VISIBLE);
                closeDepartment();
                categoryList.addAll(catList);
                // Orders keys by getCategoryPosition in ascending order, so stored positions 2, 0,
                // 1 display as 0, 1, 2. Integer.compareTo is used to avoid overflow from
                // subtracting positions.
                Collections.sort(categoryList, new Comparator<CategorySetter>() {
                    @Override
                    public int compare(CategorySetter abc1, CategorySetter abc2) {
                        Integer abc1Position = abc1.getCategoryPosition();
                        Integer abc2Position = abc2.getCategoryPosition();
                        return abc1Position.compareTo(abc2Position);
                    }
                });
                recyclerView_Adapter = new KeyDisplayAdpater(getActivity(), this, categoryList);
                categoryGrid.setAdapter(recyclerView_Adapter);
            } else {
                // With no departments, the keys frame stays visible but only the add-category
                // prompt shows inside it. An adapter is still set on the empty list so later
                // notifyDataSetChanged calls have one to act on.
                mRootView.findViewById(R.id.departmet_keys_frame).setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
                mRootView.findViewById(R.id.tvAddCat).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.departmet_keys_frame).setVisibility(View.VISIBLE);
                recyclerView_Adapter = new KeyDisplayAdpater(getActivity(), this, categoryList);
                categoryGrid.setAdapter(recyclerView_Adapter);
                mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
            }

            // Landscape always hides the expand/collapse strip, whatever the key count above
            // decided.
            int oritentation = welcomeActivity.getResources().getConfiguration().orientation;
            if (oritentation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
            }
            // Only products stored with active equal to "1" are offered in search.
            ArrayList<ProductSetter> prodList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                    null, "active=?", new String[]{"1"}, null, null, null, null);

            List<String> searchList = new ArrayList<>();
            // Each product adds its name and, if it is not empty, its barcode. A product with
            // barcode data therefore contributes two suggestions, and either one finds it on
            // click.
            for (int i = 0; i <(prodList!=null? prodList.size():0); i++) {
                searchList.add(prodList.get(i).getProduct_name());
                if (!prodList.get(i).getBarcodeData().equalsIgnoreCase("")) {
                    searchList.add(prodList.get(i).getBarcodeData());
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_search_item, android.R.id.text1, searchList);
            if (auto_search != null) {
                auto_search.setAdapter(adapter);
                // On a suggestion pick, the product is loaded from the database and converted to
                // an InventorySetter. It is then added straight to the invoice or sent through the
                // quantity/add-on sheet.
                auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        HideKeyboard.hideSoftKeyboard(getActivity());
                        FragmentInventory fragmentInventory = null;
                        // Finds the inventory child fragment by its "FragmentName" argument
                        // instead of by index, because the child fragment order differs between
                        // portrait (pager) and landscape (added directly).
                        for (int j = 0; j < getChildFragmentManager().getFragments().size(); j++) {
                            String fname = getChildFragmentManager().getFragments().get(j).getArguments().getString("FragmentName");
                            if (fname.equalsIgnoreCase("FragmentInventory")) {
                                fragmentInventory = (FragmentInventory) getChildFragmentManager().getFragments().get(j);
                                break;
                            }
                        }
                        String itemName = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();

                        // The picked text may be a name or a barcode, so both columns are matched
                        // with the same value and the first row is used.
                        ArrayList<ProductSetter> productList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                                null, "name=? OR barcode_UID=?", new String[]{itemName, itemName}, null, null, null, null);
                        if ( (productList!=null?productList.size():0) != 0) {
                            ArrayList<CategorySetter> categoryList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                                    null, "ct_name=?", new String[]{productList.get(0).getCategory_name()}, null, null, null, null);

                            // Id 0 and fromDB true mark this as a product coming from the database
                            // rather than a saved invoice row. The unit id is stored as text
                            // because fetchUnit queries with a string.
                            InventorySetter inventorySetter = new InventorySetter();
                            ProductSetter prod = productList.get(0);
                            inventorySetter.setId(0);
                            inventorySetter.setCategoryName(prod.getCategory_name());
                            // Falls back to a null colour when the product's category row is
                            // missing.
                            inventorySetter.setCategory_color(categoryList != null && categoryList.size() != 0 ? categoryList.get(0).getCategory_color() : null);
                            inventorySetter.setFromDB(true);
                            inventorySetter.setName(prod.getProduct_name());
                            inventorySetter.setDescription(prod.getDescription());
                            inventorySetter.setValue(prod.getPrice());
                            inventorySetter.setNonGstPrice(prod.getNonGstPrice());
                            inventorySetter.setGstPrice(prod.getGstPrice());
                            inventorySetter.setGstRate(prod.getGstRate());
                            inventorySetter.setGstInclusive(prod.isGstInclusive());
                            inventorySetter.setImageLink(prod.getImageLink());
                            inventorySetter.setDisplayType(prod.getDisplayType());
                            inventorySetter.setUnitId(""+prod.getUnitId());
                            inventorySetter.setProductId(prod.getProductId());

                            // If no inventory fragment exists yet, the pick is dropped silently,
                            // since there is no place to add it.
                            if (fragmentInventory != null) {
                                UnitItem unitItem = fetchUnit(inventorySetter.getUnitId()).get(0);

                                // Goes straight to the invoice with quantity 1 only when the unit
                                // does not ask for a quantity and the product has no add-ons. For
                                // example, a unit that asks for a quantity, or even one add-on,
                                // opens the bottom sheet instead.
                                if (!unitItem.isPopUpQty() && getAddOnFromDb(inventorySetter.getProductId()).size() == 0) {
                                    inventorySetter.setQty(1);
                                    fragmentInventory.onGridItemClick(inventorySetter, new ArrayList<InventorySetter>());
                                } else {
                                    showBottomLayout(inventorySetter, unitItem.isPopUpQty());
                                }
                            }
                        }
                        // Clears the field so the next search or scan starts empty.
                        auto_search.setText(null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try above. A hardware scanner that types into this field and then sends
        // Enter is turned into the same product-scan broadcast the camera scanner sends.
        auto_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String barcode = auto_search.getText().toString();
                // 66 is KeyEvent.KEYCODE_ENTER. Returning true consumes the key, while Enter on an
                // empty field falls through to default handling.
                if (keyCode == 66 && barcode.length() > 0) {
                    auto_search.setText("");
                    Intent intent = new Intent();
                    intent.setAction(ConstantValue.FILTER_PRODUCT_SCAN);
                    intent.putExtra("Barcode", barcode);
                    getActivity().sendBroadcast(intent);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the quantity dialog as a plain alert dialog. A parsed non-zero quantity is added to
     * the invoice with no add-ons; anything else shows an error on the field.
     */
    private void showUnitQtyPrompt(InventorySetter inventorySetter) {
        LayoutInflater li = (LayoutInflater) welcomeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(welcomeActivity);
        mAlertDialogBuilder.setView(li.inflate(R.layout.dialog_unit_selection, new LinearLayout(welcomeActivity), false));
        final AlertDialog dialog = mAlertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        final EditText edQty = (EditText) dialog.findViewById(R.id.edQty);
        edQty.setSelection(edQty.getText().length());
        edQty.setSelected(true);
        ((TextView) dialog.findViewById(R.id.tvProductName)).setText(inventorySetter.getName());

        ((TextView)dialog.findViewById(R.id.tvUnit)).setText(fetchUnit(inventorySetter.getUnitId()).get(0).getUnitName());

        dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts at 0.0 so text that cannot be parsed ends up in the same "not zero" error
                // as an entered 0.
                double mQuantity = 0.0;
                try {
                    mQuantity = Double.parseDouble(edQty.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mQuantity != 0) {
                    inventorySetter.setQty(mQuantity);
                    FragmentInventory fragmentInventory = null;
                    for (int j = 0; j < getChildFragmentManager().getFragments().size(); j++) {
                        String fname = getChildFragmentManager().getFragments().get(j).getArguments().getString("FragmentName");
                        if (fname.equalsIgnoreCase("FragmentInventory")) {
                            fragmentInventory = (FragmentInventory) getChildFragmentManager().getFragments().get(j);
                            break;
                        }
                    }
                    fragmentInventory.onGridItemClick(inventorySetter, new ArrayList<InventorySetter>());
                    dialog.dismiss();
                } else {
                    edQty.setError("Quantity should not be zero");
                }
            }
        });
    }

    /**
     * Bottom sheet that walks through up to two steps, picking add-ons and entering a quantity.
     * Which step shows first depends on isOpenUnit and on whether the product has add-ons. The OK
     * button's text is used as the step marker: only when it reads the confirm string is the
     * quantity checked and the item added.
     */
    void showBottomLayout(InventorySetter inventorySetter, boolean isOpenUnit) {
        View popupView = welcomeActivity.getLayoutInflater().inflate(R.layout.dialog_unit_selection, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(welcomeActivity);
        dialog.setContentView(popupView);
        // Neither back nor an outside tap closes the sheet, so the explicit cancel button is the
        // only way to leave without adding.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) popupView.getParent());
        // Sets the collapsed height to the 350dp dimension so enough of the sheet is visible when
        // it opens.
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.dimension350dp));
        dialog.show();
        final InputMethodManager imm = (InputMethodManager) welcomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText edQty = (EditText) dialog.findViewById(R.id.edQty);
        final TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        final TextView tvTitle=(TextView) dialog.findViewById(R.id.title);
        // Reloads add-ons for this product and stores them in the shared field, because the OK and
        // keyboard-done handlers below pass this list to the inventory fragment.
        addOnItems=getAddOnFromDb(inventorySetter.getProductId());
        AddOnSheetAdapter adapter=new AddOnSheetAdapter(welcomeActivity,((MainApplication) welcomeActivity.getApplication()),addOnItems,null);
        RecyclerView recyclerView=popupView.findViewById(R.id.recyclerAddOn);
        recyclerView.setAdapter(adapter);

        ((TextView) dialog.findViewById(R.id.tvProductName)).setText(inventorySetter.getName());
        ((TextView) dialog.findViewById(R.id.tvUnit)).setText(fetchUnit(inventorySetter.getUnitId()).get(0).getUnitName());
        // The first step is the add-on list whenever add-ons exist; otherwise incAddOn keeps its
        // layout default.
        popupView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        if (addOnItems.size()!=0) {
            tvTitle.setText(dialog.getContext().getText(R.string.selectAddon));
            popupView.findViewById(R.id.incAddOn).setVisibility(View.VISIBLE);
        }
        // For a unit that asks for a quantity: with add-ons, OK reads "next" so the first tap
        // moves to the quantity step; without add-ons, the quantity step opens at once with its
        // back button hidden and the keyboard forced open.
        if (isOpenUnit) {
            if (addOnItems.size()!=0) {
                tvOk.setText(dialog.getContext().getText(R.string.next));
            } else {
                tvTitle.setText(dialog.getContext().getText(R.string.prvQty));
                popupView.findViewById(R.id.relQty).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.tvBack).setVisibility(View.GONE);
                // Selects the whole current text so the first keystroke replaces it. Clearing and
                // then requesting focus makes the field take focus again even if it already had
                // it.
                edQty.setSelection(0, edQty.getText().length());
                edQty.clearFocus();
                edQty.requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        // Returns from the quantity step to the add-on list and resets OK to "next", so the next
        // OK tap moves forward again instead of confirming.
        popupView.findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.findViewById(R.id.incAddOn).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.relQty).setVisibility(View.GONE);
                tvOk.setText(dialog.getContext().getText(R.string.next));
                tvTitle.setText(dialog.getContext().getText(R.string.selectAddon));
                imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
            }
        });
        // Lets the keyboard's Done action confirm the quantity without tapping OK, using the same
        // check: text that parses to a non-zero number is accepted, and "abc" or "0" shows
        // "Invalid quantity".
        edQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean isOk = true;
                // Only IME_ACTION_DONE is consumed; other editor actions return false so the
                // default handling runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    double value = 0.0;
                    try {
                        value = Double.parseDouble(edQty.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        isOk = false;
                    }
                    if (value == 0) {
                        isOk = false;
                    }
                    if (isOk) {
                        inventorySetter.setQty(value);
                        FragmentInventory fragmentInventory = null;
                        for (int j = 0; j < getChildFragmentManager().getFragments().size(); j++) {
                            String fname = getChildFragmentManager().getFragments().get(j).getArguments().getString("FragmentName");
                            if (fname.equalsIgnoreCase("FragmentInventory")) {
                                fragmentInventory = (FragmentInventory) getChildFragmentManager().getFragments().get(j);
                                break;
                            }
                        }
                        fragmentInventory.onGridItemClick(inventorySetter, addOnItems);
                        imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(welcomeActivity, "Invalid quantity", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
        // When OK reads the confirm string, the quantity is checked and the item is added with the
        // selected add-ons. In any other state the tap switches to the quantity step and relabels
        // OK as confirm, so a second tap confirms.
        dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tvOk.getText().toString().equalsIgnoreCase(dialog.getContext().getString(R.string.confirm))) {
                    boolean isOk = true;
                    double value = 0.0;
                    try {
                        // For example, "2.5" parses to 2.5 and is accepted, while an empty field
                        // throws, clears isOk and leads to the toast.
                        value = Double.parseDouble(edQty.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        isOk = false;
                    }
                    if (value == 0) {
                        isOk = false;
                    }
                    if (isOk) {
                        inventorySetter.setQty(value);
                        FragmentInventory fragmentInventory = null;
                        for (int j = 0; j < getChildFragmentManager().getFragments().size(); j++) {
                            String fname = getChildFragmentManager().getFragments().get(j).getArguments().getString("FragmentName");
                            if (fname.equalsIgnoreCase("FragmentInventory")) {
                                fragmentInventory = (FragmentInventory) getChildFragmentManager().getFragments().get(j);
                                break;
                            }
                        }
                        fragmentInventory.onGridItemClick(inventorySetter, addOnItems);
                        imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(welcomeActivity, "Invalid quantity", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Swaps the add-on list for the quantity entry and raises the keyboard, as the
                    // no-add-on branch above does at open.
                    dialog.findViewById(R.id.incAddOn).setVisibility(View.GONE);
                    dialog.findViewById(R.id.relQty).setVisibility(View.VISIBLE);
                    tvOk.setText(dialog.getContext().getText(R.string.confirm));
                    tvTitle.setText(dialog.getContext().getText(R.string.prvQty));
                    edQty.setSelection(0, edQty.getText().length());
                    edQty.clearFocus();
                    edQty.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        // Hides the keyboard before dismissing so it does not stay open over the POS screen.
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds inventory entries for the add-ons linked to a product. Each link row's add-on id is
     * looked up in the product table, and the matching product is converted. If, for example,
     * three links exist but one product row is missing, two entries are returned.
     */
    private ArrayList<InventorySetter> getAddOnFromDb(int productId) {
        ArrayList<AddOnSetter> addOnList = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON,
                null, "product_id=?", new String[]{"" + productId}, null, null, null, null);
        ArrayList<ProductSetter> productSetters = new ArrayList<>();
        for (int k = 0; k < addOnList.size(); k++) {
            ArrayList<ProductSetter> productList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                    null, "product_id=?", new String[]{"" + addOnList.get(k).getAddOnId()}, null, null, null, null);
            // A link whose product row no longer exists is skipped rather than added as an empty
            // entry.
            if (productList.size() != 0)
                productSetters.add(productList.get(0));
        }

        ArrayList<InventorySetter> addOnItems = new ArrayList<>();
        if (productSetters.size() != 0) {
            for (int i = 0; i < productSetters.size(); i++) {
                InventorySetter setter = new InventorySetter();
                setter.setProductId(productSetters.get(i).getProductId());
                setter.setCategoryName(productSetters.get(i).getCategory_name());
                setter.setFromDB(true);
                setter.setName(productSetters.get(i).getProduct_name());
                setter.setDescription(productSetters.get(i).getDescription());
                setter.setValue(productSetters.get(i).getPrice());
                setter.setNonGstPrice(productSetters.get(i).getNonGstPrice());
                setter.setGstPrice(productSetters.get(i).getGstPrice());
                setter.setGstRate(productSetters.get(i).getGstRate());
                setter.setGstInclusive(productSetters.get(i).isGstInclusive());
                setter.setImageLink(productSetters.get(i).getImageLink());
                setter.setDisplayType(productSetters.get(i).getDisplayType());
                setter.setUnitId("" + productSetters.get(i).getUnitId());
                // Copies the add-on flag. Unlike onStart's search pick, no id or category colour
                // is set on these entries.
                setter.setAddOn(productSetters.get(i).isAddOn());
                addOnItems.add(setter);
            }
        }
        return addOnItems;
    }

    /**
     * Binds widgets here, after onCreateView has set mRootView and before onStart reads
     * categoryGrid and auto_search.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Called from onCreate, so it needs the hosting activity to be a Welcome. The database helper
     * must be set before fetchValuesFromDB, which runs through it. The receivers registered here
     * are unregistered in onDestroy.
     */
    private void initializeVariables() {

        welcomeActivity = (Welcome) getActivity();
        mPreferences = new Preferences().getInstance(welcomeActivity);
        departmentRequestReceiver = new DepartmentRequestReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(ConstantValue.FILTER_DEPARTMENT_REQ);
        intentFilter1.addAction(ConstantValue.FILTER_SHOW_HELP_SCREENS);
        // Listens for department-request and show-help broadcasts, handled by
        // DepartmentRequestReceiver.
        welcomeActivity.registerReceiver(departmentRequestReceiver, intentFilter1);

        //RECEIVICE CALL
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISMISS_INVENTORY_SYNC");
        intentFilter.addAction("DISMISS");
        // Listens for the inventory dismiss broadcasts so the department keys reload when the
        // inventory changes elsewhere.
        welcomeActivity.registerReceiver(receiver, intentFilter);

        MainApplication mainApplication = (MainApplication) welcomeActivity.getApplicationContext();
        this.decimalFormat = mainApplication.getDecimalFormat();
        this.databaseHelper = mainApplication.getDatabaseHelper();
        categoryList = fetchValuesFromDB();
        // Ensures categoryList is never null, which departmentSection relies on when it reads
        // size().
        if (categoryList == null)
            categoryList = new ArrayList<>();

        fetchGstDetails();

        Collections.sort(categoryList, new Comparator<CategorySetter>() {
            public int compare(CategorySetter abc1, CategorySetter abc2) {
                Integer abc1Position = abc1.getCategoryPosition();
                Integer abc2Position = abc2.getCategoryPosition();

                return abc1Position.compareTo(abc2Position);
            }
        });
        // Starts an empty sparse array so takeLastUndoItem never returns null.
        this.tempInvoiceList = new SparseArray<>();


    }

    /**
     * Returns the shared sparse array itself, not a copy, so callers see and change the same
     * object.
     */
    public SparseArray<TaxInvoiceItemSetter> takeLastUndoItem() {
        return tempInvoiceList;
    }

    /**
     * Selects the categories that are active, flagged for a POS button, and whose stutus column is
     * not "3". The result may be null; callers here replace null with an empty list.
     */
    private ArrayList<CategorySetter> fetchValuesFromDB() {
        ArrayList<CategorySetter> categoryList = null;
        categoryList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null,
                "ct_active=? AND ct_pos_button=? AND stutus!=?", new String[]{"1", "1", "3"}, null, null, null, null);
        return categoryList;
    }

    /**
     * Binds the views shared by both orientations and then builds the layout for the current one.
     * Portrait gets a view pager with three columns of keys. Landscape adds the invoice and
     * inventory fragments directly, with four columns and help overlays. initListener runs last
     * because it attaches listeners to the widgets bound here.
     */
    private void initUI() {
        try {
            tvTip = (TextView) mRootView.findViewById(R.id.tvTip);
            tv_skip = (TextView) mRootView.findViewById(R.id.tv_skip);
            tvAddCat = (TextView) mRootView.findViewById(R.id.tvAddCat);
            linearCategory = (LinearLayout) mRootView.findViewById(R.id.linearCategory);
            linearPayment = (LinearLayout) mRootView.findViewById(R.id.linearPayment);
            tvOther = (TextView) mRootView.findViewById(R.id.tvOther);
            tvCash = (TextView) mRootView.findViewById(R.id.tvCash);
            tvCard = (TextView) mRootView.findViewById(R.id.tvCard);
            tvDiscount = (TextView) mRootView.findViewById(R.id.tvDiscount);
            tvSplit = (TextView) mRootView.findViewById(R.id.tvSplit);
            tv_alert_msg = (TextView) mRootView.findViewById(R.id.tv_alert_msg);
            categoryGrid = (RecyclerView) mRootView.findViewById(R.id.key_listview);
            tv_card_help = (TextView) mRootView.findViewById(R.id.tv_card_help);
            tv_department_help = (TextView) mRootView.findViewById(R.id.tv_department_help);
            open = (ImageView) mRootView.findViewById(R.id.open);
            close = (ImageView) mRootView.findViewById(R.id.close);

            int oritentation = welcomeActivity.getResources().getConfiguration().orientation;
            if (oritentation != Configuration.ORIENTATION_LANDSCAPE) {

                departmentSection();
                card_linear = (LinearLayout) mRootView.findViewById(R.id.card_linear);
                linear_search = (RelativeLayout) mRootView.findViewById(R.id.linear_search);
                // In portrait the pager adapter creates the child fragments, and this fragment
                // listens for page changes to switch the bottom bar between payment and category
                // controls.
                SectionPagerAdapter mSectionsPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
                mViewPager = (CustomeViewPager) mRootView.findViewById(R.id.container);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                mViewPager.addOnPageChangeListener(this);
                mRootView.findViewById(R.id.tvProceed).setOnClickListener(this);
            } else {
                departmentSectionTab();
                // Each child gets a "FragmentName" argument because lookups elsewhere find
                // fragments by that name. FragmentInventory also gets MODE set to POS_MODE.
                TaxPosFragment taxPosFragment = new TaxPosFragment();
                Bundle taxbundle = new Bundle();
                taxbundle.putString("FragmentName", "TaxPosFragment");
                taxPosFragment.setArguments(taxbundle);
                getChildFragmentManager().beginTransaction().add(R.id.pos_tax_invoice_rel, taxPosFragment).commit();

                FragmentInventory inventoryFrag = new FragmentInventory();
                Bundle bundle = new Bundle();
                bundle.putInt("MODE", ConstantValue.POS_MODE);
                bundle.putString("FragmentName", "FragmentInventory");
                inventoryFrag.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(R.id.inventory_rel, inventoryFrag).commit();

                // KEY_HELP true means the help overlays were already dismissed, so they start
                // hidden; otherwise the landscape overlay, both help texts and the skip button are
                // shown.
                if (mPreferences.getBoolean(ConstantValue.KEY_HELP)) {
                    mRootView.findViewById(R.id.main_landscape_pos_layout).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.tv_department_help).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.tv_card_help).setVisibility(View.GONE);
                    tv_skip.setVisibility(View.GONE);
                } else {
                    mRootView.findViewById(R.id.main_landscape_pos_layout).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.tv_department_help).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.tv_card_help).setVisibility(View.VISIBLE);
                    tv_skip.setVisibility(View.VISIBLE);
                }

                // Handles swipes on the landscape help overlay by comparing the x position at
                // press and at release.
                mRootView.findViewById(R.id.main_landscape_pos_layout).setOnTouchListener(new View.OnTouchListener() {
                    private int downX, upX;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = (int) event.getX();
                            Log.i("event.getX()", " downX " + downX);
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = (int) event.getX();
                            Log.i("event.getX()", " upX " + downX);
                            // A rightward move of more than 100 px only shows a toast. Any smaller
                            // move, including a tap or a leftward swipe, hides the overlay and
                            // dismisses help: from 300 to 350 gives 50, which hides it.
                            if (upX - downX > 100) {
                                Toast.makeText(getActivity(), "Swipe right", Toast.LENGTH_SHORT).show();

                            } else if (downX - upX > -100) {
                                mRootView.findViewById(R.id.main_landscape_pos_layout).setVisibility(View.GONE);
                                removeViewInLandscapeMode();
                            }
                            return true;
                        }
                        return false;
                    }

                });
            }
            // Looked up after both branches because the search field exists in both layouts and
            // onStart needs it.
            auto_search = mRootView.findViewById(R.id.edt_search);
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Portrait keys use three columns. The slide-down animation is loaded here because
     * closeDepartment and openDepartment play it on every toggle.
     */
    private void departmentSection() {

        animationDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_down);
        recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 3);
        categoryGrid.setLayoutManager(recyclerViewLayoutManager);
        ViewGroup.LayoutParams params = categoryGrid.getLayoutParams();
        // Sets back the same layout params object unchanged.
        categoryGrid.setLayoutParams(params);
        recyclerView_Adapter = new KeyDisplayAdpater(getActivity(), this, categoryList);
        categoryGrid.setAdapter(recyclerView_Adapter);
        if (categoryList.size() != 0) {
            categoryGrid.setVisibility(View.VISIBLE);
        } else {
            categoryGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape keys use four columns, and the expand/collapse strip is always hidden, since the
     * grid height is not toggled in landscape.
     */
    private void departmentSectionTab() {

        animationDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_down);
        categoryGrid = (RecyclerView) mRootView.findViewById(R.id.key_listview);
        recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 4);
        categoryGrid.setLayoutManager(recyclerViewLayoutManager);
        recyclerView_Adapter = new KeyDisplayAdpater(getActivity(), this, categoryList);
        categoryGrid.setAdapter(recyclerView_Adapter);
        if (categoryList.size() == 0) {
            tvAddCat.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
            categoryGrid.setVisibility(View.GONE);
        } else {
            tvAddCat.setVisibility(View.GONE);
            mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
            categoryGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses help in landscape. It records KEY_HELP as true and hides the help texts in this
     * view and in both child fragments. It reads the child fragments by position, taking index 1
     * as the invoice fragment and index 2 as the inventory fragment; a different order makes the
     * cast throw, and the catch then shows the error dialog.
     */
    private void removeViewInLandscapeMode() {
        try {
            tv_skip.setVisibility(View.GONE);
            mPreferences.putBoolean(ConstantValue.KEY_HELP, true);
            mRootView.findViewById(R.id.tv_department_help).setVisibility(View.GONE);
            mRootView.findViewById(R.id.tv_card_help).setVisibility(View.GONE);

            TaxPosFragment taxPosFragment = ((TaxPosFragment) getChildFragmentManager().getFragments().get(1));
            View view1 = taxPosFragment.getView();

            if (view1 != null) {
                tv_tax_invoice_help = (TextView) view1.findViewById(R.id.tv_tax_invoice_help);
                tv_tax_invoice_help.setVisibility(View.GONE);
                tv_tax_invoice_mid_help_text = (RelativeLayout) view1.findViewById(R.id.tv_tax_invoice_mid_help_text);
                tv_tax_invoice_mid_help_text.setVisibility(View.GONE);

            }

            FragmentInventory fragmentInventory = ((FragmentInventory) getChildFragmentManager().getFragments().get(2));
            View view2 = fragmentInventory.getView();
            if (view2 != null) {
                tv_inventory_help_text = (TextView) view2.findViewById(R.id.tv_inventory_help_text);
                tv_inventory_help_text.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Only valid in portrait, since mViewPager is assigned only there; callers check orientation
     * before calling.
     */
    private void disablePaging(boolean isDisable) {
        if (isDisable) {
            mViewPager.setPagingEnabled(false);
        } else {
            mViewPager.setPagingEnabled(true);
        }
    }

    /**
     * Wires the clear button, hides the keyboard on touches over the pager area, and routes the
     * payment, department, scan, undo and skip buttons to onClick.
     */
    private void initListener() {

        mRootView.findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auto_search.setText(null);
            }
        });
        try {
            // Returns false so the touch still reaches the pager after the keyboard is hidden.
            mRootView.findViewById(R.id.frameViewPager).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDiscount.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        tvSplit.setOnClickListener(this);
        tvTip.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        tvCash.setOnClickListener(this);
        tvCard.setOnClickListener(this);
        tvAddCat.setOnClickListener(this);
        open.setOnClickListener(this);
        close.setOnClickListener(this);
        mRootView.findViewById(R.id.btScan).setOnClickListener(this);
        mRootView.findViewById(R.id.btUndo).setOnClickListener(this);
    }

    @Override
    public void onDoubleTap(View view) {
    }

    @Override
    public void onSingleTap(View view) {
    }

    @Override
    public void onLongClick(View v) {
    }

    /**
     * Saves the current list order as each category's position. Positions are 0, 1, 2 and so on in
     * list order, with status 2, and each row is written through CATEGORY_UPDATE. When the network
     * is available, the inventory service is asked to sync the change.
     */
    public void updateCategory() {
        int position = 0;
        for (CategorySetter categorySetter : categoryList) {
            categorySetter.setStatus(2);
            categorySetter.setCategoryPosition(position);
            position++;
            databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_UPDATE);
        }
        MainApplication mainApplication = (MainApplication) welcomeActivity.getApplication();
        if (mainApplication.haveNetworkConnection()) {
            InventoryService.startAction(welcomeActivity, "update_category");
        }
    }

    /**
     * Hides the keyboard on every scroll step so it does not stay over the page being swiped in.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("", "");
        try {
            HideKeyboard.hideSoftKeyboard(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 shows the payment bar and hides search and category controls. Every other page shows
     * the search field, card buttons and department keys. Pages 1 and 2 then adjust the skip
     * button: page 2 shows it only while help is undismissed and arms removeViewsFlag.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            if (position == 0) {
                removeViewsFlag = false;
                linear_search.setVisibility(View.GONE);
                tv_card_help.setVisibility(View.GONE);
                linearPayment.setVisibility(View.VISIBLE);
                linearCategory.setVisibility(View.GONE);
                mRootView.findViewById(R.id.tv_skip).setVisibility(View.GONE);
            } else {
                if (!mPreferences.getBoolean(ConstantValue.KEY_HELP)) {
                    tv_department_help.setVisibility(View.VISIBLE);
                    tv_card_help.setVisibility(View.VISIBLE);
                } else {
                    tv_department_help.setVisibility(View.GONE);
                    tv_card_help.setVisibility(View.GONE);
                }
                linearPayment.setVisibility(View.GONE);
                linearCategory.setVisibility(View.VISIBLE);
                linear_search.setVisibility(View.VISIBLE);
                card_linear.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.departmet_keys_frame).setVisibility(View.VISIBLE);
                // Uses the same rule as onStart: no keys shows the add-category prompt, and more
                // than four keys shows the expand/collapse strip.
                if (categoryList == null || categoryList.isEmpty()) {
                    mRootView.findViewById(R.id.tvAddCat).setVisibility(View.VISIBLE);
                    categoryGrid.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);

                } else {
                    mRootView.findViewById(R.id.tvAddCat).setVisibility(View.GONE);
                    if (categoryList.size() > 4) {
                        mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.VISIBLE);
                    } else {
                        mRootView.findViewById(R.id.drop_down_layout).setVisibility(View.GONE);
                    }
                    categoryGrid.setVisibility(View.VISIBLE);
                }
            }
            if (position == 1) {
                removeViewsFlag = false;
                mRootView.findViewById(R.id.tv_skip).setVisibility(View.GONE);
            }
            if (position == 2) {
                if (!mPreferences.getBoolean(ConstantValue.KEY_HELP)) {
                    removeViewsFlag = true;
                    mRootView.findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.tv_skip).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Uses ViewPager's scroll states, where 1 is dragging, 2 is settling and 0 is idle. A drag
     * followed straight by idle, with no settling, brings lastItem to 2: drag gives 1 and idle
     * makes it 2. A normal page change (drag, settle, idle) resets it at the settle step and never
     * reaches 2.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            if (state == 1) {
                lastItem++;
            } else if (state == 2) {
                lastItem = 0;
            } else if (state == 0) {
                if (lastItem == 1) {
                    lastItem++;
                }
            }
            if (lastItem == 2) {
                lastItem = 0;
                // Dismisses help only when page 2 armed the flag and exactly three child fragments
                // exist, so removeHelpViews can find both fragments it hides text in.
                if (removeViewsFlag && getChildFragmentManager().getFragments().size() == 3) {
                    removeHelpViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Portrait help dismissal. It finds the invoice and inventory fragments by name and stores
     * them in the map under keys 0 and 2, then hides their help texts. KEY_HELP is saved as true
     * first, so the overlays stay hidden on later starts.
     */
    private void removeHelpViews() {

        mPreferences.putBoolean(ConstantValue.KEY_HELP, true);
        mRootView.findViewById(R.id.tv_department_help).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_card_help).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_skip).setVisibility(View.GONE);
        HashMap<Integer, Fragment> fragmentsHashMap = new HashMap<>();
        for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
            String fname = getChildFragmentManager().getFragments().get(i).getArguments().getString("FragmentName");
            if (fname.equalsIgnoreCase("TaxPosFragment")) {
                fragmentsHashMap.put(0, getChildFragmentManager().getFragments().get(i));
            }
            if (fname.equalsIgnoreCase("FragmentInventory")) {
                fragmentsHashMap.put(2, getChildFragmentManager().getFragments().get(i));
            }
        }

        TaxPosFragment taxPosFragment = ((TaxPosFragment) fragmentsHashMap.get(0));
        View view1 = taxPosFragment.getView();
        if (view1 != null) {
            tv_tax_invoice_help = (TextView) view1.findViewById(R.id.tv_tax_invoice_help);
            tv_tax_invoice_help.setVisibility(View.GONE);
            tv_tax_invoice_mid_help_text = (RelativeLayout) view1.findViewById(R.id.tv_tax_invoice_mid_help_text);
            tv_tax_invoice_mid_help_text.setVisibility(View.GONE);
        }

        FragmentInventory fragmentInventory = ((FragmentInventory) fragmentsHashMap.get(2));
        view1 = fragmentInventory.getView();
        if (view1 != null) {
            tv_inventory_help_text = (TextView) view1.findViewById(R.id.tv_inventory_help_text);
            tv_inventory_help_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateValue(int categoryQty, Object categoryId, int keyType) {

    }

    /**
     * Reads a string preference; used for the current invoice number in emptyInvoiceList.
     */
    private String getStrData(String key) {
        return mPreferences.getString(key);
    }

    @Override
    public void onGstDialog(DepartmentSetter departmentSetter, int msgType) {

    }

    @Override
    public void onSingleInputDialog(View view) {

    }

    /**
     * Reads the GST details row through the database helper and returns it; callers in this class
     * do not use the result.
     */
    private GstSetter fetchGstDetails() {
        GstSetter gstDetailsItem = (GstSetter) databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS,
                null, null, null, null, null, null, null);
        return gstDetailsItem;
    }

    /**
     * One switch handles every button. The keyboard is hidden first, and any exception shows the
     * error dialog instead of crashing.
     */
    @Override
    public void onClick(View v) {
        try {
            HideKeyboard.hideSoftKeyboard(getActivity());
            switch (v.getId()) {
                case R.id.tvProceed:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.tvAddCat:
                    startActivity(new Intent(welcomeActivity, BaseCategoryActivity.class));
                    break;
                case R.id.tvTip:
                    Intent intent_tip = new Intent();
                    intent_tip.setAction(ConstantValue.FILTER_TIP);
                    getActivity().sendBroadcast(intent_tip);
                    break;
                case R.id.tvDiscount:
                    Intent intent_discount = new Intent();
                    intent_discount.setAction(ConstantValue.FILTER_DISCOUNT);
                    getActivity().sendBroadcast(intent_discount);
                    break;
                // Online cash payment first checks that the current invoice has items and then
                // authenticates the device, and the reply triggers mode 2. Offline, mode 2 is
                // triggered at once without the item check.
                case R.id.tvCash:
                    MainApplication mainApplication = ((MainApplication) getActivity().getApplication());
                    if (mainApplication.haveNetworkConnection()) {
                        if (!emptyInvoiceList()){
                            selected_mode = 2;
                            callService("api/authenticate_device");
                        }
                        else {
                            Toast.makeText(welcomeActivity, "Invoice list is empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        paymentTrigger(2);
                    }
                    break;
                // The card mode comes from the "eftpos_mode" preference, with 0 (unset) meaning 1.
                // Mode 12 needs a stored "MINT_AUTH" value and goes through the reader check, mode
                // 1 needs a stored "PAIR_CODE", and other modes go straight to authentication or
                // to the trigger.
                case R.id.tvCard:
                    selected_mode = mPreferences.getInt("eftpos_mode");
                    selected_mode = selected_mode == 0 ? 1 : selected_mode;
                    MainApplication mainApplication1 = ((MainApplication) getActivity().getApplication());
                    if (mainApplication1.haveNetworkConnection()) {
                        if (!emptyInvoiceList()){
                                if(selected_mode==12){
                                    if (mPreferences.getString("MINT_AUTH").equals("")){
                                        Toast.makeText(welcomeActivity, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        checkMintStatus();
                                    }
                                }
                                else if(selected_mode==1 && mPreferences.getString("PAIR_CODE").equals("")){
                                    Toast.makeText(welcomeActivity, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                                }else {
                                    callService("api/authenticate_device");
                                }
                        }
                        else {
                            Toast.makeText(welcomeActivity, "Invoice list is empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The offline path runs the same terminal-setup checks but skips the
                        // empty-invoice check and calls paymentTrigger directly.
                        if(selected_mode==12){
                            if (mPreferences.getString("MINT_AUTH").equals("")){
                                Toast.makeText(welcomeActivity, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                            }
                            else {
                                checkMintStatus();
                            }
                        }
                        else if(selected_mode==1 && mPreferences.getString("PAIR_CODE").equals("")){
                            Toast.makeText(welcomeActivity, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                        }else {
                            paymentTrigger(selected_mode);
                        }
                    }

                    break;
                // Split payment follows the cash pattern with mode 5.
                case R.id.tvSplit:
                    MainApplication mainApplication3 = ((MainApplication) getActivity().getApplication());
                    if (mainApplication3.haveNetworkConnection()) {
                        if (!emptyInvoiceList()){
                            selected_mode = 5;
                            callService("api/authenticate_device");
                        }
                        else {
                            Toast.makeText(welcomeActivity, "Invoice list is empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        paymentTrigger(5);
                    }
                    break;
                case R.id.tvOther:

                    // Disables the Other button for one second so a double tap does not open two
                    // dialogs.
                    showOtherPayments();
                    preventTwoClick(tvOther);
                    break;
                case R.id.open:
                    openDepartment();
                    break;
                case R.id.close:
                    closeDepartment();
                    break;
                case R.id.btScan:
                    performBarcodeScan();
                    break;
                // Uses the portrait or the landscape dismissal, since each layout keeps its help
                // texts in different places.
                case R.id.tv_skip:
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        removeHelpViews();
                    } else {
                        removeViewInLandscapeMode();
                    }
                    break;
                case R.id.btUndo:
                    Intent intent = new Intent();
                    // The undo itself is handled by whichever receiver listens for FILTER_UNDO;
                    // this only broadcasts the request.
                    intent.setAction(ConstantValue.FILTER_UNDO);
                    getActivity().sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(getActivity()).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Picks a scanning method. If the layout has an in-screen camera container, the built-in
     * camera scanner runs there and sends each barcode as a product-scan broadcast. Otherwise the
     * "Barcode_scanner_option" preference decides: "CAMERA" launches the ZXing scanner activity,
     * and any other value focuses the search field for a hardware scanner.
     */
    private void performBarcodeScan() {
        surfaceViewContainer = (FrameLayout) mRootView.findViewById(R.id.surfaceView);
        if(surfaceViewContainer!=null) {
            SurfaceView surfaceView = new SurfaceView(getActivity());
            surfaceViewContainer.addView(surfaceView);
            switchBarcodeUI(true);
            mRootView.findViewById(R.id.imgCloseCamera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchBarcodeUI(false);
                }
            });
            // Each scan creates a new SurfaceView and scanner. switchBarcodeUI(false) removes them
            // again, so repeated scans do not pile up surfaces.
            alternateBarcodeScanner = new AlternateBarcodeScanner(getActivity(), surfaceView, new AlternateBarcodeScanner.BarcodeListener() {
                @Override
                public void onBarcodeReceived(String barcodeValue) {
                    Intent intent = new Intent();
                    intent.setAction(ConstantValue.FILTER_PRODUCT_SCAN);
                    intent.putExtra("Barcode", barcodeValue);
                    getActivity().sendBroadcast(intent);
                }
            });
            alternateBarcodeScanner.initialiseDetectorsAndSources();
        }
        else {
            // An unset option is stored as "SCANNER", so a first scan without a container uses the
            // hardware-scanner path.
            if (mPreferences.getString("Barcode_scanner_option").equals(""))
                mPreferences.putString("Barcode_scanner_option","SCANNER");

            if (mPreferences.getString("Barcode_scanner_option").equals("CAMERA")) {
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
            else {
                auto_search.requestFocus();
                Toast.makeText(getActivity(), "Use external scanner for scan..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows or tears down the camera overlay. Turning it off removes the surface, stops the
     * scanner callbacks and clears both fields. onStop calls it even when no scan ran; then
     * surfaceViewContainer is null, the call throws, and the catch just clears the fields.
     */
    private void switchBarcodeUI(boolean isSwitchOn) {
        try {
            if (isSwitchOn) {
                mRootView.findViewById(R.id.frameSurfaceView).setVisibility(View.VISIBLE);
                // Sets a click listener that does nothing, so taps on the camera area are taken by
                // the container.
                surfaceViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("", "");
                    }
                });
            } else {
                mRootView.findViewById(R.id.frameSurfaceView).setVisibility(View.GONE);
                surfaceViewContainer.removeAllViews();
                alternateBarcodeScanner.removeCallBack();
                surfaceViewContainer.setOnClickListener(null);
                alternateBarcodeScanner = null;
                surfaceViewContainer =null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            alternateBarcodeScanner = null;
            surfaceViewContainer =null;
        }
    }

    /**
     * Collapses the key grid to 50dp in portrait, where roughly one row shows. In landscape the
     * height is left as is and only the arrows and animation change.
     */
    private void closeDepartment() {
        open.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
        ViewGroup.LayoutParams params_x = categoryGrid.getLayoutParams();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int view_values = (int) getActivity().getResources().getDimension(R.dimen.dimension50dp);
            params_x.height = view_values;
        }
        categoryGrid.setLayoutParams(params_x);
        categoryGrid.startAnimation(animationDown);
        recyclerView_Adapter.notifyDataSetChanged();
    }

    /**
     * Expands the key grid to 200dp in portrait and swaps the arrow buttons; the animation and
     * adapter refresh match closeDepartment.
     */
    private void openDepartment() {
        open.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = categoryGrid.getLayoutParams();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int view_value = (int) getActivity().getResources().getDimension(R.dimen.dimension200dp);
            params.height = view_value;
        }
        categoryGrid.setLayoutParams(params);
        categoryGrid.startAnimation(animationDown);
        recyclerView_Adapter.notifyDataSetChanged();
    }

    /**
     * Counts the item rows stored under the current invoice number from preferences. The query
     * goes through the INVOICE_ITEM_INSERT model type, and the method returns true when no rows
     * are found.
     */
    private boolean emptyInvoiceList() {
        ArrayList<TaxInvoiceItemSetter> taxInvoiceItemInfo;
        taxInvoiceItemInfo = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT, null,
                "transaction_no=?", new String[]{"" + getStrData(ConstantValue.CURRENT_INVOICE_NO)}, null, null, null, null);
        if (taxInvoiceItemInfo.size()==0)
            return true;
        else
            return false;
    }

    /**
     * Sends FILTER_TRIGGER_PAYMENT with the mode under "TRANS_MODE" for other components to carry
     * out the payment. Modes 20, 11 and 13 first check that the needed setup preferences are not
     * empty and show a toast instead when one is. A mode with no case, such as 6, sends nothing.
     */
    private void paymentTrigger(int selected_mode) {
        Log.v("PAY_QR","Payment Trigger");
        Log.v("PAY_QR","" + selected_mode);
        // Clears the export folder on external storage before every trigger, whatever the mode.
        deletFile();
        // Re-enables Other, which onTaskCompleted disables before calling here; mode 13 disables
        // it again once its broadcast is sent.
        tvOther.setEnabled(true);
        switch (selected_mode) {
            case 1:
                Intent intent = new Intent();
                intent.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent.putExtra("TRANS_MODE", 1);
                welcomeActivity.sendBroadcast(intent);
                Log.v("PAY_QR","Card");
                break;
            // Needs all four stored values to be non-empty; if any one is blank, only the setup
            // toast shows.
            case 20:                        //PAYTM Dynamic QR
                Log.v("PAY_QR","payemnt trigger PAYTM QR MODE"+selected_mode);
                if(mPreferences.getString("Paytm Merchant Id").equalsIgnoreCase("") || mPreferences.getString("Payee Name").equalsIgnoreCase("") || mPreferences.getString("VPA / Upi id").equalsIgnoreCase("") || mPreferences.getString("Checkhashsum").equalsIgnoreCase(""))
                {
                    Toast.makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                    Log.v("PAY_QR","Paytam setup dialog");
                }
                else {
                    Intent intent2 = new Intent();
                    intent2.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                    intent2.putExtra("TRANS_MODE", selected_mode);
                    welcomeActivity.sendBroadcast(intent2);
                    Log.v("PAY_QR","Paytm Mode");
                }
                break;
            case 2:
                Intent intent1 = new Intent();
                intent1.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent1.putExtra("TRANS_MODE", 2);
                welcomeActivity.sendBroadcast(intent1);
                Log.v("PAY_QR","Cash");
                break;
            case 3:
                Intent intent2 = new Intent();
                intent2.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent2.putExtra("TRANS_MODE", 3);
                welcomeActivity.sendBroadcast(intent2);
                Log.v("PAY_QR","Email Mode");
                break;
            case 4:
                Intent intent3 = new Intent();
                intent3.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent3.putExtra("TRANS_MODE", 4);
                welcomeActivity.sendBroadcast(intent3);
                Log.v("PAY_QR","Print Mode");
                break;
            case 5:
                Intent intent4 = new Intent();
                intent4.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent4.putExtra("TRANS_MODE", 5);
                welcomeActivity.sendBroadcast(intent4);
                Log.v("PAY_QR","Split");
                break;

            // Needs a stored "PAIR_CODE", like card mode 1 in onClick.
            case 11:             //SMART PINPAD
                if (mPreferences.getString("PAIR_CODE").equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent5 = new Intent();
                    intent5.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                    intent5.putExtra("TRANS_MODE", 11);
                    welcomeActivity.sendBroadcast(intent5);
                    Log.v("PAY_QR","Smart");
                }
                break;
            // No setup check here, because mode 12 reaches this only after its auth check and the
            // reader check in onClick.
            case 12:
                Intent intent5 = new Intent();
                intent5.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                intent5.putExtra("TRANS_MODE", 12);
                welcomeActivity.sendBroadcast(intent5);
                Log.v("PAY_QR","Mint Mode");
                break;
            // Needs "MERCHANT_ID" and "CONFIG_ID". On failure it also releases the rotation lock
            // that callService set.
            case 13:
                if (mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("") || mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")){

                    Toast.makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                    Log.v("PAY_QR","Posmate setup dialog Mode");
                    welcomeActivity.lockDeviceRotation(false);
                }
                else {
                    tvOther.setEnabled(false);
                    Intent intent6 = new Intent();
                    intent6.setAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
                    intent6.putExtra("TRANS_MODE", selected_mode);
                    welcomeActivity.sendBroadcast(intent6);
                    Log.v("PAY_QR","Posmate Mode");
                }
                break;


        }
    }

    /**
     * Deletes every file directly inside the appos folder on external storage, leaving the folder
     * and any subfolders in place.
     */
    private void deletFile() {
        File myDir =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/appos");
        if (myDir.isDirectory()) {
            String[] children = myDir.list();
            for (String aChildren : children) {
                new File(myDir, aChildren).delete();
            }
        }
    }

    /**
     * Handles the device-check reply. A status of "true" (as a string or a boolean) continues,
     * unless device_mapped is "1", in which case rotation is unlocked and a LogoutSession ends the
     * session with the server's message. Otherwise paymentTrigger runs with the mode stored before
     * the call. Replies without "status" show the errorMsg from the nested "response" object when
     * one exists, and other failures show "please try again..".
     */
    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        Log.v("PAY_QR","OnTask");
        boolean isOk = true;
        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    if (jsonObject.optString("status", "").equalsIgnoreCase("true")) {
                        Log.v("PAY_QR","Status True");
                        switch (TAG) {
                            case "api/authenticate_device":
                                if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                                    welcomeActivity.lockDeviceRotation(false);
                                    new LogoutSession(welcomeActivity, jsonObject.optString("respMsg"));
                                    Log.v("PAY_QR","Logout Device mapped");
                                } else {
                                    // Other is disabled before the trigger; paymentTrigger turns
                                    // it back on at its start, and mode 13 disables it again.
                                    flag = true;
                                    tvOther.setEnabled(false);
                                    paymentTrigger(selected_mode);
                                    Log.v("PAY_QR","Payment Trigger");
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        isOk = false;
                    }
                } else {
                    // getJSONObject throws when "response" is missing; the catch below then
                    // re-enables Other and no toast appears.
                    if (jsonObject.getJSONObject("response").has("errorCode")) {
                        Toast.makeText(welcomeActivity, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    }else if (jsonObject.getJSONObject("response").has("errorMsg")) {
                        Toast.makeText(welcomeActivity, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } else {

                        isOk = false;
                    }
                }
            } else {
                isOk = false;
            }
            if (!isOk) {
                Toast.makeText(welcomeActivity, "please try again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvOther.setEnabled(true);
        }

    }

    /**
     * Lets outside code re-enable the Other button after a payment flow ends.
     */
    public void listaDat() {
        Log.v("FIENDATA", "list");
        tvOther.setEnabled(true);
    }

    /**
     * Lets outside code disable the Other button while a payment flow runs.
     */
    public void listaDatFalse() {
        Log.v("FIENDATA", "list");
        tvOther.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disables the view and re-enables it after 1000 ms through a posted runnable, so repeat taps
     * within one second are ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tears down any open camera scanner when the screen stops, so the camera is not held in
        // the background.
        switchBarcodeUI(false);
        Log.d("","");
    }

    /**
     * Sends the named API call through OkHttpHandler with this fragment as the callback, so the
     * reply arrives in onTaskCompleted. For "api/authenticate_device" the body carries company,
     * user, store, till and device ids from preferences, with the store id read as an int.
     */
    public void callService(String API) {
        // Locks rotation while the request is running. In this class the lock is released on a
        // device-mapped logout and on the mode 13 setup failure.
        welcomeActivity.lockDeviceRotation(true);
        String TAG = "";
        String REQUEST_URL = "";
        HashMap<String, String> hashMap = new HashMap<>();
        REQUEST_URL = WSConstants._BASE_URL + API;
        switch (API) {
            case "api/authenticate_device":
                hashMap.put("company_id", mPreferences.getString("company_id"));
                hashMap.put("user_id", "" + mPreferences.getString("user_id"));
                hashMap.put("store_id", "" + mPreferences.getInt("store_id"));
                hashMap.put("till_id", "" + mPreferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                Log.v("PAY_QR","Inside switch hashmap data");
                break;

        }
        OkHttpHandler okHttpHandler = new OkHttpHandler(welcomeActivity, this, hashMap, API);
        if (TAG.equalsIgnoreCase("payment/getByTillId"))
            okHttpHandler.setProgressMessage("Fetching transaction details");
        okHttpHandler.execute(REQUEST_URL);
    }

    /**
     * Lists four extra actions: share, print, pay by QR and print items only, at indices 0 to 3.
     * Every action needs the current invoice to have items. Share and print use modes 3 and 4, and
     * they authenticate first when online.
     */
    private void showOtherPayments() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.dialog_payment_items, null);
        mAlertDialogBuilder.setView(layout);
        final AlertDialog dialog = mAlertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        List<String> otherArray = new ArrayList<>();
        otherArray.add("SHARE");
        otherArray.add("PRINT");
        otherArray.add("PAY BY QR");
        otherArray.add("PRINT ONLY ITEMS");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_payment_items, android.R.id.text1, otherArray);
        ListView listView = (ListView) layout.findViewById(R.id.listPayments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // Disables the tapped row for one second to absorb double taps.
                preventTwoClick(view);
                if(!emptyInvoiceList()) {
                    MainApplication mainApplication;
                    switch (i) {
                        case 0:
                            mainApplication = ((MainApplication) getActivity().getApplication());
                            if (mainApplication.haveNetworkConnection()) {
                                selected_mode = 3;
                                callService("api/authenticate_device");
                            } else {
                                paymentTrigger(3);
                            }
                            dialog.dismiss();
                            break;
                        case 1:
                            // Stores "INVOICE" as the print type before the mode 4 trigger, so the
                            // print path knows to print the full invoice.
                            final String PRINT_DATA = "INVOICE";
                            mPreferences.putString("PRINT_DATA_TYPE", PRINT_DATA);
                            mainApplication = ((MainApplication) getActivity().getApplication());
                            if (mainApplication.haveNetworkConnection()) {
                                selected_mode = 4;
                                callService("api/authenticate_device");
                            } else {
                                paymentTrigger(4);
                            }
                            dialog.dismiss();
                            break;
                        // The QR mode comes from the "wallet_mode" preference, with 0 (unset)
                        // meaning 11. Offline, paymentTrigger's own setup check covers it.
                        case 2:
                            dialog.dismiss();
                            selected_mode = mPreferences.getInt("wallet_mode");
                            selected_mode = selected_mode == 0 ? 11 : selected_mode;
                            if (((MainApplication) getActivity().getApplication()).haveNetworkConnection())
                            {
                                callService("api/authenticate_device");
                                Log.v("PAY_QR","click of pay by qr");
                            }
                            else
                                paymentTrigger(selected_mode);
                            break;
                        // Stores "ITEM" as the print type and then takes the same mode 4 path as
                        // print.
                        case 3:
                            mPreferences.putString("PRINT_DATA_TYPE", "ITEM");
                            callPrintOnly();
                            dialog.dismiss();
                            break;
                        case 5:
                                if (mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("") || mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")|| mPreferences.getString("SECRET_KEY").equalsIgnoreCase("")){
                                    PosmateDialogFragment newFragment = new PosmateDialogFragment();
                                    newFragment.show(welcomeActivity.getSupportFragmentManager(), "dialog");
                                }else {
                                    mainApplication = ((MainApplication) getActivity().getApplication());
                                    if (mainApplication.haveNetworkConnection()) {
                                        selected_mode = 13;
                                        callService("api/authenticate_device");
                                    } else {
                                        paymentTrigger(13);
                                    }
                                }
                                dialog.dismiss();
                            break;
                        case 6:
                            if (mPreferences.getString("MINT_AUTH").equals("")){
                                Toast.makeText(welcomeActivity, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                            }
                            else
                            checkMintStatus();
                            dialog.dismiss();
                            break;
                    }
                }
                else {
                    Toast.makeText(welcomeActivity, "Invoice list is empty", Toast.LENGTH_LONG).show();
                }
            }
        });
        layout.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for the peer address to send the database file to, pre-filling the last address that
     * succeeded. Sending needs a non-empty address and a non-empty "MirrorEnabled" preference;
     * otherwise a toast explains which one is missing.
     */
    public void showSocketConnectDialog() {

        final LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        mAlertDialogBuilder.setView(li.inflate(R.layout.dialog_socket_ip, new LinearLayout(getActivity()), false));
        final AlertDialog dialog = mAlertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        final EditText edQty = (EditText) dialog.findViewById(R.id.etIPAddress);

        if (mPreferences.getString("SocketIpAddress") != null) {
            if (mPreferences.getString("SocketIpAddress").equalsIgnoreCase(""))
                edQty.setText("");
            else edQty.setText(mPreferences.getString("SocketIpAddress"));
        }
        dialog.findViewById(R.id.tvConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edQty.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(welcomeActivity, "Enter IP address to connect", Toast.LENGTH_LONG).show();
                } else {
                    if (mPreferences.getString("MirrorEnabled").equalsIgnoreCase("")) {
                        Toast.makeText(welcomeActivity, "Screen Mirroring is Off", Toast.LENGTH_SHORT).show();
                    } else {
                        callSocketConnect(edQty.getText().toString().trim());
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts mode 4 through the usual path: authenticate first when online, otherwise trigger at
     * once. Callers set PRINT_DATA_TYPE beforehand.
     */
    public void callPrintOnly() {
        MainApplication mainApplication = ((MainApplication) getActivity().getApplication());
        if (mainApplication.haveNetworkConnection()) {
            selected_mode = 4;
            callService("api/authenticate_device");
        } else {
            paymentTrigger(4);
        }
    }

    /**
     * Connects on a background thread because socket I/O must not run on the UI thread.
     */
    public void callSocketConnect(String ipadd) {
        ClientRxThread clientRxThread = new ClientRxThread(ipadd, SocketServerPORT);
        clientRxThread.start();
    }

    /**
     * Accepts connections on port 8080 one after another and gives each to its own FileTxThread,
     * so a slow sender does not block the next one. The loop leaves only through an IOException,
     * such as the one accept throws when onDestroy closes serverSocket.
     */
    public class ServerSocketThread extends Thread {
        @Override
        public void run() {
            Socket socket = null;
            try {
                serverSocket = new ServerSocket(SocketServerPORT);
                // Posts an empty runnable to the UI thread; it has no effect.
                welcomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                while (true) {
                    socket = serverSocket.accept();
                    FileTxThread fileTxThread = new FileTxThread(socket);
                    fileTxThread.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the app's database file to the given host and port and saves the host as the last used
     * address once the send completes. Results and errors are shown as toasts on the UI thread,
     * because this runs on a worker thread.
     */
    private class ClientRxThread extends Thread {
        String dstAddress;
        int dstPort;
        ClientRxThread(String address, int port) {
            dstAddress = address;
            dstPort = port;
        }

        @Override
        public void run() {
            Socket socket = null;
            try {
                socket = new Socket(dstAddress, dstPort);
                new DatabaseHelper(welcomeActivity, "APP_POS.db");
                new DatabaseContext(welcomeActivity);
                String PATH = String.valueOf(welcomeActivity.getDatabasePath("APP_POS.db"));
                File file = new File(PATH);
                // The buffer is as large as the whole file, so the read loop usually finishes in a
                // single read. Each read still writes only len bytes, so a short read never sends
                // stale buffer contents.
                byte[] mybytearray = new byte[(int) file.length()];
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                try {
                    OutputStream os = socket.getOutputStream();
                    int len;
                    while ((len = bis.read(mybytearray)) != -1)
                        os.write(mybytearray, 0, len);
                    os.flush();
                } finally {
                    bis.close();
                }
                final String outStringWriteOutByte = "File sent to: " + socket.getInetAddress();
                // Saved only after the bytes are flushed, so a failed connection never replaces
                // the stored address.
                mPreferences.putString("SocketIpAddress", dstAddress);
                socket.close();
                welcomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(welcomeActivity, outStringWriteOutByte, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                final String eMsg = "Something wrong: " + e.getMessage();
                welcomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(welcomeActivity, eMsg, Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads everything a connected peer sends until it closes its side, decodes the bytes as UTF-8
     * and shows the text as a toast. The finally block closes the socket even after an error.
     */
    public class FileTxThread extends Thread {

        Socket socket;
        String response = "";
        FileTxThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                int bytesRead;
                InputStream inputStream = socket.getInputStream();
                // read returns -1 only when the peer closes the connection, so a peer that keeps
                // the connection open holds this thread here.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                // Append the whole message once, so earlier chunks are not repeated
                response += byteArrayOutputStream.toString("UTF-8");
                socket.close();
                welcomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(welcomeActivity,
                                response,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the card-reader check. If Bluetooth is off, the callback asks the user to turn it on,
     * and the result returns to onActivityResult. Once a reader connects, the payment goes on
     * through authentication, or through mode 12 directly when offline. It relies on selected_mode
     * already being 12 for the online route.
     */
    private void checkMintStatus() {
        mintReaderSetup = new MintReaderSetup(getActivity(), new MintReaderSetup.ReaderCallback() {
            @Override
            public void onStartBleSettings() {

                // Prompt to turn on bluetooth
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothIntent, MintPayments.MINT_BLUETOOTH_REQUEST);
            }

            // Mirrors the other payment buttons: online goes through callService so
            // onTaskCompleted triggers the stored mode, and offline calls paymentTrigger(12)
            // directly.
            @Override
            public void onReaderConnection() {
                if (((MainApplication)getActivity().getApplication()).haveNetworkConnection()) {
                    callService("api/authenticate_device");
                    return;
                }
                paymentTrigger(12);
            }
        },getFragmentManager());
        mintReaderSetup.checkMintStatus();
    }

    /**
     * When the user accepts the Bluetooth enable prompt, the same reader setup instance re-checks
     * Bluetooth, and connection continues from there. A decline or a different request code is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MintPayments.MINT_BLUETOOTH_REQUEST && resultCode == Activity.RESULT_OK) {
            if (mintReaderSetup!=null)
            mintReaderSetup.checkBluetoothSettings(BluetoothAdapter.getDefaultAdapter());
        }
    }

    /**
     * Releases the socket and receivers that onCreate set up. Closing serverSocket makes the
     * blocking accept throw, which ends the server thread. Both receivers must be unregistered
     * here because they were registered on the activity, not on the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mintReaderSetup = null;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        welcomeActivity.unregisterReceiver(departmentRequestReceiver);
        welcomeActivity.unregisterReceiver(receiver);
    }

    /**
     * Reacts to two broadcasts. A department request shows the alert message and, in portrait,
     * locks paging. A show-help request brings back the help overlays for the current layout and
     * clears KEY_HELP so they stay visible.
     */
    public class DepartmentRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_DEPARTMENT_REQ)) {
                        tv_alert_msg.setVisibility(View.VISIBLE);
                        // Paging is locked only in portrait, since landscape has no view pager.
                        if ((getResources().getConfiguration().orientation) != Configuration.ORIENTATION_LANDSCAPE) {
                            disablePaging(true);
                        }
                    } else if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_SHOW_HELP_SCREENS)) {

                        if ((getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE) {
                            mRootView.findViewById(R.id.main_landscape_pos_layout).setVisibility(View.VISIBLE);
                            mRootView.findViewById(R.id.tv_card_help).setVisibility(View.VISIBLE);
                            mRootView.findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                        } else {
                            // In portrait, skip shows only on page 2 and the card help on any page
                            // after 0, matching what onPageSelected shows.
                            if (mViewPager.getCurrentItem() == 2) {
                                tv_skip.setVisibility(View.VISIBLE);
                            }

                            if (mViewPager.getCurrentItem() > 0) {
                                if (tv_card_help != null) {
                                    tv_card_help.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Stored after the views change, so the next page selection or start keeps
                        // showing help.
                        mPreferences.putBoolean(ConstantValue.KEY_HELP, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new EDialog(context).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
                }
            }
        }
    }

    /**
     * Reloads the department keys after inventory-change broadcasts. It fetches, sorts by
     * position, sets a new adapter and toggles the add-category prompt, then collapses the grid.
     * Null results become an empty list so size() below cannot fail.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent != null && (intent.getAction().equalsIgnoreCase("DISMISS_INVENTORY_SYNC") || intent.getAction().equalsIgnoreCase("DISMISS"))) {

                    //When inventory is changed
                    if(categoryList!=null)
                    categoryList.clear();

                    categoryList  = fetchValuesFromDB();
                    if (categoryList == null)
                        categoryList = new ArrayList<>();

                    Collections.sort(categoryList, new Comparator<CategorySetter>() {
                        public int compare(CategorySetter abc1, CategorySetter abc2) {
                            Integer abc1Position = abc1.getCategoryPosition();
                            Integer abc2Position = abc2.getCategoryPosition();

                            return abc1Position.compareTo(abc2Position);
                        }
                    });
                    // A new adapter is needed because categoryList now refers to a new list object
                    // that the old adapter does not hold.
                    recyclerView_Adapter = new KeyDisplayAdpater(welcomeActivity, PosModeFragment.this, categoryList);
                    categoryGrid.setAdapter(recyclerView_Adapter);

                    if (categoryList.size() == 0) {
                        tvAddCat.setVisibility(View.VISIBLE);
                        categoryGrid.setVisibility(View.GONE);
                    } else {
                        tvAddCat.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.VISIBLE);
                    }
                    // Collapses the grid again after the reload, as onStart does, so a larger key
                    // set does not open expanded.
                    closeDepartment();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
