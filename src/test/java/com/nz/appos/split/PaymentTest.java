/*
 * Runs whole sales from the main screen through the payment screen: tiles are rung up, a payment
 * bar button is pressed, and the sale is paid by cash, card terminal, reader or QR, whole or in
 * shares. Each sale is then checked in the local database, on the backend server and in the
 * receipts that are emailed, printed or listed. setUp opens the till, so each test starts on
 * invoice 1001T1-1, and the helpers below wrap each step of the screens. backToMain() follows each
 * completed payment before the next ring(), and tests then see the invoice number moved on.
 * Payment servers and static settings such as AppConstants.AUTH are started or changed inside a
 * test and undone in its finally block.
 */
package com.nz.appos.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.mint.MintSetupActivity;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.posmode.FragmentInventory;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.posmode.TaxPosFragment;
import com.nz.appos.printer.PrinterTest;
import com.nz.appos.refund.RefundTest;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.AppConstants;
import com.epson.epos2.printer.Printer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.State;
import standin.mint.MintServer;
import standin.myposmate.MyPosmateServer;
import standin.paytm.PaytmRelay;
import standin.smartconnect.SmartConnectServer;

/**
 * From the main screen: products rung up, the payment bar pressed, the sale paid by
 * cash, card or QR, whole or split, saved and synced, its receipt emailed.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private AppRunner app;
    /**
     * The main screen from openTill, held as a FragmentActivity so the fragments that hold the
     * grid and the invoice can be reached.
     */
    private FragmentActivity main;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        main = (FragmentActivity) app.openTill();
        prefs = new Preferences().getInstance(main);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Runs the main looper until it is empty, so clicks and the UI work they post finish before
     * the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the child fragments of the PosModeFragment in main_container for the first of the
     * given type, and fails if that page is not shown.
     */
    private <T> T page(Class<T> type) {
        PosModeFragment pos = (PosModeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment page : pos.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the grid's tiles: 0 is Chips (2.00, at grid place 2 after Coffee), 1 is Tea (3.50), each plus 15% GST. */
    private void ring(int... tiles) {
        for (int tile : tiles) {
            // Tile 0 maps to grid child 2 and any other tile number is used as the child index;
            // the looper is run after each tap so the invoice has the line before the next tap.
            page(FragmentInventory.class).recyclerView.getChildAt(tile == 0 ? 2 : tile).performClick();
            idle();
        }
    }

    /** Sets the quantity of the invoice's first line through its line dialog. */
    private void quantity(String quantity) {
        ExpandableListView list = main.findViewById(R.id.listInvoice);
        // Clicking the first invoice row opens its line dialog, which TaxPosFragment shows under
        // the InvoiceItemDialog tag.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Dialog edit = ((DialogFragment) page(TaxPosFragment.class).getChildFragmentManager().findFragmentByTag("InvoiceItemDialog")).getDialog();
        ((EditText) edit.findViewById(R.id.edQty)).setText(quantity);
        // The update button applies the typed quantity to the line and to the invoice totals.
        edit.findViewById(R.id.tvUpdate).performClick();
        idle();
    }

    /** A Smart-Connect terminal paired with this register (as the payment setup leaves it). */
    private SmartConnectServer pairedTerminal() throws Exception {
        SmartConnectServer cloud = new SmartConnectServer();
        // The register is keyed by device-a, the id this device was registered with when openTill
        // chose the till; the caller must stop the returned server.
        cloud.registers.put("device-a", State.row("terminal", "Counter terminal", "POSRegisterName", "Main Street-T1"));
        prefs.putString("PAIR_CODE", SmartConnectServer.PAIR_CODE);
        return cloud;
    }

    /** Waits for the terminal's answer and takes no merchant receipt. */
    private static void terminalAnswered() throws Exception {
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Merchant Receipt"));
        AppRunner.answerDialog(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Presses a payment bar button; returns the payment screen it leads to. */
    private Activity pay(int button) throws Exception {
        AppRunner.click(main, button);
        // The payment screen is started after the click's work has run, so the test waits until an
        // activity has been started before taking it.
        AppRunner.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity split = AppRunner.next(main);
        idle();
        return split;
    }

    /** Other, then PAY BY QR; returns the payment screen it leads to. */
    private Activity payByQr(int walletMode) throws Exception {
        // wallet_mode selects which QR provider PAY BY QR uses; the tests use 11, 13 and 20.
        prefs.putInt("wallet_mode", walletMode);
        return other(2);
    }

    /** Other, then its entry at the row (0 SHARE, 1 PRINT, 2 PAY BY QR, 3 PRINT ONLY ITEMS); returns the screen it leads to. */
    private Activity other(int row) throws Exception {
        AppRunner.click(main, R.id.tvOther);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listPayments);
        // The click is sent straight to the dialog's list, with the row as both position and id.
        items.performItemClick(items.getChildAt(row), row, row);
        AppRunner.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity split = AppRunner.next(main);
        idle();
        return split;
    }

    /** Runs the clock until the payment's result dialog shows (the MyPOSmate terminal is polled on timers). */
    private static void paymentSuccessful() throws Exception {
        AppRunner.waitUntil(() -> {
            // Each round moves the main looper's clock on by half a second, so the timers that
            // poll the payment status fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
            // The wait ends only on a dialog whose title view reads Payment Successful; dialogs
            // without a title view are passed over.
            return title != null && title.getText().toString().equals("Payment Successful");
        });
    }

    /** The text of the QR code the till shows, read as the customer's phone reads it. */
    private static String scanQr() throws Exception {
        ImageView image = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qrImage);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap's pixels are copied row by row into one array of width times height entries
        // for the decoder.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels are turned into luminance, binarized and decoded as a QR code; decode throws
        // if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** Presses a button (tvPay, tvTip) on a share's row of the split screen. */
    private static void share(Activity split, int row, int button) {
        RecyclerView list = split.findViewById(R.id.listview);
        // The row is found by its place among the laid-out children, so it must be on screen.
        list.getChildAt(row).findViewById(button).performClick();
        idle();
    }

    /** Drags a share's bar to the given whole amount. */
    private static void drag(Activity split, int row, int amount) {
        RecyclerView list = split.findViewById(R.id.listview);
        SeekBar bar = list.getChildAt(row).findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven through a whole touch, start, change with fromUser true, and
        // stop, so the screen reacts as it would to a finger drag.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(amount);
        listener.onProgressChanged(bar, amount, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    private static String shares(Activity split) {
        RecyclerView list = split.findViewById(R.id.listview);
        StringBuilder amounts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's amount text is joined with single spaces, giving strings such as "$3.17
            // $3.16".
            amounts.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_amt)).getText()).append(' ');
        }
        return amounts.toString().trim();
    }

    private static void tender(String received) {
        AlertDialog tender = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tender.findViewById(R.id.edReceived)).setText(received);
        // The positive button is pressed whatever the amount; a tender below the amount due leaves
        // the dialog open with an error on the field.
        tender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The two-button dialog (result, receipt, warning) shown last and still showing. */
    private static Dialog choice() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched from the newest back, and only ones still showing that have a
        // switchtv button count, which marks the two-button layout.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.switchtv) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no choice shown");
    }

    /** Answers the last two-button dialog: YES (or PRINT) takes a customer receipt. */
    private static void receipt(boolean yes) {
        // switchtv is the YES or PRINT button and cancel is the NO button; which question is
        // answered depends on the dialog showing.
        choice().findViewById(yes ? R.id.switchtv : R.id.cancel).performClick();
        idle();
    }

    private TransactionItemSetter sale(String invoiceNo) {
        DatabaseHelper db = ((MainApplication) main.getApplication()).getDatabaseHelper();
        List<TransactionItemSetter> rows = (ArrayList<TransactionItemSetter>) db.getData(DatabaseHelper.ModelType.TRANSACTIONS,
                null, "transaction_no=?", new String[]{invoiceNo}, null, null, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The sale as the backend keeps it and gives it back by payment/getByTillId. */
    private JSONObject synced(String invoiceNo) throws Exception {
        // Sync runs in the background, so the server's txn table is polled until the sale appears.
        AppRunner.waitUntil(() -> app.server.state.find("txn", "txn_no", invoiceNo) != null);
        return app.server.state.find("txn", "txn_no", invoiceNo);
    }

    /** The email started last: its attachments (the file provider's names for PDFs in external appos/). */
    private static String attachments(Activity from) throws Exception {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        StringBuilder names = new StringBuilder();
        for (Uri uri : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each file provider path is resolved under external storage, and the file must begin
            // with the %PDF signature.
            File pdf = new File(Environment.getExternalStorageDirectory(), uri.getPath());
            assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
            names.append(uri).append(' ');
        }
        return names.toString().trim();
    }

    /** The main screen shown again after the payment screen closes. */
    private void backToMain(Activity split) {
        split.findViewById(R.id.tvDone).performClick();
        assertTrue(split.isFinishing());
        // Robolectric does not move the activities on when one finishes, so the payment screen is
        // torn down by hand and main is paused, stopped, restarted, started and resumed, letting
        // main run its own code for coming back.
        Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();
        lifecycle.callActivityOnPause(split);
        lifecycle.callActivityOnStop(split);
        lifecycle.callActivityOnDestroy(split);
        lifecycle.callActivityOnPause(main);
        lifecycle.callActivityOnStop(main);
        lifecycle.callActivityOnRestart(main);
        lifecycle.callActivityOnStart(main);
        lifecycle.callActivityOnResume(main);
        idle();
    }

    @Test
    public void cashWithChangeIsSavedSyncedAndEmailed() throws Exception {
        // Chips and Tea: 2.30 plus 4.025 is 6.325, shown as 6.33.
        ring(0, 1);
        String invoice = prefs.getString("current_invoice_no");
        Activity split = pay(R.id.tvCash);
        tender("20");
        receipt(true);
        assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", attachments(split));
        JSONObject details = synced(invoice).getJSONObject("transaction_details");
        // The test expects cash to be recorded as payment method 2, both on the server and
        // locally.
        assertEquals("2", details.getString("payment_method"));
        // The server records 6.33 as paid, while locally the cash round-off gives 6.30, and 20
        // tendered minus 6.30 leaves change of 13.70, stored as 13.7.
        assertEquals("6.33", details.getString("paid_amt"));
        TransactionItemSetter sale = sale(invoice);
        // The wait re-reads the row on each try, while sale, read earlier, is still the copy
        // checked below.
        AppRunner.waitUntil(() -> sale(invoice).isSynced());
        assertEquals(2, sale.getTransactionMode());
        assertEquals("13.7", sale.getChangeAmt());
        assertEquals("6.30", sale.getRoundOffAmt());
        backToMain(split);
        // After returning to main, the invoice counter has moved on to the next number.
        assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
    }

    @Test
    public void cashIsRoundedToTenCentsAndAShortTenderRefused() throws Exception {
        // Tea, Tea, Chips: 4.025 twice plus 2.30 is 10.35, which cash rounding to ten cents shows
        // as $10.40 due.
        ring(1, 1, 0);
        pay(R.id.tvCash);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amount due: $10.40", ((TextView) dialog.findViewById(R.id.tvDue)).getText().toString());
        // One cent short is refused and keeps the tender dialog open, while the exact rounded
        // amount gives no change.
        tender("10.39");
        assertTrue(dialog.isShowing());
        assertEquals("Less than the amount due", ((EditText) dialog.findViewById(R.id.edReceived)).getError().toString());
        tender("10.40");
        assertEquals("Change: $0.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString());
    }

    @Test
    public void cardThroughTheSmartConnectTerminal() throws Exception {
        SmartConnectServer cloud = pairedTerminal();
        try {
            // Chips alone, 2.30, reaches the terminal as 230 in cents.
            ring(0);
            String invoice = prefs.getString("current_invoice_no");
            Activity split = pay(R.id.tvCard);
            terminalAnswered();
            receipt(true);
            // A card payment adds the terminal receipt PDF next to the invoice in the email.
            assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf content://com.nz.appos.fileprovider/appos/receipt_.pdf",
                    attachments(split));
            JSONObject sale = synced(invoice);
            assertEquals("1", sale.getJSONObject("transaction_details").getString("payment_method"));
            // A sale paid whole has no split items.
            assertEquals(0, sale.getJSONArray("split_items").length());
            assertEquals("230", cloud.transactions.get(0).getString("AmountTotal"));
            // The terminal's transaction id is kept as the sale's gateway reference.
            assertEquals(cloud.transactions.get(0).getString("transactionId"), sale.getJSONObject("transaction_details").getString("gateway_ref_no"));
            backToMain(split);
            assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void declinedCardLeavesTheSaleUnpaid() throws Exception {
        SmartConnectServer cloud = pairedTerminal();
        try {
            ring(1);
            // 300 Teas: 3.50 times 300 is 1050, plus 15% is 1207.50, sent as 120750 cents.
            quantity("300");
            String invoice = prefs.getString("current_invoice_no");
            Activity split = pay(R.id.tvCard);
            terminalAnswered();
            // The decline shows the terminal's result text in the dialog body.
            assertEquals("OK-DECLINED", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString());
            receipt(true);
            assertEquals("120750", cloud.transactions.get(0).getString("AmountTotal"));
            // The sale is saved locally but is neither done nor paid, nothing reaches the server,
            // and the payment screen stays open for another try.
            assertFalse(sale(invoice).isTransactionDone());
            assertEquals(0.0, sale(invoice).getPaidAmount(), 0);
            assertNull(app.server.state.find("txn", "txn_no", invoice));
            assertFalse(split.isFinishing());
        } finally {
            cloud.stop();
        }
    }

    /** A decline from the terminal link whose text ends in a line break is shown as the decline. */
    @Test
    public void declineTextEndingInALineBreakIsShown() throws Exception {
        ring(1);
        Activity split = pay(R.id.tvSplit);
        // The broadcast has the shape of the terminal link's OnResponse message, with the JSON
        // under responseMsg and a ResultText ending in a line break.
        LocalBroadcastManager.getInstance(split).sendBroadcast(new Intent("OnResponse").putExtra("responseMsg", new JSONObject()
                .put("TransactionResult", "OK-DECLINED").put("ResultText", "DECLINED\n").put("Receipt", "CARD DECLINED").toString()));
        idle();
        // The shown text has the trailing line break removed.
        assertEquals("DECLINED", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString());
    }

    @Test
    public void qrThroughEachProvider() throws Exception {
        SmartConnectServer cloud = pairedTerminal();
        MyPosmateServer posmate = new MyPosmateServer();
        PaytmRelay paytm = new PaytmRelay();
        // AppConstants.AUTH is static and is replaced for the second provider, so its old value is
        // kept here and put back in finally.
        String auth = AppConstants.AUTH;
        try {
            ring(0);
            // The three payments run in order on one main screen, giving invoices 1001T1-1, -2 and
            // -3.
            Activity split = payByQr(11);
            terminalAnswered();
            receipt(false);
            // Mode 11 goes through the paired terminal as a QR purchase.
            assertEquals("QR.Merchant.Purchase", cloud.transactions.get(0).getString("TransactionType"));
            assertEquals("11", synced("1001T1-1").getJSONObject("transaction_details").getString("payment_method"));
            backToMain(split);

            // The second provider needs its token URL and its ids in the prefs before PAY BY QR is
            // pressed.
            AppConstants.AUTH = MyPosmateServer.TOKEN_URL;
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            prefs.putString("TERMINAL_ID", MyPosmateServer.TERMINAL_ID);
            ring(1);
            split = payByQr(13);
            paymentSuccessful();
            receipt(false);
            JSONObject request = posmate.requests.get(0);
            // Tea alone, 4.025 rounded to 4.03, is the amount sent.
            assertEquals("4.03", request.getString("amount"));
            assertEquals("13", synced("1001T1-2").getJSONObject("transaction_details").getString("payment_method"));
            assertEquals("CARD", synced("1001T1-2").getJSONObject("transaction_details").getString("channel"));
            // The local sale keeps the request's reference as its gateway reference.
            assertEquals(request.getString("reference_id"), sale("1001T1-2").getGatewayRefNo());
            backToMain(split);

            // The third provider reads its merchant id, checksum, payee name and UPI id from these
            // prefs.
            prefs.putString("Paytm Merchant Id", PaytmRelay.MID);
            prefs.putString("Checkhashsum", PaytmRelay.CHECKSUM);
            prefs.putString("Payee Name", "Corner Shop");
            prefs.putString("VPA / Upi id", "cornershop@upi");
            ring(0, 1);
            split = payByQr(20);
            // The QR is read from the dialog's image and paid through PaytmRelay, which must
            // accept it, and then the dialog's proceed button is pressed.
            assertTrue(paytm.pay(scanQr()));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.proceed).performClick();
            paymentSuccessful();
            receipt(true);
            assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", attachments(split));
            JSONObject details = synced("1001T1-3").getJSONObject("transaction_details");
            assertEquals("20", details.getString("payment_method"));
            assertEquals("6.33", details.getString("paid_amt"));
            // The order id the relay recorded is the one the sale keeps as its gateway reference.
            assertEquals(paytm.orders.keySet().iterator().next(), sale("1001T1-3").getGatewayRefNo());
            assertEquals("UPI", details.getString("channel"));
            String listed = AppRunner.screenText(opened(R.id.menu_history).findViewById(R.id.reHistory));
            // History lists the second sale with its amount, its provider and channel run
            // together, and its invoice number.
            assertTrue(listed, listed.contains("$4.03\nMyPOSmateCARD\n1001T1-2\n"));
        } finally {
            AppConstants.AUTH = auth;
            cloud.stop();
            posmate.stop();
            paytm.stop();
        }
    }

    @Test
    public void splitThreeWaysWithATipAndMixedModes() throws Exception {
        SmartConnectServer cloud = pairedTerminal();
        try {
            ring(1, 1, 0);
            Activity split = pay(R.id.tvSplit);
            // Tea, Tea, Chips comes to 10.35; halved that is 5.175, shown as $5.18 for each share.
            assertEquals("$5.18 $5.18", shares(split));
            AppRunner.click(split, R.id.btnAddUser);
            // A third person splits the bill into $3.45, $3.45 and $3.46, the last share taking
            // the odd cent.
            assertEquals("$3.45 $3.45 $3.46", shares(split));

            // A tip of 1 is typed for the first share before that share is paid by card.
            share(split, 0, R.id.tvTip);
            ((EditText) split.findViewById(R.id.edAmount)).setText("1");
            AppRunner.click(split, R.id.tvPay);
            AppRunner.click(split, R.id.btCard);
            terminalAnswered();
            receipt(false);
            // The first share with its tip, 3.45 plus 1, goes to the terminal as 445 cents.
            assertEquals("445", cloud.transactions.get(0).getString("AmountTotal"));

            share(split, 1, R.id.tvPay);
            AppRunner.click(split, R.id.btCash);
            // Shares 2 and 3 are paid in cash; after the last one the customer receipt is taken
            // and emailed.
            tender("5");
            receipt(false);
            share(split, 2, R.id.tvPay);
            AppRunner.click(split, R.id.btCash);
            tender("3.50");
            receipt(true);
            assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", attachments(split));

            JSONObject sale = synced("1001T1-1");
            // A split sale is recorded as payment method 5 with its tip totalled, and each share
            // keeps its amount and mode, 1 for the card share and 2 for cash.
            assertEquals("5", sale.getJSONObject("transaction_details").getString("payment_method"));
            assertEquals("1.0", sale.getJSONObject("transaction_details").getString("total_tip"));
            StringBuilder paid = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                JSONObject item = sale.getJSONArray("split_items").getJSONObject(i);
                paid.append(item.getString("split_amount")).append(" by ").append(item.getString("mode")).append(", ");
            }
            assertEquals("3.45 by 1, 3.45 by 2, 3.46 by 2, ", paid.toString());
            // The card share carries the terminal's transaction id.
            assertEquals(cloud.transactions.get(0).getString("transactionId"), sale.getJSONArray("split_items").getJSONObject(0).getString("gateway_ref_no"));
            assertEquals(View.VISIBLE, split.findViewById(R.id.tvDone).getVisibility());
            backToMain(split);
            assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void sharesKeepTheOddCentRefuseZeroAndWarnWhenLeftUnpaid() throws Exception {
        ring(0, 1);
        Activity split = pay(R.id.tvSplit);
        // Chips and Tea, 6.33, split in two: the first share keeps the odd cent.
        assertEquals("$3.17 $3.16", shares(split));
        drag(split, 0, 0);
        // Dragging the first share to 0 moves the whole bill onto the second.
        assertEquals("$0.00 $6.33", shares(split));
        share(split, 1, R.id.tvPay);
        // A share of zero cannot be paid, and a toast refuses it.
        assertEquals("Amount can not be zero.", ShadowToast.getTextOfLatestToast());
        AppRunner.click(split, R.id.btnAddUser);
        // Adding a person resets the shares to an even split of 6.33, $2.11 each, and removing one
        // restores $3.17 and $3.16.
        assertEquals("$2.11 $2.11 $2.11", shares(split));
        AppRunner.click(split, R.id.btnRemoveUser);
        assertEquals("$3.17 $3.16", shares(split));

        share(split, 0, R.id.tvPay);
        AppRunner.click(split, R.id.btCash);
        // Only the first share is paid, with 3.20 tendered for 3.17.
        tender("3.20");
        receipt(false);
        AppRunner.click(split, R.id.imgBack);
        assertEquals("Some shares of this bill are not paid yet. Leave anyway?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString());
        // YES on the leave warning closes the screen with one share unpaid; the sale is done
        // locally but never reaches the server.
        receipt(true);
        assertTrue(split.isFinishing());
        assertTrue(sale("1001T1-1").isTransactionDone());
        assertNull(app.server.state.find("txn", "txn_no", "1001T1-1"));
    }

    /** Menu, Printers: the printer setup screen. */
    private Activity printers() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_printers);
        return AppRunner.next(main);
    }

    /** The Epson TM-T88V chosen on the Printers screen, which keeps it when opened again. */
    @Test
    public void receiptIsPrintedOnTheChosenPrinter() throws Exception {
        // The printer chosen here is read back when the Printers screen is opened a second time.
        PrinterTest.chooseFirst(printers(), 2);
        AlertDialog series = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) series.findViewById(R.id.spinSeries)).setSelection(12);
        series.findViewById(R.id.btDone).performClick();
        assertEquals(Printer.STANDIN_TARGET, ((TextView) printers().findViewById(R.id.tv_printer_ip)).getText().toString());
        ring(0);
        pay(R.id.tvCash);
        // An exact tender of 2.30 for Chips; the first YES takes the customer receipt, and the
        // next choice offers PRINT.
        tender("2.30");
        receipt(true);
        assertEquals("PRINT", ((TextView) choice().findViewById(R.id.switchtv)).getText().toString());
        receipt(true);
        // Printed output ends up in Printer.PAPER_FILE under the app's files directory.
        File paper = new File(main.getFilesDir(), Printer.PAPER_FILE);
        AppRunner.waitUntil(paper::exists);
        String printed = new String(Files.readAllBytes(paper.toPath()));
        // Each format string gives a 31-character line with a left label and a right-aligned
        // value, the width of the receipt's lines.
        assertTrue(printed, printed.contains(String.format("%-8s %22s", "Invoice:", "1001T1-1")));
        assertTrue(printed, printed.contains(String.format("%-5s %25s", "Mode:", "CASH")));
    }

    @Test
    @Config(shadows = PrinterTest.ShadowSppDevice.class)
    public void receiptIsPrintedOnThePairedBluetoothPrinter() throws Exception {
        InputStream paper = PrinterTest.chooseBluetoothPrinter(printers());
        // What this first read returns is dropped, so only what the sale prints is collected
        // below.
        PrinterTest.read(paper);
        ring(0);
        pay(R.id.tvCash);
        tender("2.30");
        receipt(true);
        assertEquals("PRINT", ((TextView) choice().findViewById(R.id.switchtv)).getText().toString());
        receipt(true);
        StringBuilder printed = new StringBuilder();
        // Reads append to one buffer until the Mode line arrives, since the receipt can come over
        // the socket in several pieces.
        AppRunner.waitUntil(() -> printed.append(PrinterTest.read(paper)).indexOf(String.format("%-5s %25s", "Mode:", "CASH")) >= 0);
        assertTrue(printed.toString(), printed.indexOf(String.format("%-8s %22s", "Invoice:", "1001T1-1")) >= 0);
    }

    /** Printer option 11: the receipt is printed on the MyPOSmate terminal through its cloud, and the print confirmed. */
    @Test
    public void receiptIsPrintedOnTheMyPosmateTerminal() throws Exception {
        MyPosmateServer posmate = new MyPosmateServer();
        String auth = AppConstants.AUTH;
        try {
            AppConstants.AUTH = MyPosmateServer.TOKEN_URL;
            prefs.putInt("printer_option", 11);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            ring(0);
            pay(R.id.tvCash);
            tender("2.30");
            receipt(true);
            receipt(true);
            // The terminal's confirmation of the print shows as a toast.
            AppRunner.waitUntil(() -> "Print Successful".equals(ShadowToast.getTextOfLatestToast()));
            String printed = posmate.printed.get(0);
            assertTrue(printed, printed.contains(String.format("%-5s %25s", "Mode:", "CASH")));
        } finally {
            AppConstants.AUTH = auth;
            posmate.stop();
        }
    }

    /** The Mint reader bonded and Mint setup logged in, the card key set to the Mint reader. */
    private void mintLoggedIn() throws Exception {
        AppRunner.bondMintReader();
        ReaderController.getInstance().disconnect();
        Activity setup = AppRunner.start(new Intent(main, MintSetupActivity.class));
        AppRunner.type(setup, R.id.edMintId, MintServer.USER_ID);
        AppRunner.type(setup, R.id.edMintPin, MintServer.USER_PIN);
        AppRunner.click(setup, R.id.btLogin);
        AppRunner.waitUntil(setup::isFinishing);
        // eftpos_mode 12 puts card payments on the reader logged in above, which payByMint then
        // uses.
        prefs.putInt("eftpos_mode", 12);
    }

    /** Pays the invoice on the main screen by card on the Mint reader, the first reader offered. */
    private void payByMint() throws Exception {
        // The card dialog lists the readers on offer, and position 0 is taken.
        AppRunner.click(main, R.id.tvCard);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppRunner.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppRunner.next(main);
        paymentSuccessful();
    }

    @Test
    public void cardThroughTheMintReader() throws Exception {
        MintServer mint = new MintServer(0);
        // The property points at this test's MintServer and is cleared in finally so it does not
        // outlast the test.
        System.setProperty("mintegrate.url", mint.url());
        try {
            mintLoggedIn();

            ring(0);
            payByMint();
            receipt(false);
            assertEquals("12", synced("1001T1-1").getJSONObject("transaction_details").getString("payment_method"));
        } finally {
            mint.stop();
            System.clearProperty("mintegrate.url");
        }
    }

    /**
     * A cash sale and a Mint card sale, each paid whole: receipts without a split block, History lists
     * them by their modes, and Refund takes the Mint one back on the reader and the cash one by cash.
     */
    @Test
    public void wholeSalesKeepTheirModesForReceiptsHistoryAndRefunds() throws Exception {
        MintServer mint = new MintServer(0);
        System.setProperty("mintegrate.url", mint.url());
        try {
            mintLoggedIn();
            prefs.putInt("printer_option", 11);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);

            ring(0, 1);
            Activity split = pay(R.id.tvCash);
            tender("10");
            receipt(true);
            // After YES, a second choice titled Customer receipt appears; NO there sends the
            // receipt as text through a chooser.
            assertEquals("Customer receipt", ((TextView) choice().findViewById(R.id.title)).getText().toString());
            receipt(false);
            Intent chooser = shadowOf(split).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            // The Outstanding line follows straight on a line ending in =, so no split block sits
            // between them, and the receipt ends in the sale's mode.
            assertTrue(text, text.contains("=\nOutstanding:") && text.endsWith("CASH"));
            backToMain(split);

            ring(0);
            payByMint();
            receipt(false);
            text = synced("1001T1-2").getJSONObject("transaction_details").getString("txn_customer_receipt");
            assertTrue(text, text.contains("=\nOutstanding:") && text.endsWith("MINT CARD"));
            // The reader is disconnected, so the refund below must pick a reader again from its
            // dialog.
            ReaderController.getInstance().disconnect();

            String listed = AppRunner.screenText(opened(R.id.menu_history).findViewById(R.id.reHistory));
            // History shows each sale's amount, mode name and invoice number on consecutive lines.
            assertTrue(listed, listed.contains("$6.33\nCASH\n1001T1-1\n") && listed.contains("$2.30\nMINT PAYMENTS\n1001T1-2\n"));

            shadowOf(main).clickMenuItem(R.id.menu_refund);
            Activity refund = AppRunner.next(main);
            ((Spinner) refund.findViewById(R.id.spinnerPayment)).setSelection(3);
            RefundTest.pick(refund, RefundTest.search(refund, "1001T1-2"));
            // The card sale's gateway reference fills the refund's reference field.
            assertEquals(synced("1001T1-2").getJSONObject("transaction_details").getString("gateway_ref_no"),
                    ((EditText) refund.findViewById(R.id.edRefPass)).getText().toString());
            RefundTest.refundBy(refund, 3);
            AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Select MINT reader"));
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            AppRunner.waitUntil(() -> app.server.state.find("refund", "invoice_no", "1001T1-2") != null);
            // The refund log records the full amount, with payment option 4 for the card refund
            // and 2 for the cash one.
            assertEquals("2.30 4", refunded("1001T1-2"));

            shadowOf(main).clickMenuItem(R.id.menu_refund);
            refund = AppRunner.next(main);
            RefundTest.pick(refund, RefundTest.search(refund, "1001T1-1"));
            RefundTest.refundBy(refund, 1);
            AppRunner.waitUntil(() -> app.server.state.find("refund", "invoice_no", "1001T1-1") != null);
            assertEquals("6.33 2", refunded("1001T1-1"));
        } finally {
            ReaderController.getInstance().disconnect();
            mint.stop();
            System.clearProperty("mintegrate.url");
        }
    }

    /** The screen of the main screen's menu entry, once it has loaded the sales and laid out its list. */
    private Activity opened(int menuItem) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        Activity screen = AppRunner.next(main);
        // The wait ends once tv_process is gone, after the screen has loaded the sales.
        AppRunner.waitUntil(() -> screen.findViewById(R.id.tv_process).getVisibility() == View.GONE);
        View list = screen.findViewById(R.id.reHistory);
        if (list != null) {
            // The list is measured and laid out at 1000 by 1000 so its rows exist as child views
            // for screenText; screens without a reHistory view skip this.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
        }
        return screen;
    }

    /** SHARE: the invoice is emailed, ends a done unpaid sale of mode 3, synced, and listed as EMAIL. */
    @Test
    public void shareEmailsTheInvoiceAndLeavesTheSaleUnpaid() throws Exception {
        ring(0, 1);
        Activity split = other(0);
        // SHARE emails the invoice PDF without any tender.
        assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", attachments(split));
        JSONObject details = synced("1001T1-1").getJSONObject("transaction_details");
        // The sale is synced as payment method 3, status UNPAID, with nothing paid, yet counts as
        // done, so the invoice number moves on.
        assertEquals("3 UNPAID 0.0", details.getString("payment_method") + " " + details.getString("txn_status") + " " + details.getString("paid_amt"));
        assertTrue(sale("1001T1-1").isTransactionDone());
        backToMain(split);
        assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
        String listed = AppRunner.screenText(opened(R.id.menu_history).findViewById(R.id.reHistory));
        assertTrue(listed, listed.contains("$0.00\nEMAIL\n1001T1-1\n"));
    }

    /** PRINT prints the invoice, PRINT ONLY ITEMS its items; both end unpaid sales of mode 4, which the report lists unpaid. */
    @Test
    public void printAndPrintOnlyItemsLeaveTheSalesUnpaid() throws Exception {
        // These prefs choose the receipt printer directly, in place of picking it on the Printers
        // screen.
        prefs.putInt("PRINTER", 2);
        prefs.putInt("SERIES", Printer.TM_T88);
        prefs.putString("TARGET", Printer.STANDIN_TARGET);
        File paper = new File(main.getFilesDir(), Printer.PAPER_FILE);
        ring(0);
        Activity split = other(1);
        AppRunner.waitUntil(paper::exists);
        String printed = new String(Files.readAllBytes(paper.toPath()));
        // The PRINT output shows the whole $2.30 as outstanding and PRINT as the mode.
        assertTrue(printed, printed.contains(String.format("%-12s %18s", "Outstanding:", "$2.30")) && printed.contains(String.format("%-5s %25s", "Mode:", "PRINT")));
        assertEquals("4", synced("1001T1-1").getJSONObject("transaction_details").getString("payment_method"));
        backToMain(split);

        ring(1);
        // The file is removed first, so the wait below ends only on the second print.
        paper.delete();
        split = other(3);
        AppRunner.waitUntil(paper::exists);
        // Items-only output is the item name and its line, 3.50 times 1 with 15% GST giving $4.03,
        // then a cut marker.
        assertEquals("Tea\n" + String.format("%-20s %10s", "$3.50 x 1.0 =", "$4.03") + "\n\n----- cut -----\n", new String(Files.readAllBytes(paper.toPath())));
        assertEquals("4", synced("1001T1-2").getJSONObject("transaction_details").getString("payment_method"));
        backToMain(split);
        // The report's unpaid total is both sales, 2.30 plus 4.03.
        assertEquals("$6.33", ((TextView) opened(R.id.menu_sales_report).findViewById(R.id.tv_unpaid_total_val)).getText().toString());
    }

    private String refunded(String invoiceNo) throws Exception {
        JSONObject logged = app.server.state.find("refund", "invoice_no", invoiceNo);
        // Gives the amount and payment option of the refund the server logged for the invoice;
        // callers wait for the row first, since there is none before the refund.
        return logged.getString("refund_amount") + " " + logged.getString("payment_option");
    }

    @Test
    public void tillTakenByAnotherDeviceLogsOutInsteadOfPaying() throws Exception {
        // Another device takes over till 1 on the server after this device has opened it.
        app.server.state.find("device", "store_id", "1", "till_id", "1").put("device_id", "device-b");
        ring(0);
        AppRunner.click(main, R.id.tvCash);
        AppRunner.waitUntil(() -> AppRunner.dialogTitle().equals("Logout"));
        // Pressing cash checks the till first and shows Logout, and no payment screen is started.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
