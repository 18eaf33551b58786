/*
 * Shows the till's completed transactions in a RecyclerView and lets each one be emailed or
 * printed as a receipt. On start it either waits behind a spinner for the offline sync service, or
 * fetches the till's transactions from the server. That reply replaces the local Transactions,
 * Invoice_List, split and AddOn_Invoice_List tables, and the list is then reloaded from the
 * database. Without a network it reads the database directly. composeReceipt builds a share intent
 * with the customer text and two PDFs (the tax invoice from generateReceipt and the merchant
 * receipt from createandDisplayPdf). printing sends text to a local print task, to a printer
 * reached through a bound AIDL device service, or to a remote terminal gateway. Every network
 * reply arrives in onTaskCompleted keyed by its tag, and the callerAPI and printEmailBody fields
 * carry state from a token request to the gateway call that follows it.
 */
package com.nz.appos.root;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.util.LogUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.nz.appos.OfflineService;
import com.nz.appos.R;
import com.nz.appos.adapters.HistoryNewAdapter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.SideDrawerSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.getset.TransactionSetter;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;
import com.nz.appos.utils.printer.Communication;
import com.nz.appos.utils.printer.PrintReceipt;
import com.nz.appos.webservice.AppConstants;
import com.nz.appos.webservice.MD5Class;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;
import com.bratevel.pdfgenerator.GenerateInvoice;
import com.bratevel.pdfgenerator.Invoice;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements OnTaskCompleted {

    /**
     * Shared helper taken from MainApplication in onCreate; every read and the replace-all import
     * in parseTransactions go through it.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Backing list for the adapter. It is rebuilt by intitializeVariables on every load, and
     * initUI then wraps it in a new adapter, so the two calls must run in that order.
     */
    ArrayList<TransactionItemSetter> transactionItemSetters;
    /**
     * decimalFormat comes from MainApplication and formats every money value shown or printed
     * here. invoiceNoFormat uses the pattern "000000", so 42 formats as "000042".
     */
    public DecimalFormat decimalFormat, invoiceNoFormat;
    ListView expandableListView;
    /**
     * Set when the device service connects and set back to null when it disconnects;
     * onDeviceConnected reads the printer from it.
     */
    public AidlDeviceManager manager = null;
    HashMap<Integer, TransactionItemSetter> historyItemMap = null,
            tempHistoryItemMap = null, temp1 = null;
    TransactionSetter transactionSetter;
    /**
     * Shared by startProgress (sync spinner) and openProgressDialog (gateway print spinner), so it
     * holds whichever was created last. Receiver dismisses it on DISMISS. The gateway status
     * branch of onTaskCompleted keeps polling only while this dialog is showing.
     */
    ProgressDialog progress;
    HistoryReceiver historyReceiver;
    /**
     * Built in onCreate and registered for historyReceiver in onStart, so it must exist before the
     * first onStart.
     */
    IntentFilter filter = null;
    TextView tv_err;
    LinearLayout linear_table_col;
    Preferences mPreferences;
    Receiver receiver;
    /**
     * Request id from the last successful requestTerminal reply; the same value is also written to
     * preferences, and the status poll reads it from there.
     */
    String request_id = "";
    /**
     * Names the request to send once the next AuthToken reply arrives. A second callAuthToken
     * before that reply overwrites it, so only the latest caller is continued.
     */
    private String callerAPI = "";
    /**
     * Print text held across the token round trip, because callPOSRequestAPI runs only after the
     * AuthToken reply.
     */
    private String printEmailBody = "";
    /**
     * Taken from the MODE intent extra in intitializeVariables (default 0) and handed to each
     * PrintReceipt task.
     */
    int mode = 0;
    private RecyclerView recHistory;
    private AidlPrinterStateChangeListener callback = new PrinterCallback();
    HistoryNewAdapter historyNewAdapter;

    /**
     * Stays null until onDeviceConnected succeeds; printing uses null to decide between printing
     * on the device and going through the gateway.
     */
    private AidlPrinter printDev = null;
    Intent intentService;
    /**
     * One connection object bound in onResume and unbound in onPause; the same instance must be
     * passed to both calls for the unbind to match.
     */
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
            // asInterface turns the raw binder into the manager proxy; a non-null result leads
            // straight to fetching the printer device.
            manager = AidlDeviceManager.Stub.asInterface(service);
            if (null != manager) {
                try {

                    LogUtil.print("Bind service success");
                    LogUtil.print("manager = " + manager);
                    // Any exception thrown while fetching the printer is dropped here, so a failed
                    // fetch leaves printDev unchanged.
                    onDeviceConnected(manager);
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * The "Please wait" dialog used by showProgress. It is created in intitializeVariables, so
     * showProgress relies on that having run first.
     */
    ProgressDialog progressDialog = null;

    /**
     * Function to be performed while activity creating
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes UnCaughtException the default handler for uncaught exceptions on every thread of
        // the process, not only on this screen.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(HistoryActivity.this));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {

            setContentView(R.layout.layout_trans_history);

            mPreferences = new Preferences().getInstance(this);
            // The print-performed receiver is created here but registered only in onStart, unlike
            // the DISMISS receiver below.
            historyReceiver = new HistoryReceiver();
            filter = new IntentFilter();
            filter.addAction(ConstantValue.FILTER_PRINT_PERFORMED);

            // Registered here and unregistered in onDestroy, so DISMISS broadcasts are still
            // handled while the activity is stopped.
            receiver = new Receiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DISMISS");
            registerReceiver(receiver, intentFilter);

            MainApplication mainApplication = (MainApplication) getApplicationContext();
            decimalFormat = mainApplication.getDecimalFormat();
            databaseHelper = mainApplication.getDatabaseHelper();

            // Three start paths. If the RUNNING preference and the service's running flag are both
            // true, only a spinner is shown and the list is loaded later by the DISMISS receiver.
            // With a network, the list is built when the getByTillId reply reaches
            // onTaskCompleted. Otherwise the database is read at once.
            if (mPreferences.getBoolean("RUNNING") && OfflineService.isIntentServiceRunning) {
                startProgress();
            } else {
                if (((MainApplication) getApplication()).haveNetworkConnection()) {
                    callService("payment/getByTillId");
                } else {
                    intitializeVariables();
                    initUI();

                    // Hides the processing view once the list is in place; the network path does
                    // the same after its reply.
                    findViewById(R.id.tv_process).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shows the exception's class, message and first stack frame in the error dialog
            // instead of crashing the screen.
            new EDialog(HistoryActivity.this).ErrorDialog("Something went wrong",
                    "Error Information" + "\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Refreshes the adapter only while the processing view is still visible. If the
            // adapter has not been built yet, the exception is caught and logged.
            if (findViewById(R.id.tv_process).getVisibility() == View.VISIBLE) {
                historyNewAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function is use to perform Auth API
     */
    public void callAuthToken(String callapii) {
        this.callerAPI = callapii;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("grant_type", "client_credentials");
        new OkHttpHandler(HistoryActivity.this, HistoryActivity.this,
                hashMap, "AuthToken").execute(AppConstants.AUTH);
    }

    /**
     * Expects transactionItemSetters to be non-null, which intitializeVariables ensures on its
     * normal path. Only the empty case changes visibility: the error text is shown and the column
     * header is hidden.
     */
    public void initUI() throws Exception {
        linear_table_col = findViewById(R.id.linear_table_col);
        tv_err = findViewById(R.id.tv_err);
        recHistory = findViewById(R.id.reHistory);
        historyNewAdapter = new HistoryNewAdapter(this, transactionItemSetters);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recHistory.setLayoutManager(mLayoutManager);
        recHistory.setItemAnimator(new DefaultItemAnimator());
        recHistory.setAdapter(historyNewAdapter);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (transactionItemSetters.size() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            linear_table_col.setVisibility(View.GONE);
        }
    }

    /**
     * Non-cancelable spinner shown while the offline sync runs; only Receiver's DISMISS handling
     * takes it down.
     */
    private void startProgress() {
        progress = new ProgressDialog(HistoryActivity.this);
        progress.setMessage("Updating data.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * Fetches transacion info list from database
     */
    public ArrayList<TransactionItemSetter> fetchValuesFromDB() {

        ArrayList<TransactionItemSetter> transactionItemSetters = (ArrayList<TransactionItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null, "transaction_status=?", new String[]{"1"}, null, null, null, null);
        for (TransactionItemSetter transactionItemSetter : transactionItemSetters) {

            updateMode(transactionItemSetter);

        }
        return transactionItemSetters;
    }

    public void callPOSRequestAPI(String printData) {

        // For the terminal printer option, both MERCHANT_ID and CONFIG_ID must be set; if either
        // is empty, a toast is shown and nothing is sent.
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE && (mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("") ||
                mPreferences.getString("CONFIG_ID").equalsIgnoreCase(""))) {

            Toast.makeText(this, "Please ensure your Myposmate Terminal is setup, and connected via the Printer Setup screen", Toast.LENGTH_SHORT).show();
            Log.v("PAY_QR", "Posmate setup dialog Mode");
            return;
        }

        // TreeMap keeps the keys sorted (body, branch_id, config_id, random_str, request_type), so
        // the signature string is built in a fixed key order.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        // Current epoch milliseconds, which gives each request a different signed value.
        hashMapKeys.put("random_str", new Date().getTime() + "");
        hashMapKeys.put("request_type", "PRINT");
        // The print text is sent as single-line UTF-8 Base64, e.g. "Hi" becomes "SGk=".
        String base64 = Base64.encodeToString(printData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        hashMapKeys.put("body", base64);

        // The handler tag is the endpoint URL itself; onTaskCompleted matches on that exact
        // string, so the two must stay identical.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this,
                null, "https://liveone.terminal-gateway.example/api/v1/pos/requestTerminal");
        okHttpHandler.execute("https://liveone.terminal-gateway.example/api/v1/pos/requestTerminal" +
                MD5Class.generateSignatureString(hashMapKeys, this) +
                "&access_token=" + mPreferences.getauthToken());

    }

    /**
     * Polls the gateway for the print request saved in preferences by the requestTerminal reply,
     * with executed set to false. The parameter is not read; the id comes from preferences.
     */
    public void callPOSRequestStatusAPI(String request_id) {

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("request_id", mPreferences.getString("request_id"));
        hashMapKeys.put("executed", "false");
        hashMapKeys.put("random_str", new Date().getTime() + "");


        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this,
                null, "https://liveone.terminal-gateway.example/api/v1/pos/updateTerminalRequest");
        // Progress display is turned off for this call because it repeats while
        // openProgressDialog's spinner is already on screen.
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute("https://liveone.terminal-gateway.example/api/v1/pos/updateTerminalRequest" +
                MD5Class.generateSignatureString(hashMapKeys, this) +
                "&access_token=" + mPreferences.getauthToken());
    }

    /**
     * Spinner shown while a gateway print is pending. Pressing CANCEL dismisses it, and because
     * the status branch re-polls only while this dialog is showing, cancelling ends the polling
     * loop.
     */
    private void openProgressDialog() {
        progress = new ProgressDialog(HistoryActivity.this);
        progress.setMessage("Printing receipt....");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progress.show();
    }

    /**
     * Returns the lowercase hex MD5 of the trimmed UTF-8 input, or null if the algorithm is
     * unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.trim().getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (byte anArray : array) {
                // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two, so
                // a byte 0x0a becomes "10a" and then "0a", keeping the leading zero.
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Reads the MODE extra, creates the "Please wait" dialog used by showProgress, then loads the
     * transactions and applies the split adjustment. Callers run initUI right after this.
     */
    public void intitializeVariables() throws Exception {
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        invoiceNoFormat = new DecimalFormat("000000");
        if (getIntent() != null)
            if (getIntent().hasExtra("MODE"))
                mode = getIntent().getIntExtra("MODE", 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        try {

            // If fetching or the split adjustment throws, the catch below skips the null check, so
            // the list keeps whatever value it had before this call.
            transactionItemSetters = fetchValuesFromDB();
            updateForSplit();
            // An empty list replaces null so that initUI's size() check and the adapter have a
            // list to work with.
            if (transactionItemSetters == null)
                transactionItemSetters = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For every transaction with at least one split row in the database, the paid amount is
     * overwritten with the total. For example, total 50.00 and paid 20.00 becomes paid 50.00. Each
     * transaction costs one split query.
     */
    private void updateForSplit() {

        for (TransactionItemSetter transactionItemSetter : transactionItemSetters) {

            ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());
            if (splitSetters.size() > 0) {
                transactionItemSetter.setPaidAmount(transactionItemSetter.getTotalAmount());
            }

        }
    }

    /**
     * Function compose Receipt
     *
     * @param transactionItemSetter contain transaction info
     */
    public void composeReceipt(TransactionItemSetter transactionItemSetter) {
        String invoiceFilePath = "";

        try {
            String emailBody = transactionItemSetter.getEmailBody();

            if (transactionItemSetter.isSplitPerformed()) {
                String splitInfo = "";
                double totalAddTip = 0;
                StringBuilder builder = new StringBuilder(splitInfo);
                ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());
                if (splitSetters.size() != 0)
                    builder.append("------Split information------\n");

                for (SplitSetter splitSetter : splitSetters) {
                    String str;
                    // A paid split is always labelled PAID here, whatever status was stored for
                    // it.
                    if (splitSetter.isPaid())
                        splitSetter.setTransactionStatus("PAID");

                    String roundOff = "";
                    try {
                        Log.v("PAY_QR", splitSetter.getTransactionMode());
                        // The split mode is stored as a string. A non-numeric or null mode lands
                        // in the catch, which uses the same label as the default case: the title
                        // string resource followed by the split's channel.
                        switch (Integer.parseInt(splitSetter.getTransactionMode())) {
                            case 1:
                                str = "SMARTPAY CARD";
                                break;
                            case 2:
                                str = "CASH";
                                // A round-off line appears only for cash splits that carry a
                                // non-empty round-off value.
                                if (!splitSetter.getRoundOffAmt().equalsIgnoreCase(""))
                                    roundOff = "\n  Round off amt: " + splitSetter.getRoundOffAmt();
                                break;
                            case 20:
                                str = "PAYTM";
                                break;
                            case 12:
                                str = "MINT CARD";
                                break;
                            case 11:
                                str = "SMARTPAY-QR";
                                break;
                            default:
                                str = getString(R.string.myposmate_title) + splitSetter.getChannel();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        str = getString(R.string.myposmate_title) + splitSetter.getChannel();
                    }
                    double changeValue;
                    try {
                        // Change and tender values that are missing or non-numeric are shown as 0,
                        // e.g. "$0.00" with a two-decimal format.
                        changeValue = Double.parseDouble(splitSetter.getChangeAmt());
                    } catch (Exception es) {
                        changeValue = 0;
                    }
                    String changeAmt = "\nChange Amt: $" + decimalFormat.format(changeValue);
                    double paidValue;
                    try {
                        paidValue = Double.parseDouble(splitSetter.getTenderAmt());
                    } catch (Exception es) {
                        paidValue = 0;
                    }
                    String tenderAmt = "\nTender Amt: $" + decimalFormat.format(paidValue);

                    // The user number is the stored split id plus one, so split id 0 prints as
                    // "User 1".
                    builder.append("User " + (splitSetter.getId() + 1) + ":").append(tenderAmt).append(changeAmt).append("\n Transaction Split Amt: $" + decimalFormat.format(splitSetter.getSplitAmt()))
                            .append(roundOff);
                    builder.append("\n Transaction Tip Amt: $" + decimalFormat.format(splitSetter.getTipAmt())).append("\n Transaction status: " + splitSetter.getTransactionStatus()).append("\n Transaction mode: " + str).append("\n");
                    totalAddTip = totalAddTip + splitSetter.getTipAmt();
                }
                // A non-numeric total tip throws here and goes to the outer catch, so the error
                // dialog is shown and no email is composed.
                double transactionTotalTip = Double.parseDouble(transactionItemSetter.getTipAmount());

                // Separator line of 20 '-' characters
                char[] dashes = new char[20];
                Arrays.fill(dashes, '-');
                String dashStr = new String(dashes);
                // Here both the goods line and the final total use getTotalAmount() alone, whereas
                // getSplitInfo adds the split tips. With total 40.00 and split tips 5.00, this
                // body shows 40.00 and the invoice's split section shows 45.00.
                builder.append(dashStr)
                        .append("\n\n")
                        .append("Additional Split Tips: $" + decimalFormat.format(totalAddTip)).append("\n")
                        .append("Total Tips: $" + decimalFormat.format(transactionTotalTip)).append("\n")
                        .append("Total Discounts: -$" + decimalFormat.format((transactionItemSetter.getDiscountAmt()))).append("\n")
                        .append("Total Goods: $" + decimalFormat.format(transactionItemSetter.getTotalAmount())).append("\n")
                        .append(dashStr)
                        .append("\n\n")
                        .append("Totals with Additional Tips: $" + decimalFormat.format(transactionItemSetter.getTotalAmount()))
                        .append("\n");

                splitInfo = builder.toString();
                emailBody += "\n" + splitInfo;
            }

            // Always returns the fixed Invoice_.pdf path, even when generation failed inside
            // generateReceipt.
            invoiceFilePath = generateReceipt(transactionItemSetter, "", "", "");
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            // currentDate() gives "dd-MM-yyyy / HH:mm a"; splitting on "/" and taking the first
            // part keeps only the date with a trailing space.
            email.putExtra(Intent.EXTRA_SUBJECT, "Invoice copy: " + (currentDate().split("/")[0]));
            email.putExtra(Intent.EXTRA_TEXT, emailBody);


            String uri = "";
            // The merchant PDF is made only when the stored receipt body is non-null and
            // non-empty; otherwise uri stays "" and nothing is attached for it.
            if (transactionItemSetter.getReceiptBody() != null && !transactionItemSetter.getReceiptBody().equalsIgnoreCase("")) {
                uri = createandDisplayPdf(transactionItemSetter.getReceiptBody(),
                        transactionItemSetter.getTransactionNo(), transactionItemSetter.isSplitPerformed());
            }

            //Adding PDF as attachment
            ArrayList<Uri> files = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                if (!uri.equalsIgnoreCase("")) {
                    files.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(uri)));
                }

                if (!invoiceFilePath.equalsIgnoreCase(""))
                    files.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(invoiceFilePath)));
            } else {

                if (!uri.equalsIgnoreCase(""))
                    files.add(Uri.fromFile(new File(uri)));

                if (!invoiceFilePath.equalsIgnoreCase(""))
                    files.add(Uri.fromFile(new File(invoiceFilePath)));


            }

            // The stream list can be empty when neither PDF path is set; the chooser still opens
            // with only the text.
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            //Email
            email.setType("text/plain");
            // Grants the chosen mail app read access to the FileProvider content URIs; without it
            // those attachments cannot be opened.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(email, "Choose an Email client :"));

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(HistoryActivity.this).ErrorDialog("Something went wrong",
                    "Error Information" + "\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }

    }

    /**
     * Maps a numeric transaction mode to the payment label printed on the tax invoice. Modes 0 and
     * any unlisted value both fall back to the title string resource.
     */
    private String getPaymentMode(int paymentMode) {
        String modeName = "";
        try {
            switch (paymentMode) {
                case 0:
                    modeName = "" + getString(R.string.myposmate_title);
                    break;
                case 1:
                    modeName = "SMARTPAY CARD";
                    break;
                case 2:
                    modeName = "CASH";
                    break;
                case 11:
                    modeName = "SMARTPAY-QR";
                    break;
                case 12:
                    modeName = "MINT CARD";
                    break;
                case 20:
                    modeName = "PAYTM";
                    break;
                default:
                    modeName = "" + getString(R.string.myposmate_title);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            modeName = getString(R.string.myposmate_title);
        }

        return modeName;
    }


    /**
     * Writes the given receipt text to receipt_.pdf under /appos on external storage. MERCHANT
     * COPY is relabelled CUSTOMER COPY. When paymentMode1 contains DECLINED and the text contains
     * it more than once, the first occurrence is removed. The path is returned whether or not
     * writing succeeded.
     */
    private String createNdisplayPdf(TransactionItemSetter transactionItemSetter, String invoiceReceipt, String paymentMode1) {
        Document doc = new Document();
        Paragraph p1;
        String fileName = "receipt_.pdf";
        String invoiceNo = ("" + transactionItemSetter.getTransactionNo()).replace("-", "");
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, fileName);
            FileOutputStream fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            p1 = new Paragraph();
            if (invoiceReceipt.contains("MERCHANT COPY")) {
                invoiceReceipt = invoiceReceipt.replace("MERCHANT COPY", "CUSTOMER COPY");
            }
            if (paymentMode1.contains("DECLINED")) {
                String findStr = "DECLINED";
                int lastIndex = 0;
                int count = 0;

                // Counts non-overlapping occurrences by moving the search start past each match.
                // With two DECLINED markers the count is 2, so the first is dropped and one
                // remains.
                while (lastIndex != -1) {

                    lastIndex = invoiceReceipt.indexOf(findStr, lastIndex);

                    if (lastIndex != -1) {
                        count++;
                        lastIndex += findStr.length();
                    }
                }

                if (count > 1) {
                    invoiceReceipt = invoiceReceipt.replaceFirst("DECLINED", "");
                }

            }

            p1.add(invoiceReceipt);

            doc.add(p1);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();

        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/" + fileName;
    }

    /**
     * Builds an Invoice from the transaction's stored items and the store preferences and writes
     * it to the fixed Invoice_.pdf path, overwriting the previous file. The path is returned
     * whether or not generation succeeded.
     */
    private String generateReceipt(TransactionItemSetter transactionItemSetter, String receivedAmt, String change, String chanel) {

        String invoiceNo = ("" + transactionItemSetter.getTransactionNo()).replace("-", "");
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/Invoice_.pdf";
        // GenerateInvoice writes into the folder without making it; the merchant receipt is made after.
        new File(filePath).getParentFile().mkdirs();


        String companyAddr = "";
        String accountName = "Account Name";
        String accountNo = "000-0000-000";
        String companyName = "";
        String custName = "Customer Name";

        try {
            ArrayList<Invoice.InvoiceItem> invoiceItems = new ArrayList<>();
            ArrayList<TaxInvoiceItemSetter> taxInvoiceItemSetters = fetchInvoiceList(transactionItemSetter.getTransactionNo());

            // Each parent item from Invoice_List is added, followed directly by its add-ons, so
            // add-ons print under their parent.
            for (int j = 0; j < taxInvoiceItemSetters.size(); j++) {
                //Fetch Parent Items from Invoices_List table in DB.

                TaxInvoiceItemSetter itemSetter = taxInvoiceItemSetters.get(j);

                String itemName = itemSetter.getmItemName();
                String quantity = itemSetter.getmQuantity();
                String each = "$" + itemSetter.getEach();
                String gstPart = "$" + decimalFormat.format(itemSetter.getGstPart());
                String totalAmt = "$" + itemSetter.getmTotal();

                Invoice.InvoiceItem invoiceItem = new Invoice.InvoiceItem(
                        itemName, quantity, each, gstPart, totalAmt);

                invoiceItems.add(invoiceItem);

                //Fetch Child Items from Invoices_List table in DB.
                ArrayList<TaxInvoiceItemSetter> addOnInvoiceList = getAddOnInvoice(itemSetter);

                //Add Addons POJO model to Invoice Item array for Adding to invoice
                try {
                    for (int k = 0; k < addOnInvoiceList.size(); k++) {

                        TaxInvoiceItemSetter modelAddonCloverInvoice = addOnInvoiceList.get(k);

                        String itemName2 = "--" + modelAddonCloverInvoice.getmItemName();
                        String quantity2 = modelAddonCloverInvoice.getmQuantity();
                        String each2 = "$" + modelAddonCloverInvoice.getEach();
                        String gstPart2 = "$" + (decimalFormat.format(modelAddonCloverInvoice.getGstPart()));
                        String totalAmt2 = "$" + modelAddonCloverInvoice.getmTotal();

                        Invoice.InvoiceItem invoiceItem2 = new Invoice.InvoiceItem(
                                itemName2, quantity2, each2, gstPart2, totalAmt2);

                        invoiceItems.add(invoiceItem2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // companyName starts empty, so += behaves as a plain assignment. An empty preference
            // falls back to a fixed placeholder name.
            if (!mPreferences.getString("pref_key_comp_name").equalsIgnoreCase(""))
                companyName += mPreferences.getString("pref_key_comp_name");
            else
                companyName = "Company Name";


            String gstNo;
            // The preference wins when set; otherwise a placeholder is chosen by country code, one
            // pattern for the AUS code and another for every other country.
            if (!mPreferences.getString("pref_key_gst_no").equalsIgnoreCase(""))
                gstNo = mPreferences.getString("pref_key_gst_no");
            else if (mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS)
                gstNo = "00-000-000-000";
            else
                gstNo = "000-000-000";


            // The resolved company name, GST number and address are also written back onto the
            // transaction object, not only into the invoice.
            transactionItemSetter.setGstNo(gstNo);
            transactionItemSetter.setCompanyName(companyName);
            transactionItemSetter.setCompanyAddr(companyAddr);

            String dateTime = transactionItemSetter.getDate();
            String invoiceNo1 = transactionItemSetter.getTransactionNo() + "";
            String grandTotal = "" + decimalFormat.format(transactionItemSetter.getTotalAmount());

            String gstComp = decimalFormat.format(transactionItemSetter.getGst());
            String exclGst = decimalFormat.format(transactionItemSetter.getExcGst());


            Invoice invoice = new Invoice(companyName, companyAddr, gstNo, dateTime, invoiceNo1, custName, grandTotal, accountName,
                    accountNo, invoiceItems, gstComp, exclGst);

            GenerateInvoice generateInvoice = new GenerateInvoice();

            // The same country check picks the ABN or GST label, so the label always matches the
            // placeholder pattern chosen above.
            String gstText = mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS ? "ABN NUMBER:" : "GST NUMBER:";
            invoice.setGstTitle(gstText);

            if (!TextUtils.isEmpty(mPreferences.getString("store_addr"))) {
                String storeAddr = mPreferences.getString("store_addr");
                invoice.setStoreAddr(storeAddr);
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_email"))) {
                String storeEmail = mPreferences.getString("store_email");
                invoice.setStoreEmail(storeEmail);
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_phone"))) {
                String storePhno = mPreferences.getString("store_phone");
                invoice.setStorePhone(storePhno);
            }

            // A non-numeric tip throws here into the general catch, which shows the error dialog;
            // the file path is still returned.
            String tipamt = "" + decimalFormat.format(Double.parseDouble(transactionItemSetter.getTipAmount()));
            String discount = "" + decimalFormat.format(transactionItemSetter.getDiscountAmt());


            String storeName = mPreferences.getString("store_name");
            String empName = mPreferences.getString("pref_key_emp_name");
            String paymentMode = getPaymentMode(transactionItemSetter.getTransactionMode());
            String invoceTime = transactionItemSetter.getTime();

            invoice.setStoreName(storeName);
            invoice.setEmpName(empName);
            invoice.setPaymentMode(paymentMode);
            invoice.setTipAmount(tipamt);
            invoice.setDiscAmount(discount);
            invoice.setInvoiceTime(invoceTime);
            invoice.setTillNo(mPreferences.getString("TILL_NO"));

            // An unfinished transaction shows its whole total as outstanding, and a finished one
            // shows 0.00.
            if (!transactionItemSetter.isTransactionDone()) {  //Condition to check whether Transaction is completed or not

                invoice.setTotalOutstanding(decimalFormat.format(transactionItemSetter.getTotalAmount()));

            } else {

                invoice.setTotalOutstanding("0.00");

            }

            double tenderAmt = 0;
            double changeAmt = 0;

            // The round-off amount is set only for cash transactions (mode 2) with a non-empty
            // value, and it must parse as a number.
            if (transactionItemSetter.getTransactionMode() == 2 && !transactionItemSetter.getRoundOffAmt().equalsIgnoreCase("")) {
                String roundAmt = "" + decimalFormat.format(Double.parseDouble(transactionItemSetter.getRoundOffAmt()));
                invoice.setRoundOffAmount(roundAmt);
            }

            try {
                tenderAmt = Double.parseDouble(transactionItemSetter.getTenderAmt());
            } catch (Exception e) {

                tenderAmt = 0;

            }
            try {
                changeAmt = Double.parseDouble(transactionItemSetter.getChangeAmt());
            } catch (Exception e) {
                changeAmt = 0;
            }
            invoice.setAmountTendered("" + decimalFormat.format(tenderAmt));
            // A zero change amount, including one that failed to parse, leaves the change field
            // blank instead of printing 0.00.
            if (changeAmt == 0.0) {
                invoice.setChange("");
            } else {
                invoice.setChange("" + decimalFormat.format(changeAmt));
            }

            transactionItemSetter.setInvoice(invoice);

            String splitInfo = "";

            // Split transactions switch the generator to HISTORY_MODE and pass the text from
            // getSplitInfo; otherwise an empty split string is set.
            int req_code = GenerateInvoice.NORMAL_MODE;
            if (transactionItemSetter.isSplitPerformed()) {

                invoice.setSplit(true);
                req_code = GenerateInvoice.HISTORY_MODE;

                splitInfo = getSplitInfo(transactionItemSetter);
            }

            invoice.setFinalSplitData(splitInfo);

            generateInvoice.setLogoByteArray(transactionItemSetter.getLogoByteArray());
            generateInvoice.generateInvoice(invoice, filePath, "", req_code);

        } catch (GenerateInvoice.NullInvoiceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(HistoryActivity.this).ErrorDialog("Something went wrong",
                    "Error Information" + "\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }
        return filePath;
    }

    /**
     * Returns "" unless the transaction is split. For a split it repeats composeReceipt's per-user
     * block with indented amounts on their own lines. Its goods and final totals add the split
     * tips, e.g. total 40.00 with split tips 2.50 and 1.00 gives additional tips 3.50 and totals
     * of 43.50.
     */
    private String getSplitInfo(TransactionItemSetter transactionItemSetter) {
        String splitInfo = "";

        double totalAddTip = 0;
        StringBuilder builder = new StringBuilder(splitInfo);
        if (transactionItemSetter.isSplitPerformed()) {
            ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());
            if (splitSetters.size() != 0)
                builder.append("------Split information------\n");

            for (SplitSetter splitSetter : splitSetters) {
                String str;
                if (splitSetter.isPaid())
                    splitSetter.setTransactionStatus("PAID");
                String roundOff = "";
                try {
                    Log.v("PAY_QR", "Compose" + splitSetter.getTransactionMode());
                    switch (Integer.parseInt(splitSetter.getTransactionMode())) {
                        case 1:
                            str = "SMARTPAY CARD";
                            break;
                        case 2:
                            str = "CASH";
                            if (!splitSetter.getRoundOffAmt().equalsIgnoreCase(""))
                                roundOff = "\n  Round off amt: " + splitSetter.getRoundOffAmt();
                            break;
                        case 20:
                            str = "PAYTM";
                            break;
                        case 12:
                            str = "MINT CARD";
                            break;
                        case 11:
                            str = "SMARTPAY-QR";
                            break;
                        default:
                            str = getString(R.string.myposmate_title) + splitSetter.getChannel();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    str = getString(R.string.myposmate_title) + splitSetter.getChannel();
                }
                double changeValue;
                try {
                    changeValue = Double.parseDouble(splitSetter.getChangeAmt());
                } catch (Exception es) {
                    changeValue = 0;
                }
                String changeAmt = "\nChange Amt: $" + decimalFormat.format(changeValue);
                double paidValue;
                try {
                    paidValue = Double.parseDouble(splitSetter.getTenderAmt());
                } catch (Exception es) {
                    paidValue = 0;
                }
                String tenderAmt = "\nTender Amt: $" + decimalFormat.format(paidValue);

                builder.append("User " + (splitSetter.getId() + 1) + ":").append(tenderAmt).append(changeAmt).append("\n  Transaction Split Amt: \n  $" + decimalFormat.format(splitSetter.getSplitAmt()))
                        .append(roundOff);

                builder.append("\n  Transaction Tip Amt: \n  " + "$" + decimalFormat.format(splitSetter.getTipAmt())).append("\n  Transaction status: " + splitSetter.getTransactionStatus()).append("\n  Transaction mode: " + str).append("\n");

                Log.v("PAY_QR", "RECEIPT_MODE" + str);

                totalAddTip = totalAddTip + splitSetter.getTipAmt();
            }
            // A non-numeric total tip throws here and propagates to generateReceipt's general
            // catch.
            double transactionTotalTip = Double.parseDouble(transactionItemSetter.getTipAmount());

            // Separator line of 20 '-' characters
            char[] dashes = new char[20];
            Arrays.fill(dashes, '-');
            builder.append("\n");
            String dashStr = new String(dashes);
            builder.append(dashStr)
                    .append("\n\n")
                    .append("Additional Split Tips: \n  $" + decimalFormat.format(totalAddTip)).append("\n")
                    .append("Total Tips: $" + decimalFormat.format(transactionTotalTip)).append("\n")
                    .append("Total Discounts: -$" + decimalFormat.format((transactionItemSetter.getDiscountAmt()))).append("\n")
                    .append("Total Goods: $" + decimalFormat.format(transactionItemSetter.getTotalAmount() + totalAddTip)).append("\n")
                    .append(dashStr)

                    .append("\n\n")
                    .append("Totals with Additional Tips: \n  " + "$" + decimalFormat.format((transactionItemSetter.getTotalAmount() + totalAddTip)))
                    .append("\n");


            splitInfo = builder.toString();
        }
        return splitInfo;
    }


    /**
     * @param transactionItemSetter
     */
    public void printing(TransactionItemSetter transactionItemSetter) {

        String pdfFilePath = "";

        String emailBody = transactionItemSetter.getEmailBody();
        String tenderAmt = "";
        String changeAmt = "";
        String amountTendered = "";

        String str = "Transaction";
        // Centring for a 30-column line: "Transaction" is 11 characters, leaving 19, and integer
        // division gives 9 pad spaces on each side.
        int spaces = str.length();
        long remainder = 30 - str.length();
        long i = 0;
        if (remainder > 0) {
            i = remainder / (long) 2;// Finding Spaces
        }
        // The format becomes "%-9s %11s %9s", which gives 9 spaces, a space, the word, a space and
        // 9 spaces: 31 characters in all.
        str = String.format("%-" + i + "s %" + spaces + "s %" + i + "s", "", str, "");// Concating the spaces

        String splitText = "";
        double totalAddTip = 0;
        StringBuilder builder = new StringBuilder(splitText);
        if (transactionItemSetter.isSplitPerformed()) {
            ArrayList<SplitSetter> splitSetters = fetchSplitList(transactionItemSetter.getTransactionNo());
            if (splitSetters.size() != 0) {
                // Same centring: the 14-character heading leaves 16, so 8 spaces pad each side,
                // giving a 32-character line before the newline.
                splitText = "--Split Data--";
                int spaces3 = splitText.length();
                long remainder3 = 30 - splitText.length();
                long i3 = 0;
                if (remainder3 > 0) {
                    i3 = remainder3 / (long) 2;// Finding Spaces
                }
                splitText = String.format("%-" + i3 + "s %" + spaces3 + "s %" + i3 + "s", "", splitText, "");// Concating the spaces

                splitText = splitText + "\n";

            }

            for (SplitSetter splitSetter : splitSetters) {

                String str1;
                String roundOffText = "";
                if (splitSetter.isPaid())
                    splitSetter.setTransactionStatus("PAID");



                try {

                    // Same numeric parse as the other split blocks, but with shorter labels for
                    // the narrow printout. A bad mode string falls back to the title resource plus
                    // channel.
                    switch (Integer.parseInt(splitSetter.getTransactionMode())) {
                        case 1:
                            str1 = "CARD";
                            break;
                        case 2:
                            str1 = "CASH";
                            if (!splitSetter.getRoundOffAmt().equalsIgnoreCase(""))
                                roundOffText = String.format("%-12s %18s", "Rounded amt:", "$" + splitSetter.getRoundOffAmt()) + "\n";
                            break;
                        case 20:
                            str1 = "PAYTM";
                            break;
                        case 12:
                            str1 = "MINT PAYMENTS";
                            break;
                        case 11:
                            str1 = "SMARTPAY-QR";
                            break;
                        default:
                            str1 = getString(R.string.myposmate_title) + splitSetter.getChannel();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    str1 = getString(R.string.myposmate_title) + splitSetter.getChannel();
                }

                double changeValue;
                try {
                    changeValue = Double.parseDouble(splitSetter.getChangeAmt());
                } catch (Exception es) {
                    changeValue = 0;
                }
                String changeAmt1 = "$" + decimalFormat.format(changeValue);
                // Each row is a left-aligned label and a right-aligned value whose widths add up
                // to 30, plus one separating space. For example, "Change:" takes 7 and the value
                // 23.
                changeAmt = "\n" + String.format("%-7s %23s", "Change:", changeAmt1) + "\n";


                double paidValue;
                try {
                    paidValue = Double.parseDouble(splitSetter.getTenderAmt());
                } catch (Exception es) {
                    paidValue = 0;
                }
                String tenderAmt1 = "$" + decimalFormat.format(paidValue);
                tenderAmt = "\n" + String.format("%-9s %21s", "Tendered:", tenderAmt1);
                String trspAmt = "$" + decimalFormat.format(splitSetter.getSplitAmt());
                String trspAmtStr = String.format("%-10s %20s", "Split Amt:", trspAmt) + "\n";



                String trspTip = "$" + decimalFormat.format(splitSetter.getTipAmt());
                String trspTipStr = String.format("%-4s %26s", "Tip:", trspTip) + "\n";

                String trspStatus = splitSetter.getTransactionStatus();
                String trspStatusStr = String.format("%-7s %23s", "Status:", trspStatus) + "\n";

                String trspMode = str1;
                String trspModeStr = String.format("%-5s %25s", "Mode:", trspMode) + "\n";

                // The user number is split id plus one, as in the email text.
                builder.append("User " + (splitSetter.getId() + 1) + ":").append(tenderAmt).append(changeAmt);
                builder.append(amountTendered).append(trspAmtStr).append(roundOffText);
                builder.append(trspTipStr).append(trspStatusStr).append(trspModeStr);

                totalAddTip = totalAddTip + splitSetter.getTipAmt();
            }
            double transactionTotalTip = Double.parseDouble(transactionItemSetter.getTipAmount());

            // The customer email body goes first, then the split heading; the per-user rows and
            // totals collected in builder follow below.
            splitText = emailBody + "\n" + splitText;

            // Separator line of 30 '-' characters
            char[] dashes = new char[30];
            Arrays.fill(dashes, '-');
            String dashStr = new String(dashes);

            builder.append(dashStr)
                    .append("\n\n");

            // Additional split tips line
            String tipLabel = "Extra Tip:";
            StringBuilder modTip = new StringBuilder("$");
            modTip.append(decimalFormat.format(totalAddTip));
            String stringTip = modTip.toString();
            String addTStr = String.format("%-10s %20s", tipLabel, stringTip);
            builder.append(addTStr).append("\n");

            // Total tips line
            String td = "Total Tip:";
            StringBuilder std = new StringBuilder("$");
            std.append(decimalFormat.format(transactionTotalTip));
            String ntotal = std.toString();
            String total_tip = String.format("%-10s %20s", td, ntotal);
            builder.append(total_tip).append("\n");

            // Total discounts line
            String disc = "Total Disc:";
            StringBuilder disct = new StringBuilder();
            disct.append(decimalFormat.format(transactionItemSetter.getDiscountAmt()));
            String ndisc = disct.toString();
            // The discount value carries no "$" or minus sign on the printout, unlike the email
            // text.
            String tdisc = String.format("%-11s %19s", disc, ndisc);
            builder.append(tdisc).append("\n");

            // Total goods line
            String tot = "Total Goods:";
            StringBuilder ttot = new StringBuilder("$");
            ttot.append(decimalFormat.format(transactionItemSetter.getTotalAmount()));
            String ntot = ttot.toString();
            String t_tot = String.format("%-12s %18s", tot, ntot);
            builder.append(t_tot).append("\n");

            builder.append(dashStr)
                    .append("\n");

            // Total amount line
            double totalWeb = transactionItemSetter.getTotalAmount() + totalAddTip;
            String totalAmt = "Total Amt:";
            StringBuilder tamt = new StringBuilder("$");
            tamt.append(decimalFormat.format(transactionItemSetter.getTotalAmount()));
            String ntamt = tamt.toString();
            String newTotalAmt = String.format("%-10s %20s", totalAmt, ntamt);
            builder.append(newTotalAmt)
                    .append("\n");

            // From here on emailBody holds the combined text, so every route below prints the
            // split details too.
            splitText = splitText + builder.toString();
            emailBody = splitText;

        }

        // The merchant receipt PDF is written before routing so the local print task can receive
        // its path; it stays "" when there is no receipt body.
        if (transactionItemSetter.getReceiptBody() != null && !transactionItemSetter.getReceiptBody().equalsIgnoreCase("")) {
            pdfFilePath = createandDisplayPdf(transactionItemSetter.getReceiptBody(), transactionItemSetter.getTransactionNo(), transactionItemSetter.isSplitPerformed());
        }

        // Local printing starts one task for the customer text and, when a merchant receipt body
        // exists, a second task for it. The "Processing..." dialog shown here is closed by
        // HistoryReceiver on the print-performed broadcast.
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_OTHER) {

            showProgress(true, "Processing...");
            PrintReceipt printReceipt = new PrintReceipt(HistoryActivity.this, emailBody, pdfFilePath, mode);
            printReceipt.execute();

            if (transactionItemSetter.getReceiptBody() != null && !transactionItemSetter.getReceiptBody().equals("")) {
                PrintReceipt printReceipt1 = new PrintReceipt(HistoryActivity.this, transactionItemSetter.getReceiptBody(), pdfFilePath, mode);
                printReceipt1.execute();
            }

        } else {

            // Direct device printing is tried only when that external app is installed. Without
            // the app, or without a bound printer, the text goes through the gateway, and the
            // token reply continues the work through callerAPI.
            if (isCentrum()) {

                try {

                    if (printDev == null) {
                        printEmailBody = emailBody;
                        callAuthToken("callPOSRequestAPI_Token");
                    } else {
                        print(emailBody);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                printEmailBody = emailBody;
                callAuthToken("callPOSRequestAPI_Token");
            }
        }

    }

    /**
     * Prints the text as a single left-aligned object built with the constructor arguments shown.
     * Paper is fed 50 before and twice 50 after printing, and the device's return code is turned
     * into a toast. A RemoteException is only logged.
     */
    private void print(String text) throws RemoteException {
        try {

            List<PrintDataObject> printObjects = new ArrayList<>();

            try {
                PrintDataObject printObject = new PrintDataObject(text,
                        24, true, PrintDataObject.ALIGN.LEFT, false, true);
                printObjects.add(printObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            printDev.spitPaper(50);
            int ret = printDev.printTextEffect(printObjects);
            printDev.spitPaper(50);
            printDev.spitPaper(50);

            Log.e("test", "返回码：" + ret);
            getMessStr(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Return code 0 reports success and each listed code gets its own fixed message. Any other
     * code is shown appended to "Printer error".
     */
    private void getMessStr(int ret) {
        if (ret == 0) {
            showToast("print succuss");
        } else if (ret == 4099) {
            showToast("Printer device busy");
        } else if (ret == 4102) {
            showToast("Printer over heat");
        } else if (ret == 4103) {
            showToast("Device printer head over heigh");
        } else if (ret == 4104) {
            showToast("Printer lack of paper");
        } else if (ret == 4115) {
            showToast("Printer low power");
        } else {
            showToast("Printer error" + ret);
        }

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // The service is bound on every resume, through the same connection object, and unbound
        // on pause.
        bindService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unbinds the same conn bound in onResume, keeping binds and unbinds paired.
        unbindService(conn);
        super.onPause();
    }

    /**
     * Targets the device service by both package and action. BIND_AUTO_CREATE starts the service
     * if needed, and the connection callback then calls onDeviceConnected.
     */
    public void bindService() {
        intentService = new Intent();
        intentService.setPackage("com.dralero.smartposservice");
        intentService.setAction("com.dralero.smartpos.service.MANAGER_SERVICE");
        bindService(intentService, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches the printer device from the manager by its numeric id and sets gray level 2. A
     * RemoteException leaves printDev as it was.
     */
    public void onDeviceConnected(AidlDeviceManager deviceManager) {
        try {
            printDev = AidlPrinter.Stub.asInterface(deviceManager.getDevice(8195));
            printDev.setPrinterGray(2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the package manager resolves the explicitly named external activity,
     * that is, when that app is installed with that activity.
     */
    private boolean isCentrum() {

        Intent intentCen = new Intent();
        String packageName = "com.quagnitia.myposmate";
        String activityName = "com.quagnitia.myposmate.activities.DashboardActivity";
        ComponentName comp = new ComponentName(packageName, activityName);
        intentCen.setComponent(comp);
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intentCen, 0);

        if (matches != null && matches.size() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Updates the message in both cases and then shows or hides the dialog. progressDialog must
     * already exist, which means intitializeVariables has run.
     */
    public void showProgress(boolean flag, String msg) {

        progressDialog.setMessage(msg);
        if (flag) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the two-button layout. With an intent, the sub text is shown and the confirm button
     * reads "Yes". Without one, the divider and confirm button are hidden and the cancel button
     * becomes a single "Ok". Both buttons only dismiss; the intent only chooses the layout.
     */
    public void errDialog(String upper, String code, String sub, final Intent intent) {

        final Dialog dialog = new Dialog(HistoryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater lyt = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(R.layout.switch_mode_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());


        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        final TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
        final TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView title = dialog.findViewById(R.id.title);
        TextView sub_title = dialog.findViewById(R.id.dialogBody);
        TextView tv_sub_part = dialog.findViewById(R.id.tv_sub_part);
        if (intent != null) {
            tv_sub_part.setVisibility(View.VISIBLE);
            tv_ok.setText("Yes");
        } else {
            View line = dialog.findViewById(R.id.view2);
            line.setVisibility(View.GONE);
            tv_cancel.setText("Ok");
            tv_ok.setVisibility(View.GONE);
        }
        title.setText(upper);
        sub_title.setText(code);
        tv_sub_part.setText(sub);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the device's default locale and time zone; the pattern combines 24-hour HH with an
     * AM/PM marker.
     */
    public String currentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy / HH:mm a");
        String formattedDate = df.format(c.getTime());
        return formattedDate;

    }

    /**
     * Fetch SPLIT INFO FROM DATA BASE WITH RESPECT TO INVOICE_NO
     *
     * @param invoice_no - Invoice No
     * @return SPLIT LIST FROM DATABASE
     */
    private ArrayList<SplitSetter> fetchSplitList(String invoice_no) {
        ArrayList<SplitSetter> splitSetters;
        try {
            splitSetters = (ArrayList<SplitSetter>) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "transaction_no=?", new String[]{"" + invoice_no}, null, null, null, null);
        } catch (Exception e) {
            splitSetters = new ArrayList<>();
        }
        return splitSetters;
    }

    /**
     * Fetch Invoice INFO FROM DATA BASE WITH RESPECT TO INVOICE_NO
     *
     * @param invoice_no - Invoice No
     * @return Invoice LIST FROM DATABASE
     */
    private ArrayList<TaxInvoiceItemSetter> fetchInvoiceList(String invoice_no) {
        ArrayList<TaxInvoiceItemSetter> taxInvoiceItemSetters = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT, null, "transaction_no=?", new String[]{"" + invoice_no}, null, null, null, null);
        return taxInvoiceItemSetters;
    }

    /**
     * Retrieve Addon Item list from Database.
     *
     * @param itemSetter Parent Item for which Child Items will be taken.
     * @return ArrayList<TaxInvoiceItemSetter> containing Children Item List.
     */
    private ArrayList<TaxInvoiceItemSetter> getAddOnInvoice(TaxInvoiceItemSetter itemSetter) {
        ArrayList<TaxInvoiceItemSetter> itemSetters = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON_INVOICE, null,
                "transaction_no=? AND group_item_id=?", new String[]{itemSetter.getTransactionNo(), "" + itemSetter.getGroupId()}, null, null, null, null);
        return itemSetters;
    }

    /**
     * Writes the merchant receipt text to a fixed receipt.pdf under /appos, overwriting it each
     * time. When DECLINED appears more than once, the first occurrence is removed. The path is
     * returned even if writing failed.
     */
    public String createandDisplayPdf(String text, String transactionNo, boolean isSplitData) {
        Document doc = new Document();
        String fileName = "receipt.pdf";
        if (text.contains("DECLINED")) {
            String findStr = "DECLINED";
            int lastIndex = 0;
            int count = 0;

            while (lastIndex != -1) {

                lastIndex = text.indexOf(findStr, lastIndex);

                if (lastIndex != -1) {
                    count++;
                    lastIndex += findStr.length();
                }
            }

            if (count > 1) {
                text = text.replaceFirst(findStr, "");
            }

        }
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, "receipt.pdf");
            FileOutputStream fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            Paragraph p1 = new Paragraph(text);

            doc.add(p1);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/" + fileName;
    }

    /*
        Registering receiver for print-performed broadcasts
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the local print dialog is closed by a print-performed broadcast
        // only while the activity is started.
        registerReceiver(historyReceiver, filter);
    }


    /*
        Unregistering receiver for print-performed broadcasts
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(historyReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate; this receiver lives for the whole activity.
        unregisterReceiver(receiver);
    }

    /**
     * Routes every network reply by its tag. A token reply continues the request named in
     * callerAPI. A gateway print request starts status polling, and the poll repeats until it
     * reports success or the spinner is closed. Any other tag is treated as the till transaction
     * list. Exceptions are logged only.
     */
    @Override
    public void onTaskCompleted(String successResponse, String TAG) throws Exception {
        try {
            switch (TAG) {

                case "AuthToken": {

                    Log.v("TOKENRESPONSE", "Auth token response received");
                    JSONObject responce = new JSONObject(successResponse);
                    // A non-empty access_token is stored and used by whichever gateway call
                    // callerAPI names. A reply whose error is server_error asks for a token again
                    // with the same caller, and any other reply ends the chain silently.
                    if (responce.has("access_token") && !responce.optString("access_token").equals("")) {
                        mPreferences.setauthToken(responce.optString("access_token"));
                        Log.v("TOKENRESPONSE", callerAPI);
                        switch (callerAPI) {
                            case "callPOSRequestAPI_Token":
                                callPOSRequestAPI(printEmailBody);
                                break;
                            case "callPOSRequestStatusAPI_Token":
                                String request_id = mPreferences.getString("request_id");
                                callPOSRequestStatusAPI(request_id);
                                break;
                        }
                    } else if (responce.has("error") && responce.optString("error").equals("server_error")) {
                        callAuthToken(callerAPI);
                    }
                    break;
                }
                case "https://liveone.terminal-gateway.example/api/v1/pos/requestTerminal":

                    JSONObject sucesss = new JSONObject(successResponse);
                    // Either "true" or "TRADE_SUCCESS" counts as accepted; the reference and
                    // request ids are saved before the status poll starts.
                    if ((sucesss.optString("status").equalsIgnoreCase("true")) || (sucesss.optString("status").equalsIgnoreCase("TRADE_SUCCESS"))) {

                        mPreferences.putString("reference_id", sucesss.optString("reference_id"));
                        request_id = sucesss.optString("requestId");
                        mPreferences.putString("request_id", request_id);
                        Log.v("SERVERRESPONSE", sucesss.optString("status"));
                        openProgressDialog();
                        callAuthToken("callPOSRequestStatusAPI_Token");

                    } else {

                        Toast.makeText(this, "Either device is offline or it is not registered with the myposmate server",
                                Toast.LENGTH_LONG).show();

                    }

                    break;
                case "https://liveone.terminal-gateway.example/api/v1/pos/updateTerminalRequest":
                    Log.v("TOKENRESPONSE", "Status " + successResponse);
                    try {

                        JSONObject response = new JSONObject(successResponse);
                        // Success needs a boolean-true status; otherwise a new token and status
                        // poll follow, as long as the print spinner is still showing.
                        if (response.has("status") && response.optBoolean("status")) {

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            Toast.makeText(this, "Print Successful", Toast.LENGTH_LONG).show();

                        } else {
                            // Poll the request status again while the print dialog is still open
                            if (progress != null && progress.isShowing())
                                callAuthToken("callPOSRequestStatusAPI_Token");
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        Toast.makeText(this, "Unable to perform print, please check MyPOSMate Terminal connection", Toast.LENGTH_LONG).show();

                    }

                    break;

                default:

                    // A null or empty reply skips the reload, leaving the processing view up and
                    // no list built.
                    if (successResponse != null && !successResponse.equalsIgnoreCase("")) {

                        JSONObject object = new JSONObject(successResponse);
                        if (object.has("status")) {

                            if (object.optString("status").equalsIgnoreCase("true")) {

                                parseTransactions(object);

                            } else {
                                // A failed fetch clears three tables, so the reload below shows an
                                // empty list. parseTransactions also clears AddOn_Invoice_List.
                                databaseHelper.deleteTableData("Transactions");
                                databaseHelper.deleteTableData("Invoice_List");
                                databaseHelper.deleteTableData("split");
                                Toast.makeText(HistoryActivity.this, "" + object.optString("errorMsg"), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(HistoryActivity.this, "" + object.optString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }

                        try {
                            // The list is always rebuilt from the database after a non-empty
                            // reply, whatever its status.
                            intitializeVariables();

                            initUI();

                            findViewById(R.id.tv_process).setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background check of a Star printer: shows "Communicating..." before the call and asks
     * Communication.retrieveStatus using the port name and settings from preferences, with a
     * timeout argument of 10000. A null or offline status opens the single-button error dialog.
     */
    public class DeviceStatus extends AsyncTask<Void, Void, StarPrinterStatus> {
        String val = "";

        public DeviceStatus(Context mContext, String val) {
            this.mContext = mContext;
            this.val = val;
            // Assigns this task's own mPreferences field, which hides the activity's field of the
            // same name inside the task.
            mPreferences = new Preferences().getInstance(mContext);
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Communicating...");
            mProgressDialog.setProgressStyle(
                    ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
        }

        /**
         * Although declared after the constructor, these null initializers run before the
         * constructor body, so the values set there are not overwritten.
         */
        Context mContext = null;
        Preferences mPreferences = null;
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected StarPrinterStatus doInBackground(Void... params) {
            StarPrinterStatus statusResult;

            statusResult = Communication.retrieveStatus(
                    mPreferences.getPortName(),
                    mPreferences.getPortSettings(),
                    10000,
                    mContext
            );

            return statusResult;
        }

        @Override
        protected void onPostExecute(StarPrinterStatus status) {
            if (null != mProgressDialog)
                mProgressDialog.dismiss();

            if (status != null) {
                if (status.offline) {
                    errDialog("Connection error", "Printer is offline", "Please connect your printer.", null);
                }
            } else {
                errDialog("Connection error", "Printer is offline", "Please connect your printer.", null);
            }
        }
    }

    /**
     * The tag is both the URL path appended to the base URL and the key onTaskCompleted routes on.
     * Only getByTillId adds parameters (user, store and till ids); any other tag posts an empty
     * map.
     */
    public void callService(String TAG) {
        HashMap<String, String> hashMap = new HashMap<>();
        String deviceUrl = "";

        deviceUrl = WSConstants._BASE_URL + TAG;
        switch (TAG) {
            case "payment/getByTillId":

                // Parameters for fetching this till's transactions
                hashMap.put("user_id", mPreferences.getString("user_id"));
                hashMap.put("store_id", "" + mPreferences.getInt("store_id"));
                hashMap.put("till_id", "" + mPreferences.getString("TILL_NO"));
                Log.v("PAY_QR", mPreferences.getString("user_id") + " " + mPreferences.getInt("store_id") + " " + mPreferences.getString("TILL_NO"));
                break;
        }
        new OkHttpHandler(HistoryActivity.this, HistoryActivity.this,
                hashMap, TAG).execute(deviceUrl);
    }

    /**
     * Replace-all import: all four tables are cleared first, then every transaction, its items and
     * its splits are inserted. A failure partway leaves the tables with only what was inserted
     * before it.
     */
    private void parseTransactions(JSONObject object) {

        try {

            JSONArray txnList = object.getJSONObject("respData").getJSONArray("txn_list");

            databaseHelper.deleteTableData("Transactions");
            databaseHelper.deleteTableData("Invoice_List");
            databaseHelper.deleteTableData("split");
            databaseHelper.deleteTableData("AddOn_Invoice_List");

            // Insert transactions from the last entry to the first
            for (int i = txnList.length() - 1; i >= 0; i--) {

                JSONObject txnObj = txnList.getJSONObject(i);
                JSONObject txnDetailsObj = txnObj.getJSONObject("transaction_details");

                // Every numeric field is parsed in its own try, so one bad value keeps only that
                // field at 0 and does not drop the transaction.
                int orderNo = 0, transactionMode = 0, countryCode = 0;
                double totalGst = 0.0, paybleAmt = 0.0, exclGst = 0.0, grandTotal = 0.0, totalDis = 0.0;
                String transaction_id = "", tenderAmtStr = "0",
                        changeAmtStr1 = "0";
                String channel = "";
                try {
                    orderNo = Integer.parseInt(txnDetailsObj.optString("order_id", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    transactionMode = Integer.parseInt(txnDetailsObj.optString("payment_method", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    transaction_id = txnDetailsObj.optString("txn_no", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    countryCode = Integer.parseInt(txnDetailsObj.optString("country", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    paybleAmt = Double.parseDouble(txnDetailsObj.optString("paid_amt", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    totalGst = Double.parseDouble(txnDetailsObj.optString("total_gst_amt", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    exclGst = Double.parseDouble(txnDetailsObj.optString("exc_gst_amt", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    grandTotal = Double.parseDouble(txnDetailsObj.optString("total_amt", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    totalDis = Double.parseDouble(txnDetailsObj.optString("total_discount_amt", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    channel = txnDetailsObj.optString("channel", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optString returns its "" default when the key is missing, so the "0" starting
                // values are replaced by "" in that case.
                try {
                    tenderAmtStr = txnDetailsObj.optString("amount_tender", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    changeAmtStr1 = txnDetailsObj.optString("change_amount", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TransactionItemSetter transactionItemSetter = new TransactionItemSetter();


                transactionItemSetter.setOrderNo(orderNo);
                transactionItemSetter.setChannel(channel);
                transactionItemSetter.setChangeAmt(changeAmtStr1);
                transactionItemSetter.setTenderAmt(tenderAmtStr);
                transactionItemSetter.setTransactionMode(transactionMode);
                transactionItemSetter.setGatewayRefNo(txnDetailsObj.optString("gateway_ref_no"));
                transactionItemSetter.setPosmateIncrementId(txnDetailsObj.optString("increment_id"));
                transactionItemSetter.setDate(txnDetailsObj.optString("txn_time"));
                transactionItemSetter.setTime(txnDetailsObj.optString("txn_date"));
                transactionItemSetter.setRoundOffAmt(txnDetailsObj.optString("roundOffAmt"));
                transactionItemSetter.setTransactionNo(transaction_id);
                transactionItemSetter.setTransactionStatus(txnDetailsObj.optString("txn_status"));
                transactionItemSetter.setTipAmount(txnDetailsObj.optString("total_tip"));
                transactionItemSetter.setPaidAmount(paybleAmt);
                transactionItemSetter.setGst(totalGst);
                transactionItemSetter.setExcGst(exclGst);
                transactionItemSetter.setTotalAmount(grandTotal);
                transactionItemSetter.setCountryCode(countryCode);
                transactionItemSetter.setEmailBody(txnDetailsObj.optString("txn_customer_receipt"));
                transactionItemSetter.setReceiptBody(txnDetailsObj.optString("txn_merchant_receipt"));
                transactionItemSetter.setCompanyName(txnDetailsObj.optString("company_name"));
                transactionItemSetter.setGstNo(txnDetailsObj.optString("gst_no"));
                transactionItemSetter.setDiscountAmt(totalDis);
                // Imported rows are marked done, processed and synced.
                transactionItemSetter.setTransactionDone(true);
                transactionItemSetter.setTransactionProcessed(true);
                transactionItemSetter.setSynced(true);

                try {
                    // A missing split_items makes optJSONArray return null and the call throws
                    // into this catch, so the transaction stays unsplit. A non-empty array marks
                    // it split with paid amount equal to the total.
                    if (txnObj.optJSONArray("split_items").length() > 0) {
                        transactionItemSetter.setSplitPerformed(true);
                        transactionItemSetter.setPaidAmount(grandTotal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The transaction row is inserted before its items and splits.
                databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);

                JSONArray invoiceItemsList = txnObj.optJSONArray("invoice_items");
                // A transaction without invoice_items is stored with no items.
                if (invoiceItemsList == null)
                    invoiceItemsList = new JSONArray();
                for (int j = 0; j < invoiceItemsList.length(); j++) {

                    JSONObject invoiceObj = invoiceItemsList.getJSONObject(j);
                    // Both GST values default to 0 when missing or non-numeric.
                    double itemGstPart = 0.0, regualrRate = 0.0;
                    try {
                        itemGstPart = Double.parseDouble(invoiceObj.optString("gst_part", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        regualrRate = Double.parseDouble(invoiceObj.optString("gst_rate", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TaxInvoiceItemSetter itemModelSetter = new TaxInvoiceItemSetter();
                    // If product_id or group_id is not an integer, the rest of this block is
                    // skipped and isAddOn keeps its default, which decides the table used below.
                    try {
                        itemModelSetter.setProductId(Integer.parseInt(invoiceObj.optString("product_id", "0")));
                        itemModelSetter.setGroupId(Integer.parseInt(invoiceObj.optString("group_id", "0")));
                        itemModelSetter.setAddOn(invoiceObj.optString("isAddOn").equals("1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemModelSetter.setmItemName(invoiceObj.optString("item_name"));
                    itemModelSetter.setmItemDescription(invoiceObj.optString("item_desc"));
                    itemModelSetter.setEach(invoiceObj.optString("unit_cost"));
                    itemModelSetter.setmQuantity(invoiceObj.optString("quantity"));
                    itemModelSetter.setCategoryName(invoiceObj.optString("category_name"));
                    itemModelSetter.setCategoryColor(invoiceObj.optString("category_color"));
                    itemModelSetter.setmGstTotal(invoiceObj.optString("gst_total"));
                    itemModelSetter.setGstPart(itemGstPart);
                    itemModelSetter.setmUnitCost(invoiceObj.optString("non_gst_price"));
                    itemModelSetter.setGstRate(regualrRate);
                    itemModelSetter.setGstEnabled(invoiceObj.optString("gst_status").equals("1"));

                    itemModelSetter.setTransactionNo(transaction_id);

                    itemModelSetter.setUnitName(invoiceObj.optString("unit_name"));
                    itemModelSetter.setmTotal(invoiceObj.optString("total_amt"));
                    // Parent items go to the invoice table read by fetchInvoiceList; add-ons go to
                    // the table read by getAddOnInvoice through the shared group id.
                    if (!itemModelSetter.isAddOn())
                        databaseHelper.insertData(itemModelSetter, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT);
                    else
                        databaseHelper.insertData(itemModelSetter, DatabaseHelper.ModelType.INSERT_ADDON_INVOICE);

                }

                // If split_items is present but not an array, optJSONArray returns null and the
                // loop throws into the method's outer catch, which ends the import of any
                // remaining entries.
                if (txnObj.has("split_items")) {

                    JSONArray splitItemArr = txnObj.optJSONArray("split_items");
                    for (int j = 0; j < splitItemArr.length(); j++) {

                        JSONObject obj = splitItemArr.getJSONObject(j);

                        SplitSetter splitSetter = new SplitSetter();
                        // Each numeric field is parsed on its own, as for the transaction above, so
                        // a non-numeric split_id, split_amount or tip_amount keeps its default of 0.
                        try {
                            splitSetter.setId(Integer.parseInt(obj.optString("split_id", "0")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        splitSetter.setTransactionNo(obj.optString("txn_no"));
                        splitSetter.setFix(obj.optString("is_fix").equals("1"));
                        splitSetter.setPaid(obj.optString("is_paid").equals("1"));
                        try {
                            splitSetter.setSplitAmt(Double.parseDouble(obj.optString("split_amount", "0")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            splitSetter.setTipAmt(Double.parseDouble(obj.optString("tip_amount", "0")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        splitSetter.setTransactionMode(obj.optString("mode"));
                        // The split rows take the gateway reference and increment id from the
                        // parent transaction's details, not from the split object.
                        splitSetter.setGatewayRefNo(txnDetailsObj.optString("gateway_ref_no"));
                        splitSetter.setPosmateIncrementId(txnDetailsObj.optString("increment_id"));
                        splitSetter.setRoundOffAmt(obj.optString("roundOffAmt"));
                        splitSetter.setChannel(obj.optString("channel", ""));
                        splitSetter.setTenderAmt(obj.optString("amont_tender", ""));
                        splitSetter.setChangeAmt(obj.optString("change_amount", ""));
                        // Each split is stored with SPLIT_EDIT; fetchSplitList later reads these
                        // rows back by transaction number.
                        databaseHelper.insertData(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);

                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the mode label shown in the list. Mode 1 also checks the status: an exact CANCELLED in
     * any case, then any status containing DECLINED in capitals, otherwise the terminal label.
     * Modes 10 and 13 use the title resource plus channel, and unlisted modes such as 0 leave the
     * label unset.
     */
    private void updateMode(TransactionItemSetter transactionItemSetter) {

        switch (transactionItemSetter.getTransactionMode()) {

            case 1:
                if (transactionItemSetter.getTransactionStatus() != null) {
                    if (transactionItemSetter.getTransactionStatus().equalsIgnoreCase("CANCELLED")) {
                        transactionItemSetter.setTxnModeValue("CANCELLED");
                    } else if (transactionItemSetter.getTransactionStatus().contains("DECLINED")) {
                        transactionItemSetter.setTxnModeValue("DECLINED");
                    } else
                        transactionItemSetter.setTxnModeValue("SMARTPAY-TERMINAL");
                } else
                    transactionItemSetter.setTxnModeValue("SMARTPAY-TERMINAL");
                break;
            case 2:
                transactionItemSetter.setTxnModeValue("CASH");
                break;
            case 3:
                transactionItemSetter.setTxnModeValue("EMAIL");
                break;
            case 4:
                transactionItemSetter.setTxnModeValue("PRINT");
                break;
            case 10:
            case 13:
                transactionItemSetter.setTxnModeValue(getString(R.string.myposmate_title) + transactionItemSetter.getChannel());
                break;
            case 11:
                transactionItemSetter.setTxnModeValue("SMARTPAY-QR");
                break;
            case 12:
                transactionItemSetter.setTxnModeValue("MINT PAYMENTS");
                break;
            case 20:
                transactionItemSetter.setTxnModeValue("PAYTM");
                break;
        }

    }


    /**
     * Listens for the print-performed broadcast and closes the "Processing..." dialog opened by
     * the local print route. An intent without an action throws and is logged.
     */
    public class HistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent != null) {
                    if (intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_PRINT_PERFORMED)) {

                        showProgress(false, "");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On DISMISS it closes the sync spinner and reloads the list, from the server with a network
     * or else from the database. This is how the wait started in onCreate ends. A null spinner is
     * caught and the reload still runs.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {

                    if (intent.getAction().equalsIgnoreCase("DISMISS")) {

                        try {
                            progress.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (((MainApplication) getApplication()).haveNetworkConnection()) {

                            callService("payment/getByTillId");
                        } else {

                            intitializeVariables();

                            initUI();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Printer state listener stub that reports finish and out-of-paper events as toasts.
     */
    private class PrinterCallback extends AidlPrinterStateChangeListener.Stub {

        @Override
        public void onPrintError(int arg0) throws RemoteException {
            Toast.makeText(HistoryActivity.this, arg0, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintFinish() throws RemoteException {
            Toast.makeText(HistoryActivity.this, "Printing finished", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            Toast.makeText(HistoryActivity.this, "Out of paper", Toast.LENGTH_SHORT).show();
        }
    }
}
