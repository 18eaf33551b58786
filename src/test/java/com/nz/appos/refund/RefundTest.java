/*
 * Runs refunds end to end against the server state AppRunner holds. setUp stores a paid three-item
 * sale and registers a paired terminal. Each refund opens the refund screen from the main menu,
 * searches the invoice, ticks rows on the item screen, hands that screen's result back, and
 * confirms with the payment option at a spinner position. The checks then read the server's refund
 * rows, the terminal servers' recorded requests, the mail intent, the printer output and the
 * refund log list. The MyPOSmate tests point AppConstants.AUTH at their server and put it back in
 * finally, because the field is static and outlives the test.
 */
package com.nz.appos.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.epson.epos2.printer.Printer;
import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.MintReaderSetup;
import com.nz.appos.mint.MintSetupActivity;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State;
import standin.mint.MintServer;
import standin.myposmate.MyPosmateServer;
import standin.smartconnect.SmartConnectServer;

/** A paid sale found by its invoice number, its items picked and refunded by cash or card. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    /**
     * Invoice number of the stored sale. saleIsFoundAndPartRefundedByCashWithItsReceiptMailed
     * finds it when typed in lower case.
     */
    static final String INVOICE = "1001T1-7";
    /**
     * Positions in the refund screen's payment spinner; position 2 is not used in these tests.
     */
    private static final int CARD = 0, CASH = 1, MINT = 3, MYPOSMATE = 4;

    private AppRunner app;
    private SmartConnectServer gateway;
    private Activity main;

    /** The till opened, a paid sale of Coffee 2 x 4.50, Tea 3.50 and Chips 2.00 on the server, a terminal paired. */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        main = app.openTill();
        // The sale is in the server state before any screen searches for it.
        sale(app.server.state);
        gateway = new SmartConnectServer();
        // Registers the terminal under the register name that pairing produced in PaymentSetupTest
        // for store Main Street and till 1.
        gateway.registers.put("device-a", State.row("terminal", "Counter terminal", "POSRegisterName", "Main Street-T1"));
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        app.stop();
    }

    /** A sale of 14.50 paid in cash, as payment/initiate stores it. */
    static void sale(State state) throws Exception {
        // Coffee 2 x 4.50 = 9.00, Tea 3.50 and Chips 2.00 add up to the 14.50 paid. The last
        // argument of item fills both product_id and group_id.
        JSONArray items = new JSONArray().put(item("Coffee", "4.50", "2", "9.00", 1)).put(item("Tea", "3.50", "1", "3.50", 2))
                .put(item("Chips", "2.00", "1", "2.00", 3));
        JSONObject details = State.row("order_id", "7", "payment_method", "2", "txn_no", INVOICE, "paid_amt", "14.50",
                "total_amt", "14.50", "total_discount_amt", "0", "total_tip", "0", "txn_status", "PAID");
        // The details, items and an empty split list are put on the row that insert returns, which
        // later lookups through find read back.
        state.insert("txn", State.row("store_id", "1", "till_id", "1", "txn_no", INVOICE)).put("transaction_details", details)
                .put("invoice_items", items).put("split_items", new JSONArray());
    }

    private static JSONObject item(String name, String each, String qty, String total, int group) throws Exception {
        // Every item has a GST part of 0 and isAddOn false.
        return State.row("item_name", name, "unit_cost", each, "quantity", qty, "total_amt", total, "gst_part", "0",
                "unit_name", "Unit", "product_id", "" + group, "group_id", "" + group).put("isAddOn", false);
    }

    /** Opens a screen from the main screen's menu. */
    private Activity open(int menuItem) throws Exception {
        // Drains activities already started from main, so AppRunner.next returns the one this menu
        // click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        shadowOf(main).clickMenuItem(menuItem);
        return AppRunner.next(main);
    }

    /** Looks the invoice up; returns the item screen it opens, null when none opens. */
    public static Activity search(Activity refund, String invoice) throws Exception {
        ShadowToast.reset();
        AppRunner.type(refund, R.id.edInvNo, invoice);
        AppRunner.click(refund, R.id.btSearch);
        // A search ends either by starting the item screen for a result or by a toast such as
        // "Invoice not found". The toast count was reset above, so an older toast cannot end the
        // wait.
        AppRunner.waitUntil(() -> shadowOf(refund).peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > 0);
        // Consumes the started activity that was peeked. When there is none, the toast was the
        // outcome and null is returned.
        return shadowOf(refund).getNextStartedActivityForResult() == null ? null : AppRunner.next(refund);
    }

    /** Ticks the items at the given rows (all when none), goes back, and hands the choice to the refund screen. */
    public static void pick(Activity refund, Activity items, int... rows) throws Exception {
        ExpandableListView list = items.findViewById(R.id.invoiceRecyclerView);
        // Measuring and laying out the list creates its rows as child views that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Rows index the children in the stored order: 0 is Coffee, 1 Tea and 2 Chips.
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.chkItem).performClick();
        }
        // With no rows given, the select-all box is pressed and clicked to tick every item.
        if (rows.length == 0) {
            CheckBox all = items.findViewById(R.id.chkSelectAll);
            all.setPressed(true);
            all.performClick();
        }
        AppRunner.click(items, R.id.imgBack);
        // The item screen's result intent is delivered to the refund screen by hand, with request
        // code 1.
        shadowOf(refund).receiveResult(items.getIntent(), 1, shadowOf(items).getResultIntent());
    }

    public static void refundBy(Activity refund, int mode) {
        // Reset so that a toast from an earlier step cannot satisfy a later waitForToast.
        ShadowToast.reset();
        ((Spinner) refund.findViewById(R.id.spinnerPayment)).setSelection(mode);
        AppRunner.click(refund, R.id.btOk);
    }

    private static void waitForToast(String text) throws Exception {
        AppRunner.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Refunds the items at the given rows (all that are left when none) on a new refund screen. */
    Activity refund(int mode, int... rows) throws Exception {
        Activity refund = open(R.id.menu_refund);
        pick(refund, search(refund, INVOICE), rows);
        refundBy(refund, mode);
        // A card refund first shows a Merchant Receipt dialog. It is answered with the negative
        // button before the success toast is awaited.
        if (mode == CARD) {
            AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Merchant Receipt"));
            AppRunner.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        }
        waitForToast("Refund performed successfully");
        return refund;
    }

    @Test
    public void saleIsFoundAndPartRefundedByCashWithItsReceiptMailed() throws Exception {
        Activity refund = open(R.id.menu_refund);
        Activity items = search(refund, "1001t1-7");
        pick(refund, items, 0);
        // Picking row 0 alone fills the amount with Coffee's 9.00.
        assertEquals("9.00", ((EditText) refund.findViewById(R.id.edAmt)).getText().toString());
        refundBy(refund, CASH);
        waitForToast("Refund performed successfully");

        JSONObject logged = app.server.state.find("refund", "invoice_no", INVOICE);
        assertEquals("9.00", logged.getString("refund_amount"));
        // A cash refund is logged with payment_option 2, the same value the seeded log rows in
        // later tests use.
        assertEquals("2", logged.getString("payment_option"));
        Intent mail = shadowOf(refund).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mailed body names only the picked item and the 9.00 amount, and ends with the
        // payment name.
        assertTrue(body, body.contains("Coffee") && !body.contains("Tea") && body.contains("$9.00") && body.endsWith("CASH"));
        Uri pdf = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The attached PDF is opened through the content resolver and must contain bytes.
        assertTrue(AppRunner.context().getContentResolver().openInputStream(pdf).available() > 0);
    }

    /** What is left is refunded by card after a cash refund; the log shows both; nothing is left for a third. */
    @Test
    public void restIsRefundedByCardBothAreLoggedAndAThirdIsRefused() throws Exception {
        refund(CASH, 0);
        Activity card = refund(CARD);
        // The second refund takes the 5.50 left: 14.50 less the 9.00 already refunded in cash.
        assertEquals("5.50", app.server.state.where("refund", "invoice_no", INVOICE).get(1).getString("refund_amount"));
        JSONObject paid = gateway.transactions.get(0);
        assertEquals("Card.Refund", paid.getString("TransactionType"));
        // The terminal receives the amount in cents, so 5.50 is sent as 550.
        assertEquals("550", paid.getString("AmountTotal"));

        ListView list = log();
        assertEquals(2, list.getAdapter().getCount());
        // The log lists the newest refund first: the card refund at 0 and the cash one at 1.
        assertTrue(AppRunner.screenText(list.getAdapter().getView(0, null, list)).contains(INVOICE + "\n5.50\nSMARTPAY CARD\nREFUNDED\n"));
        assertTrue(AppRunner.screenText(list.getAdapter().getView(1, null, list)).contains(INVOICE + "\n9.00\nCASH\nREFUNDED\n"));

        Activity third = open(R.id.menu_refund);
        Activity items = search(third, INVOICE);
        // With everything refunded, the select-all box is hidden. Picking all then totals 0, OK
        // refuses it, and no third row is logged.
        assertEquals(View.GONE, items.findViewById(R.id.chkSelectAll).getVisibility());
        pick(third, items);
        refundBy(third, CASH);
        assertEquals("Amount should be greater than 0!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.server.state.where("refund", "invoice_no", INVOICE).size());
    }

    /** Two screens pick from the same sale; once one has refunded, the other asks more than is left. */
    @Test
    public void refundAboveWhatIsLeftIsRefused() throws Exception {
        // Both screens load the sale before either refunds, so the second still shows the full
        // 14.50.
        Activity first = open(R.id.menu_refund);
        pick(first, search(first, INVOICE), 0);
        Activity second = open(R.id.menu_refund);
        pick(second, search(second, INVOICE));
        assertEquals("14.50", ((EditText) second.findViewById(R.id.edAmt)).getText().toString());
        refundBy(first, CASH);
        waitForToast("Refund performed successfully");

        refundBy(second, CASH);
        // The refusal names the 5.50 left after the first screen's 9.00 refund, and only that one
        // refund row exists.
        waitForToast("Only $5.50 is left to refund on " + INVOICE);
        assertEquals(1, app.server.state.where("refund", "invoice_no", INVOICE).size());
    }

    @Test
    public void unknownInvoiceIsNotFound() throws Exception {
        Activity refund = open(R.id.menu_refund);
        // No sale has this number, so no item screen opens and search returns null.
        assertNull(search(refund, "1001T1-99"));
        assertEquals("Invoice not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refund.findViewById(R.id.tvEdit).getVisibility());
    }

    /** An OK refused for its amount, then pressed again, sends the earlier refunds once in refund_amount, one listed with no amount as 0. */
    @Test
    public void okPressedTwiceCountsEarlierRefundsOnce() throws Exception {
        // Two earlier refunds are seeded: one of 9.00 and one with an empty amount, which counts
        // as 0.
        app.server.state.insert("refund", State.row("id", "1", "store_id", "1", "invoice_no", INVOICE, "refund_amount", "9.00",
                "payment_option", "2", "time", "" + System.currentTimeMillis()));
        app.server.state.insert("refund", State.row("id", "2", "store_id", "1", "invoice_no", INVOICE, "refund_amount", "",
                "payment_option", "2", "time", "" + System.currentTimeMillis()));
        Activity refund = open(R.id.menu_refund);
        // Rows 1 and 2 are Tea and Chips, 5.50 together.
        pick(refund, search(refund, INVOICE), 1, 2);
        // A typed 0 is refused first. The second OK, with 5.50, must count the seeded refunds only
        // once.
        AppRunner.type(refund, R.id.edAmt, "0");
        refundBy(refund, CASH);
        assertEquals("Amount should be greater than 0!", ShadowToast.getTextOfLatestToast());
        AppRunner.type(refund, R.id.edAmt, "5.50");
        refundBy(refund, CASH);
        waitForToast("Refund performed successfully");
        // refund_total on the new, third row is 9.00 + 0 for the seeded rows + 5.50 for this
        // refund = 14.5.
        assertEquals("14.5", app.server.state.where("refund", "invoice_no", INVOICE).get(2).getString("refund_total"));
    }

    /** A refund the server lists with no amount does not drop the refunds listed after it. */
    @Test
    public void logRowWithNoAmountKeepsTheRestListed() throws Exception {
        // Both rows share one timestamp, and the second has an empty amount.
        long time = System.currentTimeMillis();
        app.server.state.insert("refund", State.row("id", "1", "store_id", "1", "invoice_no", INVOICE, "refund_amount", "9.00",
                "payment_option", "2", "time", "" + time));
        app.server.state.insert("refund", State.row("id", "2", "store_id", "1", "invoice_no", INVOICE, "refund_amount", "",
                "payment_option", "2", "time", "" + time));
        ListView list = log();
        assertEquals(2, list.getAdapter().getCount());
        // The row with no amount takes position 0, and the 9.00 row is still listed after it at
        // position 1.
        assertTrue(AppRunner.screenText(list.getAdapter().getView(1, null, list)).contains(INVOICE + "\n9.00\nCASH\n"));
    }

    /** A refund in the log is reprinted, and the log, kept in REFUND_LOG, shows it offline too. */
    @Test
    public void loggedRefundIsReprintedAndShownOffline() throws Exception {
        refund(CASH, 0);
        Preferences prefs = new Preferences().getInstance(main);
        // These settings send the reprint to the Epson target, whose output lands in
        // Printer.PAPER_FILE.
        prefs.putInt("printer_option", 12);
        prefs.putInt("PRINTER", 2);
        prefs.putInt("SERIES", Printer.TM_T88);
        prefs.putString("TARGET", Printer.STANDIN_TARGET);
        ListView list = log();
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgPrint).performClick();
        File paper = new File(main.getFilesDir(), Printer.PAPER_FILE);
        // The reprint is done once the paper file exists.
        AppRunner.waitUntil(paper::exists);
        String printed = new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("Coffee") && !printed.contains("Tea") && printed.contains("$9.00") && printed.contains("CASH"));

        // With no active network and the server's refund table emptied, the list can only come
        // from what the app kept on the device.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.server.state.table("refund").clear();
        list = log();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRunner.screenText(list.getAdapter().getView(0, null, list)).contains(INVOICE + "\n9.00\nCASH\n"));
    }

    private ListView log() throws Exception {
        ListView list = open(R.id.menu_refund_log).findViewById(R.id.list_history);
        // The adapter is set once the log has loaded, which ends the wait.
        AppRunner.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * A sale paid on the MyPOSmate terminal is refunded whole on it (request, status polled, details read,
     * refund recorded); the refund log prints it there.
     */
    @Test
    public void saleIsRefundedOnTheMyPosmateTerminalAndTheRefundPrintedThere() throws Exception {
        MyPosmateServer posmate = new MyPosmateServer();
        String auth = AppConstants.AUTH;
        try {
            // AUTH is static. Pointing it at the MyPosmateServer token URL would carry over to
            // later tests, so finally restores it.
            AppConstants.AUTH = MyPosmateServer.TOKEN_URL;
            Preferences prefs = new Preferences().getInstance(main);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            prefs.putString("TERMINAL_ID", MyPosmateServer.TERMINAL_ID);
            // Records a payment on the terminal server; the stored sale then points at its
            // reference through gateway_ref_no, with payment_method 13.
            posmate.pay(Map.of("grand_total", "14.50", "reference_id", "1700000000001"));
            app.server.state.find("txn", "txn_no", INVOICE).getJSONObject("transaction_details")
                    .put("payment_method", "13").put("gateway_ref_no", "1700000000001");

            Activity refund = open(R.id.menu_refund);
            pick(refund, search(refund, INVOICE));
            refundBy(refund, MYPOSMATE);
            // Each check advances the main looper by 500 ms so the scheduled status polls run
            // before the toast is compared.
            AppRunner.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return "Refund performed successfully".equals(ShadowToast.getTextOfLatestToast());
            });
            // requests.get(1) holds the refund with its final status, and the logged
            // refund_reference_id must match request 0's request_id.
            JSONObject made = posmate.requests.get(1);
            assertEquals("REFUND 14.50 SUCCESS", made.getString("request_type") + " " + made.getString("amount") + " " + made.getString("status"));
            JSONObject logged = app.server.state.find("refund", "invoice_no", INVOICE);
            // The whole 14.50 is logged with payment_option 5 for this terminal.
            assertEquals("14.50 5", logged.getString("refund_amount") + " " + logged.getString("payment_option"));
            assertEquals(posmate.requests.get(0).getString("request_id"), logged.getString("refund_reference_id"));

            ListView list = log();
            // Printing from the log sends the receipt to the terminal, whose printed list receives
            // the text.
            list.getAdapter().getView(0, null, list).findViewById(R.id.imgPrint).performClick();
            waitForToast("Print Successful");
            String printed = posmate.printed.get(0);
            assertTrue(printed, printed.contains("Coffee") && printed.contains("Tea") && printed.contains("$14.50"));
        } finally {
            AppConstants.AUTH = auth;
            posmate.stop();
        }
    }

    /** A refund receipt printed on the MyPOSmate terminal from the refund screen: its status poll names the config. */
    @Test
    public void refundReceiptIsPrintedOnTheMyPosmateTerminal() throws Exception {
        MyPosmateServer posmate = new MyPosmateServer();
        String auth = AppConstants.AUTH;
        try {
            AppConstants.AUTH = MyPosmateServer.TOKEN_URL;
            Preferences prefs = new Preferences().getInstance(main);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            prefs.putInt("printer_option", ConstantValue.PRINTER_MYPOSMATE);
            refund(CASH, 0);
            // The switch in the dialog shown after the cash refund prints the receipt. With
            // printer_option at PRINTER_MYPOSMATE, it goes to the terminal.
            ShadowDialog.getLatestDialog().findViewById(R.id.switchtv).performClick();
            waitForToast("Print Successful");
            assertTrue(posmate.printed.get(0), posmate.printed.get(0).contains("Coffee"));
        } finally {
            AppConstants.AUTH = auth;
            posmate.stop();
        }
    }

    /** A sale paid on the Mint reader is refunded on it; the refund screen connects the reader first. */
    @Test
    public void cardSaleIsRefundedOnTheMintReader() throws Exception {
        MintServer mint = new MintServer(0);
        // Points the Mint SDK at the local MintServer through this system property.
        System.setProperty("mintegrate.url", mint.url());
        try {
            // Bonds the reader and logs in through MintSetupActivity, which the test expects to
            // finish once the login succeeds.
            AppRunner.bondMintReader();
            Mintegrate.getReaderConnectionManager();
            Activity setup = AppRunner.start(new Intent(main, MintSetupActivity.class));
            AppRunner.type(setup, R.id.edMintId, MintServer.USER_ID);
            AppRunner.type(setup, R.id.edMintPin, MintServer.USER_PIN);
            AppRunner.click(setup, R.id.btLogin);
            AppRunner.waitUntil(setup::isFinishing);
            // The sale, paid on the reader.
            List<JSONObject> paid = new ArrayList<>();
            // Makes the sale on the reader. Once the reader is connected, MintPayments starts a
            // 14.50 payment for the invoice and the response is collected in paid.
            new MintReaderSetup(main, new MintReaderSetup.ReaderCallback() {
                public void onStartBleSettings() { }

                public void onReaderConnection() {
                    new MintPayments(main, new MintPayments.Callback() {
                        public void onPaymentResponse(JSONObject response) { paid.add(response); }

                        public void onProgress(String msg, boolean show) { }

                        public void onClose() { }

                        public void onRestart() { }
                    }).initiatePayment("14.50", INVOICE);
                }
            }, ((AppCompatActivity) main).getSupportFragmentManager()).checkMintStatus();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // The first reader in the dialog shown by checkMintStatus was picked above; the wait
            // ends when the payment response arrives.
            AppRunner.waitUntil(() -> !paid.isEmpty());
            // The reader's transaction_id becomes the sale's gateway reference, which the refund
            // screen then shows in edRefPass.
            app.server.state.find("txn", "txn_no", INVOICE).getJSONObject("transaction_details")
                    .put("gateway_ref_no", paid.get(0).getString("transaction_id"));
            // Disconnecting leaves the refund screen to connect the reader itself.
            ReaderController.getInstance().disconnect();

            Activity refund = open(R.id.menu_refund);
            ((Spinner) refund.findViewById(R.id.spinnerPayment)).setSelection(MINT);
            // The payment spinner is set to Mint before the items are picked, and only Chips,
            // 2.00, is picked.
            pick(refund, search(refund, INVOICE), 2);
            assertEquals(paid.get(0).getString("transaction_id"), ((EditText) refund.findViewById(R.id.edRefPass)).getText().toString());
            refundBy(refund, MINT);
            // Refunding first asks which reader to connect, and the first one is chosen.
            AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Select MINT reader"));
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            AppRunner.waitUntil(() -> app.server.state.find("refund", "invoice_no", INVOICE) != null);
            JSONObject logged = app.server.state.find("refund", "invoice_no", INVOICE);
            // The 2.00 Chips refund is logged with payment_option 4 and a non-empty reference from
            // the reader.
            assertEquals("2.00 4", logged.getString("refund_amount") + " " + logged.getString("payment_option"));
            assertFalse(logged.getString("refund_reference_id").isEmpty());
        } finally {
            // ReaderController is reached through getInstance, so the reader is disconnected even
            // when the test fails.
            ReaderController.getInstance().disconnect();
            mint.stop();
        }
    }
}
