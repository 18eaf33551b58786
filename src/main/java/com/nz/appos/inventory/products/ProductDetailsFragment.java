/*
 * A product add/edit form that keeps products in the local database through DatabaseHelper and,
 * when a network is present, mirrors each change to the web service through OkHttpHandler.
 * onCreateView reads the stored product (when an id argument was given), fills the fields and
 * spinners, and routes every click to onClick and every web response to onTaskCompleted, keyed by
 * the request tag. An online save runs validate, then the product listing request, then
 * functionGetAll, onSaveButton, functionSave and finally the add or update request, whose reply
 * rewrites local ids and resets the form. An offline save writes the row directly with a pending
 * status and an id from getRandomId, under which its add-ons are also stored. The host activity
 * must be a BaseProductActivity, since many methods cast the context to it.
 */
package com.nz.appos.inventory.products;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nz.appos.R;
import com.nz.appos.adapters.CategoryAdapter;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.gst.GstRateItem;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.inventory.addon.AddOnCatSelection;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.root.MainApplication;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.ShowToastMessages;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and web-service callback, so one onClick switch and one
 * onTaskCompleted switch (on the request tag) hold all event handling.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, OnTaskCompleted {

    private View rootView;
    private Context mContext;
    private EditText edt_product_name, edt_description, edt_barcode, edt_price;
    private TextView edt_category_name, tvUnitComment;
    private Spinner spinnerGst, spinnerUnit, spinnerDisplay;
    private FrameLayout frameDisplay;
    private Button btn_save, btn_select_color, btn_delete_details, btn_open_products,
            btn_open_pos_buttons, btAddOn;
    private Switch btn_toggle_active, btn_toggle_pos, addOn_toggle;
    /**
     * db_position_to_edit is the edit/add switch: -1 means a new product, any other value means
     * the product with productId is being edited. category_id_for_delete is only ever assigned, in
     * functionSave.
     */
    private int db_position_to_edit = -1, category_id_for_delete = -1;
    DatabaseHelper databaseHelper;
    ProgressDialog progressDialog;
    Preferences preferences;
    MainApplication mainApplication;
    private ShowToastMessages showToastMessages;
    private ImageView imgItem;
    private DisplayImageOptions options;
    /**
     * img holds a picked bitmap only until the runnable posted by setImgPath writes it to a file
     * and clears it again.
     */
    Bitmap img = null;
    /**
     * Either a local file path written by saveToInternalStorage, a link received from the server,
     * or empty; it is stored as the product's image link on save.
     */
    String imagePath = "";
    /**
     * Index of the display spinner entry: 0 text only, 1 image only, 2 text and image. Any value
     * other than 0 shows frameDisplay, and offline saves accept only 0 unless the image is a link.
     */
    private int displayType = 0;
    /**
     * Mirrors the active switch; while false, clicking the POS switch always leaves it unchecked.
     */
    private boolean isActiveEnable = false;
    DecimalFormat decimalFormat;
    ArrayList<UnitItem> unitItems = null;
    /**
     * Lower bound for the number of position slots searched by setDragPosition, setSelfPosition
     * and setDragPosition1; with fewer than 24 products the slots 0 to 23 are still the
     * candidates.
     */
    private final int PROD_SIZE = 24;
    private List<GstRateItem> gstRateItems;
    private GstSetter gstSetter;
    /**
     * Current GST rate and slab id, set from the defaults or the product in setupGstSlabs and
     * updated by the GST spinner; calculateGst copies both into the product.
     */
    double selectedSlab = 0;
    int selectedSlabId = 0;
    /**
     * Current unit id and name, chosen in setupUnitItems and updated by the unit spinner, copied
     * into the product on save.
     */
    int selectedUnitId = 0;
    String selectedUnit = "";
    /**
     * productId is -1 for a new product and holds the edited product's id otherwise; categoryId
     * stays -1 until a category is loaded from the product or picked in the category dialog.
     */
    int productId = -1, categoryId = -1;
    /**
     * Add-on rows currently attached to this product, loaded by getAddOns under productId or, for
     * a new product, offlineProductId; saves write them back and callService sends them as JSON.
     */
    ArrayList<AddOnSetter> addOnSetters = new ArrayList<>();
    /**
     * Drawn once per form from getRandomId and again after every reset; a new product row and its
     * add-ons are stored under it until the add reply supplies the server id.
     */
    int offlineProductId; //Random offline add on value

    /**
     * Both db_position_to_edit and productId come from the same "productId" argument, so a missing
     * argument or one equal to -1 opens the form in add mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            db_position_to_edit = getArguments().getInt("productId", -1);
            productId = getArguments().getInt("productId", -1);
        }
    }

    /**
     * The order matters: initializeVariables must run first because initUI reads gstSetter,
     * unitItems and options, offlineProductId must exist before initUI loads add-ons for a new
     * product, and initListener needs the views that initUI found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.prod_demo, container, false);
        initializeVariables();
        offlineProductId = getRandomId();
        initUI();
        initListener();

        // Each key event on the root view appends its Unicode character to Barcode and shows the
        // accumulated text; returning true consumes the event. Pressing "4", "2" in turn shows
        // "barcode--->>>4" then "barcode--->>>42".
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent event) {
                char pressedKey = (char) event.getUnicodeChar();
                Barcode += pressedKey;
                Toast.makeText(getActivity(), "barcode--->>>" + Barcode, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return rootView;
    }

    /**
     * Loads every GST slab into gstRateItems; when the table is empty, one rate item of 15.00 is
     * created, added to the list and inserted, so the GST spinner always has at least one entry
     * afterwards.
     */
    private void fetchGstSlabs() {
        gstRateItems = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GST_SLAB, null, null, null, null, null, null, null);
        if (gstRateItems.size() == 0) {
            GstRateItem gstRateItemTemp = new GstRateItem(15.00, true);
            gstRateItems.add(gstRateItemTemp);
            ((BaseProductActivity) mContext).databaseHelper.insertData(gstRateItemTemp, DatabaseHelper.ModelType.GST_SLAB_INSERT);
        }
    }

    /**
     * Clears and refills unitItems from the database; clearing first keeps the list free of
     * repeats, since both initializeVariables and setupUnitItems call this. An empty table is
     * seeded with four units (One Unit, Kilogram, Litre, Metre) with short names, each added to
     * the list and inserted.
     */
    private void fetchUnitList() {
        unitItems.clear();
        BaseProductActivity baseProductActivity = (BaseProductActivity) mContext;
        ArrayList<UnitItem> tempUnitData = (ArrayList) baseProductActivity.databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, null, null, null, null, null, null);
        unitItems.addAll(tempUnitData);
        if (unitItems.size() == 0) {
            UnitItem unitItemTemp = new UnitItem(false, false, "One Unit");
            unitItemTemp.setShortName("Unit");
            unitItems.add(unitItemTemp);
            baseProductActivity.databaseHelper.insertData(unitItemTemp, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItemTemp = new UnitItem(false, true, "Kilogram");
            unitItemTemp.setShortName("Kg");
            unitItems.add(unitItemTemp);
            baseProductActivity.databaseHelper.insertData(unitItemTemp, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItemTemp = new UnitItem(false, true, "Litre");
            unitItemTemp.setShortName("Ltr");
            unitItems.add(unitItemTemp);
            baseProductActivity.databaseHelper.insertData(unitItemTemp, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            unitItemTemp = new UnitItem(false, true, "Metre");
            unitItemTemp.setShortName("Mtr");
            unitItems.add(unitItemTemp);
            baseProductActivity.databaseHelper.insertData(unitItemTemp, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
        }
    }

    /**
     * Collects the context, preferences, decimal format and database helper from MainApplication,
     * loads units and GST settings, and builds the image loader options; it runs before any view
     * lookup, so it touches no views of this fragment.
     */
    public void initializeVariables() {

        mContext = getActivity();
        preferences = new Preferences().getInstance(mContext);
        mainApplication = ((MainApplication) (mContext.getApplicationContext()));
        decimalFormat = mainApplication.getDecimalFormat();
        databaseHelper = mainApplication.getDatabaseHelper();
        unitItems = new ArrayList<>();

        // addDeleteInvisibility is called on devices whose landscape resource flag is false, and
        // on flagged devices only while held in portrait.
        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((BaseProductActivity) mContext).addDeleteInvisibility();
            }
        } else {
            ((BaseProductActivity) mContext).addDeleteInvisibility();
        }
        fetchUnitList();

        showToastMessages = new ShowToastMessages(mContext);
        gstSetter = fetchGstDetails();

        // The picker drawable is shown while an image loads and whenever the URI is empty, which
        // is how resetUIValues clears the picture by displaying "".
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_picker)
                .showImageForEmptyUri(R.drawable.ic_picker)
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads the single GST settings object whose GST on/off and inclusive flags drive the "(GST
     * Inc)"/"(GST Exc)" label and calculateGst.
     */
    private GstSetter fetchGstDetails() {
        return ((GstSetter) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null));
    }

    /**
     * Text built up by the root view's key listener, one character per key event.
     */
    String Barcode = "";

    /**
     * Sets the barcode field from a scan result, trimming it and removing any error that validate
     * placed on the field.
     */
    void setBarcodeEntry(String str) {
        edt_barcode.setError(null);
        edt_barcode.setText(str.trim());
    }

    void setImgPath(Bitmap img) {
        this.img = img;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePath = saveToInternalStorage(ProductDetailsFragment.this.img);
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                Log.v("IMAGE_LINK", "IMGITEM " + imgItem);
                ImageLoader.getInstance().displayImage("file://" + imagePath, imgItem, options);
                ProductDetailsFragment.this.img = null;
            }
        }, 1);
    }

    /**
     * Writes the bitmap into the app-private "imageDir" directory under a name built from the
     * current time in milliseconds, so each pick makes a new file; the absolute path is returned
     * even when writing threw.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "item_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    /**
     * Finds every view, paints the category swatch with the default colour, and in edit mode fills
     * the form from the stored product row; then sets the GST label, barcode, the three spinners
     * and the add-on state. All of it sits in one try block, so an exception skips every remaining
     * step.
     */
    public void initUI() {

        try {
            frameDisplay = rootView.findViewById(R.id.frameDisplay);
            spinnerGst = rootView.findViewById(R.id.spinnerGst);
            spinnerUnit = rootView.findViewById(R.id.spinnerUnit);
            spinnerDisplay = rootView.findViewById(R.id.spinnerDisplay);
            tvUnitComment = rootView.findViewById(R.id.tvUnitComment);
            edt_category_name = rootView.findViewById(R.id.edt_category);
            edt_description = rootView.findViewById(R.id.edt_description);
            edt_price = rootView.findViewById(R.id.edt_price);
            edt_product_name = rootView.findViewById(R.id.edt_product_name);
            edt_barcode = rootView.findViewById(R.id.edt_barcode);
            btn_toggle_active = rootView.findViewById(R.id.btn_toggle_active);
            btn_toggle_pos = rootView.findViewById(R.id.btn_toggle);
            addOn_toggle = rootView.findViewById(R.id.addOn_toggle);
            btn_save = rootView.findViewById(R.id.btn_save);
            btn_select_color = rootView.findViewById(R.id.btn_select_color);
            btAddOn = rootView.findViewById(R.id.btAddOn);
            btn_delete_details = rootView.findViewById(R.id.btn_delete);
            btn_open_products = rootView.findViewById(R.id.btn_open_products);
            btn_open_pos_buttons = rootView.findViewById(R.id.btn_open_pos_buttons);
            imgItem = rootView.findViewById(R.id.imgItem);
            // The colour button's background is a GradientDrawable; setColor on it is how the
            // swatch shows the category colour here and in resetUIValues and the category dialog.
            Drawable background = btn_select_color.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            background = btn_select_color.getBackground();
            gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(Color.parseColor("#DC3F51B5"));

            ProductSetter productSetter = null;
            if (db_position_to_edit != -1) {
                btn_delete_details.setEnabled(true);
                btn_delete_details.setAlpha(1);

                // The stored product row is looked up by product_id; an empty result leaves
                // productSetter null.
                ArrayList<ProductSetter> arrayList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{productId + ""}, null, null, null, null);
                if (arrayList.size() != 0) { //ITEM IS IN ARRAYLIST
                    productSetter = arrayList.get(0);
                    categoryId = productSetter.getCategoryId();
                    ArrayList<CategorySetter> categorySetters = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{productSetter.getCategoryId() + ""}, null, null, null, null);
                    if (categorySetters.size() != 0) { //CATEGORY DATA AS PER ITEM EXISTS
                        // When the product's category is inactive, both the active and POS
                        // switches are disabled, matching validate, which rejects an active
                        // product in an inactive category.
                        if (categorySetters.get(0).isActiveEnabled()) {
                            btn_toggle_active.setEnabled(true);
                            btn_toggle_pos.setEnabled(true);
                        } else {
                            btn_toggle_active.setEnabled(false);
                            btn_toggle_pos.setEnabled(false);
                        }
                        gradientDrawable.setColor(Color.parseColor(categorySetters.get(0).getCategory_color()));
                    } else { //CATEGORY DATA AS PER ITEM DOES NOT EXIST
                        gradientDrawable.setColor(Color.parseColor("#DC3F51B5"));
                    }
                    // Capitalises the first character, so "apple" shows as "Apple"; an empty name
                    // makes charAt(0) throw, which is caught here so the field is still filled.
                    StringBuilder edt_text = new StringBuilder(productSetter.getProduct_name());
                    try {
                        edt_text.setCharAt(0, Character.toUpperCase(edt_text.charAt(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    edt_product_name.setText(edt_text.toString());

                    edt_text = new StringBuilder(productSetter.getCategory_name());
                    edt_text.setCharAt(0, Character.toUpperCase(edt_text.charAt(0)));
                    edt_category_name.setText(edt_text.toString());
                    edt_category_name.setError(null);
                    edt_price.setText(productSetter.getPrice());
                    edt_description.setText(productSetter.getDescription());
                    btn_toggle_active.setChecked(productSetter.isActiveEnabled());
                    btn_toggle_pos.setChecked(productSetter.isPosEnabled());
                    isActiveEnable = productSetter.isActiveEnabled();
                    btn_save.setText("Update");
                }
            } else {
                btn_delete_details.setEnabled(false);
                btn_delete_details.setAlpha(0.5f);
                productSetter = new ProductSetter();
                btn_save.setText("Save");
            }
            // "(GST Inc)" is shown only when GST is on and inclusive; GST off also shows "(GST
            // Exc)".
            if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus())
                tvUnitComment.setText("(GST Inc)");
            else
                tvUnitComment.setText("(GST Exc)");

            edt_barcode.setText(productSetter.getBarcodeData().trim());
            setupGstSlabs(productSetter);
            setupUnitItems(productSetter);
            setupDisplaySpinner(productSetter);
            // A product whose id is negative has its add-ons looked up under offlineProductId,
            // matching the key they were saved under; otherwise under productId.
            getAddOns(productSetter.getProductId() < 0 ? offlineProductId : productId);
            switchAddOn(productSetter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative ids are replaced by 0 before the query; the result replaces addOnSetters, so the
     * list always reflects the database rather than earlier edits.
     */
    private void getAddOns(int productId) {
        productId = productId < 0 ? 0 : productId;
        addOnSetters = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", new String[]{productId + ""}, null, null, null, null);
    }

    /**
     * A checked add-on toggle hides the add-on selection button; the button label carries the list
     * size, e.g. three add-ons give "ADD ON (3)".
     */
    private void switchAddOn(ProductSetter productSetter) {
        if (productSetter.isAddOn()) {
            btAddOn.setVisibility(View.GONE);
            addOn_toggle.setChecked(true);
        } else {
            btAddOn.setVisibility(View.VISIBLE);
            addOn_toggle.setChecked(false);
        }
        btAddOn.setText("ADD ON (" + addOnSetters.size() + ")");
    }

    /**
     * Chooses the unit to show in this order: the stored product's unit in edit mode, else the
     * unit flagged default_=1, else the first unit in the list.
     */
    private void setupUnitItems(ProductSetter productSetter) {//Setting data from Unit Setter
        fetchUnitList();

        selectedUnitId = 0;
        selectedUnit = "";
        ArrayList<String> unitsName = new ArrayList<>();

        ArrayList<UnitItem> defaultSelectionUnit = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, "default_=?", new String[]{"1"}, null, null, null, null);

        if (defaultSelectionUnit.size() != 0) {
            selectedUnitId = defaultSelectionUnit.get(0).getUnitId();
            selectedUnit = defaultSelectionUnit.get(0).getUnitName();
        } else if (unitItems.size() != 0) {
            selectedUnitId = unitItems.get(0).getUnitId();
            selectedUnit = unitItems.get(0).getUnitName();
        }

        if (db_position_to_edit != -1) {
            selectedUnitId = productSetter.getUnitId();
            selectedUnit = productSetter.getUnitName();
        }
        int positionUnit = 0;
        // Spinner Drop down elements
        for (int i = 0; i < unitItems.size(); i++) {
            if (unitItems.get(i).getUnitId() == selectedUnitId) {
                positionUnit = i;
            }
            unitsName.add(unitItems.get(i).getUnitName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, unitsName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(dataAdapter);
        spinnerUnit.setSelection(positionUnit);

        // Because the spinner order equals unitItems order, the clicked index reads the unit
        // straight from the list.
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedUnit = unitItems.get(i).getUnitName();
                selectedUnitId = unitItems.get(i).getUnitId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills the display spinner with three fixed labels whose positions are the stored display
     * type values; a stored -1 is shown as 0, "Text Only".
     */
    private void setupDisplaySpinner(ProductSetter productSetter) {//Setting display type from dropdown setter

        // Spinner Drop down elements
        ArrayList<String> displayNames = new ArrayList<>();
        displayNames.add("Text Only");
        displayNames.add("Image Only");
        displayNames.add("Text & Image");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, displayNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDisplay.setAdapter(dataAdapter);

        displayType = productSetter.getDisplayType() == -1 ? 0 :
                productSetter.getDisplayType();
        spinnerDisplay.setSelection(displayType);
        spinnerDisplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                displayType = i;
                if (i != 0) {
                    frameDisplay.setVisibility(View.VISIBLE);
                } else {
                    frameDisplay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Visibility is set here directly, so frameDisplay is right from the start without relying
        // on the listener firing for the initial selection.
        if (displayType == 0) {
            frameDisplay.setVisibility(View.GONE);
        } else {
            frameDisplay.setVisibility(View.VISIBLE);
        }
        imagePath = productSetter.getImageLink();
        if (!productSetter.getImageLink().equalsIgnoreCase("") && !productSetter.getImageLink().contains("http")) {
            Log.v("IMAGE_LINK", "if " + productSetter.getImageLink());
            ImageLoader.getInstance().displayImage("file://" + productSetter.getImageLink(), imgItem, options);
        } else {
            Log.v("IMAGE_LINK", "else " + productSetter.getImageLink());
            ImageLoader.getInstance().displayImage(productSetter.getImageLink(), imgItem, options);
        }
    }

    /**
     * Chooses the GST rate like the unit: the stored product's rate in edit mode, else the slab
     * flagged gst_default=1, else the first slab. Positions are matched by exact rate value, not
     * by slab id.
     */
    private void setupGstSlabs(ProductSetter productSetter) {//Setting GST from dropdown setter
        fetchGstSlabs();

        selectedSlabId = 0;
        selectedSlab = 0;
        int slabPosition = 0;
        ArrayList<String> gstRates = new ArrayList<>();

        ArrayList<GstRateItem> defaultSelectionGst = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GST_SLAB, null, "gst_default=?", new String[]{"1"}, null, null, null, null);

        if (defaultSelectionGst.size() != 0) {
            selectedSlabId = defaultSelectionGst.get(0).getSlabId();
            selectedSlab = defaultSelectionGst.get(0).getRate();
        } else if (gstRateItems.size() != 0) {
            selectedSlabId = gstRateItems.get(0).getSlabId();
            selectedSlab = gstRateItems.get(0).getRate();
        }

        if (db_position_to_edit != -1) {
            selectedSlabId = productSetter.getGstId();
            selectedSlab = productSetter.getGstRate();
        }


        boolean isEnabled = false;

        for (int i = 0; i < gstRateItems.size(); i++) {
            if (gstRateItems.get(i).getRate() == (selectedSlab)) {
                slabPosition = i;
                isEnabled = true;
            }
            // Each rate is shown through the app's DecimalFormat, so spinner labels follow the
            // same number style as prices.
            gstRates.add("" + decimalFormat.format(gstRateItems.get(i).getRate()));
        }

        // A rate not among the slabs is appended as an in-memory item with a new offline id and
        // selected. For example slabs 0 and 15 with a stored rate of 12.5 give entries 0, 15, 12.5
        // and position 2. This item is not inserted, and getRandomId advances its stored counter
        // each time.
        if (!isEnabled) {
            GstRateItem gstRateItem = new GstRateItem();
            gstRateItem.setSlabId(getRandomId());
            gstRateItem.setDefaultSlab(false);
            gstRateItem.setRate(selectedSlab);
            gstRateItems.add(gstRateItem);
            gstRates.add("" + decimalFormat.format(gstRateItem.getRate()));
            slabPosition = gstRateItems.size() - 1;
        }

        // Spinner Drop down elements
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gstRates);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGst.setAdapter(dataAdapter);
        spinnerGst.setSelection(slabPosition);

        // The index covers gstRateItems including any appended item, so rate and slab id always
        // come from the same entry.
        spinnerGst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedSlab = gstRateItems.get(i).getRate();
                selectedSlabId = gstRateItems.get(i).getSlabId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Builds a new product (status 1, unsynced) from the form and the current spinner choices.
     * Name and category are capitalised and the category colour is found by category name, with
     * the default colour when no category matches. The add-ons are written first; setDragPosition
     * with status 1 then inserts the product row. Online, the add request follows; offline, the
     * form is reset.
     */
    public void getValuesAndInsertInDB() {
        ProductSetter productSetter = new ProductSetter();
        // A new product first uses the offline id. Its add-ons were saved under the
        // same id.
        productSetter.setProductId(offlineProductId);//OFFLINE
        productSetter.setStatus(1);
        // validate has already rejected an empty name and category before this runs, so charAt(0)
        // exists in both fields.
        StringBuilder stText = new StringBuilder(edt_product_name.getText().toString());
        stText.setCharAt(0, Character.toUpperCase(stText.charAt(0)));
        productSetter.setProduct_name(stText.toString());
        stText = new StringBuilder(edt_category_name.getText().toString());
        stText.setCharAt(0, Character.toUpperCase(stText.charAt(0)));
        productSetter.setCategory_name(stText.toString());
        ArrayList<CategorySetter> list = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{productSetter.getCategory_name() + ""}, null, null, null, null);
        if (list.size() != 0) {
            productSetter.setCategoryColor(list.get(0).getCategory_color());
        } else {
            productSetter.setCategoryColor("#DC3F51B5");
        }
        productSetter.setCategoryId(categoryId);
        productSetter.setDescription(edt_description.getText().toString());
        productSetter.setPrice(edt_price.getText().toString());
        productSetter.setSync(false);
        productSetter.setDisplayType(displayType);
        productSetter.setImageLink(imagePath);
        productSetter.setUnitName(selectedUnit);
        productSetter.setUnitId(selectedUnitId);
        productSetter.setBarcodeData(edt_barcode.getText().toString().trim());
        // Active and POS flags are copied from the switches as they are; validate has already
        // refused an active product in an inactive category.
        if (btn_toggle_active.isChecked())
            productSetter.setActiveEnabled(true);
        else
            productSetter.setActiveEnabled(false);

        if (btn_toggle_pos.isChecked())
            productSetter.setPosEnabled(true);
        else
            productSetter.setPosEnabled(false);

        // calculateGst must run after the price is set, since it parses the price to derive the
        // GST amount and the price without GST.
        calculateGst(productSetter);//SETTING GST DATA
        if (addOn_toggle.isChecked())
            productSetter.setAddOn(true);
        else
            productSetter.setAddOn(false);
        for (int i = 0; i < addOnSetters.size(); i++) {
            databaseHelper.insertData(addOnSetters.get(i), DatabaseHelper.ModelType.INSERT_ADDON);
        }
        // setDragPosition assigns a free slot only when POS is on and also writes the row;
        // setSelfPosition then finds a free slot among products of categoryId.
        setDragPosition(productSetter, 1);
        setSelfPosition(productSetter);

        if (mainApplication.haveNetworkConnection())
            callService("api/add_product", productSetter);// call add product api
        else
            resetUI();
    }

    /**
     * Puts the form back into add mode: a fresh offline id (advancing the stored counter),
     * productId and db_position_to_edit at -1, cleared fields, switches and add-ons, the delete
     * button dimmed, display type 0, the default swatch colour and no image. Save is enabled again
     * last, since online saves disable it.
     */
    public void resetUIValues() {
        //Calling after UI Interaction
        offlineProductId = getRandomId();
        productId = -1;
        edt_product_name.setText("");
        edt_category_name.setText("");
        edt_category_name.setError(null);
        edt_description.setText("");
        edt_price.setText("");
        edt_barcode.setText("");
        isActiveEnable = false;
        btn_toggle_pos.setChecked(false);
        addOnSetters.clear();
        // A new ProductSetter is passed only to reset the add-on toggle and button label, which
        // then reads the just-cleared list as "ADD ON (0)".
        switchAddOn(new ProductSetter());
        btn_toggle_active.setChecked(false);
        db_position_to_edit = -1;
        btn_delete_details.setEnabled(false);
        btn_delete_details.setAlpha((float) 0.5);
        spinnerDisplay.setSelection(0);
        Drawable background = btn_select_color.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        background = btn_select_color.getBackground();
        gradientDrawable = (GradientDrawable) background;
        gradientDrawable.setColor(Color.parseColor("#DC3F51B5"));
        imagePath = "";
        Log.v("IMAGE_LINK", "IMGITEM " + imgItem);
        ImageLoader.getInstance().displayImage("", imgItem, options);

        btn_save.setEnabled(true);
    }


    /**
     * Every button, switch and icon goes to onClick. The scroll view's touch listener hides the
     * keyboard and returns false so the touch still scrolls.
     */
    public void initListener() {

        btn_save.setOnClickListener(this);
        btn_open_products.setOnClickListener(this);
        btn_open_pos_buttons.setOnClickListener(this);
        btn_delete_details.setOnClickListener(this);
        edt_category_name.setOnClickListener(this);
        btn_toggle_active.setOnClickListener(this);
        btn_toggle_pos.setOnClickListener(this);
        rootView.findViewById(R.id.addOn_toggle).setOnClickListener(this);
        rootView.findViewById(R.id.btAddOn).setOnClickListener(this);
        rootView.findViewById(R.id.imgBarcode).setOnClickListener(this);
        rootView.findViewById(R.id.imgEdit).setOnClickListener(this);
        rootView.findViewById(R.id.imgAddOnInfo).setOnClickListener(this);

        rootView.findViewById(R.id.productScroll).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HideKeyboard.hideSoftKeyboard(getActivity());
                return false;
            }
        });

    }

    /**
     * TAG both selects the endpoint and fields and is handed to OkHttpHandler, which returns it to
     * onTaskCompleted so the reply is matched to its request. Add and update share all fields;
     * update also sends product_id. Booleans go as "1" or "0". Requests other than delete have the
     * handler's progress flag switched off.
     */
    public void callService(final String TAG, Object object) {

        String requestUrl;
        HashMap<String, String> hashMap = new HashMap<>();
        requestUrl = WSConstants._BASE_URL + TAG;
        ProductSetter productSetter = (ProductSetter) object;
        hashMap.clear();

        switch (TAG) {
            case "api/add_product":
            case "api/update_product":

                if (TAG.equalsIgnoreCase("api/update_product")) {
                    hashMap.put("product_id", productSetter.getProductId() + "");
                }
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("category_id", productSetter.getCategoryId() + "");
                hashMap.put("name", productSetter.getProduct_name());
                hashMap.put("desc", productSetter.getDescription());
                hashMap.put("price", productSetter.getPrice());
                hashMap.put("qty", productSetter.getQuantity());
                hashMap.put("drag_pos", productSetter.getDragPosition() + "");
                hashMap.put("self_pos", productSetter.getSelfPosition() + "");
                hashMap.put("display_type", productSetter.getDisplayType() + "");
                hashMap.put("barcode", productSetter.getBarcodeData());

                hashMap.put("is_mixed", (productSetter.isMixed() ? 1 : 0) + "");
                hashMap.put("is_active", (productSetter.isActiveEnabled() ? 1 : 0) + "");
                hashMap.put("is_pos", (productSetter.isPosEnabled() ? 1 : 0) + "");
                hashMap.put("is_add_on", (productSetter.isAddOn() ? 1 : 0) + "");
                hashMap.put("is_gst_inclusive", (productSetter.isGstInclusive() ? 1 : 0) + "");
                hashMap.put("gst_rate", productSetter.getGstRate() + "");
                hashMap.put("non_gst_price", productSetter.getNonGstPrice() + "");
                hashMap.put("gst_price", productSetter.getGstPrice() + "");
                hashMap.put("unit_name", productSetter.getUnitName());
                hashMap.put("product_image", productSetter.getImageLink());
                hashMap.put("unit_id", productSetter.getUnitId() + "");
                hashMap.put("gst_id", productSetter.getGstId() + "");
                // The add-on list goes as one field holding a JSON array string built by
                // getAddOnsArray.
                hashMap.put("add_on_products", getAddOnsArray());

                break;
            // Delete sends only the session fields and product_id; the URL is rebuilt here with
            // the same value as above.
            case "api/delete_product":

                requestUrl = WSConstants._BASE_URL + "api/delete_product";
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", preferences.getInt("store_id") + "");
                hashMap.put("till_id", preferences.getString("TILL_NO") + "");
                hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
                hashMap.put("product_id", productSetter.getProductId() + "");
                break;
        }
        OkHttpHandler okHttpHandler = new OkHttpHandler(mContext, this, hashMap, TAG);
        if (TAG != "api/delete_product") {
            okHttpHandler.setProgressFlag(false);
        }
        okHttpHandler.execute(requestUrl);
    }

    /**
     * Each add-on becomes an object with product_id, add_on_product_id and add_on_product_name; an
     * empty list yields "[]".
     */
    private String getAddOnsArray() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (int i = 0; i < addOnSetters.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", addOnSetters.get(i).getProductId());
                jsonObject.put("add_on_product_id", addOnSetters.get(i).getAddOnId());
                jsonObject.put("add_on_product_name", addOnSetters.get(i).getAddOnName());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray + "";
    }

    /**
     * In edit mode the stored row is reloaded and updated from the form; in add mode the name is
     * checked against live rows and a new row is built by getValuesAndInsertInDB. Either path ends
     * with the web request online or resetUI offline; a missing stored row just stops the progress
     * dialog and re-enables save.
     */
    public void functionSave() {
        if (db_position_to_edit != -1) {       // EDIT PRODUCT

            ArrayList<ProductSetter> arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{productId + ""}, null, null, null, null);

            if (arrayList.size() != 0) {
                String old_product_name = arrayList.get(0).getProduct_name();
                String product_name = edt_product_name.getText().toString().trim();
                int dragPosition = arrayList.get(0).getDragPosition();
                int selfPosition = arrayList.get(0).getSelfPosition();
                category_id_for_delete = db_position_to_edit;

                if (!product_name.equalsIgnoreCase("")) {
                    StringBuilder stText = new StringBuilder(edt_category_name.getText().toString());
                    stText.setCharAt(0, Character.toUpperCase(stText.charAt(0)));
                    StringBuilder stText1 = new StringBuilder(product_name);
                    stText1.setCharAt(0, Character.toUpperCase(stText1.charAt(0)));


                    ArrayList<ProductSetter> checkDuplication = new ArrayList<>();
                    // The duplicate check runs only when the name changed ignoring case, so
                    // renaming "apple" to "Apple" never reports a duplicate.
                    if (!product_name.equalsIgnoreCase(old_product_name)) {
                        checkDuplication = (ArrayList<ProductSetter>) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "name=?", new String[]{stText1.toString() + ""}, null, null, null, null);
                    }

                    if (checkDuplication.size() > 0) {
                        showToastMessages.showShortTimeToast("This product already exists");
                        stopProgress();
                        btn_save.setEnabled(true);
                    } else {
                        ProductSetter productSetter = arrayList.get(0);
                        productSetter.setCategory_name(stText.toString());
                        ArrayList<CategorySetter> list = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{productSetter.getCategory_name() + ""}, null, null, null, null);
                        if (list.size() != 0) {
                            productSetter.setCategoryColor(list.get(0).getCategory_color());
                        } else {
                            productSetter.setCategoryColor("#DC3F51B5");
                        }
                        productSetter.setCategoryId(categoryId);
                        productSetter.setDragPosition(dragPosition);
                        productSetter.setSelfPosition(selfPosition);
                        productSetter.setDescription(edt_description.getText().toString());
                        productSetter.setPrice(edt_price.getText().toString());
                        productSetter.setUnitName(selectedUnit);
                        productSetter.setUnitId(selectedUnitId);
                        productSetter.setQuantity("1");
                        productSetter.setSync(false);
                        // The name stored and sent is the old name, then
                        // ConstantValue.CONSTANT_RECOGNITION_CHARACTER, then the new capitalised
                        // name, rather than the new name alone.
                        productSetter.setProduct_name(old_product_name + ConstantValue.CONSTANT_RECOGNITION_CHARACTER + stText1.toString());
                        productSetter.setDisplayType(displayType);
                        productSetter.setImageLink(imagePath);
                        productSetter.setBarcodeData(edt_barcode.getText().toString().trim());

                        // The active rule uses the category the stored row had before this edit;
                        // when that category is inactive, both flags are forced off and the
                        // switches disabled, and when the category row is missing the stored flags
                        // stay unchanged.
                        ArrayList<CategorySetter> arrayListcat = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{arrayList.get(0).getCategoryId() + ""}, null, null, null, null);
                        if (arrayListcat.size() != 0) {
                            if (arrayListcat.get(0).isActiveEnabled()) {
                                if (btn_toggle_active.isChecked())
                                    productSetter.setActiveEnabled(true);
                                else
                                    productSetter.setActiveEnabled(false);
                                if (btn_toggle_pos.isChecked())
                                    productSetter.setPosEnabled(true);
                                else
                                    productSetter.setPosEnabled(false);
                            } else {
                                btn_toggle_active.setEnabled(false);
                                btn_toggle_pos.setEnabled(false);
                                productSetter.setActiveEnabled(false);
                                productSetter.setPosEnabled(false);
                            }
                        }
                        // Turning the add-on toggle off for a product that is still listed as
                        // another product's add-on also removes it from those lists via
                        // DELETE_ADDONS_FROM_OTHER.
                        if (addOn_toggle.isChecked())
                            productSetter.setAddOn(true);
                        else {
                            if (productSetter.isAddOn() && isCurrentlyInUse())
                                databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.DELETE_ADDONS_FROM_OTHER);
                            productSetter.setAddOn(false);
                        }
                        // This product's add-ons are replaced as a whole: every stored row is
                        // deleted, then each item of addOnSetters is inserted, so removals in the
                        // selection screen take effect.
                        databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.DELETE_ADDONS);
                        for (int i = 0; i < addOnSetters.size(); i++) {
                            databaseHelper.insertData(addOnSetters.get(i), DatabaseHelper.ModelType.INSERT_ADDON);
                        }
                        calculateGst(productSetter);
                        // With POS on, setDragPosition (status 0) assigns a slot only if the row
                        // has none and updates the row; with POS off the drag position becomes -1
                        // and the row is written below.
                        if (btn_toggle_pos.isChecked()) {
                            setDragPosition(productSetter, 0);
                            setSelfPosition(productSetter);
                        } else
                            productSetter.setDragPosition(-1);

                        // A row still at status 1 was added offline and never synced, so it keeps
                        // 1 and is still sent as an addition; other rows become 0 online or 2
                        // offline.
                        if (productSetter.getStatus() != 1) {
                            //0 updated, 1 added, 2 unsynced, 3 deleted from user end
                            if (mainApplication.haveNetworkConnection())
                                productSetter.setStatus(0);
                            else
                                productSetter.setStatus(2);
                        }
                        ((BaseProductActivity) mContext).databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);

                        if (mainApplication.haveNetworkConnection())
                            callService("api/update_product", productSetter);
                        else
                            resetUI();
                    }
                }
            } else {
                stopProgress();
                btn_save.setEnabled(true);
            }
        } else {    // ADD NEW PRODUCT

            // The duplicate check ignores rows with status 3 and compares case-insensitively
            // through COLLATE NOCASE, so "Apple" blocks "apple".
            String product_name = edt_product_name.getText().toString().trim();
            if (!product_name.equalsIgnoreCase("")) {
                String whereclause = "status!=? AND name=? COLLATE NOCASE";
                ArrayList<ProductSetter> arrayList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, whereclause, new String[]{"3", product_name}, null, null, null, null);
                if (arrayList.size() != 0) {
                    showToastMessages.showShortTimeToast("This product already exists");
                    stopProgress();
                    btn_save.setEnabled(true);
                } else {
                    getValuesAndInsertInDB();
                }
            } else {
                showToastMessages.showShortTimeToast("Please enter the product name");
            }
            // The progress dialog is stopped on every add-mode path, including after
            // getValuesAndInsertInDB has only started the request.
            stopProgress();
        }
    }

    /**
     * Returns to the product list, switching panes on a landscape-capable device held in landscape
     * and replacing the fragment otherwise, then clears the form so it is ready for a new product.
     */
    public void resetUI() {
        if (mContext.getResources().getBoolean(R.bool.landscape)) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                ((BaseProductActivity) mContext).switchLandscapeFragments(BaseProductActivity.Screen.PRODUCT_LIST, -1);
            } else {
                ((BaseProductActivity) mContext).replaceFragment(BaseProductActivity.Screen.PRODUCT_LIST, null);
            }
        } else {
            ((BaseProductActivity) mContext).replaceFragment(BaseProductActivity.Screen.PRODUCT_LIST, null);
        }
        btn_save.setText("Save");

        resetUIValues();
    }

    /**
     * Converts the selected rate into the GST amount and the price without GST. With price 115 and
     * rate 15: inclusive gives 115 - 115/1.15 = 15 and a non-GST price of 100; exclusive gives 115
     * × 0.15 = 17.25 with the non-GST price kept at 115. An unparsable price counts as 0.
     */
    private void calculateGst(ProductSetter productSetter) {
        // Calculate the GST slab for above set values
        double productPrice = 0;
        try {
            productPrice = Double.parseDouble(productSetter.getPrice());
        } catch (Exception e) {
        }
        productSetter.setGstRate(selectedSlab);
        productSetter.setGstId(selectedSlabId);
        double gstCal = (selectedSlab / 100);
        if (gstSetter.isGstStatus()) {
            if (gstSetter.isInclusiveStatus()) {
                gstCal = productPrice - (productPrice / (1 + gstCal));
                productSetter.setGstPrice(gstCal);
            } else {
                gstCal = productPrice * gstCal;
                productSetter.setGstPrice(gstCal);
            }
        } else {
            gstCal = productPrice * gstCal;
            productSetter.setGstPrice(gstCal);
        }

        if (gstSetter.isGstStatus()) {
            if (gstSetter.isInclusiveStatus()) {
                productSetter.setGstInclusive(true);
                productPrice = productPrice - gstCal;
                productSetter.setNonGstPrice(productPrice);
            } else {
                productSetter.setGstInclusive(false);
                productSetter.setNonGstPrice(productPrice);
            }
        } else {
            productSetter.setNonGstPrice(productPrice);
        }
    }

    /**
     * Finds the lowest free drag slot over all products: candidates are 0 up to max(24, product
     * count) - 1, minus every slot in use. Products at 0, 1 and 3 leave 2 as the first free slot;
     * rows at -1 remove nothing. When every candidate is taken, the product count itself is used.
     */
    private void setDragPosition(ProductSetter productSetter, int status) {
        // 1: insert new (addProduct), otherwise update
        ArrayList<ProductSetter> arrayList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null, null, null, null, null, null);
        int productSize = PROD_SIZE;
        if (arrayList.size() > productSize) {
            productSize = arrayList.size();
        }
        ArrayList<Integer> dragpositions = new ArrayList<>();

        for (int i = 0; i < productSize; i++)
            dragpositions.add(i);
        try {
            for (int i = 0; i < arrayList.size(); i++)
                dragpositions.remove(Integer.valueOf(arrayList.get(i).getDragPosition()));
        } catch (Exception e) {
            if (dragpositions.size() == 0)
                dragpositions.add(arrayList.size());
        }
        if (dragpositions.size() == 0)
            dragpositions.add(arrayList.size());

        // Passing the list through a TreeSet sorts it and drops repeats, so get(0) below is the
        // lowest free slot.
        TreeSet treeSet = new TreeSet();
        treeSet.addAll(dragpositions);
        dragpositions.clear();
        dragpositions.addAll(treeSet);
        treeSet.clear();

        // A slot is assigned only when POS is on and the product has none, so editing keeps an
        // existing position; POS off always clears it to -1.
        if (btn_toggle_pos.isChecked() && productSetter.getDragPosition() == -1) {
            productSetter.setDragPosition(dragpositions.get(0));
        } else if (!btn_toggle_pos.isChecked()) {
            productSetter.setDragPosition(-1);
        }
        // status 1 inserts a new row; any other value updates the existing one through the
        // where-clause model type.
        if (status == 1) {
            databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
        } else {
            databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
        }
    }

    /**
     * Same free-slot search as setDragPosition but over products of the form's categoryId, using
     * self positions, and only when the product has -1. If a category's 24 products fill slots 0
     * to 23, no candidate remains, get(0) throws, and the product gets 24. Returns the same
     * object.
     */
    private ProductSetter setSelfPosition(ProductSetter productSetter) {

        ArrayList<ProductSetter> arrayList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "category_id=?", new String[]{categoryId + ""}, null, null, null, null);
        int productSize = PROD_SIZE;
        if (arrayList.size() > productSize) {
            productSize = arrayList.size();
        }

        ArrayList<Integer> dragpositions = new ArrayList<>();

        for (int i = 0; i < productSize; i++) {
            dragpositions.add(i);
        }

        for (int i = 0; i < arrayList.size(); i++) {
            dragpositions.remove(Integer.valueOf(arrayList.get(i).getSelfPosition()));
        }

        TreeSet treeSet = new TreeSet();
        treeSet.addAll(dragpositions);
        dragpositions.clear();
        dragpositions.addAll(treeSet);
        treeSet.clear();
        if (productSetter.getSelfPosition() == -1) {
            try {
                productSetter.setSelfPosition(dragpositions.get(0));
            } catch (Exception e) {
                e.printStackTrace();
                productSetter.setSelfPosition(arrayList.size());
            }
        }
        return productSetter;
    }

    /**
     * Only an edited product is deleted; in add mode the form is just reset. Online, the delete
     * request is sent and the local row is removed when the reply succeeds.
     */
    public void functionDelete() {
        if (db_position_to_edit != -1) {
            ArrayList<ProductSetter> stored = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{productId + ""}, null, null, null, null);
            // When no stored row exists a blank product carrying productId is used, so the request
            // and the local delete still have an id.
            ProductSetter productSetter = stored.size() != 0 ? stored.get(0) : new ProductSetter();
            productSetter.setProductId(productId);

            if (mainApplication.haveNetworkConnection())
                callService("api/delete_product", productSetter);
            else {
                // Offline delete: a row the server knows (status 0 or 2) is only marked 3 (deleted
                // from user end), so the deletion can be sent later. A row added offline
                // (status 1) is removed locally.
                if (productSetter.getStatus() != 1) {
                    productSetter.setStatus(3);
                    databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                } else {
                    databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                }
                resetUI();
            }
        } else {
            resetUI();
        }

    }

    /**
     * Requests the full product listing, also sending company_id; its reply arrives under
     * "api/product_listing" and leads to functionGetAll or, on failure, straight to onSaveButton.
     */
    public void callGetAllProductsService() {
        String TAG = "api/product_listing";
        HashMap<String, String> hashMap = new HashMap<>();
        String requestUrl;
        hashMap.clear();
        requestUrl = WSConstants._BASE_URL + TAG;
        hashMap.put("user_id", preferences.getString("user_id"));
        hashMap.put("store_id", preferences.getInt("store_id") + "");
        hashMap.put("till_id", preferences.getString("TILL_NO") + "");
        hashMap.put("device_id", preferences.getString("PREF_KEY_DEVICE_ID") + "");
        hashMap.put("company_id", preferences.getString("company_id") + "");
        OkHttpHandler okHttpHandler = new OkHttpHandler(mContext, this, hashMap, TAG);
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute(requestUrl);
    }

    /**
     * Shows a modal, non-cancelable wait dialog; the field keeps only the most recent dialog,
     * which is the one stopProgress dismisses.
     */
    private void startProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void stopProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before any action, so dialogs and screen changes never open over
        // it.
        HideKeyboard.hideSoftKeyboard(getActivity());
        switch (view.getId()) {

            case R.id.btn_delete:
                deleteDialog();
                break;

            case R.id.btn_open_products:

                // Relaunches the host activity with its own intent and finishes the current one
                // without transition animation.
                Intent intentA = ((BaseProductActivity) mContext).getIntent();
                mContext.startActivity(intentA);
                ((BaseProductActivity) mContext).finish();
                ((BaseProductActivity) mContext).overridePendingTransition(0, 0);

                break;

            case R.id.btn_open_pos_buttons:
                //Opening POS Screen
                if (categoryId == -1) {
                    Toast.makeText(mContext, "Please select category to open respected products.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = ((BaseProductActivity) mContext).getIntent();
                    intent.putExtra("CategoryName", edt_category_name.getText().toString());
                    intent.putExtra("categoryId", categoryId);
                    mContext.startActivity(intent);
                    ((BaseProductActivity) mContext).finish();
                    ((BaseProductActivity) mContext).overridePendingTransition(0, 0);
                }
                break;

            case R.id.btn_save:   // SAVE AND UPDATE THE DATA TO DATABASE
                MainApplication mainApplication1 = (MainApplication) getActivity().getApplication();
                if (mainApplication1.haveNetworkConnection()) {
                    if (validate()) {
                        btn_save.setEnabled(false);
                        startProgress();
                        // Online saving runs in two steps: refresh the product list first (kept
                        // back while offline changes wait for the sync), then save from
                        // onTaskCompleted through functionGetAll and onSaveButton. The button is
                        // disabled to stop a second request meanwhile.
                        callGetAllProductsService();
                    }
                } else {
                    // Offline, saving skips the listing request and goes straight to validation
                    // and the local save.
                    onSaveButton();
                }
                break;

            // With the product inactive the POS switch is forced off; otherwise it keeps the state
            // the click gave it.
            case R.id.btn_toggle:
                if (!isActiveEnable)
                    btn_toggle_pos.setChecked(false);
                else if (btn_toggle_pos.isChecked())
                    btn_toggle_pos.setChecked(true);
                else
                    btn_toggle_pos.setChecked(false);
                break;

            // Turning the product inactive also clears POS, so a product is never left in POS
            // while inactive.
            case R.id.btn_toggle_active:
                if (btn_toggle_active.isChecked())
                    isActiveEnable = true;
                else {
                    isActiveEnable = false;
                    btn_toggle_pos.setChecked(false);
                }
                break;

            // Opens a dialog listing categories whose stutus is not 3. With none, a message and a
            // button to open BaseCategoryActivity replace the list. Picking a category sets the
            // capitalised name, the swatch colour and categoryId, which later saves and position
            // searches use.
            case R.id.edt_category:

                Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog_view = layoutInflater.inflate(R.layout.category_dialog_layout, null);
                dialog.setContentView(dialog_view);
                final Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
                final Button btn_add_category = (Button) dialog_view.findViewById(R.id.btn_add_category);
                final ListView category_listview = (ListView) dialog_view.findViewById(R.id.category_listview);
                TextView tv_no_category = (TextView) dialog_view.findViewById(R.id.tv_no_category);
                LinearLayout ll_okcancel = (LinearLayout) dialog_view.findViewById(R.id.ll_okcancel);
                final ArrayList<CategorySetter> arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "stutus!=?", new String[]{"3"}, null, null, null, null);
                if (arrayList.size() != 0) {
                    tv_no_category.setVisibility(View.GONE);
                    ll_okcancel.setVisibility(View.VISIBLE);
                    btn_add_category.setVisibility(View.GONE);
                    CategoryAdapter stringAdapter = new CategoryAdapter(mContext, arrayList);
                    category_listview.setAdapter(stringAdapter);
                } else {
                    tv_no_category.setVisibility(View.VISIBLE);
                    ll_okcancel.setVisibility(View.GONE);
                    btn_add_category.setVisibility(View.VISIBLE);

                }

                category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        dialog.dismiss();
                        StringBuilder stText = new StringBuilder(arrayList.get(position).getCategory_name());
                        stText.setCharAt(0, Character.toUpperCase(stText.charAt(0)));
                        edt_category_name.setText(stText.toString());
                        edt_category_name.setError(null);
                        Drawable drawable = btn_select_color.getBackground();
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        drawable = btn_select_color.getBackground();
                        gradientDrawable = (GradientDrawable) drawable;
                        gradientDrawable.setColor(Color.parseColor(arrayList.get(position).getCategory_color()));
                        categoryId = arrayList.get(position).getCategoryId();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_add_category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent launchCategory = new Intent(mContext, BaseCategoryActivity.class);
                        mContext.startActivity(launchCategory);
                        dialog.dismiss();
                    }
                });

                // The window is sized to its content and centred after the content view is set.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);

                dialog.show();
                break;

            // Turning the add-on toggle off shows the selection button and, for a saved product
            // (id above 0) already used as another product's add-on, a warning sheet.
            case R.id.addOn_toggle:
                //checking status for addon
                if (addOn_toggle.isChecked())
                    btAddOn.setVisibility(View.GONE);
                else {
                    btAddOn.setVisibility(View.VISIBLE);
                    if (isCurrentlyInUse() && productId > 0) {
                        showAddOnInfo(getString(R.string.warning), getString(R.string.addon_warning));
                    }
                }
                break;
            case R.id.btAddOn:
                showAddOnSelection();
                break;
            case R.id.imgEdit:
                ((BaseProductActivity) getActivity()).getAccessPermission(100);
                break;
            // An unset scanner option is stored as "SCANNER". "CAMERA" starts a ZXing scan through
            // the activity, so its result reaches the activity's onActivityResult; otherwise the
            // barcode field takes focus for keyboard input from an external scanner.
            case R.id.imgBarcode:


                if (preferences.getString("Barcode_scanner_option").equals("")) {
                    preferences.putString("Barcode_scanner_option", "SCANNER");
                }
                if (preferences.getString("Barcode_scanner_option").equals("CAMERA")) {
                    IntentIntegrator integrator = new IntentIntegrator(getActivity());
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();
                } else {
                    edt_barcode.requestFocus();
                    Toast.makeText(getActivity(), "Use external scanner for scan..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgAddOnInfo:
                showAddOnInfo(getString(R.string.addon_title), getText(R.string.addon_info));
                break;


        }

    }

    /**
     * True when any add-on row has addon_id equal to productId, meaning this product is itself
     * chosen as an add-on by some product.
     */
    private boolean isCurrentlyInUse() {
        ArrayList<AddOnSetter> addOnList;
        addOnList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "addon_id=?", new String[]{productId + ""}, null, null, null, null);
        return addOnList.size() > 0;
    }

    /**
     * Runs every check even after a failure so all errors show at once. Name and price must be
     * present, and the price must parse ("12.5" passes, "12,5" fails). A category is required. A
     * barcode may match only this product among rows not at status 3. Only if all that passes is
     * an active product in an inactive category refused.
     */
    private boolean validate() {

        boolean valid = true;

        if (edt_product_name.getText().toString().trim().equalsIgnoreCase("")) {
            valid = false;
            edt_product_name.setError("Enter product name");
        }

        if (edt_price.getText().toString().trim().equalsIgnoreCase("")) {
            valid = false;
            edt_price.setError("Enter product price");
        } else {
            try {
                Double.parseDouble(edt_price.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
                valid = false;
                edt_price.setError("Invalid price");
            }
        }

        if (edt_category_name.getText().toString().trim().equalsIgnoreCase("")) {
            edt_category_name.setError("Select category for the product");
            if (valid)
                showToastMessages.showLongTimeToast("Select category for the product");
            else
                showToastMessages.showLongTimeToast("Fill all details and Select category for the product");
            valid = false;
        }

        if (!edt_barcode.getText().toString().trim().equalsIgnoreCase("")) {
            ArrayList<ProductSetter> list = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "barcode_UID=? AND status!=?", new String[]{edt_barcode.getText().toString().trim(), "3"}, null, null, null, null);
            // One match is accepted only when it is this product; two or more matches always fail.
            if (list.size() == 1) {
                if (list.get(0).getProductId() != productId) {
                    edt_barcode.setError("Please enter unique barcode/UID");
                    showToastMessages.showLongTimeToast("provide unique barcode value");
                    valid = false;
                }
            } else if (list.size() > 1) {
                edt_barcode.setError("Please enter unique barcode/UID");
                showToastMessages.showLongTimeToast("provide unique barcode value");
                valid = false;
            }
        }

        if (valid) {
            ArrayList<CategorySetter> arrayListcat = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{categoryId + ""}, null, null, null, null);
            if (arrayListcat.size() != 0 && !arrayListcat.get(0).isActiveEnabled()) {
                if (btn_toggle_active.isChecked()) {
                    showToastMessages.showLongTimeToast("Selected category is not active so deselect active switch!");
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * Asks for confirmation; only the yes button runs functionDelete, then the dialog closes.
     */
    private void deleteDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = layoutInflater.inflate(R.layout.catgory_delete_dialog_layout, null);
        dialog.setContentView(dialog_view);
        Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_ok);
        TextView tv_text = (TextView) dialog_view.findViewById(R.id.tv_text);
        tv_text.setText("Do you want to delete the product?");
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
    }

    /**
     * Validates and then saves; offline, a product is saved only with display type 0 or an image
     * link containing "http", otherwise a message appears and save is enabled again. A failed
     * validation stops the progress dialog and re-enables save.
     */
    private void onSaveButton() {
        if (validate()) {
            btn_save.setEnabled(false);
            if (mainApplication.haveNetworkConnection() == false) {
                if (imagePath.contains("http") || displayType == 0) {
                    functionSave();
                } else {
                    Toast.makeText(mContext, "Please use display type as Text only in offline mode.", Toast.LENGTH_SHORT).show();
                    btn_save.setEnabled(true);
                }
            } else {
                functionSave();
            }
        } else {
            stopProgress();
            btn_save.setEnabled(true);
        }
    }

    /**
     * The reply is parsed before the try block, so a body that is not JSON propagates to the
     * caller. The tag is first mapped to 0 add, 1 update, 2 delete or 3 listing, and unknown tags
     * fall through both switches.
     */
    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {

        Log.v("STOREUSER", "GEN " + response);
        JSONObject jsonObject = new JSONObject(response);
        int value = -1;

        try {
            switch (TAG) {
                case "api/add_product":
                    value = 0;
                    break;
                case "api/update_product":
                    value = 1;
                    break;
                case "api/delete_product":
                    value = 2;
                    break;
                case "api/product_listing":
                    value = 3;
                    break;
            }

            switch (value) {

                case 0://ADD
                case 1://UPDATE
                    Log.v("STOREUSER", "ADD " + response);
                    stopProgress();
                    // A successful reply with device_mapped "1" ends the session through
                    // LogoutSession; otherwise save and delete are disabled until resetUI
                    // re-enables save.
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(getActivity(), jsonObject.optString("respMsg"));
                        } else {
                            Toast.makeText(mContext, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                            btn_save.setEnabled(false);
                            btn_delete_details.setEnabled(false);
                            if (TAG.equalsIgnoreCase("api/add_product")) {
                                // The server id of the new product comes from product_id; when
                                // above 0, each add-on is rewritten under it.
                                int productId = Integer.parseInt(jsonObject.optString("product_id"));
                                if (productId > 0)
                                    for (AddOnSetter addOnSetter : addOnSetters) {
                                        addOnSetter.setProductId(productId);
                                        ((BaseProductActivity) mContext).databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.UPDATE_ADDON);
                                    }
                                // The row saved under the offline id takes the server id and
                                // status 0, as the offline sync does, so it is not sent again.
                                HashMap<String, String> ids = new HashMap<>();
                                // Maps the offline id to the server id so stored add-on rows keyed
                                // by the offline id move to the server id.
                                ids.put("" + offlineProductId, "" + productId);
                                databaseHelper.insertData(ids, DatabaseHelper.ModelType.UPDATE_ADDON_PR_ID);
                                // The id is part of the row's key, so the row is deleted and
                                // inserted again rather than updated in place.
                                for (ProductSetter added : (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{"" + offlineProductId}, null, null, null, null)) {
                                    databaseHelper.deleteRow(added, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                                    added.setProductId(productId);
                                    added.setStatus(0);
                                    databaseHelper.insertData(added, DatabaseHelper.ModelType.PRODUCT_DETAILS);
                                }
                            }
                            resetUI();
                        }
                    } else {
                        // On failure save is enabled again and the errorMsg from the nested
                        // "response" object is shown.
                        btn_save.setEnabled(true);
                        Toast.makeText(mContext, "" + jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 2:

                    // A successful delete also removes the local row by productId before
                    // resetting; on failure the toast shows respMsg, or the text "errorMsg" when
                    // respMsg is absent.
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(getActivity(), jsonObject.optString("respMsg"));
                        } else {
                            Toast.makeText(mContext, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                            ProductSetter productSetter = new ProductSetter();
                            productSetter.setProductId(productId);
                            ((BaseProductActivity) mContext).databaseHelper.deleteRow(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
                            resetUI();
                        }

                    } else {
                        Toast.makeText(mContext, jsonObject.optString("respMsg", "errorMsg"), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 3:
                    Log.v("STOREUSER", "GETAALL " + response);
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        functionGetAll(jsonObject);
                    } else {
                        // A failed listing does not stop the save; it continues with the local
                        // data.
                        onSaveButton();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopProgress();
            btn_save.setEnabled(true);
        }
    }

    /**
     * Same lowest-free-slot search as setDragPosition, but it only returns the slot, without
     * looking at the POS switch or writing a row; a null list counts as empty.
     */
    private int setDragPosition1() {

        ArrayList<ProductSetter> arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null, null, null, null, null, null);
        int productSize = PROD_SIZE;
        if ((arrayList != null ? arrayList.size() : 0) > productSize) {
            productSize = arrayList != null ? arrayList.size() : 0;
        }
        ArrayList<Integer> dragpositions = new ArrayList<>();

        for (int i = 0; i < productSize; i++)
            dragpositions.add(i);
        try {
            for (int i = 0; i < (arrayList != null ? arrayList.size() : 0); i++)
                dragpositions.remove(Integer.valueOf(arrayList.get(i).getDragPosition()));
        } catch (Exception e) {
            if (dragpositions.size() == 0)
                dragpositions.add(arrayList != null ? arrayList.size() : 0);
        }
        if (dragpositions.size() == 0)
            dragpositions.add(arrayList != null ? arrayList.size() : 0);

        TreeSet treeSet = new TreeSet();
        treeSet.addAll(dragpositions);
        dragpositions.clear();
        dragpositions.addAll(treeSet);
        treeSet.clear();
        return dragpositions.get(0);
    }

    /**
     * Refills the local product and add-on tables from the listing, product by product, then
     * continues the save through onSaveButton. Each row is inserted before the next is read, so
     * slots assigned by setDragPosition1 count as taken for later rows.
     */
    public void functionGetAll(JSONObject json) {
        //Calling When network exists
        ArrayList<ProductSetter> productSetters = new ArrayList<>();
        // While offline changes wait for the sync (status other than 0), the listing is not
        // applied. Otherwise both local tables are emptied and refilled from the listing.
        if (json.has("respData") && ((ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "status!=?", new String[]{"0"}, null, null, null, null)).size() == 0) {
            // Both tables are emptied before the refill, so after this the local data matches the
            // listing exactly.
            databaseHelper.deleteTableData("product");
            databaseHelper.deleteTableData("addon_product");
            for (int i = 0; i < json.optJSONArray("respData").length(); i++) {
                ProductSetter productSetter = new ProductSetter();
                JSONObject jsonObject1 = json.optJSONArray("respData").optJSONObject(i);
                productSetter.setProductId(Integer.parseInt(jsonObject1.optString("id_product")));
                productSetter.setCategoryId(Integer.parseInt(jsonObject1.optString("category_id")));
                productSetter.setProduct_name(jsonObject1.optString("product_name"));
                productSetter.setDescription(jsonObject1.optString("description"));

                productSetter.setBarcodeData(jsonObject1.optString("barcode"));
                if (jsonObject1.optString("gst_id").equalsIgnoreCase(""))
                    productSetter.setGstId(0);
                else
                    productSetter.setGstId(Integer.parseInt(jsonObject1.optString("gst_id")));
                if (jsonObject1.optString("unit_id").equalsIgnoreCase(""))
                    productSetter.setUnitId(0);
                else
                    productSetter.setUnitId(Integer.parseInt(jsonObject1.optString("unit_id")));
                // The rate read from "gst" is overwritten below by "gst_rate", which also becomes
                // 0 when empty.
                if (jsonObject1.optString("gst").equalsIgnoreCase(""))
                    productSetter.setGstRate(0);
                else
                    productSetter.setGstRate(Double.parseDouble(jsonObject1.optString("gst")));
                // The price is normalised through Double, so "10" is stored as "10.0".
                if (jsonObject1.optString("price").equalsIgnoreCase(""))
                    productSetter.setPrice("0");
                else
                    productSetter.setPrice("" + Double.parseDouble(jsonObject1.optString("price")));
                if (jsonObject1.optString("quantity").equalsIgnoreCase(""))
                    productSetter.setQuantity("0");
                else
                    productSetter.setQuantity(jsonObject1.optString("quantity"));
                productSetter.setDisplayType(Integer.parseInt(jsonObject1.optString("display_type")));
                productSetter.setActiveEnabled(jsonObject1.optString("active").equalsIgnoreCase("1") ? true : false);
                productSetter.setPosEnabled(jsonObject1.optString("is_pos").equalsIgnoreCase("1") ? true : false);
                productSetter.setCategory_name(jsonObject1.optString("category_name"));
                ArrayList<CategorySetter> list = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{productSetter.getCategory_name() + ""}, null, null, null, null);
                if (list.size() != 0) {
                    productSetter.setCategoryColor(list.get(0).getCategory_color());
                } else {
                    productSetter.setCategoryColor("#DC3F51B5");
                }
                productSetter.setMixed(jsonObject1.optString("is_mixed").equalsIgnoreCase("1") ? true : false);
                productSetter.setAddOn(jsonObject1.optString("is_add_on").equalsIgnoreCase("1") ? true : false);
                productSetter.setGstInclusive(jsonObject1.optString("is_gst_inclusive").equalsIgnoreCase("1") ? true : false);
                // This product's add-ons are inserted straight from the same JSON object.
                setAddOnFromJson(jsonObject1);
                if (jsonObject1.optString("gst_rate").equalsIgnoreCase(""))
                    productSetter.setGstRate(0);
                else
                    productSetter.setGstRate(Double.parseDouble(jsonObject1.optString("gst_rate")));
                if (jsonObject1.optString("non_gst_price").equalsIgnoreCase(""))
                    productSetter.setNonGstPrice(0);
                else
                    productSetter.setNonGstPrice(Double.parseDouble(jsonObject1.optString("non_gst_price")));
                if (jsonObject1.optString("gst_price").equalsIgnoreCase(""))
                    productSetter.setGstPrice(0);
                else
                    productSetter.setGstPrice(Double.parseDouble(jsonObject1.optString("gst_price")));
                GstSetter cdd = fetchGstDetails();
                double productPrice = 0;
                try {
                    productPrice = Double.parseDouble(productSetter.getPrice());
                } catch (Exception e) {

                }
                // A GST amount equal to the rate is taken to be a rate and recomputed from the
                // price: price 230 with both at 15 gives 230 - 230/1.15 = 30 when inclusive, else
                // 230 × 0.15 = 34.5. Otherwise the server amount is kept.
                double gstCalculated = productSetter.getGstPrice();
                if (gstCalculated == productSetter.getGstRate()) {
                    gstCalculated = (gstCalculated / 100);
                    if (cdd.isGstStatus() && cdd.isInclusiveStatus()) {
                        gstCalculated = productPrice - (productPrice / (1 + gstCalculated));
                        productSetter.setGstPrice(gstCalculated);
                    } else {
                        gstCalculated = productPrice * gstCalculated;
                        productSetter.setGstPrice(gstCalculated);
                    }
                }
                // The price without GST and the inclusive flag are then recomputed from the local
                // GST settings, as calculateGst does for form saves.
                if (cdd.isGstStatus()) {
                    if (cdd.isInclusiveStatus()) {
                        productSetter.setGstInclusive(true);
                        productPrice = productPrice - gstCalculated;
                        productSetter.setNonGstPrice(productPrice);
                    } else {
                        productSetter.setGstInclusive(false);
                        productSetter.setNonGstPrice(productPrice);
                    }
                } else {
                    productSetter.setNonGstPrice(productPrice);
                }
                productSetter.setUnitName(jsonObject1.optString("unit_name"));
                productSetter.setImageLink(jsonObject1.optString("product_image"));
                // A missing or -1 drag position gives a POS product the next free slot and leaves
                // others at -1; any other value is used as sent.
                if (jsonObject1.optString("drag_pos").equalsIgnoreCase("") || jsonObject1.optString("drag_pos").equalsIgnoreCase("-1")) {
                    if(productSetter.isPosEnabled()) {
                        productSetter.setDragPosition(setDragPosition1());
                    }else{
                        productSetter.setDragPosition(-1);
                    }
                }
                else {
                    productSetter.setDragPosition(Integer.parseInt(jsonObject1.optString("drag_pos")));
                }

                // An empty self position is reset to -1 so setSelfPosition assigns one, searching
                // among products of the form's categoryId.
                if (jsonObject1.optString("self_pos").equalsIgnoreCase("")) {
                    productSetter.setSelfPosition(-1);
                    productSetter.setSelfPosition(setSelfPosition(productSetter).getSelfPosition());
                } else
                    productSetter.setSelfPosition(Integer.parseInt(jsonObject1.optString("self_pos")));

                // productSetters collects the rows in the form's category, or every row when no
                // category is chosen.
                if (categoryId != -1) {
                    if (productSetter.getCategoryId() == categoryId) {
                        productSetters.add(productSetter);
                    }
                } else {
                    productSetters.add(productSetter);
                }
                ((BaseProductActivity) mContext).databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
            }
        }

        // Saving continues here once the listing has been applied (or kept back for pending
        // offline changes), so the local duplicate and barcode checks see the server's rows or
        // the pending ones.
        onSaveButton();
    }

    /**
     * Inserts each add-on entry of one product; a bad number ends that product's add-ons but is
     * caught, so the listing import goes on.
     */
    private void setAddOnFromJson(JSONObject json) {
        try {
            JSONArray addOns = json.optJSONArray("add_on_products");
            if (addOns != null && addOns.length() != 0) {
                for (int i = 0; i < addOns.length(); i++) {
                    JSONObject jsonObject1 = addOns.optJSONObject(i);
                    if (jsonObject1 != null) {
                        AddOnSetter addOnSetter = new AddOnSetter();
                        addOnSetter.setProductId(Integer.parseInt(String.valueOf(jsonObject1.optString("product_id"))));
                        addOnSetter.setAddOnId(Integer.parseInt(String.valueOf(jsonObject1.optString("add_on_product_id"))));
                        addOnSetter.setAddOnName(String.valueOf(jsonObject1.optString("add_on_product_name")));
                        databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.INSERT_ADDON);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the next offline id: one saved count for every category and product, counted down from
     * Integer.MAX_VALUE, so no two offline rows share an id and none meets an id the server gives
     * (those count up from 1).
     */
    private int getRandomId() {
        // With the stored counter at 5, the counter becomes 6 and the id returned is 2147483647 -
        // 5 = 2147483642.
        int taken = preferences.getInt(ConstantValue.OFFLINE_IDS);
        preferences.putInt(ConstantValue.OFFLINE_IDS, taken + 1);
        return Integer.MAX_VALUE - taken;
    }

    /**
     * Opens AddOnCatSelection for the server id or, for a new product, the offline id, with
     * request code 1 so onActivityResult reloads the list.
     */
    void showAddOnSelection() {
        Intent intent = new Intent(getActivity(), AddOnCatSelection.class);
        intent.putExtra("productId", productId < 0 ? offlineProductId : productId);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows a bottom sheet with the given title and text, its peek height taken from the
     * dimension300dp resource; the close button dismisses it.
     */
    private void showAddOnInfo(String title, CharSequence msg) {
        View view = getLayoutInflater().inflate(R.layout.dialog_info_addon, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.dimension300dp));
        bottomSheetDialog.show();
        ((TextView) view.findViewById(R.id.tvAddOnTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvAddOnInfo)).setText(msg);
        view.findViewById(R.id.btAddOnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Only request code 1 (add-on selection) is handled: add-ons are reloaded from the database
     * under the same id the selection used, and the count label is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getAddOns(productId < 0 ? offlineProductId : productId);
            btAddOn.setText("ADD ON(" + addOnSetters.size() + ")");
        }
    }

}
