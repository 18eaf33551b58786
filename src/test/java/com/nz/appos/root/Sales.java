/*
 * Seeds the test server's txn table with fixed sales that the report tests read back, and opens a
 * till screen once its data has loaded. record builds eight sales through sale, which turns one
 * total into the GST, ex-GST, receipt and payment fields of a transaction_details row and attaches
 * invoice items from item and any split shares from split. Dates are counted back from the current
 * day through day, so each run's sales fall in the same today, week and month windows relative to
 * when the test runs.
 */
package com.nz.appos.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.nz.appos.AppRunner;
import com.nz.appos.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.State;

/**
 * Sales of store 1, till 1 on the backend stand-in, as payment/initiate records them: today a cash,
 * a card, a split (cash and Mint shares), an emailed invoice and a refund; a QR sale 3 days ago, a cash
 * sale 20 days ago and a card sale 45 days ago.
 */
class Sales {

    /**
     * Category colours written into each item's category_color field; record gives every Drinks
     * item the first and every Snacks item the second.
     */
    static final String DRINKS = "#FF5722", SNACKS = "#4CAF50";

    /** Opens the till, then the screen of the main screen's menu entry, once it has loaded its sales. */
    static Activity open(AppRunner app, int menuItem) throws Exception {
        Activity main = app.openTill();
        shadowOf(main).clickMenuItem(menuItem);
        Activity screen = AppRunner.next(main);
        // The progress label going GONE is taken as the sign that loading ended; callers read the
        // report's views right after this returns.
        AppRunner.waitUntil(() -> screen.findViewById(R.id.tv_process).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Formats the day daysAgo before today as dd-MM-yyyy in the US locale, so 0 gives today's date
     * and 45 the date 45 days earlier; the tests compare report labels and the email subject
     * against this same string.
     */
    static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * Today's five sales make the day totals the tests expect: cash 9.00 plus the 3.00 cash share,
     * card 6.00 plus the 4.00 Mint share, and the refund line counted as -4.50, so paid is 12.00 +
     * 10.00 - 4.50 = 17.50.
     */
    static void record(State state) throws Exception {
        sale(state, 1, 0, "2", "9.00", "1.00", "0", items(item("Coffee", DRINKS, "Drinks", "4.50", 2)), null);
        sale(state, 2, 0, "1", "6.00", "0", "0.50", items(item("Chips", SNACKS, "Snacks", "2.00", 3)), null);
        sale(state, 3, 0, "2", "7.00", "0", "0", items(item("Tea", DRINKS, "Drinks", "3.50", 2)),
                new JSONArray().put(split(0, "2", "3.00")).put(split(1, "12", "4.00")));
        sale(state, 4, 0, "3", "2.00", "0", "0", items(item("Chips", SNACKS, "Snacks", "2.00", 1)), null);
        // The refund's own total is 0; its one item line still carries 4.50 for quantity 1.
        sale(state, 5, 0, "2", "0", "0", "0", items(item("Coffee (REFUND)", DRINKS, "Drinks", "4.50", 1)), null);
        // The older sales lie 3, 20 and 45 days back: the first joins the past week, the first two
        // the past month, and the 45-day one only a custom range that reaches it.
        sale(state, 6, 3, "11", "3.50", "0", "0", items(item("Tea", DRINKS, "Drinks", "3.50", 1)), null);
        sale(state, 7, 20, "2", "10.00", "0", "0", items(item("Chips", SNACKS, "Snacks", "2.00", 5)), null);
        sale(state, 8, 45, "1", "4.50", "0", "0", items(item("Coffee", DRINKS, "Drinks", "4.50", 1)), null);
    }

    /** Sale number n (1001T1-n); amounts include 15% GST. */
    static void sale(State state, int n, int daysAgo, String mode, String total, String tip, String discount,
                     JSONArray items, JSONArray splits) throws Exception {
        // The same number is stamped on the details, every split share and the txn row, so they
        // match.
        String no = State.COMPANY_ID + "T1-" + n;
        double amount = Double.parseDouble(total);
        // GST is taken out of the inclusive total as 3/23 of it (15/115) and the ex-GST part as
        // 20/23; for 9.00 that gives 1.17 and 7.83, each formatted to two decimals with Locale.US
        // so the separator is a dot.
        JSONObject details = State.row("order_id", "" + n, "payment_method", mode, "txn_no", no, "country", "1",
                "paid_amt", total, "total_amt", total, "total_gst_amt", String.format(Locale.US, "%.2f", amount * 3 / 23),
                "exc_gst_amt", String.format(Locale.US, "%.2f", amount * 20 / 23), "total_discount_amt", discount,
                "total_tip", tip, "txn_time", day(daysAgo), "txn_date", "10:15:00", "txn_status", "APPROVED",
                "roundOffAmt", "", "amount_tender", total, "change_amount", "0",
                "txn_customer_receipt", "Receipt " + no + "\nTotal $" + total, "txn_merchant_receipt", "MERCHANT COPY " + no);
        // Split shares are built without a transaction number, so each gets this sale's number;
        // the passed array is changed in place.
        if (splits != null) {
            for (int i = 0; i < splits.length(); i++) {
                splits.getJSONObject(i).put("txn_no", no);
            }
        }
        // Inserts the txn row for store 1, till 1, then adds details, items and splits to the
        // returned row; a sale without splits gets an empty array.
        state.insert("txn", State.row("store_id", "1", "till_id", "1", "txn_no", no)).put("transaction_details", details)
                .put("invoice_items", items).put("split_items", splits == null ? new JSONArray() : splits);
    }

    static JSONArray items(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }

    static JSONObject item(String name, String color, String category, String each, int qty) {
        // Line total is unit price times quantity at two decimals, e.g. 2.00 × 5 gives 10.00; the
        // item's GST amount fields stay 0 whatever the price.
        String total = String.format(Locale.US, "%.2f", Double.parseDouble(each) * qty);
        return State.row("product_id", "1", "group_id", "1", "isAddOn", "0", "item_name", name, "item_desc", "",
                "unit_cost", each, "quantity", "" + qty, "category_name", category, "category_color", color,
                "gst_total", "0", "gst_part", "0", "gst_rate", "15", "non_gst_price", each, "gst_status", "1",
                "unit_name", "Unit", "total_amt", total);
    }

    /**
     * One paid share of a split sale: id orders the shares, mode is a payment mode code as in
     * sale, and the amount is both the share and its tendered amount, with no tip or change.
     */
    static JSONObject split(int id, String mode, String amount) {
        return State.row("split_id", "" + id, "is_fix", "0", "is_paid", "1", "split_amount", amount, "tip_amount", "0",
                "mode", mode, "roundOffAmt", "", "channel", "", "amont_tender", amount, "change_amount", "0");
    }
}
