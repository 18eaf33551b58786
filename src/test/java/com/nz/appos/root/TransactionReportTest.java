/*
 * Runs the sales report screen against the sales Sales.record seeds and checks its figures. Each
 * test builds an AppRunner with its test server, opens the report from the till's menu, and reads
 * the totals labels, the category cards and the two pie charts through small helpers. choose and
 * pick drive the period dialog and the date picker, idling the main looper after each click so
 * posted work runs before the next read. The first test also follows the email button to the
 * chooser intent and reads the files it attaches.
 */
package com.nz.appos.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.nz.appos.AppRunner;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/** The sales report's totals for today, the past week and month, and a custom range; emailed. */
@RunWith(RobolectricTestRunner.class)
public class TransactionReportTest {

    /**
     * A new runner for each test; tearDown stops it.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Seeded before any screen opens, so the report loads these eight sales; the GST test
        // clears them again before adding its own.
        Sales.record(app.server.state);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openReport() throws Exception {
        return Sales.open(app, R.id.menu_sales_report);
    }

    private static String text(Activity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    /** Paid total, cash, card, QR, tips, discounts; then the unpaid total. */
    private static String totals(Activity report) {
        return text(report, R.id.tv_total_val) + " " + text(report, R.id.tv_cash_val) + " " + text(report, R.id.tv_card_val)
                + " " + text(report, R.id.tv_qr_val) + " " + text(report, R.id.tv_tip_val) + " "
                + text(report, R.id.tv_total_discount) + " / " + text(report, R.id.tv_unpaid_total_val);
    }

    /** Each category card of the list: its name, rows and total, by name. */
    private static Map<String, String> cards(Activity report, int list) {
        // A TreeMap keys the cards by name, so lookups and keySet order do not depend on the order
        // the list shows them.
        Map<String, String> cards = new TreeMap<>();
        LinearLayout cardList = report.findViewById(list);
        for (int i = 0; i < cardList.getChildCount(); i++) {
            String card = AppRunner.screenText(cardList.getChildAt(i));
            // The card's name is its text up to the first line break, e.g. "Drinks" from
            // "Drinks\nCoffee\n...".
            cards.put(card.substring(0, card.indexOf('\n')), card);
        }
        return cards;
    }

    /** Each slice of the chart: its label and percent. */
    private static Map<String, Float> slices(Activity report, int chart) {
        PieData data = ((PieChart) report.findViewById(chart)).getData();
        Map<String, Float> slices = new TreeMap<>();
        // Labels and slice values are paired by index, so the i-th x value names the i-th entry of
        // the data set.
        for (int i = 0; i < data.getXVals().size(); i++) {
            slices.put(data.getXVals().get(i), data.getDataSet().getYVals().get(i).getVal());
        }
        return slices;
    }

    private static void choose(Activity report, int choice) {
        AppRunner.click(report, R.id.tv_trans_type);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Idling lets the report rebuild for the chosen period before the caller reads totals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date the given number of days back in the dialog that asks for it, then in the date picker. */
    private static void pick(int daysAgo) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogAction).performClick();
        // The first dialog's action button opens the date picker; the looper must idle before the
        // picker is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // updateDate takes the month counted from 0, as Calendar gives it, so the values pass
        // straight across.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void totalsForEachPeriodMatchTheSalesAndTheReportIsEmailed() throws Exception {
        Activity report = openReport();
        // The report opens on today's sales.
        assertEquals("Today(Tap to change)", text(report, R.id.tv_trans_type));
        // a split sale counts by its shares' modes (cash 3.00, Mint 4.00); the refund row counts negative
        assertEquals("$17.50 $12.00 $10.00 $0.00 $1.00 $0.50 / $2.00", totals(report));
        Map<String, String> cards = cards(report, R.id.linear_transaction_list);
        // Drinks total is 9.00 + 7.00 - 4.50 = 11.50 over quantity 2 + 2 - 1 = 3; the refund line
        // shows quantity -1.00 and $-4.50.
        assertEquals("Drinks\nCoffee\n$4.50\n2.00\n$9.00\nTea\n$3.50\n2.00\n$7.00\nCoffee (REFUND)\n$4.50\n-1.00\n$-4.50\n"
                + "Total\n3.00\n$11.50\n", cards.get("Drinks"));
        assertEquals("Snacks\nChips\n$2.00\n3.00\n$6.00\nTotal\n3.00\n$6.00\n", cards.get("Snacks"));
        // Drinks 11.50 and Snacks 6.00 of the 17.50 paid are about 65.7% and 34.3%; the chart
        // holds 65.0 and 34.0.
        assertEquals("{Drinks=65.0, Snacks=34.0}", slices(report, R.id.relative_piechart).toString());
        // The only unpaid sale today is the mode-3 Chips sale, so the unpaid chart is one Snacks
        // slice.
        assertEquals("{Snacks=100.0}", slices(report, R.id.relative_unpaid_piechart).toString());

        choose(report, R.id.tv_past_week);
        // The past week adds the 3.50 QR sale of 3 days ago: 17.50 + 3.50 = 21.00.
        assertEquals("$21.00 $12.00 $10.00 $3.50 $1.00 $0.50 / $2.00", totals(report));
        choose(report, R.id.tv_past_month);
        // The past month adds the 10.00 cash sale of 20 days ago: total 31.00, cash 22.00.
        assertEquals("$31.00 $22.00 $10.00 $3.50 $1.00 $0.50 / $2.00", totals(report));

