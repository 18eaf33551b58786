/*
 * Runs the refund screen of the point-of-sale app. The user looks up a past sale by invoice
 * number, picks the items to refund in a child screen, chooses a refund channel from the spinner
 * and confirms. Confirming first re-authenticates the device; callPay then starts the refund for
 * the chosen channel (terminal card, cash, QR, Bluetooth card reader or a cloud-driven terminal),
 * and each successful outcome is recorded on the backend through callRefundStoreApi. HTTP
 * responses come back to onTaskCompleted, which routes them by the tag each handler was built
 * with, and cloud-terminal steps first fetch an access token, with callerAPI naming the step to
 * run once it arrives. Shared fields carry state between these asynchronous steps: txnMap and the
 * item maps from the lookup, position for the channel, discPercent and pastRefundAmt for amounts,
 * and held receipt fields used while printing, whose outcome returns through PrintReceiver
 * broadcasts.
 */
package com.nz.appos.refund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.util.LogUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.sdk.ReaderConnectionListener;
import com.nz.appos.R;
import com.nz.appos.getset.SideDrawerSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.MintRefund;
import com.nz.appos.mint.ProcessDialogFragment;
import com.nz.appos.posmate.PosmateLandiDialogFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.smartconnect.SmartApiCall;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.LogoutSession;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTaskCompleted so that every OkHttpHandler and SmartApiCall started here calls back
 * into onTaskCompleted with the tag it was constructed with. The tag string, not the URL actually
 * executed, picks the handling branch, so a new request needs a tag that matches a case or it
 * falls into the default refund-result branch.
 */
public class RefundActivity extends AppCompatActivity implements OnTaskCompleted {

    /**
     * Non-add-on invoice items of the looked-up sale, keyed 0..n-1 in response order by
     * separateAddon and later replaced by the edited copy returned from the item screen. Every
     * loop over it runs index 0 to size()-1, so keys must stay dense with no gaps.
     */
    private HashMap<Integer, TaxInvoiceItemSetter> rootInvoiceItemMap;
    /**
     * Maps the index of a root item in rootInvoiceItemMap to the add-ons that share its group id.
     * Root items with no add-ons have no key at all, which is why every reader null-checks or uses
     * containsKey before iterating.
     */
    private HashMap<Integer, ArrayList<TaxInvoiceItemSetter>> addOnInvoiceItemMap;
    private Spinner spinner;
    private Preferences mPreferences;
    private EditText barCode, qrCode;
    private String barStr, qrStr, codeStr;
    private int typeIndex;

    Intent intentService;
    /**
     * Transactions from the last lookup, keyed by the server's txn_no. Lookups use getInvoiceNo(),
     * which trims and upper-cases the typed text, so a transaction is only found when its txn_no
     * is already upper case. parseTransactions replaces the whole map on each response.
     */
    HashMap<String, TransactionItemSetter> txnMap;
    /**
     * Earlier refunds returned with the lookup (or by api/get_refund); validate scans it to total
     * what has already been refunded against the typed invoice.
     */
    ArrayList<RefundLogSetter> refundLogSetters;
    RefundLogSetter refundLogSetter;
    PrintReceiver printReceiver;
    /**
     * Application-wide formatter used both to display amounts and to round them, by formatting a
     * double and parsing the string back.
     */
    public DecimalFormat decimalFormat;

    /**
     * Progress dialog for the Bluetooth reader refund; the refund callbacks write to it, so it
     * must be assigned before the refund is started.
     */
    ProcessDialogFragment processDialogFragment;
    /**
     * Receipt text waiting for an access token; the AuthToken branch hands it to callPOSRequestAPI
     * when callerAPI is callPOSRequestAPI_Token.
     */
    String printEmailBody = "";
    /**
     * Refund amount in minor units (the two-decimal value with its point removed, e.g. 12.34
     * becomes "1234"), stored by callPay before the token request so the later token-driven steps
     * can read it.
     */
    String amountToPay = "";

    /**
     * Print-wait dialog opened after the terminal accepts a print request; the
     * updateTerminalRequest branch keeps re-polling only while it is showing.
     */
    ProgressDialog progress = null;

