/*
 * Drives the sales-history screen against a backend whose state AppRunner holds and Sales.record
 * seeds before each test. Each test opens the history, reads the RecyclerView rows as text, and
 * may then click a row's email or print icon. Results are checked where they land: the chooser
 * intent and its attached PDFs, a printer output file under the app's files directory, a toast and
 * the terminal server's printed list, or the application's bound-service connections. Edits to the
 * seeded server rows must be made before the history is opened to affect what it lists. tearDown
 * stops the runner after every test.
 */
package com.nz.appos.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.AppConstants;
import com.dralero.smartposservice.ManagerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.myposmate.MyPosmateServer;

/** The till's sales listed; a past receipt emailed and reprinted. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Created fresh in setUp for each test; its server.state is the data the history screen lists
     * and the tests edit.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Seeds the sales before any screen opens; the row counts below (eight, or seven once one
        // moves to till 2) and receipt numbers 1001T1-1 to 1001T1-8 come from what is recorded
        // here.
        Sales.record(app.server.state);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openHistory() throws Exception {
        return Sales.open(app, R.id.menu_history);
    }

    /** Each shown row's text, one line per cell. */
    private static ArrayList<String> rows(Activity history) {
        // The RecyclerView is measured and laid out by hand in a tall 1000x4000 box so it binds
        // its rows; without a layout pass it would have no child views to read.
        RecyclerView list = history.findViewById(R.id.reHistory);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        ArrayList<String> rows = new ArrayList<>();
        // Only attached children are read, so rows that would fall below the 4000-pixel height are
        // not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppRunner.screenText(list.getChildAt(i)));
        }
        return rows;
    }

    private static View row(Activity history, int sale) {
        ArrayList<String> rows = rows(history);
        RecyclerView list = history.findViewById(R.id.reHistory);
        for (int i = 0; i < rows.size(); i++) {
            // Matches on the row's last line, the receipt number. The trailing newline in the
            // endsWith check keeps sale 1 ("1001T1-1\n") from also matching a row for 1001T1-11.
            if (rows.get(i).endsWith("1001T1-" + sale + "\n")) {
                return list.getChildAt(i);
            }
        }
        // Fails with every row's text, so a missing sale shows what was listed instead.
        throw new AssertionError("no row for sale " + sale + " in " + rows);
    }

    @Test
    public void listsTheSalesEmailsAndReprintsAPastReceipt() throws Exception {
        Activity history = openHistory();
        ArrayList<String> rows = rows(history);
        // Eight rows, one per recorded sale; the checks below pin four of them by date, total,
        // payment label and receipt number.
        assertEquals(8, rows.size());
        assertTrue(rows.contains(Sales.day(0) + "\n$9.00\nCASH\n1001T1-1\n"));
        assertTrue(rows.contains(Sales.day(0) + "\n$6.00\nSMARTPAY-TERMINAL\n1001T1-2\n"));
        assertTrue(rows.contains(Sales.day(0) + "\n$7.00\nSPLIT\n1001T1-3\n"));
        assertTrue(rows.contains(Sales.day(3) + "\n$3.50\nSMARTPAY-QR\n1001T1-6\n"));

        // email the split sale: its customer text and split summary, the merchant receipt and invoice as PDFs
        row(history, 3).findViewById(R.id.imgEmail).performClick();
        // The email icon starts a chooser, so the actual send intent is unwrapped from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The text passed as assertTrue's message prints the whole email body when a check fails.
        assertTrue(text, text.startsWith("Receipt 1001T1-3\nTotal $7.00\n------Split information------\nUser 1:"));
        assertTrue(text, text.contains("Split Amt: $3.00") && text.contains("Transaction mode: CASH")
                && text.contains("Split Amt: $4.00") && text.contains("Transaction mode: MINT CARD"));
        // Attachments come in a fixed order as file-provider content URIs: the merchant receipt
        // PDF first, the invoice second.
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.nz.appos.fileprovider/appos/receipt.pdf", files.get(0).toString());
        assertEquals("content://com.nz.appos.fileprovider/appos/Invoice_.pdf", files.get(1).toString());
        assertTrue(pdfText(files.get(0)).contains("MERCHANT COPY 1001T1-3"));
        String invoice = pdfText(files.get(1));
        assertTrue(invoice, invoice.contains("Tea") && invoice.contains("1001T1-3"));

        // reprint a cash sale on the Epson printer chosen at printer setup
        Preferences prefs = new Preferences().getInstance(history);
        // These preference values choose the print path for the reprint: option 12, PRINTER 2, the
        // TM_T88 series and the Printer class's target constant. That path writes its output to
        // Printer.PAPER_FILE, which the wait below polls.
        prefs.putInt("printer_option", 12);
        prefs.putInt("PRINTER", 2);
        prefs.putInt("SERIES", Printer.TM_T88);
        prefs.putString("TARGET", Printer.STANDIN_TARGET);
        row(history, 1).findViewById(R.id.imgPrint).performClick();
        File paper = new File(history.getFilesDir(), Printer.PAPER_FILE);
        // Printing completes off the click, so the test polls until the merchant copy, its page
        // image and cut mark end the file. read returns no bytes while the file does not exist
        // yet.
        AppRunner.waitUntil(() -> new String(read(paper)).endsWith("MERCHANT COPY 1001T1-1\n[image 595x842]\n----- cut -----\n"));
        // the customer text, then the merchant receipt; each with the merchant receipt's PDF page
        assertEquals("Receipt 1001T1-1\nTotal $9.00\n[image 595x842]\n----- cut -----\nMERCHANT COPY 1001T1-1\n[image 595x842]\n----- cut -----\n",
                new String(read(paper)));
    }

    /** On the smart-POS device (its terminal app installed), a split sale is reprinted on the built-in printer. */
    @Test
    public void onTheSmartPosDeviceASplitSaleIsReprintedOnItsPrinter() throws Exception {
        // Makes a bindService call with this action and package connect to ManagerService's
        // binder, so the screen reaches a service object inside the test.
        Intent service = new Intent("com.dralero.smartpos.service.MANAGER_SERVICE").setPackage("com.dralero.smartposservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.dralero.smartposservice", ManagerService.class.getName()),
                Robolectric.setupService(ManagerService.class).onBind(service));
        // Both registrations are made before openHistory, so they are in place when the screen
        // starts and when its print action runs.
        shadowOf(AppRunner.context().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.quagnitia.myposmate", "com.quagnitia.myposmate.activities.DashboardActivity"));
        Activity history = openHistory();
        row(history, 3).findViewById(R.id.imgPrint).performClick();
        // The device printer's text file is read straight after the click, with no waitUntil as in
        // the first test, so this print path has finished by the time performClick returns.
        String printed = new String(read(new File(history.getFilesDir(), "dralero_printer.txt")));
        // the customer text, then each share on lines of 30 columns, then the totals; paper fed before and after
        assertTrue(printed, printed.startsWith("\nReceipt 1001T1-3\nTotal $7.00\n         --Split Data--         \nUser 1:\n"));
        assertTrue(printed, printed.contains("\nChange:                   $0.00\nSplit Amt:                $3.00\n"));
        assertTrue(printed, printed.contains("\nStatus:                    PAID\nMode:             MINT PAYMENTS\n"));
        assertTrue(printed, printed.endsWith("\nTotal Amt:                $7.00\n\n\n\n"));
    }

    /** Printer option 11 away from the smart-POS device: the receipt goes to the MyPOSmate terminal, and its print is confirmed. */
    @Test
    public void reprintedOnTheMyPosmateTerminal() throws Exception {
        // Started before the screen is opened. It is stopped in finally, together with restoring
        // the static AppConstants.AUTH, so neither outlives this test.
        MyPosmateServer posmate = new MyPosmateServer();
        // The static's previous value, kept so finally can put it back.
        String auth = AppConstants.AUTH;
        try {
            // Points the auth endpoint at the test server's token URL, which the terminal print
            // request uses.
            AppConstants.AUTH = MyPosmateServer.TOKEN_URL;
            Activity history = openHistory();
            Preferences prefs = new Preferences().getInstance(history);
            // Option 11, together with the server's own BRANCH_ID and CONFIG_ID constants as
            // merchant and config ids, sends the print to MyPosmateServer.
            prefs.putInt("printer_option", 11);
            prefs.putString("MERCHANT_ID", MyPosmateServer.BRANCH_ID);
            prefs.putString("CONFIG_ID", MyPosmateServer.CONFIG_ID);
            row(history, 2).findViewById(R.id.imgPrint).performClick();
            // The print request is asynchronous; the success toast marks its end, after which the
            // server's printed list holds exactly sale 2's customer text.
            AppRunner.waitUntil(() -> "Print Successful".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("[Receipt 1001T1-2\nTotal $6.00]", posmate.printed.toString());
        } finally {
            AppConstants.AUTH = auth;
            posmate.stop();
        }
    }

    /** A sale made on till 2 is neither listed on till 1 nor kept there. */
    @Test
    public void anotherTillsSaleIsNotListed() throws Exception {
        // Rewrites sale 8 in the server state as till 2's first sale, in both the row and its
        // transaction_details, so the history for till 1 lists seven rows.
        JSONObject sale = app.server.state.find("txn", "txn_no", "1001T1-8").put("till_id", "2").put("txn_no", "1001T2-1");
        sale.getJSONObject("transaction_details").put("txn_no", "1001T2-1");
        ArrayList<String> rows = rows(openHistory());
        assertEquals(7, rows.size());
        // Searching the joined text catches the receipt number in any cell of any row.
        assertFalse(rows.toString(), rows.toString().contains("1001T2-1"));
    }

    /** A split share that comes back with no tip amount loses neither its sale nor the ones listed after it. */
    @Test
    public void aShareWithNoTipKeepsEverySaleListed() throws Exception {
        // Blanks the tip of the split sale's second share. The count of eight shows that one bad
        // share drops neither sale 3 nor the rows after it.
        app.server.state.find("txn", "txn_no", "1001T1-3").getJSONArray("split_items").getJSONObject(1).put("tip_amount", "");
        ArrayList<String> rows = rows(openHistory());
        assertEquals(8, rows.size());
        assertTrue(rows.contains(Sales.day(0) + "\n$9.00\nCASH\n1001T1-1\n"));
    }

    /** Resumed twice and then left, the list holds no binding to the device's service. */
    @Test
    public void leavingReleasesTheDeviceService() throws Exception {
        Activity main = app.openTill();
        shadowOf(main).clickMenuItem(R.id.menu_history);
        // Built through a controller from the intent the menu started, so the test can drive the
        // lifecycle: paused, resumed again, then paused, stopped and destroyed.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        history.pause().resume().pause().stop().destroy();
        // conn is the activity's own ServiceConnection field. Even after the second resume, it
        // must not remain among the application's bound connections once the activity is
        // destroyed.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(history.get().conn));
    }

    /**
     * Offline, the list comes from the local tables, where the store selection kept the till's sales
     * with their channel, tender and change.
     */
    @Test
    public void offlineTheSalesKeptOnTheTillAreListed() throws Exception {
        // sale 1 paid with $20.00 cash, sale 6 by QR on the MyPOSmate terminal, the split's card share on it too
        details(1).put("amount_tender", "20.00").put("change_amount", "11.00");
        details(6).put("payment_method", "13").put("channel", "QR");
        // The tender key is written as amont_tender. Its 5.00, with the 1.00 change, comes back in
        // the emailed text below as Tender Amt and Change Amt.
        app.server.state.find("txn", "txn_no", "1001T1-3").getJSONArray("split_items").getJSONObject(1)
                .put("mode", "13").put("channel", "CARD").put("amont_tender", "5.00").put("change_amount", "1.00");
        // The till is opened while the server still has the edited sales. Clearing the txn table
        // afterwards means any row the history lists can only come from what the till kept.
        Activity main = app.openTill();
        app.server.state.table("txn").clear();
        // A null active network puts the device offline for the history screen.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.menu_history);
        Activity history = AppRunner.next(main);
        assertEquals(View.GONE, history.findViewById(R.id.tv_process).getVisibility());
        ArrayList<String> rows = rows(history);
        assertEquals(8, rows.size());
        assertTrue(rows.contains(Sales.day(45) + "\n$4.50\nSMARTPAY-TERMINAL\n1001T1-8\n"));
        assertTrue(rows.contains(Sales.day(0) + "\n$7.00\nSPLIT\n1001T1-3\n"));
        // Offline, the labels come from the kept method and channel: sale 6 with method 13 on QR
        // shows MyPOSmateQR, where the online list showed SMARTPAY-QR.
        assertTrue(rows.contains(Sales.day(3) + "\n$3.50\nMyPOSmateQR\n1001T1-6\n"));

        row(history, 3).findViewById(R.id.imgEmail).performClick();
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Likewise, the split's card share with mode 13 shows as MyPOSmateCARD, next to the tender
        // and change set above.
        assertTrue(text, text.contains("Tender Amt: $5.00\nChange Amt: $1.00") && text.contains("Transaction mode: MyPOSmateCARD"));
        row(history, 1).findViewById(R.id.imgEmail).performClick();
        chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> files = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The invoice is the last attachment; it carries sale 1's $20.00 tender and $11.00 change
        // set at the start of the test.
        String invoice = pdfText(files.get(files.size() - 1));
        assertTrue(invoice, invoice.contains("Amount tendered: $20.00") && invoice.contains("Change: $11.00"));
    }

    /**
     * Returns sale N's transaction_details object, found by receipt number in the server's txn
     * table; putting values into it changes what the server returns.
     */
    private JSONObject details(int sale) throws Exception {
        return app.server.state.find("txn", "txn_no", "1001T1-" + sale).getJSONObject("transaction_details");
    }

    private static byte[] read(File file) {
        try {
            // A file that does not exist reads as empty, so polling before the first print
            // compares against an empty string rather than failing.
            return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (Exception e) {
            // Wraps an I/O failure so the lambda in waitUntil needs no checked exception.
            throw new AssertionError(e);
        }
    }

    private static String pdfText(Uri uri) throws Exception {
        // The content URI's path, such as /appos/receipt.pdf, is resolved under external storage,
        // where the attached PDFs are found.
        PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), uri.getPath()).getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs up to getNumberOfPages inclusive; each
        // page's text is followed by a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }
}
