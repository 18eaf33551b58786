/*
 * Checks that sales, category and product changes made while the network is down reach the test
 * server once it returns, and that a till set up again gets those sales back. Each test switches
 * the network with network(), which changes the active network and tells each registered callback,
 * then calls runServices() to run the services the app started until the data shows the sync has
 * finished. The results are checked against the local database (db) and against the test server's
 * tables (app.server.state). setUp opens a signed-in till and runs any services that opening it
 * started, so every test begins with no services waiting.
 */
package com.nz.appos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nz.appos.background.BackParsingIntentService;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.database.DatabaseHelper.ModelType;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.WSConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Work done with the network off goes to the server when it returns (MainApplication's
 * network callback, NetworkStatusReceiver, OfflineService), and a fresh till gets it back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    /**
     * Holds the running app and its test server; tearDown stops it after each test.
     */
    private AppRunner app;
    /**
     * The till activity from openTill; the first test replaces it when it sets the till up again.
     */
    private Activity main;
    private DatabaseHelper db;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        main = app.openTill();
        // The same DatabaseHelper the app writes to, so rows the tests insert are the rows the
        // sync reads.
        db = ((MainApplication) main.getApplication()).getDatabaseHelper();
        prefs = new Preferences().getInstance(main);
        // The condition is already true, so this only runs the services that opening the till
        // started, and none of them is left over for a test.
        runServices(() -> true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The network goes as Android reports it: the active network changes, the default callback is told. */
    private void network(boolean on) {
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi NetworkInfo counts as online; null means there is no active network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The callbacks are copied first, so a callback that registers or unregisters while it is
        // being told does not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (on) {
                callback.onAvailable(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI));
            } else {
                callback.onLost(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI));
            }
        }
        // Runs the work the callbacks posted to the main thread, such as starting the upload
        // service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app starts, as Android would, until the condition holds. */
    private void runServices(BooleanSupplier done) throws Exception {
        // Each pass runs every service started so far, including those started by a service
        // handled in the same pass, and then checks the condition.
        AppRunner.waitUntil(() -> {
            Intent started;
            while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
                // OfflineService intents run OfflineService; any other started service is run as
                // BackParsingIntentService.
                if (started.getComponent().getClassName().equals(OfflineService.class.getName())) {
                    Robolectric.buildIntentService(OfflineService.class, started).create().handleIntent();
                } else {
                    Robolectric.buildIntentService(BackParsingIntentService.class, started).create().handleIntent();
                }
            }
            return done.getAsBoolean();
        });
    }

    /** A cash sale of one Coffee as a finished sale is left: done, not synced, with its line. */
    private void sale(String number) {
        TransactionItemSetter sale = new TransactionItemSetter();
        sale.setTransactionNo(number);
        sale.setDate("17-12-2025");
        sale.setTime("10:15 AM");
        sale.setGatewayRefNo("GW-7");
        sale.setTransactionMode(1);
        sale.setCountryCode(1);
        sale.setTipAmount("0");
        sale.setGst(0.68);
        sale.setExcGst(4.50);
        // The amounts add up: 4.50 excluding GST plus 0.68 GST is 5.18, and the sale is fully
        // paid.
        sale.setTotalAmount(5.18);
        sale.setPaidAmount(5.18);
        // Done and processed but never marked synced, so the next sync has to upload it.
        sale.setTransactionDone(true);
        sale.setTransactionProcessed(true);
        db.insertData(sale, ModelType.TRANSACTIONS);
        TaxInvoiceItemSetter line = new TaxInvoiceItemSetter();
        line.setProductId(1);
        line.setGroupId(1);
        line.setmItemName("Coffee");
        line.setEach("4.50");
        line.setmQuantity("1");
        line.setmTotal("5.18");
        // The invoice line is linked to its sale only through the transaction number.
        line.setTransactionNo(number);
        db.insertData(line, ModelType.INVOICE_ITEM_INSERT);
    }

    private List<TransactionItemSetter> sales() {
        // Every stored transaction, in the order the database returns them; the tests read index 0
        // as the first sale inserted.
        return (List<TransactionItemSetter>) db.getData(ModelType.TRANSACTIONS, null, null, null, null, null, null, null);
    }

    private CategorySetter category(String name) {
        List<CategorySetter> found = (List<CategorySetter>) db.getData(ModelType.CATEGORY_DETAILS, null, "ct_name=?", new String[]{name}, null, null, null, null);
        // The first row with that name, or null once the row is gone, which the deletion test
        // waits for.
        return found.isEmpty() ? null : found.get(0);
    }

    private ProductSetter product(String name) {
        List<ProductSetter> found = (List<ProductSetter>) db.getData(ModelType.PRODUCT_DETAILS, null, "name=?", new String[]{name}, null, null, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void workDoneOfflineReachesTheServerWhenTheNetworkReturnsAndAFreshTillGetsItBack() throws Exception {
        network(false);
        sale("1001T1-1");
        Activity categories = AppRunner.start(new Intent(main, BaseCategoryActivity.class));
        AppRunner.click(categories, R.id.btn_add);
        AppRunner.type(categories, R.id.edt_category_name, "Bakery");
        AppRunner.click(categories, R.id.btn_save);
        // Status 1 marks a category added while offline that the server has not yet received.
        assertEquals(1, category("Bakery").getStatus());

        network(true);
        // Both uploads have to finish: the sale is marked synced and the category's status drops
        // to 0.
        runServices(() -> sales().get(0).isSynced() && category("Bakery").getStatus() == 0);
        JSONObject sold = app.server.state.find("txn", "txn_no", "1001T1-1");
        // The server keeps the sale's invoice lines in its invoice_items array.
        assertEquals("Coffee", sold.getJSONArray("invoice_items").getJSONObject(0).optString("item_name"));
        assertNotNull(app.server.state.find("category", "name", "Bakery"));

        // With both flags cleared, openTill goes through sign-in and store selection again, the
        // way a new till is set up.
        prefs.putBoolean("log_in_status", false);
        prefs.putBoolean("store_selection", false);
        main = app.openTill();
        // Waits until the restore has put the transactions back.
        runServices(() -> !sales().isEmpty());
        TransactionItemSetter restored = sales().get(0);
        assertEquals("1001T1-1", restored.getTransactionNo());
        assertEquals("17-12-2025", restored.getDate());
        assertEquals("10:15 AM", restored.getTime());
        assertEquals("GW-7", restored.getGatewayRefNo());
        assertEquals(5.18, restored.getTotalAmount(), 1e-9);
        assertTrue(restored.isSynced());
        List<TaxInvoiceItemSetter> lines = (List<TaxInvoiceItemSetter>) db.getData(ModelType.INVOICE_ITEM_INSERT, null,
                "transaction_no=?", new String[]{"1001T1-1"}, null, null, null, null);
        assertEquals("Coffee", lines.get(0).getmItemName());
        // The invoice counter continues after the restored sale, so 1001T1-1 is followed by
        // 1001T1-2.
        assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
        assertNotNull(category("Bakery"));
    }

    @Test
    public void newCategoryAndItsProductTakeTheServersIds() throws Exception {
        network(false);
        CategorySetter bakery = new CategorySetter();
        // The local ids 2100 and 2101 are only used until the sync; the product refers to its
        // category by the local id.
        bakery.setCategoryId(2100);
        bakery.setCategory_name("Bakery");
        bakery.setCategory_color("#DC3F51B5");
        bakery.setActiveEnabled(true);
        bakery.setPosButtonEnabled(true);
        bakery.setStatus(1);
        db.insertData(bakery, ModelType.CATEGORY_DETAILS);
        ProductSetter scone = new ProductSetter();
        scone.setProductId(2101);
        scone.setCategoryId(2100);
        scone.setCategory_name("Bakery");
        scone.setProduct_name("Scone");
        scone.setPrice("4.00");
        scone.setStatus(1);
        db.insertData(scone, ModelType.PRODUCT_DETAILS);

        network(true);
        // The product's status reaching 0 means its category was synced first, because the product
        // is sent with the category's new server id.
        runServices(() -> product("Scone").getStatus() == 0);
        String categoryId = app.server.state.find("category", "name", "Bakery").optString("category_id");
        JSONObject served = app.server.state.find("product", "product_name", "Scone");
        assertEquals(categoryId, served.optString("category_id"));
        // The category's local id is replaced by the id the server gave it.
        assertEquals(categoryId, "" + category("Bakery").getCategoryId());
        assertEquals(0, category("Bakery").getStatus());
        assertEquals(served.optString("id_product"), "" + product("Scone").getProductId());
        // The product's category id is rewritten as well, so the link between the two rows
        // survives the id change.
        assertEquals(categoryId, "" + product("Scone").getCategoryId());
    }

    @Test
    public void deletionsMadeOfflineAreMadeOnTheServerThenHere() throws Exception {
        network(false);
        CategorySetter snacks = category("Snacks");
        // Status 3 marks the category as deleted, waiting to be removed on the server.
        snacks.setStatus(3);
        db.insertData(snacks, ModelType.CATEGORY_DETAILS_WITH_WHERE);
        // Chips is removed from the local table directly instead of being marked 3, and the server
        // is still checked for it below.
        db.deleteRow(product("Chips"), ModelType.PRODUCT_DETAILS_WITH_WHERE);
        for (String name : new String[]{"Coffee", "Tea"}) {
            ProductSetter product = product(name);
            product.setStatus(3);
            db.insertData(product, ModelType.PRODUCT_DETAILS_WITH_WHERE);
        }

        network(true);
        // The marked rows are only removed locally once the server has confirmed the deletion.
        runServices(() -> category("Snacks") == null && product("Coffee") == null && product("Tea") == null);
        assertNull(app.server.state.find("category", "name", "Snacks"));
        assertNull(app.server.state.find("product", "product_name", "Chips"));
        assertNull(app.server.state.find("product", "product_name", "Coffee"));
        assertNull(app.server.state.find("product", "product_name", "Tea"));
        // Drinks was not touched, so it must still be on the server.
        assertNotNull(app.server.state.find("category", "name", "Drinks"));
    }

    /** A sale made while the upload is under way is left for the next sync, not marked synced unsent. */
    @Test
    public void aSaleMadeDuringTheUploadWaitsForTheNextSync() throws Exception {
        network(false);
        sale("1001T1-1");
        network(true);
        // the upload is sent; called directly, not through handleIntent, so its reply waits on the main looper
        Intent upload = shadowOf(main.getApplication()).getNextStartedService();
        // onHandleIntent is called directly and the main looper is not run, so the upload has been
        // sent but its reply has not been handled yet.
        Robolectric.buildIntentService(OfflineService.class, upload).create().get().onHandleIntent(upload);
        // This sale is stored after the upload was sent, so it is not part of that upload.
        sale("1001T1-2");
        // Handling the reply marks only the sale that was sent.
        runServices(() -> sales().get(0).isSynced());
        assertFalse(sales().get(1).isSynced());
        assertNull(app.server.state.find("txn", "txn_no", "1001T1-2"));

        network(false);
        // Turning the network off and on again starts the next sync, which carries the second
        // sale.
        network(true);
        runServices(() -> sales().get(1).isSynced());
        assertNotNull(app.server.state.find("txn", "txn_no", "1001T1-2"));
    }

    /** The server can't be reached when the network returns; the sale waits for the next return. */
    @Test
    public void aFailedUploadLeavesTheSaleUnsyncedUntilTheNetworkReturnsAgain() throws Exception {
        network(false);
        sale("1001T1-1");
        // _BASE_URL is static, so the test keeps the original value to put it back afterwards.
        String server = WSConstants._BASE_URL;
        WSConstants._BASE_URL = "http://127.0.0.1:1/";
        network(true);
        // The connection fails, and the sale must stay unsynced with nothing stored on the server.
        runServices(() -> true);
        assertFalse(sales().get(0).isSynced());
        assertTrue(app.server.state.table("txn").isEmpty());

        WSConstants._BASE_URL = server;
        network(false);
        // The network coming back again retries the upload, this time with the real base URL.
        network(true);
        runServices(() -> sales().get(0).isSynced());
        assertNotNull(app.server.state.find("txn", "txn_no", "1001T1-1"));
    }
}
