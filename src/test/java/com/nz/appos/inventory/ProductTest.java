/*
 * Robolectric tests drive the product screens of a signed-in app. Each test opens the category
 * list first. Products are reached either through a category's form or through the full list that
 * allProducts opens. newProduct fills the add form, and edit opens a listed row, both on the
 * activity held in products. Online results are read from the server's state tables. Offline ones
 * are read from the local rows, where status 1, 2 and 3 mark a row added, edited or deleted for
 * the sync, and 0 a row that is in step with the server.
 */
package com.nz.appos.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.inventory.products.BaseProductActivity;
import com.nz.appos.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import backend.State;

/** Products of a category, online and offline, their image, barcode and add-ons. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    private AppRunner app;
    private Activity categories;
    /**
     * Set by allProducts or by the screen opened from a category; null until then, and edit and
     * newProduct both act on it.
     */
    private Activity products;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        Catalogue.signedIn(app);
        categories = Catalogue.open(BaseCategoryActivity.class);
        AppRunner.waitUntil(() -> Catalogue.row(categories, "Drinks") != null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void allProducts() throws Exception {
        products = Catalogue.open(BaseProductActivity.class);
        // Waiting for Coffee makes sure the list has loaded before the form or the rows are used.
        AppRunner.waitUntil(() -> Catalogue.row(products, "Coffee") != null);
    }

    private JSONObject serverProduct(String name) {
        return app.server.state.find("product", "product_name", name);
    }

    /** Fills the new-product form: name, category (from the picker), price, barcode. */
    private void newProduct(String name, String category, String price, String barcode) {
        AppRunner.click(products, R.id.btn_add);
        AppRunner.type(products, R.id.edt_product_name, name);
        AppRunner.click(products, R.id.edt_category);
        // The category picker opens as a dialog holding a list of category names.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // A row matches when its text begins with the category name. Every match is clicked,
            // so the last match in the list is the one chosen.
            if (AppRunner.screenText(list.getAdapter().getView(i, null, list)).startsWith(category)) {
                list.performItemClick(null, i, 0);
            }
        }
        AppRunner.type(products, R.id.edt_price, price);
        AppRunner.type(products, R.id.edt_barcode, barcode);
    }

    private void edit(String name) {
        Catalogue.click(Catalogue.row(products, name), R.id.btn_edit);
    }

    /**
     * Reads by the local name column; null when no row matches, otherwise the first match.
     */
    private ProductSetter local(String name) {
        List<ProductSetter> rows = (List<ProductSetter>) Catalogue.db().getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null, "name=?", new String[]{name}, null, null, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void categoryProductsListedAndOneAddedWithItsBarcode() throws Exception {
        // Products opened from a category's form show only that category: Tea and Coffee of
        // Drinks, not Chips of Snacks.
        Catalogue.click(Catalogue.row(categories, "Drinks"), R.id.btn_edit);
        AppRunner.click(categories, R.id.btn_open_products);
        products = AppRunner.next(categories);
        AppRunner.waitUntil(() -> Catalogue.row(products, "Tea") != null);
        assertNull(Catalogue.row(products, "Chips"));
        // The search keeps only names that match "TE", so Coffee is hidden; the clear icon shows
        // the whole list again.
        AppRunner.type(products, R.id.edt_search, "TE");
        assertNull(Catalogue.row(products, "Coffee"));
        AppRunner.click(products, R.id.imgClear);
        assertTrue(Catalogue.row(products, "Coffee") != null);

        newProduct("latte", "Drinks", "5.5", "9400001");
        AppRunner.click(products, R.id.btn_toggle_active);
        AppRunner.click(products, R.id.btn_toggle);
        AppRunner.click(products, R.id.btn_save);
        // Typed as "latte", listed as "Latte": the name is saved capitalised.
        AppRunner.waitUntil(() -> Catalogue.row(products, "Latte") != null);
        JSONObject latte = serverProduct("Latte");
        assertEquals("9400001", latte.optString("barcode"));
        // Category id "1" is Drinks, the category picked in the form.
        assertEquals("1", latte.optString("category_id"));
        assertEquals("5.5", latte.optString("price"));
        assertEquals("1", latte.optString("is_pos"));
    }

    @Test
    public void editedCopiedTwiceAndDeletedOnline() throws Exception {
        allProducts();
        edit("Tea");
        AppRunner.type(products, R.id.edt_price, "3.8");
        AppRunner.click(products, R.id.btn_save);
        // Waits for both the new price on the server and the reloaded list before the next action.
        AppRunner.waitUntil(() -> serverProduct("Tea").optString("price").equals("3.8") && Catalogue.row(products, "Tea") != null);

        Catalogue.click(Catalogue.row(products, "Coffee"), R.id.btn_copy);
        // The first copy of Coffee is named with an empty counter after "(Copy)_", and the second
        // copy with "2".
        AppRunner.waitUntil(() -> Catalogue.row(products, "Coffee(Copy)_") != null);
        Catalogue.click(Catalogue.row(products, "Coffee"), R.id.btn_copy);
        AppRunner.waitUntil(() -> Catalogue.row(products, "Coffee(Copy)_2") != null);
        // Copies are saved with is_pos "0", so they are not shown as POS buttons.
        assertEquals("0", serverProduct("Coffee(Copy)_2").optString("is_pos"));

        edit("Chips");
        Catalogue.tap(products, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        AppRunner.waitUntil(() -> serverProduct("Chips") == null && Catalogue.row(products, "Tea") != null);
        assertNull(Catalogue.row(products, "Chips"));
    }

    @Test
    public void aBarcodeInUseIsRefused() throws Exception {
        // The server's JSONObject is changed in place before the list loads, so Coffee already
        // carries this barcode when Mocha is saved.
        serverProduct("Coffee").put("barcode", "9400009");
        allProducts();
        newProduct("Mocha", "Drinks", "5", "9400009");
        AppRunner.click(products, R.id.btn_save);
        assertEquals("provide unique barcode value", ShadowToast.getTextOfLatestToast());
        // The refusal shows both a toast and an error on the barcode field, and nothing is sent to
        // the server.
        assertEquals("Please enter unique barcode/UID", ((EditText) products.findViewById(R.id.edt_barcode)).getError().toString());
        assertNull(serverProduct("Mocha"));
    }

    @Test
    public void offlineChangesStayHereMarkedForTheSync() throws Exception {
        allProducts();
        Catalogue.offline();
        // An empty barcode is accepted for a new product.
        newProduct("Scone", "Snacks", "4", "");
        AppRunner.click(products, R.id.btn_save);
        // Status 1 marks a product added offline.
        assertEquals(1, local("Scone").getStatus());

        edit("Tea");
        AppRunner.type(products, R.id.edt_price, "4.2");
        AppRunner.click(products, R.id.btn_save);
        // Offline, Tea's save is refused until its display type is changed, and the save button
        // stays enabled so the user can retry.
        assertEquals("Please use display type as Text only in offline mode.", ShadowToast.getTextOfLatestToast());
        assertTrue(products.findViewById(R.id.btn_save).isEnabled());
        ((Spinner) products.findViewById(R.id.spinnerDisplay)).setSelection(0);
        AppRunner.click(products, R.id.btn_save);
        assertEquals(2, local("Tea").getStatus());
        assertEquals("4.2", local("Tea").getPrice());

        edit("Tea");
        Catalogue.tap(products, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        // An offline delete keeps the row, with status 3 and its category, for the sync, but hides
        // it from the list.
        assertEquals(3, local("Tea").getStatus());
        assertEquals("Drinks", local("Tea").getCategory_name());
        assertNull(Catalogue.row(products, "Tea"));

        edit("Scone");
        Catalogue.tap(products, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        // A product added and deleted while offline is removed outright, with nothing left to
        // sync.
        assertNull(local("Scone"));
        // Nothing was sent while offline, so the server keeps Tea's seeded price.
        assertEquals("3.50", serverProduct("Tea").optString("price"));
    }

    /** Offline changes not yet synced stay here when a product is then saved online. */
    @Test
    public void offlineChangesOutlastAnOnlineSaveBeforeTheSync() throws Exception {
        allProducts();
        Catalogue.offline();
        newProduct("Scone", "Snacks", "4", "");
        AppRunner.click(products, R.id.btn_save);
        edit("Coffee");
        AppRunner.type(products, R.id.edt_price, "4.9");
        ((Spinner) products.findViewById(R.id.spinnerDisplay)).setSelection(0);
        AppRunner.click(products, R.id.btn_save);
        edit("Tea");
        Catalogue.tap(products, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);

        // Back online, before any sync has run.
        Catalogue.online();
        newProduct("Bagel", "Snacks", "3", "");
        AppRunner.click(products, R.id.btn_save);
        AppRunner.waitUntil(() -> serverProduct("Bagel") != null && Catalogue.row(products, "Bagel") != null);
        // The online save stores Bagel locally with status 0, under the id the server gave it.
        assertEquals(0, local("Bagel").getStatus());
        assertEquals(serverProduct("Bagel").optString("id_product"), "" + local("Bagel").getProductId());
        // The pending offline rows keep their statuses and values after the online save.
        assertEquals(1, local("Scone").getStatus());
        assertEquals("4.9", local("Coffee").getPrice());
        assertEquals(2, local("Coffee").getStatus());
        assertEquals(3, local("Tea").getStatus());
        assertNull(Catalogue.row(products, "Tea"));
    }

    /** Two products added offline within a second each keep their own row under their own id. */
    @Test
    public void productsAddedOfflineOneAfterTheOtherKeepTheirRows() throws Exception {
        allProducts();
        Catalogue.offline();
        newProduct("Bagel", "Snacks", "3", "");
        AppRunner.click(products, R.id.btn_save);
        newProduct("Scone", "Snacks", "4", "");
        AppRunner.click(products, R.id.btn_save);
        assertTrue(Catalogue.row(products, "Bagel") != null && Catalogue.row(products, "Scone") != null);
        // Each row gets its own local id, so the second save does not overwrite the first.
        assertNotEquals(local("Bagel").getProductId(), local("Scone").getProductId());
    }

    @Test
    public void pickedImageAndScannedBarcodeReachTheFormAndTheServer() throws Exception {
        // With the camera option, the barcode button opens the ZXing capture screen instead of
        // taking typed input.
        new Preferences().getInstance(AppRunner.context()).putString("Barcode_scanner_option", "CAMERA");
        allProducts();
        newProduct("Bagel", "Snacks", "3", "");
        ((Spinner) products.findViewById(R.id.spinnerDisplay)).setSelection(2);
        ShadowActivity shadow = shadowOf(products);
        AppRunner.click(products, R.id.imgEdit);
        // The image button starts an activity for a result. The test answers it with a content Uri
        // registered on the content resolver, so the app reads real PNG bytes from it.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/picture/7");
        shadowOf(products.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        AppRunner.click(products, R.id.imgBarcode);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // "SCAN_RESULT" is the extra in which ZXing returns the scanned text; the form shows it in
        // the barcode field.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9400002"));
        assertEquals("9400002", ((TextView) products.findViewById(R.id.edt_barcode)).getText().toString());

        AppRunner.click(products, R.id.btn_save);
        AppRunner.waitUntil(() -> serverProduct("Bagel") != null && Catalogue.row(products, "Bagel") != null);
        assertEquals("9400002", serverProduct("Bagel").optString("barcode"));
        // The picked image is uploaded, and the product keeps a URL under the server's images/
        // path; exactly one image row is stored.
        assertTrue(serverProduct("Bagel").optString("product_image").startsWith(app.server.baseUrl() + "images/"));
        assertEquals(1, app.server.state.table("image").size());
    }

    /** An add-on product ticked for a product is saved with it. */
    @Test
    public void addOnChosenForAProductIsSavedWithIt() throws Exception {
        // Milk is built from a copy of Tea's JSON, made by a string round trip so Tea's own row is
        // left unchanged. It gets id 9, is marked as an add-on and has a blank barcode.
        app.server.state.insert("product", new JSONObject(serverProduct("Tea").toString()).put("id_product", "9")
                .put("product_name", "Milk").put("is_add_on", "1").put("barcode", ""));
        allProducts();
        edit("Coffee");
        ShadowActivity shadow = shadowOf(products);
        AppRunner.click(products, R.id.btAddOn);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The add-on picker is started by hand from the captured intent; the test then plays its
        // result back to the form.
        Activity addOns = AppRunner.start(request.intent);
        android.widget.CheckBox milk = Catalogue.row(addOns, "Milk").findViewById(R.id.chkAddOn);
        milk.setPressed(true);
        milk.performClick();
        AppRunner.click(addOns, R.id.btClose);
        assertTrue(addOns.isFinishing());
        // Result code 1 with no data is delivered back, after which the button counts one chosen
        // add-on.
        shadow.receiveResult(request.intent, 1, null);
        assertEquals("ADD ON(1)", ((TextView) products.findViewById(R.id.btAddOn)).getText().toString());

        AppRunner.click(products, R.id.btn_save);
        // The add-on row is keyed by product_id "1", Coffee's id; the wait ends once the save has
        // stored it.
        AppRunner.waitUntil(() -> app.server.state.find("addon", "product_id", "1") != null);
        assertEquals("9", app.server.state.find("addon", "product_id", "1").optString("add_on_product_id"));
    }

    /**
     * Encodes a 4 by 4 ARGB bitmap as PNG, giving the picker bytes that decode as an image.
     */
    private static byte[] png() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
