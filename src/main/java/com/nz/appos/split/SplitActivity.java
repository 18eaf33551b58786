/*
 * Runs the split-payment screen for one invoice. It loads that invoice's TransactionItemSetter
 * using the InvoiceNo extra, hosts SplitFragment, and takes each share through one of several
 * payment paths: a card or QR terminal call, signed terminal-gateway requests with status polling,
 * an external payment app started for a result, a gateway or locally generated QR dialog, or a
 * card SDK session. Successful payments reach showDialog or callDialog, which pass the result to
 * performTransactionResult; that method updates the setter and the bundle given through setData,
 * builds text and PDF receipts, offers email or print, and saves the invoice when the last share
 * is done. Every network reply returns to onTaskCompleted keyed by a tag, and gateway calls first
 * pass through callAuthToken, whose callerAPI field names the step to run once a token arrives.
 * Setting POSMATE_MODE to 0 stops transaction-detail polling, while isCanceled stops
 * request-status polling.
 */
package com.nz.appos.split;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.util.LogUtil;
import com.google.zxing.WriterException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.cyvenia.mintegrate.core.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.SideDrawerSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.ProcessDialogFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.smartconnect.SmartApiCall;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.EaseFileStorage;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.printer.PrintReceipt;
import com.nz.appos.webservice.AppConstants;
import com.nz.appos.webservice.MD5Class;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.bratevel.pdfgenerator.GenerateInvoice;
import com.bratevel.pdfgenerator.Invoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>SplitActivity</h1>
 * <p>
 * <b>This class is used to maintain the split payments behavior</b>
 * </p>
 */


