/*
 * Starts the Welcome activity under Robolectric, on preferences and database rows that
 * storeSelected writes as if a store had been chosen. The tests then exercise the sale screen:
 * category keys, product tiles, keypad, tip, discount, add-on and quantity sheets, undo, park,
 * scan and logout. Helpers find views and the pages hosted inside the PosModeFragment, and each
 * click is followed by idling the main looper so posted work runs before assertions. Results are
 * read both from the screen's TextViews and from the invoice, transaction and add-on tables
 * through DatabaseHelper. The last test points WSConstants at a local BackendServer and runs
 * queued OfflineService intents by hand.
 */
package com.nz.appos.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.nz.appos.AppRunner;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.database.DatabaseHelper.ModelType;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.gst.GstRateItem;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.posmode.FragmentInventory;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.posmode.TaxPosFragment;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.WSConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import backend.BackendServer;

/**
 * The main screen as store selection leaves it (prefs, catalogue tables), one test a job; GST is
 * on and exclusive at 15%.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The invoice every test starts on; parking moves the till to the next number, 1001T1-2.
     */
    private static final String INVOICE = "1001T1-1";
    private Welcome welcome;
    private DatabaseHelper db;
    private Preferences prefs;

    /**
     * Runs before any activity exists; each test calls open() or buildActivity itself, so a test
     * may change these rows first, as the inclusive GST test does.
     */
    @Before
    public void storeSelected() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        prefs = new Preferences().getInstance(app);
        prefs.putBoolean("log_in_status", true);
        prefs.putBoolean("store_selection", true);
        prefs.putBoolean("help", true);
        prefs.putInt("store_id", 1);
        prefs.putString("TILL_NO", "1");
        prefs.putString("company_id", "1001");
        prefs.putString("user_id", "1");
        prefs.putString("current_invoice_no", INVOICE);
        prefs.putString("invoice_no", INVOICE);
        db = app.getDatabaseHelper();
        // GST on and exclusive; the 15% slab inserted next is the rate the products carry.
        gst(false);
        GstRateItem slab = new GstRateItem(15.0, true);
        slab.setSlabId(1);
        db.insertData(slab, ModelType.GST_SLAB_INSERT);
        // Unit 1 is the default, since unit() sets the first flag only for id 1. Apples use unit
        // 2, Kilogram, which has popUp set, and tapping Apples opens the quantity sheet in the
        // add-on test.
        unit(1, "One unit", "Unit", false);
        unit(2, "Kilogram", "Kg", true);
        category(1, "Drinks", 0);
        category(2, "Snacks", 1);
        // Positions order the tiles as Coffee 0, Tea 1, Chips 2, Apples 3. So tapTile(2) is Chips:
        // 2.00 plus 15% gives 2.30. Milk, at position 4, is the add-on.
        product(1, 1, "Coffee", "4.00", 0, 1, false);
        product(2, 1, "Tea", "3.00", 1, 1, false);
        product(3, 2, "Chips", "2.00", 2, 1, false);
        product(4, 2, "Apples", "3.00", 3, 2, false);
        product(5, 1, "Milk", "0.60", 4, 1, true);
        // Links Milk (product 5) to Coffee (product 1), so tapping Coffee opens the add-on sheet.
        AddOnSetter milk = new AddOnSetter();
        milk.setProductId(1);
        milk.setAddOnId(5);
        milk.setAddOnName("Milk");
        db.insertData(milk, ModelType.INSERT_ADDON);
    }

    private void gst(boolean inclusive) {
        // Stored as a GST_UPDATE row; calling it again with true switches the tax to inclusive.
        db.insertData(new GstSetter(true, inclusive), ModelType.GST_UPDATE);
    }

    private void unit(int id, String name, String shortName, boolean popUp) {
        UnitItem unit = new UnitItem(id == 1, popUp, name);
        unit.setShortName(shortName);
        unit.setUnitId(id);
        db.insertData(unit, ModelType.UNIT_ITEM_INSERT);
    }

    private void category(int id, String name, int position) {
        CategorySetter category = new CategorySetter();
        category.setCategoryId(id);
        category.setCategory_name(name);
        // Drinks is #FF5722 and Snacks #4CAF50; the first test reads them back as key colours
        // 0xFFFF5722 and 0xFF4CAF50.
        category.setCategory_color(id == 1 ? "#FF5722" : "#4CAF50");
        category.setCategoryPosition(position);
        db.insertData(category, ModelType.CATEGORY_DETAILS);
    }

    /** Priced as product listing stores them: GST on top of the price (exclusive). */
    private void product(int id, int categoryId, String name, String price, int position, int unitId, boolean addOn) {
        ProductSetter product = new ProductSetter();
        product.setProductId(id);
        product.setCategoryId(categoryId);
        product.setCategory_name(categoryId == 1 ? "Drinks" : "Snacks");
        product.setProduct_name(name);
        product.setPrice(price);
        product.setNonGstPrice(Double.parseDouble(price));
        // Stores the GST amount as 15% of the price: Chips at 2.00 gives 0.30, and Tea at 3.00
        // gives 0.45.
        product.setGstPrice(Double.parseDouble(price) * 0.15);
        product.setGstRate(15);
        product.setDragPosition(position);
        product.setSelfPosition(position);
        product.setDisplayType(0);
        product.setUnitId(unitId);
        // Only Chips has a barcode: the value the scan test hands back.
        product.setBarcodeData(name.equals("Chips") ? "9400001" : "");
        product.setActiveEnabled(true);
        // Add-ons are stored with POS disabled but active; the products tapped as tiles are the
        // four with positions 0 to 3.
        product.setPosEnabled(!addOn);
        product.setAddOn(addOn);
        db.insertData(product, ModelType.PRODUCT_DETAILS);
    }

    private void open() {
        // setup runs create, start and resume; idling afterwards runs the work the fragments
        // posted while starting.
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, so a click's posted effects land before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T page(Class<T> type) {
        // The pages are child fragments of the PosModeFragment in main_container, so the lookup
        // goes through its child fragment manager and returns the first fragment of the given
        // type.
        PosModeFragment pos = (PosModeFragment) welcome.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment fragment : pos.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private void press(int... ids) {
        for (int id : ids) {
            welcome.findViewById(id).performClick();
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) welcome.findViewById(id)).getText().toString();
    }

    private void tapTile(int position) {
        // Uses adapter positions, which follow the products' drag positions here. The view holder
        // must already be laid out, so this works only after open().
        page(FragmentInventory.class).recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private ArrayList<TaxInvoiceItemSetter> lines(String invoice) {
        // The invoice lines of one transaction, ordered by primery_id, so get(0) is the first line
        // added.
        return (ArrayList<TaxInvoiceItemSetter>) db.getData(ModelType.INVOICE_ITEM_INSERT, null, "transaction_no=?",
                new String[]{invoice}, null, null, "primery_id", null);
    }

    private static int keyColour(RecyclerView keys, int position) {
        // Each key's background is a StateListDrawable; its drawable at index 1 is read as a
        // GradientDrawable, and that fill colour is returned.
        StateListDrawable key = (StateListDrawable) keys.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_key1).getBackground();
        return ((GradientDrawable) key.getStateDrawable(1)).getColor().getDefaultColor();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void mainScreenShowsKeysGridKeypadEmptyInvoiceAndLogsOut() {
        open();
        ((androidx.viewpager.widget.ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        // Page 2 of the pager was selected just above so the key list is shown; it has two keys
        // for the two categories, Drinks at position 0.
        RecyclerView keys = welcome.findViewById(R.id.key_listview);
        assertEquals(2, keys.getAdapter().getItemCount());
        assertEquals(0xFF4CAF50, keyColour(keys, 1));
        assertEquals(0xFFFF5722, keyColour(keys, 0));
        View tile = page(FragmentInventory.class).recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Coffee", ((TextView) tile.findViewById(R.id.tv_grid_title)).getText().toString());
        assertEquals("0.00", text(R.id.tv_total_val));
        assertEquals("$0.00", text(R.id.tv_outstanding_val));
        assertEquals(0, page(TaxPosFragment.class).getInvoiceMap().size());

        // Logging out through the confirm dialog's positive button clears the login flag, empties
        // the product table and starts LoginActivity.
        shadowOf(welcome).clickMenuItem(R.id.menu_logout);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, prefs.getBoolean("log_in_status"));
        assertEquals(0, db.getRowCount("product"));
        assertEquals("com.nz.appos.startpoint.LoginActivity", shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryKeyFiltersTheGridAfterThePausedScreenComesBack() {
        // Taking the controller through pause, stop, restart, start and resume checks that the
        // category keys still filter the grid once the screen returns.
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        welcome = controller.get();
        controller.pause().stop().restart().start().resume();
        idle();
        ((androidx.viewpager.widget.ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        RecyclerView keys = welcome.findViewById(R.id.key_listview);
        // Key 1 is Snacks, so the grid should show Chips and no Coffee.
        keys.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_key1).performClick();
        idle();
        StringBuilder shown = new StringBuilder();
        RecyclerView grid = page(FragmentInventory.class).recyclerView;
        // Reads only attached grid children, which is enough for the two Snacks tiles.
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_grid_title)).getText()).append(' ');
        }
        assertTrue(shown.toString(), shown.toString().contains("Chips") && !shown.toString().contains("Coffee"));
    }

    @Test
    public void tappedProductBecomesALineWithExclusiveGst() {
        open();
        // Tile 2 is Chips: 2.00 plus 0.30 GST gives a 2.30 line, and the transaction row carries
        // the same GST and total.
        tapTile(2);
        assertEquals("2.30", lines(INVOICE).get(0).getmTotal());
        assertEquals("$2.30", text(R.id.tv_outstanding_val));
        TransactionItemSetter transaction = ((ArrayList<TransactionItemSetter>) db.getData(ModelType.TRANSACTIONS, null,
                "transaction_no=?", new String[]{INVOICE}, null, null, null, null)).get(0);
        assertEquals(0.30, transaction.getGst(), 0.001);
        assertEquals(2.30, transaction.getTotalAmount(), 0.001);

        // A tip of 1 and a discount of 0.30 take the outstanding amount from 2.30 to 3.00 (2.30 +
        // 1.00 − 0.30).
        press(R.id.tvTip);
        Dialog tip = ShadowDialog.getLatestDialog();
        ((EditText) tip.findViewById(R.id.edt_value)).setText("1");
        click(tip, R.id.dialogAction);
        press(R.id.tvDiscount);
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.edt_value)).setText("0.30");
        click(discount, R.id.dialogAction);
        assertEquals("$3.00", text(R.id.tv_outstanding_val));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsInvoiceBesideTheProducts() {
        open();
        tapTile(2);
        assertEquals("$2.30", text(R.id.tv_outstanding_val));
        assertEquals(2, ((RecyclerView) welcome.findViewById(R.id.key_listview)).getAdapter().getItemCount());
    }

    @Test
    public void inclusiveGstIsPartOfThePrice() {
        // Switches to inclusive before open. Product 2, Tea, has its stored GST recomputed as the
        // share inside 3.00: 3.00 − 3.00 / 1.15 ≈ 0.39. It is written back with
        // PRODUCT_DETAILS_WITH_WHERE.
        gst(true);
        ProductSetter coffee = ((ArrayList<ProductSetter>) db.getData(ModelType.PRODUCT_DETAILS, null, "product_id=?", new String[]{"2"}, null, null, null, null)).get(0);
        coffee.setGstPrice(3.00 - 3.00 / 1.15);
        db.insertData(coffee, ModelType.PRODUCT_DETAILS_WITH_WHERE);
        open();
        // Tile 1 is Tea; with inclusive pricing the line stays at 3.00, and the GST total is about
        // 0.39.
        tapTile(1);
        assertEquals("3.00", lines(INVOICE).get(0).getmTotal());
        assertEquals(0.39, page(TaxPosFragment.class).getGstTotal(), 0.005);
    }

    @Test
    public void addOnsAndQuantityComeFromTheSheet() {
        open();
        // Chips first (2.30), then Coffee, whose linked add-on brings up the sheet.
        tapTile(2);
        tapTile(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView addOns = sheet.findViewById(R.id.recyclerAddOn);
        // The sheet's list is laid out by hand so its first row, Milk, has a view holder to click.
        addOns.measure(0, 0);
        addOns.layout(0, 0, 500, 500);
        View check = addOns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkAddOn);
        check.setPressed(true);
        check.performClick();
        click(sheet, R.id.tvOk);
        // Add-on rows are keyed by their parent line's group id; index 1 is the Coffee line.
        long group = lines(INVOICE).get(1).getGroupId();
        ArrayList<TaxInvoiceItemSetter> milk = (ArrayList<TaxInvoiceItemSetter>) db.getData(ModelType.GET_ADDON_INVOICE, null,
                "transaction_no=? AND group_item_id=?", new String[]{INVOICE, "" + group}, null, null, null, null);
        // Milk at 0.60 plus 15% is 0.69. Outstanding is Chips 2.30 + Coffee 4.60 + Milk 0.69 =
        // 7.59.
        assertEquals("0.69", milk.get(0).getmTotal());
        assertEquals("$7.59", text(R.id.tv_outstanding_val));
        ExpandableListView list = welcome.findViewById(R.id.listInvoice);
        // Row 1 is the Coffee group. Clicking it opens InvoiceItemDialog, whose delete removes the
        // line and its add-on row, leaving Chips' 2.30.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        click(((DialogFragment) page(TaxPosFragment.class).getChildFragmentManager().findFragmentByTag("InvoiceItemDialog")).getDialog(), R.id.tvDelete);
        assertEquals(0, db.getRowCount("AddOn_Invoice_List"));
        assertEquals("$2.30", text(R.id.tv_outstanding_val));

        // Tile 3 is Apples in the Kilogram unit. Quantity 2 at 3.00 plus GST gives 2 × 3.45 =
        // 6.90.
        tapTile(3);
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edQty)).setText("2");
        click(sheet, R.id.tvOk);
        assertEquals("2.0", lines(INVOICE).get(1).getmQuantity());
        assertEquals("6.90", lines(INVOICE).get(1).getmTotal());
    }

    @Test
    public void scanAndSearchFindTheProduct() {
        open();
        // With camera scanning chosen, the scan button starts the zxing capture activity for a
        // result. That result is handed back by calling onActivityResult directly with Chips'
        // barcode.
        prefs.putString("Barcode_scanner_option", "CAMERA");
        press(R.id.btScan);
        Intent scan = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        welcome.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9400001"));
        idle();
        EditText search = welcome.findViewById(R.id.edt_search);
        search.setText("Tea");
        // Pressing Enter in the search field adds the product named by its text, Tea, as the
        // second line after the scanned Chips.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("Chips", lines(INVOICE).get(0).getmItemName());
        assertEquals("Tea", lines(INVOICE).get(1).getmItemName());
    }

    @Test
    public void keypadMultipliesFirstKeepsTwoDecimalsAndDiscounts() {
        open();
        // 3 + 2 × 3 shows 9.0, so multiplication is applied before addition.
        press(R.id.tv_three, R.id.tv_plus, R.id.tv_two, R.id.tv_multiply, R.id.tv_three);
        assertEquals("9.0", text(R.id.tv_total_val));
        // Typing 1.234 after clear-all shows 1.23; a third decimal is not kept.
        press(R.id.tv_clear_all, R.id.tv_one, R.id.tv_dot, R.id.tv_two, R.id.tv_three, R.id.tv_four);
        assertEquals("1.23", text(R.id.tv_total_val));

        tapTile(2);
        // After Chips (2.30), these keys leave 3 on the keypad, which the discount key adds as a
        // -3.00 line. Outstanding drops to 0.00, and the 0.70 by which 3.00 exceeds 2.30 shows as
        // change.
        press(R.id.tv_clear_all, R.id.tv_ten_add, R.id.tv_delete, R.id.tv_plus, R.id.tv_two, R.id.tv_discount);
        assertEquals("-3.00", lines(INVOICE).get(1).getmTotal());
        ExpandableListView list = welcome.findViewById(R.id.listInvoice);
        assertEquals("1\nDiscount\n$-3.00\n$0.00\n$-3.00\n", AppRunner.screenText(list.getChildAt(1)));
        assertEquals("$0.00", text(R.id.tv_outstanding_val));
        assertEquals("$0.70", text(R.id.tv_change_val));

        // 1 + 2 followed by fifty-add shows 53.0, which the discount key turns into a third line
        // of -53.00.
        press(R.id.tv_clear_all, R.id.tv_one, R.id.tv_plus, R.id.tv_two, R.id.tv_fifty_add);
        assertEquals("53.0", text(R.id.tv_total_val));
        press(R.id.tv_discount);
        assertEquals("-53.00", lines(INVOICE).get(2).getmTotal());
    }

    @Test
    public void linesAreEditedDeletedUndoneAndCleared() {
        open();
        tapTile(1);
        tapTile(2);
        ExpandableListView list = welcome.findViewById(R.id.listInvoice);
        // Sets the first line, Coffee, to quantity 2, giving 2 × 4.60 + 2.30 = 9.20.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Dialog edit = ((DialogFragment) page(TaxPosFragment.class).getChildFragmentManager().findFragmentByTag("InvoiceItemDialog")).getDialog();
        ((EditText) edit.findViewById(R.id.edQty)).setText("2");
        click(edit, R.id.tvUpdate);
        assertEquals("$9.20", text(R.id.tv_outstanding_val));

        // After one undo, one line is left. The third undo finds the invoice empty and shows the
        // toast.
        press(R.id.btUndo);
        assertEquals(1, lines(INVOICE).size());
        press(R.id.btUndo);
        press(R.id.btUndo);
        assertEquals("Invoice list is empty", ShadowToast.getTextOfLatestToast());

        tapTile(2);
        // A long click on clear-all empties the whole invoice, unlike the keypad clear used above.
        welcome.findViewById(R.id.tv_clear_all).performLongClick();
        idle();
        assertEquals(0, lines(INVOICE).size());
        assertEquals("$0.00", text(R.id.tv_outstanding_val));
    }

    @Test
    public void parkedInvoiceIsRestored() {
        open();
        tapTile(2);
        // Parking under the name Table 4 moves the till to the next invoice number and empties the
        // screen. Picking the parked row brings 1001T1-1 and its 2.30 back.
        press(R.id.tvPark);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edt_value)).setText("Table 4");
        click(name, R.id.dialogAction);
        assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
        assertEquals("$0.00", text(R.id.tv_outstanding_val));

        press(R.id.tvParked);
        RecyclerView parked = (RecyclerView) ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.parkedList);
        // The parked list is laid out by hand so its first row has a view holder.
        parked.measure(0, 0);
        parked.layout(0, 0, 500, 500);
        TextView row = parked.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertEquals(INVOICE + " - Table 4", row.getText().toString());
        row.performClick();
        idle();
        assertEquals(INVOICE, prefs.getString("current_invoice_no"));
        assertEquals("$2.30", text(R.id.tv_outstanding_val));
    }

    @Test
    public void processedSaleTakesNoMoreLines() {
        // A transaction row already marked processed for the current invoice makes a tile tap add
        // no line and show the already-processed dialog instead.
        TransactionItemSetter processed = new TransactionItemSetter();
        processed.setTransactionNo(INVOICE);
        processed.setTransactionProcessed(true);
        db.insertData(processed, ModelType.TRANSACTIONS);
        open();
        tapTile(2);
        assertEquals(0, lines(INVOICE).size());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString()
                .startsWith("Transaction is already processed"));
    }

    /**
     * DragEvent has no public constructor, so one is built through ReflectionHelpers with
     * ACTION_DROP and clip data holding the source position as an intent extra. The target's own
     * OnDragListener is read from View.mListenerInfo and called directly.
     */
    private static void drop(View target, int from) {
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mClipData", ClipData.newIntent("data", new Intent().putExtra("position", from)));
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(target, drop);
        idle();
    }

    @Test
    public void draggedKeysAndProductsReachTheBackend() throws Exception {
        // Port 0 lets the server pick a free port; its base URL goes into the static
        // WSConstants._BASE_URL that the app's requests use.
        BackendServer server = new BackendServer(0);
        WSConstants._BASE_URL = server.baseUrl();
        try {
            open();
            ((androidx.viewpager.widget.ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(2);
            idle();
            RecyclerView keys = welcome.findViewById(R.id.key_listview);
            // Dropping key 1 onto key 0 and tile 2 onto tile 0 moves Snacks and Chips to position
            // 0, as the local tables then show.
            drop(keys.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearDepartment), 1);
            drop(page(FragmentInventory.class).recyclerView.findViewHolderForAdapterPosition(0).itemView, 2);
            CategorySetter snacks = ((ArrayList<CategorySetter>) db.getData(ModelType.CATEGORY_DETAILS, null, "category_id=?", new String[]{"2"}, null, null, null, null)).get(0);
            assertEquals(0, snacks.getCategoryPosition());
            assertEquals(0, ((ArrayList<ProductSetter>) db.getData(ModelType.PRODUCT_DETAILS, null, "name=?", new String[]{"Chips"}, null, null, null, null)).get(0).getDragPosition());

            // Polls up to 200 times, about 20 ms apart, until the server has Coffee at drag_pos 1
            // and Drinks at position 1. Each pass runs any started service intent through
            // OfflineService by hand, since Robolectric records started services without running
            // them.
            for (int i = 0; i < 200 && !(server.state.find("product", "id_product", "1").optString("drag_pos").equals("1")
                    && server.state.find("category", "category_id", "1").optString("position").equals("1")); i++) {
                Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (push != null) {
                    Robolectric.buildIntentService(OfflineService.class, push).create().handleIntent();
                }
                Thread.sleep(20);
                idle();
            }
            // Both sides of each swap reach the server: the moved item takes position 0 and the
            // displaced one position 1.
            assertEquals("0", server.state.find("category", "category_id", "2").optString("position"));
            assertEquals("1", server.state.find("category", "category_id", "1").optString("position"));
            assertEquals("0", server.state.find("product", "id_product", "3").optString("drag_pos"));
            assertEquals("1", server.state.find("product", "id_product", "1").optString("drag_pos"));
        } finally {
            server.stop();
        }
    }
}