    /**
     * Index of the chosen refund channel in the spinner list built by initUI: 0 terminal card, 1
     * cash, 2 QR, 3 Bluetooth reader, 4 cloud terminal. callPay, switchUI, validate,
     * getPaymentMode and the payment_option sent to the backend (position + 1) all depend on this
     * ordering.
     */
    int position = 0;
    /**
     * Shared wait dialog, built once in initUI and reused by showProgress, the status polling and
     * the timeout timer; its message and buttons are changed in place rather than creating new
     * dialogs.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Merchant receipt text held while printing. Besides letting PrintReceiver re-offer print or
     * email after a failure, generateReceipt reads it as the text for the merchant PDF, so an
     * empty value means no merchant receipt is attached.
     */
    String merchantReceipt = "";
    String merchantReceiptFile = "";
    String status = "";
    /**
     * Invoice discount as a percentage of the pre-discount subtotal, set by search; 0 means no
     * discount and makes returnTotal and the receipts skip the discount.
     */
    double discPercent = 0.0;
    /**
     * Invoice total with tip removed and discount applied, computed in search and passed to the
     * item screen as TOTAL.
     */
    double totalAmount = 0.0;
    /**
     * Sum of earlier refunds on the current invoice. validate recomputes it, callRefundStoreApi
     * adds it to the amount it sends and then resets it to 0.
     */
    double pastRefundAmt = 0.0;
    /**
     * Request id from the latest accepted terminal print request; it is also written to
     * preferences, which is where the status calls read it from.
     */
    private String request_id = "";
    /**
     * Holds only the latest timer; each polling step replaces the reference, so cancelling it
     * stops just the wait that is pending at that moment.
     */
    CountDownTimer countDownTimer, countDownTimerForFirstStep;
    /**
     * Tag for the cloud-terminal refund request built in callRefundAPI; its response is handled in
     * the first case of onTaskCompleted.
     */
    final String POSMATE_REFUND_REQ = "REFUND_REQ";
    /**
     * Name of the step to run when the next token response arrives. Each callAuthToken overwrites
     * it, so if two token requests overlap, both responses dispatch to whichever caller set it
     * last.
     */
    String callerAPI = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a process-wide handler for uncaught exceptions on this thread's default before
        // any other setup, so a crash during layout inflation is also caught.
        super.onCreate(savedInstanceState);
        /*handel all uncaught exceptions*/
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // Window features have to be requested before setContentView; calling this after the
        // layout is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_refund);
        // Taken before initUI so that any formatting triggered while the UI is set up already has
        // a formatter.
        decimalFormat = ((MainApplication) getApplication()).getDecimalFormat();
        txnMap = new HashMap<>();
        refundLogSetters = new ArrayList<>();
        // Registered here and only unregistered by the platform when the activity dies; its
        // onReceive reads the mode, ERROR and msg extras to continue the print or email flow.
        printReceiver = new RefundActivity.PrintReceiver();
        mPreferences = new Preferences().getInstance(this);
        registerReceiver(printReceiver, new IntentFilter(ConstantValue.FILTER_PRINT_PERFORMED));
        // initUI must run before initListener only for readability; both only touch views inflated
        // by setContentView above.
        initUI();
        initListener();
    }

    /**
     * Wires the screen buttons. OK starts validation and, through the device-authentication
     * response, the refund; Search asks the server for the invoice, whose response rebuilds txnMap
     * and then calls search().
     */
    private void initListener() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        findViewById(R.id.btCancel).setOnClickListener(v -> finish());
        // The keyboard is hidden first so its dismissal cannot overlap the toasts and error icons
        // validate may show; a failure to hide it is logged and ignored.
        findViewById(R.id.btOk).setOnClickListener(v -> {
            try {
                HideKeyboard.hideSoftKeyboard(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            validate();
        });
        // Search always goes to the server rather than reusing txnMap, so the refunded flags and
        // the earlier-refund list are fresh for every lookup.
        findViewById(R.id.btSearch).setOnClickListener(view -> {
            try {
                HideKeyboard.hideSoftKeyboard(RefundActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String invoice = getInvoiceNo();
            // Clears the earlier-refund entry picked by the last validation so it cannot leak into
            // the next invoice.
            refundLogSetter = null;
            if (invoice.equals("")) {
                getEditText(R.id.edInvNo).setError(getString(R.string.enter_invoice_no));
                Toast.makeText(RefundActivity.this, getString(R.string.enter_invoice_no), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The response arrives in onTaskCompleted under the same tag, then
                // parseTransactions rebuilds the maps and calls search() to open the item screen.
                callService("payment/getByInvoiceNo");
            }
        });
        // Shown only after a successful search; reopens the item screen with the current, possibly
        // already edited, maps.
        findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInvoiceScreen();
            }
        });
    }

    /**
     * Launches the item-selection screen with the current maps, discount and total. HashMap is
     * Serializable, so the maps travel as extras; onActivityResult only accepts the result for
     * request code 1 with result code 1 and reads REFUND, ROOT and ADDON back.
     */
    private void openInvoiceScreen() {
        Intent intent = new Intent(this, RefundInvoiceActivity.class);
        intent.putExtra("ROOT", rootInvoiceItemMap);
        intent.putExtra("ADDON", addOnInvoiceItemMap);
        intent.putExtra("DISC", discPercent);
        intent.putExtra("TOTAL", totalAmount);
        startActivityForResult(intent, 1);
    }

    /**
     * Runs after parseTransactions has filled txnMap. It derives discPercent and totalAmount from
     * the found transaction and opens the item screen. Worked example: total_amt 110, total_tip
     * 10, discount 20 gives withDisc 100 + 20 = 120, discPercent 20 / 120 * 100 = 16.67, and
     * totalAmount 120 - 20 = 100.
     */
    private void search() {
        String invoice = getInvoiceNo();
        // Reset before the lookup so a failed search leaves no discount from the previous invoice
        // behind.
        discPercent = 0;
        totalAmount = 0;
        if (invoice.equals("")) {
            getEditText(R.id.edInvNo).setError(getString(R.string.enter_invoice_no));
            Toast.makeText(RefundActivity.this, getString(R.string.enter_invoice_no), Toast.LENGTH_SHORT).show();
            return;
        } else {
            refundLogSetter = null;
            // getInvoiceNo already trims and upper-cases, so the key here matches the one used on
            // the next line.
            if (txnMap.containsKey(invoice.toUpperCase().trim())) {
                TransactionItemSetter setter = txnMap.get(invoice.toUpperCase());
                // For the Bluetooth reader channel the gateway reference of the sale is filled in
                // and locked, since that refund is made against the original gateway transaction.
                if (position == 3) {
                    getEditText(R.id.edRefPass).setText(setter.getGatewayRefNo());
                    getEditText(R.id.edRefPass).setEnabled(false);
                }
                if (position == 4) {
                    getEditText(R.id.edRefPass).setEnabled(true);
                }
                getEditText(R.id.edAmt).setError(null);
                // A missing or non-numeric total_tip (optString gives "" when the key is absent)
                // leaves the tip at 0.
                double tipeAmount = 0;
                try {
                    tipeAmount = Double.parseDouble(setter.getTipAmount());
                } catch (Exception e) {

                }
                // Removes the tip first so the discount percentage is measured against goods only.
                double withDisc = setter.getTotalAmount() - tipeAmount;

                // Adds the discount back to recover the pre-discount subtotal that the percentage
                // is based on.
                withDisc = withDisc + setter.getDiscountAmt();
                // The guard avoids 0 / 0 producing NaN when both the subtotal and the discount are
                // zero.
                if (setter.getDiscountAmt() != 0) {
                    discPercent = setter.getDiscountAmt() / withDisc;
                    discPercent = discPercent * 100;
                } else {
                    discPercent = 0;
                }

                // Subtracts the discount again, so the total passed on is the discounted goods
                // total without tip.
                totalAmount = withDisc - setter.getDiscountAmt();
                // The item screen opens immediately after a successful lookup; its result fills
                // the amount field.
                openInvoiceScreen();
                findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
            } else {
                // Reached when the server answered but none of its transactions has the typed
                // number as its key.
                getEditText(R.id.edInvNo).setError(getString(R.string.invoice_not_found));
                Toast.makeText(RefundActivity.this, getString(R.string.invoice_not_found), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Builds the shared wait dialog and the channel spinner. The amount field is given no input
     * type, so the soft keyboard does not edit it and its value comes from the item screen, and a
     * filter limits it to two decimal places.
     */
    private void initUI() {
        ((EditText) findViewById(R.id.edAmt)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.edAmt)).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        // Not cancelable, so the user cannot dismiss it by tapping outside while a network call or
        // poll is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);

        progressDialog.setMessage("Please wait...");


        Spinner spinner = (Spinner) findViewById(R.id.spinnerPayment);
        // The order of these entries defines the position values used everywhere else; reordering
        // or inserting an entry changes which refund path callPay runs.
        ArrayList<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("Smartpay Terminal");
        spinnerItems.add("Cash");
        spinnerItems.add("QR by Smartpay");
        spinnerItems.add("Mint Payments");
        spinnerItems.add(getString(R.string.myposmate_title));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItems);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // position also starts at 0 through its field initializer, so the first channel is active
        // before any selection event arrives.
        spinner.setSelection(0);
        // Each selection goes through switchUI, which records the new position and shows or hides
        // the reference field.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switchUI(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Plain unchecked cast of findViewById; the id must belong to an EditText in the current
     * layout.
     */
    private EditText getEditText(int id) {
        return (EditText) findViewById(id);
    }

    private TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    /**
     * Stores the chosen channel and shows the reference field only for position 3. When an invoice
     * has already been found, the field is filled with the sale's gateway reference and locked, so
     * the user cannot refund against a different transaction.
     */
    private void switchUI(int position) {
        this.position = position;

        // Clears any error left from a previous validation when the channel changes.
        getEditText(R.id.edRefPass).setError(null);

        // For every channel except the reader the field is hidden, so validate's reference check
        // cannot block them.
        if (position != 3) {
            getTextView(R.id.tvRefPass).setVisibility(View.GONE);
            getEditText(R.id.edRefPass).setVisibility(View.GONE);
        } else {
            if (position == 3) {
                getEditText(R.id.edRefPass).setHint("Transaction request id");
                getTextView(R.id.tvRefPass).setText("Transaction request id");
            }
            getTextView(R.id.tvRefPass).setVisibility(View.VISIBLE);
            getEditText(R.id.edRefPass).setVisibility(View.VISIBLE);

            // if invoice is search then update the ref number
            if (!getInvoiceNo().equals("")) {
                TransactionItemSetter setter = txnMap.get(getInvoiceNo().toUpperCase());
                if (setter != null) {
                    if (position == 3) {
                        getEditText(R.id.edRefPass).setText(setter.getGatewayRefNo());
                        getEditText(R.id.edRefPass).setEnabled(false);
                    }
                    if (position == 4) {
                        getEditText(R.id.edRefPass).setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Checks the form and, when all checks pass, stores the refund amount and asks the backend to
     * authenticate the device; callPay only runs from parseAuthentication on a positive reply.
     * Empty or unknown invoices and split-paid sales on positions 3 or 4 stop at once, while the
     * amount and reference checks collect failures into allGood so each shows its own message.
     */
    private void validate() {
        boolean allGood = true;
        if (getInvoiceNo().equals("")) {
            getEditText(R.id.edInvNo).setError("Please enter invoice no");
            Toast.makeText(RefundActivity.this, "Please enter invoice no", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The exact-key check relies on getInvoiceNo's upper-casing matching how txn_no is
            // stored.
            if (!validInvoice(getInvoiceNo())) {
                getEditText(R.id.edInvNo).setError("Invoice number not found");
                return;
            }
            // Non-null here because validInvoice just confirmed the key.
            TransactionItemSetter setter = txnMap.get(getInvoiceNo());
            // Split-paid sales cannot go back through the reader or cloud-terminal channels, which
            // refund against a single gateway transaction.
            if (setter.isSplitPerformed() && (position == 3 || position == 4)) {
                String msg = getInvoiceNo() + " is a split mode invoice, so you can not use POSMATE and MINT PAYMENT refund mode";
                Toast.makeText(RefundActivity.this, msg, Toast.LENGTH_LONG).show();
                return;
            }
            // A non-numeric or empty amount is logged and left at 0, which the next check then
            // rejects.
            double refundAmt = 0;
            try {
                refundAmt = Double.parseDouble(getEditText(R.id.edAmt).getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Does not return, so the reference check below still runs and both problems are
            // reported together.
            if ((refundAmt <= 0)) {
                allGood = false;
                Toast.makeText(RefundActivity.this, "Amount should be greater than 0!", Toast.LENGTH_LONG).show();
            }
            // Sums the refund of every log entry for this invoice into pastRefundAmt, afresh on
            // each press.
            pastRefundAmt = 0;
            // Also leaves refundLogSetter pointing at the last matching entry, for later use by
            // other steps.
            for (int i = 0; i < refundLogSetters.size(); i++) {
                if (refundLogSetters.get(i).getInvoiceNo().toUpperCase().equalsIgnoreCase(getInvoiceNo())) {
                    refundLogSetter = refundLogSetters.get(i);
                    double paidAmt = 0;
                    // Each value is rounded through decimalFormat before summing; an empty paid
                    // amount is read as "0" so parsing cannot fail on it. Example: two earlier
                    // refunds of 5 and 3 give pastRefundAmt 8.
                    String amtPaid = refundLogSetters.get(i).getPaidAmt().equals("") ? "0" : refundLogSetters.get(i).getPaidAmt();
                    paidAmt = Double.parseDouble(decimalFormat.format(Double.parseDouble(amtPaid)));
                    double refundAmount = Double.parseDouble(decimalFormat.format(Double.parseDouble(refundLogSetters.get(i).getRefundAmt())));
                    pastRefundAmt += refundAmount;
                }
            }
            // The reader channel needs the gateway reference; for other channels the field is
            // hidden and this check is skipped.
            if ((position == 3 && getEditText(R.id.edRefPass).getText().toString().equalsIgnoreCase(""))) {
                allGood = false;
                if (position == 3) {
                    getEditText(R.id.edRefPass).setError("Transaction req id is mandatory");
                    Toast.makeText(RefundActivity.this, "Transaction req id is mandatory", Toast.LENGTH_LONG).show();
                }
            }
            // Reached only when the amount is positive and any required reference is present.
            if (allGood) {
                HashMap<String, TransactionItemSetter> map = txnMap;
                // Takes the entry reached first when iterating txnMap's keys; generateReceipt
                // reads the refund amount from the same first entry, so both must keep using this
                // lookup.
                setter = map.get(map.keySet().iterator().next());
                setter.setRefundAmt(decimalFormat.format(Double.parseDouble(getEditText(R.id.edAmt).getText().toString())));
                // The device must still be mapped to this store and till before money is moved;
                // the reply is handled by parseAuthentication.
                callService("api/authenticate_device");
            }
        }
    }

    /**
     * Applies the invoice discount percentage to one line total. Example: "12.00" with discPercent
     * 16.67 gives perAmt 12 * 16.67 / 100 = 2.0004 and a result of 9.9996. A non-numeric total
     * throws NumberFormatException to the caller.
     */
    private double returnTotal(String total) {
        double valueAmt = Double.parseDouble(total);
        // With no discount the parsed value is returned unchanged.
        if (discPercent != 0) {
            double perAmt = discPercent * (valueAmt);
            if (perAmt != 0) {
                perAmt = perAmt / 100;
            }
            valueAmt = valueAmt - (perAmt);
        }
        return valueAmt;
    }

    /**
     * Clears the amount error and walks the checked, not yet refunded root items and their
     * add-ons, adding each discounted line total into a local sum.
     */
    public void updateRefundAmount() {
        getEditText(R.id.edAmt).setError(null);
        double ok = 0;
        // Indexes 0..size()-1 directly, so a missing key would give a null item and throw.
        for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
            TaxInvoiceItemSetter itemSetter = rootInvoiceItemMap.get(i);

            // Items already refunded on the server are skipped even if they are checked.
            if (itemSetter.isTempChecked() && !itemSetter.isRefunded()) {
                double valueAmt = returnTotal(itemSetter.getmTotal());
                ok += valueAmt;
                // Add-ons are counted only through their root item, so a checked add-on under an
                // unchecked root adds nothing.
                ArrayList<TaxInvoiceItemSetter> taxInvoiceItemSetters = addOnInvoiceItemMap.get(i);
                if (taxInvoiceItemSetters != null)
                    for (TaxInvoiceItemSetter setter : taxInvoiceItemSetters) {
                        valueAmt = returnTotal(setter.getmTotal());
                        ok += valueAmt;
                    }
            }
        }
    }

    /**
     * @param invoiceNo invoice no to be validated
     * @return true if invoice no is valid else false
     */
    private boolean validInvoice(String invoiceNo) {

        // Exact, case-sensitive key match; callers pass the trimmed, upper-cased invoice number.
        if (txnMap.containsKey(invoiceNo)) {
            return true;
        }
        return false;
    }

    /**
     * Called only after the device-authentication reply is positive. It converts the typed amount
     * into the forms each channel needs and starts that channel's refund; cash is recorded and its
     * receipt built immediately, while the other channels record the refund when their own
     * response or callback reports success.
     */
    public void callPay() {
        // US symbols force '.' as the decimal separator whatever the device locale, so the replace
        // below always finds it.
        DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMinimumFractionDigits(2);
        // Truncates rather than rounds: 12.349 becomes "12.34", so the channel never receives more
        // than was typed.
        df.setRoundingMode(RoundingMode.DOWN);

        double refundActualAmt = Double.parseDouble(getEditText(R.id.edAmt).getText().toString());
        // Yields minor units by removing the point: 12.34 becomes "1234". With the "##.00" pattern
        // 0.50 formats as ".50" and becomes "50".
        String formatedValue = df.format(refundActualAmt).replace(".", "");

        // Cases follow the spinner order built in initUI; any other value does nothing.
        switch (position) {
            case 0:
                // Card refund on the paired terminal; the reply comes back to
                // parseSmartConnectResponse.
                callPayApi(formatedValue, false);
                break;
            case 1:
                // Cash has no external payment step, so the success toast is shown before the
                // backend call and the receipt is built straight away.
                Toast.makeText(this, "Refund processed", Toast.LENGTH_SHORT).show();
                TransactionItemSetter setter = txnMap.get(getInvoiceNo());
                // Sends the truncated two-decimal amount and the sale's paid amount, with no
                // reference id or merchant receipt.
                callRefundStoreApi("" + df.format(refundActualAmt), "" + setter.getPaidAmount(), "", "");
                generateReceipt();
                break;
            case 2:
                // Same terminal request as card, but with the QR transaction type.
                callPayApi(formatedValue, true);
                break;
            case 3:
                // The reader flow needs stored authorization; without it the user is told to
                // complete the setup first.
                Preferences preferences = new Preferences().getInstance(this);

                // checkMintStatus connects a reader if needed and then runs the refund.
                if (!preferences.getString("MINT_AUTH").equals("")) {
                    checkMintStatus();
                } else {
                    Toast.makeText(this, "Please first setup the mint payments", Toast.LENGTH_LONG).show();

                }
                break;
            case 4:
                Preferences mPreferences = new Preferences().getInstance(this);
                // Without merchant and config ids the terminal cannot be addressed, so the setup
                // dialog is shown instead of starting the refund.
                if (mPreferences.getString("MERCHANT_ID").equals("") || mPreferences.getString("CONFIG_ID").equals("")) {
                    PosmateLandiDialogFragment newFragment1 = new PosmateLandiDialogFragment();
                    newFragment1.show(getSupportFragmentManager(), "dialog");
                } else {
                    // The amount is stashed because the next step runs only after the token
                    // response arrives, in callRefundAPI.
                    amountToPay = formatedValue;
                    callAuthToken("callRefundAPI_Token");
                }
                break;
        }
    }

    /**
     * Sends a refund request to the card or QR terminal. The same URL string is passed to
     * SmartApiCall as both its tag and its target, and onTaskCompleted matches that string to hand
     * the reply to parseSmartConnectResponse, so the two must stay identical.
     */
    private void callPayApi(String refundAmt, boolean isQRAvailable) {
        Preferences preferences = new Preferences().getInstance(this);
        // The Android id identifies this register to the terminal service.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        HashMap<String, String> payLoad = new HashMap<>();
        payLoad.put("POSRegisterID", android_id);
        payLoad.put("POSRegisterName", preferences.getString("pref_key_emp_name"));
        payLoad.put("POSBusinessName", "APPOS Shop");
        payLoad.put("POSVendorName", "APPOS");
        // The flag selects the QR refund type instead of the card refund type; all other fields
        // are the same.
        if (isQRAvailable) {
            payLoad.put("TransactionType", "QR.Refund");
        } else {
            payLoad.put("TransactionType", "Card.Refund");
        }
        // Expected in minor units, as produced by callPay (e.g. "1234" for 12.34).
        payLoad.put("AmountTotal", refundAmt);
        SmartApiCall smartApiCall = new SmartApiCall(RefundActivity.this, this, payLoad, "https://api-dev.smart-connect.cloud/POS/Transaction");
        smartApiCall.execute("https://api-dev.smart-connect.cloud/POS/Transaction");
    }

    /**
     * Records a completed refund on the backend under api/refund. There is no dedicated case for
     * that tag, so the reply is handled by the default branch of onTaskCompleted, which shows
     * success and clears the form. refund_amount carries the running total for the invoice, while
     * actual_refund_amt is this refund alone.
     */
    private void callRefundStoreApi(String refundAmt, String originalTxnAmt, String transactionID, String merchantReceiptFileBase) {

        Preferences preferences = new Preferences().getInstance(this);
        String comment = getEditText(R.id.edComment).getText().toString();
        // The backend always receives some comment text; an empty field is sent as "No comment".
        if (comment.equalsIgnoreCase("")) {
            comment = "No comment";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", preferences.getString("company_id"));
        params.put("user_id", preferences.getString("user_id"));
        params.put("store_id", "" + preferences.getInt("store_id"));
        params.put("till_id", "" + preferences.getString("TILL_NO"));
        params.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        // Millisecond timestamp taken when the request is built, not when the refund happened on
        // the device.
        params.put("time", "" + Calendar.getInstance().getTimeInMillis());
        params.put("invoice_no", getInvoiceNo());
        // Put before refundAmt is increased below, so it keeps only this refund's amount.
        params.put("actual_refund_amt", refundAmt);
        params.put("merchantReciept", merchantReceiptFileBase);
        // Makes refund_amount cumulative. Example: earlier refunds 8 and this refund "5.00" give
        // "13.0"; string concatenation of a double prints at least one decimal place.
        if (pastRefundAmt != 0) {
            double amt = Double.parseDouble(refundAmt) + pastRefundAmt;
            refundAmt = amt + "";
        }
        // Reset so a later call that does not pass through validate does not add the same earlier
        // refunds twice.
        pastRefundAmt = 0;


        params.put("refund_amount", refundAmt);
        // The spinner index shifted to 1-based: position 0 is sent as "1" and position 4 as "5".
        params.put("payment_option", (position + 1) + "");
        params.put("refund_reference_id", transactionID);
        params.put("refund_comment", comment);
        params.put("txn_amt", originalTxnAmt);
        // The raw double is sent unrounded, for example "16.666666666666668".
        params.put("txn_discount_percent", "" + discPercent);
        // JSON array of the item ids being refunded, built from the current checked state.
        params.put("refund_item", getItemId());
        // The progress flag is turned off, so no handler dialog covers the receipt dialogs that
        // start at the same time.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, params, "api/refund");
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute(WSConstants._BASE_URL + "api/refund");
    }

    /**
     * Returns a JSON array of the invoice ids of the checked, not yet refunded root items, each
     * followed by its add-ons' ids. Example: root A checked with add-on a1, root B unchecked,
     * gives ["A","a1"]. If the maps are missing, the exception is logged and the array built so
     * far, "[]" at that point, is returned.
     */
    private String getItemId() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            // Index loop over the dense 0..n-1 keys that separateAddon assigns.
            for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
                TaxInvoiceItemSetter itemSetter = rootInvoiceItemMap.get(i);

                // Same selection rule as updateRefundAmount and the receipts, so the ids sent
                // match the items printed.
                if (itemSetter.isTempChecked() && !itemSetter.isRefunded()) {
                    jsonArray.put(itemSetter.getInvoiceId());
                    ArrayList<TaxInvoiceItemSetter> taxInvoiceItemSetters = addOnInvoiceItemMap.get(i);
                    if (taxInvoiceItemSetters != null)
                        for (TaxInvoiceItemSetter setter : taxInvoiceItemSetters) {
                            jsonArray.put(setter.getInvoiceId());
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jsonArray is created as the first step of the try block, so it is never null here.
        return jsonArray.toString();
    }

    /**
     * Builds a query-string refund request for the cloud terminal from the stored ids, the sale's
     * increment id and the typed reference. Its tag is the refundNow endpoint string, which
     * onTaskCompleted routes to parsePosmateRefund.
     */
    public void callPosmate(String refundAmt) {
        Preferences mPreferences = new Preferences().getInstance(this);
        String comment = getEditText(R.id.edComment).getText().toString();
        if (comment.equalsIgnoreCase("")) {
            comment = "No comment";
        }

        // The typed invoice must be in txnMap; otherwise this lookup returns null and the call
        // throws.
        String incrementId = txnMap.get(getInvoiceNo()).getPosmateIncrementId();
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://liveone.myposmate.com/api/v1/pos/refundNow");

        /*generate query*/
        String query = "?branch_id=" + mPreferences.getString("MERCHANT_ID");
        query += "&account_id=" + mPreferences.getString("SECRET_KEY");
        query += "&refund_fee=" + refundAmt;
        query += "&increment_id=" + incrementId;
        query += "&refund_password=" + getEditText(R.id.edRefPass).getText().toString().trim();
        query += "&refund_reason=" + comment;

        // Parameters are appended as typed, and the whole URL string is executed.
        okHttpHandler.execute("https://liveone.myposmate.com/api/v1/pos/refundNow" + query);
    }

    /**
     * Fetches an OAuth-style access token using the client_credentials grant and remembers which
     * step asked for it. The AuthToken branch of onTaskCompleted stores the token and then runs
     * the step named by callerAPI; a reply with error server_error repeats the request for the
     * same step, and any other error ends the chain without a message.
     */
    public void callAuthToken(String callerAPI) {
        this.callerAPI = callerAPI;
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");

        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, params, "AuthToken");
        // The response comes back under the AuthToken tag whatever the caller was.
        okHttpHandler.execute(AppConstants.AUTH);
    }

    /**
     * Sends a signed refund request. The parameters sit in a TreeMap so they are joined in
     * alphabetical key order: branch_id, config_id, random_str, reference_id, refund_amount,
     * refund_password, refund_reason, terminal_id. The signature is the MD5 of that joined string
     * with the stored ACCESS_ID value appended; the request then carries the same pairs without
     * that value, plus the signature. The reply is routed to parsePosmateRefund by the refundNow
     * tag.
     */
    public void callPosmateLandi(String refundAmt) {
        Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
        String comment = getEditText(R.id.edComment).getText().toString();
        if (comment.equalsIgnoreCase("")) {
            comment = "No comment";
        }
        // The sale's gateway reference identifies which payment is being refunded.
        String incrementId = txnMap.get(getInvoiceNo()).getPosmateIncrementId();
        String refId = txnMap.get(getInvoiceNo()).getGatewayRefNo();

        // Sorted keys matter: the signature only matches if the receiver joins the pairs in the
        // same order.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        // terminal_id is only included when a terminal is configured, which also changes the
        // joined string being signed.
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }

        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("refund_amount", amountToPay);
        hashMapKeys.put("reference_id", refId + "");
        // A millisecond timestamp makes every signed string distinct.
        hashMapKeys.put("random_str", "" + new Date().getTime());
        hashMapKeys.put("refund_password", getEditText(R.id.edRefPass).getText().toString().trim());
        hashMapKeys.put("refund_reason", comment);

        // j tracks the element's position so the last pair gets no trailing '&'; for pairs a=1 and
        // b=2 this yields "a=1&b=2".
        int j = 0;
        String query = "";
        for (String keys : hashMapKeys.keySet()) {
            if (j != hashMapKeys.size() - 1) {
                query += keys + "=" + hashMapKeys.get(keys) + "&";
            } else {
                query += keys + "=" + hashMapKeys.get(keys);
            }
            j++;
        }


        // Appended with no separator right after the last value and used only for hashing, never
        // sent.
        query += mPreferences.getString("ACCESS_ID");
        // Trimmed before hashing inside MD5, so leading or trailing spaces in the joined string do
        // not affect the signature.
        String signature = MD5(query);

        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://liveone.myposmate.com/api/v1/pos/refundNow");

        // Rebuilt from the same sorted map so the sent pairs are exactly the ones signed, without
        // the appended value.
        query = "";
        j = 0;
        for (String keys : hashMapKeys.keySet()) {
            if (j != hashMapKeys.size() - 1) {
                query += keys + "=" + hashMapKeys.get(keys) + "&";
            } else {
                query += keys + "=" + hashMapKeys.get(keys);
            }
            j++;
        }

        // The signature is added as the final parameter.
        String refundURL = "https://liveone.myposmate.com/api/v1/pos/refund?" + query + "&signature=" + signature;
        okHttpHandler.execute(refundURL);
    }

    /**
     * Returns the lowercase hex MD5 of the trimmed UTF-8 input, always 32 characters long, or null
     * if the algorithm or encoding is not available.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Trimming here means callers do not need to trim the string they sign.
            byte[] array = md.digest(md5.trim().getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits so single-digit bytes keep a leading zero:
                // byte 0x0A becomes 0x10A, "10a", and substring(1, 3) gives "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // Reached only after an exception; callers would then send the text "null" as the
        // signature.
        return null;
    }

    /**
     * Posts one of the backend calls, using the tag both as the path appended to the base URL and
     * as the routing key for the reply. Each known tag adds the store, till and device identity
     * the backend expects; an unknown tag sends an empty parameter map.
     */
    private void callService(String TAG) {
        Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
        HashMap<String, String> params = new HashMap<>();
        String tempURL = WSConstants._BASE_URL + TAG;
        // Switching on the string tag works because each case value is exactly the path passed in
        // by the callers.
        switch (TAG) {
            case "api/authenticate_device":
                params.put("company_id", mPreferences.getString("company_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("user_id", "" + mPreferences.getString("user_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                params.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                break;
            case "payment/getByStoreId":
                params.put("user_id", "" + mPreferences.getString("user_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                params.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                break;
            case "payment/getByInvoiceNo":
                params.put("user_id", "" + mPreferences.getString("user_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                params.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                params.put("invoice_no", getInvoiceNo());
                break;
            case "api/get_refund":
                params.put("user_id", "" + mPreferences.getString("user_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                params.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                break;
        }
        // The same tag is handed to the handler so the reply comes back to the matching case in
        // onTaskCompleted.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, params, TAG);
        okHttpHandler.execute(tempURL);
    }

    /**
     * Shows a progress dialog while the receipt is being printed
     */
    @SuppressWarnings("deprecation")
    private void openProgressDialog() {
        // Replaces the field, so only the most recent print dialog can be checked or dismissed
        // later.
        progress = new ProgressDialog(RefundActivity.this);
        progress.setMessage("Printing receipt.......");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Cancelling only dismisses the dialog; since the updateTerminalRequest branch re-polls
        // only while this dialog is showing, dismissing it also stops further polling.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Shown before the first status poll is sent, so the polling check sees it as showing.
        progress.show();

    }

    /**
     * Asks the cloud service for the details of the refunded transaction identified by REF_ID,
     * which callRefundAPI saved. The query is signed by MD5Class with the sorted keys, and the
     * access token is appended after the signature string. The reply goes to
     * parsePosmateTxnResponse through the get_txn_posmate tag.
     */
    private void callPosmateLandiTxnAPI() {
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundActivity.this, this, null, "get_txn_posmate");
        okHttpHandler.setProgressFlag(false);

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        Log.v("TOKENRESPONSE", "REFTRANS " + mPreferences.getString("REF_ID"));
        // Uses the mPreferences field set in onCreate, unlike the request builders that fetch a
        // new instance.
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        // REF_ID must already be stored by callRefundAPI; otherwise an empty reference is sent.
        hashMapKeys.put("reference_id", mPreferences.getString("REF_ID"));
        // A fresh timestamp per request, as in the other signed calls.
        hashMapKeys.put("random_str", "" + new Date().getTime());


        String transactionStatusURL = "https://liveone.myposmate.com/api/v1/pos/getTransactionDetails" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this).trim();

        Log.v("RESPONSE", "REFUND GET TRANSACTION REQUEST" + transactionStatusURL);
        // The token is appended after signing, so it is not part of the signed string.
        transactionStatusURL = transactionStatusURL + "&access_token=" + mPreferences.getauthToken();
        okHttpHandler.execute(transactionStatusURL);
    }

    /**
     * Starts a 215-second countdown that ticks every second, showing the remaining seconds on the
     * shared dialog and ending the wait with a timeout message when it runs out.
     */
    private void callTimer() {

        // 215000 ms is 215 seconds, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(215000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The message is only updated while the dialog is up, so a dismissed dialog is not
                // shown again.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.setMessage("Fetching transaction details...\n"
                            + "seconds remaining for the timeout: " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Any failure in the cleanup is logged and orientation is still restored, so the
                // screen never stays locked after a timeout.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(RefundActivity.this, "Transaction time out, try again!", Toast.LENGTH_LONG).show();
                    countDownTimer.cancel();
                    // Undoes the orientation lock that callRequestStatusAPI applies while it
                    // waits.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Reads the transaction-details reply. When the status is true and any refund entry has
     * refundStatus SUCCESS, it closes the wait and records the refund on the backend with the
     * payment's grandTotal and tradeNo. A true status with no refunds key while the wait dialog is
     * up is reported as cancelled. Any other result closes the dialog and timer without recording.
     */
    private void parsePosmateTxnResponse(String response) {
        try {
            // Empty values such as {"a":,"b":1} are rewritten to {"a":null,"b":1} so the JSON
            // parser accepts them.
            if (response.contains(":,")) {
                response = response.replace(":,", ":null,");
            }
            JSONObject jsonObject = new JSONObject(response);
            boolean isRefunded = false;
            // The status is compared as text, so both a JSON true and the string "true" pass.
            if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                // One successful entry is enough; the loop still checks the rest but only sets the
                // same flag.
                if (jsonObject.has("refunds")) {
                    try {
                        JSONArray refundsArray = jsonObject.getJSONArray("refunds");
                        for (int i = 0; i < refundsArray.length(); i++) {
                            // Each successful entry also stops the first-step timer; the try/catch
                            // absorbs the case where that timer was never created.
                            if (refundsArray.getJSONObject(i).optString("refundStatus").equalsIgnoreCase("SUCCESS")) {
                                try {
                                    countDownTimerForFirstStep.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isRefunded = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Toast.makeText(this, "Refund is canceled from MyPosmate", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
            // Recording happens outside the dialog check, so it also runs if the dialog was
            // already dismissed.
            if (isRefunded) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    progressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                Toast.makeText(this, "Refund processed from MyPosmate", Toast.LENGTH_LONG).show();
                // Uses the sale's paid amount as the original transaction amount and the service's
                // amount and trade number for the refund.
                TransactionItemSetter setter = txnMap.get(getInvoiceNo());
                callRefundStoreApi("" + jsonObject.optJSONObject("payment").optString("grandTotal"),
                        "" + setter.getPaidAmount(), jsonObject.optJSONObject("payment").optString("tradeNo"), "");
            } else {
                // Also covers a false status, so a single non-success reply ends the wait.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a response carrying a status usually means the token expired, so refresh and retry
            if (!TextUtils.isEmpty(response) && response.contains("status")) {
                // The step is retried through callAuthToken, so callPosmateLandiTxnAPI runs again
                // once a new token arrives.
                callAuthToken("callPosmateLandiTxnAPI_Token");
            }
        }
    }

    /**
     * Polls the state of the refund request whose id the REFUND_REQ reply stored. The first call
     * shows the wait dialog with a Cancel button and locks orientation; later polls find the
     * dialog already showing and only send the request. Replies go to the payment_request_status
     * case, which schedules the next poll.
     */
    private void callRequestStatusAPI() {
        Log.v("PAY_QR", "requestStatusApiTXN");
        Log.v("TOKENRESPONSE", "REQUEST_ID " + mPreferences.getString("request_id"));
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundActivity.this, this, null, "payment_request_status");
        okHttpHandler.setProgressFlag(false);

        // Same sorted-key signing scheme as the other terminal calls, with request_id in place of
        // reference_id.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("request_id", mPreferences.getString("request_id"));
        hashMapKeys.put("random_str", "" + new Date().getTime());

        // The access token is added after the signature, not signed.
        String requestStatusURL = "https://liveone.myposmate.com/api/v1/pos/requestStatus" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this).trim();
        requestStatusURL = requestStatusURL + "&access_token=" + mPreferences.getauthToken();
        okHttpHandler.execute(requestStatusURL);

        // Normally built in initUI; this only guards against the field being null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Only the first poll sets up the button and locks the screen, so repeated polls do not
        // stack listeners.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage("Fetching transaction details...");
            progressDialog.setIndeterminate(true);
            // Cancel stops the local wait and then asks the terminal to cancel through a fresh
            // token, handled by callPosmateCancelAPI.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", (dialogInterface, i) -> {
                progressDialog.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    if (countDownTimerForFirstStep != null) {
                        countDownTimerForFirstStep.cancel();
                    }
                }
                callAuthToken("callPosmateCancelAPI_Token");
            });
            progressDialog.show();
            // Locking keeps the activity from being recreated by a rotation while the timers and
            // dialog it owns are running.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Asks the terminal to cancel the request made for the stored REF_ID; the reply is handled by
     * parsePosmateCancle under the posmate_cancel tag.
     */
    private void callPosmateCancelAPI() {
        Log.v("PAY_QR", "Cancelled");
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundActivity.this, this, null, "posmate_cancel");
        okHttpHandler.setProgressFlag(false);

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("reference_id", mPreferences.getString("REF_ID"));
        Log.v("TOKENRESPONSE", "CAncelREF " + mPreferences.getString("REF_ID"));
        hashMapKeys.put("random_str", "" + new Date().getTime());
        // The same reference and signing scheme as the refund request, but with the CANCEL request
        // type.
        hashMapKeys.put("request_type", "CANCEL");

        String cancelURL = "https://liveone.myposmate.com/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this).trim();
        cancelURL = cancelURL + "&access_token=" + mPreferences.getauthToken();
        okHttpHandler.execute(cancelURL);
    }

    /**
     * Single callback for every HTTP reply, routed by the tag given when the request was built.
     * Several branches parse JSON without a try block, so a malformed reply there throws out of
     * this method to its caller.
     */
    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        Log.v("TOKENRESPONSE", "GEN " + TAG);

        JSONObject jsonObject;
        // Tags are either short names or full endpoint strings, matching the fourth constructor
        // argument of each handler.
        switch (TAG) {
            // Accepts the terminal refund request when status is "true" or TRADE_SUCCESS, stores
            // its requestId and starts status polling through a fresh token. A refusal shows the
            // server's message if there is one; an empty reply is ignored.
            case POSMATE_REFUND_REQ: {
                Log.v("TOKENRESPONSE", "REFUND_REQ " + response);
                // Null or empty replies skip parsing so no JSON exception is raised here.
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(response);
                    // Compared case-insensitively as text, so JSON true and "true" behave the
                    // same.
                    if (obj.optString("status").equalsIgnoreCase("true") || obj.optString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
                        mPreferences.putString("request_id", obj.optString("requestId"));
                        Log.v("TOKENRESPONSE", "Pospayref " + mPreferences.getString("request_id"));
                        callAuthToken("callRequestStatusAPI_TOKEN");
                    } else {
                        if (obj.has("message"))
                            Toast.makeText(RefundActivity.this, "" + obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Transaction details fetched after the terminal reports the request executed.
            case "get_txn_posmate":
                Log.v("TOKENRESPONSE", "transactionres " + response);
                parsePosmateTxnResponse(response);
                break;
            // Reply to the user's cancel; parsePosmateCancle closes the local wait whatever the
            // reply says.
            case "posmate_cancel":
                Log.v("TOKENRESPONSE", "posmate_cancel " + response);
                parsePosmateCancle(response);
                break;
            // Drives the polling loop. Status true and not executed waits 5 s and polls again
            // unless requestInfo is DEVICE_BUSY, which stops with a message; executed waits 3 s
            // and then fetches the transaction details; status false retries after 5 s. Example:
            // two not-executed replies then an executed one give polls at about 0, 5 and 10 s and
            // a details request near 13 s, plus network time. Each wait replaces countDownTimer,
            // so Cancel stops only the pending one.
            case "payment_request_status": {
                Log.v("TOKENRESPONSE", "RequestStatus_response " + response);
                JSONObject responseObject = new JSONObject(response);
                // optBoolean accepts both JSON true and the string "true".
                if (responseObject.optBoolean("status")) {
                    // Not executed yet, so the terminal is still waiting for the card or the user.
                    if (!responseObject.optBoolean("executed")) {
                        countDownTimer = new CountDownTimer(5000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // responseObject is captured by the timer, so the busy check uses
                                // the reply that scheduled this wait.
                                if (responseObject.optString("requestInfo").equals("DEVICE_BUSY")) {
                                    Toast.makeText(RefundActivity.this, "Device is busy,try after sometime", Toast.LENGTH_LONG).show();
                                } else {
                                    callAuthToken("callRequestStatusAPI_TOKEN");
                                }
                            }
                        }.start();
                    } else {
                        // The shorter 3 s wait before fetching details lets the service finish
                        // writing the transaction.
                        countDownTimer = new CountDownTimer(3000, 1000) {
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
                    // A false status is treated as transient and polled again after 5 s.
                    countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            callAuthToken("callRequestStatusAPI_TOKEN");
                        }
                    }.start();

                }
                break;
            }
            // Device check before any refund; parseAuthentication calls callPay on success.
            case "api/authenticate_device":
                parseAuthentication(response);
                break;
            // Card or QR terminal reply; the tag is the same URL string used in callPayApi.
            case "https://api-dev.smart-connect.cloud/POS/Transaction":
                parseSmartConnectResponse(response, TAG);
                break;
            // Stores the new token and runs the step named by callerAPI; an unknown name stores
            // the token and does nothing else.
            case "AuthToken":
                Log.v("AUTH_TOKEN_RESPONSE", "RESULT" + response.length());

                jsonObject = new JSONObject(response);
                Log.v("TOKENRESPONSE", "TOKEN not null");

                // An empty token counts as a failure and falls through to the error check.
                if (jsonObject.has("access_token") && !jsonObject.optString("access_token").equals("")) {
                    mPreferences.setauthToken(jsonObject.optString("access_token"));
                    Log.v("TOKENRESPONSE", callerAPI);
                    // Each name matches a string passed to callAuthToken elsewhere in this class;
                    // a typo in either place silently stops the chain.
                    switch (callerAPI) {
                        case "callPosmateCancelAPI_Token":
                            callPosmateCancelAPI();
                            break;
                        case "callRefundAPI_Token":
                            callRefundAPI(amountToPay);
                            break;
                        case "callPosmateLandiTxnAPI_Token":
                            callPosmateLandiTxnAPI();
                            break;
                        case "callPOSRequestAPI_Token":
                            callPOSRequestAPI(printEmailBody);
                            break;
                        case "callPOSRequestStatusAPI_Token":
                            // callPOSRequestStatusAPI reads the request id from preferences
                            // itself, so the value fetched here is only passed along.
                            String request_id = mPreferences.getString("request_id");
                            callPOSRequestStatusAPI(request_id);
                            break;
                        case "callRequestStatusAPI_TOKEN":
                            Log.v("TOKENRESPONSE", "caLLED STATUS SWITCH REQUEST_ID " + mPreferences.getString("request_id"));
                            callRequestStatusAPI();
                            break;
                    }
                } else if (jsonObject.has("error")) {
                    if (jsonObject.optString("error").equals("server_error"))
                        callAuthToken(callerAPI);
                }

                break;
            // Reply to a refundNow request; success is recorded and the receipt built inside
            // parsePosmateRefund.
            case "https://liveone.myposmate.com/api/v1/pos/refundNow":
                // The amount field is parsed first; if it no longer holds a number the exception
                // propagates and parsePosmateRefund is not reached.
                double refundActualAmt = Double.parseDouble(getEditText(R.id.edAmt).getText().toString());
                parsePosmateRefund(response);
                break;
            // Store-wide transaction list; any reply with respData is parsed, whatever its status.
            case "payment/getByStoreId":
                try {
                    if (response != null && !response.equalsIgnoreCase("")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.has("status")) {
                            jsonObject1.optString("status").equalsIgnoreCase("true");
                        }
                        if (jsonObject1.has("respData")) {
                            parseTransactions(jsonObject1);
                        } else {
                            Toast.makeText(RefundActivity.this, "Invoice not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Invoice lookup started by the Search button; a true status rebuilds the maps and
            // then opens the item screen through search().
            case "payment/getByInvoiceNo":
                try {
                    if (response != null && !response.equalsIgnoreCase("")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // A reply without any status key is ignored with no message.
                        if (jsonObject1.has("status")) {

                            if (jsonObject1.optString("status").equalsIgnoreCase("true")) {
                                parseTransactions(jsonObject1);

                            } else {
                                if (jsonObject1.has("errorMsg")) {
                                    Toast.makeText(RefundActivity.this, jsonObject1.optString("errorMsg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(RefundActivity.this, "No transaction history available", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Refresh of earlier refunds, used only when the status is true.
            case "api/get_refund":
                try {
                    if (response != null && !response.equalsIgnoreCase("")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.has("status") && jsonObject1.optString("status").equalsIgnoreCase("true")) {
                            parseRefundTransactions(jsonObject1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to the print request from callPOSRequestAPI. On acceptance it saves the
            // reference and request ids, opens the print-wait dialog and starts polling print
            // status through a token; otherwise the terminal is reported offline or unregistered.
            case "https://liveone.myposmate.com/api/v1/pos/requestTerminal":
                jsonObject = new JSONObject(response);
                // Same acceptance rule as the refund request: "true" or TRADE_SUCCESS.
                if (jsonObject.optString("status").equalsIgnoreCase("true") || jsonObject.optString("status").equalsIgnoreCase("TRADE_SUCCESS")) {
                    mPreferences.putString("referenceId", jsonObject.optString("referenceId"));
                    request_id = jsonObject.optString("requestId");
                    mPreferences.putString("request_id", request_id);
                    Log.v("SERVERRESPONSE", jsonObject.optString("status"));
                    // The dialog must be showing before polling starts, because the status branch
                    // only re-polls while it is up.
                    openProgressDialog();
                    callAuthToken("callPOSRequestStatusAPI_Token");
                } else {
                    Toast.makeText(RefundActivity.this, "Either device is offline or it is not registered with the myposmate server", Toast.LENGTH_LONG).show();
                }
                break;
            // Print-status reply. A true status closes the print dialog with a success message;
            // otherwise it polls again straight away, without a delay, while the dialog is still
            // showing. A parse failure reports that the print could not be performed.
            case "https://liveone.myposmate.com/api/v1/pos/updateTerminalRequest":
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // optBoolean also accepts the string "true".
                    if (responseObject.has("status") && responseObject.optBoolean("status")) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Toast.makeText(RefundActivity.this, "Print Successful", Toast.LENGTH_LONG).show();
                    } else {
                        // Dismissing the print dialog is what ends this loop.
                        if (progress != null && progress.isShowing()) {
                            callAuthToken("callPOSRequestStatusAPI_Token");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RefundActivity.this, "Unable to perform print, please check MyPOSMate Terminal connection", Toast.LENGTH_LONG).show();

                }
                break;
            // Handles api/refund, the backend record sent by callRefundStoreApi, which has no case
            // of its own. A mapped device logs the user out and returns early; any other true
            // status clears the form, with a success toast only when respMsg is "success"; a false
            // status or an empty reply shows an error.
            default:
                try {
                    if (response != null && !response.equals("")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.has("status") && jsonObject1.optString("status").equalsIgnoreCase("true")) {
                            // device_mapped "1" means the device session must end, so the form is
                            // left as it is.
                            if (jsonObject1.has("device_mapped") && jsonObject1.optString("device_mapped").equals("1")) {
                                new LogoutSession(this, jsonObject1.optString("respMsg"));
                                return;
                            } else if (jsonObject1.has("status") && jsonObject1.optString("respMsg").equalsIgnoreCase("success")) {
                                Toast.makeText(RefundActivity.this, "Refund performed successfully", Toast.LENGTH_SHORT).show();
                            }
                            // Clears the inputs even when respMsg is not "success", as long as the
                            // status was true.
                            clearData();
                        } else {
                            if (jsonObject1.has("errorMsg")) {
                                Toast.makeText(RefundActivity.this, jsonObject1.optString("errorMsg"), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(RefundActivity.this, "Unable to perform refund", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(RefundActivity.this, "Unable to perform refund", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Ends the local wait after a cancel request. The cancelled message is shown without looking
     * at the reply, orientation is restored and the timers are stopped.
     */
    private void parsePosmateCancle(String response) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Toast.makeText(this, "Order cancelled.", Toast.LENGTH_LONG).show();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // The first-step timer is only cancelled when the main timer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();

            if (countDownTimerForFirstStep != null) {
                countDownTimerForFirstStep.cancel();
            }
        }
    }

    /**
     * Reads the device-authentication reply. A true status with an unmapped device continues to
     * callPay; device_mapped "1" logs the session out. A false status, an empty reply, or an error
     * object without a message shows "please try again"; any parse failure is only logged.
     */
    private void parseAuthentication(String response) {
        boolean isSuccess = true;
        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    if (jsonObject.optString("status", "").equalsIgnoreCase("true")) {
                        // Mapping wins over success: the refund is not attempted for a device
                        // mapped elsewhere.
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(this, jsonObject.optString("respMsg"));
                        } else {
                            // This call is the only path from the OK button to the refund itself.
                            callPay();
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    // Without a top-level status the error sits under "response"; if that object
                    // is missing getJSONObject throws and the catch hides it without a message.
                    if (jsonObject.getJSONObject("response").has("errorCode")) {
                        Toast.makeText(RefundActivity.this, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getJSONObject("response").has("errorMsg")) {
                        Toast.makeText(RefundActivity.this, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } else {
                        isSuccess = false;
                    }
                }
            } else {
                isSuccess = false;
            }
            if (!isSuccess) {
                Toast.makeText(RefundActivity.this, "please try again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds txnMap, the item maps and the earlier-refund list from a lookup reply, then calls
     * search(). Each transaction field is parsed on its own with a default so one bad value does
     * not drop the transaction, but a bad split amount or id aborts the whole parse, search()
     * included. An empty txn_list shows "Invoice not found" and stops before search().
     */
    private void parseTransactions(JSONObject mainObject) {
        try {
            // Replaced rather than cleared, so a failed parse still leaves empty collections and
            // no data from the previous invoice.
            txnMap = new HashMap<>();
            refundLogSetters = new ArrayList<>();
            // A missing txn_list skips this check and then throws at getJSONArray in the else
            // branch, which the outer catch swallows.
            if (mainObject.getJSONObject("respData").has("txn_list") && mainObject.getJSONObject("respData").getJSONArray("txn_list").length() == 0) {
                Toast.makeText(RefundActivity.this, "Invoice not found", Toast.LENGTH_LONG).show();
            } else {
                // Each element holds transaction_details, invoice_items and split_items.
                JSONArray transactionArray = mainObject.getJSONObject("respData").getJSONArray("txn_list");

                for (int i = 0; i < transactionArray.length(); i++) {
                    JSONObject transObject = transactionArray.getJSONObject(i);
                    JSONObject jsonObject = transObject.getJSONObject("transaction_details");

                    int orderNo = 0, transactionMode = 0, txnCountry = 0;
                    double gstTotal = 0, paidAmount = 0, exlGstTotal = 0, totalAmount = 0, discAmount = 0;
                    String transactionId = "", channel = "", tenderAmt = "0", changeAmt = "0";
                    // optString with "0" covers a missing key; a non-numeric value is logged and
                    // the field stays 0.
                    try {
                        orderNo = Integer.parseInt(jsonObject.optString("order_id", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        transactionMode = Integer.parseInt(jsonObject.optString("payment_method", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        transactionId = jsonObject.optString("txn_no", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        txnCountry = Integer.parseInt(jsonObject.optString("country", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        paidAmount = Double.parseDouble(jsonObject.optString("paid_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        gstTotal = Double.parseDouble(jsonObject.optString("total_gst_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        exlGstTotal = Double.parseDouble(jsonObject.optString("exc_gst_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        totalAmount = Double.parseDouble(jsonObject.optString("total_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        discAmount = Double.parseDouble(jsonObject.optString("total_discount_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        channel = jsonObject.optString("channel", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // optString with "" replaces the "0" initializer when the key is absent.
                        tenderAmt = jsonObject.optString("amount_tender", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        changeAmt = jsonObject.optString("change_amount", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    TransactionItemSetter itemSetter = new TransactionItemSetter();
                    itemSetter.setOrderNo(orderNo);
                    itemSetter.setTransactionMode(transactionMode);
                    itemSetter.setChannel(channel);
                    itemSetter.setChangeAmt(changeAmt);
                    itemSetter.setTenderAmt(tenderAmt);

                    // The gateway reference is what the reader refund and the cloud-terminal
                    // refund are made against.
                    itemSetter.setGatewayRefNo(jsonObject.optString("gateway_ref_no"));
                    itemSetter.setPosmateIncrementId(jsonObject.optString("increment_id"));

                    itemSetter.setDate(jsonObject.optString("txn_time"));
                    itemSetter.setTime(jsonObject.optString("txn_date"));
                    itemSetter.setTransactionNo(transactionId);
                    itemSetter.setTransactionStatus(jsonObject.optString("txn_status"));
                    itemSetter.setTipAmount(jsonObject.optString("total_tip"));
                    itemSetter.setPaidAmount(paidAmount);
                    itemSetter.setGst(gstTotal);
                    itemSetter.setExcGst(exlGstTotal);
                    itemSetter.setTotalAmount(totalAmount);
                    itemSetter.setCountryCode(txnCountry);
                    itemSetter.setEmailBody(jsonObject.optString("txn_customer_receipt"));
                    itemSetter.setReceiptBody(jsonObject.optString("txn_merchant_receipt"));
                    itemSetter.setCompanyName(jsonObject.optString("company_name"));
                    itemSetter.setGstNo(jsonObject.optString("gst_no"));
                    itemSetter.setDiscountAmt(discAmount);
                    itemSetter.setTransactionDone(true);
                    itemSetter.setTransactionProcessed(true);
                    itemSetter.setSynced(true);

                    // When split_items is absent optJSONArray gives null, the length call throws,
                    // and the catch leaves the transaction unsplit.
                    try {
                        JSONArray splitArray = transObject.optJSONArray("split_items");
                        if (splitArray.length() > 0) {
                            itemSetter.setSplitPerformed(true);
                            // For split-paid sales the paid amount becomes the full total, since
                            // each split paid only part of it.
                            itemSetter.setPaidAmount(totalAmount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Items are keyed by insertion order 0..n-1, which separateAddon and every
                    // index loop rely on.
                    HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = new HashMap<>();

                    JSONArray itemsArray = transObject.optJSONArray("invoice_items");
                    if (itemsArray == null)
                        itemsArray = new JSONArray();

                    for (int k = 0; k < itemsArray.length(); k++) {
                        JSONObject items = itemsArray.getJSONObject(k);
                        double gstPart = 0, gstRate = 0;
                        try {
                            gstPart = Double.parseDouble(items.optString("gst_part", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            gstRate = Double.parseDouble(items.optString("gst_rate", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TaxInvoiceItemSetter item = new TaxInvoiceItemSetter();
                        // The three fields share one try block, so a bad product_id also leaves
                        // group id and the add-on flag at their defaults.
                        try {
                            item.setProductId(Integer.parseInt(items.optString("product_id", "0")));
                            item.setGroupId(Integer.parseInt(items.optString("group_id", "0")));
                            item.setAddOn(items.optString("isAddOn").equals("1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item.setmItemName(items.optString("item_name"));
                        item.setInvoiceId(items.optString("id"));
                        item.setmItemDescription(items.optString("item_desc"));
                        item.setEach(items.optString("unit_cost"));
                        item.setmQuantity(items.optString("quantity"));
                        item.setCategoryName(items.optString("category_name"));
                        item.setCategoryColor(items.optString("category_color"));
                        item.setmGstTotal(items.optString("gst_total"));
                        item.setGstPart(gstPart);
                        item.setmUnitCost(items.optString("non_gst_price"));
                        item.setGstRate(gstRate);
                        item.setGstEnabled(items.optString("gst_status").equals("1") ? true : false);
                        item.setRefunded(items.optString("isRefunded").equals("1") ? true : false);
                        item.setTransactionNo(transactionId);
                        item.setUnitName(items.optString("unit_name"));
                        item.setmTotal(items.optString("total_amt"));
                        // Using the current size as the key keeps keys dense even with no item id.
                        taxInvoiceHashMap.put(taxInvoiceHashMap.size(), item);
                    }

                    itemSetter.setTaxInvoiceHashMap(taxInvoiceHashMap);

                    // Called for every transaction, so after the loop the root and add-on maps
                    // hold the items of the last transaction in txn_list.
                    separateAddon(taxInvoiceHashMap);

                    SparseArray<SplitSetter> splitMap = new SparseArray<>();

                    // Read again here because the earlier check only set the split flag.
                    JSONArray splitsArray = transObject.optJSONArray("split_items");
                    if (splitsArray == null)
                        splitsArray = new JSONArray();
                    for (int j = 0; j < splitsArray.length(); j++) {
                        JSONObject splits = splitsArray.getJSONObject(j);
                        SplitSetter setter = new SplitSetter();
                        // Unlike the transaction fields these parses are not guarded; a bad value
                        // throws to the outer catch and abandons the whole parse.
                        setter.setId(Integer.parseInt(splits.optString("split_id", "0")));
                        setter.setTransactionNo(splits.optString("txn_no"));
                        setter.setFix(splits.optString("is_fix").equals("1"));
                        setter.setPaid(splits.optString("is_paid").equals("1"));
                        setter.setSplitAmt(Double.parseDouble(splits.optString("split_amount", "0")));
                        setter.setTipAmt(Double.parseDouble(splits.optString("tip_amount", "0")));
                        setter.setTransactionMode(splits.optString("mode"));
                        // Splits take the gateway reference and increment id of their parent
                        // transaction.
                        setter.setGatewayRefNo(jsonObject.optString("gateway_ref_no"));
                        setter.setPosmateIncrementId(jsonObject.optString("increment_id"));
                        setter.setRoundOffAmt(splits.optString("roundOffAmt"));
                        setter.setChannel(splits.optString("channel", ""));
                        setter.setTenderAmt(splits.optString("amont_tender", ""));
                        setter.setChangeAmt(splits.optString("change_amount", ""));
                        splitMap.put(splitMap.size(), setter);
                    }
                    itemSetter.setSplitMap(splitMap);
                    // Keyed by txn_no, so a later transaction with the same number replaces the
                    // earlier one.
                    txnMap.put(itemSetter.getTransactionNo(), itemSetter);
                }

                // Earlier refunds come with the lookup, so validate can total them without another
                // request.
                if (mainObject.getJSONObject("respData").has("refunds")) {
                    try {
                        JSONArray refundsArray = mainObject.getJSONObject("respData").getJSONArray("refunds");

                        for (int i = 0; i < refundsArray.length(); i++) {
                            JSONObject transObject = refundsArray.getJSONObject(i);
                            RefundLogSetter refundLogSetter = new RefundLogSetter();
                            refundLogSetter.setRefundId(transObject.optString("id"));
                            refundLogSetter.setPaidAmt(transObject.optString("txn_amt").equals("") ? "0" : transObject.optString("txn_amt"));
                            refundLogSetter.setRefundAmt(transObject.optString("refund_amount").equals("") ? "0" : transObject.optString("refund_amount"));
                            refundLogSetter.setInvoiceNo(transObject.optString("invoice_no"));
                            refundLogSetter.setPaymentOption(transObject.optString("payment_option"));
                            refundLogSetter.setRefundComment(transObject.optString("refund_comment").equals("") ? "No comments" : transObject.optString("refund_comment"));
                            refundLogSetter.setTime(transObject.optString("time"));
                            refundLogSetters.add(refundLogSetter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs only when txn_list was present and not empty.
                search();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns true when every root item is already refunded
    private boolean isAvailableForSelection() {
        // An empty map also yields true, since no unrefunded item is found; the loop stops at the
        // first unrefunded root.
        boolean available = true;
        for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
            if (!rootInvoiceItemMap.get(i).isRefunded()) {
                available = false;
                break;
            }
        }
        return available;
    }

    /**
     * Splits the invoice items into root items and add-ons, keeping response order, then attaches
     * each add-on to every root with the same group id. Example: items [R1 group 5, A1 group 5, R2
     * group 7, A2 group 5] give roots {0: R1, 1: R2} and add-ons {0: [A1, A2]}. An add-on whose
     * group matches several roots is listed under each of them; one matching none is dropped.
     */
    private void separateAddon(HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceItemSetterHashMap) {
        rootInvoiceItemMap = new HashMap<>();
        HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceItemSetters = new HashMap<>();
        addOnInvoiceItemMap = new HashMap<>();
        // Assumes the input keys are 0..n-1, as parseTransactions builds them.
        for (int k = 0; k < taxInvoiceItemSetterHashMap.size(); k++) {
            if (!taxInvoiceItemSetterHashMap.get(k).isAddOn()) {
                rootInvoiceItemMap.put(rootInvoiceItemMap.size(), taxInvoiceItemSetterHashMap.get(k));
            } else {
                taxInvoiceItemSetters.put(taxInvoiceItemSetters.size(), taxInvoiceItemSetterHashMap.get(k));
            }
        }
        // Compares every root with every add-on, so the cost grows with roots times add-ons.
        for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
            for (int j = 0; j < taxInvoiceItemSetters.size(); j++) {
                if (rootInvoiceItemMap.get(i).getGroupId() == taxInvoiceItemSetters.get(j).getGroupId()) {
                    if (addOnInvoiceItemMap.containsKey(i)) {
                        addOnInvoiceItemMap.get(i).add(taxInvoiceItemSetters.get(j));
                    } else {
                        ArrayList<TaxInvoiceItemSetter> array = new ArrayList<>();
                        array.add(taxInvoiceItemSetters.get(j));
                        addOnInvoiceItemMap.put(i, array);
                    }
                }
            }
        }
    }

    /**
     * Replaces the earlier-refund list from an api/get_refund reply, turning empty amounts into
     * "0" and an empty comment into "No comments".
     */
    private void parseRefundTransactions(JSONObject mainObject) {
        try {
            refundLogSetters = new ArrayList<>();
            // A missing refund_data throws here; the catch leaves the list freshly emptied.
            JSONArray refundArray = mainObject.getJSONArray("refund_data");
            for (int i = 0; i < refundArray.length(); i++) {
                JSONObject transObject = refundArray.getJSONObject(i);
                RefundLogSetter refundLogSetter = new RefundLogSetter();
                refundLogSetter.setRefundId(transObject.optString("id"));
                refundLogSetter.setPaidAmt(transObject.optString("txn_amt").equals("") ? "0" : transObject.optString("txn_amt"));
                refundLogSetter.setRefundAmt(transObject.optString("refund_amount").equals("") ? "0" : transObject.optString("refund_amount"));
                refundLogSetter.setInvoiceNo(transObject.optString("invoice_no"));
                refundLogSetter.setPaymentOption(transObject.optString("payment_option"));
                refundLogSetter.setRefundComment(transObject.optString("refund_comment").equals("") ? "No comments" : transObject.optString("refund_comment"));
                refundLogSetter.setTime(transObject.optString("time"));
                refundLogSetters.add(refundLogSetter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a refundNow reply. A true status with refund_state SUCCESS or PROCESSING records the
     * refund on the backend with refund_fee and refund_trade_no and builds the refund receipt; any
     * other state or a false status only shows the server message. An empty reply does nothing.
     */
    private void parsePosmateRefund(String response) {
        if (response != null && !response.equals("")) {
            try {
                // Same rewrite as in parsePosmateTxnResponse so empty values parse as null.
                if (response.contains(":,")) {
                    response = response.replace(":,", ":null,");
                }
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    if (jsonObject.optBoolean("status")) {
                        // PROCESSING is treated the same as SUCCESS, so the refund is recorded
                        // before the service confirms it.
                        if (jsonObject.optString("refund_state").equalsIgnoreCase("SUCCESS") || jsonObject.optString("refund_state").equalsIgnoreCase("PROCESSING")) {
                            TransactionItemSetter setter = txnMap.get(getInvoiceNo());
                            callRefundStoreApi("" + jsonObject.optString("refund_fee"), "" + setter.getPaidAmount(), jsonObject.optString("refund_trade_no"), "");
                            generateReceipt();
                        } else {
                            Toast.makeText(this, jsonObject.optString("message", "refund initiated"), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, jsonObject.optString("message", "Please try again"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the cloud-terminal refund request built from sorted, MD5Class-signed keys with request
     * type REFUND, then the access token. The reply is handled under REFUND_REQ, which starts
     * status polling. grand_total is taken from the amount field as typed, in decimal form; the
     * amount argument is only logged.
     */
    public void callRefundAPI(String amount) {
        Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
        String comment = getEditText(R.id.edComment).getText().toString();
        if (comment.equalsIgnoreCase("")) {
        }
        String incrementId = txnMap.get(getInvoiceNo()).getPosmateIncrementId();
        String refId = txnMap.get(getInvoiceNo()).getGatewayRefNo();
        // Saved before sending because the later transaction-details and cancel requests read the
        // reference from preferences, not from txnMap.
        mPreferences.putString("REF_ID", refId);

        // Sorted so the signing helper sees the keys in a stable alphabetical order.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("reference_id", refId + "");
        hashMapKeys.put("random_str", "" + new Date().getTime());
        // The decimal amount straight from the field, e.g. "12.34", not the minor-unit
        // amountToPay.
        hashMapKeys.put("grand_total", "" + getEditText(R.id.edAmt).getText().toString());
        Log.v("TOKENRESPONSE", "REFUND AMount " + amount);
        Log.v("TOKENRESPONSE", "REFUND REF " + refId);

        hashMapKeys.put("request_type", "REFUND");

        String url = "https://liveone.myposmate.com/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this).trim();

        Log.v("RESPONSE", "REFUND URL " + url);
        url = url + "&access_token=" + mPreferences.getauthToken();


        // The fixed tag sends the reply to the first case of onTaskCompleted.
        OkHttpHandler okHttpHandler = new OkHttpHandler(RefundActivity.this, this, null, POSMATE_REFUND_REQ);
        okHttpHandler.execute(url);

    }

    /**
     * Clears the four inputs and hides the edit link after a recorded refund; txnMap and the item
     * maps are kept until the next search replaces them.
     */
    private void clearData() {
        getEditText(R.id.edAmt).setText(null);
        getEditText(R.id.edRefPass).setText(null);
        getEditText(R.id.edInvNo).setText(null);
        getEditText(R.id.edComment).setText(null);
        findViewById(R.id.tvEdit).setVisibility(View.GONE);
    }


    /**
     * Reads the terminal's card or QR reply. CANCELLED shows a message and offers a merchant
     * receipt only if Result is ok and a real receipt came back. Any other result offers the
     * merchant receipt. The refund is recorded on the backend unless the result is CANCELLED or
     * contains DECLINED. A reply without a data object shows its error; an empty reply suggests
     * the terminal is unpaired or offline.
     */
    private void parseSmartConnectResponse(String strResponse, String TAG) {
        if (strResponse != null && !strResponse.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                if (jsonObjectData != null) {
                    // TransactionResult decides both which messages are shown and whether the
                    // refund is recorded.
                    String status_ = jsonObjectData.optString("TransactionResult");
                    String merchantReceipt = "";
                    // Exact match, case-insensitive; other cancellation wordings fall through to
                    // the generic branch.
                    if (status_.equalsIgnoreCase("CANCELLED")) {
                        Toast.makeText(RefundActivity.this, "Transaction cancelled", Toast.LENGTH_LONG).show();
                        // A non-ok Result shows the terminal's text and returns before anything is
                        // printed or recorded.
                        if (!jsonObjectData.optString("Result").equalsIgnoreCase("ok")) {
                            Toast.makeText(RefundActivity.this, "" + jsonObjectData.optString("ResultText"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        merchantReceipt = jsonObjectData.optString("Receipt");
                        // A receipt that reads "cancelled" is not worth offering.
                        if (!merchantReceipt.equalsIgnoreCase("") && !merchantReceipt.equalsIgnoreCase("cancelled")) {
                            callForMerchantPrint(merchantReceipt, status_);
                        }
                    } else {
                        merchantReceipt = jsonObjectData.optString("Receipt");
                        callForMerchantPrint(merchantReceipt, status_);
                    }
                    // Declines are matched anywhere in the upper-cased result, so variants such as
                    // "SIGNATURE DECLINED" also skip recording.
                    if (!status_.equalsIgnoreCase("CANCELLED") && !status_.toUpperCase().contains("DECLINED")) {
                        // Rounds the typed amount through decimalFormat before sending, unlike the
                        // cash path's truncation.
                        double amountToPay = Double.parseDouble(decimalFormat.format(Double.parseDouble(getEditText(R.id.edAmt).getText().toString())));
                        TransactionItemSetter setter = txnMap.get(getInvoiceNo());
                        // The transaction id is read from the top level of the reply, not from the
                        // data object, and the merchant receipt text is sent along.
                        callRefundStoreApi("" + decimalFormat.format(amountToPay), "" + setter.getPaidAmount(), jsonObject.optString("transactionId"), merchantReceipt);

                    }
                } else {
                    // Shown as given; an absent error key produces an empty toast.
                    Toast.makeText(this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            // Null or empty means SmartApiCall got no body back.
            Toast.makeText(this, "Please check if you are paired with terminal or is it offline?", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a receipt text to TransReceipt.pdf under the appos folder of external storage,
     * replacing any earlier file, and returns its path, or the string "null" when writing fails,
     * which callers test for. The layout depends on the status: a signature-accepted receipt is
     * split around its signature marker with the saved signature image placed between the parts;
     * approved and signature-declined receipts are written as they are; anything else gets its
     * heading renamed and a duplicated decline word removed. The signature image is deleted
     * afterwards so it cannot appear on a later receipt.
     */
    private String createandDisplayPdf(String txt, String status) {
        Document doc = new Document();
        Image image = null;
        Paragraph p1 = new Paragraph();
        Paragraph p2 = new Paragraph();
        FileOutputStream fOut = null;
        try {
            // The folder is created if missing; the same folder holds the signature image and the
            // other PDFs.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            // A fixed name, so each call overwrites the previous merchant receipt PDF.
            File file = new File(dir, "TransReceipt.pdf");
            fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();
            // The status compared is the full status text, case-insensitively.
            if (status.equalsIgnoreCase("SIGNATURE ACCEPTED")) {
                // Splitting removes the marker, so the next line puts it back on the first part.
                String[] arraryString = txt.split("ACCEPT WITH SIG");

                // When the marker is absent the array has one element; the later index 1 access
                // then throws and the method returns "null".
                arraryString[0] = arraryString[0] + "ACCEPT WITH SIG";


                String pathSignature = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png";

                try {
                    // A missing or unreadable image is logged and the receipt is written without
                    // it.
                    image = Image.getInstance(new URL("file:///" + pathSignature));
                    image.scaleToFit(120, 120);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    try {
                        // Collapses the blank lines after the signature point so the image sits
                        // close to the text below it.
                        arraryString[1] = arraryString[1].replace("\n\n\n", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Relabels the duplicate copy as the merchant copy, keeping a leading
                        // space.
                        arraryString[1] = arraryString[1].replace("DUPLICATE", " MERCHANT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    p1.add(arraryString[0]);
                    // Both halves are added in order, with the image, if any, between them.
                    p2.add(arraryString[1]);
                    doc.add(p1);
                    // add image if exists
                    if (image != null) {
                        doc.add(image);
                    }
                    doc.add(p2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "null";
                }
            } else if (status.contains("APPROVED")) {
                p1.add(txt);
                doc.add(p1);
            } else if (status.contains("       SIGNATURE        DECLINED")) {
                p1.add(txt);
                doc.add(p1);
            } else {
                try {
                    // Renames the duplicate heading for the merchant copy.
                    txt = txt.replace("DUPLICATE  RECEIPT", "MERCHANT RECEIPT");
                    if (status.contains("DECLINED")) {

                        // Counts non-overlapping occurrences; for example "DECLINED ... DECLINED"
                        // counts 2, so the first one is removed and one remains.
                        String findStr = "DECLINED";
                        int lastIndex = 0;
                        int count = 0;

                        while (lastIndex != -1) {

                            lastIndex = txt.indexOf(findStr, lastIndex);

                            if (lastIndex != -1) {
                                count++;
                                lastIndex += findStr.length();
                            }
                        }
                        // Only removes a copy when the word appears more than once, so a single
                        // decline line is kept.
                        if (count > 1) {
                            txt = txt.replaceFirst(findStr, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                p1.add(txt);
                doc.add(p1);
            }
            try {
                // Deleted on every path that reaches here, so each new signed receipt needs a
                // freshly saved image.
                File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature" + ".png");
                if (file1.exists()) {
                    //deleting sign file
                    boolean deleted = file1.delete();
                    if (deleted) {
                        Log.d("delete sign image", "true");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return "null";
            }
            doc.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns "null"; the finally block still closes the stream.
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
        // The path is rebuilt from the same storage root and name used to write the file.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/TransReceipt.pdf";
    }

    /**
     * Writes the customer copy to receipt_.pdf, relabelling the merchant copy text and removing a
     * duplicated decline word the same way as the merchant PDF. Errors are only logged and the
     * document is closed in finally, so the path is returned even when nothing could be written.
     */
    private String createandDisplayPdfCustomer(String txt, String status) {
        Document doc = new Document();
        Paragraph p1 = new Paragraph();
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "receipt_.pdf");
            FileOutputStream fOut = new FileOutputStream(file);
            PdfWriter.getInstance(doc, fOut);
            doc.open();


            // Turns the merchant label into the customer label so the same terminal text can be
            // reused.
            if (txt.contains("MERCHANT COPY")) {
                txt = txt.replace("MERCHANT COPY", "CUSTOMER COPY");
            }

            // Same duplicate-word rule as createandDisplayPdf: only when the text contains the
            // word more than once.
            if (status.contains("DECLINED")) {

                String findStr = "DECLINED";
                int lastIndex = 0;
                int count = 0;

                while (lastIndex != -1) {

                    lastIndex = txt.indexOf(findStr, lastIndex);

                    if (lastIndex != -1) {
                        count++;
                        lastIndex += findStr.length();
                    }
                }
                if (count > 1) {
                    txt = txt.replaceFirst(findStr, "");
                }
            }

            p1.add(txt);
            doc.add(p1);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();

        }
        // Returned even after a write failure, so callers cannot tell from the value whether the
        // file exists.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/receipt_.pdf";
    }


    /**
     * Asks whether a merchant copy is wanted before the customer receipt. Yes builds and offers
     * the merchant copy; No goes straight to the customer-receipt question. The dialog cannot be
     * dismissed without choosing.
     */
    private void callForMerchantPrint(String merchantReciept, String status_) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RefundActivity.this);
        builder.setTitle("Merchant Receipt");
        builder.setMessage("Do you want merchant receipt?");
        // composeMerchentReceipt later leads to the customer question too, either directly or
        // after email or print.
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                composeMerchentReceipt(merchantReciept, status_);
            }
        });
        // Skipping the merchant copy still asks about the customer receipt.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callDialog(status_, merchantReciept, true);
            }
        });

        // Not cancelable, so the flow always continues through one of the two buttons.
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the refund receipt for the first entry of txnMap, the same entry whose refund amount
     * validate set, and sends it by email or offers print or email depending on whether a printer
     * is configured. The sale's date and time are overwritten with the current time.
     */
    public void generateReceipt() {
        // Iteration order of a HashMap decides which entry is "first"; validate picks it the same
        // way.
        Set<String> key = txnMap.keySet();
        TransactionItemSetter transactionItemSetter = txnMap.get(key.iterator().next());
        // currentDate gives "dd-MM-yyyy / HH:mm:ss", so the parts are "dd-MM-yyyy " and "
        // HH:mm:ss" with their spaces; generateTextReceipt trims the date.
        String date[] = currentDate().split("/");
        transactionItemSetter.setDate(date[0]);
        transactionItemSetter.setTime(date[1]);
        // The held merchant receipt text becomes the merchant PDF; when it is empty no merchant
        // file is produced and files[1] is "".
        String[] files = generateReceipt(transactionItemSetter, merchantReceipt, "");
        String merchantReceiptFile = files[1];
        String invoiceFile = files[0];
        // The text receipt becomes the email body.
        String textReceipt = files[2];
        Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
        boolean isSet = false;
        // A printer counts as configured when the cloud printer option has merchant and config
        // ids, or any other option has a port model.
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
            if (!mPreferences.getString("MERCHANT_ID").isEmpty() && !mPreferences.getString("CONFIG_ID").isEmpty())
                isSet = true;
        } else {
            if (!mPreferences.getString("PORT_MODEL").equalsIgnoreCase(""))
                isSet = true;
        }
        // Without a printer the receipt goes straight to email with both PDFs attached.
        if (!isSet) {
            sendEmailInvoice(textReceipt, invoiceFile, merchantReceiptFile);
        } else {
            sendEmailOrPrintOfInvoice(textReceipt, invoiceFile, merchantReceiptFile);
        }
    }

    /**
     * Builds the merchant receipt PDF and then either emails it and asks about the customer
     * receipt, or offers print or email when a printer is configured. When PDF writing fails
     * ("null") nothing further happens. An empty receipt text keeps the file name as "", which
     * passes that check and leads to an email without an attachment.
     */
    private void composeMerchentReceipt(String merchantReciept, String status_) {
        String merchantReceiptFile = "";
        // Statuses containing "-S800" are rewritten to "OK" so the PDF uses the default layout and
        // the messages show a plain result.
        if (status_.contains("-S800")) {
            status_ = "OK";
        }
        if (!merchantReciept.equalsIgnoreCase("")) {
            // Skipped for empty text, leaving the path as "".
            merchantReceiptFile = createandDisplayPdf(merchantReciept, status_);
        }
        // Compares against the "null" string that createandDisplayPdf returns on failure.
        if (!merchantReceiptFile.equalsIgnoreCase("null")) {
            String emailBody = "Hello,\n" +
                    "Please find the attached Merchant Copy of the receipt for your reference.\n" +
                    "\n" +
                    "Transaction Result: " + status_ + "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "Regards,\n" +
                    "Smartlink\n" +
                    "Powered By Smartpay";
            // The same duplicate-word removal the PDF applies, done here on the text that will be
            // printed.
            if (status_.contains("DECLINED")) {

                String findStr = "DECLINED";
                int lastIndex = 0;
                int count = 0;

                while (lastIndex != -1) {

                    lastIndex = merchantReciept.indexOf(findStr, lastIndex);

                    if (lastIndex != -1) {
                        count++;
                        lastIndex += findStr.length();
                    }
                }
                if (count > 1) {
                    merchantReciept = merchantReciept.replaceFirst(findStr, "");
                }
            }
            Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
            boolean isSet = false;
            // Same printer test as generateReceipt, so both steps agree on whether print is
            // offered.
            if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
                if (!mPreferences.getString("MERCHANT_ID").isEmpty() && !mPreferences.getString("CONFIG_ID").isEmpty())
                    isSet = true;
            } else {
                if (!mPreferences.getString("PORT_MODEL").equalsIgnoreCase(""))
                    isSet = true;
            }
            // Without a printer the email opens and then the customer question follows at once.
            if (!isSet) {
                sendEmail(emailBody, merchantReceiptFile);
                callDialog(status_, merchantReciept, true);
            } else {
                // With a printer the choice dialog decides, and it leads to the customer question
                // afterwards.
                sendEmailOrPrint(emailBody, merchantReceiptFile, merchantReciept, status_);
            }
        }
    }

    /**
     * Asks whether a customer receipt is wanted, titled by the transaction result. Yes builds and
     * sends the refund receipt through generateReceipt; No only closes the dialog.
     */
    private void callDialog(String _status, String merchantReciept, boolean forCustomerReceipt) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not cancelable, so the user must answer yes or no.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.switch_mode_layout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView tv_ok = dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_sub_title = dialog.findViewById(R.id.dialogBody);
        TextView tv_sub_title_part = dialog.findViewById(R.id.tv_sub_part);
        tv_sub_title_part.setVisibility(View.VISIBLE);
        String status = _status;

        // "accepted" gives the success title, "declined" or "cancelled" the result title; any
        // other status keeps the layout's default title.
        if (_status.toLowerCase().trim().contains("accepted")) {
            tv_title.setText(getString(R.string.PAYMENT_SUCCESS));
        } else if (_status.toLowerCase().trim().contains("declined")) {
            tv_title.setText(getString(R.string.TXN_RESULT));
        } else if (_status.toLowerCase().trim().contains("cancelled")) {
            tv_title.setText(getString(R.string.TXN_RESULT));
        }
        if (_status.equalsIgnoreCase("CANCELLED")) {
            tv_sub_title.setText(_status);
        } else {
            if (_status.contains("DECLINED")) {
                tv_sub_title.setText(_status);
            } else {
                if (status.contains("-s800")) {
                    String[] _temp = status.split("-");
                    tv_sub_title.setText(_status);
                } else {
                    tv_sub_title.setText(_status);
                }
            }

        }

        // The extra line carries the question itself, below the status text.
        tv_sub_title_part.setText(getString(R.string.CUST_RECEIPT));

        tv_ok.setText(getString(R.string.YES));
        tv_cancel.setText(getString(R.string.NO));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Dismissed after generateReceipt has started, so its email or print dialog opens on top.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateReceipt();
                dialog.dismiss();
            }
        });
    }

    /**
     * Current local time as "dd-MM-yyyy / HH:mm:ss"; callers split on "/" to take the date or time
     * part.
     */
    private String currentDate() {
        Calendar c = Calendar.getInstance();
        // Locale.US keeps ASCII digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy / HH:mm:ss", Locale.US);
        return format.format(c.getTime());
    }

    private void sendEmail(String emailBody, String merchantFilePath) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        // Takes only the date part of currentDate.
        email.putExtra(Intent.EXTRA_SUBJECT, "Refund Receipt Copy:" + currentDate().split("/")[0]);
        email.putExtra(Intent.EXTRA_TEXT, "Hello,\n" + " Please find attachment of receipt");
        // An empty path sends the message without an attachment.
        if (!merchantFilePath.equalsIgnoreCase("")) {
            // The authority must match the provider declared in the manifest or getUriForFile
            // throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(merchantFilePath));
                email.putExtra(Intent.EXTRA_STREAM, fileURI);
            } else
                email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + merchantFilePath));
        }
        // The type is set after the extras; it is what the activity query below matches against.
        email.setType("application/pdf");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches) {
            // The first match wins and stops the search.
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
                break;
            }
        }
        if (best != null)
            email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        // With no preferred app the intent is resolved by the system as usual.
        startActivity(email);
    }

    /**
     * Opens a mail composer with up to two PDFs and the text receipt as the body, the merchant
     * file listed before the invoice file. Orientation is unlocked first. Any failure shows an
     * error dialog with the exception class, message and first stack frame.
     */
    private void sendEmailInvoice(String emailBody, String merchantFilePath, String merchantFilePath2) {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // The multiple-send action is needed because EXTRA_STREAM carries a list of URIs here.
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            email.putExtra(Intent.EXTRA_SUBJECT, "Refund Copy " + currentDate().split("/")[0]);
            email.putExtra(Intent.EXTRA_TEXT, emailBody);
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            // Attachments are only added when the invoice path is set; a merchant path alone is
            // not attached.
            if (!merchantFilePath.equalsIgnoreCase("")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!merchantFilePath2.equalsIgnoreCase("")) {
                        uriArrayList.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(merchantFilePath2)));
                    }
                    if (!merchantFilePath.equalsIgnoreCase("")) {
                        uriArrayList.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(merchantFilePath)));
                    }


                } else {
                    if (!merchantFilePath2.equalsIgnoreCase("")) {
                        uriArrayList.add(Uri.fromFile(new File(merchantFilePath2)));
                    }
                    if (!merchantFilePath.equalsIgnoreCase("")) {
                        uriArrayList.add(Uri.fromFile(new File(merchantFilePath)));
                    }
                }
            }
            // Set even when the list is empty, so the composer opens without attachments.
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
            email.setType("application/pdf");
            PackageManager pm = getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                    break;
                }
            }
            if (best != null)
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivity(email);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the failure in a dialog instead of letting it reach the uncaught-exception
            // handler.
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }

    }

    /**
     * Lets the user print or email the merchant PDF. Email sends it and goes on to the customer
     * question. Print stores the receipt, file and status in fields, shows a wait message and
     * starts a mode 4 print, so PrintReceiver can ask about the customer receipt on success or
     * re-offer this dialog on failure. Closing with the icon skips the merchant copy and asks
     * about the customer receipt.
     */
    private void sendEmailOrPrint(String emailBody, String merchantFilePath, String merchantReciept, String _status) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.switch_mode_layout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView tv_ok = dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = dialog.findViewById(R.id.cancel);

        tv_ok.setText(getString(R.string.PRINT));
        tv_cancel.setText(getString(R.string.EMAIL));
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_dialog_body = dialog.findViewById(R.id.dialogBody);
        tv_title.setText(getString(R.string.ACTION_SELECTION));
        tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
        // The labelled cancel view acts as Email here.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                sendEmail("", merchantFilePath);
                callDialog(_status, merchantReciept, true);
            }
        });
        // The labelled ok view acts as Print.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Stored before printing because PrintReceiver reads these fields when the print
                // broadcast arrives.
                RefundActivity.this.merchantReceipt = merchantReciept;
                RefundActivity.this.merchantReceiptFile = merchantFilePath;
                RefundActivity.this.status = _status;
                showProgress(true, "Processing...");

                // Mode 4 is the value PrintReceiver treats as the merchant-copy print.
                printReceipt(merchantReciept, merchantFilePath, 4);
            }
        });
        dialog.findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
        // The close icon is made visible only in the dialogs that need it.
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callDialog(_status, merchantReciept, true);
            }
        });
    }

    /**
     * Lets the user email the refund receipt or print it. Email sends the invoice and merchant
     * PDFs through sendEmailInvoice; Print shows a wait message and hands the text receipt and
     * merchant PDF path to sendPrintRequest.
     */
    private void sendEmailOrPrintOfInvoice(String emailBody, String invoiceReceiptPath, String merchantReceiptPath) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.switch_mode_layout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView tv_ok = dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = dialog.findViewById(R.id.cancel);

        tv_ok.setText(getString(R.string.PRINT));
        tv_cancel.setText(getString(R.string.EMAIL));
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_dialog_body = dialog.findViewById(R.id.dialogBody);
        tv_title.setText(getString(R.string.ACTION_SELECTION));
        tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
        // The email path does not show the wait dialog, since it only starts another app.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendEmailInvoice(emailBody, invoiceReceiptPath, merchantReceiptPath);
                dialog.dismiss();
            }
        });
        // The wait dialog is shown first; sendPrintRequest hides it again for the cloud printer.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true, "Processing");
                sendPrintRequest(emailBody, merchantReceiptPath);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends text to the cloud terminal for printing. The text is UTF-8 encoded and Base64 encoded
     * without line wraps so it fits in the query, then signed with the other sorted keys. The
     * reply comes back under the requestTerminal endpoint tag, which opens the print dialog and
     * starts status polling.
     */
    public void callPOSRequestAPI(String body) {

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("random_str", "" + new Date().getTime());
        // PRINT is the request type that the requestTerminal reply handler treats as a print job.
        hashMapKeys.put("request_type", "PRINT");
        byte[] data = new byte[0];
        try {
            data = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the value on one line; wrapped Base64 would put line breaks in the URL.
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        hashMapKeys.put("body", base64);
        // This tag is used only by the print request, so the requestTerminal case always means a
        // print reply.
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://liveone.myposmate.com/api/v1/pos/requestTerminal");
        okHttpHandler.execute("https://liveone.myposmate.com/api/v1/pos/requestTerminal" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this) + "&access_token=" + mPreferences.getauthToken());
    }

    /**
     * Polls the print request whose id the requestTerminal reply saved in preferences. The reply
     * is handled by the updateTerminalRequest case, which repeats the poll while the print dialog
     * is showing.
     */
    public void callPOSRequestStatusAPI(String requestId) {

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("branch_id", mPreferences.getString("MERCHANT_ID"));
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        // Taken from preferences rather than from the argument.
        hashMapKeys.put("request_id", mPreferences.getString("request_id"));
        hashMapKeys.put("executed", "false");
        hashMapKeys.put("random_str", "" + new Date().getTime());
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "https://liveone.myposmate.com/api/v1/pos/updateTerminalRequest");
        okHttpHandler.setProgressFlag(false);

        // Signed like the other calls, with the access token added afterwards.
        String request_status_url = "https://liveone.myposmate.com/api/v1/pos/updateTerminalRequest" + MD5Class.generateSignatureString(hashMapKeys, RefundActivity.this).trim();
        request_status_url = request_status_url + "&access_token=" + mPreferences.getauthToken();
        okHttpHandler.execute(request_status_url);
    }

    /**
     * Prints the refund text. For the cloud printer it hides the wait dialog and prints on the
     * local device printer when isCentrum() is true and the device service is bound; otherwise it
     * sends the text through the cloud terminal after a token. For other printer options it starts
     * a mode 3 print of the text and, when a merchant receipt is held, a second one of that
     * receipt.
     */
    private void sendPrintRequest(String emailBody, String invoiceReceiptPath) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The printer option from preferences decides between the cloud and local print paths.
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
            showProgress(false, "");
            // isCentrum() is true when a specific activity of another package can be resolved on
            // this device.
            if (isCentrum()) {
                try {
                    // printDev is only set once the device service binding in onResume has
                    // connected.
                    if (printDev != null) {
                        print(emailBody);
                    } else {
                        // Held for the token step, which sends it through callPOSRequestAPI.
                        this.printEmailBody = emailBody;
                        callAuthToken("callPOSRequestAPI_Token");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.printEmailBody = emailBody;
                callAuthToken("callPOSRequestAPI_Token");
            }
        } else {
            // Mode 3 makes PrintReceiver re-offer print or email through sendCustEmailOrPrint on
            // failure.
            PrintReceipt mTask = new PrintReceipt(RefundActivity.this, emailBody, invoiceReceiptPath, 3);
            mTask.execute();
            // Only a merchant receipt held from an earlier print choice is printed a second time.
            if (!this.merchantReceipt.equals("")) {
                PrintReceipt mReceipt = new PrintReceipt(RefundActivity.this, this.merchantReceipt, invoiceReceiptPath, 3);
                mReceipt.execute();
            }
        }
    }

    /**
     * Re-offers print or email for a receipt after a mode 3 print failed. Email sends it; Print
     * retries the print and keeps the receipt in fields for another retry; the close icon clears
     * the held merchant receipt so later receipts and prints leave it out.
     */
    private void sendCustEmailOrPrint(String merchantReciept, String merchantFilePath) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.switch_mode_layout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView tv_ok = dialog.findViewById(R.id.switchtv);
        TextView tv_cancel = dialog.findViewById(R.id.cancel);

        tv_ok.setText(getString(R.string.PRINT));
        tv_cancel.setText(getString(R.string.EMAIL));
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_dialog_body = dialog.findViewById(R.id.dialogBody);
        tv_title.setText(getString(R.string.ACTION_SELECTION));
        tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
        // Email here attaches the given file with the fixed mail body.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendEmail(merchantReciept, merchantFilePath);
                dialog.dismiss();
            }
        });
        // The print is started before the fields are stored; both happen before the next broadcast
        // can arrive on the main thread.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printReceipt(merchantReciept, merchantFilePath, 3);
                RefundActivity.this.merchantReceipt = merchantReciept;
                RefundActivity.this.merchantReceiptFile = merchantFilePath;
                showProgress(true, "Processing...");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
        // Clearing both fields also stops generateReceipt from building a merchant PDF from this
        // text.
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantReceipt = "";
                merchantReceiptFile = "";
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows or hides the shared wait dialog; the message is set in both cases, even when closing.
     */
    public void showProgress(boolean showOrClose, String message) {
        progressDialog.setMessage(message);
        if (showOrClose) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Starts a print task; PrintReceiver switches on a mode extra with values 3 and 4, and any
     * other mode only hides the wait dialog there.
     */
    private void printReceipt(String receiptBody, String receiptFile, int mode) {
        PrintReceipt mTask = new PrintReceipt(RefundActivity.this, receiptBody, receiptFile, mode);
        mTask.execute();
    }

    /**
     * Returns the paid amount of the typed invoice, or 0 with an error on the field when the
     * invoice is empty or not in txnMap.
     */
    public double getValidPaidAmt() {
        String invoice = getInvoiceNo();

        if (invoice.equals("")) {
            getEditText(R.id.edInvNo).setError("Please enter invoice no!");
            Toast.makeText(RefundActivity.this, "Please enter invoice no!", Toast.LENGTH_SHORT).show();
            return 0;
        } else {
            if (txnMap.containsKey(invoice)) {
                TransactionItemSetter setter = txnMap.get(invoice);
                return setter.getPaidAmount();
            } else {
                getEditText(R.id.edInvNo).setError("Invoice not found for current store");
                Toast.makeText(RefundActivity.this, "Invoice not found for current store", Toast.LENGTH_SHORT).show();

            }
        }
        return 0;
    }

    /**
     * Every txnMap lookup key goes through this trim and upper-case, so typed spaces and case do
     * not matter.
     */
    public String getInvoiceNo() {
        String invoice = getEditText(R.id.edInvNo).getText().toString().trim().toUpperCase();
        return invoice;
    }

    private void checkMintStatus() {
        // before going we will do two things 1st: check if reader is connected or not
        //2nd: Need to check if Bluetooth is enabled or not
        if (!Mintegrate.getReaderConnectionManager().isReaderConnected()) {
            // The default adapter is null on hardware without Bluetooth.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                Toast.makeText(RefundActivity.this, "Device does not support bluetooth", Toast.LENGTH_SHORT).show();
            } else {
                // The result of the enable request comes back in onActivityResult, which then
                // lists paired devices.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The request code lets onActivityResult tell this request apart from the item
                    // screen's code 1.
                    startActivityForResult(enableBtIntent, MintPayments.MINT_BLUETOOTH_REQUEST);
                } else {
                    // Already enabled, so the paired-device chooser opens right away.
                    checkBluetoothSettings(mBluetoothAdapter);
                }
            }
        } else {
            // here we will call refund api
            try {
                // A connected reader skips the Bluetooth steps entirely.
                performMintRefund();
            } catch (MintegrateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a refund on the Bluetooth reader against the sale's gateway reference, showing
     * progress in a fragment dialog. When the callback reports a true status, the refund is
     * recorded on the backend with the typed amount and the reader's transaction id, and the
     * refund receipt is generated. Cancelling the dialog closes the reader session if one exists.
     */
    private void performMintRefund() throws MintegrateException {
        MintRefund refund = new MintRefund(RefundActivity.this, new MintRefund.Callback() {
            @Override
            public void onPaymentResponse(JSONObject responseObj) {
                try {
                    // Only a true status records the refund; failures leave the closing to
                    // onClose.
                    if (responseObj.optBoolean("status")) {
                        TransactionItemSetter transactionItemSetter = txnMap.get(getInvoiceNo());
                        // The amount is sent as typed, trimmed, without rounding.
                        callRefundStoreApi("" + getEditText(R.id.edAmt).getText().toString().trim(), "" + transactionItemSetter.getPaidAmount(), responseObj.optString("transaction_id"), "");
                        boolean isSet = false;
                        Preferences mPreferences = new Preferences().getInstance(RefundActivity.this);
                        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
                            if (!mPreferences.getString("MERCHANT_ID").isEmpty() && !mPreferences.getString("CONFIG_ID").isEmpty())
                                isSet = true;
                        } else {
                            if (!mPreferences.getString("PORT_MODEL").equalsIgnoreCase(""))
                                isSet = true;
                        }
                        if (!isSet) {
                            generateReceipt();
                        } else {
                            generateReceipt();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(String message, boolean isNotCancelable) {
                // processDialogFragment is assigned below, before initiateRefund, so it is set
                // when progress arrives.
                processDialogFragment.setProcessMessage(message);
                // The flag is passed on only when it is false.
                if (isNotCancelable != true)
                    processDialogFragment.setCancelProcess(isNotCancelable);
            }

            @Override
            public void onClose() {
                processDialogFragment.dismiss();
            }
        });
        // Created after the refund object but before the refund starts, because the callbacks
        // above use this field.
        processDialogFragment = ProcessDialogFragment.newInstance("initialising transaction");

        // The session may not exist yet if the user cancels early, hence the null check.
        processDialogFragment.setCancelCallback(new ProcessDialogFragment.OnCancelCallback() {
            @Override
            public void onCancel() {
                Session session = refund.getSession();
                if (session != null)
                    session.close();
            }
        });

        // The dialog can only be closed through its own cancel control or onClose.
        processDialogFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commit is asynchronous, so the fragment is attached on a later main-thread pass.
        fragmentTransaction.add(processDialogFragment, "loadingFragment").commit();
        // The reader refunds against the original gateway reference of the sale.
        String requestId = txnMap.get(getInvoiceNo()).getGatewayRefNo();
        // Amount and comment are passed as trimmed text.
        refund.initiateRefund(getEditText(R.id.edAmt).getText().toString().trim(), getEditText(R.id.edComment).getText().toString().trim(), requestId);
    }


    /**
     * Continues the two flows that leave the screen: after Bluetooth is turned on it shows the
     * paired readers, and after the item screen returns result code 1 it fills the amount and
     * takes the edited item maps. Any other result, such as declining Bluetooth, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable request proceeds.
        if (requestCode == MintPayments.MINT_BLUETOOTH_REQUEST && resultCode == Activity.RESULT_OK) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            checkBluetoothSettings(mBluetoothAdapter);
        } else if (requestCode == 1 && resultCode == 1 && data != null) {
            // REFUND defaults to 0.0 when absent, which then formats as zero and fails validation
            // later.
            getEditText(R.id.edAmt).setText(decimalFormat.format(data.getDoubleExtra("REFUND", 0.0)));
            // The maps come back as serialized copies, replacing the ones the screen was opened
            // with.
            rootInvoiceItemMap = (HashMap<Integer, TaxInvoiceItemSetter>) data.getSerializableExtra("ROOT");
            addOnInvoiceItemMap = (HashMap<Integer, ArrayList<TaxInvoiceItemSetter>>) data.getSerializableExtra("ADDON");
        }
    }

    /**
     * Opens the reader chooser only when at least one device is paired; otherwise nothing is
     * shown.
     */
    public void checkBluetoothSettings(BluetoothAdapter mBluetoothAdapter) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            showPairedDevices(pairedDevices);
        }
    }

    /**
     * Lists paired devices by name and connects to the one picked.
     */
    private void showPairedDevices(final Set<BluetoothDevice> pairedDevices) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(RefundActivity.this);
        builderSingle.setTitle("Select MINT reader");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(RefundActivity.this, android.R.layout.select_dialog_singlechoice);
        final List<BluetoothDevice> listedDevices = new ArrayList<>();
        // Devices without a name are left out of both lists, so the adapter index and
        // listedDevices index refer to the same device.
        for (BluetoothDevice device : pairedDevices) {
            String deviceName = device.getName();
            if (deviceName != null) {
                arrayAdapter.add(deviceName);
                listedDevices.add(device);
            }
        }
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The picked device is passed as a one-element set, so checkReader only has that device to
        // match.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                checkReader(strName, Collections.singleton(listedDevices.get(which)));
            }
        });
        builderSingle.show();
    }

    /**
     * Finds a paired device whose upper-cased name contains the reader name and connects to it
     * through the reader SDK. A successful connection starts performMintRefund; a connection error
     * shows its message and code; no match shows a re-pair message.
     */
    private void checkReader(String readerName, Set<BluetoothDevice> pairedDevices) {
        // check if reader is paired or not
        BluetoothDevice deviceFound = null;

        // With the one-element set from the chooser, this matches unless the device's name is
        // empty.
        for (BluetoothDevice device : pairedDevices) {
            String deviceName = device.getName();
            if (!TextUtils.isEmpty(deviceName)) {
                // Containment rather than equality, compared case-insensitively.
                if (deviceName.toUpperCase().contains(readerName.toUpperCase())) {
                    deviceFound = device;
                    break;
                }
            }
        }

        if (deviceFound != null) {
            // connect to the selected reader
            Mintegrate.getReaderConnectionManager().connect(deviceFound, new ReaderConnectionListener() {
                @Override
                public void onCompletion() {
                    Toast.makeText(RefundActivity.this, "Reader found", Toast.LENGTH_SHORT).show();
                    try {
                        // The refund starts only after the SDK reports the connection complete.
                        performMintRefund();
                    } catch (MintegrateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(MintegrateError.Error error) {
                    // The error text and code are shown as given, with no retry.
                    Toast.makeText(RefundActivity.this, "Error: " + error.getMessage() + " CODE: " + error.getCode(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // show message to user to connect it again and start after pairing device
            Toast.makeText(this, "Connection is disconnected please try pairing it again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives print-result broadcasts and continues the receipt flow. It always hides the wait
     * dialog; on an error it re-offers print or email for the customer (mode 3) or merchant (mode
     * 4) receipt and shows the message; on success after a merchant print (mode 4) it asks about
     * the customer receipt.
     */
    class PrintReceiver extends BroadcastReceiver {

        //here the purpose of this broadcast reciever is to get if receipt is printed or not
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent is ignored, leaving the wait dialog as it is.
            if (intent != null) {
                // Hidden before anything else so no later dialog opens under the wait dialog.
                showProgress(false, "");
                // ERROR defaults to false, so a broadcast without it counts as success.
                if (intent.getBooleanExtra("ERROR", false)) {
                    switch (intent.getIntExtra("mode", 0)) {
                        case 3:
                            sendCustEmailOrPrint(RefundActivity.this.merchantReceipt, merchantReceiptFile);
                            break;
                        case 4:
                            sendEmailOrPrint("", merchantReceiptFile, merchantReceipt, status);
                            break;
                    }
                    // A missing msg extra shows the text "null".
                    Toast.makeText(context, "" + intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();

                } else {
                    // Only mode 4 has a success follow-up; mode 3 and other modes end here.
                    switch (intent.getIntExtra("mode", 0)) {
                        case 4:
                            callDialog(status, merchantReceipt, true);
                            break;
                    }
                }
            }

        }
    }

    /**
     * Emails the original sale receipt, appending split details and tip totals when the sale was
     * split, and attaches the merchant receipt PDF when the sale has receipt text. Any failure,
     * including a non-numeric total tip on a split sale, shows the error dialog.
     */
    public void compaseReceipt(final TransactionItemSetter _transactionItemSetter) {
        try {
            String emailBody = _transactionItemSetter.getEmailBody();
            String splitStr = "";
            double addTip = 0;
            // The split section is built only for sales flagged split in parseTransactions.
            if (_transactionItemSetter.isSplitPerformed()) {
                SparseArray<SplitSetter> setters = txnMap.get(_transactionItemSetter.getTransactionNo()).getSplitMap();
                // The heading appears only when at least one split exists.
                if (setters.size() != 0)
                    splitStr = "------Split information------\n";
                for (int i = 0; i < setters.size(); i++) {
                    SplitSetter setter = setters.get(i);
                    if (setter.isPaid()) {
                        setter.setTransactionStatus("PAID");
                    }
                    String mode = "";
                    String txt = "";
                    try {
                        // A non-numeric mode is logged and the mode label stays empty.
                        switch (Integer.parseInt(setter.getTransactionMode())) {
                            case 1:
                                mode = "SMARTPAY CARD";
                                break;
                            case 2:
                                mode = "CASH";
                                if (!setter.getRoundOffAmt().equalsIgnoreCase("")) {
                                    txt = "\n  Round off amt: " + setter.getRoundOffAmt();
                                }
                                break;
                            case 11:
                                mode = "SMARTPAY-QR";
                                break;
                            case 12:
                                mode = "MINT CARD";
                                break;
                            default:
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Split ids start at 0, so the first split prints as "1)User:".
                    splitStr += (setter.getId() + 1) + ")User:\n  Transaction Split Amt: $" + decimalFormat.format(setter.getSplitAmt())
                            + txt + "\n  Transaction Tip Amt: $" + decimalFormat.format(setter.getTipAmt()) + "\n  Transaction status: " + setter.getTransactionStatus() + "\n  Transaction mode: " + mode + "\n";
                    addTip = addTip + setter.getTipAmt();

                }
                // Parsed unguarded; an empty total tip throws to the outer catch.
                double tip = Double.parseDouble(_transactionItemSetter.getTipAmount());
                emailBody += "\n" + splitStr;
                String totalSplitAdditionalTip = "";
                String line = new String(new char[20]).replace('\0', '-');
                totalSplitAdditionalTip += line + "\n\n";
                totalSplitAdditionalTip += "Additional Split Tips: $" + decimalFormat.format(addTip) + "\n";
                totalSplitAdditionalTip += "Total Tips: $" + decimalFormat.format(tip) + "\n";
                totalSplitAdditionalTip += "Total Discounts: -$" + decimalFormat.format(_transactionItemSetter.getDiscountAmt()) + "\n";
                // Goods total includes the split tips added on top of the sale total.
                totalSplitAdditionalTip += "Total Goods: $" + decimalFormat.format(_transactionItemSetter.getTotalAmount() + addTip) + "\n";
                totalSplitAdditionalTip += line + "\n\n";
                double finalPrice = _transactionItemSetter.getTotalAmount() + addTip;
                totalSplitAdditionalTip += "Totals with Additional Tips: $" + decimalFormat.format(finalPrice) + "\n";
                emailBody += totalSplitAdditionalTip;
            }
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            email.putExtra(Intent.EXTRA_SUBJECT, "appos receipt: " + currentDate().split("/")[0]);
            email.putExtra(Intent.EXTRA_TEXT, emailBody);
            String filePathPdf = "";
            // The PDF is only built when the sale has merchant receipt text.
            if (_transactionItemSetter.getReceiptBody() != null && !_transactionItemSetter.getReceiptBody().equalsIgnoreCase("")) {
                filePathPdf = createandDisplayPdf(_transactionItemSetter.getReceiptBody(), _transactionItemSetter.getTransactionNo());
                email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + filePathPdf));
            }
            // The stream extra is replaced here with a FileProvider URI on API 24 and later.
            if (!filePathPdf.equalsIgnoreCase("")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePathPdf));
                    email.putExtra(Intent.EXTRA_STREAM, fileURI);
                } else
                    email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + filePathPdf));
            }
            email.setType("application/pdf");
            PackageManager pm = getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
            ResolveInfo best = null;
            // Same preference for a mail app by package or activity name as sendEmail.
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                    break;
                }
            }
            if (best != null)
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivity(email);
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Prints the original sale receipt with the same split section as compaseReceipt, but with
     * split and tip amounts as raw doubles and a different set of mode labels. It prints the text,
     * then the merchant receipt text if present, both with mode 0, for which PrintReceiver only
     * hides the wait dialog.
     */
    public void printing(final TransactionItemSetter _transactionItemSetter) {
        String filePathPdf = "";
        String emailBody = _transactionItemSetter.getEmailBody();
        String splitStr = "";
        double addTip = 0;

        if (_transactionItemSetter.isSplitPerformed()) {
            SparseArray<SplitSetter> setters = txnMap.get(_transactionItemSetter.getTransactionNo()).getSplitMap();
            if (setters.size() != 0)
                splitStr = "------Split information------\n";
            for (int i = 0; i < setters.size(); i++) {
                SplitSetter setter = setters.get(i);
                if (setter.isPaid()) {
                    setter.setTransactionStatus("PAID");
                }
                String mode = "";

                try {
                    // Codes 10 and 13 both map to the same string resource; unknown codes leave
                    // the label empty.
                    switch (Integer.parseInt(setter.getTransactionMode())) {
                        case 1:
                            mode = "CARD";
                            break;
                        case 2:
                            mode = "CASH";
                            break;
                        case 10:
                            mode = getString(R.string.myposmate_title);
                            break;
                        case 11:
                            mode = "SMARTPAY-QR";
                            break;
                        case 13:
                            mode = getString(R.string.myposmate_title);
                            break;
                        case 12:
                            mode = "MINT PAYMENTS";
                            break;
                        case 20:
                            mode = "Paytm";
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Amounts are concatenated as doubles, so 20 prints as "20.0" rather than through
                // decimalFormat.
                splitStr += (setter.getId() + 1) + ")User:\n  Transaction Split Amt: $" + setter.getSplitAmt() + "\n  Transaction Tip Amt: $" + setter.getTipAmt()
                        + "\n  Transaction status: " + setter.getTransactionStatus() + "\n  Transaction mode: " + mode + "\n";
                addTip = addTip + setter.getTipAmt();

            }
            double tip = Double.parseDouble(_transactionItemSetter.getTipAmount());
            emailBody += "\n" + splitStr;
            String totalSplitAdditionalTip = "";
            String line = new String(new char[20]).replace('\0', '-');
            totalSplitAdditionalTip += line + "\n\n";
            totalSplitAdditionalTip += "Additional Split Tips: $" + decimalFormat.format(addTip) + "\n";
            totalSplitAdditionalTip += "Total Tips: $" + decimalFormat.format(tip) + "\n";
            totalSplitAdditionalTip += "Total Discounts: -$" + decimalFormat.format(_transactionItemSetter.getDiscountAmt()) + "\n";
            totalSplitAdditionalTip += "Total Goods: $" + decimalFormat.format(_transactionItemSetter.getTotalAmount() + addTip) + "\n";
            totalSplitAdditionalTip += line + "\n\n";
            double finalPrice = _transactionItemSetter.getTotalAmount() + addTip;
            totalSplitAdditionalTip += "Totals with Additional Tips: $" + decimalFormat.format(finalPrice) + "\n";
            emailBody += totalSplitAdditionalTip;
        }
        if (_transactionItemSetter.getReceiptBody() != null && !_transactionItemSetter.getReceiptBody().equalsIgnoreCase("")) {
            filePathPdf = createandDisplayPdf(_transactionItemSetter.getReceiptBody(), _transactionItemSetter.getTransactionNo());
        }


        // Shown before the tasks start; PrintReceiver hides it when a print result arrives.
        showProgress(true, "Processing...");

        // The PDF path is passed along but the text is what gets printed.
        PrintReceipt mTask = new PrintReceipt(RefundActivity.this, emailBody, filePathPdf, 0);
        mTask.execute();

        // Same condition as the PDF step above, so the merchant text is printed only when it
        // exists.
        if (_transactionItemSetter.getReceiptBody() != null && !_transactionItemSetter.getReceiptBody().equals("")) {
            PrintReceipt mReceipt = new PrintReceipt(RefundActivity.this, _transactionItemSetter.getReceiptBody(), filePathPdf, 0);
            mReceipt.execute();
        }
    }

    /**
     * Builds the refund invoice PDF and text receipt for one transaction and returns {invoice PDF
     * path, merchant PDF path, text receipt}. The invoice lists checked, not yet refunded root
     * items, each followed by its add-ons marked "|->", and uses preference values or placeholders
     * for company, tax number and store details. Exceptions are reported but the array is still
     * returned, with "" for the text when it was not built.
     */
    private String[] generateReceipt(TransactionItemSetter transactionItemSetter, String invoiceReceipt, String chanel) {
        String receiptFilePath = "";
        String emailBody = "";
        String transactionNo = transactionItemSetter.getTransactionNo() + "";
        transactionNo = transactionNo.replace("-", "");
        // A fixed file name, so each refund overwrites the previous invoice PDF.
        String pdfName = "RefundInvoice_";
        // The path is returned even when generation fails.
        String invoiceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/" + pdfName + ".pdf";
        String companyAddress = "";
        String bankName = "Account Name";
        String accNumber = "000-0000-000";
        String clientName = "Customer Name";
        // Built from the held merchant text with the transaction's own status choosing the layout.
        if (invoiceReceipt != null && !invoiceReceipt.equalsIgnoreCase("")) {
            receiptFilePath = createandDisplayPdf(invoiceReceipt, transactionItemSetter.getTransactionStatus());
        }
        try {

            ArrayList<Invoice.InvoiceItem> items = new ArrayList<>();
            // Index loop over the dense root keys; add-ons are only reached through their root
            // item.
            for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
                TaxInvoiceItemSetter itemSetter = rootInvoiceItemMap.get(i);
                if (!itemSetter.isRefunded()) {
                    if (itemSetter.isTempChecked()) {
                        String itemName = itemSetter.getmItemName();
                        String qty = itemSetter.getmQuantity();
                        String amt = "$" + itemSetter.getEach();
                        String gst = "$" + decimalFormat.format(itemSetter.getGstPart());
                        String total = "$" + itemSetter.getmTotal();
                        Invoice.InvoiceItem invoiceItem = new Invoice.InvoiceItem(itemName, qty, amt, gst, total);
                        items.add(invoiceItem);

                        try {
                            if (addOnInvoiceItemMap.get(i) != null)
                                for (int k = 0; k < addOnInvoiceItemMap.get(i).size(); k++) {
                                    itemSetter = addOnInvoiceItemMap.get(i).get(k);
                                    // The "|->" prefix marks an add-on under the root item above
                                    // it.
                                    itemName = "|->" + itemSetter.getmItemName();
                                    qty = itemSetter.getmQuantity();
                                    amt = "$" + itemSetter.getEach();
                                    gst = "$" + decimalFormat.format(itemSetter.getGstPart());
                                    total = "$" + itemSetter.getmTotal();
                                    invoiceItem = new Invoice.InvoiceItem(itemName, qty, amt, gst, total);
                                    items.add(invoiceItem);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


            // The company name, with a placeholder when none is set.
            String companyName = "";
            // Empty preference values are replaced by placeholders so the invoice never has blank
            // header fields.
            if (!mPreferences.getString("pref_key_comp_name").equalsIgnoreCase("")) {
                companyName += mPreferences.getString("pref_key_comp_name");
            } else {
                companyName = "Company Name";
            }

            String abnNumber;
            // A tax number from preferences wins; otherwise the placeholder format follows the
            // country.
            if (!mPreferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                abnNumber = mPreferences.getString("pref_key_gst_no");
            } else {
                // Australian stores get the longer placeholder format, others the shorter one.
                if (mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS)
                    abnNumber = "00-000-000-000";
                else
                    abnNumber = "000-000-000";
            }
            // The transaction is updated with the values used on the invoice.
            transactionItemSetter.setGstNo(abnNumber);
            transactionItemSetter.setCompanyName(companyName);
            transactionItemSetter.setCompanyAddr(companyAddress);

            // The invoice total is the refund amount stored by validate, passed as text.
            Invoice invoice = new Invoice(companyName, companyAddress, abnNumber, transactionItemSetter.getDate(),
                    "" + transactionItemSetter.getTransactionNo(), clientName, transactionItemSetter.getRefundAmt(), bankName, accNumber, items, "", "");
            GenerateInvoice generateInvoice = new GenerateInvoice();
            if (mPreferences.getInt("COUNTRY_CODE") == SideDrawerSetter.AUS)
                invoice.setGstTitle("ABN NUMBER:");
            else
                invoice.setGstTitle("GST NUMBER:");

            // Optional store details are only set when present, leaving the library defaults
            // otherwise.
            if (!TextUtils.isEmpty(mPreferences.getString("store_addr"))) {
                invoice.setStoreAddr(mPreferences.getString("store_addr"));
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_email"))) {
                invoice.setStoreEmail(mPreferences.getString("store_email"));
            }

            if (!TextUtils.isEmpty(mPreferences.getString("store_phone"))) {
                invoice.setStorePhone(mPreferences.getString("store_phone"));
            }
            invoice.setStoreName(mPreferences.getString("store_name"));
            invoice.setEmpName(mPreferences.getString("pref_key_emp_name"));

            // The mode printed is the refund channel chosen on this screen, not how the sale was
            // paid.
            invoice.setPaymentMode(getPaymentMode());
            invoice.setInvoiceTime(transactionItemSetter.getTime());
            invoice.setTillNo(mPreferences.getString("TILL_NO"));
            invoice.setTotalOutstanding(transactionItemSetter.getRefundAmt());
            // The discount is passed as a formatted percentage, not an amount.
            if (discPercent != 0) {
                invoice.setDiscAmount(decimalFormat.format(discPercent));
            }
            transactionItemSetter.setInvoice(invoice);

            // The logo bytes come from the transaction as they are.
            generateInvoice.setLogoByteArray(transactionItemSetter.getLogoByteArray());
            // Creates the appos folder if this is the first file written there.
            new File(invoiceFilePath).getParentFile().mkdirs();
            // REFUND_MODE selects the refund layout of the invoice generator.
            generateInvoice.generateInvoice(invoice, invoiceFilePath, "", GenerateInvoice.REFUND_MODE);
            // Built after the PDF so it shares the company and tax values set above.
            emailBody = generateTextReceipt(transactionItemSetter, "");


        } catch (GenerateInvoice.NullInvoiceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0],
                    "OK");
        }

        // The order is fixed: callers read index 0 as the invoice, 1 as the merchant receipt and 2
        // as the text body.
        String[] paths = new String[]{invoiceFilePath, receiptFilePath, emailBody};

        return paths;
    }

    /**
     * Label of the refund channel for receipts, following the spinner order; an unknown position
     * gives "".
     */
    private String getPaymentMode() {
        String paymentMode = "";
        switch (position) {
            case 0:
                paymentMode = "SMARTPAY MODE";
                break;
            case 1:
                paymentMode = "CASH";
                break;
            case 2:
                paymentMode = "SMARTPAY QR MODE";
                break;
            case 3:
                paymentMode = "MINT CARD";
                break;
            case 4:
                paymentMode = getString(R.string.myposmate_title);
                break;
        }
        return paymentMode;
    }

    /**
     * Label for the mode code stored on the original transaction; codes 10 and 13 share a label
     * and unknown codes give "".
     */
    private String getPaymentName(TransactionItemSetter transactionItemSetter) {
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
            case 13:
                return getString(R.string.myposmate_title);
            case 11:
                return "SMARTPAY-QR";
            case 12:
                return "MINT PAYMENTS";
        }
        return "";
    }

    /**
     * Builds the plain-text refund receipt: centred store header lines, label and value rows, the
     * refunded items, the refund amount, the discount if any and the refund mode. Any failure
     * shows the error dialog and returns "".
     */
    private String generateTextReceipt(TransactionItemSetter transactionItemSetter, String chanel) {
        try {
            String emailBody = "";
            // Target width for centring each header line.
            long storePadding = 30;

            // every header line is centred on a 30 character wide receipt
            if (!mPreferences.getString("store_name").equalsIgnoreCase("")) {
                String name = mPreferences.getString("store_name");
                // Cutting to 28 characters keeps the padding at least 1, so the generated width in
                // the format pattern is never zero.
                if (name.length() >= 29) {
                    name = name.substring(0, 28);
                }
                int length = name.length();
                // Centring example: name "CAFE" (4 characters) gives 30 - 4 = 26 and padding 13,
                // producing 13 spaces, a space, "CAFE", a space and 13 spaces.
                long leftPaddingCounter = (storePadding - name.length());
                long leftPaddingSize = 0;
                if (leftPaddingCounter > 0) {
                    leftPaddingSize = leftPaddingCounter / 2;
                }
                // The pattern is assembled with the computed widths, e.g. "%-13s %4s %13s" for the
                // example above.
                String format1 = String.format("%-" + leftPaddingSize + "s"
                        + " %" + length + "s" + " %" + leftPaddingSize + "s", "", name, "");
                emailBody += format1 + "\n";
            }
            if (!mPreferences.getString("store_addr").equalsIgnoreCase("")) {
                String stringValue = mPreferences.getString("store_addr");
                int count = stringValue.length();

                // Addresses of 29 or more characters wrap onto two centred lines.
                if (count >= 29) {
                    String value1 = stringValue.substring(0, 28);
                    // The second part is also cut to 28, so text beyond 56 characters is not
                    // printed.
                    String value2 = stringValue.substring(28, stringValue.length());

                    // The cut keeps the second line's padding positive too.
                    if (value2.length() >= 29) {
                        value2 = value2.substring(0, 28);
                    }

                    long leftPadding1 = storePadding - value1.length();
                    long leftPadding2 = storePadding - value2.length();
                    long paddingLog1 = 0;
                    long paddingLog2 = 0;

                    if (leftPadding1 > 0) {
                        paddingLog1 = leftPadding1 / 2;
                    }
                    if (leftPadding2 > 0) {
                        paddingLog2 = leftPadding2 / 2;
                    }
                    String format1 = String.format("%-" + paddingLog1 + "s" + " %" + value1.length() + "s" + " %" + paddingLog1 + "s", "", value1, "");
                    // Prepends a newline to everything built so far, then adds the first address
                    // line.
                    emailBody = "\n" + emailBody + format1;

                    format1 = String.format("%-" + paddingLog2 + "s" + " %" + value2.length() + "s" + " %" + paddingLog2 + "s", "", value2, "");
                    // Prepends another newline and adds the second line.
                    emailBody = "\n" + emailBody + format1 + "\n";
                } else {
                    long leftPaddingCounter = (storePadding - stringValue.length());
                    long leftPaddingSize = 0;
                    if (leftPaddingCounter > 0) {
                        leftPaddingSize = leftPaddingCounter / 2;
                    }
                    String format1 = String.format("%-" + leftPaddingSize + "s" + " %" + count + "s" + " %" + leftPaddingSize + "s", "", stringValue, "");
                    emailBody = "\n" + emailBody + format1 + "\n";
                }

            }

            if (!mPreferences.getString("store_email").equalsIgnoreCase("")) {
                String email = mPreferences.getString("store_email");
                if (email.length() >= 29) {
                    email = email.substring(0, 28);
                }
                int length = email.length();
                long leftPaddingCounter = (storePadding - email.length());
                long leftPaddingSize = 0;
                if (leftPaddingCounter > 0) {
                    leftPaddingSize = leftPaddingCounter / 2;
                }
                String format1 = String.format("%-" + leftPaddingSize + "s"
                        + " %" + length + "s" + " %" + leftPaddingSize + "s", "", email, "");
                emailBody += format1 + "\n";
            }

            if (!mPreferences.getString("store_phone").equalsIgnoreCase("")) {
                String phone = mPreferences.getString("store_phone");
                if (phone.length() >= 29) {
                    phone = phone.substring(0, 28);
                }
                int length = phone.length();
                long leftPaddingCounter = (storePadding - phone.length());
                long leftPaddingSize = 0;
                if (leftPaddingCounter > 0) {
                    leftPaddingSize = leftPaddingCounter / 2;
                }
                String format1 = String.format("%-" + leftPaddingSize + "s"
                        + " %" + length + "s" + " %" + leftPaddingSize + "s", "", phone, "");
                emailBody += format1 + "\n";
            }


            // Label and value pairs are written with the label left-justified and the value
            // right-justified so values end in the same column.
            String KEY_LABEL = "GST:", VALUE;
            String KEY_VALUE = "000-000-000";

            if (!mPreferences.getString("pref_key_gst_no").equalsIgnoreCase("")) {
                KEY_VALUE = mPreferences.getString("pref_key_gst_no");
            }
            // 4 + 1 + 26 columns; a longer value is not cut and pushes past the column.
            String TEXT1 = String.format("%-4s %26s", KEY_LABEL, KEY_VALUE);
            emailBody += TEXT1 + "\n";

            // Overwrites the transaction's company and tax number with the raw preference values.
            transactionItemSetter.setCompanyName(mPreferences.getString("pref_key_comp_name"));
            transactionItemSetter.setGstNo(mPreferences.getString("pref_key_gst_no"));


            KEY_LABEL = "Date:";

            // Trimmed because generateReceipt stores the date part of currentDate with its
            // trailing space.
            KEY_VALUE = transactionItemSetter.getDate().trim();

            // Date and time rows use 5 + 1 + 25 columns.
            VALUE = String.format("%-5s %25s", KEY_LABEL, KEY_VALUE);
            KEY_LABEL = "Time:";

            KEY_VALUE = transactionItemSetter.getTime();
            TEXT1 = String.format("%-5s %25s", KEY_LABEL, KEY_VALUE);

            emailBody = emailBody + VALUE + "\n" + TEXT1 + "\n";

            KEY_LABEL = "Staff:";
            KEY_VALUE = mPreferences.getString("pref_key_emp_name");
            TEXT1 = String.format("%-6s %24s", KEY_LABEL, KEY_VALUE);
            emailBody += TEXT1 + "\n";

            KEY_LABEL = "Till:";
            KEY_VALUE = mPreferences.getString("TILL_NO");
            TEXT1 = String.format("%-5s %25s", KEY_LABEL, KEY_VALUE);
            emailBody += TEXT1 + "\n";


            KEY_LABEL = "Invoice:";

            KEY_VALUE = transactionItemSetter.getTransactionNo();
            TEXT1 = String.format("%-8s %22s", KEY_LABEL, KEY_VALUE);
            emailBody += TEXT1 + "\n";

            // A row of 30 dashes made by replacing the NUL characters of a new char array.
            String line = new String(new char[30]).replace('\0', '-');

            emailBody += line + "\n";

            // Same selection as the invoice PDF: checked, not yet refunded root items with their
            // add-ons.
            for (int i = 0; i < rootInvoiceItemMap.size(); i++) {
                if (!rootInvoiceItemMap.get(i).isRefunded()) {
                    if (rootInvoiceItemMap.get(i).isTempChecked()) {
                        TaxInvoiceItemSetter itemSetter = rootInvoiceItemMap.get(i);
                        String itemName = itemSetter.getmItemName();
                        // Each item line reads "$<each> x <qty> =", left in 20 columns, followed
                        // by the total right-aligned in 10; non-numeric unit cost or total throws
                        // to the outer catch.
                        String eachItemNote = "$" + decimalFormat.format(Double.parseDouble(itemSetter.getEach())) + " x " + itemSetter.getmQuantity() + " =";
                        String total = "$" + decimalFormat.format(Double.parseDouble(itemSetter.getmTotal()));
                        // The item name sits on its own line above the price row.
                        String valueRow1 = itemName + "\n" + String.format("%-20s %10s", eachItemNote, total);
                        emailBody += valueRow1 + "\n";

                        if (addOnInvoiceItemMap.containsKey(i))
                            for (int j = 0; j < addOnInvoiceItemMap.get(i).size(); j++) {
                                itemSetter = addOnInvoiceItemMap.get(i).get(j);
                                // Add-ons are marked with a "--" prefix instead of the PDF's
                                // "|->".
                                itemName = "--" + itemSetter.getmItemName();
                                eachItemNote = "$" + decimalFormat.format(Double.parseDouble(itemSetter.getEach())) + " x " + itemSetter.getmQuantity() + " =";
                                total = "$" + decimalFormat.format(Double.parseDouble(itemSetter.getmTotal()));
                                valueRow1 = itemName + "\n" + String.format("%-20s %10s", eachItemNote, total);
                                emailBody += valueRow1 + "\n";
                            }
                    }
                }
            }

            emailBody += line + "\n";
            KEY_LABEL = "Refund Amt:";
            // The refund amount text stored by validate, shown with a "$" prefix.
            KEY_VALUE = "$" + transactionItemSetter.getRefundAmt();
            TEXT1 = String.format("%-11s %19s", KEY_LABEL, KEY_VALUE);

            emailBody += TEXT1 + "\n";

            // Shown only when the invoice had a discount, as a percentage.
            if (discPercent != 0) {
                KEY_LABEL = "Discount:";
                KEY_VALUE = decimalFormat.format(discPercent) + "%";
                TEXT1 = String.format("%-9s %21s", KEY_LABEL, KEY_VALUE);
                emailBody += TEXT1 + "\n";
            }
            String line1 = new String(new char[30]).replace('\0', '-');

            emailBody += line1 + "\n";
            KEY_LABEL = "Mode:";
            KEY_VALUE = "" + getPaymentMode();
            TEXT1 = String.format("%-5s %25s", KEY_LABEL, KEY_VALUE);
            emailBody += TEXT1;
            return emailBody;
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(this).ErrorDialog("Something went wrong",
                    "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
        return "";
    }

    /**
     * Device service proxy, set when the binding made in onResume connects and cleared when it
     * disconnects.
     */
    public AidlDeviceManager manager = null;
    /**
     * Printer proxy from the device service; a non-null value makes sendPrintRequest print
     * locally.
     */
    private AidlPrinter printDev = null;

    /**
     * Bind service
     */
    public void bindService() {
        // Binds the device service by explicit package and action; called on every onResume, with
        // the matching unbind in onPause.
        intentService = new Intent();
        intentService.setPackage("com.dralero.smartposservice");
        intentService.setAction("com.dralero.smartpos.service.MANAGER_SERVICE");
        // BIND_AUTO_CREATE starts the service if it is not running; results arrive in conn.
        bindService(intentService, conn, Context.BIND_AUTO_CREATE);
    }


    /**
     * Receives the binding: on connect it wraps the binder and fetches the printer, on disconnect
     * it clears the manager.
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
            // Get binder
            manager = AidlDeviceManager.Stub.asInterface(service);
            // Only a non-null proxy goes on to fetch the printer.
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
     * Fetches the printer device from the manager by its numeric id and sets its print darkness
     * level to 2. A remote failure is logged and leaves printDev unset.
     */
    public void onDeviceConnected(AidlDeviceManager deviceManager) {
        try {

            printDev = AidlPrinter.Stub.asInterface(deviceManager
                    .getDevice(8195));

            // Applied right after the printer is fetched, before any print job.
            printDev.setPrinterGray(2);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the text as one left-aligned block at font size 24, feeding paper before and after,
     * and reports the return code through getMessStr.
     */
    private void print(String strTest) throws RemoteException {
        try {
            List<PrintDataObject> printContentList = new ArrayList<PrintDataObject>();

            int fontSize = 24;

            try {
                PrintDataObject printData = new PrintDataObject(
                        strTest, fontSize,
                        true, PrintDataObject.ALIGN.LEFT, false, true);

                printContentList.add(printData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Feeds paper before the text so it does not start at the tear edge.
            printDev.spitPaper(50);
            // The return code is checked below; 0 means success.
            int ret = printDev.printTextEffect(printContentList);

            // Blank space
            printDev.spitPaper(50);
            printDev.spitPaper(50);
            Log.e("test", "返回码：" + ret);
            // Turns the return code into a toast for the user.
            getMessStr(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the printer return code to a toast: 0 is success, listed codes get fixed messages, and
     * any other code is shown with the generic message.
     */
    private void getMessStr(int errorCode) {
        switch (errorCode) {
            case 0: {
                Toast.makeText(this, "print succuss", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4099: {
                Toast.makeText(this, "Printer device busy", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4104: {
                Toast.makeText(this, "Printer lack of paper", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4103: {
                Toast.makeText(this, "Device printer head over heigh", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4102: {
                Toast.makeText(this, "Printer over heat", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4115: {
                Toast.makeText(this, "Printer low power", Toast.LENGTH_SHORT).show();
                break;
            }

            default: {
                Toast.makeText(this, "Printer error" + errorCode, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Binds before calling super so the printer becomes available as the screen resumes.
     */
    @Override
    protected void onResume() {
        bindService();
        super.onResume();
    }

    /**
     * Unbinds on pause to match the bind in onResume, so every resume and pause pair binds and
     * unbinds once.
     */
    @Override
    protected void onPause() {
        unbindService(conn);
        super.onPause();
    }

    /**
     * Returns true when a specific dashboard activity of another package can be resolved on this
     * device; used to choose local printing.
     */
    private boolean isCentrum() {
        Intent intent = new Intent();
        String pkg = "com.quagnitia.myposmate";
        String cls = "com.quagnitia.myposmate.activities.DashboardActivity";
        ComponentName comp = new ComponentName(pkg, cls);
        intent.setComponent(comp);
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        // queryIntentActivities returns an empty list when nothing matches, so the size check
        // decides.
        return activities != null && activities.size() > 0;
    }

    /**
     * Input filter that allows at most decimalDigits digits after a '.' or ',' and rejects a
     * second separator. Edits before the separator are always allowed. Example with 2: "12.3" plus
     * "4" is accepted as "12.34", but a further "5" is rejected because 5 - 2 = 3 is more than 2.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        private final int decimalDigits;

        public DecimalDigitsInputFilter(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // find the position of the decimal separator
            int dotPos = -1;
            // Looks at the existing text, not the inserted characters, to find the separator.
            int len = dest.length();
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                // Both separators count, so locales that type ',' are limited the same way.
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            // With no separator yet any input is accepted, including the first separator.
            if (dotPos >= 0) {

                // protects against many dots
                if (source.equals(".") || source.equals(","))
                    return "";

                // If the cursor position is inside decimal digits
                if (dend <= dotPos)
                    return null;

                // If the decimal digits exceeds after input
                if (len - dotPos > decimalDigits)
                    return "";


            }
            // null tells the framework to keep the inserted text unchanged.
            return null;
        }
    }

    /**
     * Single listener instance for printer state callbacks.
     */
    private PrinterCallback callback = new PrinterCallback();

    /**
     * Listener for printer state changes, showing a toast when printing finishes, fails or runs
     * out of paper.
     */
    private class PrinterCallback extends AidlPrinterStateChangeListener.Stub {
        @Override
        public void onPrintFinish() throws RemoteException {
            Toast.makeText(RefundActivity.this, "Printing finished", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintError(int arg0) throws RemoteException {
            Toast.makeText(RefundActivity.this, arg0, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrintOutOfPaper() throws RemoteException {
            Toast.makeText(RefundActivity.this, "Out of paper", Toast.LENGTH_SHORT).show();
        }
    }
}
