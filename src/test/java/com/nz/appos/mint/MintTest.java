/*
 * Robolectric tests cover Mint card payments through the Mintegrate SDK, talking to a MintServer
 * started once for the class. Login tests go through the setup screens and check the MINT_ keys
 * saved in Preferences. Reader tests use MintReaderSetup on a bare FragmentActivity, pick a reader
 * from its dialog and check the SDK's connection state. Payment and refund tests call readyToPay
 * first, so the login is done and a reader is connected. They then use the pay and refund helpers,
 * which wait on the callbacks and return the last result.
 */
package com.nz.appos.mint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.payment_setup.PaymentSetupFragment;
import com.nz.appos.utils.Preferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.mint.MintServer;

/** Mint setup and Mint payments: log in, connect the reader, pay and refund on the Mint stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MintTest {
    /**
     * Shared by every test in the class: one server, started on port 0 so a free port is used, and
     * stopped after the last test.
     */
    private static MintServer server;
    private Preferences prefs;
    private FragmentActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MintServer(0);
        // The server URL is set as a system property before any test uses the SDK.
        System.setProperty("mintegrate.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        prefs = new Preferences().getInstance(AppRunner.context());
        // Each test starts with the reader bonded and, through the shared ReaderController,
        // disconnected, so an earlier connection can't carry over.
        AppRunner.bondMintReader();
        Mintegrate.getReaderConnectionManager();
        ReaderController.getInstance().disconnect();
        // A plain activity that hosts the reader dialogs and the progress fragment.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void merchantLogsInFromPaymentSetup() throws Exception {
        FragmentActivity setup = (FragmentActivity) AppRunner.start(new Intent(AppRunner.context(), PaymentSetupFragment.class));
        ((Spinner) setup.findViewById(R.id.spinnerEftpos)).setSelection(1);
        AppRunner.click(setup, R.id.btSetupEftpos);
        Activity mint = AppRunner.next(setup);
        logIn(mint, MintServer.USER_PIN);
        AppRunner.waitUntil(mint::isFinishing);
        assertFalse(prefs.getString("MINT_AUTH").isEmpty());
        assertEquals(MintServer.USER_ID, prefs.getString("MINT_ID"));
        // A successful login saves the auth token, the user id and the region.
        assertEquals("nz_payclip", prefs.getString("MINT_REGION"));
    }

    @Test
    public void newMerchantIsActivatedFromPaymentSetup() throws Exception {
        FragmentActivity setup = (FragmentActivity) AppRunner.start(new Intent(AppRunner.context(), PaymentSetupFragment.class));
        ((Spinner) setup.findViewById(R.id.spinnerEftpos)).setSelection(1);
        AppRunner.click(setup, R.id.btSetupEftpos);
        Activity mint = AppRunner.next(setup);
        AppRunner.type(mint, R.id.edMintId, MintServer.NEW_USER_ID);
        AppRunner.type(mint, R.id.edMintPin, MintServer.NEW_USER_PIN);
        AppRunner.click(mint, R.id.btLogin);
        // A new user must accept the terms and then enter an activation code. A wrong code ends in
        // an error toast and leaves MINT_AUTH empty.
        answer("Mint terms and conditions", null);
        answer("Mint activation code", "000000");
        AppRunner.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: Wrong activation code"));
        assertEquals("", prefs.getString("MINT_AUTH"));

        AppRunner.click(mint, R.id.btLogin);
        answer("Mint terms and conditions", null);
        answer("Mint activation code", MintServer.ACTIVATION_CODE);
        // With the right code, a new PIN is set and saved as MINT_PASS.
        answer("New Mint PIN", "8642");
        AppRunner.waitUntil(mint::isFinishing);
        assertFalse(prefs.getString("MINT_AUTH").isEmpty());
        assertEquals("8642", prefs.getString("MINT_PASS"));
    }

    @Test
    public void savedRegionIsHandedToTheSdkWhenTheAppStarts() {
        // The region is saved before the application is created. The SDK is reset to nz_payclip
        // first, and the test checks that onCreate passes the saved region to it.
        prefs.putString("MINT_REGION", "au_mintmpos");
        // A new process: the SDK on its default region, then the application created.
        Mintegrate.setRegion("nz_payclip");
        RuntimeEnvironment.getApplication().onCreate();
        Mintegrate.getReaderConnectionManager();
        assertEquals("au_mintmpos", SdkSettings.getRegion());
        // The SDK's region is shared static state, so it is reset for the tests that follow.
        Mintegrate.setRegion("nz_payclip");
    }

    @Test
    public void loginNeedsTheIdAndTheRightPin() throws Exception {
        Activity mint = AppRunner.start(new Intent(AppRunner.context(), MintSetupActivity.class));
        AppRunner.click(mint, R.id.btLogin);
        // Pressing login with no id only sets an error on the id field.
        assertEquals("Enter the Mint user id", ((EditText) mint.findViewById(R.id.edMintId)).getError().toString());

        logIn(mint, "9999");
        // A wrong PIN ends in a toast ending with code 25005; the screen stays open and no auth is
        // saved.
        AppRunner.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("CODE: 25005"));
        assertFalse(mint.isFinishing());
        assertEquals("", prefs.getString("MINT_AUTH"));
    }

    @Test
    public void readerIsConnectedOnceBluetoothIsOnAndItIsChosen() throws Exception {
        List<String> calls = new ArrayList<>();
        // With Bluetooth off, checkMintStatus asks only for Bluetooth to be enabled and does not
        // connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MintReaderSetup setup = new MintReaderSetup(host, new MintReaderSetup.ReaderCallback() {
            public void onStartBleSettings() { calls.add("enable bluetooth"); }

            public void onReaderConnection() { calls.add("connected"); }
        }, host.getSupportFragmentManager());
        setup.checkMintStatus();
        assertEquals(Collections.singletonList("enable bluetooth"), calls);

        // Bluetooth switched on: as the callers do on the request's result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Called directly, as callers do on the enable request's result; it opens the reader list
        // dialog.
        setup.checkBluetoothSettings(BluetoothAdapter.getDefaultAdapter());
        chooseFirstReader();
        AppRunner.waitUntil(() -> calls.size() == 2);
        assertEquals("connected", calls.get(1));
        assertTrue(Mintegrate.getReaderConnectionManager().isReaderConnected());
        assertEquals("Reader found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namelessDeviceIsNotListedAndTheReaderChosenIsConnected() throws Exception {
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(Collections.singleton(nameless));
        // A LinkedHashSet keeps the nameless device first, ahead of the reader that is already
        // bonded.
        bonded.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        List<String> calls = new ArrayList<>();
        new MintReaderSetup(host, new MintReaderSetup.ReaderCallback() {
            public void onStartBleSettings() { }

            public void onReaderConnection() { calls.add("connected"); }
        }, host.getSupportFragmentManager()).checkMintStatus();
        ListAdapter list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // The dialog lists only the named reader, so a device without a name is left out.
        assertEquals(1, list.getCount());
        assertEquals("MIURA 123456789", list.getItem(0));
        chooseFirstReader();
        AppRunner.waitUntil(() -> !calls.isEmpty());
        assertTrue(Mintegrate.getReaderConnectionManager().isReaderConnected());
    }

    @Test
    public void cardPaysTheAmount() throws Exception {
        readyToPay();
        JSONObject paid = pay("12.34");
        assertTrue(paid.getBoolean("status"));
        assertFalse(paid.getString("transaction_id").isEmpty());
        assertEquals("Transaction Approved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardDeclinesAnAmountAboveItsLimit() throws Exception {
        readyToPay();
        // The server declines 600.00, above the card's limit, and the response has status false.
        assertFalse(pay("600.00").getBoolean("status"));
        assertEquals("Transaction Declined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saleIsRefundedUpToTheAmountPaid() throws Exception {
        readyToPay();
        String sale = pay("20.00").getString("transaction_id");

        JSONObject refunded = refund("12.50", sale);
        assertTrue(refunded.getBoolean("status"));
        assertFalse(refunded.getString("transaction_id").isEmpty());
        // 12.50 of 20.00 is back already: 8.00 more is refused, with no result for the caller.
        assertNull(refund("8.00", sale));
        // The refused refund reports its error as a toast.
        assertEquals("Card transaction error 10020", ShadowToast.getTextOfLatestToast());
    }

    private static void logIn(Activity mint, String pin) throws Exception {
        AppRunner.type(mint, R.id.edMintId, MintServer.USER_ID);
        AppRunner.type(mint, R.id.edMintPin, pin);
        AppRunner.click(mint, R.id.btLogin);
    }

    /** Waits for the dialog of that title, types the answer (if any) in its field and presses OK. */
    private static void answer(String title, String text) throws Exception {
        // The wait needs both the expected title and a dialog that is showing, since the dialogs
        // appear one after another.
        AppRunner.waitUntil(() -> title.equals(AppRunner.dialogTitle()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        if (text != null) {
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        }
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private void chooseFirstReader() throws Exception {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first reader in the dialog's list; the callers then wait for
        // onReaderConnection.
        list.getListView().performItemClick(null, 0, 0);
        AppRunner.waitUntil(() -> true);
    }

    /** Mint setup done and the reader connected, as a payment screen finds them. */
    private void readyToPay() throws Exception {
        Activity mint = AppRunner.start(new Intent(AppRunner.context(), MintSetupActivity.class));
        logIn(mint, MintServer.USER_PIN);
        AppRunner.waitUntil(mint::isFinishing);
        List<String> calls = new ArrayList<>();
        new MintReaderSetup(host, new MintReaderSetup.ReaderCallback() {
            public void onStartBleSettings() { }

            public void onReaderConnection() { calls.add("connected"); }
        }, host.getSupportFragmentManager()).checkMintStatus();
        chooseFirstReader();
        AppRunner.waitUntil(() -> !calls.isEmpty());
    }

    /** As SplitActivity.callMintPayment: progress dialog, then the payment; its result, or null when it only closed. */
    private JSONObject pay(String amount) throws Exception {
        // Collects every callback in order. onClose adds null, so a response followed by a close
        // returns null, and a response is returned only when it came last.
        List<JSONObject> result = new ArrayList<>();
        ProcessDialogFragment progress = ProcessDialogFragment.newInstance("initialising transaction");
        MintPayments payments = new MintPayments(host, new MintPayments.Callback() {
            public void onPaymentResponse(JSONObject response) { result.add(response); }

            public void onProgress(String msg, boolean show) { progress.setProcessMessage(msg); }

            public void onClose() { result.add(null); progress.dismiss(); }

            public void onRestart() { }
        });
        // The progress fragment is added before the payment starts, because onProgress writes to
        // it and onClose dismisses it.
        show(progress);
        payments.initiatePayment(amount, "INV-1");
        AppRunner.waitUntil(() -> !result.isEmpty());
        return result.get(result.size() - 1);
    }

    /** As RefundActivity.performMintRefund. */
    private JSONObject refund(String amount, String sale) throws Exception {
        // Same collection rule as pay: the last callback wins, and a bare close gives null.
        List<JSONObject> result = new ArrayList<>();
        ProcessDialogFragment progress = ProcessDialogFragment.newInstance("initialising transaction");
        MintRefund refund = new MintRefund(host, new MintRefund.Callback() {
            public void onPaymentResponse(JSONObject response) { result.add(response); }

            public void onProgress(String msg, boolean show) { progress.setProcessMessage(msg); }

            public void onClose() { result.add(null); progress.dismiss(); }
        });
        show(progress);
        // The sale's transaction id ties the refund to it; the server limits the total refunded to
        // the amount paid.
        refund.initiateRefund(amount, "refund", sale);
        AppRunner.waitUntil(() -> !result.isEmpty());
        return result.get(result.size() - 1);
    }

    private void show(ProcessDialogFragment progress) {
        // The progress cannot be cancelled by the user; it is added under the tag
        // "loadingFragment".
        progress.setCancelable(false);
        FragmentTransaction trans = host.getSupportFragmentManager().beginTransaction();
        trans.add(progress, "loadingFragment").commit();
    }
}
