/*
 * Drives the store list, store edit and till list screens against the app's backend server object,
 * whose state tables the tests seed beforehand and read afterwards to see what each action
 * changed. Each test starts from the owner prefs set in setUp, opens its screen through open() and
 * reads rows through rows() and row(), which the till payment tests reuse. Rows are compared as
 * text, one line per row, so a change to a row's layout or wording shows up in these assertions.
 */
package com.nz.appos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.setup.till_payment.TillListingActivity;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** Stores listed, added and deleted; a store's tills listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StoreAdminTest {

    private AppRunner app;

    /** The prefs the store selection leaves: the owner on store 1, till 1, on this device. */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        Preferences prefs = app.tillChosen();
        prefs.putBoolean("is_owner", true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds the activity and runs it through create, start and resume, so its list is already
     * loading when the caller looks at it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The list's rows, one text each, once the list holds the given count. */
    static String rows(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both counts must match: the adapter can hold the rows before the RecyclerView has laid
        // out child views, and getChildAt would then return null.
        AppRunner.waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Line breaks inside a row become spaces and the ends are trimmed, so each row is
            // exactly one line of the result, ending in a line break.
            text.append(AppRunner.screenText(list.getChildAt(i)).replace('\n', ' ').trim()).append('\n');
        }
        return text.toString();
    }

    static View row(Activity activity, int index, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // An id of 0 returns the row view itself, used for clicks on a whole till row; any other
        // id returns the view with that id inside the row.
        return id == 0 ? list.getChildAt(index) : list.getChildAt(index).findViewById(id);
    }

    @Test
    public void storesAddedAndEditedAreWhatTheStoreSelectionOffers() throws Exception {
        ActivityController<StoreListActivity> list = open(StoreListActivity.class,
                new Intent(AppRunner.context(), StoreListActivity.class));
        assertTrue(rows(list.get(), 1).startsWith("Main Street - Logged In"));

        AppRunner.click(list.get(), R.id.btn_add);
        Activity store = AppRunner.next(list.get());
        // Adding a store hides the till section that the edit flow uses to reach the till list.
        assertEquals(View.GONE, store.findViewById(R.id.relTillAdd).getVisibility());
        AppRunner.type(store, R.id.edName, "Harbour");
        AppRunner.type(store, R.id.edEmail, "harbour@cornershop.test");
        AppRunner.click(store, R.id.imgSave);
        AppRunner.waitUntil(store::isFinishing);
        // The server gives the new store a single till, kept in its till field as "1".
        assertEquals("1", app.server.state.find("store", "store_name", "Harbour").optString("till"));

        // Pausing and resuming the list makes it load the stores again, so the new store appears
        // as a second row.
        list.pause().resume();
        assertTrue(rows(list.get(), 2).endsWith("\nHarbour Phone no harbour@cornershop.test\n"));
        // The lowercase query still finds Harbour, so the search ignores case; clearing it
        // afterwards brings back both rows before the edit.
        AppRunner.type(list.get(), R.id.edt_search, "harb");
        assertEquals("Harbour Phone no harbour@cornershop.test\n", rows(list.get(), 1));
        AppRunner.type(list.get(), R.id.edt_search, "");

        row(list.get(), 0, R.id.btn_edit).performClick();
        store = AppRunner.next(list.get());
        AppRunner.type(store, R.id.edName, "Main Street West");
        AppRunner.click(store, R.id.imgSave);
        AppRunner.waitUntil(store::isFinishing);
        // Renaming the store this device is logged in to also updates the store_name pref.
        assertEquals("Main Street West", new Preferences().getInstance(store).getString("store_name"));

        Activity selection = AppRunner.start(new Intent(AppRunner.context(), StoreSelectionActivity.class));
        Spinner stores = selection.findViewById(R.id.spinStore);
        // The spinner fills asynchronously, so the test waits for both stores before reading them
        // in server order.
        AppRunner.waitUntil(() -> stores.getCount() == 2);
        assertEquals("Main Street West", String.valueOf(stores.getAdapter().getItem(0)));
        assertEquals("Harbour", String.valueOf(stores.getAdapter().getItem(1)));
    }

    @Test
    public void neitherTheDefaultNorTheLoggedInStoreCanBeDeleted() throws Exception {
        // Store 1 stays the logged-in store but stops being the default, so each protection is
        // tested on its own store: 1 logged in, 2 default, 3 neither.
        app.server.state.find("store", "store_id", "1").put("is_default_store", "0");
        app.server.state.insert("store", State.row("store_id", "2", "company_id", State.COMPANY_ID,
                "store_name", "Harbour", "till", "1", "status", "1", "is_default_store", "1"));
        app.server.state.insert("store", State.row("store_id", "3", "company_id", State.COMPANY_ID,
                "store_name", "Quay", "till", "1", "status", "1", "is_default_store", "0"));
        ActivityController<StoreListActivity> list = open(StoreListActivity.class,
                new Intent(AppRunner.context(), StoreListActivity.class));
        rows(list.get(), 3);

        AppRunner.click(list.get(), R.id.btn_delete);
        AppRunner.click(list.get(), R.id.chk_select_all);
        // Select all leaves the check boxes hidden on the logged-in and default rows, so only
        // store 3 is marked.
        assertEquals(View.GONE, row(list.get(), 0, R.id.chk_category).getVisibility());
        assertEquals(View.GONE, row(list.get(), 1, R.id.chk_category).getVisibility());
        AppRunner.click(list.get(), R.id.btn_confirm_delete);
        pressInDialog(R.id.btn_ok);

        // Only store 3 is gone, both from the screen and from the server's store table.
        assertEquals("Main Street - Logged In 094000222 main@cornershop.test\nHarbour Phone no Email\n", rows(list.get(), 2));
        assertNull(app.server.state.find("store", "store_id", "3"));
    }

    @Test
    public void tillsAreListedAndNeitherTheCurrentNorTheLastOneIsDeleted() throws Exception {
        ActivityController<StoreListActivity> list = open(StoreListActivity.class,
                new Intent(AppRunner.context(), StoreListActivity.class));
        rows(list.get(), 1);
        row(list.get(), 0, R.id.btn_edit).performClick();
        Activity store = AppRunner.next(list.get());
        AppRunner.click(store, R.id.imgAdd);
        TillListingActivity tills = (TillListingActivity) AppRunner.next(store);
        // Tills 1 and 2 come from the seeded state; strip removes their creation timestamps so the
        // text stays the same from run to run.
        assertEquals("1 Free for life No expiry\n2 Free for life No expiry\n", strip(rows(tills, 2)));

        // Till 1 is the one this device is on, so a long press on it is refused with a toast.
        row(tills, 0, 0).performLongClick();
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
        // Confirming the dialog deletes till 2, after which the store's till field lists only 1.
        row(tills, 1, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(tills, 1);
        assertEquals("1", app.server.state.find("store", "store_id", "1").optString("till"));

        // The toast is cleared so the next assertion sees a new refusal, this time because till 1
        // is the only till left, and not the earlier toast.
        ShadowToast.reset();
        row(tills, 0, 0).performLongClick();
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tillListTheServerFailsIsReportedAndLeftEmpty() throws Exception {
        // Every till listing request now throws on the server side, which the screen must report
        // with a failure toast.
        app.server.route("api/listing_tills", form -> { throw new IllegalStateException("down"); });
        Activity tills = open(TillListingActivity.class,
                new Intent(AppRunner.context(), TillListingActivity.class).putExtra("STORE_ID", "1")).get();
        AppRunner.waitUntil(() -> "failure".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) tills.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** Presses a button inside the view of the dialog shown last. */
    static void pressInDialog(int id) {
        // The button is looked up in the dialog's own view, and the main looper is run so the
        // click's handlers and the requests they start begin before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the creation date, which is today's. */
    private static String strip(String rows) {
        // The pattern removes a space followed by a timestamp made of four digits, dash, two
        // digits, dash, two digits, then hours, minutes and seconds.
        return rows.replaceAll(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "");
    }
}