        // 50 to 30 days back: the card sale 45 days ago, not the cash sale 20 days ago
        choose(report, R.id.tv_custome);
        // The first pick sets the range's start, the second its end.
        pick(50);
        pick(30);
        assertEquals(Sales.day(50) + " to " + Sales.day(30) + "(Tap to change)", text(report, R.id.tv_trans_type));
        assertEquals("$4.50 $0.00 $4.50 $0.00 $0.00 $0.00 / $0.00", totals(report));
        // Only the Coffee card sale falls in the range, so Drinks is the only card.
        assertEquals("[Drinks]", cards(report, R.id.linear_transaction_list).keySet().toString());

        report.findViewById(R.id.imgEmail).performClick();
        // The email button starts a chooser wrapping the send intent, not the send intent itself.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("Transaction report sent on " + Sales.day(0), email.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first attachment is a screenshot served through the app's file provider; file maps
        // its path back under external storage to check it is not empty.
        assertEquals("content://com.nz.appos.fileprovider/appos/screenshot.jpg", files.get(0).toString());
        assertTrue(file(files.get(0)).length() > 0);
        // The second attachment is the CSV of the custom range now on screen.
        String csv = new String(Files.readAllBytes(file(files.get(1)).toPath()));
        assertTrue(csv, csv.startsWith("\"PAID TRANSACTION\"\n\"Item\",\"Unit Price\",\"Qty\",\"Total\"\n\"Drinks\"\n"
                + "\"Coffee\",\"$4.50\",\"1.00\",\"$4.50\"\n\"Total\",\"\",\"1.00\",\"$4.50\"\n"));
        assertTrue(csv, csv.contains("\"Card Total\",\"$4.50\"\n") && csv.contains("\"UNPAID TRANSACTION\"\n"));
        // each section closes with its own discount and tip
        assertTrue(csv, csv.contains("\"QR Total\",\"$0.00\"\n\"Total Discount\",\"$0.00\"\n\"Total Tip\",\"$0.00\"\n\"UNPAID TRANSACTION\"\n"));
        // With no unpaid sales in the range, the unpaid section ends with zero totals and a blank
        // line.
        assertTrue(csv, csv.endsWith("\"Total\",\"$0.00\"\n\"Total Discount\",\"$0.00\"\n\"Total Tip\",\"$0.00\"\n\n"));
    }

    /** With GST exclusive, the same item sold in two sales is one row whose total keeps the GST of both lines. */
    @Test
    public void mergedRowKeepsTheGstAddedToItsLines() throws Exception {
        // Empties the seeded sales so the report holds only these two Tea sales.
        app.server.state.table("txn").clear();
        // 4.03 is 3.50 plus 15% GST (4.025) at two decimals and 8.05 is 7.00 plus 15%; each item
        // total is overridden to its GST-added amount.
        Sales.sale(app.server.state, 1, 0, "2", "4.03", "0", "0",
                Sales.items(Sales.item("Tea", Sales.DRINKS, "Drinks", "3.50", 1).put("total_amt", "4.03")), null);
        Sales.sale(app.server.state, 2, 0, "1", "8.05", "0", "0",
                Sales.items(Sales.item("Tea", Sales.DRINKS, "Drinks", "3.50", 2).put("total_amt", "8.05")), null);
        Activity report = openReport();
        assertEquals("$12.08 $4.03 $8.05 $0.00 $0.00 $0.00 / $0.00", totals(report));
        // The merged row shows 4.03 + 8.05 = 12.08 for 3 Tea, not 3 × 3.50 = 10.50.
        assertEquals("Drinks\nTea\n$3.50\n3.00\n$12.08\nTotal\n3.00\n$12.08\n", cards(report, R.id.linear_transaction_list).get("Drinks"));
    }

    /** A report opened offline while a sync runs is built from the local tables once the sync ends. */
    @Test
    public void offlineAfterTheSyncTheReportComesFromTheLocalTables() throws Exception {
        Activity main = app.openTill();
        // Cleared after the till has opened, so the expected totals cannot come from the server.
        app.server.state.table("txn").clear();
        // No active network leaves the device offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new Preferences().getInstance(main).putBoolean("RUNNING", true);
        // A static flag shared by every test in the process; the finally block resets it even when
        // an assertion fails, so later tests don't see a sync running.
        OfflineService.isIntentServiceRunning = true;
        try {
            shadowOf(main).clickMenuItem(R.id.menu_sales_report);
            Activity report = AppRunner.next(main);
            assertEquals("Updating data.......", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            OfflineService.isIntentServiceRunning = false;
            // Ends the sync as the screen sees it: the flag goes false, DISMISS is broadcast, then
            // the looper idles so the report builds.
            report.sendBroadcast(new Intent("DISMISS"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, report.findViewById(R.id.tv_process).getVisibility());
            assertEquals("$17.50 $12.00 $10.00 $0.00 $1.00 $0.50 / $2.00", totals(report));
        } finally {
            OfflineService.isIntentServiceRunning = false;
        }
    }

    /**
     * Resolves a provider URI by its path under external storage, e.g. /appos/screenshot.jpg.
     */
    private static File file(Uri uri) {
        return new File(Environment.getExternalStorageDirectory(), uri.getPath());
    }
}
