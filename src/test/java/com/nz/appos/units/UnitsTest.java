/*
 * Exercises the units screen of an opened till. The local database is read through
 * DatabaseHelper.getData, and the server side is read from the simulated server's tables. setUp
 * waits until the list shows the single unit the till starts with, and every row count and index
 * in the tests is relative to it. unitDialog opens the add dialog or a row's edit dialog and fills
 * its two text fields and two check boxes. press clicks a dialog button and idles the main looper,
 * so the saved result can be checked afterwards.
 */
package com.nz.appos.units;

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

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Units listed, added, edited and deleted, with their default and quantity-popup flags. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    private AppRunner app;
    private Activity units;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        Activity main = app.openTill();
        db = ((MainApplication) main.getApplication()).getDatabaseHelper();
        units = AppRunner.start(new Intent(main, UnitsActivity.class));
        // The one starting row is row 0, so the tests can edit it and expect new units to make the
        // count 2.
        AppRunner.waitUntil(() -> rows() == 1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int rows() {
        RecyclerView list = units.findViewById(R.id.recyclerSlab);
        // The count comes from the adapter, not from laid-out views, so it includes rows that are
        // not on screen.
        return list.getAdapter().getItemCount();
    }

    private ArrayList<UnitItem> unitRows(String where, String arg) {
        // When where is null, no selection arguments are passed, so all units are returned. The
        // getData result is cast to the unit item list.
        return (ArrayList<UnitItem>) db.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, where,
                where == null ? null : new String[]{arg}, null, null, null, null);
    }

    /** Opens the unit dialog (the add one, or row's edit one) and fills it in. */
    private Dialog unitDialog(int row, String name, String shortName, boolean isDefault, boolean popUp) {
        // A negative row opens the add dialog. Otherwise the edit icon of that row's view holder
        // is clicked, which needs the row to be laid out, or the holder is null.
        if (row < 0) {
            AppRunner.click(units, R.id.tv_add);
        } else {
            RecyclerView list = units.findViewById(R.id.recyclerSlab);
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgEdit).performClick();
        }
        // The dialog opened by the click above is taken as the newest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_unitName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_shortName)).setText(shortName);
        ((CheckBox) dialog.findViewById(R.id.chkDefault)).setChecked(isDefault);
        ((CheckBox) dialog.findViewById(R.id.chkPopUp)).setChecked(popUp);
        return dialog;
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, so the checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitIsAddedEditedAndDeletedAndProductsShowItsNewName() throws Exception {
        // In the add dialog, the button with id tvDelete is the one that saves. The test relies on
        // this to add Kilogram with the quantity popup set and no default flag.
        press(unitDialog(-1, "Kilogram", "Kg", false, true), R.id.tvDelete);
        AppRunner.waitUntil(() -> rows() == 2);
        UnitItem kilogram = unitRows("name=?", "Kilogram").get(0);
        assertTrue(kilogram.isPopUpQty() && !kilogram.isDefault());
        // The local unit id must equal the server row's id, which is compared as a string.
        assertEquals(app.server.state.find("unit", "unit_name", "Kilogram").optString("id"), "" + kilogram.getUnitId());

        // Renaming the starting unit to Piece also renames it on the products that use it.
        // Coffee's unit then shows "Pc" both locally and on the server.
        press(unitDialog(0, "Piece", "Pc", true, false), R.id.tvUpdate);
        AppRunner.waitUntil(() -> unitRows("name=?", "Piece").size() == 1);
        ProductSetter coffee = ((ArrayList<ProductSetter>) db.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                "name=?", new String[]{"Coffee"}, null, null, null, null)).get(0);
        assertEquals("Pc", unitRows("unit_id=?", "" + coffee.getUnitId()).get(0).getShortName());
        assertEquals("Pc", app.server.state.find("product", "product_name", "Coffee").optString("unit_name"));

        press(unitDialog(1, "Kilogram", "Kg", false, true), R.id.tvDelete);
        // In an edit dialog tvDelete deletes, but only after the confirmation dialog is answered
        // Yes.
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppRunner.waitUntil(() -> rows() == 1);
        assertEquals(1, unitRows(null, null).size());
        assertEquals(1, app.server.state.table("unit").size());
    }

    @Test
    public void newDefaultUnitTakesTheDefaultAndTheLastUnitCannotBeDeleted() throws Exception {
        // When only one unit exists, its edit dialog disables delete.
        assertFalse(unitDialog(0, "One unit", "Unit", true, false).findViewById(R.id.tvDelete).isEnabled());

        // Adding Litre as the default clears the default flag on "One unit". The server stores
        // that flag as "0".
        press(unitDialog(-1, "Litre", "Ltr", true, true), R.id.tvDelete);
        AppRunner.waitUntil(() -> rows() == 2);
        assertFalse(unitRows("name=?", "One unit").get(0).isDefault());
        assertTrue(unitRows("name=?", "Litre").get(0).isDefault());
        assertEquals("0", app.server.state.find("unit", "unit_name", "One unit").optString("is_default"));
    }
}