public class SplitActivity extends FragmentActivity implements OnClickListener,
        OnTaskCompleted {

    private FragmentManager fragmentManager;
    private ImageView imgBack;
    private FrameLayout backFrameLayout;
    /**
     * The invoice row loaded in initialize. Every payment result mutates it, and
     * saveTransactionDetails writes it back through the TRANSACTIONS_UPDATE path.
     */
    private TransactionItemSetter transactionItemSetter;
    private Preferences preferences;
    private SideDrawerSetter drawerSetter;
    /**
     * The intent of the payment in flight, set by each payment entry method. callDialog,
     * sendBroadcast_ and sendBroadcastPaytm read it later from callbacks. errDialog changes its
     * button layout depending on whether this is still null.
     */
    private Intent intent = null;
    /**
     * Replaced in initialize by the InvoiceNo extra. The value also keys the split rows and the
     * transaction lookup.
     */
    private String invoiceNo = "0";
    private int payMode;
    /**
     * Per-share result bundle handed in through setData. performTransactionResult, showDialog and
     * both generateReceipt methods read or write it without a null check, so a non-null bundle
     * must be set before a payment result is handled; pressing back with no back stack sets it to
     * null.
     */
    private Bundle bundle;
    /**
     * Invoice-wide figures shared statically with other classes. initialize sets them from the
     * stored transaction, generateReceipt uses total and currentPaid to work out the outstanding
     * amount, and onDestroy resets them to zero because statics outlive the activity.
     */
    public static double total = 0.00, currentTip = 0.0,currentPaid = 0.00;
    /**
     * Print-progress dialog from openProgressDialog. While it is showing, a failed
     * updateTerminalRequest reply triggers another status poll, so dismissing it ends that loop.
     */
    private ProgressDialog progress = null;
    Intent intentService;

    private final int PAYMENT_MODE = 2;
    /**
     * request_id returned by the gateway print request and passed to callPOSRequestStatusAPI after
     * the token step.
     */
    private String request_id = "";
    /**
     * Shared spinner created in initialize. showProgress, the gateway polling methods and
     * callPayTmTxnAPI all reuse it, and each polling method reassigns its CANCEL button, so the
     * last caller decides what cancel does.
     */
    private ProgressDialog progressDialog = null;
    /**
     * receiptText, amountTip and resultText are refilled from each terminal reply in OnResponse.
     * amountTip is also copied into the intent as TIP by the gateway and QR entry methods.
     */
    private String receiptText = "";
    private String amountTip = "0.00";
    private String resultText = "";
    private DatabaseHelper databaseHelper;
    private Dialog dialog;
    private DecimalFormat decimalFormat, invoiceNoFormat;
    private int typeIndex;
    /**
     * Set once the merchant receipt has been composed for a signature or email-all reply. It stops
     * a later signature reply from composing it again.
     */
    private boolean merchantCalled;
    private Spinner spinner;
    private EditText barCode, qrCode;
    private String barStr, qrStr, codeStr;
    /**
     * When true, a signature result is forwarded as a FILTER_CAPTURE_SIGNATURE broadcast instead
     * of composing a receipt, and onDestroy leaves OnResponse registered.
     */
    private boolean signActivityOpened;
    private Receiver receiver;
    /**
     * Name of the step that the AuthToken reply in onTaskCompleted runs next. Each callAuthToken
     * overwrites it, so only one step can be pending at a time.
     */
    private String callerAPI = "";
    private double purchaseAmount = 0.0;
    private boolean wechatScan = false;
    ProcessDialogFragment processDialogFragment;

    // posmate api inc
    private int POSMATE_MODE = 0;
    /**
     * Payment intent kept for callPosmateLandi when the external payment app is absent and the
     * flow must first fetch a token.
     */
    private Intent landIntent;
    /**
     * Copies of the last receipt choice made in sendEmailOrPrint or sendCustEmailOrPrint. Receiver
     * uses them to reopen the choice or the result dialog after a print broadcast, then clears all
     * five.
     */
    String emailBody = "",  merchantReceiptFile = "", status = "", merchantReceipt = "", transactionId = "";

    // Handles the EFTPOS terminal responses delivered through the local broadcast
    private final BroadcastReceiver OnResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainActivity", "Broadcast Receiver... OnResponse");
            // responseMsg carries the terminal's JSON. A missing or malformed string throws
            // JSONException, which is only logged at the end, so nothing is shown.
            String EFTPOSResult = intent.getStringExtra("responseMsg");
            Log.d("MainActivity", "Result: " + EFTPOSResult);
            try {
                JSONObject jsonObj = new JSONObject(EFTPOSResult);
                // Status probes only report the terminal ID and state, or the failure text. They
                // never reach the payment-result handling below.
                if (jsonObj.optString("Function").equalsIgnoreCase("Terminal.GetStatus")) {
                    showProgress(false, "");
                    if (jsonObj.optString("Result").equalsIgnoreCase("OK"))
                        errDialog("Terminal status", "Terminal ID: " + jsonObj.optString("TerminalID"),
                                "Status: " + jsonObj.optString("Status"));
                    else
                        errDialog("Terminal status", jsonObj.optString("Result"),
                                "Please re-check terminal IP configuration and network connectivity.");
                } else {
                    // Reset first so that a reply without a receipt or tip does not reuse values
                    // from the previous reply.
                    receiptText = "";
                    amountTip = "0.00";
                    // AmountTip arrives as a cents string. A string of two or fewer characters is
                    // prefixed with "00.", so "45" becomes "00.45". Longer strings get a dot
                    // before the last two digits, so "1250" becomes "12.50".
                    if (jsonObj.has("AmountTip")) {
                        String tip = jsonObj.optString("AmountTip");
                        if (tip != null && !tip.equalsIgnoreCase("")) {
                            if (tip.trim().equalsIgnoreCase("0")) {
                                amountTip = "0.00";
                            } else if (tip.trim().length() <= 2) {
                                amountTip = "00." + tip;
                            } else {
                                String part1 = tip.substring(0, tip.length() - 2);
                                String part2 = tip.substring(tip.length() - 2);
                                amountTip = part1 + "." + part2;
                                Toast.makeText(context, "" + amountTip, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        amountTip = "0.00";
                    }
                    if (jsonObj.has("Receipt"))
                        receiptText = jsonObj.optString("Receipt");
                    String result = jsonObj.optString("TransactionResult");
                    showProgress(false, "");
                    if (!result.equalsIgnoreCase("")) {
                        // Only accepted or declined results carry a receipt to process. CANCELLED
                        // and other results are handled in the branches below.
                        if (result.equalsIgnoreCase("OK-ACCEPTED") || result.equalsIgnoreCase("OK-DECLINED")) {
                            if (jsonObj.has("ResultText")) {
                                resultText = jsonObj.optString("ResultText");
                                if (resultText.contains("DECLINED")) {
                                    // A multi-line declined text keeps its first two lines.
                                    // "DECLINED\nINSUFFICIENT FUNDS" becomes "DECLINED
                                    // INSUFFICIENT FUNDS", while two identical lines collapse to
                                    // one. Splitting with -1 guarantees index 1 exists once a
                                    // newline is present.
                                    if (resultText.contains("\n")) {
                                        String[] results = resultText.split("\n", -1);
                                        resultText = results[1];
                                        if (!results[0].equalsIgnoreCase(results[1]))
                                            resultText = results[0] + " " + results[1];
                                        else
                                            resultText = results[0];
                                    } else if (!resultText.contains("SIGNATURE")) {
                                        resultText = resultText.trim();
                                    }
                                }
                            } else if (jsonObj.has("Result")) {
                                // Replies without ResultText but with Result get a "-S800" label.
                                // composeMerchantReceipt maps any "-S800" status to "OK", and
                                // callDialog splits it at the dash.
                                if (result.equalsIgnoreCase("OK-ACCEPTED"))
                                    resultText = "ACCEPTED-S800";
                                else if (result.equalsIgnoreCase("OK-DECLINED"))
                                    resultText = "DECLINED-S800";
                                else if (result.equalsIgnoreCase("CANCELLED"))
                                    resultText = "CANCELLED-S800";
                            } else {
                                resultText = jsonObj.optString("Result");
                            }
                            // Signature receipts take one of two paths. If the signature screen is
                            // open, the result goes to it; otherwise the merchant copy is composed
                            // once, guarded by merchantCalled.
                            if (jsonObj.optString("ResultText").contains("SIGNATURE")) {
                                if (signActivityOpened) {
                                    Intent intent1 = new Intent();
                                    intent1.setAction(ConstantValue.FILTER_CAPTURE_SIGNATURE);
                                    intent1.putExtra("Receipt", receiptText);
                                    intent1.putExtra("ResultText", resultText);
                                    sendBroadcast(intent1);
                                    signActivityOpened = false;
                                } else if (!merchantCalled) {
                                    merchantCalled = true;
                                    composeMerchantReceipt(receiptText, resultText.trim(), "");
                                }
                            } else if (drawerSetter.isEmailAllReceipts()) {
                                merchantCalled = true;
                                composeMerchantReceipt(receiptText, resultText.trim(), "");
                            } else {
                                callDialog(resultText.trim(), receiptText, "");
                            }
                        } else if (result.equalsIgnoreCase("CANCELLED")) {
                            // A cancelled sale still composes a merchant copy, with no receipt
                            // text. composeMerchantReceipt then skips the PDF and emails or offers
                            // print with only the status.
                            merchantCalled = true;
                            if (jsonObj.has("Result"))
                                resultText = "CANCELLED-S800";
                            else
                                resultText = result;
                            composeMerchantReceipt("", resultText, "");
                        } else if (jsonObj.has("Receipt")) {
                            callDialog(result.trim(), receiptText, "");
                        }
                    } else {
                        // An empty TransactionResult with Result "OK" is treated as a receipt-only
                        // reply. Any other empty result shows an error, whose text points at
                        // terminal connectivity when ResultText is present.
                        String title = "Error";
                        String message = "Error in transaction";
                        if (jsonObj.optString("Result").equalsIgnoreCase("OK")) {
                            composeMerchantReceipt(jsonObj.optString("Receipt"), "OK", "");
                        } else {
                            if (jsonObj.has("Result"))
                                title = jsonObj.optString("Result");
                            if (jsonObj.has("ResultText"))
                                message = "Please re-check terminal IP configuration and network connectivity.";
                            errDialog(title, message, "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This removes the title bar in activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This will make the Activity fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_split);
        // OnResponse listens on the local "OnResponse" action. It is registered before initialize
        // so a terminal reply arriving during setup is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                OnResponse, new IntentFilter("OnResponse"));
        // initialize loads the invoice and attaches SplitFragment before initUI and initListener
        // look up views and attach the back-button listener.
        initialize();
        initUI();
        initListener();
    }

    public void callAuthToken(String callapii) {
        // The AuthToken reply in onTaskCompleted stores the new token and switches on callerAPI to
        // run this step. A "server_error" reply retries with the same name.
        callerAPI = callapii;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("grant_type", "client_credentials");
        new OkHttpHandler(this, this, hashMap, "AuthToken").execute(AppConstants.AUTH);

    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    /**
     * The mode the whole invoice is paid by, as one share (intent extra TRANS_MODE); 5 when the bill
     * is split.
     */
    public int getPayMode() {
        return payMode;
    }

    private void initialize() {

        MainApplication mainApplication = (MainApplication) getApplicationContext();
        decimalFormat = mainApplication.getDecimalFormat();
        // The empty pattern leaves invoiceNoFormat with default DecimalFormat settings.
        invoiceNoFormat = new DecimalFormat("");
        preferences = new Preferences().getInstance(this);
        databaseHelper = mainApplication.getDatabaseHelper();
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.FILTER_ALIPAY_SPLIT);
        intentFilter.addAction(ConstantValue.FILTER_WECHAT_SPLIT);
        intentFilter.addAction("POSMATE_TXN_SPLIT");
        intentFilter.addAction("PAYTM_TXN_SPLIT");
        intentFilter.addAction(ConstantValue.FILTER_PRINT_PERFORMED);
        // The receiver is registered not exported, so only this app's broadcasts reach it.
        // sendBroadcast_ and sendBroadcastPaytm set the package name for this reason.
        registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        invoiceNo = getIntent().getStringExtra("InvoiceNo");
        // TRANS_MODE defaults to 5, the split mode. performTransactionResult marks the invoice as
        // split only when payMode is 5.
        payMode = getIntent().getIntExtra("TRANS_MODE", 5);
        // Needs invoiceNo and databaseHelper set above. Any exception here aborts onCreate before
        // the fragment is attached.
        transactionItemSetter = fetchTransaction();
        Log.v("INVOICE_NUM",""+transactionItemSetter.isTransactionDone());
        // Drawer settings are read from a stored object file. When the file is absent, a default
        // SideDrawerSetter is used so the email-all and email-address checks still work.
        drawerSetter = (SideDrawerSetter) EaseFileStorage.readObjectFile(this, ConstantValue.DRAWER_FILE);
        if (drawerSetter == null) {
            drawerSetter = new SideDrawerSetter();
        }
        total = transactionItemSetter.getTotalAmount();
        // Both amounts are stored as strings. Double.parseDouble throws on null or non-numeric
        // text, which would stop initialize at this point.
        currentPaid = Double.parseDouble(transactionItemSetter.getCurrentPaidAmt());
        currentTip = Double.parseDouble(transactionItemSetter.getCurrentTipAmt());
        initializeSmartPay();
        fragmentManager = getSupportFragmentManager();
        SplitFragment fragment = new SplitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // SplitFragment replaces the container without a back-stack entry, so back-stack counts in
        // onClick and onBackPressed only reflect fragments the fragment itself adds.
        callFragment("splitting_user", fragment);
        // The shared spinner is created here and only reconfigured later. showProgress and the
        // polling methods rely on it being non-null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");

    }


    private TransactionItemSetter fetchTransaction() {

        ArrayList<TransactionItemSetter> transactionItemSetters = (ArrayList<TransactionItemSetter>)
                databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null,
                        "transaction_no=?", new String[]{invoiceNo}, null, null, null, null);
        // When no row matches the invoice number, a new empty setter is returned, so callers never
        // get null.
        if (transactionItemSetters.size() == 0)
            return new TransactionItemSetter();
        else
            return transactionItemSetters.get(0);

    }

    private void saveTransactionDetails () {

        // The synced flag is set to false on every write, replacing any value the caller set just
        // before.
        transactionItemSetter.setSynced(false);
        Log.v("PAY_QR","SAving"+transactionItemSetter.getTransactionMode());
        databaseHelper.insertData(transactionItemSetter,
                DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);

    }

    private void initUI() {

        imgBack = (ImageView) findViewById(R.id.imgBack);
        backFrameLayout = (FrameLayout) findViewById(R.id.backframelayout);

    }

    private void initListener() {

        imgBack.setOnClickListener(this);

    }

    private void callFragment(String fragName, Fragment fragment) {

        FragmentTransaction mFragmentTransaction = fragmentManager
                .beginTransaction();
        // replace() drops any fragment already in the container, and commit() runs asynchronously
        // after this method returns.
        mFragmentTransaction.replace(R.id.fragmentContainer, fragment,
                fragName);
        mFragmentTransaction.commit();

    }

    public void CompletePurchase (Intent intent) {

        try {
            // Builds the amount in cents for the terminal API. The format uses a US dot, exactly
            // two decimals and rounds down, and the dot is then removed. For example, 12.345
            // formats to "12.34" and is sent as "1234"; 0.5 formats to ".50" and is sent as "50".
            DecimalFormat twoDForm = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
            twoDForm.setMinimumFractionDigits(2);
            twoDForm.setRoundingMode(RoundingMode.DOWN);


            double total = intent.getDoubleExtra("TOTAL", 0.0);
            // The purchase amount and intent are kept so later terminal callbacks can finalise
            // this share. TRANS_MODE 1 means a card purchase; any other value sends a QR purchase.
            purchaseAmount = total;
            this.intent = intent;
            int mode = intent.getIntExtra("TRANS_MODE", 1);

            callPayApi(twoDForm.format(total).replace(".", "")
                    , mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // posmate pay
    public void callPosmateLandi(Intent intent) {

        // Mode 3 makes parsePosmateTxnResponse and the polling dialogs follow the terminal-request
        // path.
        POSMATE_MODE = 3;
        Log.v("PAY_QR","posmatelandi");
        Log.v("TOKENRESPONSE","posmateLandi");
        this.intent = intent;
        this.intent.putExtra("TRANSACTION_RESULT", "DONE");
        this.intent.putExtra("TIP", amountTip);
        // A TreeMap keeps the keys sorted before they are turned into the signed query string.
        // terminal_id is only sent when one is configured.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
        if (!preferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", preferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
        hashMapKeys.put("grand_total",""+intent.getDoubleExtra("TOTAL", 0.0));
        // The reference is the current time in milliseconds and is stored as REF_ID. The cancel
        // and transaction-detail requests reuse it, so a second payment started before those run
        // replaces it.
        hashMapKeys.put("reference_id",""+new Date().getTime());
        preferences.putString("REF_ID",hashMapKeys.get("reference_id"));
        Log.v("TOKENRESPONSE","REQUEST REF "+preferences.getString("REF_ID"));
        hashMapKeys.put("random_str",""+new Date().getTime());
        hashMapKeys.put("request_type","PAY");
        String URL = "https://pos-gateway.example/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys,
                this).trim() + "&access_token=" + preferences.getauthToken();
        new OkHttpHandler(this, this, null, "posmate_req").execute(URL);


    }

    private void callPosmateCancelAPI () {
        Log.v("PAY_QR","Cancelled");

        // The cancel reply goes to parsePosmateCancle, and the handler's own progress display is
        // turned off.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "posmate_cancel");
        okHttpHandler.setProgressFlag(false);
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
        if (!preferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", preferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
        // Reuses the REF_ID saved by callPosmateLandi, so the cancel targets the most recent
        // terminal request.
        hashMapKeys.put("reference_id",preferences.getString("REF_ID"));
        Log.v("TOKENRESPONSE","CAncelREF "+preferences.getString("REF_ID"));
        hashMapKeys.put("random_str",""+new Date().getTime());
        hashMapKeys.put("request_type","CANCEL");
        String URL = "https://pos-gateway.example/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys,
                this).trim() + "&access_token=" + preferences.getauthToken();
        okHttpHandler.execute(URL);


    }

    private void callPosmateLandiTxnAPI() {

        Log.v("PAY_QR","posmatelandiTXN");
        Log.v("TOKENRESPONSE","REF_ID "+preferences.getString("REF_ID"));
        // The reply is tagged "get_txn_posmate" and handled by parsePosmateTxnResponse, which
        // calls this again through the token step until a final status arrives or POSMATE_MODE is
        // 0.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "get_txn_posmate");
        okHttpHandler.setProgressFlag(false);
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
        if (!preferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", preferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
        hashMapKeys.put("reference_id",preferences.getString("REF_ID"));
        hashMapKeys.put("random_str",""+new Date().getTime());
        String URL = "https://pos-gateway.example/api/v1/pos/getTransactionDetails" + MD5Class.generateSignatureString(hashMapKeys,
                this).trim() + "&access_token=" + preferences.getauthToken();
        okHttpHandler.execute(URL);

    }

    public void callPosmate(Intent intent) {

        this.intent = intent;
        this.intent.putExtra("TRANSACTION_RESULT", "DONE");
        this.intent.putExtra("TIP", amountTip);
        // Mode 1 sends an unsigned request. Its "posmate_req" reply leads to callPosmateTxnAPI
        // polling and the progress dialog with a countdown.
        POSMATE_MODE = 1;
        new OkHttpHandler(this, this, null,
                "posmate_req").execute("https://pos-gateway.example/api/v1/pos/requestTerminal?merchant_id=" +
                preferences.getString("MERCHANT_ID") + "&account_id=" + preferences.getString("SECRET_KEY") +
                "&grandtotal=" + intent.getDoubleExtra("TOTAL", 0.0) + "&reference_id=&refData1=&config_id=" + preferences.getString("CONFIG_ID"));
    }

    public void callPosmateQR(Intent intent) {
        this.intent = intent;
        this.intent.putExtra("TRANSACTION_RESULT", "DONE");
        this.intent.putExtra("TIP", amountTip);
        // Mode 2 asks the gateway for a QR payment. The "posmate_qr_req" reply stores the
        // reference and shows its code_url through showQr.
        POSMATE_MODE = 2;
        new OkHttpHandler(this, this, null,
                "posmate_qr_req").execute("https://pos-gateway.example/api/v1/pos/payQr?merchant_id=" + preferences.getString("MERCHANT_ID") + "&" +
                "account_id=" + preferences.getString("SECRET_KEY") +
                "&grandtotal=" + intent.getDoubleExtra("TOTAL", 0.0) + "&reference_id=" + new Date().getTime() + "&refData1=&config_id=" + preferences.getString("CONFIG_ID"));
    }

    public void callDraleroExternalMyPOSMate(Intent intent) {

        String reference_id = "" + new Date().getTime();
        // The payload is built by string concatenation. The amount is Double.toString of TOTAL, so
        // 12.5 is sent as "12.5".
        String s = "{\"reference_id\":" + "\"" + reference_id + "\"" + "," +
                "\"amount\":" + "\"" + intent.getDoubleExtra("TOTAL", 0.0) + "\"" + "," +
                "\"cmd\":\"PAYMENT_AMOUNT\"" + "," +
                "\"gateway_id\":\"8803\"" + "}";
        Intent intentCen = new Intent();
        String PACKAGE_NAME = "com.quagnitia.myposmate";
        String CLASS_NAME = "com.quagnitia.myposmate.activities.DashboardActivity";
        ComponentName comp = new ComponentName(PACKAGE_NAME, CLASS_NAME);
        intentCen.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("Test", "Manual");
        bundle.putString("TestData", s);
        intentCen.putExtras(bundle);
        // Checks whether the external payment app's activity can be resolved. If it can, the
        // payment runs there and returns through onActivityResult with request code 110; otherwise
        // a token is fetched and callPosmateLandi runs the gateway terminal flow with landIntent.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intentCen, 0);

        if (matches != null && matches.size() > 0) {
            startActivityForResult(intentCen, 110);
        } else {
            landIntent = intent;
            callAuthToken("callPosmateLandi_Token");
        }

    }

    public void callDraleroExternalMyPAYTM(Intent intent){
        String reference_id = ""+new Date().getTime();
        String s = "{\"reference_id\":"+"\""+reference_id+"\""+","+
        "\"amount\":" +"\""+intent.getDoubleExtra("TOTAL", 0.0)+"\""+","+
                "\"cmd\":\"PAYMENT_AMOUNT\""+","+
                "\"gateway_id\":\"8803\"" + "}";
        Intent intentCen = new Intent();
        String PACKAGE_NAME = "com.quagnitia.myposmate";
        String CLASS_NAME = "com.quagnitia.myposmate.activities.DashboardActivity";
        ComponentName comp = new
                ComponentName(PACKAGE_NAME, CLASS_NAME);
        intentCen.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("Test", "Manual");
        bundle.putString("TestData",s);
        intentCen.putExtras(bundle);
        // Same check as callDraleroExternalMyPOSMate, but when the external app is absent the
        // fallback is the locally generated QR of callPaytmQR.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intentCen, 0);

        if (matches != null && matches.size() > 0) {
            startActivityForResult(intentCen, 110);
        } else {
            callPaytmQR(intent);
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 110 with a "result" string is handled. Mode 4 marks the reply as coming
        // from the external app before it is parsed.
        if (requestCode == 110 && data != null && data.getStringExtra("result") != null) {
            Log.v("MyPOSMate Response", data.getStringExtra("result"));
            POSMATE_MODE = 4;
            parsePosmateTxnResponse(data.getStringExtra("result"));
        }



    }

    public void callMintPayment (Intent intent) {

        this.intent = intent;
        // The callback ties the SDK session to processDialogFragment. Progress messages update it,
        // onClose dismisses it, onRestart adds it again, and a true status finalises the share as
        // mode 12 through showDialog. A false status is not acted on here.
        MintPayments mintPayments = new MintPayments(this, new MintPayments.Callback() {
            @Override
            public void onPaymentResponse(JSONObject result) {
                try {

                    if (result.optBoolean("status")) {

                        SplitActivity.this.intent.putExtra("GATEWAY_REF_ID",
                                result.optString("transaction_id"));
                        SplitActivity.this.intent.putExtra("TRANSACTION_RESULT", "PAID");
                        showDialog("Payment Successful",
                                "Transaction Processed",
                                "Would you like a customer receipt?", SplitActivity.this.intent, 12);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(String message, boolean isCancelable) {
                processDialogFragment.setProcessMessage(message);
                if (!isCancelable)
                    processDialogFragment.setCancelProcess(isCancelable);
            }

            @Override
            public void onClose() {
                processDialogFragment.dismiss();
            }

            @Override
            public void onRestart() {
                FragmentTransaction trans = getSupportFragmentManager()
                        .beginTransaction();
                trans.add(processDialogFragment, "loadingFragment").commit();
            }
        });
        // The fragment must exist before initiatePayment runs, because onProgress and onClose use
        // it directly.
        processDialogFragment = ProcessDialogFragment.newInstance("initialising transaction");
        processDialogFragment.setCancelCallback(new ProcessDialogFragment.OnCancelCallback() {
            @Override
            public void onCancel() {

                // Cancelling closes the SDK session if one has been opened. Otherwise the cancel
                // does nothing more.
                Session session = mintPayments.getSession();
                if (session != null)
                    session.close();

            }
        });
        processDialogFragment.setCancelable(false);
        FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
        trans.add(processDialogFragment, "loadingFragment").commit();
        mintPayments.initiatePayment((intent.getDoubleExtra("TOTAL", 0.0)) +"" , invoiceNo);

    }


    private void callPayApi (String amount, int mode) {

        // The device's ANDROID_ID serves as the register identifier sent with each terminal
        // request.
        String android_id = Settings
                .Secure
                .getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        HashMap<String, String> params = new HashMap<>();
        params.put("POSRegisterID", android_id);
        params.put("POSRegisterName", preferences.getString("pref_key_emp_name"));
        params.put("POSBusinessName", "APPOS Shop");
        params.put("POSVendorName", "APPOS");
        Log.v("PAY_QR", "CallPayAPI : "+mode);
        // Mode 1 requests a card purchase; every other mode requests a QR merchant purchase.
        if (mode == 1) {
            params.put("TransactionType", "Card.Purchase");
        } else {
            params.put("TransactionType", "QR.Merchant.Purchase");
        }

        params.put("AmountTotal", amount);
        // Orientation is locked for the duration of the request. parseSmartConnectResponse sets it
        // back to SENSOR on every outcome, so a rotation cannot recreate the activity mid-payment.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // The tag passed to SmartApiCall is the URL itself, which is the case label
        // onTaskCompleted uses to route the reply to parseSmartConnectResponse.
        new SmartApiCall(this, this, params, "https://api-dev.smart-connect.cloud/POS/Transaction")
                .execute("https://api-dev.smart-connect.cloud/POS/Transaction");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The static totals are cleared because they would otherwise carry into the next invoice.
        total = 0.00;
        currentTip = 0.00;
        currentPaid = 0.00;
        try {
            // OnResponse stays registered while the signature screen is marked open, so that
            // screen's result can still arrive.
            if (!signActivityOpened)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(OnResponse);
        }catch (Exception e){
            e.printStackTrace();
        }
        unregisterReceiver(receiver);

    }


    private ArrayList<SplitSetter> fetchSplitList () {

        // Returns every split row stored for this invoice, paid or not.
        return (ArrayList<SplitSetter>) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA,
                null, "transaction_no=?", new String[]{getInvoiceNo()}, null, null, null, null);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgBack:
                // Back first pops fragments the split screen pushed. Only with nothing left does
                // it clear the bundle and run finalOperation.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                   getSupportFragmentManager().popBackStack();
                else {
                    setData(null);
                    finalOperation();
                }
                break;

        }

    }

    private void deleteSplitInfo (SplitSetter splitSetter) {
        // Passes one row to DatabaseHelper. How many records the SPLIT_DELETE_RECORD path removes
        // is decided there.
        databaseHelper.deleteRow(splitSetter, DatabaseHelper.ModelType.SPLIT_DELETE_RECORD);
    }

    /**
     * Shown when some but not all shares are paid. YES marks the invoice done, saves it and closes
     * the screen; NO only closes the dialog.
     */
    private void warningDialog(){
        try {


            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.switch_mode_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
            TextView title=(TextView) dialog.findViewById(R.id.title);
            TextView sub_title=(TextView) dialog.findViewById(R.id.dialogBody);
            TextView tv_sub_part = (TextView) dialog.findViewById(R.id.tv_sub_part);
            tv_sub_part.setVisibility(View.GONE);
            tv_ok.setText(getString(R.string.YES));
            tv_cancel.setText(getString(R.string.NO));
            title.setText(getString(R.string.ALERT));
            sub_title.setText(getString(R.string.TXN_WARNING));


            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    dialog.dismiss();


                }
            });

            tv_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    transactionItemSetter.setTransactionDone(true);
                    saveTransactionDetails();
                    dialog.dismiss();
                    finish();


                }
            });
        }catch (Exception e){
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");

        }

    }

    private void finalOperation() {
        ArrayList<SplitSetter> splitSetters = fetchSplitList();
        int size = splitSetters.size();
        int count = 0;
        boolean warn = true;
        // Counts paid shares. The warning is skipped when none or all are paid: with 3 shares, 0
        // or 3 paid finishes directly, while 1 or 2 paid shows warningDialog. An empty list counts
        // as none paid.
        for (SplitSetter splitSetter : splitSetters)
            if (splitSetter.isPaid())
                count++;
        if (count == size || count == 0)
            warn = false;

        if (!warn) {
            // With no partial payment, the split rows are removed before finishing so a later
            // visit starts fresh.
            if (!splitSetters.isEmpty())
                deleteSplitInfo(splitSetters.get(0));
            finish();
        } else {

            warningDialog();

        }
    }

    @Override
    public void onBackPressed () {

        // super is not called, so system back only leaves through finalOperation. While fragments
        // are on the back stack, it does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0)
            finalOperation();

    }


    public Bundle getData () {
        return  bundle;
    }

    public void setData (Bundle bundle) {
        this.bundle = bundle;
    }

    public void performTransactionResult (int mode, Intent intent) {

        boolean lastItem = intent.getBooleanExtra("Last", false);
        // The invoice counts as split only when the screen was opened with TRANS_MODE 5, whichever
        // mode paid this share.
        transactionItemSetter.setSplitPerformed(payMode == 5);
        String gatewayRefId = intent.hasExtra("GATEWAY_REF_ID") ? intent.getStringExtra("GATEWAY_REF_ID") : "";
        // Requires a non-null bundle from setData, because the gateway reference and later fields
        // are written into it here.
        bundle.putString("GATEWAY_REF_ID", gatewayRefId);
        transactionItemSetter.setGatewayRefNo(gatewayRefId);
        transactionItemSetter.setTransactionMode(mode);
        transactionItemSetter.setTxnModeValue(""+mode);
        bundle.putString("TRANSACTION_MODE", "" + mode);
        // INCREMENT_ID is empty for modes that do not supply one. Both the setter and the bundle
        // store that value.
        String posmateIncrementId = intent.hasExtra("INCREMENT_ID") ? intent.getStringExtra("INCREMENT_ID") : "";
        transactionItemSetter.setPosmateIncrementId(posmateIncrementId);
        bundle.putString("INCREMENT_ID", posmateIncrementId);
        double paidAmount = intent.getDoubleExtra("TOTAL", 0.0);
        String result = intent.getStringExtra("TRANSACTION_RESULT");
        if (result == null)
            result = "";
        // A result containing CANCELLED or DECLINED anywhere, in any case, records the share as
        // unpaid with zero paid. Any other result, including an empty one, records TOTAL as paid.
        if (result.toUpperCase().contains("CANCELLED") ||
                result.toUpperCase().contains("DECLINED")) {
            transactionItemSetter.setTransactionDone(false);
            transactionItemSetter.setPaidAmount(0);
            transactionItemSetter.setTransactionStatus("UNPAID");
            bundle.putString("TRANSACTION_RESULT", "UNPAID");
        } else {
            transactionItemSetter.setTransactionDone(true);
            transactionItemSetter.setTransactionStatus("PAID");
            transactionItemSetter.setPaidAmount(paidAmount);
            bundle.putString("TRANSACTION_RESULT", "PAID");
        }
        // SHARE (3) and PRINT (4) end the invoice done but unpaid.
        if (mode == 3 || mode == 4) {
            transactionItemSetter.setTransactionStatus("UNPAID");
            transactionItemSetter.setPaidAmount(0);
        }
        String receiptData = intent.getStringExtra("RECEIPT_DATA");
        if (receiptData == null)
            receiptData = "";

        // Only cash (mode 2) stores a round-off amount, which both receipt builders print as the
        // rounded amount.
        if (mode == 2)
            transactionItemSetter.setRoundOffAmt(intent.getStringExtra("ROUND_OFF"));

        // currentDate returns "dd-MM-yyyy / HH:mm:ss". Splitting on "/" leaves a trailing space on
        // the date and a leading space on the time; the text receipt trims the date only.
        String timeDate = currentDate();
        String[] arr = timeDate.split("/");
        String purchaseDate = arr[0];
        String purchaseTime = arr[1];
        transactionItemSetter.setDate(purchaseDate);
        transactionItemSetter.setTime(purchaseTime);
        transactionItemSetter.setTransactionMode(mode);
        transactionItemSetter.setSplitPerformed(payMode == 5);
        // getData returns the same bundle as the field. Its null check here covers only the three
        // tender fields, not the writes above.
        Bundle bundle = getData();
        if (bundle != null) {
            bundle.putString("CHANNEL", intent.getStringExtra("CHANNEL"));// ending modes
            bundle.putString("CHANGE", intent.getDoubleExtra("Change_Amt", 0.0) + "");// ending modes
            bundle.putString("AMT_TENDER", intent.getDoubleExtra("Received_Amt", 0.0) + "");// ending modes
        }
        transactionItemSetter.setChangeAmt(intent.getDoubleExtra("Change_Amt", 0.0) + "");
        transactionItemSetter.setTenderAmt(intent.getDoubleExtra("Received_Amt", 0.0) + "");
        // A share's channel is stored on the invoice only when the whole invoice is paid in one
        // go.
        if (payMode != 5 && intent.getStringExtra("CHANNEL") != null)
            transactionItemSetter.setChannel(intent.getStringExtra("CHANNEL"));
        // Builds the PDF invoice, returning its path and the terminal receipt PDF path. It also
        // sets the invoice object, company name and GST number on the setter, which the text
        // builder below reads.
        final String[] array = generateReceipt(receiptData,
                intent.getDoubleExtra("Received_Amt", 0.0), intent.getDoubleExtra("Change_Amt", 0.0),
                intent.getStringExtra("CHANNEL"));
        // Builds the 30-column text receipt, returning the text and the receipt PDF path. On
        // failure both entries are empty, so the email body becomes "".
        String[] arr1 = generateReceipt(transactionItemSetter,receiptData,
                intent.getDoubleExtra("Received_Amt", 0.0), intent.getDoubleExtra("Change_Amt", 0.0),
                intent.getStringExtra("CHANNEL"));
        if (arr1 != null && arr1.length == 2) {
            transactionItemSetter.setEmailBody(arr1[0]);
            transactionItemSetter.setReceiptBody(receiptData);
            transactionItemSetter.setReceiptFilePath(arr1[1]);
        }

        boolean receipt = intent.getBooleanExtra("RECEIPT", false);
        String text = transactionItemSetter.getEmailBody();
        // SHARE (3) emails both PDFs, with the stored text as the message body. PRINT (4) prints
        // the text as a customer copy (PrintReceipt mode 3).
        if (mode == 3) {
            sendEmailRequest(text, array[0], array[1]);
        } else if (mode == 4) {
            // PRINT ONLY ITEMS prints the lines between the receipt's first two rules.
            sendPrintRequest(preferences.getString(ConstantValue.PRINT_TYPE).equals("ITEM") ? text.split("-{30}\n")[1] : text, array[1], 3);
        } else if (receipt) {
            final String EMAIL_BODY = transactionItemSetter.getEmailBody();
           composeReceipt(EMAIL_BODY, array[0], array[1]);
            Log.v("REQ_SHARE","emailbody : "+emailBody);
            Log.v("REQ_SHARE","receipt0 : "+array[0]);
            Log.v("REQ_SHARE","receipt1 : "+array[1]);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }

        // Only the last share of a finished invoice is saved here, marked as split.
        // Welcome.splitPerformed is set so the next screen knows a split completed.
        if(lastItem && transactionItemSetter.isTransactionDone()){
            transactionItemSetter.setTransactionDone(true);
            transactionItemSetter.setTransactionMode(mode);
            Welcome.splitPerformed = true;
            transactionItemSetter.setSynced(true);
            saveTransactionDetails();
        }
        if (transactionItemSetter.isTransactionDone()){
            // Earlier shares clear the done flag again so the invoice stays open until the last
            // share. takeBack then returns to the split list.
            if(!lastItem)
                transactionItemSetter.setTransactionDone(false);

           takeBack();

        }

    }

    private void takeBack () {

        try {
            // Pops everything up to and including the entry named "Split". If there is no such
            // entry, nothing is popped.
            getSupportFragmentManager().popBackStack("Split", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public TransactionItemSetter getTransactionItemSetter() {
        return transactionItemSetter;
    }


    /**
     * Edits the terminal IP and email preferences. The email-all and debug toggles are hidden, but
     * the email-all toggle still follows and writes EMAIL_ALL_REC.
     */
    public void onTerminalDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = lf.inflate(R.layout.dialog_terminal, new LinearLayout(this), false);
        TextView tv_ok = (TextView) dialogview.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) dialogview.findViewById(R.id.tv_cancel);
        final EditText edt_email = (EditText) dialogview.findViewById(R.id.edt_email);
        final EditText edt_ip = (EditText) dialogview.findViewById(R.id.edt_ip);
        if (!preferences.getString("TERMINAL_IP").equalsIgnoreCase(""))
            edt_ip.setText(preferences.getString("TERMINAL_IP"));
        if (!preferences.getString("TERMINAL_EMAIL").equalsIgnoreCase(""))
            edt_email.setText(preferences.getString("TERMINAL_EMAIL"));
        ToggleButton chkEmail = (ToggleButton) dialogview.findViewById(R.id.chkEmail);
        chkEmail.setVisibility(View.GONE);
        ToggleButton chkDebug = (ToggleButton) dialogview.findViewById(R.id.chkDebug);
        chkDebug.setVisibility(View.GONE);
        if (preferences.getBoolean("EMAIL_ALL_REC"))
            chkEmail.setChecked(true);
        else
            chkEmail.setChecked(false);

        chkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    preferences.putBoolean("EMAIL_ALL_REC", true);
                else
                    preferences.putBoolean("EMAIL_ALL_REC", false);

            }
        });
        dialog.setContentView(dialogview);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_email.getWindowToken(), 0);
                dialog.dismiss();

            }
        });


        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean valid = true;
                String email = edt_email.getText().toString().trim();
                String IP = edt_ip.getText().toString().trim();
                // An empty field is accepted and stored, clearing the setting. A non-empty email
                // must match Patterns.EMAIL_ADDRESS or the dialog stays open with an error.
                if (email.equalsIgnoreCase(""))
                    preferences.putString("TERMINAL_EMAIL", email);
                else {

                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    {
                        preferences.putString("TERMINAL_EMAIL", email);

                    } else {
                        edt_email.setError("Invalid email address");
                        valid = false;
                    }

                }

                // The IP is only checked after the email passes. An invalid IP keeps the dialog
                // open, while the valid email has already been saved.
                if (valid) {
                    if (IP.equalsIgnoreCase(""))
                        preferences.putString("TERMINAL_IP", IP);
                    else {

                        if (isValidIP(IP)) {
                            preferences.putString("TERMINAL_IP", IP);
                        } else {
                            edt_ip.setError("Invalid IP address");
                            valid = false;
                        }

                    }
                }


                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_email.getWindowToken(), 0);
                if (valid)
                    dialog.dismiss();
            }
        });


    }

    private void initializeSmartPay () {



    }

    private boolean isValidIP(String s) {
        // matches() needs the whole string to be an address in the Patterns.IP_ADDRESS form, not
        // just contain one.
        Matcher m = Patterns.IP_ADDRESS.matcher(s);
        return m.matches();
    }



    private void composeReceipt(final String emailBody, final String array, String filePath) {

        // A print option is offered only when a printer is configured. The gateway printer option
        // needs both MERCHANT_ID and CONFIG_ID; other options need PORT_MODEL. Without one, the
        // customer receipt goes straight to email.
        boolean showEmail = false;
        if (preferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
            if (!preferences.getString("MERCHANT_ID").isEmpty()
                    && !preferences.getString("CONFIG_ID").isEmpty())
                showEmail = true;

        } else {
            if (!preferences.getString("PORT_MODEL").equalsIgnoreCase(""))
                showEmail = true;
        }
        if (!showEmail) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            sendEmailRequest(emailBody, array, filePath);
        }else {
            Log.v("REQ_SHARE","emailbody : "+emailBody);
            Log.v("REQ_SHARE","filepath : "+array);
            Log.v("REQ_SHARE","invoice : "+filePath);
            sendCustEmailOrPrint(emailBody, array, filePath);
        }

    }

    /**
     * Offers print or email for the merchant copy. The arguments are saved in fields first so
     * Receiver can reopen this dialog, or show the result dialog, after the print broadcast.
     */
    private void sendEmailOrPrint(final String emailBody, final String array, String status, String merchantReceipt, String transactionId) {
        Log.v("REQ_SHARE","inside sendEmailOrPrint");
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.switch_mode_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        this.emailBody = emailBody;
        merchantReceiptFile = array;
        this.status = status;
        this.merchantReceipt = merchantReceipt;
        this.transactionId = transactionId;
        TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
        tv_ok.setText(getString(R.string.PRINT));
        tv_cancel.setText(getString(R.string.EMAIL));
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView tv_dialog_body = (TextView) dialog.findViewById(R.id.dialogBody);
        title.setText(getString(R.string.ACTION_SELECTION));
        tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
        this.status = status;
        this.merchantReceipt = merchantReceipt;
        this.merchantReceiptFile = array;
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The email path attaches only the merchant PDF and then asks the customer-receipt
                // question through callDialog.
                sendEmailRequest(emailBody, array,"");
                callDialog(status, merchantReceipt, transactionId);

            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                showProgress(true, "Processing");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Printing uses PrintReceipt mode 4. Its FILTER_PRINT_PERFORMED broadcast, handled
                // in Receiver, shows callDialog on success or this dialog again on error.
                sendPrintRequest(merchantReceipt, array, 4);


            }
        });


    }


    /**
     * Offers print or email for the customer copy. Here the merchantReceiptFile field holds the
     * receipt PDF path, and Receiver reopens this dialog after a mode 3 print error.
     */
    private void sendCustEmailOrPrint(final String emailBody, final String array, String invoicePath) {
        Log.v("REQ_SHARE","inside sendCustEmailOrPrint");
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.switch_mode_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
        tv_ok.setText(getString(R.string.PRINT));
        tv_cancel.setText(getString(R.string.EMAIL));
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView tv_dialog_body = (TextView) dialog.findViewById(R.id.dialogBody);
        title.setText(getString(R.string.CUST_RECEIPT_TITLE));
        tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
        this.emailBody = emailBody;
        merchantReceiptFile = invoicePath;
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("REQ_SHARE","call"+invoicePath);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                sendEmailRequest(emailBody, array,merchantReceiptFile);
                dialog.dismiss();

            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                showProgress(true, "Processing");
                // The customer copy prints as mode 3 with the receipt text. On success Receiver
                // does nothing further, because the share was already finalised.
                sendPrintRequest(emailBody, merchantReceiptFile, 3);
                dialog.dismiss();

            }
        });


    }

    private void showProgress(boolean show, String msg) {
        // The message is set even when hiding, so the next show without a message keeps the last
        // text.
        progressDialog.setMessage(msg);
        if (show)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    private void sendPrintRequest(String emailBody, String array, int mode) {

        // With the gateway printer option, printing goes to the device printer service if the
        // external payment app is installed and the printer is bound. Otherwise the text is sent
        // as a gateway PRINT request after a token; printEmailBody carries the text across that
        // token call.
        if (preferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
            showProgress(false, "");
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

        } else {
            // Other printer options print through PrintReceipt with the given mode. Receiver
            // handles the FILTER_PRINT_PERFORMED broadcast that carries this mode.
            PrintReceipt printReceipt = new PrintReceipt(this, emailBody, array, mode);
            printReceipt.execute();
        }

    }

    public void callPOSRequestAPI(String printData) {

        if (preferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {

            // Only the gateway printer option is checked for MERCHANT_ID and CONFIG_ID. Other
            // options go on to send the request.
            if (preferences.getString("MERCHANT_ID").equalsIgnoreCase("") ||
                    preferences.getString("CONFIG_ID").equalsIgnoreCase("")) {

                Toast.makeText(this, "Please ensure your Myposmate Terminal " +
                        "is setup, and connected via the Printer Setup screen", Toast.LENGTH_SHORT).show();
                Log.v("PAY_QR", "Posmate setup dialog Mode");
                return;
            }

        }
            TreeMap<String, String> hashMapKeys = new TreeMap<>();
            hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
            hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
            hashMapKeys.put("random_str", "" + new Date().getTime());
            hashMapKeys.put("request_type", "PRINT");
            byte[] data = new byte[0];
            try {
                // The text is sent as UTF-8 bytes, base64 encoded without line breaks. If the
                // encoding is refused, an empty body is sent.
                data = printData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            hashMapKeys.put("body", base64);
            // The handler tag is the endpoint URL, which is the case label onTaskCompleted uses to
            // open the print progress and start status polling.
            OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://pos-gateway.example/api/v1/pos/requestTerminal");
            String URL = "https://pos-gateway.example/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys,
                    this) + "&access_token=" + preferences.getauthToken();
            okHttpHandler.execute(URL);

        }

        public void callPOSRequestStatusAPI(String request_id){
        Log.v("TOKENRESPONSE","REQUEST_ID "+request_id);
            TreeMap<String, String> hashMapKeys = new TreeMap<>();
            hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
            // Sent with executed=false. The updateTerminalRequest reply either confirms the print
            // or, while the print progress shows, triggers this call again through the token step.
            hashMapKeys.put("request_id", request_id);
            hashMapKeys.put("executed", "false");
            hashMapKeys.put("random_str", "" + new Date().getTime());
            hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
            OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://pos-gateway.example/api/v1/pos/updateTerminalRequest");
            okHttpHandler.setProgressFlag(false);
            String URL = "https://pos-gateway.example/api/v1/pos/updateTerminalRequest" + MD5Class.generateSignatureString(hashMapKeys,
                    this).trim() + "&access_token=" + preferences.getauthToken();
            okHttpHandler.execute(URL);

        }
    String printEmailBody="";

    private void openProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setMessage("Printing receipt....");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // CANCEL only dismisses the dialog. Because failed status replies re-poll only while this
        // dialog shows, dismissing it stops the print polling.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", (dialog, which) -> {
            dialog.dismiss();

        });
        progress.show();

    }

    public String MD5(String md5) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.trim().getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Each byte is ORed with 0x100 so it always gives three hex digits, and the last
                // two are kept. This keeps the leading zero: byte 0x0a becomes "10a", which gives
                // "0a". Returns null if MD5 or UTF-8 is unavailable.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return null;
    }

    private void sendEmailRequest(String emailBody, String array, String filePath) {

        Log.v("REQ_SHARE","emailbody: "+emailBody);
        Log.v("REQ_SHARE","filepath: "+array);
        Log.v("REQ_SHARE","invoice: "+filePath);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Sends to a chooser with no preset recipient. The subject carries the date part of
            // currentDate.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invoice Copy " + currentDate().split("/")[0]);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // Attachments are added only when the first path is non-empty; the second is added
            // only alongside the first. From Android N, FileProvider URIs under the package's
            // ".fileprovider" authority are used instead of file URIs.
            if (!array.equalsIgnoreCase("")) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(array)));
                    if (!filePath.equalsIgnoreCase(""))
                        uris.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(filePath)));
                } else {
                    uris.add(Uri.fromFile(new File(array)));
                    if (!filePath.equalsIgnoreCase(""))
                        uris.add(Uri.fromFile(new File(filePath)));
                }
            }


            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.setType("text/plain");
            // The read grant lets the chosen email app open the FileProvider attachments.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");

        }

    }

    private String currentDate() {
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits and separators stable. Callers split the result on "/" to get
        // the date and time.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy / HH:mm:ss", Locale.US);
        return df.format(c.getTime());
    }

    private String[] generateReceipt(TransactionItemSetter transactionItemSetter, String receiptText, double tenderedVal, double change, String channel) {
        try{
            String receiptFilePath = "";
            // A terminal receipt is turned into receipt_.pdf and its path is returned as the
            // second entry. Without receipt text that entry stays "".
            if (receiptText != null && !receiptText.equalsIgnoreCase("")) {

                receiptFilePath = createAndDisplayPdf(receiptText, transactionItemSetter.getTransactionStatus());

            }
            String finalString = "";
            if (!preferences.getString("store_name").equalsIgnoreCase("")) {
                String batch = preferences.getString("store_name");
                int length = batch.length();
                // Centres a header line in 30 columns: half the leftover width is padded on each
                // side, plus one space around the text. "Cafe" has length 4, leaving 26, so 13
                // spaces are padded each side.
                long divideLen = 30 - batch.length();
                long actualDiv = 0;
                if (divideLen > 0)
                    actualDiv = divideLen / 2;
                batch = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                        "", batch, "");
                finalString = finalString + batch + "\n";
            }
            if (!preferences.getString("store_addr").equalsIgnoreCase("")) {
                String batch = preferences.getString("store_addr");
                int length = batch.length();
                long divideLen = 30 - batch.length();
                long actualDiv = 0;
                if (divideLen > 0)
                    actualDiv = divideLen / 2;
                batch = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                        "", batch, "");
                finalString = finalString + batch + "\n";
            }
            if (!preferences.getString("store_email").equalsIgnoreCase("")) {
                String batch = preferences.getString("store_email");
                int length = batch.length();
                long divideLen = 30 - batch.length();
                long actualDiv = 0;
                if (divideLen > 0)
                    actualDiv = divideLen / 2;
                batch = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                        "", batch, "");
                finalString = finalString + batch + "\n";
            }
            if (!preferences.getString("store_phone").equalsIgnoreCase("")) {
                String batch = preferences.getString("store_phone");
                int length = batch.length();
                long divideLen = 30 - batch.length();
                long actualDiv = 0;
                if (divideLen > 0)
                    actualDiv = divideLen / 2;
                batch = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                        "", batch, "");
                finalString = finalString + batch + "\n";
            }
            String KEY = "GST:";
            String KEY_VALUE = "000-000-000";
            if (!preferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                KEY_VALUE = preferences.getString("pref_key_gst_no");
            }
            String GST_TEXT = String.format("%-4s %26s", KEY, KEY_VALUE);
            finalString += GST_TEXT + "\n";
            transactionItemSetter.setCompanyName(preferences.getString("pref_key_comp_name"));
            transactionItemSetter.setGstNo(preferences.getString("pref_key_gst_no"));
            //Date

            KEY = "Date:";
            KEY_VALUE = transactionItemSetter.getDate().trim();
            String DATE_TEXT = String.format("%-6s %24s", KEY, KEY_VALUE);
            KEY = "Time:";
            KEY_VALUE = transactionItemSetter.getTime();
            String TIME_TEXT = String.format("%-6s %24s", KEY, KEY_VALUE);
            finalString = finalString + DATE_TEXT + "\n" + TIME_TEXT + "\n";

            KEY = "Staff:";
            KEY_VALUE = preferences.getString("pref_key_emp_name");
            String STAFF_TEXT = String.format("%-6s %24s", KEY, KEY_VALUE);
            finalString = finalString + STAFF_TEXT + "\n";

            //Till
            KEY = "Till:";
            KEY_VALUE = preferences.getString("TILL_NO");
            String TILL_TEXT = String.format("%-6s %24s", KEY, KEY_VALUE);
            finalString = finalString + TILL_TEXT + "\n";

            //Invoice no
            KEY = "Invoice:";
            KEY_VALUE = transactionItemSetter.getTransactionNo();
            String INVOICE_TEXT = String.format("%-8s %22s", KEY, KEY_VALUE);
            finalString = finalString + INVOICE_TEXT + "\n";
            // A new char array is all '\0', so replacing '\0' with '-' gives a 30-dash rule.
            // performTransactionResult splits on these rules to print only the item lines.
            char[] chars = new char[30];
            String line = new String(chars).replace('\0', '-');
            finalString = finalString + line + "\n";
            HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = transactionItemSetter.getTaxInvoiceHashMap();
            // Items are read by keys 0 to size-1, so the map must use consecutive keys from 0.
            for (int i = 0; i < taxInvoiceHashMap.size(); i++) {
                TaxInvoiceItemSetter taxInvoiceItemSetter = taxInvoiceHashMap.get(i);
                String ITEM_NAME = taxInvoiceItemSetter.getmItemName();
                String ITEM_QUAN_PRICE = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getEach())) + " x " + taxInvoiceItemSetter.getmQuantity() + " =";
                String ITEM_PRICE = "$" + decimalFormat.format(Double.parseDouble(taxInvoiceItemSetter.getmTotal()));
                String finalItem = ITEM_NAME + "\n" + String.format("%-20s %10s", ITEM_QUAN_PRICE, ITEM_PRICE);
                finalString = finalString + finalItem + "\n";
                // Add-ons are matched by transaction number and group id, and each is printed
                // under its item with a "--" prefix.
                ArrayList<TaxInvoiceItemSetter> addOnInvoiceSetters = fetchAddOnInvoiceItem(taxInvoiceItemSetter);
                for (TaxInvoiceItemSetter addOnItemSetter : addOnInvoiceSetters) {
                    ITEM_NAME = "--" + addOnItemSetter.getmItemName();
                    ITEM_QUAN_PRICE = "$" + decimalFormat.format(Double.parseDouble(addOnItemSetter.getEach())) + " x " + addOnItemSetter.getmQuantity() + " =";
                    ITEM_PRICE = "$" + decimalFormat.format(Double.parseDouble(addOnItemSetter.getmTotal()));
                    finalItem = ITEM_NAME + "\n" + String.format("%-20s %10s", ITEM_QUAN_PRICE, ITEM_PRICE);
                    finalString = finalString + finalItem + "\n";

                }



            }
            char[] chars_ = new char[30];
            String line_ = new String(chars_).replace('\0', '-');
            finalString = finalString + line_ + "\n";


            double totalTip = Double.parseDouble(transactionItemSetter.getTipAmount());
            if (totalTip != 0) {
                String TIP_TEXT = "Tip:";
                String TIP_VALUE = "$" + decimalFormat.format(totalTip);
                String finalTip = String.format("%-4s %26s", TIP_TEXT, TIP_VALUE);
                finalString = finalString + finalTip + "\n";

            }
            if (transactionItemSetter.getDiscountAmt() != 0) {
                String DISCOUNT_TEXT = "Discount:";
                String DISCOUNT_VALUE = "$" + decimalFormat.format(transactionItemSetter.getDiscountAmt());
                String finalDiscount = String.format("%-9s %21s", DISCOUNT_TEXT, DISCOUNT_VALUE);
                finalString = finalString + finalDiscount + "\n";
            }
            String TOTAL_TEXT = "Total:";
            String TOTAL_VALUE = "$" + decimalFormat.format(transactionItemSetter.getTotalAmount());

            String finalTotal = String.format("%-6s %24s", TOTAL_TEXT, TOTAL_VALUE);

            finalString = finalString + finalTotal + "\n";


            char[] chars_1 = new char[30];
            String line_1 = new String(chars_1).replace('\0', '-');
            finalString = finalString + line_1 + "\n";

            String GST_TEXT__ = "GST:";
            String GST_TEXT_VALUE = "$" + decimalFormat.format(transactionItemSetter.getGst());

            String finalGst = String.format("%-4s %26s", GST_TEXT__, GST_TEXT_VALUE);

            finalString = finalString + finalGst + "\n\n";
            char[] chars_11 = new char[30];
            String line_11 = new String(chars_11).replace('\0', '=');
            finalString = finalString + line_11 + "\n";
            // Marks the end of the full-invoice part. The split block appended after this offset
            // is cut off below when the invoice is not split.
            int splitBlock = finalString.length();


            String txn_res = "--SPLIT INVOICE--";
            int length = txn_res.length();
            long divideLen = 30 - txn_res.length();
            long actualDiv = 0;
            if (divideLen > 0)
                actualDiv = divideLen / 2;
            txn_res = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                    "", txn_res, "");
            finalString = finalString + txn_res + "\n";
            String title = "--Your Payments--";
            length = title.length();
            divideLen = 30 - title.length();
            actualDiv = 0;
            if (divideLen > 0)
                actualDiv = divideLen / 2;
            title = String.format("%-" + actualDiv + "s %" + length + "s %" + actualDiv + "s",
                    "", title, "");
            finalString = finalString + title + "\n";
            Bundle bundle = getData();
            double amtTendered = tenderedVal;
            double paidVal;
            // The share's paid value is the tendered amount minus change, or the stored paid
            // amount when there is no change. It drops the extra tip and adds what earlier shares
            // paid. For example, total 100 with 40 already paid and this share paying 30 gives 70
            // paid and 30 outstanding.
            if (change != 0)
                paidVal = tenderedVal - change;
            else
                paidVal = transactionItemSetter.getPaidAmount();
            paidVal -= bundle.getDouble("Tip", 0.0);
            paidVal += currentPaid;
            double totalOutstanding = total - paidVal;
            if (totalOutstanding < 0.0)
                totalOutstanding = 0.0;
            // Outstanding amounts under 0.1 are shown as zero, so rounding leftovers do not appear
            // as owed.
            if (totalOutstanding < 0.1)
                totalOutstanding = 0.0;
            if (change < 0)
                change = -1 * change;


            // The extra tip comes from the bundle's "Tip". The split amount line shows the paid
            // amount without it, and a separate line shows the tip when it is non-zero.
            double additionalTip = bundle.getDouble("Tip", 0.0);
            double splitAmt = transactionItemSetter.getPaidAmount();
            splitAmt = splitAmt - additionalTip;
            String KEY_VALUE_5 = "$" + decimalFormat.format(splitAmt);
            String splitAmt_ = String.format("%-10s %20s", "Split amt:", KEY_VALUE_5);
            finalString = finalString + splitAmt_ + "\n";

            if (additionalTip != 0) {
                String KEY_5 = "Extra Tip:";
                KEY_VALUE_5 = "$" + decimalFormat.format(bundle.getDouble("Tip", 0.0));
                splitAmt_ = String.format("%-10s %20s", KEY_5, KEY_VALUE_5);
                finalString = finalString + splitAmt_ + "\n";

            }


            String KEY_5 = "Total Paid:";
            KEY_VALUE_5 = "$" + decimalFormat.format(transactionItemSetter.getPaidAmount());
            splitAmt_ = String.format("%-11s %19s", KEY_5, KEY_VALUE_5);
            finalString = finalString + splitAmt_ + "\n";
            char[] chars_00 = new char[30];
            String line_00 = new String(chars_00).replace('\0', '-');
            finalString = finalString + line_00 + "\n";
            // A sale paid whole shows no split block, as its PDF invoice.
            if (!transactionItemSetter.isSplitPerformed())
                finalString = finalString.substring(0, splitBlock);
            // Outstanding, tendered, change and mode are appended after any truncation, so an
            // unsplit invoice still shows them.
            KEY_5 = "Outstanding:";
            KEY_VALUE_5 = "$" + decimalFormat.format(totalOutstanding);
            splitAmt_ = String.format("%-12s %18s", KEY_5, KEY_VALUE_5);
            finalString = finalString + splitAmt_ + "\n\n";
            // rounded amt...
            if (transactionItemSetter.getTransactionMode() == 2
                    && !transactionItemSetter.getRoundOffAmt().equalsIgnoreCase("")) {
                KEY_5 = "Rounded amt:";
                KEY_VALUE_5 = "$" + transactionItemSetter.getRoundOffAmt();
                splitAmt_ = String.format("%-12s %18s", KEY_5, KEY_VALUE_5);
                finalString = finalString + splitAmt_ + "\n";
            }
            KEY_5 = "Tendered:";

            KEY_VALUE_5 = "$" + decimalFormat.format(amtTendered);
            splitAmt_ = String.format("%-9s %21s", KEY_5, KEY_VALUE_5);
            finalString = finalString + splitAmt_ + "\n";
            if (change != 0) {
                KEY_5 = "Change:";

                KEY_VALUE_5 = "$" + decimalFormat.format(change);
                splitAmt_ = String.format("%-7s %23s", KEY_5, KEY_VALUE_5);
                finalString = finalString + splitAmt_ + "\n";
            }


            KEY_5 = "Mode:";
            KEY_VALUE_5 = getPaymentMode(transactionItemSetter, channel);
            splitAmt_ = String.format("%-5s %25s", KEY_5, KEY_VALUE_5);
            finalString = finalString + splitAmt_;
            return new String[]{finalString, receiptFilePath};
        }catch (Exception e){
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }

        // Any exception shows an error dialog and returns two empty strings, which callers treat
        // as no text and no receipt file.
        return new String[]{"",""};
    }

    private String[] generateReceipt(String receiptText, double tenderedVal, double change, String channel) {
        String accountName = "Account Name";
        String accountNo = "000-0000-000";
        String receiptFilePath = "";

        // The invoice PDF always goes to the same path, so each call overwrites the previous
        // invoice.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/Invoice_.pdf";
        new File(filePath).getParentFile().mkdirs();

        String custName = "Customer Name";
        String companyName = "";
        String companyAddr = "";
        if (receiptText != null && !receiptText.equalsIgnoreCase("")) {

            receiptFilePath = createAndDisplayPdf(receiptText, transactionItemSetter.getTransactionStatus());
        }

        try {
            ArrayList<Invoice.InvoiceItem> items = new ArrayList<>();
            // Same consecutive-key rule as the text receipt. An add-on failure only skips that
            // item's add-ons.
            HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = transactionItemSetter.getTaxInvoiceHashMap();

            for (int i = 0; i < taxInvoiceHashMap.size(); i++) {
                TaxInvoiceItemSetter taxInvoiceModel = taxInvoiceHashMap.get(i);
                String itemName_ = taxInvoiceModel.getmItemName();
                String quantity_ = taxInvoiceModel.getmQuantity();
                String price_ = "$" + taxInvoiceModel.getEach();
                String gst_ = "$" + decimalFormat.format(taxInvoiceModel.getGstPart());
                String totalPrice_ = "$" + taxInvoiceModel.getmTotal();

                Invoice.InvoiceItem invoiceItem = new Invoice.InvoiceItem(itemName_,
                        quantity_, price_, gst_, totalPrice_);
                items.add(invoiceItem);

                ArrayList<TaxInvoiceItemSetter> addOnInvoiceSetters = fetchAddOnInvoiceItem(taxInvoiceModel);

                try {
                    for (TaxInvoiceItemSetter addOnModel : addOnInvoiceSetters) {

                        itemName_ = "--" + addOnModel.getmItemName();
                        quantity_ = addOnModel.getmQuantity();
                        price_ = "$" +addOnModel.getEach();
                        gst_ = "$" + decimalFormat.format(addOnModel.getGstPart());
                        totalPrice_ = "$" + addOnModel.getmTotal();

                        Invoice.InvoiceItem addOnItem = new Invoice.InvoiceItem(itemName_,
                                quantity_, price_, gst_, totalPrice_);
                        items.add(addOnItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            if (!preferences.getString("pref_key_comp_name").equalsIgnoreCase("")) {
                companyName += preferences.getString("pref_key_comp_name");
            } else {
                companyName += "Company Name";
            }

            String gstNo;
            // Without a saved GST number, a placeholder is used whose format depends on the AUS
            // country code. The same code switches the label to ABN.
            if (!preferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                gstNo = preferences.getString("pref_key_gst_no");
            } else {
                if (preferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS)
                    gstNo = "00-000-000-000";
                else
                    gstNo = "000-000-000";
            }
            transactionItemSetter.setGstNo(gstNo);
            transactionItemSetter.setCompanyName(companyName);
            transactionItemSetter.setCompanyAddr(companyAddr);
            String date = transactionItemSetter.getDate();
            String invoiceNo = transactionItemSetter.getTransactionNo() + "";

            String totalAmt = decimalFormat.format(transactionItemSetter.getTotalAmount());
            String gst = decimalFormat.format(transactionItemSetter.getGst());
            String exGst = decimalFormat.format(transactionItemSetter.getExcGst());
            Invoice invoice = new Invoice(companyName, companyAddr,
                    gstNo, date, invoiceNo,
                    custName, totalAmt,
                    accountName, accountNo, items, gst, exGst);



            GenerateInvoice generateInvoice = new GenerateInvoice();
            if (preferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS)
                invoice.setGstTitle("ABN NUMBER:");
            else
                invoice.setGstTitle("GST NUMBER:");
            if (!TextUtils.isEmpty(preferences.getString("store_addr"))) {
                String storeAddr = preferences.getString("store_addr");
                invoice.setStoreAddr(storeAddr);
            }
            if (!TextUtils.isEmpty(preferences.getString("store_email"))) {
                String storeEmail = preferences.getString("store_email");
                invoice.setStoreEmail(storeEmail);
            }

            if (!TextUtils.isEmpty(preferences.getString("store_phone"))) {
                String storePhone = preferences.getString("store_phone");
                invoice.setStorePhone(storePhone);
            }

            String tipAmount = decimalFormat.format((Double.parseDouble(transactionItemSetter.getTipAmount())))
                    + "";
            String discAmount = decimalFormat.format(transactionItemSetter.getDiscountAmt()) + "";
            invoice.setStoreName(preferences.getString("store_name"));
            invoice.setEmpName(preferences.getString("pref_key_emp_name"));

            invoice.setPaymentMode(getPaymentMode(transactionItemSetter,channel));
            invoice.setTipAmount(tipAmount);
            invoice.setDiscAmount(discAmount);
            invoice.setInvoiceTime(transactionItemSetter.getTime());
            invoice.setTillNo(preferences.getString("TILL_NO"));
            invoice.setSplit(transactionItemSetter.isSplitPerformed());
            Bundle bundle = getData();
            double amtTendered = tenderedVal;
            double paidVal;
            // Same outstanding calculation as the text receipt. The PDF, however, shows 0.00
            // outstanding once the invoice is done.
            if (change != 0)
                paidVal = tenderedVal - change;
            else
                paidVal = transactionItemSetter.getPaidAmount();
            paidVal -= bundle.getDouble("Tip", 0.0);
            paidVal += currentPaid;
            double totalOutstanding = total - paidVal;
            if (totalOutstanding < 0.0)
                totalOutstanding = 0.0;
            if (totalOutstanding < 0.1)
                totalOutstanding = 0.0;
            if (change < 0)
                change = -1 * change;


            double additionalTip = bundle.getDouble("Tip", 0.0);
            double splitAmt = transactionItemSetter.getPaidAmount();
            splitAmt = splitAmt - additionalTip;
            invoice.setSplitAmt(decimalFormat.format(splitAmt));

            if (additionalTip != 0)
                invoice.setAdditionalSplitTip(decimalFormat.format(bundle.getDouble("Tip", 0.0)));

            invoice.setTotalPaid(decimalFormat.format(transactionItemSetter.getPaidAmount()));
            if (!transactionItemSetter.isTransactionDone())
                invoice.setTotalOutstanding(decimalFormat.format(totalOutstanding));
            else
                invoice.setTotalOutstanding("0.00");

            if (transactionItemSetter.getTransactionMode() == 2
                    && !transactionItemSetter.getRoundOffAmt().equalsIgnoreCase(""))
                invoice.setRoundOffAmount(decimalFormat.format(Double.parseDouble(transactionItemSetter.getRoundOffAmt())));
            invoice.setAmountTendered(decimalFormat.format(amtTendered));
            if (change != 0)
                invoice.setChange(decimalFormat.format(change));
            // The invoice object is kept on the setter and its logo bytes are passed to the
            // generator, so the saved transaction carries the same invoice data.
            transactionItemSetter.setInvoice(invoice);
            generateInvoice.setLogoByteArray(transactionItemSetter.getLogoByteArray());
            generateInvoice.generateInvoice(invoice, filePath, receiptFilePath, GenerateInvoice.NORMAL_MODE);
        } catch (GenerateInvoice.NullInvoiceException nullEx) {
            nullEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            ex.getClass().getSimpleName() + "\n" +
                            ex.getMessage() + "\n" +
                            ex.getStackTrace()[0], "OK");

        }

        return new String[]{filePath, receiptFilePath};
    }


    private ArrayList<TaxInvoiceItemSetter> fetchAddOnInvoiceItem  (TaxInvoiceItemSetter taxInvoiceItemSetter) {

        // Add-ons belong to an item when they share its transaction number and group id.
        ArrayList<TaxInvoiceItemSetter> taxInvoiceItemSetters = (ArrayList<TaxInvoiceItemSetter>)
                databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON_INVOICE, null, "transaction_no=? AND group_item_id=?",
                        new String[]{taxInvoiceItemSetter.getTransactionNo(),
                                (taxInvoiceItemSetter.getGroupId() + "")}, null,
                        null, null, null);

        return taxInvoiceItemSetters;

    }

    private String getPaymentMode(TransactionItemSetter transactionItemSetter,String channel) {
        String value = "";
        Log.v("PAY_QR","GETPA:"+transactionItemSetter.getTransactionMode());
        // Maps the stored mode to the label printed as Mode: on receipts. Modes 13 and 20 append
        // the channel, and an unlisted mode gives "".
        switch (transactionItemSetter.getTransactionMode()) {
            case 1:
                value += "SMARTPAY CARD";
                break;
            case 2:
                value += "CASH";
                break;
            case 3:
                value += "EMAIL";
                break;
            case 4:
                value += "PRINT";
                break;
            case 5:
                value += "SPLIT";
                break;
            case 6:
                value += "ALIPAY WALLET";
                break;
            case 7:
                value += "ALIPAY QR CODE SCAN";
                break;
            case 8:
                value += "WECHAT WALLET";
                break;
            case 9:
                value += "WECHAT QR CODE SCAN";
                break;
            case 11:
                value += "SMARTPAY QR MODE";
                break;
                case 12:
                value += "MINT CARD";
                break;
            case 13:
                value += getString(R.string.myposmate_title)+": "+channel;
                break;
            case 20:
                value += "PAYTM : "+channel;
            Log.v("PAY_QR","PAYTM"+transactionItemSetter.getTransactionMode());
                break;
        }
        return value;
    }

    private String createAndDisplayPdf(String receipt, String status) {

        Document doc = new Document();
        Paragraph p1 = new Paragraph();
        // The customer receipt always uses receipt_.pdf, so both receipt builders in
        // performTransactionResult write the same file.
        String txnName = "receipt_.pdf";
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, txnName);
            FileOutputStream fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            doc.open();
            // The terminal text is relabelled as a customer copy.
            if (receipt.contains("MERCHANT COPY"))
                receipt = receipt.replace("MERCHANT COPY", "CUSTOMER COPY");
            // For declined sales, if "DECLINED" appears more than once only the first is removed.
            // For example, "DECLINED ... DECLINED" keeps just the second.
            if (status.contains("DECLINED")) {
                int occurance = 0;
                int lastIndex = 0;

                while (lastIndex != -1) {
                    lastIndex = receipt.indexOf("DECLINED", lastIndex);
                    if (lastIndex != -1) {
                        occurance++;
                        lastIndex += "DECLINED".length();
                    }
                }
                if (occurance > 1)
                    receipt = receipt.replaceFirst("DECLINED", "");


            }

            p1.add(receipt);

            doc.add(p1);

        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();
        }

        // The path is returned even when writing failed, so callers cannot tell from it whether
        // the file exists.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/" + txnName;
    }

    private void errDialog(String titleText, String desc, String sub_desc) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_mode_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView sub_title = (TextView) dialog.findViewById(R.id.dialogBody);
        TextView tv_sub_part = (TextView) dialog.findViewById(R.id.tv_sub_part);

        // With a payment intent, OK reads YES and the sub-line shows. Without one, only a single
        // OK button remains. Both buttons only close the dialog.
        if (intent != null) {
            tv_sub_part.setVisibility(View.VISIBLE);
            tv_ok.setText(getString(R.string.YES));
        } else {
            View view = dialog.findViewById(R.id.view2);
            view.setVisibility(View.GONE);
            tv_cancel.setText(getString(R.string.OK));
            tv_ok.setVisibility(View.GONE);
        }

        title.setText(titleText);
        sub_title.setText(desc);
        if (sub_desc.equalsIgnoreCase(""))
            tv_sub_part.setVisibility(View.GONE);
        else
            tv_sub_part.setVisibility(View.VISIBLE);
        tv_sub_part.setText(sub_desc);

        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

            }
        });

        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }

    /**
     * Writes the merchant copy to TransReceipt.pdf. On any failure it returns the string "null",
     * which composeMerchantReceipt checks before emailing or printing.
     */
    private String createandDisplayPdf(String receiptText, String status) {

        Document doc = new Document();
        Image signature = null;
        Paragraph p1 = new Paragraph();
        Paragraph p2 = new Paragraph();
        FileOutputStream fOut = null;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "TransReceipt.pdf");
            fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            doc.open();

            // Approved results and the padded signature-declined text are written as they are.
            // Other results drop a duplicate "DECLINED" the same way as the customer copy.
            if (!status.equalsIgnoreCase("SIGNATURE ACCEPTED")) {
                if (status.contains("APPROVED")) {
                    p1.add(receiptText);
                    doc.add(p1);
                } else if (status.contains("       SIGNATURE        DECLINED")) {
                    p1.add(receiptText);
                    doc.add(p1);
                } else {
                    String tempReceiptText = receiptText;
                    try {
                        if (status.contains("DECLINED")) {
                            int occurance = 0;
                            int lastIndex = 0;

                            while (lastIndex != -1) {
                                lastIndex = tempReceiptText.indexOf("DECLINED", lastIndex);
                                if (lastIndex != -1) {
                                    occurance++;
                                    lastIndex += "DECLINED".length();
                                }
                            }
                            if (occurance > 1)
                                tempReceiptText = tempReceiptText.replaceFirst("DECLINED", "");


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tempReceiptText = receiptText;
                    }
                    p1.add(tempReceiptText);
                    doc.add(p1);
                }
            } else {
                // A signature-accepted receipt is split at "ACCEPT WITH SIG" so the captured
                // signature image can sit between the halves. Without that marker, arr[1] is
                // missing and the method returns "null".
                String arr[] = receiptText.split("ACCEPT WITH SIG");
                arr[0] = arr[0] + "ACCEPT WITH SIG";
                String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png";

                try {
                    image_path = "file:///" + image_path;
                    signature = Image.getInstance(new URL(image_path));
                    signature.scaleToFit(120, 120);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String temp = "";
                    try {
                        temp = arr[1].replace("\n\n\n", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        temp = arr[1];
                    }

                    p1.add(arr[0]);
                    p2.add(temp);
                    doc.add(p1);
                    if (signature != null) {
                        doc.add(signature);
                    }
                    doc.add(p2);

                } catch (Exception e) {
                    e.printStackTrace();
                    return "null";
                }
            }


            try {
                // The signature image is deleted after use, so the next signature receipt cannot
                // pick up an old signature.
                String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png";
                File sig_img = new File(image_path);
                if (sig_img.exists()) {

                    boolean d = sig_img.delete();

                    if (d)
                        Log.d("delete sign image", "true");
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "null";

            }
            doc.close();

        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/TransReceipt.pdf";
    }


    private void composeMerchantReceipt(String merchantReceipt, String status, String transactionId) {

        String merchantReceiptFile = "";

        // Labels ending in "-S800" become "OK" before they reach the PDF, the email body and
        // callDialog.
        if (status.contains("-S800"))
            status = "OK";
        // With no receipt text the file name stays "", which passes the "null" check. The email
        // then goes out without an attachment.
        if (!merchantReceipt.equalsIgnoreCase(""))
            merchantReceiptFile = createandDisplayPdf(merchantReceipt, status);

        // "null" means the merchant PDF failed, and then no email, print offer or result dialog is
        // shown.
        if (!merchantReceiptFile.equalsIgnoreCase("null")) {

            final String emailBody = "Hello,\n" +
                    "Please find the attached Merchant Copy of the receipt for your reference.\n" +
                    "\n" +
                    "Transaction Result: " + status
                    + "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "Regards,\n" +
                    "Smartlink\n" +
                    "Powered By Smartpay";


            if (status.contains("DECLINED") || status.contains("CANCELLED")) {

                String find_str = status;

                int lastIndex = 0;
                while (lastIndex != -1) {
                    lastIndex = merchantReceipt.indexOf(find_str, lastIndex);
                    if (lastIndex != -1) {
                        lastIndex += find_str.length();
                    }
                }


            }
            boolean showEmail = false;
            // Same printer check as composeReceipt. Without a printer, the merchant copy is
            // emailed and the customer-receipt question follows at once.
            if (preferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
                if (!preferences.getString("MERCHANT_ID").isEmpty()
                        && !preferences.getString("CONFIG_ID").isEmpty())
                    showEmail = true;

            } else {
                if (!preferences.getString("PORT_MODEL").equalsIgnoreCase(""))
                    showEmail = true;
            }


            if (!showEmail) {
                sendEmail(emailBody, merchantReceiptFile);
                callDialog(status, merchantReceipt, transactionId);
            } else
                sendEmailOrPrint(emailBody, merchantReceiptFile, status, merchantReceipt, transactionId);


        }


    }

    private void sendEmail(String emailBody, String merchantReceiptFile) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The merchant copy goes to the drawer's configured email address if there is one;
        // otherwise the recipient list is empty.
        if (!drawerSetter.getEmailAddress().equalsIgnoreCase(""))
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                    drawerSetter.getEmailAddress()});
        else
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});

        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Merchant Receipt Copy:" + currentDate().split("/")[0]);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        if (!merchantReceiptFile.equalsIgnoreCase("")) {

            // From Android N the attachment uses the FileProvider URI; older versions pass a raw
            // file URI.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        new File(merchantReceiptFile));
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
            } else
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///" + merchantReceiptFile));
        }
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

    }

    private void callDialog(String status_, String merchantReceipt, String transactionId) {

        status = status_;

        boolean doDialog = true;

        // A dialog still showing is dismissed so the result dialog replaces it. The dialog field
        // is shared with errDialog, the terminal dialog and the print/email choices.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                doDialog = true;
            }
        }

        if (doDialog) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.switch_mode_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView sub_title = (TextView) dialog.findViewById(R.id.dialogBody);
            TextView tv_sub_part = (TextView) dialog.findViewById(R.id.tv_sub_part);
            tv_sub_part.setVisibility(View.VISIBLE);
            // txn_result is lower-cased for the checks. For a "-s800" label, the status field
            // keeps only the first part in upper case, so "accepted-s800" becomes "ACCEPTED".
            String txn_result = status.toLowerCase().trim();
            String arr_[];
            if (status_.toLowerCase().trim().contains("accepted")) {
                title.setText(getString(R.string.PAYMENT_SUCCESS));
            } else if (status_.toLowerCase().trim().contains("declined")
                    || status_.toLowerCase().trim().contains("cancelled")) {
                title.setText(getString(R.string.TXN_RESULT));
            }
            if (status.equalsIgnoreCase("CANCELLED"))
                sub_title.setText(status);
            else if (status.contains("DECLINED"))
                sub_title.setText(status);
            else if (txn_result.contains("-s800")) {
                arr_ = txn_result.split("-");
                sub_title.setText(status);
                status = arr_[0].toUpperCase();
            } else
                sub_title.setText(status);
            tv_sub_part.setText(getString(R.string.CUST_RECEIPT));
            tv_ok.setText(getString(R.string.YES));
            tv_cancel.setText(getString(R.string.NO));
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO records the result without a receipt and finalises only when the result
                    // is not cancelled or declined. YES always finalises, with a receipt. Both
                    // need this.intent to be set and use its TRANS_MODE, defaulting to 1.
                    dialog.dismiss();
                    intent.putExtra("RECEIPT", false);
                    intent.putExtra("RECEIPT_DATA", merchantReceipt);
                    intent.putExtra("TRANSACTION_RESULT", status_);
                    intent.putExtra("GATEWAY_REF_ID", transactionId);
                    if (!status_.toUpperCase().contains("CANCELLED") &&
                            !status_.toUpperCase().contains("DECLINED"))
                        performTransactionResult(intent.getIntExtra("TRANS_MODE", 1), intent);
                }
            });
            tv_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    intent.putExtra("RECEIPT", true);
                    intent.putExtra("RECEIPT_DATA", merchantReceipt);
                    intent.putExtra("TRANSACTION_RESULT", status_);
                    intent.putExtra("GATEWAY_REF_ID", transactionId);
                    performTransactionResult(intent.getIntExtra("TRANS_MODE", 1), intent);
                }
            });


        }
    }

    private void callPosmateTxnAPI() {
        Log.v("PAY_QR","posmatetxnAPI");
        Log.v("PAY_QR","QR Payment Transaction");
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null,
                "get_txn_posmate");
        okHttpHandler.setProgressFlag(false);
        // Looks up the gateway transaction by the stored REF_ID. The reply goes to
        // parsePosmateTxnResponse, which repeats this lookup until a final status or POSMATE_MODE
        // 0.
        String url = "https://pos-gateway.example/api/v1/pos/getGatewayTransactionDetails?branch_id=" + preferences.getString("MERCHANT_ID") +
                "&reference_id=" + preferences.getString("REF_ID") +
                "&account_id=" + preferences.getString("SECRET_KEY");
        okHttpHandler.execute(url);
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {

            // The countdown spinner appears only for mode 1. Its CANCEL sets POSMATE_MODE to 0,
            // which stops further re-polls, and stops the timeout timer.
            if (POSMATE_MODE == 1) {
                progressDialog.setMessage("Fetching transaction details...");
                progressDialog.setIndeterminate(true);
                progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", (dialogInterface, i) -> {
                    progressDialog.dismiss();
                    POSMATE_MODE = 0;
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                });
                progressDialog.show();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

        }

    }

    @Override
    public void onTaskCompleted (String result, String TAG_) throws Exception {
        try {
            // Each reply is routed by the tag given to its handler. Any exception, including bad
            // JSON, is only logged, so a failed step ends its chain silently.
            switch (TAG_) {
                case "https://api-dev.smart-connect.cloud/POS/Transaction":
                    parseSmartConnectResponse(result);
                    break;
                case "payment_request_status":

                    Log.v("TOKENRESPONSE","RequestStatus_response "+result);

                    JSONObject jsonObjectss = new JSONObject(result);
                    // Request accepted but not yet executed: after 5 s the status is polled again
                    // through a new token, unless the device is busy or the request was cancelled.
                    // Once executed, the transaction details are fetched after 3 s. A false status
                    // retries after 5 s unless cancelled.
                    if (jsonObjectss.optBoolean("status")) {
                        if (!jsonObjectss.optBoolean("executed")) {
                            // counts always holds the latest delay timer, so parsePosmateCancle
                            // can cancel the pending poll.
                            counts = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    if (jsonObjectss.optString("requestInfo").equals("DEVICE_BUSY")) {
                                        Toast.makeText(SplitActivity.this, "Device is busy,try after sometime", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (!isCanceled)
                                            callAuthToken("callRequestStatusAPI_TOKEN");

                                    }
                                }
                            }.start();
                        } else {
                            counts = new CountDownTimer(3000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    callAuthToken("callPosmateLandiTxnAPI_Token");
                                }
                            }.start();
                        }
                    } else {
                        counts = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (!isCanceled)
                                    callAuthToken("callRequestStatusAPI_TOKEN");
                            }
                        }.start();
                    }


                    break;
                case "https://pos-gateway.example/api/v1/pos/requestTerminal":
                    // A successful print request stores the gateway's reference and request id,
                    // opens the print progress and starts polling updateTerminalRequest.
                    JSONObject finalObject = new JSONObject(result);
                    if (finalObject.optString("status").equalsIgnoreCase("true") ||
                            finalObject.optString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
                        preferences.putString("reference_id", finalObject.optString("reference_id"));
                        request_id = finalObject.optString("request_id");
                        openProgressDialog();

                        callAuthToken("callPOSRequestStatusAPI_Token");

                    }

                    break;
                case "AuthToken":
                    Log.v("TOKENRESPONSE", "AuthToken response received");
                    JSONObject jsonObject = new JSONObject(result);
                    // A token is saved and callerAPI chooses the step to run. A "server_error"
                    // reply requests a token again for the same step, and any other failure ends
                    // the chain.
                    if (jsonObject.has("access_token") && !jsonObject.optString("access_token").equals("")) {
                        preferences.setauthToken(jsonObject.optString("access_token"));
                        Log.v("TOKENRESPONSE",callerAPI);
                        switch (callerAPI) {
                            case "callPosmateLandi_Token":
                                callPosmateLandi(landIntent);
                                break;
                            case "callPOSRequestStatusAPI_Token":
                                callPOSRequestStatusAPI(request_id);
                                break;
                            case "callPOSRequestAPI_Token":
                                callPOSRequestAPI(printEmailBody);
                                break;

                            case "callPosmateTxnAPI_Token":
                                callPosmateTxnAPI();
                                break;
                            case "callRequestStatusAPI_TOKEN":
                                callRequestStatusAPI();
                                break;
                            case "callPosmateCancelAPI_Token":
                                callPosmateCancelAPI();
                                break;
                            case "callPosmateLandiTxnAPI_Token":
                                callPosmateLandiTxnAPI();
                                break;
                        }
                    } else if (jsonObject.has("error") && jsonObject.optString("error").equals("server_error")) {
                        callAuthToken(callerAPI);
                    }
                    break;
                case "https://pos-gateway.example/api/v1/pos/updateTerminalRequest":
                    Log.v("TOKENRESPONSE","PRINTSTATUS "+result);
                    try {
                        JSONObject response = new JSONObject(result);
                        // A confirmed print closes the progress and reports success. Otherwise
                        // another status poll is started only while the progress is still showing.
                        if (response.has("status") && response.optBoolean("status")) {

                            if (progress != null && progress.isShowing())
                                progress.dismiss();
                            Toast.makeText(this, "Print Successful", Toast.LENGTH_LONG).show();

                        }
                        else{
                            if (progress != null && progress.isShowing()) {
                                callAuthToken("callPOSRequestStatusAPI_Token");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Unable to perform print", Toast.LENGTH_LONG).show();
                    }
                    break;

                case "posmate_req":
if(result!=null && !result.equalsIgnoreCase("")) {
    Log.v("TOKENRESPONSE", "Pos req response " + result);
    JSONObject jsonObjects = new JSONObject(result);
    if (jsonObjects.optString("status").equalsIgnoreCase("true")) {

        preferences.putString("request_id", jsonObjects.optString("requestId"));
        Log.v("TOKENRESPONSE", "Pospayref " + preferences.getString("request_id"));
        // Mode 3 polls the request status first; other modes poll the gateway transaction
        // directly. Both start the 255-second timeout.
        if (POSMATE_MODE == 3) {
            isCanceled = false;
            callAuthToken("callRequestStatusAPI_TOKEN");
        } else
            callAuthToken("callPosmateTxnAPI_Token");
        callTimer();

    } else {
        // A refused request shows the gateway's message, if any. No polling or timer starts.
        if (jsonObjects.has("message"))
            Toast.makeText(this, "" + jsonObjects.optString("message"), Toast.LENGTH_SHORT).show();
    }
}
                    break;
                case "posmate_qr_req":
                    if(result!=null && !result.equalsIgnoreCase("")) {
                        JSONObject object3 = new JSONObject(result);
                        if (object3.optString("status").equalsIgnoreCase("true")) {

                            // The QR reply's reference replaces REF_ID so the later lookup started
                            // by showQr finds this payment.
                            preferences.putString("REF_ID", object3.optString("reference_id"));
                            showQr(object3.optString("code_url"));


                        }
                    }

                    break;
                case "get_txn_posmate":


                    parsePosmateTxnResponse(result);
                    break;
                case "get_txn_paytm":

                    parsePaytmTxnResponse(result);
                    break;
                case "posmate_cancel":
                    Log.v("TOKENRESPONSE","posmate_cancel "+result);
                    parsePosmateCancle(result);
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void callRequestStatusAPI() {

        // Polls the status of the stored request_id. The reply is handled under
        // "payment_request_status" in onTaskCompleted.
        Log.v("PAY_QR","requestStatusApiTXN");
        Log.v("TOKENRESPONSE","REQUEST_ID "+preferences.getString("request_id"));
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null,
                "payment_request_status");
        okHttpHandler.setProgressFlag(false);
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", preferences.getString("MERCHANT_ID"));
        if (!preferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", preferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", preferences.getString("CONFIG_ID"));
        hashMapKeys.put("request_id", preferences.getString("request_id"));
        hashMapKeys.put("random_str", "" + new Date().getTime());
        String URL = "https://pos-gateway.example/api/v1/pos/requestStatus" + MD5Class.generateSignatureString(hashMapKeys,
                this).trim() + "&access_token=" + preferences.getauthToken();
        okHttpHandler.execute(URL);

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {
            // Only mode 3 shows this spinner. Its CANCEL stops the timeout timer and sends a
            // gateway cancel for the stored REF_ID through a token.
            if (POSMATE_MODE == 3) {
                progressDialog.setMessage("Fetching transaction details...");
                progressDialog.setIndeterminate(true);
                progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", (dialogInterface, i) -> {
                    progressDialog.dismiss();
                    POSMATE_MODE = 0;
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    callAuthToken("callPosmateCancelAPI_Token");

                });
                progressDialog.show();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }


    }

    private void parsePosmateCancle(String result) {

        // The reply's content is not read. Any cancel reply stops the timers and the pending poll,
        // and sets isCanceled so queued request-status polls do not run.
        closeTimer();
        isCanceled = true;
        Toast.makeText(this, "Order cancelled.", Toast.LENGTH_LONG).show();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }
        if (counts != null) {
            counts.cancel();
            Log.v("TOKENRESPONSE", "Terminate count");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            if(countDownTimerForFirstStep!=null)
                countDownTimerForFirstStep.cancel();
        }
        POSMATE_MODE = 0;

    }

    private void parsePaytmTxnResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // getString throws JSONException when RESPCODE or RESPMSG is missing, so such a reply
            // is only logged.
            String resp_code = object.getString("RESPCODE");
            String respMsg = object.getString("RESPMSG");
            Log.v("PAY_QR",resp_code);
            // "01" counts as paid. The QR dialog is closed, ORDERID is saved as REF_ID, and a mode
            // 20 broadcast carries TXNAMOUNT to Receiver. Any other code shows RESPMSG and leaves
            // the QR dialog open.
            if (resp_code.equalsIgnoreCase("01"))
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                qrDialog.dismiss();
                int mode = 20;
                String reference = object.optString("ORDERID");
                String channel = object.optString("GATEWAYNAME");
                preferences.putString("REF_ID",reference);
                sendBroadcastPaytm(reference,channel,mode,object.optString("TXNAMOUNT"));
                Toast.makeText(this,"Transaction completed", Toast.LENGTH_SHORT).show();

            }else if(resp_code.equalsIgnoreCase("334"))
            {
                Toast.makeText(this,respMsg, Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
            else {
                Toast.makeText(this,respMsg, Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.v("RESPONSE",e.getMessage());
        }
    }

    private void sendBroadcastPaytm(String value,String channel, int mode,String total) {
        Intent intent = new Intent();
        intent.setAction("PAYTM_TXN_SPLIT");
        intent.setPackage(getPackageName());
        intent.putExtra("TRANSACTION_RESULT", "DONE");
        intent.putExtra("GATEWAY_REF_ID", preferences.getString("REF_ID"));
        intent.putExtra("INCREMENT_ID", value);
        intent.putExtra("CHANNEL",channel);
        intent.putExtra("MODE",20);
        // TOTAL falls back to the in-flight intent's TOTAL only when total is null. Other text is
        // parsed with Double.parseDouble.
        intent.putExtra("TOTAL", total==null?this.intent.getDoubleExtra("TOTAL",0.0):Double.parseDouble(total));
        sendBroadcast(intent);
    }

    private void parsePosmateTxnResponse(String result) {
        try {
            // Fills empty JSON values so the parser accepts them. For example, {"a":,"b":1}
            // becomes {"a":null,"b":1}.
            if (result.contains(":,"))
                result = result.replace(":,", ":null,");
            JSONObject jsonObject = new JSONObject(result);

            Log.v("PAY_QR", "Result" + POSMATE_MODE);
            Log.v("PAY_QR", result);
            // POSMATE_MODE is 1 for terminal requests, 2 for gateway QR, 3 for signed terminal
            // requests, 4 for results from the external app and 5 for local QR. Only mode 3 with a
            // payment object reaches pass = true, on paymentStatus SUCCESS; the other statuses
            // show a message and close the timer.
            boolean pass = false;
            if (jsonObject.optBoolean("status")) {
                if (jsonObject.has("payment") && POSMATE_MODE == 3) {

                    if (jsonObject.optJSONObject("payment").optString("paymentStatus").equals("SUCCESS")) {
                        pass = true;
                    } else if (jsonObject.optJSONObject("payment").optString("paymentStatus").equals("PENDING")) {
                        Toast.makeText(this, "Transaction is canceled from terminal", Toast.LENGTH_SHORT).show();
                        closeTimer();

                    } else if (jsonObject.optJSONObject("payment").optString("paymentStatus").equals("CLOSED")) {
                        Toast.makeText(this, "Transaction is closed from terminal", Toast.LENGTH_SHORT).show();
                        closeTimer();
                    } else if (jsonObject.optJSONObject("payment").optString("paymentStatus").equals("GATEWAY_ERROR")) {

                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        closeTimer();

                    } else if (jsonObject.optJSONObject("payment").optString("paymentStatus").equals("FAILED")) {

                        Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        closeTimer();


                    } else {
                        closeTimer();
                    }

                }
            } else {

                    // A false status ends the flow: closeTimer sets POSMATE_MODE to 0, so the
                    // branch below shows at most a message and does not re-poll.
                    Toast.makeText(this, "Transaction is either cancelled or expired", Toast.LENGTH_SHORT).show();
                    closeTimer();

            }

            if (pass) {
                closeTimer();
                Log.v("TOKENRESPONSE", "pass");
                // mode is read before POSMATE_MODE is reset. sendBroadcast_ still sends MODE 13
                // whatever is passed.
                int mode = POSMATE_MODE;
                if (POSMATE_MODE == 3) {
                    Log.v("TOKENRESPONSE", "from transaction response " + jsonObject.optJSONObject("payment").optString("referenceId"));
                    preferences.putString("REF_ID", jsonObject.optJSONObject("payment").optString("referenceId"));

                } else if (POSMATE_MODE == 4) {
                    Log.v("TOKENRESPONSE", "from transaction response m " + jsonObject.optJSONObject("payment").optString("referenceId"));
                    preferences.putString("REF_ID", jsonObject.optJSONObject("payment").optString("referenceId"));

                }
                if (POSMATE_MODE == 3) {
                    closeTimer();
                }


                if (POSMATE_MODE == 4) {
                    preferences.putString("REF_ID", jsonObject.optJSONObject("payment").optString("referenceId"));
                    Toast.makeText(this, "Transaction completed", Toast.LENGTH_SHORT).show();
                    if (jsonObject.has("json_data")) {

                        String channel = jsonObject.optString("channel");
                        JSONObject object3 = new JSONObject(jsonObject.optString("json_data"));
                        String amount_ = object3.optJSONObject("body").optString("amount");
                        sendBroadcast_(jsonObject.optJSONObject("payment").optString("referenceId"), channel, mode, amount_);
                    } else if (jsonObject.has("receiptAmount")) {
                        String channel = jsonObject.optString("channel");
                        sendBroadcast_(jsonObject.optJSONObject("payment").optString("referenceId"), channel, mode, jsonObject.optString("receiptAmount"));

                    }
                    POSMATE_MODE = 0;

                    return;

                }

                Log.v("TOKENRESPONSE", "from transaction response out " + jsonObject.optJSONObject("payment").optString("referenceId"));
                Toast.makeText(this, "Transaction completed", Toast.LENGTH_SHORT).show();
                String channel = jsonObject.optString("channel");
                // A null total makes sendBroadcast_ use the in-flight intent's TOTAL. Receiver
                // then shows the result dialog for this share.
                sendBroadcast_(jsonObject.optJSONObject("payment").optString("referenceId"), channel, mode, null);
                POSMATE_MODE = 0;

            } else {

                // Final trade states, given as descriptions or status_id codes, show a message and
                // stop polling. Any other state re-polls through a token while POSMATE_MODE is
                // non-zero: the terminal-request lookup for mode 3, the gateway lookup otherwise.
                if (POSMATE_MODE != 4)
                    if (jsonObject.has("status_description")) {

                        if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_REVOKED")) {
                            Toast.makeText(this, "Order revoked, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_ERROR")) {
                            Toast.makeText(this, "Error in transaction, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_CLOSED")) {
                            Toast.makeText(this, "Transaction cancelled, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_description").equalsIgnoreCase("FAIL")) {
                            Toast.makeText(this, "Transaction failed.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else {
                            if (POSMATE_MODE != 0)
                                if (POSMATE_MODE == 3)
                                    callAuthToken("callPosmateLandiTxnAPI_Token");
                                else
                                    callAuthToken("callPosmateTxnAPI_Token");

                        }

                    } else if (jsonObject.has("status_id")) {


                        if (jsonObject.optString("status_id").equalsIgnoreCase("24")) {
                            Toast.makeText(this, "Order revoked, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_id").equalsIgnoreCase("23")) {
                            Toast.makeText(this, "Error in transaction, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_id").equalsIgnoreCase("22")) {
                            Toast.makeText(this, "Transaction cancelled, please try again.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else if (jsonObject.optString("status_id").equalsIgnoreCase("30")) {
                            Toast.makeText(this, "Transaction failed.", Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            POSMATE_MODE = 0;
                        } else {
                            if (POSMATE_MODE != 0)
                                if (POSMATE_MODE == 3)
                                    callAuthToken("callPosmateLandiTxnAPI_Token");
                                else
                                    callAuthToken("callPosmateTxnAPI_Token");

                        }
                    }else {
                        if (POSMATE_MODE != 0)
                            if (POSMATE_MODE == 3)
                                callAuthToken("callPosmateLandiTxnAPI_Token");
                            else
                                callAuthToken("callPosmateTxnAPI_Token");
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!TextUtils.isEmpty(result))
            {
                // A reply that fails to parse but mentions status_id is treated as still pending
                // and polled again. This happens even when POSMATE_MODE is 0.
                if(result.contains("status_id")) {
                    if (POSMATE_MODE == 3)
                        callAuthToken("callPosmateLandiTxnAPI_Token");
                    else
                        callAuthToken("callPosmateTxnAPI_Token");
                }
            }
        }
    }

    /**
     * Shared by showQr and showPaytmQR. closeTimer and the abort warning dismiss it, and its
     * dismiss listener sets it back to null.
     */
    private AlertDialog qrDialog;

    private void showQr(String code_url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_posmate_qr, null);
        builder.setView(view);
        qrDialog = builder.create();
        qrDialog.setCancelable(false);
        qrDialog.show();
        // Polling and the timeout start only after the QR image has loaded. A cancelled or failed
        // load closes the dialog, which through its listener also runs closeTimer.
        ImageLoader.getInstance().displayImage(code_url, ((ImageView) view.findViewById(R.id.qrImage)), null,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view1, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view1, loadedImage);
                        view.findViewById(R.id.progress).setVisibility(View.GONE);
                        view1.setVisibility(View.VISIBLE);
                        ((ImageView) view1).setImageBitmap(loadedImage);
                        callTimer();
                        callAuthToken("callPosmateTxnAPI_Token");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view1) {
                        super.onLoadingCancelled(imageUri, view1);
                        view.findViewById(R.id.progress).setVisibility(View.GONE);
                        Toast.makeText(SplitActivity.this, "Unable to load the QR code", Toast.LENGTH_SHORT).show();
                        qrDialog.dismiss();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view1, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view1, failReason);
                        view.findViewById(R.id.progress).setVisibility(View.GONE);
                        Toast.makeText(SplitActivity.this, "Error :" + failReason, Toast.LENGTH_SHORT).show();
                        qrDialog.dismiss();
                    }
                });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningDialog();
            }
        });
        qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeTimer();
                qrDialog = null;
            }
        });

    }

    /**
     * countDownTimer is the overall 255-second timeout from callTimer, and counts is the latest
     * delay before a request-status poll. closeTimer cancels the first two, while
     * parsePosmateCancle cancels all three.
     */
    CountDownTimer countDownTimer,  countDownTimerForFirstStep,counts;
    /**
     * Set by a gateway cancel reply and cleared when a new signed terminal payment starts. Queued
     * request-status polls check it before running.
     */
    private boolean isCanceled = false;

    private void showWarningDialog() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("WARNING");
        builder1.setMessage("Do you want to abort this transaction?");
        // The positive slot is labelled NO and only closes the warning. The negative slot, YES,
        // aborts locally: it closes the QR dialog and the timers without sending a gateway cancel.
        builder1.setPositiveButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder1.setNegativeButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (qrDialog != null)
                    qrDialog.dismiss();
                closeTimer();
                qrDialog = null;

            }
        });
        AlertDialog alert = builder1.create();
        alert.show();

    }

    private void closeTimer() {
        // Used by every QR and polling path to stop waiting. It also dismisses the shared spinner
        // and resets POSMATE_MODE to 0, which ends transaction-detail polling.
        if (qrDialog != null)
            qrDialog.dismiss();
        POSMATE_MODE = 0;
        if (progressDialog != null) {
            progressDialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (countDownTimer != null)
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (countDownTimerForFirstStep != null)
            try {
                countDownTimerForFirstStep.cancel();

            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    private void callTimer() {
        // Runs 255,000 ms with a tick each second. In modes 1 and 3 the spinner shows the seconds
        // left, so with 120,000 ms remaining it shows 120. A new call replaces the field without
        // cancelling an earlier timer.
        countDownTimer = new CountDownTimer(255000, 1000) {
            @Override
            public void onTick(long l) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (POSMATE_MODE == 1 || POSMATE_MODE == 3) {
                        progressDialog.setMessage("Fetching transaction details...\n" +
                                "seconds remaining for the timeout: " + l / 1000);
                    }
                }
            }

            @Override
            public void onFinish() {
                // On timeout the QR dialog closes, POSMATE_MODE goes to 0 so any reply still
                // pending stops re-polling, and orientation is unlocked.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (POSMATE_MODE == 1 || POSMATE_MODE == 3) {
                            progressDialog.dismiss();
                            Toast.makeText(SplitActivity.this, "Transaction time out, try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                    countDownTimer.cancel();
                    if (qrDialog != null)
                        qrDialog.dismiss();
                    POSMATE_MODE = 0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        countDownTimer.start();
    }

    private void parseSmartConnectResponse(String result) {

        Log.v("PAY_QR","SMartPayResult:"+result);
        if (result != null && !result.equals("")) {
            try {
                JSONObject object = new JSONObject(result);
                String transactionId = object.optString("transactionId");
                JSONObject innerObject = object.optJSONObject("data");
                // The terminal outcome is in the "data" object. Without it, the "error" text is
                // shown.
                if (innerObject != null) {
                    String resultStr = innerObject.optString("TransactionResult");
                    // A CANCELLED result whose Result is not "ok" only shows the terminal's text.
                    // Otherwise a receipt other than "CANCELLED" leads to the merchant-receipt
                    // prompt.
                    if (resultStr.equalsIgnoreCase("CANCELLED") &&
                            !innerObject.optString("Result").equalsIgnoreCase("ok")) {
                        Toast.makeText(this, innerObject.optString("ResultText"), Toast.LENGTH_LONG).show();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        String merchReceiptResult = innerObject.optString("Receipt");
                        if (merchReceiptResult != null && !merchReceiptResult.equalsIgnoreCase("CANCELLED")) {
                            callForMerchantPrint(merchReceiptResult, resultStr, transactionId);

                        } else {

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            Toast.makeText(this, "Transaction cancelled", Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Toast.makeText(this, object.optString("error"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                e.printStackTrace();

            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            Toast.makeText(this, "Please check if you are paired with terminal or is it offline?", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * YES composes the merchant copy, which later asks about the customer receipt. NO goes
     * straight to that question through callDialog.
     */
    private void callForMerchantPrint(final String merchantReceipt, String transactionResult, String transactionId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Merchant Receipt");
        builder.setMessage("Do you want merchant receipt?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                composeMerchantReceipt(merchantReceipt, transactionResult, transactionId);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callDialog(transactionResult, merchantReceipt, transactionId);

            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    private void sendBroadcast_ (String incrementId, String channel, int mode, String total) {
        Intent intent = new Intent();
        intent.setAction("POSMATE_TXN_SPLIT");
        intent.setPackage(getPackageName());
        intent.putExtra("TRANSACTION_RESULT", "DONE");
        intent.putExtra("INCREMENT_ID", incrementId);
        intent.putExtra("CHANNEL",channel);
        // MODE is fixed at 13, which Receiver copies into TRANS_MODE, so gateway and external-app
        // payments are recorded as mode 13.
        intent.putExtra("MODE",13);
        intent.putExtra("GATEWAY_REF_ID", incrementId);
        // TOTAL falls back to the in-flight intent's TOTAL only when total is null. A non-null
        // amount string is parsed with Double.parseDouble.
        intent.putExtra("TOTAL", total==null?this.intent.getDoubleExtra("TOTAL",0.0):Double.parseDouble(total));
        sendBroadcast(intent);
    }


    private void showDialog(String title, String desc, String subDesc, Intent intent, int mode){

        try {
            // Carries the bundle's "Last" flag into the result and marks the bundle PAID. A null
            // bundle throws here, and the catch below shows the error instead of the dialog.
            intent.putExtra("Last",getData().getBoolean("Last"));

            getData().putString("TRANSACTION_RESULT", "PAID");
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.switch_mode_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            TextView tv_ok = (TextView) dialog.findViewById(R.id.switchtv);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
            TextView title_ = (TextView) dialog.findViewById(R.id.title);
            TextView sub_title=(TextView) dialog.findViewById(R.id.dialogBody);
            TextView tv_sub_part = (TextView) dialog.findViewById(R.id.tv_sub_part);
            if(intent!=null) {
                tv_sub_part.setVisibility(View.VISIBLE);
                tv_ok.setText(getString(R.string.YES));
                tv_cancel.setText(getString(R.string.NO));
            } else {
                dialog.findViewById(R.id.view2).setVisibility(View.GONE);
                tv_cancel.setText(getString(R.string.OK));
                tv_ok.setVisibility(View.GONE);
            }
            title_.setText(title);
            sub_title.setText(desc);
            tv_sub_part.setText(subDesc);

            // Both buttons call performTransactionResult with the given mode. They differ only in
            // the RECEIPT flag, which decides whether a customer receipt is composed.
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(intent!=null)
                        intent.putExtra("RECEIPT", false);
                    performTransactionResult(mode,intent);
                    dialog.dismiss();

                }
            });

            tv_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    intent.putExtra("RECEIPT", true);
                    performTransactionResult(mode,intent);
                    dialog.dismiss();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");

        }

    }


    private boolean isCentrum(){
        Intent intentCen = new Intent();
        String  PACKAGE_NAME = "com.quagnitia.myposmate";
        String CLASS_NAME = "com.quagnitia.myposmate.activities.DashboardActivity";
        ComponentName comp = new
                ComponentName(PACKAGE_NAME, CLASS_NAME);
        intentCen.setComponent(comp);

        // True when the external payment app's DashboardActivity can be resolved. Printing and
        // payment choose their path from this.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intentCen, 0);

        return matches != null && matches.size() > 0;
    }

    /**
     * Set when the device service connects and cleared when it disconnects. onDeviceConnected
     * takes the printer from it.
     */
    public AidlDeviceManager manager = null;
    //get manager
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
            // asInterface wraps the binder. The printer is fetched only when the result is
            // non-null, and any exception there is swallowed.
            manager = AidlDeviceManager.Stub.asInterface(service);
            if (null != manager) {
                try {
                LogUtil.print("Bind service success");
                LogUtil.print("manager = " + manager);
                onDeviceConnected(manager);
                }catch (Exception e){

                }
            }
        }
    };


    /**
     * Stays null until the device service connects. sendPrintRequest uses that to choose between
     * local printing and the gateway PRINT request.
     */
    private AidlPrinter printDev = null;
    private AidlPrinterStateChangeListener callback = new PrinterCallback();

    private void print(String printData) throws RemoteException {
        try {
            int ret=0;
            List<PrintDataObject> printDataObjects = new ArrayList<PrintDataObject>();
            try {

                // The whole receipt is sent as one left-aligned text block at size 24.
                printDataObjects.add(new PrintDataObject(printData, 24, true, PrintDataObject.ALIGN.LEFT, false, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paper is fed before and after the text. The print call's return code is shown
            // through getMessStr.
            printDev.spitPaper(50);
            ret = printDev.printTextEffect(printDataObjects);
            printDev.spitPaper(50);
            printDev.spitPaper(50);
            Log.e("test", "返回码：" + ret);
            getMessStr(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private class PrinterCallback extends AidlPrinterStateChangeListener.Stub {

        @Override
        public void onPrintError(int arg0) throws RemoteException {
            Toast.makeText(SplitActivity.this, arg0, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintFinish() throws RemoteException {
            Toast.makeText(SplitActivity.this, "Printing finished", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            Toast.makeText(SplitActivity.this, "Out of paper", Toast.LENGTH_SHORT).show();
        }

    }

    private void getMessStr(int ret) {
        // Turns the printer's return code into a toast. 0 reports success, listed codes get their
        // own text, and any other code is shown as a number.
        switch (ret) {
            case 0:
                Toast.makeText(this, "print succuss", Toast.LENGTH_SHORT).show();
                break;
            case 4099:
                Toast.makeText(this, "Printer device busy", Toast.LENGTH_SHORT).show();
                break;
            case 4115:
                Toast.makeText(this, "Printer low power", Toast.LENGTH_SHORT).show();
                break;
            case 4102:
                Toast.makeText(this, "Printer over heat", Toast.LENGTH_SHORT).show();
                break;
            case 4103:
                Toast.makeText(this, "Device printer head over heigh", Toast.LENGTH_SHORT).show();
                break;
            case 4104:
                Toast.makeText(this, "Printer lack of paper", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "Printer error"+ret, Toast.LENGTH_SHORT).show();
                break;


        }
    }

    public void bindService() {
        intentService = new Intent();
        // Binds explicitly by package and action. conn receives the device manager and, through
        // onDeviceConnected, the printer.
        intentService.setPackage("com.dralero.smartposservice");
        intentService.setAction("com.dralero.smartpos.service.MANAGER_SERVICE");
        this.bindService(intentService, conn, Context.BIND_AUTO_CREATE);
    }

    public void onDeviceConnected(AidlDeviceManager deviceManager) {
        try {
            printDev= AidlPrinter.Stub.asInterface(deviceManager.getDevice(8195));
            printDev.setPrinterGray(2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Binding happens on every resume and unbinding on every pause, so the printer is only
        // available while the screen is in front.
        bindService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unbindService(conn);
        super.onPause();
    }

    public void callPaytmQR(Intent intent) {
        Log.v("PAY_QR","callPaytmQr");
        this.intent = intent;
        this.intent.putExtra("TRANSACTION_RESULT", "DONE");
        this.intent.putExtra("TIP", amountTip);
        // Mode 5 marks the local QR flow. The timestamp orderId is used as the order, transaction
        // reference and note, and callPayTmTxnAPI later looks up the payment by it.
        POSMATE_MODE = 5;
        orderId = String.valueOf(new Date().getTime());
        String am = String.valueOf(intent.getDoubleExtra("TOTAL",0.0));

        // The payment URI is built from stored preferences. The amount is Double.toString of
        // TOTAL, so 12.5 appears as am=12.5.
        String inputValue = "upi://pay?pa="+preferences.getString("VPA / Upi id")+"&pn="+preferences.getString("Payee Name")+"&mode=02&am="+am+"&mam=null&order_id="+orderId
                +"&tr="+orderId+"&tn=Invoicebill:"+orderId
                +"&cu=INR&orgid=000000&mid="
                +preferences.getString("Paytm Merchant Id")+"&sign="+preferences.getString("Checkhashsum");


        Log.v("PAY_QR",inputValue);
        showPaytmQR(inputValue);
        Log.v("PAY_QR","Generate Paytm QR Code");

    }
    String orderId;
    private void showPaytmQR(String inputValue) {

        Log.v("PAY_QR", "Inside Show QR Method");

        if (inputValue.length() > 0) {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The QR side is three quarters of the smaller screen dimension. For example, a
            // 1080x1920 display gives 810 px.
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;
            QRGEncoder qrgEncoder = new QRGEncoder(inputValue, null, "TEXT_TYPE", smallerDimension);
            Bitmap bitmap = null;
            try {

                // If encoding fails, bitmap stays null and the dialog still opens with an empty
                // image.
                bitmap = qrgEncoder.encodeAsBitmap();
                Log.v("PAY_QR","Bitmap Generated");

            } catch (WriterException e) {
                Log.v("TAG", e.toString());
                Log.v("PAY_QR","Qr exception "+e.toString());

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_paytm_qr, null);
            builder.setView(view);
            qrDialog = builder.create();
            qrDialog.setCancelable(false);
            ImageView qrImage = (ImageView) view.findViewById(R.id.qrImage);
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            qrImage.setVisibility(View.VISIBLE);
            qrImage.setImageBitmap(bitmap);
            qrDialog.show();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // The lookup is started by the user with Proceed, not by a timer. Each press queries
            // the order again.
            view.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPayTmTxnAPI();

                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showWarningDialog();
                }
            });
            // Closing the QR dialog stops timers, resets POSMATE_MODE and unlocks orientation.
            qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    closeTimer();
                    qrDialog = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


                }
            });


        }
    }
    private void callPayTmTxnAPI() {
        Log.v("PAY_QR","Inside CallQR Paytm Payment Transaction");
        // Looks up the order by orderId. The reply goes to parsePaytmTxnResponse under
        // "get_txn_paytm".
        String url = "https://paytm-relay.example/api_paypal/req.php?ORDERID="+orderId+"&MID="+
                preferences.getString("Paytm Merchant Id")+"&CHECKSUMHASH="+preferences.getString("Checkhashsum");

        Log.v("PAY_QR",url);

        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null,
                "get_txn_paytm");
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute(url);

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {

                progressDialog.setMessage("Fetching transaction details...");
                progressDialog.setIndeterminate(true);
                // This CANCEL only hides the spinner. The QR dialog stays open for another
                // Proceed.
                progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", (dialogInterface, i) -> {
                    progressDialog.dismiss();
                });
                progressDialog.show();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        }

    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                try {

                    // Payment broadcasts are rebuilt into a result intent with Received_Amt equal
                    // to TOTAL, so no change is shown. showDialog then asks about the customer
                    // receipt and finalises the share.
                    if (intent.getAction().equalsIgnoreCase("POSMATE_TXN_SPLIT")) {

                        Intent newIntent = new Intent();
                        newIntent.putExtra("TOTAL", intent.getDoubleExtra("TOTAL", 0.0));
                        newIntent.putExtra("Received_Amt", intent.getDoubleExtra("TOTAL", 0.0));
                        newIntent.putExtra("TRANS_MODE", intent.getIntExtra("MODE", 13));
                        newIntent.putExtra("GATEWAY_REF_ID", intent.getStringExtra("GATEWAY_REF_ID"));
                        newIntent.putExtra("INCREMENT_ID", intent.getStringExtra("INCREMENT_ID"));
                        newIntent.putExtra("CHANNEL", intent.getStringExtra("CHANNEL"));
                        showDialog("Payment Successful", "Transaction Processed",
                                "Would you like a customer receipt?", newIntent, intent.getIntExtra("MODE",13));

                    } else if (intent.getAction().equalsIgnoreCase("PAYTM_TXN_SPLIT")) {

                        Intent newIntent = new Intent();
                        newIntent.putExtra("TOTAL", intent.getDoubleExtra("TOTAL", 0.0));
                        newIntent.putExtra("Received_Amt", intent.getDoubleExtra("TOTAL", 0.0));
                        newIntent.putExtra("TRANS_MODE", 20);
                        newIntent.putExtra("GATEWAY_REF_ID", intent.getStringExtra("GATEWAY_REF_ID"));
                        newIntent.putExtra("INCREMENT_ID", intent.getStringExtra("INCREMENT_ID"));
                        newIntent.putExtra("CHANNEL", intent.getStringExtra("CHANNEL"));
                        newIntent.putExtra("MODE",20);
                        showDialog("Payment Successful", "Transaction Processed",
                                "Would you like a customer receipt?", newIntent, 20);

                    }
                    else if(intent.getAction().equalsIgnoreCase(ConstantValue.FILTER_PRINT_PERFORMED)){
                        // A print broadcast hides the spinner. On error it reopens the customer
                        // (mode 3) or merchant (mode 4) choice; a successful merchant print goes
                        // on to callDialog.
                        showProgress(false, "");
                        int mode = intent.getIntExtra("mode", 0);
                        switch (mode){

                            case 3:
                                if (intent.getBooleanExtra("ERROR", false))
                                    sendCustEmailOrPrint(emailBody, merchantReceiptFile, "");
                                break;
                            case 4:
                                if (intent.getBooleanExtra("ERROR", false))
                                    sendEmailOrPrint(emailBody, merchantReceiptFile, status, merchantReceipt, transactionId);
                                else
                                    callDialog(status, merchantReceipt, transactionId);

                                break;

                        }
                        // The saved receipt fields are cleared after every print broadcast,
                        // whatever its mode, so a later broadcast cannot reuse them.
                        emailBody = "";
                        merchantReceipt = "";
                        status = "";
                        merchantReceiptFile = "";
                        transactionId = "";
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }
    }
}
