/*
 * Builds an on-device sales report for a chosen date range: paid and unpaid transactions grouped
 * by category, payment and GST totals, two pie charts, and an email with a CSV file and a
 * screenshot. On start it does one of three things. If the offline sync is running, it waits
 * behind a spinner for a DISMISS broadcast. If online, it replaces the local transaction, invoice,
 * split and add-on tables with the server's list first. If offline, it builds from the local
 * tables at once. Each build runs calculateDate, which filters the cached transactions and hands
 * them to diffDepartment, generateViews and calculateGst in that order. The CSV lists and maps are
 * shared fields rebuilt on every range change, so the email button sends whatever range was built
 * last.
 */
package com.nz.appos.root;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.SideDrawerSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *
 * This class is used for transaction report activity
 *
 * */

public class TransactionReport extends Activity implements OnChartValueSelectedListener, View.OnClickListener, OnTaskCompleted {

    //selection state of the date dialog
    private String selectedText = "";
    /**
     * 0 means the next date picked in the custom-range flow is the start date, and 1 means it is
     * the end date. It stays at 1 after a start date is chosen, until an end date is set.
     */
    private int dateFlagCount = 0;

    /**
     * Per-category slices for the paid and unpaid pie charts. generateViews fills them in category
     * order at keys 0, 1, 2 and so on, each holding the category's net total, its percent and its
     * colour.
     */
    private SparseArray<CategorySetter> paidCategoryMap = null;
    private SparseArray<CategorySetter> unPendingCategoryMap = null;

    //initailize basics
    private String companyName = "";
    private String companyAddr = "";
    private String gstNo = "";

    //initialize dates
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Bounds of a custom range as dd-MM-yyyy strings from the date pickers. calculateDate(4)
     * parses them and swaps them if the start is later than the end.
     */
    private String start = "";
    private String end = "";

    //to manage/send report and store data
    private DecimalFormat decimalFormat;
    /**
     * csvDataList is put together only in composeReport, by joining the paid and unpaid lists.
     * generateViews rebuilds those two lists, and calculateGst then appends summary rows to them.
     */
    private List<String[]> csvDataList = null;
    private List<String[]> csvPaidList = null, csvUnpaidList = null;

    /**
     * Every SparseArray here is used as a dense list: items are put at key size(), so keys run
     * from 0 to size-1 and loops read them with get(i). This one holds every transaction with
     * status "1", loaded once by initialization. clearMapping never clears it, so each range
     * change filters it again without a new query.
     */
    private SparseArray<TransactionItemSetter> tempPaidTransactionMap = null;
    /**
     * Transactions in the range that are done and whose mode is neither 3 nor 4. This includes
     * refunds and split transactions converted to mode 5.
     */
    private SparseArray<TransactionItemSetter> paidTransactionMap = null;
    /**
     * Every transaction whose date falls in the range, whatever its status or mode. The email
     * action refuses to run while this is empty.
     */
    private SparseArray<TransactionItemSetter> allTransactionMap = null;
    /**
     * Transactions in the range that are done and whose mode is 3 or 4. Their lines go only to the
     * unpaid section and chart.
     */
    private SparseArray<TransactionItemSetter> unPaidTransactionMap = null;

    /**
     * Category name mapped to merged invoice lines, with one entry per distinct item name and unit
     * price. HashMap iteration order decides the order of category blocks on screen and in the
     * CSV.
     */
    private HashMap<String, SparseArray<TaxInvoiceItemSetter>> tempTaxInvoiceMap = null;
    private HashMap<String, SparseArray<TaxInvoiceItemSetter>> tempUnpaidTaxInvoiceMap = null;

    //dialog box
    private Dialog dialog;

    //activity specific object
    private Preferences mPreferences;
    private DatabaseHelper databaseHelper;
    private ScrollView scrollView;
    private Receiver receiver;
    /**
     * Exists only when startProgress has run. The receiver's dismiss call sits inside its own
     * catch for the case where it was never created.
     */
    private ProgressDialog progress;

    /**
     * Report-wide grand totals. generateViews writes them, and calculateGst reads tv_total_val
     * back into the CSV, so generateViews must run first.
     */
    private TextView tv_total_val, tv_unpaid_total_val;

    private TextView tv_trans_type, tv_subtotal_val, tv_unpaid_subtotal_val, tv_gst_val, tv_unpaid_gst_val, tv_cash_val, tv_qr_val, tv_card_val, tv_total_discount, tv_tip_val, tv_unpaid_total_discount, tv_unpaid_tip_val;
    private LinearLayout linear_discount_total, linear_transaction_list, linear_unpaid_transaction_list, linearUnpaid;

