/*
 * Checks the GST setup screen: turning GST and GST-inclusive pricing on and off, and adding,
 * editing and deleting rate slabs, both locally and on the test server. setUp opens a signed-in
 * till and starts GstSetupActivity, then waits until the slab list shows its single starting slab.
 * slabDialog opens the add dialog or a row's edit dialog and fills in the rate and default flag,
 * and press clicks a dialog button and runs the main looper. Each test then checks the GST_SLAB
 * and product rows and the server's slab, gst and product tables.
 */
package com.nz.appos.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.AppRunner;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

/** GST on and off, inclusive pricing, slabs added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GstSetupTest {

    /**
     * Holds the running app and its test server; tearDown stops it.
     */
    private AppRunner app;
    /**
     * The GST screen under test; one test replaces it with a new instance.
     */
    private Activity gst;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        Activity main = app.openTill();
        // the till's transactions restore (BackParsingIntentService) started by the store selection is not this test's
        shadowOf(main.getApplication()).clearStartedServices();
        db = ((MainApplication) main.getApplication()).getDatabaseHelper();
        gst = AppRunner.start(new Intent(main, GstSetupActivity.class));
        // rows() returns -1 until the list and its adapter exist, so this wait also covers the
        // screen still loading.
        AppRunner.waitUntil(() -> rows() == 1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int rows() {
        RecyclerView list = gst.findViewById(R.id.recyclerSlab);
        // A missing list or adapter gives -1 instead of 0, so it cannot be mistaken for an empty
        // list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private ArrayList<GstRateItem> slabs() {
        // Reads the stored slabs in the order the database returns them; tests index 0 as the slab
        // shown first.
        return (ArrayList<GstRateItem>) db.getData(DatabaseHelper.ModelType.GST_SLAB, null, null, null, null, null, null, null);
    }

    private ProductSetter coffee() {
        return product("Coffee");
    }

    private ProductSetter product(String name) {
        // Fails with IndexOutOfBoundsException if no product has that name.
        return ((ArrayList<ProductSetter>) db.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "name=?",
                new String[]{name}, null, null, null, null)).get(0);
    }

    private JSONObject serverSlab(String rate) {
        // The server stores rates as decimals, so a rate entered as 9 is found as 9.0.
        return app.server.state.find("slab", "slab_rate", rate);
    }

    /** Opens the slab dialog (the add one, or row's edit one) and fills it in. */
    private Dialog slabDialog(int row, String rate, boolean isDefault) {
        // A negative row opens the add dialog; otherwise the edit icon of that row is clicked.
        if (row < 0) {
            AppRunner.click(gst, R.id.tvAddSlab);
        } else {
            RecyclerView list = gst.findViewById(R.id.recyclerSlab);
            // The row needs a laid-out view holder, otherwise findViewHolderForAdapterPosition
            // returns null.
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgEdit).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edRate)).setText(rate);
        ((CheckBox) dialog.findViewById(R.id.checkboxDefault)).setChecked(isDefault);
        return dialog;
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the click's posted work before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slabIsAddedEditedAndDeletedHereAndOnTheServer() throws Exception {
        // In the add dialog it is tvDelete that saves the slab, as the row count rising from 1 to
        // 2 shows.
        press(slabDialog(-1, "9", false), R.id.tvDelete);
        AppRunner.waitUntil(() -> rows() == 2);
        assertEquals("0", serverSlab("9.0").optString("is_default"));

        press(slabDialog(1, "12.5", false), R.id.tvUpdate);
        AppRunner.waitUntil(() -> slabs().get(1).getRate() == 12.5);
        // Editing replaces the slab on the server: 9.0 is gone and 12.5 is there.
        assertTrue(serverSlab("9.0") == null && serverSlab("12.5") != null);

        press(slabDialog(1, "12.5", false), R.id.tvDelete);
        // Confirms the delete question, after which both lists are back to one slab.
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppRunner.waitUntil(() -> rows() == 1);
        assertEquals(1, slabs().size());
        assertEquals(1, app.server.state.table("slab").size());
    }

    @Test
    public void editedSlabRepricesItsProductsAndTakesTheDefault() throws Exception {
        press(slabDialog(-1, "9", true), R.id.tvDelete);
        AppRunner.waitUntil(() -> rows() == 2);
        // The new slab took the default, so the starting slab at index 0 is no longer the default,
        // locally or on the server.
        assertFalse(slabs().get(0).isDefaultSlab());
        assertEquals("0", serverSlab("15.0").optString("is_default"));

        press(slabDialog(0, "10", true), R.id.tvUpdate);
        AppRunner.waitUntil(() -> coffee().getGstRate() == 10);
        assertTrue(slabs().get(0).isDefaultSlab() && !slabs().get(1).isDefaultSlab());
        assertEquals("0", serverSlab("9.0").optString("is_default"));
        // Coffee's price is 4.50, so a 10% slab gives 0.45 GST.
        assertEquals(0.45, coffee().getGstPrice(), 1e-9);
        AppRunner.waitUntil(() -> "GST and products are updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10.0", app.server.state.find("product", "product_name", "Coffee").optString("gst_rate"));
    }

    @Test
    public void inclusivePricingRepricesProductsAndPushesThem() throws Exception {
        ((Switch) gst.findViewById(R.id.switchIncGst)).setChecked(true);
        AppRunner.waitUntil(() -> "1".equals(app.server.state.find("gst", "store_id", "1").optString("is_gst_inclusive")));
        // Inclusive pricing takes the GST out of the 4.50 price: 4.50 / 1.15 = 3.913.
        assertEquals(4.50 / 1.15, coffee().getNonGstPrice(), 1e-9);
        // Status 2 marks the repriced product as changed, and the loop below pushes it.
        assertEquals(2, coffee().getStatus());

        Intent push;
        // Each service started by the reprice has to be OfflineService, and each one is run until
        // none is left.
        while ((push = shadowOf(gst.getApplication()).getNextStartedService()) != null) {
            assertEquals(OfflineService.class.getName(), push.getComponent().getClassName());
            Robolectric.buildIntentService(OfflineService.class, push).create().handleIntent();
        }
        AppRunner.waitUntil(() -> app.server.state.find("product", "product_name", "Coffee").optString("non_gst_price")
                .startsWith("3.913"));

        ((Switch) gst.findViewById(R.id.switchGst)).setChecked(false);
        AppRunner.waitUntil(() -> "0".equals(app.server.state.find("gst", "store_id", "1").optString("is_gst_enabled")));
        // The inclusive switch is hidden once GST is off.
        assertFalse(gst.findViewById(R.id.switchIncGst).isShown());
    }

    /** Deleted (3) and offline-added (1) products keep their status; an empty price counts as 0. */
    @Test
    public void inclusiveSwitchKeepsPendingStatusesAndSetsTheFlag() throws Exception {
        ProductSetter tea = product("Tea");
        tea.setStatus(3);
        // Tea is marked deleted (3) before the switch; it must not be overwritten by the reprice's
        // status.
        db.insertData(tea, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
        ProductSetter scone = new ProductSetter();
        scone.setProductId(2101);
        scone.setCategoryId(tea.getCategoryId());
        scone.setProduct_name("Scone");
        scone.setPrice("4.00");
        scone.setGstRate(15);
        scone.setStatus(1);
        db.insertData(scone, DatabaseHelper.ModelType.PRODUCT_DETAILS);
        ProductSetter chips = product("Chips");
        // Chips gets an empty price, which must turn into a GST price of 0.
        chips.setPrice("");
        db.insertData(chips, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);

        ((Switch) gst.findViewById(R.id.switchIncGst)).setChecked(true);
        assertEquals(3, product("Tea").getStatus());
        assertEquals(1, product("Scone").getStatus());
        assertTrue(coffee().isGstInclusive() && product("Scone").isGstInclusive());
        assertEquals(0, product("Chips").getGstPrice(), 1e-9);
    }

    @Test
    public void failedDetailsReplyStillShowsSlabsAndWorkingSwitches() throws Exception {
        // The details request now fails, so the new screen has to work from local data alone.
        app.server.route("gst/get_gst_details", form -> BackendServer.fail("GST details unavailable"));
        gst = AppRunner.start(new Intent(gst, GstSetupActivity.class));
        AppRunner.waitUntil(() -> rows() == 1);
        // GST stays shown as on even without the server's details.
        assertTrue(((Switch) gst.findViewById(R.id.switchGst)).isChecked());
        ((Switch) gst.findViewById(R.id.switchGst)).setChecked(false);
        AppRunner.waitUntil(() -> "0".equals(app.server.state.find("gst", "store_id", "1").optString("is_gst_enabled")));
    }

    @Test
    public void lastSlabCannotBeDeletedAndARefusedRateIsNotKept() throws Exception {
        // The only slab's dialog keeps tvDelete disabled, so the last slab cannot be deleted.
        assertFalse(slabDialog(0, "15", true).findViewById(R.id.tvDelete).isEnabled());

        // A rate of 150 is outside 0 to 100, so the screen shows a message and stores nothing.
        press(slabDialog(-1, "150", false), R.id.tvDelete);
        AppRunner.waitUntil(() -> "GST rate must be between 0 and 100".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, slabs().size());
        assertEquals(1, rows());
    }
}
