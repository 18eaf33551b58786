/*
 * Adds and renews tills from the till list through the till payment screen, with cards charged on
 * a SmartConnectServer gateway or a MyPosmateServer, and checks the results on the backend server
 * state and in the listed rows. setUp leaves the prefs of a chosen till and the gateway's pairing
 * code. tills() opens the list once per test and reuses it, while proceed() and finish() wrap the
 * payment screen. finish() must follow every successful payment, because it is what hands the
 * screen's result back to the list.
 */
package com.nz.appos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.setup.till_payment.TillListingActivity;
import com.nz.appos.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.State;
import standin.myposmate.MyPosmateServer;
import standin.smartconnect.SmartConnectServer;

/**
 * A free till added, a paid one bought by card through the Smart-Connect stand-in (its
 * merchant receipt mailed), an expired one refused until paid.
 */
@RunWith(RobolectricTestRunner.class)
public class TillPaymentTest {

    private AppRunner app;
    private SmartConnectServer gateway;
    /**
     * Opened lazily by tills() and kept for the rest of the test, so each payment result lands on
     * the same list.
     */
    private ActivityController<TillListingActivity> tills;

    /** The prefs the store selection leaves, and a terminal paired in the payment setup. */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        gateway = new SmartConnectServer();
        // The gateway knows this device by its id, device-a, and names the terminal and register
        // it is paired to.
        gateway.registers.put("device-a", State.row("terminal", "Counter terminal", "POSRegisterName", "Main Street-T1"));
        Preferences prefs = app.tillChosen();
        prefs.putBoolean("is_owner", true);
        prefs.putString("PAIR_CODE", SmartConnectServer.PAIR_CODE);
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        app.stop();
    }

    /** The store's tills, as the store screen opens them. */
    private String tills(int count) throws Exception {
        if (tills == null) {
            tills = StoreAdminTest.open(TillListingActivity.class,
                    new Intent(AppRunner.context(), TillListingActivity.class).putExtra("STORE_ID", "1"));
        }
        // Creation timestamps are stripped as in StoreAdminTest, so rows like "3 Free for life No
        // expiry" stay the same from run to run.
        return StoreAdminTest.rows(tills.get(), count).replaceAll(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "");
    }

    /** Presses Proceed on the payment screen once its setup has come. */
    private static void proceed(Activity payment) throws Exception {
        // Proceed stays hidden until the payment setup has come from the server.
        AppRunner.waitUntil(() -> payment.findViewById(R.id.btProceed).getVisibility() == View.VISIBLE);
        AppRunner.click(payment, R.id.btProceed);
    }

    /** Hands the payment screen's result to the till list, as Android does when it closes. */
    private void finish(Activity payment) throws Exception {
        AppRunner.waitUntil(payment::isFinishing);
        // The screen must have ended with STATUS success; anything else fails here rather than
        // later in the list.
        assertEquals("success", shadowOf(payment).getResultIntent().getStringExtra("STATUS"));
        // Robolectric does not deliver a finished activity's result by itself, so the result is
        // passed to the list as an OK result for the payment intent.
        shadowOf(tills.get()).receiveResult(payment.getIntent(), Activity.RESULT_OK, shadowOf(payment).getResultIntent());
    }

    @Test
    public void freeTillIsAddedAndOfferedByTheStoreSelection() throws Exception {
        // With three free tills allowed and two already in use, the third till costs nothing.
        app.server.state.find("till_setup").put("free_tills", "3");
        tills(2);
        AppRunner.click(tills.get(), R.id.btn_add);
        Activity payment = AppRunner.next(tills.get());
        proceed(payment);
        assertTrue(AppRunner.screenText(payment.getWindow().getDecorView()).contains("Note: Till is free"));
        finish(payment);
        // The list reloads after the result and shows till 3 with no expiry.
        assertTrue(tills(3).endsWith("\n3 Free for life No expiry\n"));

        Activity selection = AppRunner.start(new Intent(AppRunner.context(), StoreSelectionActivity.class));
        Spinner tillSpinner = selection.findViewById(R.id.spinTill);
        // The store selection offers the new till as a third entry.
        AppRunner.waitUntil(() -> tillSpinner.getCount() == 3);
    }

    @Test
    public void paidTillIsAddedOnlyOnceTheCardIsApproved() throws Exception {
        // With the monthly price set to 1000.51, the first card attempt ends in a decline.
        app.server.state.find("till_setup").put("monthly_price", "1000.51");
        tills(2);
        AppRunner.click(tills.get(), R.id.btn_add);
        Activity payment = AppRunner.next(tills.get());
        proceed(payment);
        AppRunner.waitUntil(() -> "Transaction declined".equals(ShadowToast.getTextOfLatestToast()));
        // A declined payment adds no till, and the store still lists tills 1 and 2.
        assertEquals("1,2", app.server.state.find("store", "store_id", "1").optString("till"));

        // Switching to the one-time plan and proceeding again charges the card a second time, and
        // this time it is approved.
        AppRunner.click(payment, R.id.radioOneTime);
        AppRunner.click(payment, R.id.btProceed);
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Merchant Receipt"));
        AppRunner.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Answering YES to the merchant receipt sends the receipt PDF through a chooser, while the
        // approval dialog is still up behind it.
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/TransReceipt.pdf"));
        assertEquals("OK-ACCEPTED", AppRunner.dialogTitle());
        AppRunner.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        finish(payment);

        JSONObject till = app.server.state.find("till", "store_id", "1", "till_no", "3");
        // The till is recorded with package type 3, price 99.00 and payment mode 1, and is listed
        // as "$99.00/one time".
        assertEquals("3 99.00 1", till.optString("package_type") + " " + till.optString("till_price")
                + " " + till.optString("payment_mode"));
        assertTrue(tills(3).endsWith("\n3 $99.00/one time No expiry\n"));
    }

    /** The card route on the MyPOSmate terminal: posPay, its transaction details read, then the till created. */
    @Test
    public void paidTillIsBoughtOnTheMyPosmateTerminal() throws Exception {
        MyPosmateServer posmate = new MyPosmateServer();
        try {
            Preferences prefs = new Preferences().getInstance(AppRunner.context());
            // eftpos_mode 13 takes card payments to the MyPosmateServer, whose ids are put in the
            // prefs below.
            prefs.putInt("eftpos_mode", 13);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            prefs.putString("TERMINAL_ID", MyPosmateServer.TERMINAL_ID);
            tills(2);
            AppRunner.click(tills.get(), R.id.btn_add);
            Activity payment = AppRunner.next(tills.get());
            proceed(payment);
            AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("SUCCESS"));
            AppRunner.answerDialog(DialogInterface.BUTTON_NEUTRAL);
            finish(payment);
            // The first request the server received is a pay request that succeeded.
            assertEquals("PAY SUCCESS", posmate.requests.get(0).getString("request_type") + " " + posmate.requests.get(0).getString("status"));
            JSONObject till = app.server.state.find("till", "store_id", "1", "till_no", "3");
            assertEquals("2 10.00 13", till.optString("package_type") + " " + till.optString("till_price") + " " + till.optString("payment_mode"));
        } finally {
            // Stopped in finally so a failed assertion does not leave its server running for later
            // tests.
            posmate.stop();
        }
    }

    @Test
    public void expiredTillIsRefusedUntilItIsPaid() throws Exception {
        // Till 1 is seeded with no expiry and till 2 with an expiry_date already passed; each has
        // a package type equal to its number.
        for (String no : new String[]{"1", "2"}) {
            app.server.state.insert("till", State.row("id", no, "store_id", "1", "till_no", no, "package_type", no,
                    "till_price", "10.00", "created_date", "2019-12-01 00:00:00", "months_free", "",
                    "expiry_date", no.equals("1") ? "" : "2020-01-01 00:00:00"));
        }
        Activity selection = AppRunner.start(new Intent(AppRunner.context(), StoreSelectionActivity.class));
        Spinner tillSpinner = selection.findViewById(R.id.spinTill);
        AppRunner.waitUntil(() -> tillSpinner.getCount() == 2);
        // Selecting the second till and saving is refused with a toast; the screen stays open and
        // its progress dialog is closed.
        tillSpinner.setSelection(1);
        AppRunner.click(selection, R.id.btSave);
        AppRunner.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("validity has expired"));
        assertFalse(selection.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(tills(2).endsWith("\n2 Tap to pay Validity expired\n"));
        // Tapping the expired row opens the payment screen to renew that till.
        StoreAdminTest.row(tills.get(), 1, 0).performClick();
        Activity payment = AppRunner.next(tills.get());
        proceed(payment);
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Merchant Receipt"));
        // The merchant receipt is declined and the result dialog closed before the result is
        // handed back.
        AppRunner.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        AppRunner.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        finish(payment);
        // After payment the till is listed at $10.00 a month with a validity date.
        assertTrue(tills(2).endsWith("\n2 $10.00/month Valid till\n"));
    }
}
