/*
 * Robolectric tests drive the category screen of a signed-in app against the server that AppRunner
 * holds. Each test opens the category list and waits for the "Drinks" row. It then clicks and
 * types through the screens and checks either the server's state tables or the local database.
 * Online cases wait for the list to show the change before reading app.server.state. Offline
 * cases, after Catalogue.offline(), read the local rows through the helpers at the end and check
 * the status code each row keeps for the sync.
 */
package com.nz.appos.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.inventory.categories.BaseCategoryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The category manager, online through the server and offline in the local tables. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * A new runner for each test, stopped in tearDown, so no server state carries from one test to
     * the next.
     */
    private AppRunner app;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        Catalogue.signedIn(app);
        screen = Catalogue.open(BaseCategoryActivity.class);
        // Waiting for the seeded "Drinks" row makes sure the first load of the list is done before
        // a test clicks or asserts anything.
        AppRunner.waitUntil(() -> Catalogue.row(screen, "Drinks") != null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns null when the server has no category of that name; the deletion checks rely on this.
     */
    private JSONObject serverCategory(String name) {
        return app.server.state.find("category", "name", name);
    }

    /**
     * The row must already be listed, because the edit button is found on the row itself.
     */
    private void edit(String name) {
        Catalogue.click(Catalogue.row(screen, name), R.id.btn_edit);
    }

    @Test
    public void categoryAddedWithAColourIsListedFromTheServer() throws Exception {
        AppRunner.click(screen, R.id.btn_add);
        AppRunner.type(screen, R.id.edt_category_name, "bakery");
        AppRunner.click(screen, R.id.btn_select_color);
        ArrayList<View> swatch = new ArrayList<>();
        // The colour dialog's swatches are found by content description, which here is the colour
        // string itself; get(0) throws if no swatch carries it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(swatch, "#DC4CAF50", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatch.get(0).performClick();
        AppRunner.click(screen, R.id.btn_toggle_active);
        AppRunner.click(screen, R.id.btn_toggle_pos);
        AppRunner.click(screen, R.id.btn_save);

        // The name is typed as "bakery" but awaited as "Bakery", so the save is expected to
        // capitalise the first letter.
        AppRunner.waitUntil(() -> Catalogue.row(screen, "Bakery") != null);
        JSONObject bakery = serverCategory("Bakery");
        // The server keeps the colour as typed and the two toggled flags as the string "1".
        assertEquals("#DC4CAF50", bakery.optString("color"));
        assertEquals("1", bakery.optString("is_active"));
        assertEquals("1", bakery.optString("is_pos"));
    }

    @Test
    public void renamedOnlineOnItsProductsTooAndDeletedWithThem() throws Exception {
        edit("Drinks");
        AppRunner.type(screen, R.id.edt_category_name, "Beverages");
        AppRunner.click(screen, R.id.btn_save);
        AppRunner.waitUntil(() -> Catalogue.row(screen, "Beverages") != null);
        // Renaming a category is expected to rewrite category_name on its products on the server
        // as well: Coffee belongs to Drinks.
        assertEquals("Beverages", app.server.state.find("product", "product_name", "Coffee").optString("category_name"));

        edit("Snacks");
        Catalogue.tap(screen, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        // The wait needs both the server row gone and the list reloaded, shown by "Beverages", so
        // the assertions below don't run against the old list.
        AppRunner.waitUntil(() -> serverCategory("Snacks") == null && Catalogue.row(screen, "Beverages") != null);
        assertNull(Catalogue.row(screen, "Snacks"));
        // Chips was in Snacks, so deleting the category removes its products on the server too.
        assertNull(app.server.state.find("product", "product_name", "Chips"));
    }

    @Test
    public void severalDeletedAtOnceTakeTheirProductsHereAndOnTheServer() throws Exception {
        // The product screen is loaded first so the local product table holds rows; the last
        // assertion then shows the bulk delete cleared them.
        Activity products = Catalogue.open(com.nz.appos.inventory.products.BaseProductActivity.class);
        AppRunner.waitUntil(() -> Catalogue.row(products, "Chips") != null);
        // On the list, the delete button starts a multi-select; each category is ticked on its row
        // and then confirmed.
        AppRunner.click(screen, R.id.btn_delete);
        Catalogue.click(Catalogue.row(screen, "Drinks"), R.id.chk_category);
        Catalogue.click(Catalogue.row(screen, "Snacks"), R.id.chk_category);
        AppRunner.click(screen, R.id.btn_confirm_delete);
        Catalogue.dialogClick(R.id.btn_ok);

        // Only two categories are seeded, so an empty category table means both deletions reached
        // the server.
        AppRunner.waitUntil(() -> app.server.state.table("category").isEmpty());
        assertTrue(app.server.state.table("product").isEmpty());
        assertTrue(localProducts(null).isEmpty());
    }

    @Test
    public void aNameInUseIsRefused() throws Exception {
        AppRunner.click(screen, R.id.btn_add);
        // "drinks" clashes with "Drinks", so the duplicate check ignores case.
        AppRunner.type(screen, R.id.edt_category_name, "drinks");
        AppRunner.click(screen, R.id.btn_save);
        assertEquals("This category already exists", ShadowToast.getTextOfLatestToast());

        AppRunner.click(screen, R.id.imgBack);
        AppRunner.waitUntil(() -> Catalogue.row(screen, "Snacks") != null);
        edit("Snacks");
        AppRunner.type(screen, R.id.edt_category_name, "Drinks");
        // The toast is cleared so the second check can't pass on the toast from the first refusal.
        ShadowToast.reset();
        AppRunner.click(screen, R.id.btn_save);
        assertEquals("This category already exists", ShadowToast.getTextOfLatestToast());
        // Still two categories, and Snacks keeps its name, so the refused rename sent nothing.
        assertEquals(2, app.server.state.table("category").size());
        assertTrue(serverCategory("Snacks") != null);
    }

    @Test
    public void offlineChangesStayHereMarkedForTheSync() throws Exception {
        // Products are loaded first so the local Coffee row exists for the offline rename and
        // delete to change.
        Activity products = Catalogue.open(com.nz.appos.inventory.products.BaseProductActivity.class);
        AppRunner.waitUntil(() -> Catalogue.row(products, "Coffee") != null);
        Catalogue.offline();
        edit("Drinks");
        AppRunner.type(screen, R.id.edt_category_name, "Cold drinks");
        AppRunner.click(screen, R.id.btn_save);
        // Id 1 is Drinks here, the row renamed just above.
        CategorySetter drinks = localCategory(1);
        assertEquals("Cold drinks", drinks.getCategory_name());
        // Status 2 marks a row edited offline and awaiting sync.
        assertEquals(2, drinks.getStatus());
        assertEquals("Cold drinks", localProducts("Coffee").get(0).getCategory_name());

        edit("Cold drinks");
        Catalogue.tap(screen, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        // An offline delete keeps the row with status 3 for the sync, but it is hidden from the
        // list and its local products are removed.
        assertEquals(3, localCategory(1).getStatus());
        assertNull(Catalogue.row(screen, "Cold drinks"));
        assertTrue(localProducts("Coffee").isEmpty());

        // "Deli" is created and deleted while offline, so it never reaches the server.
        AppRunner.click(screen, R.id.btn_add);
        AppRunner.type(screen, R.id.edt_category_name, "Deli");
        AppRunner.click(screen, R.id.btn_save);
        edit("Deli");
        Catalogue.tap(screen, R.id.btn_delete);
        Catalogue.dialogClick(R.id.btn_ok);
        // Two rows remain, Drinks with status 3 and Snacks: the offline-created Deli is dropped
        // outright, not kept for sync.
        assertEquals(2, categories().size());
        // Nothing is sent while offline, so the server still has Drinks.
        assertTrue(serverCategory("Drinks") != null);
    }

    /** A tile dragged to another place; DONE sends the new places. */
    @Test
    public void productsArrangedByDragAreSentWithTheirNewPlaces() throws Exception {
        Activity products = Catalogue.open(com.nz.appos.inventory.products.BaseProductActivity.class);
        AppRunner.waitUntil(() -> Catalogue.row(products, "Coffee") != null);
        edit("Drinks");
        AppRunner.click(screen, R.id.btn_open_pos_buttons);
        // The POS-buttons screen is the activity started from the category form.
        Activity pos = AppRunner.next(screen);
        // The first press on tvAction enters arrange mode; the second, after the drop, is DONE and
        // sends the places.
        AppRunner.click(pos, R.id.tvAction);
        // The tile at place 0 is dropped on place 2; the assertions expect Coffee to end at 2 and
        // Tea at 0.
        Catalogue.dropOn(pos, 0, 2);
        AppRunner.click(pos, R.id.tvAction);

        AppRunner.waitUntil(() -> "Positions updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", app.server.state.find("product", "product_name", "Tea").optString("self_pos"));
        assertEquals("2", app.server.state.find("product", "product_name", "Coffee").optString("self_pos"));
    }

    private List<CategorySetter> categories() {
        // With every filter null, all category rows come back, including those marked status 3 for
        // deletion.
        return (List<CategorySetter>) Catalogue.db().getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, null, null, null, null, null, null);
    }

    /**
     * A linear scan of all local categories; null when no row has that id.
     */
    private CategorySetter localCategory(int id) {
        for (CategorySetter category : categories()) {
            if (category.getCategoryId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * A null name means no selection, so every local product is returned.
     */
    private List<ProductSetter> localProducts(String name) {
        return (List<ProductSetter>) Catalogue.db().getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                name == null ? null : "name=?", name == null ? null : new String[]{name}, null, null, null, null);
    }
}
