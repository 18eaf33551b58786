/*
 * Runs the login, store and till selection and logout flows against the backend server object,
 * checking both the device prefs and the server's device table. storeSelection() gives a test a
 * selection screen whose data has loaded, while app.openTill() takes the whole path to the main
 * screen in one call.
 */
package com.nz.appos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.startpoint.LoginActivity;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.State;

/** Choose store and till, register the device, restore the till's data; log out. */
@RunWith(RobolectricTestRunner.class)
public class StoreSelectionTest {

    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in with the seeded owner and returns the store selection screen with its stores shown. */
    private Activity storeSelection() throws Exception {
        // launch() returns the first screen, and the login screen is the activity it starts next.
        Activity login = AppRunner.next(app.launch());
        AppRunner.type(login, R.id.edName, State.COMPANY_ID);
        AppRunner.type(login, R.id.edPassword, State.OWNER_PASSWORD);
        AppRunner.click(login, R.id.btSignUp);
        AppRunner.waitUntil(login::isFinishing);
        Activity selection = AppRunner.next(login);
        // The wait ends when the TILL_NO pref reads 1, which the selection screen sets as it loads
        // the seeded till.
        AppRunner.waitUntil(() -> new Preferences().getInstance(selection).getString("TILL_NO").equals("1"));
        return selection;
    }

    @Test
    public void chosenTillIsRegisteredAndItsDataRestoredBeforeTheMainScreen() throws Exception {
        Activity main = app.openTill();

        assertTrue(main instanceof Welcome);
        Preferences prefs = new Preferences().getInstance(main);
        assertTrue(prefs.getBoolean("store_selection"));
        assertEquals(1, prefs.getInt("store_id"));
        // Registering the till writes this device's id, device-a, to the server's device row for
        // till 1.
        assertEquals("device-a", app.server.state.find("device", "till_id", "1").optString("device_id"));
        DatabaseHelper db = ((MainApplication) main.getApplication()).getDatabaseHelper();
        ArrayList<ProductSetter> products = (ArrayList<ProductSetter>) db.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null, null, null, null, null, null, null);
        // The restore fills the local database, and the seeded data holds three products.
        assertEquals(3, products.size());
    }

    @Test
    public void tillHeldByAnotherDeviceIsTakenOverOnlyAfterYes() throws Exception {
        // Till 1 is registered to another device before login, so saving the selection must ask
        // before taking it over.
        app.server.state.insert("device", State.row("store_id", "1", "till_id", "1", "device_id", "device-b"));
        Activity selection = storeSelection();
        AppRunner.click(selection, R.id.btSave);
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Warning"));
        // Until the warning is answered, the server still has device-b on the till.
        assertEquals("device-b", app.server.state.find("device", "till_id", "1").optString("device_id"));

        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The started services are run by hand, and the wait ends only when they have run and the
        // selection screen is closing.
        AppRunner.waitUntil(() -> AppRunner.runStartedServices() && selection.isFinishing());
        assertTrue(AppRunner.next(selection) instanceof Welcome);
        assertEquals("device-a", app.server.state.find("device", "till_id", "1").optString("device_id"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Activity selection = storeSelection();
        AppRunner.click(selection, R.id.tvLogout);
        assertTrue(AppRunner.next(selection) instanceof LoginActivity);
        // Logout clears the log_in_status pref as well as returning to the login screen.
        assertFalse(new Preferences().getInstance(selection).getBoolean("log_in_status"));
    }
}