    /**
     * Paid and unpaid charts. Both are configured in addPieChartOnUI and filled in addData from
     * the two category maps.
     */
    private PieChart mChartPaid, mChartUnPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //register activity with exception handler
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));

        //for hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any exception during setup is caught here and shown in an error dialog that includes the
        // exception class, its message and the top stack frame.
        try {
            setContentView(R.layout.activity_transaction_report);

            //initialzie object
            mPreferences = new Preferences().getInstance(this);

            // MainApplication supplies the shared DecimalFormat used for every amount on screen
            // and in the CSV, and the database helper. The cast requires the app's Application
            // class to be MainApplication.
            MainApplication app = (MainApplication) getApplicationContext();
            decimalFormat = app.getDecimalFormat();
            databaseHelper = app.getDatabaseHelper();

            //initialize UI
            initUI();

            //initlalize listeners
            initListeners();

            // The receiver is registered here and unregistered in onDestroy. DISMISS resumes a
            // report held behind the spinner, and NETWORK_CHANGE brings up the exit dialog.
            receiver = new Receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("DISMISS");
            filter.addAction("NETWORK_CHANGE");

            //register broadcastreceiver for the dismiss and network change messages
            registerReceiver(receiver, filter);

            // All maps and lists are created before any of the paths below can build the report,
            // because calculateDate, diffDepartment and generateViews clear and fill them without
            // null checks.
            paidTransactionMap = new SparseArray<>();
            unPaidTransactionMap = new SparseArray<>();
            tempPaidTransactionMap = new SparseArray<>();
            allTransactionMap = new SparseArray<>();
            tempTaxInvoiceMap = new HashMap<>();
            tempUnpaidTaxInvoiceMap = new HashMap<>();

            paidCategoryMap = new SparseArray<>();
            unPendingCategoryMap = new SparseArray<>();

            csvDataList = new ArrayList<>();
            csvPaidList = new ArrayList<>();
            csvUnpaidList = new ArrayList<>();

            // While the offline sync service is running, only a blocking spinner is shown and no
            // report is built here. The DISMISS broadcast closes the spinner and builds it.
            if (mPreferences.getBoolean("RUNNING") && OfflineService.isIntentServiceRunning) {
                //show dialog
                startProgress();

            } else {
                // Online, callService asks the server for this till's transactions. Its completion
                // rebuilds the local tables and then calls startIt, and tv_process stays visible
                // until that finishes. Offline, the report is built from the local tables right
                // away.
                if (((MainApplication) getApplication()).haveNetworkConnection()) {
                    callService();

                } else {
                    //call method
                    startIt();

                    //hide textview
                    findViewById(R.id.tv_process).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    //show progress dialog
    private void startProgress() {
        // Non-cancelable spinner with no button. Only the receiver's DISMISS handler closes it, so
        // the user cannot get past the sync wait.
        progress = new ProgressDialog(this);
        progress.setMessage("Updating data.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    //call mathod action
    private void startIt() {
        // Reads the header extras and caches the transactions, then builds the default "Today"
        // range. The online, offline and post-sync paths all meet here.
        try {
            initialization();

            calculateDate(1);

        } catch (Exception e) {

            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void takeScreenShot() {

        // Captures the whole report, not just the visible part, by sizing the bitmap to the
        // ScrollView's single child. The child's height covers rows scrolled below the screen.
        View v1 = findViewById(R.id.scrollView);

        ScrollView u = (ScrollView) findViewById(R.id.scrollView);
        int totalHeight = u.getChildAt(0).getHeight();
        int totalWidth = u.getChildAt(0).getWidth();

        Bitmap b = getBitmapFromView(v1, totalHeight, totalWidth);

        // Saved as appos/screenshot.jpg under the external storage root, replacing the previous
        // capture. composeReport attaches that same path, so this must run before it. mkdir
        // creates only the last directory level.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String fileName = "screenshot.jpg";

        File myPath = new File(path, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(myPath);
            // Written as JPEG at quality 90. The bitmap is recycled afterwards because nothing
            // else uses it.
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            b.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened is rethrown as a RuntimeException. The email click
            // handler's catch then shows it as an error, and composeReport is never reached.
            throw new RuntimeException(e);

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    //return the bitmap of the view
    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        // The bitmap is full size in memory. For example, 1080 wide by 5000 tall at ARGB_8888, 4
        // bytes per pixel, needs 1080 × 5000 × 4 = 21,600,000 bytes, about 21.6 MB, before
        // compression.
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // When the view has no background drawable, a light gray fill goes under it. Areas the
        // view leaves transparent then come out gray in the JPEG, which has no alpha channel.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(ContextCompat.getColor(this, R.color.colorLightGray));
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    //initialize all the ui objects
    private void initUI() {
        // The first call, from onCreate, runs before initialization has read the extras, so the
        // header strings are still empty. The header texts are set only on the second call.
        TextView tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        TextView tv_company_addr = (TextView) findViewById(R.id.tv_company_addr);
        TextView tv_gst_no = (TextView) findViewById(R.id.tv_gst);

        // An empty value leaves the layout's own text in place.
        if (!companyName.equalsIgnoreCase("")) {
            tv_company_name.setText(companyName);
        }

        if (!companyAddr.equalsIgnoreCase("")) {
            tv_company_addr.setText(companyAddr);
        }

        if (!gstNo.equalsIgnoreCase("")) {
            tv_gst_no.setText(gstNo);
        }

        // Rebinding on the second call finds the same view instances, so the listeners attached in
        // initListeners remain in effect.
        tv_total_val = (TextView) findViewById(R.id.tv_total_val);
        tv_unpaid_total_val = (TextView) findViewById(R.id.tv_unpaid_total_val);

        tv_trans_type = (TextView) findViewById(R.id.tv_trans_type);
        tv_subtotal_val = (TextView) findViewById(R.id.tv_subtotal_val);
        tv_unpaid_subtotal_val = (TextView) findViewById(R.id.tv_unpaid_subtotal_val);
        tv_gst_val = (TextView) findViewById(R.id.tv_gst_val);
        tv_unpaid_gst_val = (TextView) findViewById(R.id.tv_unpaid_gst_val);
        tv_cash_val = (TextView) findViewById(R.id.tv_cash_val);
        tv_qr_val = (TextView) findViewById(R.id.tv_qr_val);
        tv_card_val = (TextView) findViewById(R.id.tv_card_val);
        tv_total_discount = (TextView) findViewById(R.id.tv_total_discount);
        tv_tip_val = (TextView) findViewById(R.id.tv_tip_val);
        tv_unpaid_total_discount = (TextView) findViewById(R.id.tv_unpaid_total_discount);
        tv_unpaid_tip_val = (TextView) findViewById(R.id.tv_unpaid_tip_val);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // The scroll to the top is posted 50 ms later so it runs after layout has measured the
        // content.
        new Handler().postDelayed(() -> scrollView.scrollTo(0, 0), 50);

        mChartPaid = (PieChart) findViewById(R.id.relative_piechart);
        mChartUnPaid = (PieChart) findViewById(R.id.relative_unpaid_piechart);

        linear_discount_total = (LinearLayout) findViewById(R.id.linear_discount_total);
        linear_transaction_list = (LinearLayout) findViewById(R.id.linear_transaction_list);
        linear_unpaid_transaction_list = (LinearLayout) findViewById(R.id.linear_unpaid_transaction_list);
        linearUnpaid = (LinearLayout) findViewById(R.id.linearUnpaid);
    }

    //initialize all the listeners
    private void initListeners() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        tv_trans_type.setOnClickListener(this);

        // Emailing needs a built range with at least one transaction. The screenshot and the CSV
        // are written before the chooser opens. Any exception from either step, including the
        // rethrown file errors, lands in the catch below.
        findViewById(R.id.imgEmail).setOnClickListener(v -> {
            try {
                if (allTransactionMap == null) {
                    Toast.makeText(TransactionReport.this, "Report not available.", Toast.LENGTH_LONG).show();

                } else if (allTransactionMap.size() == 0) {
                    Toast.makeText(TransactionReport.this, "Report not available.", Toast.LENGTH_LONG).show();

                } else {
                    //call method
                    takeScreenShot();

                    //call method
                    composeReport();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
            }
        });
    }

    //return the split list
    @SuppressWarnings("unchecked")
    private ArrayList<SplitSetter> fetchSplitList(String txnNo){
        //execute the query to get the splits of the transaction
        return (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "transaction_no=?", new String[]{txnNo + ""}, null, null, null, null);
    }

    //return the CategoryList
    @SuppressWarnings("unchecked")
    private ArrayList<CategorySetter> fetchCategoriesFromDB(){
        //execute the query to get the categories
        return (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS, null, null, null, null, null, null, null);
    }

    //fetch the transactions from the database
    @SuppressWarnings("unchecked")
    private ArrayList<TransactionItemSetter> fetchTransactionsFromDB(int type) {
        //execute the query to get the transactions
        ArrayList<TransactionItemSetter> arrayList;

        // Type 0 loads only rows whose transaction_status is "1", which is the set the report
        // uses. Any other type loads every row.
        if (type == 0) {
            arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS,
                    null, "transaction_status=?", new String[]{"1"}, null, null, null, null);

        } else {
            arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null, null, null, null, null, null, null);
        }

        return arrayList;
    }

    //initialize the variables
    private void initialization() {
        // Extras may be missing. Each null becomes "" so that initUI's equalsIgnoreCase checks can
        // run on it.
        if (getIntent() != null) {
            companyName = getIntent().getStringExtra("COMPANY_NAME");
            companyAddr = getIntent().getStringExtra("COMPANY_ADDR");
            gstNo = getIntent().getStringExtra("GST_NO");
            if (companyName == null) {
                companyName = "";
            }
            if (companyAddr == null) {
                companyAddr = "";
            }
            if (gstNo == null) {
                gstNo = "";
            }
        }

        // The header fields are only known once the extras are read.
        initUI();

        // Loaded once per startIt. calculateDate then filters this same set for every range the
        // user picks.
        ArrayList<TransactionItemSetter> transactionList = fetchTransactionsFromDB(0);
        ArrayList<CategorySetter> categoryDbList = fetchCategoriesFromDB();
        SparseArray<CategorySetter> categoryList = new SparseArray<>();

        // Appended at key size(), so keys stay 0 to n-1 in the order the database returned them.
        for (TransactionItemSetter transactionSetter : transactionList) {
            tempPaidTransactionMap.put(tempPaidTransactionMap.size(), transactionSetter);
        }

        for (CategorySetter categorySetter : categoryDbList) {
            categoryList.put(tempPaidTransactionMap.size(), categorySetter);
        }
    }

    //clear all the maps
    private void clearMapping() {
        // Empties everything derived from a range before it is rebuilt. tempPaidTransactionMap,
        // the source set, is kept. The CSV lists are reset in generateViews instead.
        paidTransactionMap.clear();
        unPaidTransactionMap.clear();
        allTransactionMap.clear();
        tempTaxInvoiceMap.clear();
        tempUnpaidTaxInvoiceMap.clear();
        paidCategoryMap.clear();
        unPendingCategoryMap.clear();
    }

    //fetches invoice list from the db for the transaction no
    private HashMap<Integer, TaxInvoiceItemSetter> fetchInvoiceList(String invoiceNo) {

        // Invoice lines of one transaction, returned with keys 0 to n-1. Each main line is
        // followed directly by its add-on lines, so diffDepartment's j loop visits them in that
        // order.
        @SuppressWarnings("unchecked")
        ArrayList<TaxInvoiceItemSetter> arrayList = (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT, null, "transaction_no=?", new String[]{invoiceNo + ""}, null, null, null, null);
        HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = new HashMap<>();

        for (TaxInvoiceItemSetter taxInvoiceItemSetter : arrayList) {
            //add in hashmapList
            taxInvoiceHashMap.put(taxInvoiceHashMap.size(), taxInvoiceItemSetter);

            // Add-ons match on both the transaction number and a group_item_id equal to the
            // parent's product id. For example, a parent with product id 7 pulls the rows of the
            // same transaction whose group_item_id is 7.
            ArrayList<TaxInvoiceItemSetter> addOnSetters = getAddOnInvoice(taxInvoiceItemSetter);
            for (TaxInvoiceItemSetter addOnSetter : addOnSetters) {
                taxInvoiceHashMap.put(taxInvoiceHashMap.size(), addOnSetter);
            }

        }

        return taxInvoiceHashMap;
    }

    /**
     * Both query arguments are turned into strings by concatenating them with "".
     */
    @SuppressWarnings("unchecked")
    private ArrayList<TaxInvoiceItemSetter> getAddOnInvoice(TaxInvoiceItemSetter taxInvoiceItemSetter1) {
        return (ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON_INVOICE, null, "transaction_no=? AND group_item_id=?", new String[]{taxInvoiceItemSetter1.getTransactionNo() + "", taxInvoiceItemSetter1.getProductId() + ""}, null, null, null, null);
    }

    //add the departmental report
    private void diffDepartment() throws Exception {

        // Folds the invoice lines of all paid transactions, then of all unpaid ones, into two
        // category-keyed maps, and then renders them. Both maps must be empty on entry, which
        // calculateDate ensures through clearMapping, or lines from an earlier range would be
        // added in.
        boolean existFlag = false;

        for (int i = 0; i < paidTransactionMap.size(); i++) {

            // One query per transaction, plus one add-on query per invoice line inside
            // fetchInvoiceList.
            HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = fetchInvoiceList(paidTransactionMap.get(i).getTransactionNo());

            for (int j = 0; j < taxInvoiceHashMap.size(); j++) {

                // The clone is what gets stored in the category map, and it becomes the
                // accumulator that later matching lines are added into.
                TaxInvoiceItemSetter taxInvoiceItemSetter = (TaxInvoiceItemSetter) taxInvoiceHashMap.get(j).clone();
                existFlag = false;

                String categoryName = taxInvoiceItemSetter.getCategoryName();

                // Two lines merge only when their names match ignoring case and their unit prices
                // parse to the same double. For example, "latte" at 4.50 with qty 1 and total 4.5,
                // plus "Latte" at 4.5 with qty 2 and total 9, become one entry with qty "3.0" and
                // total "13.5". The same name at 5.00 stays a separate row.
                if (tempTaxInvoiceMap.containsKey(categoryName)) {
                    SparseArray<TaxInvoiceItemSetter> array = tempTaxInvoiceMap.get(categoryName);

                    for (int k = 0; k < array.size(); k++) {
                        TaxInvoiceItemSetter taxInvoiceItemSetter1 = array.get(k);
                        double tempEach = Double.parseDouble(taxInvoiceItemSetter1.getEach());
                        double searchEach = Double.parseDouble(taxInvoiceItemSetter.getEach());

                        if (taxInvoiceItemSetter1.getmItemName().equalsIgnoreCase(taxInvoiceItemSetter.getmItemName()) && tempEach == searchEach) {

                            existFlag = true;
                            double qty = Double.parseDouble(taxInvoiceItemSetter1.getmQuantity()) + Double.parseDouble(taxInvoiceItemSetter.getmQuantity());

                            // Concatenating with "" gives Java's double text, so 3 is stored as
                            // "3.0". generateViews parses it again before display.
                            taxInvoiceItemSetter1.setmQuantity(qty + "");

                            // The merged total is the sum of the rows' own totals, so any GST
                            // added to a line stays in it.
                            double total = Double.parseDouble(taxInvoiceItemSetter1.getmTotal()) + Double.parseDouble(taxInvoiceItemSetter.getmTotal());
                            taxInvoiceItemSetter1.setmTotal(total + "");
                            // Stopping at the first match is enough: unmatched lines are appended
                            // as new entries, so at most one entry exists per name and price.
                            break;
                        }
                    }

                    if (!existFlag) {
                        // No line with this name and price yet, so the clone goes in at the next
                        // key of its category.
                        tempTaxInvoiceMap.get(categoryName).put(tempTaxInvoiceMap.get(categoryName).size(), taxInvoiceItemSetter);
                    }
                } else {
                    // The first line seen for a category starts that category's list.
                    SparseArray<TaxInvoiceItemSetter> array = new SparseArray<>();
                    array.put(array.size(), taxInvoiceItemSetter);
                    tempTaxInvoiceMap.put(categoryName, array);
                }

            }

        }

        // The same fold for unpaid transactions, into the separate unpaid map, so the two sections
        // never share merged entries.
        for (int i = 0; i < unPaidTransactionMap.size(); i++) {

            HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = fetchInvoiceList(unPaidTransactionMap.get(i).getTransactionNo());

            for (int j = 0; j < taxInvoiceHashMap.size(); j++) {

                TaxInvoiceItemSetter taxInvoiceItemSetter = (TaxInvoiceItemSetter) taxInvoiceHashMap.get(j).clone();
                existFlag = false;

                String categoryName = taxInvoiceItemSetter.getCategoryName();

                if (tempUnpaidTaxInvoiceMap.containsKey(categoryName)) {
                    SparseArray<TaxInvoiceItemSetter> array = tempUnpaidTaxInvoiceMap.get(categoryName);

                    for (int k = 0; k < array.size(); k++) {
                        TaxInvoiceItemSetter taxInvoiceItemSetter1 = array.get(k);
                        double tempEach = Double.parseDouble(taxInvoiceItemSetter1.getEach());
                        double searchEach = Double.parseDouble(taxInvoiceItemSetter.getEach());

                        if (taxInvoiceItemSetter1.getmItemName().equalsIgnoreCase(taxInvoiceItemSetter.getmItemName()) && tempEach == searchEach) {

                            existFlag = true;

                            double qty = Double.parseDouble(taxInvoiceItemSetter1.getmQuantity()) + Double.parseDouble(taxInvoiceItemSetter.getmQuantity());

                            taxInvoiceItemSetter1.setmQuantity(qty + "");

                            double total = Double.parseDouble(taxInvoiceItemSetter1.getmTotal()) + Double.parseDouble(taxInvoiceItemSetter.getmTotal());
                            taxInvoiceItemSetter1.setmTotal(total + "");
                            break;
                        }
                    }

                    if (!existFlag) {
                        tempUnpaidTaxInvoiceMap.get(categoryName).put(tempUnpaidTaxInvoiceMap.get(categoryName).size(), taxInvoiceItemSetter);
                    }
                } else {
                    SparseArray<TaxInvoiceItemSetter> array = new SparseArray<>();
                    array.put(array.size(), taxInvoiceItemSetter);
                    tempUnpaidTaxInvoiceMap.put(categoryName, array);
                }

            }
        }

        //cal method
        generateViews();
    }

    @SuppressLint("SetTextI18n")
    private void generateViews() {
        //clear the list
        csvDataList.clear();

        //clear list
        csvPaidList.clear();
        // The paid CSV starts with a section title and a column header. Category blocks follow,
        // and calculateGst appends the summary rows after them.
        csvPaidList.add(new String[]{"PAID TRANSACTION"});
        csvPaidList.add(new String[]{"Item", "Unit Price", "Qty", "Total"});

        // The Dep totals and quantities are per category and are reset after each block. tempTotal
        // and tempPendingTotal add up across categories to give the section grand totals.
        double tempTotal = 0, tempPendingTotal = 0, tempDepTotal = 0, tempPendingDepTotal = 0, tempQty = 0, tempPendingQty = 0;

        Set<Map.Entry<String, SparseArray<TaxInvoiceItemSetter>>> set = tempTaxInvoiceMap.entrySet();
        Iterator<Map.Entry<String, SparseArray<TaxInvoiceItemSetter>>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SparseArray<TaxInvoiceItemSetter>> me = iterator.next();

            String key = me.getKey();
            SparseArray<TaxInvoiceItemSetter> value = me.getValue();

            //inflate the view
            LayoutInflater inflater = LayoutInflater.from(this);
            // One list_item block per category, holding its rows, its name and its subtotal. The
            // local tv_total_val declared here hides the field until the loop ends.
            View dynamicView = inflater.inflate(R.layout.list_item, new LinearLayout(this), false);

            //initialisation
            LinearLayout linearTransItem = (LinearLayout) dynamicView.findViewById(R.id.linearTransItem);
            TextView tv_total_val = (TextView) dynamicView.findViewById(R.id.tv_total_val);
            TextView tv_total_qty = (TextView) dynamicView.findViewById(R.id.tv_total_qty);
            TextView tv_item_name = (TextView) dynamicView.findViewById(R.id.tv_item_name);

            //add header row
            csvPaidList.add(new String[]{key});

            for (int i = 0; i < value.size(); i++) {
                TaxInvoiceItemSetter taxInvoiceItemSetter = value.get(i);

                //inflate the view (sub item layout)
                LayoutInflater subInflater = LayoutInflater.from(this);
                View subView = subInflater.inflate(R.layout.transaction_item_layout, new LinearLayout(this), false);

                LinearLayout linearTransRow = (LinearLayout) subView.findViewById(R.id.linearTransRow);
                TextView tv_key_name = (TextView) subView.findViewById(R.id.tv_key_name);
                TextView tv_each_val = (TextView) subView.findViewById(R.id.tv_each_val);
                TextView tv_qty = (TextView) subView.findViewById(R.id.tv_qty);
                TextView tv_item_val = (TextView) subView.findViewById(R.id.tv_item_val);

                tv_key_name.setText(taxInvoiceItemSetter.getmItemName());

                // Lines whose name contains "(REFUND)" are shown with a minus on quantity and
                // total, and are subtracted from the category totals. For example, a refund line
                // with total 4.50 in a category with 10.00 of sales leaves 5.50.
                if (taxInvoiceItemSetter.getmItemName().contains("(REFUND)")) {
                    tv_qty.setText("-" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmQuantity())));
                    tv_each_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())));

                    tv_item_val.setText("$-" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal())));

                    if (taxInvoiceItemSetter.getmItemName().contains("Discount")) {
                        // For a refunded line that is also a discount, the shown total drops the
                        // first character of the stored total instead of adding a minus. For
                        // example, "-2.50" is shown as "$2.50".
                        tv_item_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal().substring(1))));
                    }

                    tempQty -= Double.parseDouble(taxInvoiceItemSetter.getmQuantity());
                    tempDepTotal -= Double.parseDouble(taxInvoiceItemSetter.getmTotal());

                } else {
                    tv_qty.setText(decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmQuantity())));

                    tv_each_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())));

                    tv_item_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal())));

                    tempQty += Double.parseDouble(taxInvoiceItemSetter.getmQuantity());
                    tempDepTotal += Double.parseDouble(taxInvoiceItemSetter.getmTotal());
                }

                // Each CSV row reuses the formatted on-screen texts, so CSV amounts carry the same
                // "$" and minus signs as the screen.
                csvPaidList.add(new String[]{taxInvoiceItemSetter.getmItemName(), tv_each_val.getText().toString(), tv_qty.getText().toString(), tv_item_val.getText().toString()});

                // A colour string that cannot be parsed only leaves the row uncoloured; the
                // exception is logged.
                try {
                    linearTransRow.setBackgroundColor(Color.parseColor(taxInvoiceItemSetter.getCategoryColor()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                linearTransItem.addView(linearTransRow);
                tv_item_name.setText(key);

                // After the last row, tempDepTotal holds the whole category's net total. That
                // total becomes the category's pie slice, coloured with the last row's category
                // colour.
                if (i == value.size() - 1) {

                    CategorySetter categorySetter = new CategorySetter();
                    categorySetter.setCategory_name(key);
                    categorySetter.setTotal(tempDepTotal);
                    categorySetter.setCategory_color(taxInvoiceItemSetter.getCategoryColor());

                    paidCategoryMap.put(paidCategoryMap.size(), categorySetter);
                }
            }

            // Guards the subtotal, the CSV total rows, adding the block and resetting the
            // per-category totals, so a category with no rows changes nothing.
            if (value.size() != 0) {
                tv_total_val.setText("$" + decimalFormat.format(tempDepTotal));

                tv_total_qty.setText(decimalFormat.format(tempQty));

                // Each category ends in the CSV with a Total row and a blank separator row.
                csvPaidList.add(new String[]{"Total", "", tv_total_qty.getText().toString(), tv_total_val.getText().toString()});
                csvPaidList.add(new String[]{});

                tempTotal += tempDepTotal;

                linear_transaction_list.addView(dynamicView);

                tempDepTotal = 0;
                tempQty = 0;
            }

        }

        // Outside the loop, tv_total_val is the field again and receives the paid grand total.
        if (tempTaxInvoiceMap.size() != 0) {

            tv_total_val.setText("$" + decimalFormat.format(tempTotal));

            for (int i = 0; i < paidCategoryMap.size(); i++) {
                if (paidCategoryMap.get(i).getTotal() > 0.0) {
                    // Percent is truncated to an int. For example, 10.00 out of 30.00 gives (int)
                    // 33.33 = 33, so three equal slices sum to 99. Categories whose net total is
                    // zero or below get no percent here.
                    int percent = (int) ((paidCategoryMap.get(i).getTotal() / tempTotal) * 100);
                    paidCategoryMap.get(i).setPercent(percent);
                }
            }

        }

        //visible layout
        linearUnpaid.setVisibility(View.VISIBLE);

        //clear list
        csvUnpaidList.clear();
        // The unpaid section has the same layout as the paid one and follows it in the CSV.
        csvUnpaidList.add(new String[]{"UNPAID TRANSACTION"});
        csvUnpaidList.add(new String[]{"Item", "Unit Price", "Qty", "Total"});

        Set<Map.Entry<String, SparseArray<TaxInvoiceItemSetter>>> setUnpaid = tempUnpaidTaxInvoiceMap.entrySet();
        Iterator<Map.Entry<String, SparseArray<TaxInvoiceItemSetter>>> iteratorUnpaid = setUnpaid.iterator();
        while (iteratorUnpaid.hasNext()) {
            Map.Entry<String, SparseArray<TaxInvoiceItemSetter>> me = iteratorUnpaid.next();

            String key = me.getKey();
            SparseArray<TaxInvoiceItemSetter> value = me.getValue();

            //inflate the view
            LayoutInflater inflater = LayoutInflater.from(this);
            View dynamicView = inflater.inflate(R.layout.list_item, new LinearLayout(this), false);

            //initialisation
            LinearLayout linearTransItem = (LinearLayout) dynamicView.findViewById(R.id.linearTransItem);
            TextView tv_total_val = (TextView) dynamicView.findViewById(R.id.tv_total_val);
            TextView tv_total_qty = (TextView) dynamicView.findViewById(R.id.tv_total_qty);
            TextView tv_item_name = (TextView) dynamicView.findViewById(R.id.tv_item_name);

            //add header row
            csvUnpaidList.add(new String[]{key});

            // Unpaid rows have no refund case: every line's quantity and total are added as they
            // are.
            for (int i = 0; i < value.size(); i++) {
                //inflate the view (sub item layout)
                LayoutInflater subInflater = LayoutInflater.from(this);
                View subView = subInflater.inflate(R.layout.transaction_item_layout, new LinearLayout(this), false);

                LinearLayout linearTransRow = (LinearLayout) subView.findViewById(R.id.linearTransRow);
                TextView tv_key_name = (TextView) subView.findViewById(R.id.tv_key_name);
                TextView tv_each_val = (TextView) subView.findViewById(R.id.tv_each_val);
                TextView tv_qty = (TextView) subView.findViewById(R.id.tv_qty);
                TextView tv_item_val = (TextView) subView.findViewById(R.id.tv_item_val);

                TaxInvoiceItemSetter taxInvoiceItemSetter = value.get(i);

                tv_key_name.setText(taxInvoiceItemSetter.getmItemName());
                tv_qty.setText(decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmQuantity())));

                tv_each_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())));
                tv_item_val.setText("$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal())));

                tempPendingQty += Double.parseDouble(taxInvoiceItemSetter.getmQuantity());
                tempPendingDepTotal += Double.parseDouble(taxInvoiceItemSetter.getmTotal());

                csvUnpaidList.add(new String[]{taxInvoiceItemSetter.getmItemName(), tv_each_val.getText().toString(), tv_qty.getText().toString(), tv_item_val.getText().toString()});

                linearTransItem.addView(linearTransRow);
                linearTransRow.setBackgroundColor(Color.parseColor(taxInvoiceItemSetter.getCategoryColor()));

                tv_item_name.setText(key);

                // After the unpaid category's last row, its accumulated total becomes the unpaid
                // chart slice.
                if (i == value.size() - 1) {

                    CategorySetter categorySetter = new CategorySetter();
                    categorySetter.setCategory_name(key);
                    categorySetter.setTotal(tempPendingDepTotal);
                    categorySetter.setCategory_color(taxInvoiceItemSetter.getCategoryColor());

                    unPendingCategoryMap.put(unPendingCategoryMap.size(), categorySetter);
                }
            }

            if (value.size() != 0) {
                tv_total_val.setText("$" + decimalFormat.format(tempPendingDepTotal));

                tv_total_qty.setText(decimalFormat.format(tempPendingQty));

                csvUnpaidList.add(new String[]{"Total", "", tv_total_qty.getText().toString(), tv_total_val.getText().toString()});
                csvUnpaidList.add(new String[]{});

                tempPendingTotal += tempPendingDepTotal;

                linear_unpaid_transaction_list.addView(dynamicView);

                tempPendingDepTotal = 0;
                tempPendingQty = 0;
            }

        }

        if (tempUnpaidTaxInvoiceMap.size() != 0) {
            tv_unpaid_total_val.setText("$" + decimalFormat.format(tempPendingTotal));

            for (int i = 0; i < unPendingCategoryMap.size(); i++) {
                // Unpaid percents are computed for every category, with no check for a positive
                // total, and are truncated in the same way.
                int percent = (int) ((unPendingCategoryMap.get(i).getTotal() / tempPendingTotal) * 100);
                unPendingCategoryMap.get(i).setPercent(percent);

            }

        }

        // Chart failures are only logged, so the tables and totals already built stay on screen.
        try {
            //call the mehtod
            addPieChartOnUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPieChartOnUI() {

        //paid transaction
        mChartPaid.clear();
        // Percent mode is switched on here; addData switches it off again, but only for the paid
        // chart.
        mChartPaid.setUsePercentValues(true);
        mChartPaid.setDescription("");

        // Extra padding around the chart in left, top, right, bottom order.
        mChartPaid.setExtraOffsets(5, 10, 5, 5);
        mChartPaid.setDragDecelerationFrictionCoef(0.95f);

        // A transparent hole at 58% of the radius, inside a transparent ring at 61%, draws the
        // chart as a ring.
        mChartPaid.setDrawHoleEnabled(true);
        mChartPaid.setHoleColor(Color.TRANSPARENT);

        mChartPaid.setTransparentCircleColor(Color.TRANSPARENT);
        mChartPaid.setTransparentCircleAlpha(110);

        mChartPaid.setHoleRadius(58f);
        mChartPaid.setTransparentCircleRadius(61f);

        mChartPaid.setDrawCenterText(true);

        // Slices start at 180 degrees and rotation is disabled. Taps highlight a slice, but the
        // selection callbacks do nothing.
        mChartPaid.setRotationAngle(180);
        mChartPaid.setRotationEnabled(false);
        mChartPaid.setHighlightPerTapEnabled(true);

        mChartPaid.setOnChartValueSelectedListener(this);

        // Slices grow in over 1400 ms with ease-in-out.
        mChartPaid.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChartPaid.getLegend();
        l.setEnabled(true);

        //unpaid transaction
        mChartUnPaid.setUsePercentValues(true);
        mChartUnPaid.setDescription("");

        mChartUnPaid.setExtraOffsets(5, 10, 5, 5);
        // The same ring settings as the paid chart, so the two charts look the same.
        mChartUnPaid .setDragDecelerationFrictionCoef(0.95f);
        mChartUnPaid .setDrawHoleEnabled(true);
        mChartUnPaid .setHoleColor(Color.TRANSPARENT);

        mChartUnPaid .setTransparentCircleColor(Color.TRANSPARENT);
        mChartUnPaid .setTransparentCircleAlpha(110);

        mChartUnPaid .setHoleRadius(58f);
        mChartUnPaid .setTransparentCircleRadius(61f);
        mChartUnPaid .setDrawCenterText(true);

        mChartUnPaid .setRotationAngle(180);
        mChartUnPaid .setRotationEnabled(false);
        mChartUnPaid .setHighlightPerTapEnabled(true);

        mChartUnPaid .setOnChartValueSelectedListener(this);

        mChartUnPaid .animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l_unpaid = mChartUnPaid .getLegend();
        l_unpaid.setEnabled(true);

        // Data errors are logged and leave both charts configured but without the new data.
        try {
            //call the method
            addData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addData() {
        ArrayList<Entry> percentList = new ArrayList<>();
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Integer> colorsList = new ArrayList<>();

        // One entry per category. The entry's x index i also picks its label in keyList and its
        // colour in colorsList, so the three lists must stay in the same order.
        for (int i = 0; i < paidCategoryMap.size(); i++) {
            percentList.add(new Entry((float) paidCategoryMap.get(i).getPercent(), i));
            keyList.add(paidCategoryMap.get(i).getCategory_name());
            colorsList.add(Color.parseColor(paidCategoryMap.get(i).getCategory_color()));
        }

        // With no paid categories, a single gray "None" slice at 100 keeps the chart from drawing
        // empty.
        if (percentList.size() == 0) {
            for (int i = 0; i < 1; i++) {
                percentList.add(new Entry((float) 100, i));
                keyList.add("None");

                colorsList.add(Color.parseColor("#80EEEEEE"));
            }

        }

        PieDataSet dataSet = new PieDataSet(percentList, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colorsList);

        // This older PieData form pairs the label list with the entries by x index.
        PieData data = new PieData(keyList, dataSet);
        data.setValueFormatter(new PercentFormatter());
        mChartPaid.setData(data);

        // Switched off after the data is set, so the paid chart shows the stored integer percents
        // unchanged, with PercentFormatter adding "%". The unpaid chart stays in percent mode,
        // where the library shows each value as a share of their sum.
        mChartPaid.setUsePercentValues(false);

        Legend l = mChartPaid.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextColor(Color.DKGRAY);
        // Legend colours are given explicitly so they match the category colours of the slices.
        l.setComputedColors(colorsList);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        mChartPaid.invalidate();
        mChartPaid.notifyDataSetChanged();

        ArrayList<Entry> pendingPercentList = new ArrayList<>();
        ArrayList<String> pendingKeyList = new ArrayList<>();
        ArrayList<Integer> pendingColorsList = new ArrayList<>();

        for (int i = 0; i < unPendingCategoryMap.size(); i++) {
            pendingPercentList.add(new Entry((float) unPendingCategoryMap.get(i).getPercent(), i));
            pendingKeyList.add(unPendingCategoryMap.get(i).getCategory_name());
            pendingColorsList.add(Color.parseColor(unPendingCategoryMap.get(i).getCategory_color()));
        }

        // With no unpaid categories, a single "None" slice at 100 in the app's green colour.
        if (unPendingCategoryMap.size() == 0) {
            for (int i = 0; i < 1; i++) {
                pendingPercentList.add(new Entry((float) 100, i));
                pendingKeyList.add("None");

                pendingColorsList.add(ContextCompat.getColor(this, R.color.colorGreenPrime));
            }
        }

        PieDataSet pendingDataSet = new PieDataSet(pendingPercentList, "");
        pendingDataSet.setSliceSpace(1f);
        pendingDataSet.setSelectionShift(5f);
        pendingDataSet.setColors(pendingColorsList);

        PieData pendingPieData = new PieData(pendingKeyList, pendingDataSet);
        pendingPieData.setValueFormatter(new PercentFormatter());
        mChartUnPaid.setData(pendingPieData);

        Legend l_unpaid = mChartUnPaid.getLegend();
        l_unpaid.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l_unpaid.setTextColor(Color.DKGRAY);
        l_unpaid.setXEntrySpace(7f);
        l_unpaid.setYEntrySpace(5f);

        mChartUnPaid.invalidate();
        mChartPaid.notifyDataSetChanged();
    }

    /**
     * No reaction to a selected slice: highlighting is the only visible effect of a tap.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private void dailogForCustomeDate() {

        // Replaces the shared dialog field. The date prompts in dateDialog reuse the same field,
        // so only the latest dialog stays reachable through it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.report_tap_to_change_dialog_layout, new LinearLayout(this), false);
        TextView tv_today = (TextView) dialogview.findViewById(R.id.tv_today);
        TextView tv_past_week = (TextView) dialogview.findViewById(R.id.tv_past_week);
        TextView tv_past_month = (TextView) dialogview.findViewById(R.id.tv_past_month);
        TextView tv_custome = (TextView) dialogview.findViewById(R.id.tv_custome);
        TextView tv_cancel = (TextView) dialogview.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) dialogview.findViewById(R.id.tv_done);
        View view2 = dialogview.findViewById(R.id.view2);

        // The separator and the Done button are hidden. selectedText reaches tv_trans_type only
        // through that hidden button, because every range choice sets the label through
        // calculateDate.
        view2.setVisibility(View.GONE);

        dialog.setContentView(dialogview);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        tv_cancel.setOnClickListener(v -> dialog.dismiss());

        tv_done.setVisibility(View.GONE);
        tv_done.setOnClickListener(v -> {
            tv_trans_type.setText(selectedText);
            dialog.dismiss();
        });

        // Each preset rebuilds the report at once with its option number: 1 today, 2 past week, 3
        // past month.
        tv_today.setOnClickListener(v -> {
            selectedText = "Today(Tap To Change)";

            //call method
            calculateDate(1);
            dialog.dismiss();
        });

        tv_past_week.setOnClickListener(v -> {
            selectedText = "Past Week(Tap To Change)";

            //call method
            calculateDate(2);

            dialog.dismiss();
        });

        tv_past_month.setOnClickListener(v -> {
            selectedText = "Past Month(Tap To Change)";

            //call method
            calculateDate(3);

            dialog.dismiss();
        });

        // Custom range: closes this dialog and starts the first of two prompt-and-picker rounds,
        // for the start date.
        tv_custome.setOnClickListener(v -> {
            dialog.dismiss();
            dateDialog("Start Date", "Select start date");
        });
    }

    private void dateDialog(String titleTxt, String description) {
        try {
            // A prompt with one OK action. Pressing OK closes it and opens a DatePicker that
            // starts on today's date.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogview = inflater.inflate(R.layout.error_dialog_layout, new LinearLayout(this), false);
            TextView title = (TextView) dialogview.findViewById(R.id.title);
            title.setText(titleTxt);
            TextView dialogBody = (TextView) dialogview.findViewById(R.id.dialogBody);
            dialogBody.setText(description);
            TextView tv_ok = (TextView) dialogview.findViewById(R.id.dialogAction);
            dialog.setContentView(dialogview);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            dialog.show();

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    Calendar newCalendar = Calendar.getInstance();
                    DatePickerDialog datepick = new DatePickerDialog(TransactionReport.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // First round: store the start date, set the flag, and prompt again
                            // for the end date. Second round: store the end date, reset the flag,
                            // and build range 4.
                            if (dateFlagCount == 0) {
                                selectedText = "";

                                Calendar newDate = Calendar.getInstance();
                                // set() keeps the current time of day, but the dd-MM-yyyy format
                                // drops it, so only the day is kept.
                                newDate.set(year, monthOfYear, dayOfMonth);
                                start = dateFormat.format(newDate.getTime());
                                dateFlagCount = 1;

                                // The end prompt reuses this method, so the same OK-then-picker
                                // steps run a second time.
                                dateDialog("End Date", "Select end date");

                            } else {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);

                                end = dateFormat.format(newDate.getTime());
                                dateFlagCount = 0;

                                //call method
                                calculateDate(4);
                            }

                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    datepick.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    @SuppressLint("SetTextI18n")
    private void changeSortTypeText(String pattern) {
        // Every range label gets the "(Tap to change)" suffix, for example "Past week(Tap to
        // change)".
        tv_trans_type.setText(pattern + "(Tap to change)");
    }

    @Override
    public void onClick(View view) {
        // Back closes the report; tapping the range label opens the range dialog.
        switch (view.getId()) {

            case R.id.imgBack:
                finish();
                break;

            case R.id.tv_trans_type:
                try {
                    //call the method
                    dailogForCustomeDate();

                } catch (Exception e) {
                    e.printStackTrace();
                    new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
                }
                break;
        }
    }

    /**
     * Computes subtotal, GST, tender, tip and discount totals for the range's paid transactions,
     * then for the unpaid ones. It appends summary rows to both CSV lists, so it must run after
     * generateViews has rebuilt them.
     */
    private void calculateGst() {
        double gst = 0, excGst = 0, cashTotal = 0, cardTotal = 0, totalTip = 0, totalDiscount = 0, totalQr = 0;

        for (int i = 0; i < paidTransactionMap.size(); i++) {
            TransactionItemSetter transactionItemSetter = paidTransactionMap.get(i);

            // Refunds subtract their GST and GST-exclusive amounts. For example, sales with 3.00
            // of GST and a refund with 0.60 of GST give 2.40.
            if (transactionItemSetter.isRefundMode()) {
                gst -= transactionItemSetter.getGst();
                excGst -= transactionItemSetter.getExcGst();

            } else {
                gst += transactionItemSetter.getGst();
                excGst += transactionItemSetter.getExcGst();
            }
        }

        for (int i = 0; i < paidTransactionMap.size(); i++) {
            TransactionItemSetter transactionItemSetter = paidTransactionMap.get(i);

            // Mode 5 is set by calculateDate when split rows exist. Such a transaction's tender is
            // taken from its split rows instead of its paid amount. Modes map as 2 cash, 1 or 12
            // card, and 10, 11 or 13 QR; other modes are counted in none of the three.
            if (transactionItemSetter.getTransactionMode() == 5 && !transactionItemSetter.isRefundMode()) {
                //fetch split article
                ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());
                for (SplitSetter splitSetter : splitSetters) {
                    // A split with a blank mode is counted as cash.
                    if(splitSetter.getTransactionMode().equals("")){
                        splitSetter.setTransactionMode("2");
                    }

                    int mode = Integer.parseInt(splitSetter.getTransactionMode());

                    if (mode == 2) {
                        cashTotal += splitSetter.getSplitAmt();

                    } else if (mode == 1 || mode == 12) {
                        cardTotal += splitSetter.getSplitAmt();

                    } else if (mode == 10 || mode == 11 || mode == 13) {
                        totalQr += splitSetter.getSplitAmt();
                    }
                }

            } else {

                // Outside splits, refunded cash and mode-1 card transactions add nothing to the
                // tender totals.
                if (transactionItemSetter.getTransactionMode() == 2 && !transactionItemSetter.isRefundMode()) {
                    cashTotal += transactionItemSetter.getPaidAmount();

                } else if (transactionItemSetter.getTransactionMode() == 2 && transactionItemSetter.isRefundMode()) {

                } else if ((transactionItemSetter.getTransactionMode() == 1 || transactionItemSetter.getTransactionMode() == 12) && !transactionItemSetter.isRefundMode()) {
                    cardTotal += transactionItemSetter.getPaidAmount();

                } else if (transactionItemSetter.getTransactionMode() == 1 && transactionItemSetter.isRefundMode()) {

                } else if (transactionItemSetter.getTransactionMode() == 10 || transactionItemSetter.getTransactionMode() == 11 || transactionItemSetter.getTransactionMode() == 13) {
                    totalQr += transactionItemSetter.getPaidAmount();
                }

            }

            // Tip and discount are added up for every paid transaction, including refunds and
            // splits.
            totalTip += Double.parseDouble(transactionItemSetter.getTipAmount());

            totalDiscount += transactionItemSetter.getDiscountAmt();
        }

        // The discount and tip block becomes visible once totals exist.
        linear_discount_total.setVisibility(View.VISIBLE);

        tv_subtotal_val.setText("$" + decimalFormat.format(excGst));

        tv_gst_val.setText("$" + decimalFormat.format(gst));

        tv_cash_val.setText("$" + decimalFormat.format(cashTotal));

        tv_card_val.setText("$" + decimalFormat.format(cardTotal));

        tv_qr_val.setText("$" + decimalFormat.format(totalQr));

        tv_tip_val.setText("$" + decimalFormat.format(totalTip));

        tv_total_discount.setText("$" + decimalFormat.format(totalDiscount));

        // Summary rows reuse the on-screen texts. "Total" reads the report-wide value set by
        // generateViews, or DOLLAR_ZERO from calculateDate when the range has no paid lines.
        csvPaidList.add(new String[]{"Sub Total", tv_subtotal_val.getText().toString()});
        csvPaidList.add(new String[]{"GST", tv_gst_val.getText().toString()});
        csvPaidList.add(new String[]{"Total", tv_total_val.getText().toString()});
        csvPaidList.add(new String[]{});
        csvPaidList.add(new String[]{"Cash Total", tv_cash_val.getText().toString()});
        csvPaidList.add(new String[]{"Card Total", tv_card_val.getText().toString()});
        csvPaidList.add(new String[]{"QR Total", tv_qr_val.getText().toString()});
        csvPaidList.add(new String[]{"Total Discount", "$" + decimalFormat.format(totalDiscount)});
        csvPaidList.add(new String[]{"Total Tip", "$" + decimalFormat.format(totalTip)});

        // Unpaid transactions get GST, subtotal, tip and discount totals but no cash, card or QR
        // split.
        double gstUnpaid = 0, excGstUnpaid = 0, totalDiscountUnpaid = 0, totalTipUnpaid = 0;

        for (int i = 0; i < unPaidTransactionMap.size(); i++) {
            TransactionItemSetter transactionItemSetter = unPaidTransactionMap.get(i);

            if (transactionItemSetter.isRefundMode()) {
                gstUnpaid -= transactionItemSetter.getGst();
                excGstUnpaid -= transactionItemSetter.getExcGst();

            } else {
                gstUnpaid += transactionItemSetter.getGst();
                excGstUnpaid += transactionItemSetter.getExcGst();
            }

            totalTipUnpaid += Double.parseDouble(transactionItemSetter.getTipAmount());

            totalDiscountUnpaid += transactionItemSetter.getDiscountAmt();
        }

        tv_unpaid_subtotal_val.setText("$" + decimalFormat.format(excGstUnpaid));

        tv_unpaid_gst_val.setText("$" + decimalFormat.format(gstUnpaid));

        tv_unpaid_tip_val.setText("$" + decimalFormat.format(totalTipUnpaid));

        tv_unpaid_total_discount.setText("$" + decimalFormat.format(totalDiscountUnpaid));

        csvUnpaidList.add(new String[]{});
        csvUnpaidList.add(new String[]{"Sub Total", tv_unpaid_subtotal_val.getText().toString()});
        csvUnpaidList.add(new String[]{"GST", tv_unpaid_gst_val.getText().toString()});
        // The unpaid total comes from tv_unpaid_total_val, set by generateViews or left at
        // DOLLAR_ZERO.
        csvUnpaidList.add(new String[]{"Total", tv_unpaid_total_val.getText().toString()});
        csvUnpaidList.add(new String[]{"Total Discount", "$" + decimalFormat.format(totalDiscountUnpaid)});
        csvUnpaidList.add(new String[]{"Total Tip", "$" + decimalFormat.format(totalTipUnpaid)});
        csvUnpaidList.add(new String[]{});

    }

    private String dateWithFormat() {
        // Today's date in dd-MM-yyyy, used in the email subject.
        Calendar c = Calendar.getInstance();
        return dateFormat.format(c.getTime());
    }

    @SuppressLint("SetTextI18n")
    private void calculateDate(int option) {
        try {
            // Both grand totals are reset because generateViews overwrites them only when a
            // section has at least one category. Otherwise an empty range would keep the previous
            // range's totals.
            clearMapping();

            tv_total_val.setText(getString(R.string.DOLLAR_ZERO));
            tv_unpaid_total_val.setText(getString(R.string.DOLLAR_ZERO));

            Date startDate = null, endDate = null;

            // For the presets, startDate is now and endDate is a cutoff in the past. isValid keeps
            // dates after the cutoff plus today's date.
            switch (option) {
                case 1://is today report
                    startDate = currentDate();
                    Calendar calendar = Calendar.getInstance();
                    // For example, at 15:00 on 10-03, the cutoff is 09-03 15:00. A transaction
                    // dated 09-03 parses to 09-03 00:00, which is not after the cutoff, so only
                    // 10-03 and later dates pass.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    endDate = calendar.getTime();

                    changeSortTypeText("Today");
                    break;

                case 2://is week report
                    startDate = currentDate();
                    Calendar c1 = Calendar.getInstance();
                    // The cutoff is seven days back, for example 03-03 15:00 on 10-03, so the days
                    // 04-03 to 10-03 pass: seven days including today.
                    c1.add(Calendar.DAY_OF_YEAR, -7);
                    endDate = c1.getTime();

                    changeSortTypeText("Past week");
                    break;

                case 3://is month report
                    startDate = currentDate();
                    Calendar calendar1 = Calendar.getInstance();
                    // The cutoff is 30 days back, so the day exactly 30 days ago is left out and
                    // the 30 days ending today are kept.
                    calendar1.add(Calendar.DAY_OF_YEAR, -30);
                    endDate = calendar1.getTime();

                    changeSortTypeText("Past month");
                    break;

                case 4://custom report
                    startDate = dateFormat.parse(start);
                    endDate = dateFormat.parse(end);

                    int comparision = startDate.compareTo(endDate);

                    // Reversed picks are swapped. For example, start 15-03 and end 10-03 become
                    // the range 10-03 to 15-03.
                    if (comparision > 0) {
                        startDate = dateFormat.parse(end);
                        endDate = dateFormat.parse(start);
                    }

                    changeSortTypeText(dateFormat.format(startDate) + " to " + dateFormat.format(endDate));
                    break;
            }

            for (int i = 0; i < tempPaidTransactionMap.size(); i++) {
                TransactionItemSetter transactionItemSetter = tempPaidTransactionMap.get(i);
                // A transaction date parses to midnight of its day, which is what the day-level
                // comparisons in isValid rely on.
                Date testDate = dateFormat.parse(transactionItemSetter.getDate());

                int mode = transactionItemSetter.getTransactionMode();

                if (isValid(testDate, endDate, startDate, option)) {

                    // Done transactions are split by mode: 3 and 4 go to unpaid, and every other
                    // mode goes to paid.
                    if (!transactionItemSetter.getDate().equalsIgnoreCase("") && transactionItemSetter.isTransactionDone() && mode != 4 && mode != 3) {
                        ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());

                        // Having split rows turns the cached object into mode 5, so it stays mode
                        // 5 on every later rebuild of any range.
                        if (splitSetters.size() > 0) {
                            transactionItemSetter.setSplitPerformed(true);
                            transactionItemSetter.setTransactionMode(5);
                        }

                        paidTransactionMap.put(paidTransactionMap.size(), transactionItemSetter);

                    } else if (!transactionItemSetter.getDate().equalsIgnoreCase("") && transactionItemSetter.isTransactionDone() && (mode == 4 || mode == 3)) {
                        unPaidTransactionMap.put(unPaidTransactionMap.size(), transactionItemSetter);
                    }

                    // Counted whatever its status or mode, so a range containing only transactions
                    // that are not done still counts as having a report for the email action.
                    allTransactionMap.put(allTransactionMap.size(), transactionItemSetter);
                }
            }

            // The previous range's category blocks are removed before diffDepartment adds the new
            // ones.
            clearViews();

            //call method
            diffDepartment();
            // Runs after diffDepartment, which has just rebuilt the CSV lists and the grand-total
            // texts that this step reads and extends.
            calculateGst();

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    //check the date validatity
    private boolean isValid(Date testDate, Date endDate, Date startDate, int option) {

        // Options 1 to 3 share one test: after the cutoff, or the same dd-MM-yyyy day as now.
        // Future-dated transactions therefore pass too.
        boolean valid = false;

        switch (option) {
            case 1:
                if (testDate.after(endDate) || dateFormat.format(testDate).equalsIgnoreCase(dateFormat.format(startDate))) {
                    valid = true;
                }

                break;

            case 2:
                if (testDate.after(endDate) || dateFormat.format(testDate).equalsIgnoreCase(dateFormat.format(startDate))) {
                    valid = true;
                }

                break;

            case 3:
                if (testDate.after(endDate) || dateFormat.format(testDate).equalsIgnoreCase(dateFormat.format(startDate))) {
                    valid = true;
                }

                break;

            case 4:
                // Option 4 is inclusive at both ends at the day level. For example, with the range
                // 10-03 to 15-03, 10-03 passes through the same-day start check, 15-03 through the
                // same-day end check, and 16-03 fails.
                if ((testDate.after(startDate) || dateFormat.format(testDate).equalsIgnoreCase(dateFormat.format(startDate))) && (testDate.before(endDate) || dateFormat.format(testDate).equalsIgnoreCase(dateFormat.format(endDate)))) {
                    valid = true;
                }

                break;
        }

        return valid;
    }

    //clear all the views under the layout
    private void clearViews() {
        // Removes every category block from both lists, from the last index to the first, emptying
        // each block of its rows before removing it.
        int rootLength = linear_transaction_list.getChildCount(), temp;

        temp = rootLength - 1;
        // Counting down from the last index means removing a block never moves a block that is
        // still to be visited.
        for (int i = 0; i < rootLength; i++) {

            LinearLayout subLayout = (LinearLayout) linear_transaction_list.getChildAt(temp);

            int subRootLength = subLayout.getChildCount();

            for (int j = 0; j < subRootLength; j++) {

                View view = subLayout.getChildAt(j);
                subLayout.removeView(view);
            }

            linear_transaction_list.removeView(subLayout);
            temp--;
        }

        rootLength = linear_unpaid_transaction_list.getChildCount();

        temp = rootLength - 1;
        for (int i = 0; i < rootLength; i++) {

            LinearLayout subLayout = (LinearLayout) linear_unpaid_transaction_list.getChildAt(temp);

            int subRootLength = subLayout.getChildCount();

            for (int j = 0; j < subRootLength; j++) {

                View view = subLayout.getChildAt(j);
                subLayout.removeView(view);
            }

            linear_unpaid_transaction_list.removeView(subLayout);
            temp--;
        }
    }

    private Date currentDate() {
        // The current moment, including the time of day, which the preset cutoffs in calculateDate
        // depend on.
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    //to send email
    private void composeReport() {

        // The CSV goes to appos/TransactionReport.csv, next to the screenshot that takeScreenShot
        // saved at the path built below.
        String csvPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/TransactionReport.csv";
        String paidChartPath = Environment.getExternalStorageDirectory().getPath() + "/appos/PaidChart.png";
        String unpaidChartPath = Environment.getExternalStorageDirectory().getPath() + "/appos/UnpaidChart.png";

        String screenShot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/screenshot.jpg";
        ArrayList<Uri> uriArrayList = new ArrayList<>();

        //clear the list
        csvDataList.clear();

        try {
            // The CSV is the paid section followed by the unpaid section. A write failure ends
            // the send before anything is attached.
            CSVWriter writer = new CSVWriter(new FileWriter(csvPath));

            // The paid section comes first, then the unpaid one, each already ending with the
            // summary rows from calculateGst.
            csvDataList.addAll(csvDataList.size(), csvPaidList);
            csvDataList.addAll(csvDataList.size(), csvUnpaidList);

            writer.writeAll(csvDataList);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriArrayList.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(screenShot)));
            uriArrayList.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(csvPath)));

        } else {
            // Below API 24, plain file URIs can still be shared.
            uriArrayList.add(Uri.fromFile(new File(screenShot)));
            uriArrayList.add(Uri.fromFile(new File(csvPath)));
        }

        // Attachments are sent in this order: screenshot first, then CSV.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);//android.intent.action.SEND_MULTIPLE
        intent.setType("text/plain"); //set the type
        // The recipient list is empty, so the user types the address in the mail app.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Transaction report sent on " + dateWithFormat());
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // Read permission lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, "Choose an Email client :");

        // With no app to handle the intent, the chooser reports that none is available.
        startActivity(chooser);
    }

    //gst calculation
    public double getGstPart(double price, int country) {
        // GST contained in a GST-inclusive price. NZ and INR take 3/23, so 23.00 gives 3.00; AUS
        // takes 1/11, so 11.00 gives 1.00; any other code gives 0. The result is rounded through
        // decimalFormat and parsed back to a double.
        double gstPart = 0;
        try {
            if (country == SideDrawerSetter.NZ) {
                gstPart = ((3 * price) / 23);

            } else if (country == SideDrawerSetter.AUS) {
                gstPart = (price / 11);

            } else if (country == SideDrawerSetter.INR) {
                gstPart = (3 * price) / 23;
            }
        } catch (Exception e) {
            e.printStackTrace();

            gstPart = 0;
        }

        return Double.parseDouble(decimalFormat.format(gstPart));
    }

    @Override
    public void onTaskCompleted(String object, String tag) throws Exception {
        // Handles the result of callService. A "status" of "true" hands the response to
        // parseTransactions, which rebuilds the tables and the report. Any other status shows
        // errorMsg and hides tv_process without building a report. A null or empty response does
        // nothing, and errors are only logged.
        try {
            if (object != null && !object.equalsIgnoreCase("")) {
                JSONObject serverObj = new JSONObject(object);

                if (serverObj.has("status")) {
                    if (serverObj.optString("status").equalsIgnoreCase("true")) {
                        JSONObject respData = serverObj;

                        //call method
                        parseTransactions(respData);

                    } else {
                        Toast.makeText(TransactionReport.this, "" + serverObj.optString("errorMsg"), Toast.LENGTH_SHORT).show();

                        findViewById(R.id.tv_process).setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(TransactionReport.this, "" + serverObj.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.tv_process).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //call the transaction update webservice
    private void callService() {
        // Sends user_id, store_id and till_id from preferences to the payment/getByTillId endpoint
        // through OkHttpHandler, with this activity passed as the OnTaskCompleted listener.
        HashMap<String, String> params = new HashMap<>();
        String END_URL = WSConstants._BASE_URL;

        // The switch is on a constant string, so case 0 is always the one taken, which fixes both
        // the endpoint path and its three parameters.
        int intPattern = -1;
        switch ("payment/getByTillId") {
            case "payment/getByTillId":
                intPattern = 0;
                break;
        }

        switch (intPattern){
            case 0:{
                END_URL += "payment/getByTillId";

                params.put("user_id", mPreferences.getString("user_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                break;
            }
        }

        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, params, "payment/getByTillId");
        okHttpHandler.execute(END_URL);
    }

    private void parseTransactions(JSONObject object) {
        try {
            // respData.txn_list is read before anything is deleted. If it is missing, the
            // exception comes before the deletes, the local tables stay as they were, and startIt
            // builds from them.
            JSONArray txnList = object.getJSONObject("respData").getJSONArray("txn_list");

            //delete old data
            databaseHelper.deleteTableData("Transactions");
            databaseHelper.deleteTableData("Invoice_List");
            databaseHelper.deleteTableData("split");
            databaseHelper.deleteTableData("AddOn_Invoice_List");

            for (int i = 0; i < txnList.length(); i++) {
                JSONObject listObj = txnList.getJSONObject(i);

                JSONObject txnDetailObj = listObj.getJSONObject("transaction_details");

                // Each numeric field falls back to 0 when it is missing or cannot be parsed, so
                // one bad field does not drop the transaction.
                int order_id = 0;
                try {
                    order_id = Integer.parseInt(txnDetailObj.optString("order_id", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                int txnMode = 0;
                try {
                    txnMode = Integer.parseInt(txnDetailObj.optString("payment_method", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String txnNo = "";
                try {
                    txnNo = txnDetailObj.optString("txn_no", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                int countryCode = 0;
                try {
                    countryCode = Integer.parseInt(txnDetailObj.optString("country", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                double paidAmt = 0;
                try {
                    paidAmt = Double.parseDouble(txnDetailObj.optString("paid_amt", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                double totalGstAmt = 0;
                try {
                    totalGstAmt = Double.parseDouble(txnDetailObj.optString("total_gst_amt", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                double excGstAmt = 0;
                try {
                    excGstAmt = Double.parseDouble(txnDetailObj.optString("exc_gst_amt", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                double totalAmt = 0;
                try {
                    totalAmt = Double.parseDouble(txnDetailObj.optString("total_amt", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                double totalDiscAmt = 0;
                try {
                    totalDiscAmt = Double.parseDouble(txnDetailObj.optString("total_discount_amt", "0"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String channel = "";
                try {
                    channel = txnDetailObj.optString("channel", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String tenderAmt = "";
                try {
                    tenderAmt = txnDetailObj.optString("amount_tender", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String changeAmt = "";
                try {
                    changeAmt = txnDetailObj.optString("change_amount", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                TransactionItemSetter transactionItemSetter = new TransactionItemSetter();
                transactionItemSetter.setOrderNo(order_id);
                transactionItemSetter.setChannel(channel);
                transactionItemSetter.setChangeAmt(changeAmt);
                transactionItemSetter.setTenderAmt(tenderAmt);

                transactionItemSetter.setTransactionMode(txnMode);
                transactionItemSetter.setGatewayRefNo(txnDetailObj.optString("gateway_ref_no"));
                transactionItemSetter.setPosmateIncrementId(txnDetailObj.optString("increment_id"));

                // setDate is given txn_time and setTime is given txn_date. calculateDate parses
                // getDate() as dd-MM-yyyy, so the value stored here must have that form for range
                // filtering to work.
                transactionItemSetter.setDate(txnDetailObj.optString("txn_time"));

                transactionItemSetter.setTime(txnDetailObj.optString("txn_date"));

                transactionItemSetter.setTransactionNo(txnNo);
                transactionItemSetter.setTransactionStatus(txnDetailObj.optString("txn_status"));
                transactionItemSetter.setTipAmount(txnDetailObj.optString("total_tip"));
                transactionItemSetter.setPaidAmount(paidAmt);

                transactionItemSetter.setGst(totalGstAmt);
                transactionItemSetter.setExcGst(excGstAmt);
                transactionItemSetter.setTotalAmount(totalAmt);

                transactionItemSetter.setCountryCode(countryCode);

                transactionItemSetter.setEmailBody(txnDetailObj.optString("txn_customer_receipt"));
                transactionItemSetter.setReceiptBody(txnDetailObj.optString("txn_merchant_receipt"));

                transactionItemSetter.setCompanyName(txnDetailObj.optString("company_name"));
                transactionItemSetter.setGstNo(txnDetailObj.optString("gst_no"));
                transactionItemSetter.setDiscountAmt(totalDiscAmt);

                // Marked done, processed and synced, so every server transaction passes
                // calculateDate's done check.
                transactionItemSetter.setTransactionDone(true);
                transactionItemSetter.setTransactionProcessed(true);
                transactionItemSetter.setSynced(true);

                try {
                    // With split rows present, the paid amount becomes total_amt. calculateGst
                    // counts such transactions' tender from their split rows instead.
                    if (listObj.optJSONArray("split_items").length() > 0) {
                        transactionItemSetter.setSplitPerformed(true);
                        transactionItemSetter.setPaidAmount(totalAmt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //insert into transaction
                databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);

                // A missing invoice_items or split_items array is read as empty.
                JSONArray invoiceJsonArray = listObj.optJSONArray("invoice_items");
                if (invoiceJsonArray == null) {
                    invoiceJsonArray = new JSONArray();
                }

                // Invoice lines are stored under the txn_no from the transaction details, which is
                // what fetchInvoiceList queries by.
                for (int j = 0; j < invoiceJsonArray.length(); j++) {
                    JSONObject inObj = invoiceJsonArray.getJSONObject(j);

                    double gstPart = 0;
                    try {
                        gstPart = Double.parseDouble(inObj.optString("gst_part", "0"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    double gstRate = 0;
                    try {
                        gstRate = Double.parseDouble(inObj.optString("gst_rate", "0"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TaxInvoiceItemSetter invoiceItemSetter = new TaxInvoiceItemSetter();

                    try {
                        invoiceItemSetter.setProductId(Integer.parseInt(inObj.optString("product_id", "0")));
                        invoiceItemSetter.setGroupId(Integer.parseInt(inObj.optString("group_id", "0")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    invoiceItemSetter.setmItemName(inObj.optString("item_name"));
                    invoiceItemSetter.setmItemDescription(inObj.optString("item_desc"));
                    invoiceItemSetter.setEach(inObj.optString("unit_cost"));
                    invoiceItemSetter.setmQuantity(inObj.optString("quantity"));
                    invoiceItemSetter.setCategoryName(inObj.optString("category_name"));
                    invoiceItemSetter.setCategoryColor(inObj.optString("category_color"));
                    invoiceItemSetter.setmGstTotal(inObj.optString("gst_total"));
                    invoiceItemSetter.setGstPart(gstPart);
                    invoiceItemSetter.setmUnitCost(inObj.optString("non_gst_price"));
                    invoiceItemSetter.setGstRate(gstRate);
                    invoiceItemSetter.setGstEnabled(inObj.optString("gst_status").equals("1"));
                    invoiceItemSetter.setTransactionNo(txnNo);
                    invoiceItemSetter.setUnitName(inObj.optString("unit_name"));
                    // The line's total_amt becomes the total that diffDepartment adds up and
                    // generateViews displays.
                    invoiceItemSetter.setmTotal(inObj.optString("total_amt"));

                    //insert into db
                    databaseHelper.insertData(invoiceItemSetter, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT);
                }

                JSONArray splitArray = listObj.optJSONArray("split_items");
                if (splitArray == null) {
                    splitArray = new JSONArray();
                }

                for (int k = 0; k < splitArray.length(); k++) {
                    JSONObject spJsonObj = splitArray.getJSONObject(k);

                    SplitSetter splitSetter = new SplitSetter();
                    // Split ids and amounts are parsed without a per-field catch, so a value that
                    // cannot be parsed throws to the outer catch and ends the import at that
                    // point.
                    splitSetter.setId(Integer.parseInt(spJsonObj.optString("split_id", "0")));
                    splitSetter.setTransactionNo(spJsonObj.optString("txn_no"));
                    splitSetter.setFix(spJsonObj.optString("is_fix").equals("1"));
                    splitSetter.setPaid(spJsonObj.optString("is_paid").equals("1"));
                    splitSetter.setSplitAmt(Double.parseDouble(spJsonObj.optString("split_amount", "0")));
                    splitSetter.setTipAmt(Double.parseDouble(spJsonObj.optString("tip_amount", "0")));
                    // The split mode is kept as a string. A blank value is later counted as cash
                    // by calculateGst.
                    splitSetter.setTransactionMode(spJsonObj.optString("mode"));
                    splitSetter.setGatewayRefNo(txnDetailObj.optString("gateway_ref_no"));
                    splitSetter.setPosmateIncrementId(txnDetailObj.optString("increment_id"));
                    splitSetter.setRoundOffAmt(spJsonObj.optString("roundOffAmt"));
                    splitSetter.setChannel(spJsonObj.optString("channel", ""));
                    splitSetter.setTenderAmt(spJsonObj.optString("amont_tender", ""));
                    splitSetter.setChangeAmt(spJsonObj.optString("change_amount", ""));

                    //insert into db
                    databaseHelper.insertData(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failure, so the report is built from whatever the tables hold at that
        // point.
        startIt();

        //hide textview
        findViewById(R.id.tv_process).setVisibility(View.GONE);
    }

    //show exit dialog
    private void showExitDialog() {
        // Cannot be cancelled and has one button, which closes the report. It is shown when a
        // NETWORK_CHANGE broadcast arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Note");
        builder.setMessage(R.string.EXIT_MSG);
        builder.setPositiveButton(R.string.EXIT_ACTION, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();

        //unregister the receiver
        unregisterReceiver(receiver);

    }

    //reciever class
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure, including a null action, is caught and only logged.
            if (intent != null) {
                try {
                    if (intent.getAction().equalsIgnoreCase("DISMISS")) {
                        try {
                            //dismiss the progress dialog
                            progress.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A report held back by the sync at the start is built now, as onCreate would.
                        if (findViewById(R.id.tv_process).getVisibility() == View.VISIBLE) {
                            // A tv_process that is still visible means no report has been built
                            // yet, so the onCreate choice between server and local data is made
                            // now. A report already built is left alone.
                            if (((MainApplication) getApplication()).haveNetworkConnection()) {
                                callService();
                            } else {
                                startIt();
                                findViewById(R.id.tv_process).setVisibility(View.GONE);
                            }
                        }

                    } else if (intent.getAction().equalsIgnoreCase("NETWORK_CHANGE")) {
                        //show exit dialog
                        showExitDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
