package com.nz.appos.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.posmode.FragmentInventory;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 15 to 18 from the main screen: products rung up, the payment bar pressed, the sale paid by
 * cash, card or QR, whole or split, saved and synced, its receipt emailed.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private AppRunner app;
    private FragmentActivity main;
    private Preferences prefs;

    /** FileProvider keeps each authority's roots for the process; each test has its own storage. */
    private static void forgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileRoots();
        app = new AppRunner();
        main = (FragmentActivity) app.openTill();
        prefs = new Preferences().getInstance(main);
    }

    @After
    public void tearDown() {
        forgetFileRoots();
        app.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid's tiles: 0 is Chips (2.00), 1 is Tea (3.50), each plus 15% GST. */
    private void ring(int... tiles) {
        PosModeFragment pos = (PosModeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment page : pos.getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentInventory) {
                for (int tile : tiles) {
                    ((FragmentInventory) page).recyclerView.getChildAt(tile).performClick();
                    idle();
                }
            }
        }
    }

    /** Presses a payment bar button; returns the payment screen it leads to. */
    private Activity pay(int button) throws Exception {
        AppRunner.click(main, button);
        AppRunner.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity split = AppRunner.next(main);
        idle();
        return split;
    }

    private static void tender(String received) {
        AlertDialog tender = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tender.findViewById(R.id.edReceived)).setText(received);
        tender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the last result dialog: YES takes a customer receipt. */
    private static void receipt(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.switchtv : R.id.cancel).performClick();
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
        AppRunner.waitUntil(() -> app.server.state.find("txn", "txn_no", invoiceNo) != null);
        return app.server.state.find("txn", "txn_no", invoiceNo);
    }

    /** The email started last: its attachments (the file provider's names for PDFs in external appos/). */
    private static String attachments(Activity from) throws Exception {
        Intent email = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        StringBuilder names = new StringBuilder();
        for (Uri uri : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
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
        Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();
        lifecycle.callActivityOnPause(main);
        lifecycle.callActivityOnStop(main);
        lifecycle.callActivityOnRestart(main);
        lifecycle.callActivityOnStart(main);
        lifecycle.callActivityOnResume(main);
        idle();
    }

    @Test
    public void cashWithChangeIsSavedSyncedAndEmailed() throws Exception {
        ring(0, 1);
        String invoice = prefs.getString("current_invoice_no");
        Activity split = pay(R.id.tvCash);
        tender("20");
        receipt(true);
        assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", attachments(split));
        JSONObject details = synced(invoice).getJSONObject("transaction_details");
        assertEquals("2", details.getString("payment_method"));
        assertEquals("6.33", details.getString("paid_amt"));
        TransactionItemSetter sale = sale(invoice);
        AppRunner.waitUntil(() -> sale(invoice).isSynced());
        assertEquals(2, sale.getTransactionMode());
        assertEquals("13.7", sale.getChangeAmt());
        assertEquals("6.30", sale.getRoundOffAmt());
        backToMain(split);
        assertEquals("1001T1-2", prefs.getString("current_invoice_no"));
    }

    @Test
    public void cashIsRoundedToTenCentsAndAShortTenderRefused() throws Exception {
        ring(1, 1, 0);
        pay(R.id.tvCash);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amount due: $10.40", ((TextView) dialog.findViewById(R.id.tvDue)).getText().toString());
        tender("10.39");
        assertTrue(dialog.isShowing());
        assertEquals("Less than the amount due", ((EditText) dialog.findViewById(R.id.edReceived)).getError().toString());
        tender("10.40");
        assertEquals("Change: $0.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBody)).getText().toString());
    }
}
