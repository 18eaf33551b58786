/*
 * Shows the store's refund history and lets the user email or print a receipt for one refund. On
 * start the list is fetched from the server with api/get_refund, written to the REFUND_LOG table
 * and then reloaded from that table into a RefundAdapter. When offline it is read straight from
 * the table, and while a background sync runs it waits for a DISMISS broadcast. Choosing a refund
 * through getInvoiceItem fetches its items, files add-ons under their parent items, and builds a
 * PDF invoice plus a fixed-width text receipt, which are then handed to an email intent or
 * printed. Every network reply comes back to onTaskCompleted, routed by the tag its request was
 * started with, and fields such as refundLogSetter, callerAPI, request_id and printEmailBody carry
 * state from a request to its reply.
 */
package com.nz.appos.refund;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.util.LogUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.SideDrawerSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.utils.printer.PrintReceipt;
import com.nz.appos.webservice.AppConstants;
import com.nz.appos.webservice.MD5Class;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;
import com.bratevel.pdfgenerator.GenerateInvoice;
import com.bratevel.pdfgenerator.Invoice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTaskCompleted so that every OkHttpHandler started here reports its response back to
 * this activity together with the tag it was started with.
 */
public class RefundLogActivity extends Activity implements OnTaskCompleted {

    //region initialize variables
    Preferences mPreferences;
    /**
     * Registered in onStart and unregistered in onStop, so print-performed broadcasts are only
     * handled while the activity is visible.
     */
    HistoryReceiver historyReceiver;
    RefundLogSetter refundLogSetter;
    /**
     * Backs the list adapter; intitializeVariables replaces a null database result with an empty
     * list, so initUI can rely on it being non-null.
     */
    ArrayList<RefundLogSetter> refundLogSetters;
    RefundAdapter refundAdapter;
    /**
     * decimalFormat is shared from MainApplication; invoiceNoFormat zero-pads to six digits, so 42
     * formats as "000042".
     */
    public DecimalFormat decimalFormat, invoiceNoFormat;
    HashMap<Integer, RefundLogSetter> refundLogMap = null, tempRefundLogMap = null;
    /**
     * Main (non add-on) items of the refund being processed, keyed 0..n-1 in server order; rebuilt
     * by separateAddon and cleared by reset.
     */
    private HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceItemMap;
    /**
     * For each key of taxInvoiceItemMap that has add-ons, the list of add-ons sharing that item's
     * group id; keys without add-ons are absent.
     */
    private HashMap<Integer, ArrayList<TaxInvoiceItemSetter>> addOnInvoiceItemMap;

    /**
     * General wait dialog, built in intitializeVariables; showProgress and the print-performed
     * broadcast control it, so it must exist before either is used.
     */
    ProgressDialog progressDialog = null;
    ListView expandableListView;
    ImageView imgBack;
    /**
     * Taken from the MODE intent extra when present, otherwise left at 0.
     */
    int mode = 0;
    IntentFilter filter = null;
    TextView tv_err;
    LinearLayout linear_table_col;
    /**
     * Shared by the sync wait dialog and the terminal print wait dialog; the status poll in
     * onTaskCompleted keeps going only while this dialog is showing.
     */
    ProgressDialog progress;
    Receiver receiver;
    /**
     * Set by getInvoiceItem: true sends the receipt by email, false prints it.
     */
    boolean sendEmail = true;
    private EditText barCode, qrCode;
    private Spinner spinner;
    private String barStr, qrStr, codeStr;
    private int typeIndex;
    //endregion

    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any setup so that crashes during the rest of onCreate reach
        // UnCaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any exception during setup is caught and shown as an error dialog with the exception
        // class, message and top stack frame.
        try {
            setContentView(R.layout.activity_refund_log);

            mPreferences = new Preferences().getInstance(this);
            historyReceiver = new HistoryReceiver();
            filter = new IntentFilter();
            filter.addAction(ConstantValue.FILTER_PRINT_PERFORMED);

            receiver = new Receiver();
            IntentFilter intentFilter = new IntentFilter();
            // This receiver stays registered until onDestroy because the background sync may
            // finish while the activity is stopped.
            intentFilter.addAction("DISMISS");
            registerReceiver(receiver, intentFilter);

            MainApplication application = (MainApplication) this.getApplicationContext();
            decimalFormat = application.getDecimalFormat();
            databaseHelper = application.getDatabaseHelper();

            // While the offline sync service runs, only a spinner is shown; Receiver later loads
            // the data when the DISMISS broadcast arrives.
            if (mPreferences.getBoolean("RUNNING") && OfflineService.isIntentServiceRunning) {
                startProgress();
            } else if (((MainApplication) getApplication()).haveNetworkConnection()) {
                // Online: the list is built later, in onTaskCompleted, once the api/get_refund
                // reply arrives.
                callService("api/get_refund");
            } else {
                // Offline: the list is built from rows already cached in the REFUND_LOG table.
                intitializeVariables();
                initUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(RefundLogActivity.this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Stores the chosen refund and delivery choice in fields before the request, because
     * callService and the reply handling read them from there.
     */
    public void getInvoiceItem(RefundLogSetter setter, boolean email) {
        this.refundLogSetter = setter;
        this.sendEmail = email;
        callService("api/get_refunded_invoice_items");
    }

    /**
     * Expects intitializeVariables to have run first so refundLogSetters is non-null; each call
     * creates a fresh adapter over the current list.
     */
    public void initUI() throws Exception {
        linear_table_col = (LinearLayout) findViewById(R.id.linear_table_col);
        tv_err = (TextView) findViewById(R.id.tv_err);
        expandableListView = (ListView) findViewById(R.id.list_history);
        refundAdapter = new RefundAdapter(RefundLogActivity.this, refundLogSetters);
        expandableListView.setAdapter(refundAdapter);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefundLogActivity.this.finish();
            }
        });

        // With no refunds the error text is shown and the column header row is hidden.
        if (refundLogSetters.size() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            linear_table_col.setVisibility(View.GONE);
        }
    }

