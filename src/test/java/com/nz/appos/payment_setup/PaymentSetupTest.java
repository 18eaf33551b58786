/*
 * Drives PaymentSetupFragment under Robolectric and checks what its spinners, buttons and dialogs
 * write to Preferences and broadcast. setUp seeds a store name and till number, starts a
 * SmartConnectServer that answers pairing requests, and opens the screen. tearDown stops that
 * server before AppRunner. The helpers pick spinner rows, open a dialog by its fragment tag, fill
 * and press fields on the dialog's own window, and read the last terminal-pair broadcast. Each
 * test is therefore a run of user actions followed by checks on stored preferences, field errors,
 * toasts and whether the dialog is still added.
 */
package com.nz.appos.payment_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.posmate.PosmateDialogFragment;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.smartconnect.SmartConnectServer;

/** Choose the card and wallet providers, pair a Smart-Connect terminal, MyPOSmate and Paytm settings. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSetupTest {

    private AppRunner app;
    /**
     * Answers pairing requests; its registers map, keyed by device id, holds each register that
     * paired, and unknownOrEmptyPairCodeIsRefused expects it to stay empty on a refused code.
     */
    private SmartConnectServer cloud;
    private Preferences prefs;
    /**
     * Reassigned when a test reopens the screen to check what it restores from preferences.
     */
    private FragmentActivity setup;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        cloud = new SmartConnectServer();
        prefs = new Preferences().getInstance(AppRunner.context());
        // The store name and till number make up the register name sent on pairing: with these
        // values the server records "Main Street-T1".
        prefs.putString("store_name", "Main Street");
        prefs.putString("TILL_NO", "1");
        setup = open();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        app.stop();
    }

    private static FragmentActivity open() throws Exception {
        // The intent names PaymentSetupFragment as its component, and the started screen is cast
        // so its support fragment manager can be used to find dialogs by tag.
        return (FragmentActivity) AppRunner.start(new Intent(AppRunner.context(), PaymentSetupFragment.class));
    }

    private void select(int spinner, int position) throws InterruptedException {
        ((Spinner) setup.findViewById(spinner)).setSelection(position);
        // The condition is already true, so the wait ends at its first check.
        AppRunner.waitUntil(() -> true);
    }

    /** The dialog opened by a setup button, by its tag. */
    private DialogFragment dialog(int button, String tag) {
        AppRunner.click(setup, button);
        // Returns null when the click added no fragment with that tag; the tests use "Terminal"
        // for the pairing dialog and "dialog" for the settings dialogs.
        return (DialogFragment) setup.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fields are looked up on the dialog's window rather than the activity, because a dialog's
     * views are not in the activity's view tree.
     */
    private static void fill(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    private static CharSequence error(DialogFragment dialog, int id) {
        // Null when validation set no error on the field, as myPosmateSettingsNeedTheSecretKey
        // expects for the filled merchant field.
        return ((EditText) dialog.getDialog().findViewById(id)).getError();
    }

    private static void press(DialogFragment dialog, int id) throws InterruptedException {
        dialog.getDialog().findViewById(id).performClick();
        AppRunner.waitUntil(() -> true);
    }

    private static Boolean lastPairStatus() {
        // Scans every broadcast the application has sent and keeps the STATUS of the last
        // terminal-pair one, so a later attempt overrides an earlier one. Null means no pair
        // broadcast was sent at all, and a missing extra reads as false.
        Boolean status = null;
        for (Intent intent : shadowOf((Application) AppRunner.context()).getBroadcastIntents()) {
            if (ConstantValue.FILTER_TERMINAL_PAIR.equals(intent.getAction())) {
                status = intent.getBooleanExtra("STATUS", false);
            }
        }
        return status;
    }

    @Test
    public void chosenProvidersAreSavedAsThePaymentsReadThem() throws Exception {
        // The screen stores a mode for each spinner as soon as it opens; 1 and 11 are the codes
        // stored for position 0.
        assertEquals(1, prefs.getInt("eftpos_mode"));
        assertEquals(11, prefs.getInt("wallet_mode"));

        select(R.id.spinnerEftpos, 1);
        assertEquals(12, prefs.getInt("eftpos_mode"));
        select(R.id.spinnerWallet, 1);
        assertEquals(13, prefs.getInt("wallet_mode"));
        // The printer checkbox shows while the wallet spinner is at position 1 and is gone again
        // once it moves to position 2, as the end of this block checks.
        View printer = setup.findViewById(R.id.checkPrinter);
        assertEquals(View.VISIBLE, printer.getVisibility());
        // Each click toggles the box: the first stores printer_option 11 with the flag set, the
        // second stores 12 with the flag cleared.
        AppRunner.click(setup, R.id.checkPrinter);
        assertEquals(11, prefs.getInt("printer_option"));
        assertTrue(prefs.getBoolean("check_myposmate_printer"));
        AppRunner.click(setup, R.id.checkPrinter);
        assertEquals(12, prefs.getInt("printer_option"));
        assertFalse(prefs.getBoolean("check_myposmate_printer"));
        select(R.id.spinnerWallet, 2);
        assertEquals(20, prefs.getInt("wallet_mode"));
        assertEquals(View.GONE, printer.getVisibility());

        // Reopening reads the stored modes back, so the spinners come up at the positions last
        // chosen: eftpos 1 and wallet 2.
        setup = open();
        assertEquals(1, ((Spinner) setup.findViewById(R.id.spinnerEftpos)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) setup.findViewById(R.id.spinnerWallet)).getSelectedItemPosition());
        // With eftpos at position 1, the setup button starts MintSetupActivity instead of opening
        // the Terminal dialog.
        AppRunner.click(setup, R.id.btSetupEftpos);
        assertEquals("com.nz.appos.mint.MintSetupActivity", shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void terminalPairsWithTheCodeItShowsAndChangeUnpairsIt() throws Exception {
        DialogFragment pair = dialog(R.id.btSetupEftpos, "Terminal");
        // PAIR_CODE is the code the server accepts; unknownOrEmptyPairCodeIsRefused tries a
        // different one.
        fill(pair, R.id.edPairCode, SmartConnectServer.PAIR_CODE);
        press(pair, R.id.bt_done);
        // The test waits for the code to be saved before it checks the broadcast, the closed
        // dialog and the registered name.
        AppRunner.waitUntil(() -> prefs.getString("PAIR_CODE").equals(SmartConnectServer.PAIR_CODE));
        assertTrue(lastPairStatus());
        assertFalse(pair.isAdded());
        assertEquals("Main Street-T1", cloud.registers.get("device-a").getString("POSRegisterName"));

        // The wallet spinner is still at position 0, so its button opens the same Terminal dialog.
        // Once paired, that dialog shows the saved code with the field and the done button
        // disabled.
        pair = dialog(R.id.btSetupWallet, "Terminal");
        Button done = pair.getDialog().findViewById(R.id.bt_done);
        EditText code = pair.getDialog().findViewById(R.id.edPairCode);
        assertEquals("PAIRED", done.getText().toString());
        assertFalse(done.isEnabled() || code.isEnabled());
        assertEquals(SmartConnectServer.PAIR_CODE, code.getText().toString());
        // Cancel on a paired dialog unpairs: the saved code becomes empty, and the field and the
        // done button are enabled and cleared for a new code.
        press(pair, R.id.bt_cancel);
        assertEquals("", prefs.getString("PAIR_CODE"));
        assertTrue(code.isEnabled() && done.isEnabled());
        assertEquals("", code.getText().toString());
    }

    @Test
    public void unknownOrEmptyPairCodeIsRefused() throws Exception {
        DialogFragment pair = dialog(R.id.btSetupEftpos, "Terminal");
        // An empty code is caught on the screen. The field gets an error and no pair broadcast is
        // sent.
        press(pair, R.id.bt_done);
        assertEquals("Enter pair code mentioned on terminal", error(pair, R.id.edPairCode).toString());
        assertNull(lastPairStatus());

        // An unknown code is sent and refused. A false status is broadcast, nothing is saved or
        // registered, and the dialog stays open for another try.
        fill(pair, R.id.edPairCode, "111111");
        press(pair, R.id.bt_done);
        AppRunner.waitUntil(() -> "Invalid pairing code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lastPairStatus());
        assertEquals("", prefs.getString("PAIR_CODE"));
        assertTrue(pair.isAdded());
        assertTrue(cloud.registers.isEmpty());
    }

    @Test
    public void myPosmateTerminalSettingsNeedMerchantAndConfigIds() throws Exception {
        // Wallet position 1 makes the wallet button open a settings dialog tagged "dialog" with
        // merchant, config and terminal fields.
        select(R.id.spinnerWallet, 1);
        DialogFragment settings = dialog(R.id.btSetupWallet, "dialog");
        fill(settings, R.id.edTerminal, "T-7");
        // Both empty ids are flagged by a single press and nothing is stored; a terminal id on its
        // own is not enough to save.
        press(settings, R.id.btAction);
        assertEquals("Invalid id", error(settings, R.id.edMerchant).toString());
        assertEquals("Invalid id", error(settings, R.id.edConfig).toString());
        assertEquals("", prefs.getString("MERCHANT_ID"));
        assertTrue(settings.isAdded());

        fill(settings, R.id.edMerchant, "M-100");
        fill(settings, R.id.edConfig, "C-200");
        // With all three fields filled, the press stores them and dismisses the dialog.
        press(settings, R.id.btAction);
        assertFalse(settings.isAdded());
        assertEquals("M-100", prefs.getString("MERCHANT_ID"));
        assertEquals("C-200", prefs.getString("CONFIG_ID"));
        assertEquals("T-7", prefs.getString("TERMINAL_ID"));
    }

    @Test
    public void myPosmateSettingsNeedTheSecretKey() throws Exception {
        // Shown directly instead of through a setup button. This dialog also requires a secret key
        // and has a QR display checkbox.
        PosmateDialogFragment settings = new PosmateDialogFragment();
        settings.show(setup.getSupportFragmentManager(), "dialog");
        AppRunner.waitUntil(() -> true);
        fill(settings, R.id.edMerchant, "M-100");
        fill(settings, R.id.edConfig, "C-200");
        settings.getDialog().findViewById(R.id.chkQrDisplay).performClick();
        press(settings, R.id.btAction);
        // Only the empty secret field is flagged and the merchant field carries no error; still
        // nothing is stored.
        assertEquals("Invalid key", error(settings, R.id.edSecret).toString());
        assertNull(error(settings, R.id.edMerchant));
        assertEquals("", prefs.getString("MERCHANT_ID"));

        fill(settings, R.id.edSecret, "s3cret");
        press(settings, R.id.btAction);
        assertFalse(settings.isAdded());
        // The QR checkbox clicked before the first press keeps its state and is saved as
        // POSMATE_QR alongside the other fields.
        assertEquals("s3cret", prefs.getString("SECRET_KEY"));
        assertEquals("C-200", prefs.getString("CONFIG_ID"));
        assertTrue(prefs.getBoolean("POSMATE_QR"));
    }

    @Test
    public void paytmSettingsNeedAllFourFields() throws Exception {
        // Wallet position 2 opens a settings dialog with four fields, each saved under a key
        // checked at the end of the test.
        select(R.id.spinnerWallet, 2);
        DialogFragment settings = dialog(R.id.btSetupWallet, "dialog");
        fill(settings, R.id.edMerchant, "PAYTM01");
        fill(settings, R.id.edConfig, "Main Street Cafe");
        fill(settings, R.id.edTerminal, "SIGN42");
        press(settings, R.id.btAction);
        // The empty fourth field blocks saving: it gets an error, none of the three filled fields
        // is stored, and the dialog stays open.
        assertEquals("Enter VPA / UPI ID", error(settings, R.id.edAccess).toString());
        assertEquals("", prefs.getString("Paytm Merchant Id"));
        assertTrue(settings.isAdded());

        fill(settings, R.id.edAccess, "cafe@upi");
        press(settings, R.id.btAction);
        assertFalse(settings.isAdded());
        // The fields map to keys by position: the config field holds the payee name, and the
        // terminal field is stored under Checkhashsum.
        assertEquals("PAYTM01", prefs.getString("Paytm Merchant Id"));
        assertEquals("Main Street Cafe", prefs.getString("Payee Name"));
        assertEquals("SIGN42", prefs.getString("Checkhashsum"));
        assertEquals("cafe@upi", prefs.getString("VPA / Upi id"));
    }
}
