/*
 * Drives the PIN lock screen through AppRunner and the simulated server. Each test starts from a
 * till that is already chosen and logged in, with the owner's password saved as the PIN, and
 * launches the app onto PinActivity. It then taps digit keys and checks the toast, the next
 * activity and the saved preferences. The preferences must be written in setUp, before any launch,
 * because pinScreen asserts that the launch lands on PinActivity.
 */
package com.nz.appos.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.root.Welcome;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** The PIN lock a logged-in till starts on, its logout, and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private AppRunner app;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        prefs = app.tillChosen();
        // With both flags true, launching the app goes to the PIN lock rather than to login, and
        // pinScreen asserts this.
        prefs.putBoolean("log_in_status", true);
        prefs.putBoolean("store_selection", true);
        // This saved PIN is what the offline test is compared against when there is no network.
        prefs.putString("PREF_KEY_PIN", State.OWNER_PASSWORD);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity pinScreen() throws Exception {
        Activity pin = AppRunner.next(app.launch());
        assertTrue(pin instanceof PinActivity);
        return pin;
    }

    private static void enter(Activity pin, String digits) {
        // The array is indexed by digit value, so for '7' the index is '7' - '0' = 7, which is
        // R.id.btn_seven. A non-digit character would fall outside the array.
        int[] keys = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char digit : digits.toCharArray()) {
            AppRunner.click(pin, keys[digit - '0']);
        }
    }

    @Test
    public void rightPinOpensTheMainScreenAndAWrongOneIsRefused() throws Exception {
        Activity pin = pinScreen();
        enter(pin, "11111");
        // The online check answers asynchronously, so the test waits for the refusal toast and
        // then asserts that no activity was started.
        AppRunner.waitUntil(() -> "Invalid company id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pin).getNextStartedActivity());

        enter(pin, State.OWNER_PASSWORD);
        AppRunner.waitUntil(pin::isFinishing);
        assertTrue(AppRunner.next(pin) instanceof Welcome);
        // A correct PIN finishes the lock screen, opens Welcome and saves the employee's name.
        assertEquals("Olivia Owner", prefs.getString("pref_key_emp_name"));
    }

    @Test
    public void offlineThePinIsCheckedAgainstTheSavedOne() throws Exception {
        ConnectivityManager cm = AppRunner.context().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection, so the check is local. The toast
        // is asserted at once, without waitUntil.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity pin = pinScreen();
        enter(pin, "13571");
        assertEquals("Wrong pin..!", ShadowToast.getTextOfLatestToast());
        enter(pin, State.OWNER_PASSWORD);
        assertTrue(AppRunner.next(pin) instanceof Welcome);
    }

    @Test
    public void deleteKeyTakesBackTheLastDigit() throws Exception {
        Activity pin = pinScreen();
        enter(pin, "2468");
        AppRunner.click(pin, R.id.btn_delete);
        // After "2468", delete drops the 8, and "80" then makes "24680". The test expects that PIN
        // to open Welcome.
        enter(pin, "80");
        AppRunner.waitUntil(pin::isFinishing);
        assertTrue(AppRunner.next(pin) instanceof Welcome);
    }

    @Test
    public void logoutAfterYesReturnsToLogin() throws Exception {
        Activity pin = pinScreen();
        AppRunner.click(pin, R.id.btn_logout);
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.next(pin) instanceof LoginActivity);
        // Logging out with Yes clears store_selection as well as returning to Login.
        assertFalse(prefs.getBoolean("store_selection"));
    }

    @Test
    public void tillTakenByAnotherDeviceForcesLogout() throws Exception {
        // Marking till 1's device row on the server with another device id makes the online check
        // end in a "Logout" dialog instead of Welcome.
        app.server.state.find("device", "till_id", "1").put("device_id", "device-b");
        Activity pin = pinScreen();
        enter(pin, State.OWNER_PASSWORD);
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Logout"));
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("log_in_status"));
        // Login comes two activity starts after the PIN screen, not directly after it.
        assertTrue(AppRunner.next(AppRunner.next(pin)) instanceof LoginActivity);
    }
}