    private void startProgress() {
        progress = new ProgressDialog(this);
        progress.setMessage("Updating data.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    public ArrayList<RefundLogSetter> fetchValuesFromDB() {
        // Passing null for every filter asks the helper for the whole REFUND_LOG table; a null
        // result is replaced by an empty list in intitializeVariables.
        ArrayList<RefundLogSetter> historyList = (ArrayList<RefundLogSetter>) databaseHelper.getData(DatabaseHelper.ModelType.REFUND_LOG, null, null, null, null, null, null, null);
        return historyList;
    }

    //Initialize class variables and Preferences
    public void intitializeVariables() throws Exception {
        MainApplication application = (MainApplication) this.getApplicationContext();
        decimalFormat = application.getDecimalFormat();
        invoiceNoFormat = new DecimalFormat("000000");

        // The MODE extra is optional; without it mode keeps its previous value.
        if (getIntent() != null && getIntent().hasExtra("MODE")) {
            mode = getIntent().getIntExtra("MODE", 0);
        }

        progressDialog = new ProgressDialog(RefundLogActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        // Reloads the list from the database, so after a server refresh the list reflects what
        // parseTransactions inserted.
        refundLogSetters = fetchValuesFromDB();
        if (refundLogSetters == null) {
            refundLogSetters = new ArrayList<RefundLogSetter>();
        }
    }

    public void showProgress(boolean flag, String msg) {
        // Relies on progressDialog from intitializeVariables; the message is set even when the
        // dialog is being dismissed.
        progressDialog.setMessage(msg);
        if (flag) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onStop so the receiver is never registered twice.
        registerReceiver(historyReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(historyReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the DISMISS receiver registered in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        try {
            switch (TAG) {
                case "AuthToken":
                    Log.v("TOKENRESPONSE", result);
                    JSONObject jsonAuth = new JSONObject(result);
                    // The token is stored only when access_token is present and non-empty;
                    // callerAPI then decides which call was waiting for it.
                    if (jsonAuth.has("access_token") && !jsonAuth.optString("access_token").equals("")) {
                        mPreferences.setauthToken(jsonAuth.optString("access_token"));
                        Log.v("TOKENRESPONSE", callerAPI);
                        switch (callerAPI) {
                            case "callPOSRequestAPI_Token":
                                callPOSRequestAPI(printEmailBody);
                                break;
                            case "callPOSRequestStatusAPI_Token":
                                // The status call reads its request id from preferences, which
                                // were filled when the terminal request reply arrived.
                                String request_id = mPreferences.getString("request_id");
                                callPOSRequestStatusAPI(request_id);
                                break;
                        }
                    } else {
                        // On server_error another token request is made with the same callerAPI,
                        // so the pending call is retried; any other error ends the flow silently.
                        if (jsonAuth.has("error") && jsonAuth.optString("error").equals("server_error")) {
                            callAuthToken(callerAPI);
                        }
                    }
                    break;
                case "https://liveone.pos-terminal.example/api/v1/pos/requestTerminal"://callPOSRequestAPI
                    JSONObject JSONResponse = new JSONObject(result);
                    // Either "true" or "TRADE_SUCCESS" counts as accepted; the request id is kept
                    // both in the field and in preferences for the status polls.
                    if (JSONResponse.optString("status").equalsIgnoreCase("true") || JSONResponse.optString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
                        mPreferences.putString("reference_id", JSONResponse.optString("reference_id"));
                        request_id = JSONResponse.optString("requestId");
                        mPreferences.putString("request_id", request_id);
                        Log.v("SERVERRESPONSE", "" + JSONResponse.optString("status"));
                        // The wait dialog is opened before polling starts because the poll loop
                        // only continues while it is showing.
                        openProgressDialog();
                        callAuthToken("callPOSRequestStatusAPI_Token");
                    } else {
                        Toast.makeText(RefundLogActivity.this, "Either device is offline or it is not registered with the myposmate server", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "https://liveone.pos-terminal.example/api/v1/pos/updateTerminalRequest"://callPOSRequestStatusAPI
                    try {
                        JSONObject printStatusResponse = new JSONObject(result);
                        // A true status ends the loop: the wait dialog is closed and success is
                        // reported.
                        if (printStatusResponse.has("status") && printStatusResponse.optBoolean("status")) {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            Toast.makeText(RefundLogActivity.this, "Print Successful", Toast.LENGTH_LONG).show();
                        } else {
                            // Otherwise another token and status poll are requested while the
                            // dialog is still up, so each round is one token call plus one status
                            // call; pressing CANCEL hides the dialog and stops the loop.
                            if (progress != null && progress.isShowing()) {
                                mPreferences.putString("request_id", request_id);
                                callAuthToken("callPOSRequestStatusAPI_Token");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RefundLogActivity.this, "Unable to perform print, please check MyPOSMate Terminal connection", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // Base API replies: an empty or null result only shows a toast and leaves the
                    // screen unbuilt.
                    if (result != null && !result.equalsIgnoreCase("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("status")) {
                            // Only a status of "true" is parsed, using the same TAG to pick the
                            // parser.
                            if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                                switch (TAG) {
                                    case "api/get_refund":
                                        parseTransactions(jsonObject);
                                        break;
                                    case "api/get_refunded_invoice_items":
                                        parseInvoiceItems(jsonObject);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // A false status clears the cached refunds and returns before the
                                // UI is built, so the screen stays empty.
                                databaseHelper.deleteTableData("REFUND_LOG");
                                Toast.makeText(this, "" + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // A reply without a status key is reported but the screen is still
                            // built from the cached table below.
                            Toast.makeText(this, "" + jsonObject.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both refund list and invoice item replies, so the list is
                        // reloaded from the database and a new adapter is set each time.
                        intitializeVariables();
                        initUI();
                    } else {
                        Toast.makeText(this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseInvoiceItems(JSONObject jsonObject) {
        try {
            HashMap<Integer, TaxInvoiceItemSetter> invoiceItemMap = new HashMap<>();
            // If refund_data is missing, responseArray is null and the loop throws; the outer
            // catch then skips the receipt entirely.
            JSONArray responseArray = jsonObject.optJSONArray("refund_data");

            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject checkoutItems = responseArray.getJSONObject(i);
                double gst_part = 0, gst_rate = 0;

                // A missing or unparsable gst_part or gst_rate leaves the value at 0 instead of
                // failing the item.
                try {
                    gst_part = Double.parseDouble(checkoutItems.optString("gst_part", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    gst_rate = Double.parseDouble(checkoutItems.optString("gst_rate", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TaxInvoiceItemSetter taxInvoiceItemSetter = new TaxInvoiceItemSetter();
                // These three fields share one try, so if product_id fails to parse, the group id
                // and add-on flag are left at their defaults.
                try {
                    taxInvoiceItemSetter.setProductId(Integer.parseInt(checkoutItems.optString("product_id", "0")));
                    taxInvoiceItemSetter.setGroupId(Integer.parseInt(checkoutItems.optString("group_id", "0")));
                    taxInvoiceItemSetter.setAddOn(checkoutItems.optString("isAddOn").equals("1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                taxInvoiceItemSetter.setmItemName(checkoutItems.optString("item_name"));
                taxInvoiceItemSetter.setInvoiceId(checkoutItems.optString("id"));
                taxInvoiceItemSetter.setmItemDescription(checkoutItems.optString("item_desc"));
                taxInvoiceItemSetter.setEach(checkoutItems.optString("unit_cost"));
                taxInvoiceItemSetter.setmQuantity(checkoutItems.optString("quantity"));
                taxInvoiceItemSetter.setCategoryName(checkoutItems.optString("category_name"));
                taxInvoiceItemSetter.setCategoryColor(checkoutItems.optString("category_color"));
                taxInvoiceItemSetter.setmGstTotal(checkoutItems.optString("gst_total"));
                taxInvoiceItemSetter.setGstPart(gst_part);
                taxInvoiceItemSetter.setmUnitCost(checkoutItems.optString("non_gst_price"));
                taxInvoiceItemSetter.setGstRate(gst_rate);
                taxInvoiceItemSetter.setGstEnabled(checkoutItems.optString("gst_status").equals("1"));
                taxInvoiceItemSetter.setRefunded(checkoutItems.optString("isRefunded").equals("1"));
                // Every item is stamped with the selected refund's invoice number, so
                // refundLogSetter must still be set when this reply arrives.
                taxInvoiceItemSetter.setTransactionNo(refundLogSetter.invoiceNo);
                taxInvoiceItemSetter.setUnitName(checkoutItems.optString("unit_name"));
                taxInvoiceItemSetter.setmTotal(checkoutItems.optString("total_amt"));
                // Using the current size as the key numbers items 0, 1, 2… in response order,
                // which separateAddon's index loops depend on.
                invoiceItemMap.put(invoiceItemMap.size(), taxInvoiceItemSetter);
            }
            // Items are grouped before the receipt is built because both receipt builders read the
            // two maps separateAddon fills.
            separateAddon(invoiceItemMap);
            generateReceipt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits items into main items and add-ons, each renumbered from 0, then attaches add-ons to
     * every main item with the same group id. For example [A group 1, x add-on group 1, B group 2,
     * y add-on group 1] gives main {0:A, 1:B}, add-ons {0:[x, y]}.
     */
    private void separateAddon(HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceItemMap1) {
        taxInvoiceItemMap = new HashMap<>();
        HashMap<Integer, TaxInvoiceItemSetter> addOnItemMap = new HashMap<>();
        addOnInvoiceItemMap = new HashMap<>();
        for (int i = 0; i < taxInvoiceItemMap1.size(); i++) {
            if (!taxInvoiceItemMap1.get(i).isAddOn()) {
                taxInvoiceItemMap.put(taxInvoiceItemMap.size(), taxInvoiceItemMap1.get(i));
            } else {
                addOnItemMap.put(addOnItemMap.size(), taxInvoiceItemMap1.get(i));
            }
        }

        // Each main item is compared with every add-on, so two main items sharing a group id both
        // receive the same add-ons, and items left at the default group 0 match each other.
        for (int i = 0; i < taxInvoiceItemMap.size(); ++i) {
            for (int j = 0; j < addOnItemMap.size(); ++j) {
                if (taxInvoiceItemMap.get(i).getGroupId() == addOnItemMap.get(j).getGroupId()) {
                    if (addOnInvoiceItemMap.containsKey(i)) {
                        addOnInvoiceItemMap.get(i).add(addOnItemMap.get(j));
                    } else {
                        ArrayList<TaxInvoiceItemSetter> addOnTaxInvoiceItemSetter = new ArrayList<>();
                        addOnTaxInvoiceItemSetter.add(addOnItemMap.get(j));
                        addOnInvoiceItemMap.put(i, addOnTaxInvoiceItemSetter);
                    }
                }
            }
        }
    }

    public void generateReceipt() {
        // Time holds "date / time" from getDate, so splitting on "/" gives a date with a trailing
        // space and a time with a leading space; the time must still be in that combined form when
        // this runs.
        String[] dt = refundLogSetter.getTime().split("/");
        refundLogSetter.setDate(dt[0]);
        refundLogSetter.setTime(dt[1]);

        // Empty merchant text means no merchant PDF is made, so paths[1] is always "" here.
        String[] paths = generateReceipt(refundLogSetter, "", "");
        String path2 = paths[1];
        String path1 = paths[0];

        String body = paths[2];
        // The text body is used for both paths; printing also passes the server's merchant receipt
        // text for a second print.
        if (sendEmail) {
            sendEmailInvoice(body, path1, path2);
        } else {
            printReceipt(body, refundLogSetter.merchantReceipt);
        }
    }

    private void sendEmailInvoice(String body, String invoiceCopy, String merchantCopy) {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // SEND_MULTIPLE is used so that several PDF attachments can go in one message;
            // recipients are left empty for the user to fill in.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Refund Copy " + refundLogSetter.getDate());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            ArrayList<Uri> uris = new ArrayList<>();
            // Attachments are added only when an invoice path exists, merchant copy first, then
            // the invoice.
            if (!invoiceCopy.equalsIgnoreCase("")) {
                // From API 24 plain file URIs raise FileUriExposedException when shared, so
                // content URIs come from the FileProvider registered as package name +
                // ".fileprovider".
                if (Build.VERSION.SDK_INT >= 24) {
                    if (!merchantCopy.equalsIgnoreCase("")) {
                        uris.add(FileProvider.getUriForFile(getApplicationContext(), RefundLogActivity.this.getPackageName() + ".fileprovider", new File(merchantCopy)));
                    }
                    if (!invoiceCopy.equalsIgnoreCase("")) {
                        uris.add(FileProvider.getUriForFile(getApplicationContext(), RefundLogActivity.this.getPackageName() + ".fileprovider", new File(invoiceCopy)));
                    }
                } else {
                    if (!merchantCopy.equalsIgnoreCase("")) {
                        uris.add(Uri.fromFile(new File(merchantCopy)));
                    }
                    if (!invoiceCopy.equalsIgnoreCase("")) {
                        uris.add(Uri.fromFile(new File(invoiceCopy)));
                    }
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.setType("application/pdf");
            PackageManager pm = getPackageManager();
            List<ResolveInfo> appsList = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo resolveInfo = null;
            // The first app whose package ends in ".gm" or whose activity name contains "gmail" is
            // targeted directly; with no match the intent is left for the system to resolve.
            for (ResolveInfo info : appsList) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    resolveInfo = info;
                    break;
                }
            }
            if (resolveInfo != null) {
                emailIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(RefundLogActivity.this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
        // Runs whether or not the intent started, so the per-receipt state is cleared after every
        // attempt.
        reset();
    }

    /**
     * Clears the state that one receipt build used; a new getInvoiceItem call must set
     * refundLogSetter again before items are requested.
     */
    private void reset() {
        refundLogSetter = null;
        taxInvoiceItemMap = null;
        addOnInvoiceItemMap = null;
    }

    private void printReceipt(String body, String merchantCopy) {
        // With the generic printer option, each receipt is printed by its own PrintReceipt task,
        // and the merchant text only when it is non-empty.
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_OTHER) {
            PrintReceipt printReceipt = new PrintReceipt(RefundLogActivity.this, body, "", 0);
            printReceipt.execute();

            if (!merchantCopy.equals("")) {
                PrintReceipt receipt1 = new PrintReceipt(RefundLogActivity.this, merchantCopy, "", 0);
                receipt1.execute();
            }
        } else {
            // When the named external activity is installed, the local device printer is used if
            // its service has connected; otherwise the body goes to the remote terminal.
            if (isCentrum()) {
                try {
                    if (printDev == null) {
                        // The body is parked in printEmailBody because it is sent only after the
                        // auth token reply arrives.
                        printEmailBody = body;
                        callAuthToken("callPOSRequestAPI_Token");
                    } else {
                        print(body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//open myposmate print
                printEmailBody = body;
                callAuthToken("callPOSRequestAPI_Token");
            }
        }
        // Safe to clear here because the body has already been handed to the print tasks or saved
        // in printEmailBody.
        reset();
    }

    /**
     * Writes the text into a single-paragraph PDF at a fixed path under external storage and
     * returns that path, or the string "null" when writing fails.
     */
    private String createandDisplayPdf(String body) {
        Document doc = new Document();
        Paragraph paragraph = new Paragraph();
        Paragraph p1 = new Paragraph();
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            // The fixed file name means each call overwrites the previous PDF.
            File file = new File(dir, "TransReceipt.pdf");
            FileOutputStream fOut = new FileOutputStream(file);
            PdfWriter.getInstance(doc, fOut);

            doc.open();
            paragraph.add(body);
            doc.add(paragraph);

            // Any leftover signature.png in the same folder is deleted once the PDF has been
            // written.
            File signFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png");
            if (signFile.exists()) {
                boolean delete = signFile.delete();
                if (delete) {
                    Log.d("delete sign image", "true");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
        // Closing after the try finishes the PDF; on failure the method returns before this line.
        doc.close();
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/TransReceipt.pdf";
    }

    /**
     * Returns {invoice PDF path, merchant PDF path, text body}; the invoice path is returned even
     * when PDF generation failed, and the body is "" then.
     */
    private String[] generateReceipt(RefundLogSetter transactionItemSetter, String receipt1, String merchantEmail) {
        String body = "";
        String path1 = "", merchantCopyPath = "";
        String invoiceNo = transactionItemSetter.getInvoiceNo() + "";
        invoiceNo = invoiceNo.replace("-", "");
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/RefundInvoice_.pdf";
        ArrayList<Invoice.InvoiceItem> invoiceItems = new ArrayList<>();
        String comp_name = "";
        String comp_addr = "";
        String gst_no = "";
        // Fixed placeholder account and customer values are passed into the invoice.
        String acc_name = "Account Name";
        String acc_no = "000-0000-000";
        String customer_name = "Customer Name";

        String outstanding = "";

        if (receipt1 != null && !receipt1.equalsIgnoreCase("")) {
            merchantCopyPath = createandDisplayPdf(receipt1);
        }

        try {
            // Only refunded main items are listed, each followed by its add-ons prefixed "|->";
            // add-ons of non-refunded items are left out.
            for (int index = 0; index < taxInvoiceItemMap.size(); index++) {
                TaxInvoiceItemSetter taxInvoiceItemSetter = taxInvoiceItemMap.get(index);
                if (taxInvoiceItemSetter.isRefunded()) {
                    String item_name = taxInvoiceItemSetter.getmItemName();
                    String qty = taxInvoiceItemSetter.getmQuantity();
                    String each = "$" + taxInvoiceItemSetter.getEach();
                    String gst = "$" + decimalFormat.format(taxInvoiceItemSetter.getGstPart());
                    String amt = "$" + taxInvoiceItemSetter.getmTotal();

                    Invoice.InvoiceItem invoiceItem = new Invoice.InvoiceItem(item_name, qty, each, gst, amt);
                    invoiceItems.add(invoiceItem);
                    // a failing add-on only skips the rest of this item's add-ons
                    try {
                        // A main item without add-ons moves straight to the next index.
                        if (addOnInvoiceItemMap.get(index) == null) {
                            continue;
                        }

                        for (int i = 0; i < addOnInvoiceItemMap.get(index).size(); i++) {
                            taxInvoiceItemSetter = addOnInvoiceItemMap.get(index).get(i);
                            item_name = "|->" + taxInvoiceItemSetter.getmItemName();
                            qty = taxInvoiceItemSetter.getmQuantity();
                            each = "$" + taxInvoiceItemSetter.getEach();
                            gst = "$" + decimalFormat.format(taxInvoiceItemSetter.getGstPart());
                            amt = "$" + taxInvoiceItemSetter.getmTotal();
                            invoiceItem = new Invoice.InvoiceItem(item_name, qty, each, gst, amt);
                            invoiceItems.add(invoiceItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Falls back to "Company Name" when no company name preference is set.
            if (!mPreferences.getString("pref_key_comp_name").equalsIgnoreCase("")) {
                comp_name += mPreferences.getString("pref_key_comp_name");
            } else {
                comp_name = "Company Name";
            }

            if (!mPreferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                gst_no = mPreferences.getString("pref_key_gst_no");
            } else {

                // The placeholder GST or ABN pattern depends on the country code, AUS getting a
                // longer one.
                if (mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS) {
                    gst_no = "00-000-000-000";
                } else {
                    gst_no = "000-000-000";
                }
            }

            // Company and GST values are written back into the refund setter; generateTextReceipt
            // later overwrites them with the raw preference values.
            transactionItemSetter.setGstNo(gst_no);
            transactionItemSetter.setCompanyName(comp_name);

            transactionItemSetter.setCompanyAddr(comp_addr);
            String invoice_date = transactionItemSetter.getDate();
            String invoice_No = transactionItemSetter.getInvoiceNo() + "";
            // The refund amount is used as the invoice's outstanding total.
            outstanding = transactionItemSetter.getRefundAmt();

            Invoice invoice = new Invoice(comp_name, comp_addr, gst_no, invoice_date, invoice_No, customer_name, outstanding, acc_name, acc_no, invoiceItems, "", "");

            GenerateInvoice pe = new GenerateInvoice();

            if (mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS) {
                invoice.setGstTitle("ABN NUMBER:");
            } else {
                invoice.setGstTitle("GST NUMBER:");
            }
            String store_addr = "";
            String store_name = "";
            String store_email = "";
            String store_phone = "";
            String emp_name = "";

            // Address, email and phone are set only when non-empty, while store name and employee
            // name are always set, even if empty.
            if (!TextUtils.isEmpty(mPreferences.getString("store_addr"))) {
                store_addr = mPreferences.getString("store_addr");
                invoice.setStoreAddr(store_addr);
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_email"))) {
                store_email = mPreferences.getString("store_email");
                invoice.setStoreEmail(store_email);
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_phone"))) {
                store_phone = mPreferences.getString("store_phone");
                invoice.setStorePhone(store_phone);
            }

            store_name = mPreferences.getString("store_name");
            invoice.setStoreName(store_name);
            emp_name = mPreferences.getString("pref_key_emp_name");
            invoice.setEmpName(emp_name);
            // A non-numeric payment option makes parseInt throw, which lands in the generic catch
            // below and shows the error dialog.
            invoice.setPaymentMode(getPaymentMode(Integer.parseInt(refundLogSetter.paymentOption)));
            invoice.setInvoiceTime(transactionItemSetter.getTime());
            invoice.setTillNo(mPreferences.getString("TILL_NO"));
            invoice.setTotalOutstanding(transactionItemSetter.getRefundAmt());
//also set discount
            if (!transactionItemSetter.getDiscount().equals("")) {
                // For example "10" is stored back as decimalFormat's form of 10 and shown as a
                // discount; "0" or an unparsable value becomes "" so the text receipt omits the
                // line.
                double discount = 0;
                try {
                    discount = Double.parseDouble(transactionItemSetter.getDiscount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (discount != 0) {
                    invoice.setDiscAmount(decimalFormat.format(discount));
                    transactionItemSetter.setDiscount(decimalFormat.format(discount));
                } else {
                    transactionItemSetter.setDiscount("");
                }
            }
            // Creates the output folder so that GenerateInvoice can write the PDF.
            new File(path).getParentFile().mkdirs();
            pe.generateInvoice(invoice, path, "", GenerateInvoice.REFUND_MODE);
            body = generateTextReceipt(transactionItemSetter, "");
        } catch (GenerateInvoice.NullInvoiceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(RefundLogActivity.this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
        return new String[]{path, merchantCopyPath, body};
    }

    /**
     * Maps refund payment options 1 to 5 to labels; any other value gives an empty label.
     */
    private String getPaymentMode(int transactionMode) {
        String TransactionMode = "";
        switch (transactionMode) {

            case 1:
                TransactionMode = "SMARTPAY CARD";
                break;
            case 2:
                TransactionMode = "CASH";
                break;
            case 3:
                TransactionMode = "QR SMARTPAY";
                break;
            case 4:
                TransactionMode = "MINT CARD";
                break;
            case 5:
                TransactionMode = getString(R.string.myposmate_title);
                break;
        }
        return TransactionMode;
    }

    private String getPaymentName(TransactionItemSetter transactionItemSetter) {
        // Maps transaction modes to short labels; modes 10 and 13 share the string resource title
        // and unknown modes give "".
        switch (transactionItemSetter.getTransactionMode()) {
            case 1:
                return "CARD";
            case 2:
                return "CASH";
            case 3:
                return "EMAIL";
            case 4:
                return "PRINT";
            case 5:
                return "SPLIT";
            case 10:
            //fall
            case 13:
                return getString(R.string.myposmate_title);
            case 11:
                return "SMARTPAY-QR";
            case 12:
                return "MINT PAYMENTS";
            case 20:
                return "Paytm";
        }
        return "";
    }

    /**
     * Builds a monospaced receipt whose key/value rows are 31 characters: a left-aligned key, one
     * space and a right-aligned value whose widths add up to 30.
     */
    private String generateTextReceipt(RefundLogSetter transactionItemSetter, String invoiceNo) {
        String body = "";
        try {
            if (!mPreferences.getString("store_name").equalsIgnoreCase("")) {
                String store_name = mPreferences.getString("store_name");
                // Names of 29 or more characters are cut to 28, so the padding below is at least
                // 1.
                if (store_name.length() >= 29) {
                    store_name = store_name.substring(0, 28);
                }
                int len1 = store_name.length();
                // Centres the text: for "Cafe" (4 chars) pad1 is (30-4)/2 = 13, and the format
                // "%-13s %4s %13s" yields 13 spaces, a space, "Cafe", a space and 13 spaces.
                long pad1 = (30 - store_name.length()) > 0 ? (30 - store_name.length()) / 2 : 0;
                store_name = String.format("%-" + pad1 + "s %" + len1 + "s %" + pad1 + "s", "", store_name, "");
                body = body + store_name + "\n";
            }
            if (!mPreferences.getString("store_addr").equalsIgnoreCase("")) {
                String store_addr = mPreferences.getString("store_addr");
                int len1 = store_addr.length();
                // Addresses of 29 or more characters are split into the first 28 characters and
                // the remainder, which is itself cut to 28.
                if (len1 >= 29) {
                    store_addr = store_addr.substring(0, 28);
                    String store_addr2 = mPreferences.getString("store_addr");
                    store_addr2 = store_addr2.substring(28, store_addr2.length());
                    if (store_addr2.length() >= 29) {
                        store_addr2 = store_addr2.substring(0, 28);
                    }
                    len1 = store_addr.length();
                    long pad1 = (30 - store_addr.length()) > 0 ? (30 - store_addr.length()) / 2 : 0;
                    store_addr = String.format("%-" + pad1 + "s %" + len1 + "s %" + pad1 + "s", "", store_addr, "");

                    // Each address step prepends a newline to the whole body, and the two address
                    // halves are appended with no newline between them.
                    body = "\n" + body + store_addr;
                    int len2 = store_addr2.length();
                    long pad2 = (30 - store_addr2.length()) > 0 ? (30 - store_addr2.length()) / 2 : 0;
                    store_addr2 = String.format("%-" + pad2 + "s %" + len2 + "s %" + pad2 + "s", "", store_addr2, "");
                    body = "\n" + body + store_addr2 + "\n";
                } else {
                    long pad1 = (30 - store_addr.length()) > 0 ? (30 - store_addr.length()) / 2 : 0;
                    store_addr = String.format("%-" + pad1 + "s %" + len1 + "s %" + pad1 + "s", "", store_addr, "");
                    body = "\n" + body + store_addr + "\n";
                }
            }

            if (!mPreferences.getString("store_email").equalsIgnoreCase("")) {
                String store_email = mPreferences.getString("store_email");
                if (store_email.length() >= 29) {
                    store_email = store_email.substring(0, 28);
                }
                int len1 = store_email.length();
                long pad1 = (30 - store_email.length()) > 0 ? (30 - store_email.length()) / 2 : 0;
                store_email = String.format("%-" + pad1 + "s %" + len1 + "s %" + pad1 + "s", "", store_email, "");
                body = body + store_email + "\n";
            }

            if (!mPreferences.getString("store_phone").equalsIgnoreCase("")) {
                String store_phone = mPreferences.getString("store_phone");
                if (store_phone.length() >= 29) {
                    store_phone = store_phone.substring(0, 28);
                }
                int len1 = store_phone.length();
                long pad1 = (30 - store_phone.length()) > 0 ? (30 - store_phone.length()) / 2 : 0;
                store_phone = String.format("%-" + pad1 + "s %" + len1 + "s %" + pad1 + "s", "", store_phone, "");
                body = body + store_phone + "\n";
            }

            String key = "GST:";
            String value = "000-000-000";
            // The GST row falls back to a fixed placeholder when no GST number is set.
            if (!mPreferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                value = mPreferences.getString("pref_key_gst_no");
            }
            String formatted = String.format("%-4s %26s", key, value);
            body = body + formatted + "\n";

            transactionItemSetter.setCompanyName(mPreferences.getString("pref_key_comp_name"));
            transactionItemSetter.setGstNo(mPreferences.getString("pref_key_gst_no"));

            key = "Date:";
            // Trimming removes the space left after the date by the "/" split in generateReceipt.
            value = transactionItemSetter.getDate().trim();
            formatted = String.format("%-5s %25s", key, value);

            key = "Time:";
            value = transactionItemSetter.getTime();
            String formatted2 = String.format("%-5s %25s", key, value);
            body = body + formatted + "\n" + formatted2 + "\n";

            key = "Staff:";
            value = mPreferences.getString("pref_key_emp_name");
            formatted = String.format("%-6s %24s", key, value);
            body = body + formatted + "\n";

            key = "Till:";
            value = mPreferences.getString("TILL_NO");
            formatted = String.format("%-5s %25s", key, value);
            body = body + formatted + "\n";

            key = "Invoice:";
            value = transactionItemSetter.getInvoiceNo();
            formatted = String.format("%-8s %22s", key, value);
            body = body + formatted + "\n";

            char[] c = new char[30];
            // A 30-character array of '\0' turned into a line of 30 dashes, used as the section
            // separator.
            String line = new String(c).replace('\0', '-');
            body = body + line + "\n";
            String item_name;
            for (int index = 0; index < taxInvoiceItemMap.size(); index++) {
                if (taxInvoiceItemMap.get(index).isRefunded()) {
                    TaxInvoiceItemSetter taxInvoiceItemSetter = taxInvoiceItemMap.get(index);
                    item_name = taxInvoiceItemSetter.getmItemName();
                    // Unit price and total are parsed as doubles; a non-numeric value throws,
                    // shows the error dialog and makes the whole receipt "".
                    String qty = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())) + " x " + taxInvoiceItemSetter.getmQuantity() + " =";
                    String amt = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal()));

                    // The name gets its own line, then "price x qty =" left in 20 columns and the
                    // amount right in 10.
                    String each = item_name + "\n" + String.format("%-20s %10s", qty, amt);
                    body = body + each + "\n";
                    // Add-ons follow their main item with a "--" prefix, using the same two-line
                    // layout.
                    if (addOnInvoiceItemMap.containsKey(index)) {
                        for (int i = 0; i < addOnInvoiceItemMap.get(index).size(); i++) {
                            taxInvoiceItemSetter = addOnInvoiceItemMap.get(index).get(i);
                            item_name = "--" + taxInvoiceItemSetter.getmItemName();
                            qty = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())) + " x " + taxInvoiceItemSetter.getmQuantity() + " =";
                            amt = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal()));
                            each = item_name + "\n" + String.format("%-20s %10s", qty, amt);
                            body = body + each + "\n";
                        }
                    }
                }
            }
            body = body + line + "\n";

            key = "Refund Amt:";
            value = "$" + transactionItemSetter.getRefundAmt();
            formatted = String.format("%-11s %19s", key, value);
            body = body + formatted + "\n";

            // The discount row appears only when generateReceipt left a non-empty discount, shown
            // with a "%" sign.
            if (!transactionItemSetter.getDiscount().equals("")) {
                key = "Discount:";
                value = transactionItemSetter.getDiscount() + "%";
                formatted = String.format("%-9s %21s", key, value);
                body = body + formatted + "\n";
            }
            body = body + line + "\n";

            // The mode label comes from the selected refund's payment option, not from the
            // parameter.
            formatted = String.format("%-5s %25s", "Mode:", "" + getPaymentMode(Integer.parseInt(refundLogSetter.paymentOption)));
            body = body + formatted;

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(RefundLogActivity.this).ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
            return "";
        }
        return body;
    }


    /**
     * The TAG is both the path appended to the base URL and the key onTaskCompleted uses to route
     * the reply.
     */
    public void callService(String TAG) {

        HashMap<String, String> hashMap = new HashMap<>();
        String url = WSConstants._BASE_URL + TAG;

        switch (TAG) {
            case "api/get_refund":
                hashMap.put("store_id", mPreferences.getInt("store_id") + "");
                break;
            case "api/get_refunded_invoice_items":
                // Requires refundLogSetter to be set, as getInvoiceItem does.
                hashMap.put("invoice_no", refundLogSetter.invoiceNo + "");
                break;
        }
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundLogActivity.this, RefundLogActivity.this, hashMap, TAG);
        okHttpHandler.execute(url);
    }

    private void parseTransactions(JSONObject jsonObject) {
        try {
            // The cached table is cleared before the loop, so a row that fails to parse stops the
            // loop and leaves only the rows inserted before it.
            refundLogSetters = new ArrayList<>();
            JSONArray refundListArray = jsonObject.getJSONArray("refund_data");
            databaseHelper.deleteTableData("REFUND_LOG");
            for (int i = 0; i < refundListArray.length(); i++) {
                JSONObject checkList = refundListArray.getJSONObject(i);
                RefundLogSetter setter = new RefundLogSetter();

                setter.setRefundId(checkList.optString("id"));
                // An empty amount becomes "0"; otherwise it is reformatted, e.g. "12.5" becomes
                // decimalFormat's form of 12.5.
                String refundAmt = checkList.optString("refund_amount").equals("") ? "0" : checkList.optString("refund_amount");
                setter.setRefundAmt(refundAmt.equals("") ? "0" : decimalFormat.format(Double.parseDouble(refundAmt)));
                setter.setInvoiceNo(checkList.optString("invoice_no"));
                setter.setPaymentOption(checkList.optString("payment_option"));
                // An empty comment is stored as "No comments".
                setter.setRefundComment(checkList.optString("refund_comment").equals("") ? "No comments" : checkList.optString("refund_comment"));
                // Time arrives as epoch milliseconds; an empty or non-numeric value throws and
                // ends the parse.
                setter.setTime(getDate(Long.parseLong(checkList.optString("time"))));
                setter.setMerchantReceipt(checkList.optString("merchantReciept"));
                setter.setDiscount(checkList.optString("txn_discount_percent"));
                refundLogSetters.add(setter);
                databaseHelper.insertData(setter,DatabaseHelper.ModelType.REFUND_LOG);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getDate(long milliSeconds) {
        // Produces "dd-MM-yyyy / HH:mm a", the combined form that generateReceipt later splits on
        // "/".
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy / HH:mm a");
        String dateString = formatter.format(milliSeconds);
        return dateString;
    }

    /*--------------------> POSMATE FIN <----------------------*/
    Intent intentService;
    /**
     * Set when the device service binds and cleared when it disconnects.
     */
    public AidlDeviceManager manager = null;
//DeviceConnection(fetch printer permission to perform print)-->onDeviceConnected(bind the service with printer)

    private String printEmailBody = "";
    /**
     * Id of the current terminal print request, also copied into preferences for the status polls.
     */
    private String request_id = "";
    private AidlPrinterStateChangeListener callback = new PrinterCallback();
    /**
     * Stays null until onDeviceConnected succeeds; printReceipt uses null to choose the remote
     * terminal path.
     */
    private AidlPrinter printDev = null;

    /**
     * Reports printer events from the device service as toasts.
     */
    private class PrinterCallback extends AidlPrinterStateChangeListener.Stub {
        @Override
        public void onPrintFinish() throws RemoteException {
            Toast.makeText(RefundLogActivity.this, "Printing finished", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintError(int error) throws RemoteException {
            Toast.makeText(RefundLogActivity.this, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            Toast.makeText(RefundLogActivity.this, "Out of paper", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records which call is waiting for the token, then requests a client-credentials token; the
     * reply is handled under the "AuthToken" tag.
     */
    public void callAuthToken(String callapii) {
        callerAPI = callapii;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("grant_type", "client_credentials");
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundLogActivity.this, RefundLogActivity.this, hashMap, "AuthToken");
        okHttpHandler.execute(AppConstants.AUTH);
    }

    public void callPOSRequestAPI(String printBody) {
        // A TreeMap keeps the keys sorted, so the signature string is built from the parameters in
        // a fixed order.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("random_str", "" + new Date().getTime());
        hashMapKeys.put("request_type", "PRINT");

        // The receipt text is sent as UTF-8 Base64 without line breaks.
        String mainBody = Base64.encodeToString(printBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        hashMapKeys.put("body", mainBody);
        // The string from MD5Class.generateSignatureString is appended to the endpoint, followed
        // by the access token.
        String url = "https://liveone.pos-terminal.example/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys, RefundLogActivity.this);
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundLogActivity.this, RefundLogActivity.this, null, "https://liveone.pos-terminal.example/api/v1/pos/requestTerminal");
        okHttpHandler.execute(url + "&access_token=" + mPreferences.getauthToken());
    }

    public void callPOSRequestStatusAPI(String request_id) {
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        // The request id is read from preferences rather than from the parameter.
        hashMapKeys.put("request_id", mPreferences.getString("request_id"));
        hashMapKeys.put("executed", "false");
        hashMapKeys.put("random_str", "" + new Date().getTime());

        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundLogActivity.this, RefundLogActivity.this, null, "https://liveone.pos-terminal.example/api/v1/pos/updateTerminalRequest");
        // The handler's progress flag is turned off for status polls, which run under this
        // activity's own wait dialog.
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute("https://liveone.pos-terminal.example/api/v1/pos/updateTerminalRequest" + MD5Class.generateSignatureString(hashMapKeys, RefundLogActivity.this) + "&access_token=" + mPreferences.getauthToken());
    }

    private void openProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setMessage("Printing receipt....");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // CANCEL only dismisses the dialog; that ends the status polling, since the loop checks
        // isShowing.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progress.show();
    }

    /**
     * Set by callAuthToken and read in the token reply to decide which call to run next.
     */
    private String callerAPI = "";

    /**
     * Returns the lowercase hex MD5 of the trimmed UTF-8 text, or null if MD5 is unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.trim().getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, and taking characters 1-2 keeps two, so
                // byte 0x0A becomes "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private boolean isCentrum() {
        // True only when the named external activity can be resolved on this device.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.quagnitia.myposmate", "com.quagnitia.myposmate.activities.DashboardActivity");
        intent.setComponent(comp);
        List list = getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    //pos mate code

    //centrum code
    private void print(String printBody) throws RemoteException {
        // Prints the body as one left-aligned block at text size 24, with paper fed before and
        // after, and reports the return code.
        try {
            List<PrintDataObject> mPrintDataList = new ArrayList<>();
            int textSize = 24;
            try {
                mPrintDataList.add(new PrintDataObject(printBody, textSize, true, PrintDataObject.ALIGN.LEFT, false, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            printDev.spitPaper(50);
            int ret = printDev.printTextEffect(mPrintDataList);
            printDev.spitPaper(50);
            printDev.spitPaper(50);
            Log.e("test", "返回码：" + ret);
            getMessStr(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Handles the end of the background sync: the sync spinner is closed, then the
                // list is loaded from the server or the cache.
                if (intent != null && intent.getAction().equalsIgnoreCase("DISMISS")) {

                    try {
                        // progress may be null or already closed, so any failure here is only
                        // logged.
                        progress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (((MainApplication) getApplication()).haveNetworkConnection()) {
                        callService("api/get_refund");
                    } else {
                        intitializeVariables();
                        initUI();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class HistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A print-performed broadcast only hides the general wait dialog.
                if (intent != null && intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_PRINT_PERFORMED)) {
                    showProgress(false, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindService() {
        // Binds to the device manager service by package and action; the result arrives in conn.
        intentService = new Intent();
        intentService.setPackage("com.dralero.smartposservice");
        intentService.setAction("com.dralero.smartpos.service.MANAGER_SERVICE");
        bindService(intentService, conn, Context.BIND_AUTO_CREATE);
    }

    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            manager = null;
            try {
                LogUtil.print("Bind Service failed");
                LogUtil.print("manager = " + manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A non-null manager is passed on to onDeviceConnected to fetch the printer.
            manager = AidlDeviceManager.Stub.asInterface(service);

            if (null != manager) {
                try {
                    LogUtil.print("Bind service success");
                    LogUtil.print("manager = " + manager);
                    onDeviceConnected(manager);
                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * Called from onServiceConnected; if getDevice throws, printDev keeps its previous value.
     */
    public void onDeviceConnected(AidlDeviceManager deviceManager) {
        try {
            // 8195 is the printer device type of the Dralero device manager
            printDev = AidlPrinter.Stub.asInterface(deviceManager.getDevice(8195));
            printDev.setPrinterGray(2);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getMessStr(int printRet) {
        // Maps the print return code to a toast; 0 means success, and codes not listed show
        // "Printer error" followed by the code.
        switch (printRet) {
            case 0:
                Toast.makeText(RefundLogActivity.this, "print succuss", Toast.LENGTH_SHORT).show();
                break;
            case 4103:
                Toast.makeText(RefundLogActivity.this, "Device printer head over heigh", Toast.LENGTH_SHORT).show();
                break;
            case 4104:
                Toast.makeText(RefundLogActivity.this, "Printer lack of paper", Toast.LENGTH_SHORT).show();
                break;
            case 4102:
                Toast.makeText(RefundLogActivity.this, "Printer over heat", Toast.LENGTH_SHORT).show();
                break;
            case 4099:
                Toast.makeText(RefundLogActivity.this, "Printer device busy", Toast.LENGTH_SHORT).show();
                break;
            case 4115:
                Toast.makeText(RefundLogActivity.this, "Printer low power", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(RefundLogActivity.this, "Printer error" + printRet, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The service is bound on every resume and unbound in onPause, so the two calls must stay
        // paired.
        bindService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unbinds the connection made in onResume.
        unbindService(conn);
        super.onPause();
    }


}
