/*
 * Lets the user pay for a till, renew one, or claim a free one for a store, then registers the
 * till with the server and returns a STATUS extra to the caller. onCreate reads the store id, PAY
 * flag and TillSetter extras and fetches till settings through Retrofit. updateUI then either
 * marks the till free (payMode 0, straight to callCreateTillApi) or offers card and QR payment.
 * Modes read from preferences route the payment to SmartApiCall (1, 11), MintPayments (12) or
 * signed polling requests (13), whose replies return through onTaskCompleted. Each success path
 * ends in callSuccessDialog, whose OK sends the collected transactionId and posmate_increment_id
 * to callCreateTillApi.
 */
package com.nz.appos.setup.till_payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.cyvenia.mintegrate.core.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nz.appos.R;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.MintReaderSetup;
import com.nz.appos.mint.ProcessDialogFragment;
import com.nz.appos.posmate.PosmateLandiDialogFragment;
import com.nz.appos.root.MainApplication;
import com.nz.appos.setup.TillSetter;
import com.nz.appos.setup.till_payment.till_model.TillDeleteModel;
import com.nz.appos.setup.till_payment.till_model.TillServices;
import com.nz.appos.setup.till_payment.till_model.TillSettingsModel;
import com.nz.appos.smartconnect.SmartApiCall;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.printer.PrintReceipt;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.RetrofitClientInstance;
import com.nz.appos.webservice.WSConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every OkHttpHandler and SmartApiCall created here passes this activity as its callback, so
 * replies arrive in onTaskCompleted keyed by tag. The same instance also listens to both the
 * package and the payment-mode radio groups.
 */
public class TillPaymentActivity extends AppCompatActivity implements OnTaskCompleted, RadioGroup.OnCheckedChangeListener {
    Intent intent;
    /**
     * Tracks which terminal request is in flight: 1 after callPosmate, 2 after callPosmateQR, 3
     * after callPosmateLandi, and 0 when idle. Polling in parsePosmateTxnResponse continues only
     * while it is nonzero, and 3 selects callPosmateLandiTxnAPI over callPosmateTxnAPI, so
     * anything that zeroes it stops the loop.
     */
    private int POSMATE_MODE = 0;
    Preferences mPreferences;
    /**
     * Payment mode resolved from preferences by payByCard or payByQr. parseAuthentication reuses
     * it to resume the payment, and callCreateTillApi sends it to the server; on the free path it
     * stays 0.
     */
    private int selected_mode = 0;
    MintReaderSetup mintReaderSetup;
    ProcessDialogFragment processDialogFragment;
    DecimalFormat decimalFormat;
    TillSetter tillSetter;
    String storeId = "";
    /**
     * True when the activity was opened to pay for an existing till through the PAY extra. The
     * passed till name and id are then kept, and updateUI forces the paid layout.
     */
    boolean payTill = false;
    /**
     * Starts as a local model built by updateTillModel and is replaced wholesale by the settings
     * response body; prices read later come from whichever model is current.
     */
    TillSettingsModel tillSettingsModel;
    /**
     * Checked id of the payment-mode group, card by default. It is 0 only when updateUI decides
     * the till is free, which makes Proceed skip payment.
     */
    int payMode = R.id.radioCard;
    /**
     * Checked id of the package group. radioMonth selects the monthly price and package code 2;
     * any other id selects the one-time price and code 3.
     */
    int packageMode = R.id.radioMonth;

    /**
     * Order matters: initVariable reads the extras and sets decimalFormat before initUI formats
     * the price. The settings request goes last because its callback touches views and listeners
     * set up earlier. updateUI is what makes the main layout and Proceed button visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_till_payment);
        initVariable();
        initUI();
        initListener();
        callSettingsApi();
    }


    /**
     * Sets up shared state from the launching intent. The TILL extra is required: updateTillModel
     * and initUI dereference tillSetter, so a missing extra fails here with a
     * NullPointerException.
     */
    private void initVariable() {
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(8))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // ImageLoader is a process-wide singleton. It must be initialised before showQr calls
        // displayImage with the options above (rounded corners, memory and disk cache).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // STORE_ID keys both the settings and the createTill requests. PAY defaults to false, in
        // which case the till number is taken from the server settings.
        storeId = getIntent().getStringExtra("STORE_ID");
        payTill = getIntent().getBooleanExtra("PAY", false);
        tillSetter = (TillSetter) getIntent().getSerializableExtra("TILL");
        // Seeds tillSettingsModel with the passed till number and expiry, so it is non-null before
        // the settings reply arrives.
        updateTillModel();
        decimalFormat = ((MainApplication) getApplicationContext()).getDecimalFormat();
        mPreferences = new Preferences().getInstance(this);
    }

    /**
     * Creates the model only when it is absent, then replaces its data with a fresh SettingsSetter
     * that holds just the till name and last date, so any other data fields it held are dropped.
     */
    private void updateTillModel() {
        if (tillSettingsModel == null) {
            tillSettingsModel = new TillSettingsModel();
        }
        TillSettingsModel.SettingsSetter settingsSetter = new TillSettingsModel.SettingsSetter();
        settingsSetter.setTillNo(tillSetter.getTillName());
        settingsSetter.setExpiryDate(tillSetter.getLastDate());
        tillSettingsModel.setData(settingsSetter);
    }

    /**
     * Shows the passed till before the settings load. If formatting the price throws, the amount
     * falls back to $0.00 rather than failing the screen.
     */
    private void initUI() {
        ((TextView) findViewById(R.id.txtTillNo)).setText(tillSetter.getTillName());
        try {
            ((TextView) findViewById(R.id.txtAmtValue)).setText("$" +
                    decimalFormat.format(tillSetter.getTillPrice()));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.txtAmtValue)).setText("$0.00");
        }
    }

    private void initListener() {
        ((RadioGroup) findViewById(R.id.radioPackage)).setOnCheckedChangeListener(this);
        ((RadioGroup) findViewById(R.id.radioPayMode)).setOnCheckedChangeListener(this);
        // Calling finish without setResult leaves the caller with RESULT_CANCELED, unlike
        // finishPayment.
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());
    }

    private void payByQr() {
        selected_mode = mPreferences.getInt("wallet_mode");
        // An unset wallet_mode reads as 0 and defaults to 11, a SmartApiCall QR purchase. Any
        // stored mode is passed on unchanged, and one with no case in paymentTrigger does nothing.
        selected_mode = selected_mode == 0 ? 11 : selected_mode;
        if (((MainApplication) getApplication()).haveNetworkConnection()) {
            paymentTrigger(selected_mode);
        } else {
            Toast.makeText(TillPaymentActivity.this, "Please check network connection",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same default pattern as payByQr, with eftpos_mode defaulting to 1. Mode 12 first
     * needs a stored MINT_AUTH, then goes through checkMintStatus so the reader is connected and
     * the device authenticated before paymentTrigger runs. Other modes pay straight away.
     */
    private void payByCard() {
        int selected_cardmode = mPreferences.getInt("eftpos_mode");
        selected_mode = selected_cardmode == 0 ? 1 : selected_cardmode;
        if (((MainApplication) getApplication()).haveNetworkConnection()) {
            if (selected_mode == 12) {
                if (mPreferences.getString("MINT_AUTH").equals("")) {
                    Toast.makeText(TillPaymentActivity.this, "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen",
                            Toast.LENGTH_LONG).show();
                } else {
                    checkMintStatus();
                }
            } else {
                paymentTrigger(selected_mode);
            }
        } else {
            Toast.makeText(TillPaymentActivity.this, "Please check network connection",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the store's till settings. Retrofit on Android delivers these callbacks on the main
     * thread, so views are touched directly. A non-2xx reply is ignored and leaves the layout
     * hidden; a network failure only shows a toast.
     */
    private void callSettingsApi() {
        TillServices tillServices = RetrofitClientInstance.getRetrofitInstance().create(TillServices.class);
        Call<TillSettingsModel> call = tillServices.getTillSettings(storeId);
        call.enqueue(new retrofit2.Callback<TillSettingsModel>() {
            @Override
            public void onResponse(Call<TillSettingsModel> call, Response<TillSettingsModel> response) {
                if (response.isSuccessful()) {
                    tillSettingsModel = response.body();
                    // status is a string compared case-insensitively with "true"; any other value
                    // shows the server's respMsg instead.
                    if (tillSettingsModel.getStatus().equalsIgnoreCase("true")) {
                        // Renewals keep the passed till name and write it into the server data.
                        // New tills copy the server's till number into tillSetter, so the dialogs
                        // and createTill use it.
                        if (payTill) {
                            tillSettingsModel.getData().setTillNo(tillSetter.getTillName());
                        } else {
                            tillSetter.setTillName(tillSettingsModel.getData().getTillNo());
                        }
                        updateUI(tillSettingsModel);
                    } else {
                        Toast.makeText(TillPaymentActivity.this, "" + tillSettingsModel.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TillSettingsModel> call, Throwable t) {
                Toast.makeText(TillPaymentActivity.this, t.getMessage() + " Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the till after payment or on the free path. The package code and price follow
     * packageMode. tillId and tillNo are sent only when payTill is set and are empty strings
     * otherwise. transactionId and posmate_increment_id carry whatever the payment path stored.
     */
    private void callCreateTillApi() {
        int packageM = 0;
        String tillId = "", tillNo = "", price = "";
        if (packageMode == R.id.radioMonth) {
            packageM = 2;
            price = tillSettingsModel.getData().getMonthly_price();
        } else {
            packageM = 3;
            price = tillSettingsModel.getData().getOneTimePrice();
        }
        if (payTill) {
            tillId = tillSetter.getTillId();
            tillNo = tillSetter.getTillName();
        }
        // A non-cancelable progress fragment covers the request, and both callbacks close it
        // through closeProcess.
        showProgress();
        TillServices tillServices = RetrofitClientInstance.getRetrofitInstance().create(TillServices.class);
        Call<TillDeleteModel> call = tillServices.createTill(storeId, new Preferences().getInstance(TillPaymentActivity.this).getString(
                "user_id"), packageM, selected_mode, transactionId, posmate_increment_id, price, tillId, tillNo);
        call.enqueue(new retrofit2.Callback<TillDeleteModel>() {
            @Override
            public void onResponse(Call<TillDeleteModel> call, Response<TillDeleteModel> response) {
                closeProcess();
                if (response.isSuccessful()) {
                    // The ids are cleared before finishing so they are not resent. A non-2xx reply
                    // only closes the progress and keeps the screen open.
                    posmate_increment_id = "";
                    transactionId = "";
                    finishPayment("success");
                }
            }

            @Override
            public void onFailure(Call<TillDeleteModel> call, Throwable t) {
                closeProcess();
                Toast.makeText(TillPaymentActivity.this, t.getMessage() + " Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called once the settings are valid. The Proceed handler reads payMode at tap time, so later
     * radio changes count. initListener has already registered this activity on both groups, so
     * each setChecked below that changes the selection runs onCheckedChanged. That records
     * packageMode or payMode and rewrites the radio label and note.
     */
    private void updateUI(TillSettingsModel tillSettingsModel) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btProceed).setVisibility(View.VISIBLE);
        // payMode 0 means the till is free, so createTill is called with no payment data.
        findViewById(R.id.btProceed).setOnClickListener(v -> {
            if (payMode == 0) {
                callCreateTillApi();
            } else if (payMode == R.id.radioCard) {
                payByCard();
            } else {
                payByQr();
            }
        });
        ((TextView) findViewById(R.id.txtTillNo)).setText(tillSettingsModel.getData().getTillNo());
        // Monthly is offered only with a non-empty price. Otherwise one-time is preselected and
        // the monthly option is hidden.
        if (!tillSettingsModel.getData().getMonthly_price().equals("")) {
            ((RadioButton) findViewById(R.id.radioMonth)).setText("Monthly - $" + tillSettingsModel.getData().getMonthly_price());
            ((RadioButton) findViewById(R.id.radioMonth)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioOneTime)).setChecked(true);
            ((RadioButton) findViewById(R.id.radioMonth)).setVisibility(View.GONE);
        }
        // An empty one-time price hides that option; when both prices are empty, neither option is
        // shown.
        if (!tillSettingsModel.getData().getOneTimePrice().equals("")) {
            ((RadioButton) findViewById(R.id.radioOneTime)).setText("One Time - $" + tillSettingsModel.getData().getOneTimePrice());
        } else {
            ((RadioButton) findViewById(R.id.radioOneTime)).setVisibility(View.GONE);
        }
        // Renewals are charged: the amount follows whichever package is checked, and card is
        // preselected.
        if (payTill) {
            if (((RadioButton) findViewById(R.id.radioMonth)).isChecked()) {
                ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getMonthly_price());
            } else {
                ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getOneTimePrice());
            }
            ((TextView) findViewById(R.id.txtNote)).setText("Note: Till will be valid for one month from the payment date");
            ((RadioButton) findViewById(R.id.radioCard)).setChecked(true);
            disableFreeMode(View.GONE);
        } else if (tillSettingsModel.getData().getSettingType() == 2) {
            if (tillSettingsModel.getData().getMonthsFree().equals("0")) {
                if (((RadioButton) findViewById(R.id.radioMonth)).isChecked()) {
                    ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getMonthly_price());
                } else {
                    ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getOneTimePrice());
                }
                ((TextView) findViewById(R.id.txtNote)).setText("Note: Till will be valid for one month from the payment date");
                ((RadioButton) findViewById(R.id.radioCard)).setChecked(true);
                disableFreeMode(View.GONE);
                disablePackage(View.VISIBLE);
                disablePayment(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.txtAmtValue)).setText("$0.00");
                ((TextView) findViewById(R.id.txtNote)).setText("Note: Till will be free for " + tillSettingsModel.getData().getMonthsFree() + " month('s)"
                        + "(" + tillSettingsModel.getData().getStartDate().split(" ")[0] +
                        " to " + tillSettingsModel.getData().getExpiryDate().split(" ")[0] + ")");
                // For free months, the note above keeps only the text before the first space of
                // each date, so a value such as "day time" shows just "day". Setting payMode to 0
                // sends Proceed straight to createTill, and the package and payment rows are
                // hidden.
                payMode = 0;
                disableFreeMode(View.GONE);
                disablePackage(View.GONE);
                disablePayment(View.GONE);
            }
        } else {
            ((TextView) findViewById(R.id.txtAmtValue)).setText("$0.00");
            ((TextView) findViewById(R.id.txtNote)).setText("Note: Till is free");
            // Any other setting type makes the till free, with every choice hidden.
            disableFreeMode(View.GONE);
            disablePackage(View.GONE);
            disablePayment(View.GONE);
            payMode = 0;
        }
    }

    /**
     * Formats the current time as "dd-MM-yyyy / HH:mm:ss" in the US locale. sendEmail keeps the
     * part before "/", which is the date plus a trailing space.
     */
    private String currentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy / HH:mm:ss", Locale.US);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Handles only the Bluetooth-enable request started by checkMintStatus. After the user agrees,
     * the reader's Bluetooth check runs again. mintReaderSetup is null if no card reader flow was
     * started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == MintPayments.MINT_BLUETOOTH_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (mintReaderSetup != null) {
                    mintReaderSetup.checkBluetoothSettings(BluetoothAdapter.getDefaultAdapter());
                }
            }
        }
    }

    /**
     * Despite its name, it takes a visibility constant and applies it to the time label and value.
     * The two helpers below do the same for the package and payment rows.
     */
    private void disableFreeMode(int visible) {
        findViewById(R.id.txtTime).setVisibility(visible);
        findViewById(R.id.txtTimeVal).setVisibility(visible);
    }

    private void disablePackage(int visible) {
        findViewById(R.id.txtPackage).setVisibility(visible);
        findViewById(R.id.radioPackage).setVisibility(visible);
    }

    private void disablePayment(int visible) {
        findViewById(R.id.tv_options).setVisibility(visible);
        findViewById(R.id.radioPayMode).setVisibility(visible);
    }

    /**
     * Builds a MintReaderSetup whose callbacks continue the card flow. Once the reader connects,
     * an online device authenticates first, and parseAuthentication then calls paymentTrigger;
     * offline, it pays with mode 12 directly. If Bluetooth is off, the system enable request
     * returns through onActivityResult.
     */
    private void checkMintStatus() {
        mintReaderSetup = new MintReaderSetup(this, new MintReaderSetup.ReaderCallback() {
            @Override
            public void onStartBleSettings() {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, MintPayments.MINT_BLUETOOTH_REQUEST);
            }

            @Override
            public void onReaderConnection() {
                if (((MainApplication) getApplication()).haveNetworkConnection()) {
                    callService("api/authenticate_device");
                } else {
                    paymentTrigger(12);
                }
            }

        }, getSupportFragmentManager());
        mintReaderSetup.checkMintStatus();
    }

    /**
     * Formats the chosen package price with the app's DecimalFormat. Prices arrive as strings, so
     * an empty or non-numeric one makes Double.parseDouble throw NumberFormatException, which
     * nothing here catches.
     */
    private String getTillPrice() {
        String amountTendered = "";
        if (packageMode == R.id.radioMonth) {
            amountTendered = decimalFormat.format(Double.parseDouble(tillSettingsModel.getData()
                    .getMonthly_price()));
        } else {
            amountTendered = decimalFormat.format(Double.parseDouble(tillSettingsModel.getData()
                    .getOneTimePrice()));
        }
        return amountTendered;
    }

    /**
     * Dispatches on the resolved mode. Values other than 1, 11, 12 and 13 fall through and do
     * nothing.
     */
    private void paymentTrigger(int selected_payMode) {
        switch (selected_payMode) {
            case 1:
            case 11:
                DecimalFormat df = new DecimalFormat("##.00");
                df.setMinimumFractionDigits(2);
                df.setRoundingMode(RoundingMode.DOWN);
                // The amount is sent as whole cents by dropping the decimal point, so with a
                // two-decimal format 25.00 becomes 2500. The result depends on getTillPrice's
                // format: a price formatted as 25 would be sent as 25.
                String origAmount = getTillPrice();
                String amount = origAmount.replace(".", "");
                callPayApi(amount, selected_payMode);
                break;
            case 12:
                payByMint();
                break;
            case 13:
                // Mode 13 needs both MERCHANT_ID and CONFIG_ID. If either is empty,
                // PosmateLandiDialogFragment is shown instead of starting the request.
                if (mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("") || mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")) {
                    PosmateLandiDialogFragment newFragment1 = new PosmateLandiDialogFragment();
                    newFragment1.show(getSupportFragmentManager(), "dialog");
                } else {
                    callPosmateLandi();
                }
                break;
        }
    }


    /**
     * Runs a card payment through MintPayments and shows progress in a ProcessDialogFragment. A
     * status-true response stores transaction_id for createTill and marks tillSetter as SUCCESS,
     * which onRestoreInstanceState uses to replay the success dialog after recreation. Any other
     * response shows DECLINED.
     */
    private void payByMint() {
        MintPayments payments = new MintPayments(this, new MintPayments.Callback() {
            @Override
            public void onPaymentResponse(JSONObject object) {
                try {
                    if (object.optBoolean("status")) {
                        transactionId = object.optString("transaction_id");
                        tillSetter.setStatus("SUCCESS");
                        callSuccessDialog("SUCCESS", "Till No: " + tillSetter.getTillName());
                    } else {
                        Toast.makeText(TillPaymentActivity.this, "DECLINED", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(String message, boolean isCancelable) {
                // onProgress can only turn cancelling off; a cancelable update leaves the previous
                // setting in place.
                processDialogFragment.setProcessMessage(message);
                if (!isCancelable) {
                    processDialogFragment.setCancelProcess(isCancelable);
                }
            }

            @Override
            public void onClose() {
                processDialogFragment.dismiss();
            }

            // Re-adds the same fragment instance after onClose has dismissed it.
            @Override
            public void onRestart() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(processDialogFragment, "loadingFragment").commit();
            }
        });
        // The fragment is created before initiatePayment because onProgress and onClose
        // dereference it.
        processDialogFragment = ProcessDialogFragment.newInstance("initialising transaction");
        processDialogFragment.setCancelCallback(new ProcessDialogFragment.OnCancelCallback() {
            @Override
            public void onCancel() {
                // Cancelling closes the payment's Session when one exists.
                Session session = payments.getSession();
                if (session != null) {
                    session.close();
                }
            }
        });
        processDialogFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(processDialogFragment, "loadingFragment").commit();
        // The price and till name are passed as strings. getTillPrice throws on an unparseable
        // price before any payment starts.
        payments.initiatePayment("" + getTillPrice(), "" + tillSetter.getTillName());
    }

    /**
     * Builds the SmartApiCall transaction. The device's ANDROID_ID identifies the register, and
     * mode 1 selects a card purchase while every other mode selects a QR purchase. The amount is
     * in cents, as computed by paymentTrigger.
     */
    private void callPayApi(String amountTendered, int selected_mode) {
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        HashMap<String, String> params = new HashMap<>();
        params.put("POSRegisterID", android_id);
        params.put("POSRegisterName", mPreferences.getString("pref_key_emp_name"));
        params.put("POSBusinessName", "APPOS Shop");
        params.put("POSVendorName", "APPOS");
        if (selected_mode == 1) {
            params.put("TransactionType", "Card.Purchase");
        } else {
            params.put("TransactionType", "QR.Merchant.Purchase");
        }
        params.put("AmountTotal", amountTendered);
        // Locking orientation stops a rotation from recreating the activity while the terminal is
        // busy. The parse and finish paths set it back to sensor.
        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // onTaskCompleted has a case for this exact URL string, which is how the reply reaches
        // parseSmartConnectResponse.
        SmartApiCall smartApiCall = new SmartApiCall(this, this, params,
                "https://api-dev.smart-connect.cloud/POS/Transaction");
        smartApiCall.execute("https://api-dev.smart-connect.cloud/POS/Transaction");
    }

    /**
     * Posts to the base URL plus the API path. Only authenticate_device has parameters, and the
     * Api string is also the tag that onTaskCompleted switches on. store_id is stored as an int
     * and sent as a string.
     */
    public void callService(String Api) {
        String METHOD_NAME = "";
        HashMap<String, String> params = new HashMap<String, String>();
        String SOAP_ACTION = WSConstants._BASE_URL + Api;
        switch (Api) {
            case "api/authenticate_device":
                params.put("company_id", mPreferences.getString("company_id"));
                params.put("store_id", "" + mPreferences.getInt("store_id"));
                params.put("till_id", "" + mPreferences.getString("TILL_NO"));
                params.put("device_id", "" + mPreferences.getString("PREF_KEY_DEVICE_ID"));
                break;
        }
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, params, Api);
        if (METHOD_NAME.equalsIgnoreCase("payment/getByTillId")) {
            okHttpHandler.setProgressMessage("Fetching transaction details");
        }
        okHttpHandler.execute(SOAP_ACTION);
    }

    /**
     * Starts a terminal request in mode 1, so its reply under the posmate_req tag leads to
     * callPosmateTxnAPI polling.
     */
    public void callPosmate() {
        POSMATE_MODE = 1;
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "posmate_req");
        // grandtotal is the literal 0.01 in this URL, and the reference fields are left empty.
        okHttpHandler.execute("https://liveone.myposmate.com/api/v1/pos/requestTerminal?merchant_id=" +
                mPreferences.getString("MERCHANT_ID") + "&account_id=" +
                mPreferences.getString("SECRET_KEY") + "&grandtotal=0.01" + "&reference_id=&refData1=&config_id="
                + mPreferences.getString("CONFIG_ID"));
    }

    /**
     * Starts a signed terminal payment and sets mode 3 first, so the posmate_req handler polls
     * with callPosmateLandiTxnAPI. reference_id and random_str are both the current epoch
     * milliseconds, and terminal_id is left out when it is empty.
     */
    public void callPosmateLandi() {
        POSMATE_MODE = 3;
        // Concretely, the keys come out as config_id, grand_total, merchant_id, random_str,
        // reference_id, terminal_id, and the signature depends on that order.
        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("merchant_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("grand_total", "0.01");
        hashMapKeys.put("reference_id", "" + new Date().getTime());
        hashMapKeys.put("random_str", "" + new Date().getTime());
        int i = 0;
        String tempUrl = "";

        // Keys are sorted by the TreeMap; the signature is the MD5 of the query string followed by the access id
        for (String key : hashMapKeys.keySet()) {
            // Only the last pair omits "&": with keys a=1 and b=2, the loop builds "a=1&b=2".
            if (i != hashMapKeys.size() - 1) {
                tempUrl += key + "=" + hashMapKeys.get(key) + "&";
            } else {
                tempUrl += key + "=" + hashMapKeys.get(key);
            }
            i++;
        }
        // url keeps the unsigned query. ACCESS_ID is appended with no separator only to the string
        // that gets hashed, so it never appears in the request itself.
        String url = tempUrl;
        tempUrl += mPreferences.getString("ACCESS_ID");

        String signature_val = MD5(tempUrl);
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "posmate_req");
        okHttpHandler.execute("https://myposmate.com/api/v3/pos/posPay?" + url + "&signature=" + signature_val);
    }

    /**
     * Returns the lowercase hex MD5 of the trimmed UTF-8 text, or null if the digest or the
     * charset is unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.trim().getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two with any
                // leading zero: byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Polls the signed transaction-details endpoint for the REF_ID saved by the posmate_req
     * handler, signing like callPosmateLandi with a fresh random_str each time. Each reply goes to
     * parsePosmateTxnResponse, which sends the next poll right away while POSMATE_MODE is nonzero.
     */
    private void callPosmateLandiTxnAPI() {
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "get_txn_posmate");
        // The handler's progress flag is turned off; this method manages the shared progressDialog
        // itself.
        okHttpHandler.setProgressFlag(false);

        TreeMap<String, String> hashMapKeys = new TreeMap<>();
        hashMapKeys.put("merchant_id", mPreferences.getString("MERCHANT_ID"));
        if (!mPreferences.getString("TERMINAL_ID").isEmpty()) {
            hashMapKeys.put("terminal_id", mPreferences.getString("TERMINAL_ID"));
        }
        hashMapKeys.put("config_id", mPreferences.getString("CONFIG_ID"));
        hashMapKeys.put("reference_id", mPreferences.getString("REF_ID"));
        hashMapKeys.put("random_str", "" + new Date().getTime());

        int i = 0;
        String tempUrl = "";

        for (String key : hashMapKeys.keySet()) {
            if (i != hashMapKeys.size() - 1) {
                tempUrl += key + "=" + hashMapKeys.get(key) + "&";
            } else {
                tempUrl += key + "=" + hashMapKeys.get(key);
            }
            i++;
        }
        String url = tempUrl;
        tempUrl += mPreferences.getString("ACCESS_ID");

        String signature_val = MD5(tempUrl);
        okHttpHandler.execute("https://myposmate.com/api/v3/pos/getTransactionDetails?" +
                url + "&signature=" + signature_val);

        // A single ProgressDialog is created lazily and reused by every poll. It is configured and
        // shown only when it is not already showing and the mode is 3, so repeated polls just keep
        // it up.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing() && POSMATE_MODE == 3) {
            progressDialog.setMessage("Fetching transaction details...");
            progressDialog.setIndeterminate(true);
            // CANCEL zeroes POSMATE_MODE, which ends polling when the next reply arrives, and
            // stops both timers. callTimer creates the two timers together, so one null check
            // covers both.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", (dialog, which) -> {
                progressDialog.dismiss();
                POSMATE_MODE = 0;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimerForFirstStep.cancel();
                }
            });
            progressDialog.show();
            TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Requests a QR payment in mode 2. The posmate_qr_req reply stores REF_ID and shows the code
     * through showQr.
     */
    public void callPosmateQR() {
        intent.putExtra("TRANSACTION_RESULT", "DONE");
        POSMATE_MODE = 2;
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "posmate_qr_req");
        okHttpHandler.execute("https://liveone.myposmate.com/api/v1/pos/payQr?merchant_id=" +
                mPreferences.getString("MERCHANT_ID") + "&account_id=" +
                mPreferences.getString("SECRET_KEY") + "&grandtotal=0.01&reference_id=" +
                new Date().getTime() + "&refData1=&config_id=" + mPreferences.getString("CONFIG_ID"));
    }

    /**
     * Polls the unsigned gateway-details endpoint by merchant, REF_ID and account. Its progress
     * dialog is shown only in mode 1, because in mode 2 the QR dialog is already on screen.
     */
    private void callPosmateTxnAPI() {
        OkHttpHandler okHttpHandler = new OkHttpHandler(this, this, null, "get_txn_posmate");
        okHttpHandler.setProgressFlag(false);
        okHttpHandler.execute("https://liveone.myposmate.com/api/v1/pos/getGatewayTransactionDetails?merchant_id=" +
                mPreferences.getString("MERCHANT_ID") + "&reference_id=" +
                mPreferences.getString("REF_ID") + "&account_id=" +
                mPreferences.getString("SECRET_KEY"));

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing() && POSMATE_MODE == 1) {
            progressDialog.setMessage("Fetching transaction details...");
            progressDialog.setIndeterminate(true);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    POSMATE_MODE = 0;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimerForFirstStep.cancel();
                    }
                }
            });
            progressDialog.show();
            TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Shared by both pollers, the timers, parsePosmateTxnResponse and showProgress(boolean,
     * String). It stays null until a poller creates it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Shows code_url as an image in a non-cancelable dialog. The timers and the first poll start
     * only once the image loads, so load time does not count against the timeout. A cancelled or
     * failed load dismisses the dialog.
     */
    private void showQr(String QRtext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TillPaymentActivity.this);
        final View rootView = getLayoutInflater().inflate(R.layout.dialog_posmate_qr, null);
        builder.setView(rootView);
        qrDialog = builder.create();
        qrDialog.setCancelable(false);
        qrDialog.show();
        ImageView imgItemBarCode = (ImageView) rootView.findViewById(R.id.qrImage);
        ImageLoader.getInstance().displayImage(QRtext, imgItemBarCode, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                ((ImageView) view).setImageBitmap(loadedImage);
                callTimer();
                callPosmateTxnAPI();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                Toast.makeText(TillPaymentActivity.this, "Unable to load the QR code", Toast.LENGTH_SHORT).show();
                qrDialog.dismiss();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                Toast.makeText(TillPaymentActivity.this, "Error :" + failReason, Toast.LENGTH_SHORT).show();
                qrDialog.dismiss();
            }
        });

        // Cancel asks for confirmation before aborting.
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningDialog();
            }
        });

        // Every dismissal, including the ones closeTimer makes on success or timeout, runs
        // closeTimer(true). That drops POSMATE_MODE to 0 and stops polling.
        qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeTimer(true);
                qrDialog = null;
            }
        });
    }

    /**
     * The positive button is labelled NO and only closes the warning. YES, on the negative button,
     * dismisses the QR dialog and closes the timers.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TillPaymentActivity.this);
        builder.setTitle("WARNING");
        builder.setMessage("Do you want to abort this transaction?");
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (qrDialog != null) {
                    qrDialog.dismiss();
                }
                closeTimer(true);
                qrDialog = null;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads one poll reply and either finishes, reports a failure or polls again.
     * status_description is checked before the numeric status_id. When both are present the
     * description decides, and an unknown description keeps polling without looking at the id.
     */
    private void parsePosmateTxnResponse(String result) {
        try {
            // Empty values make the text invalid JSON, so ":," becomes ":null,": {"a":,"b":1}
            // parses as {"a":null,"b":1}.
            if (result.contains(":,")) {
                result = result.replace(":,", ":null,");
            }
            JSONObject jsonObject = new JSONObject(result);
            boolean transaction = false;
            // Any status_id means the terminal has answered, so the 35-second first-step timer is
            // cancelled; only id 20 counts as success.
            if (jsonObject.has("status_id")) {
                countDownTimerForFirstStep.cancel();
                if (jsonObject.optString("status_id").equalsIgnoreCase("20")) {
                    transaction = true;
                }
            }
            if (transaction) {
                int tempMode = POSMATE_MODE;
                // Passing false keeps orientation locked while the success dialog and createTill
                // run; finishPayment releases it.
                closeTimer(false);

                Toast.makeText(TillPaymentActivity.this, "Transaction completed", Toast.LENGTH_SHORT).show();

                // increment_id is sent later by callCreateTillApi.
                posmate_increment_id = jsonObject.optString("increment_id");
                tillSetter.setStatus("SUCCESS");
                callSuccessDialog("SUCCESS", "Till no: " + tillSetter.getTillName());

                POSMATE_MODE = 0;
            } else if (jsonObject.has("status_description")) {
                // Each recognised failure description shows its own message, drops the progress
                // dialog and the orientation lock, stops the long timer and zeroes the mode.
                if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_REVOKED")) {
                    Toast.makeText(TillPaymentActivity.this, "Order revoked, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_ERROR")) {
                    Toast.makeText(TillPaymentActivity.this, "Error in transaction, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else if (jsonObject.optString("status_description").equalsIgnoreCase("TRADE_CLOSED")) {
                    Toast.makeText(TillPaymentActivity.this, "Transaction cancelled, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;

                } else if (jsonObject.optString("status_description").equalsIgnoreCase("FAIL")) {
                    Toast.makeText(TillPaymentActivity.this, "Transaction failed.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else {
                    // An unrecognised description is treated as pending, so the code polls again
                    // with the endpoint for the current mode.
                    if (POSMATE_MODE != 0) {
                        {
                            if(POSMATE_MODE == 3)
                            {
                                callPosmateLandiTxnAPI();
                            }
                            else
                            {
                                callPosmateTxnAPI();
                            }
                        }
                    }
                }
            } else if (jsonObject.has("status_id")) {
                // Without a description, ids 24, 23, 22 and 30 end the transaction with the same
                // cleanup as the descriptions above; any other id keeps polling.
                if (jsonObject.optString("status_id").equalsIgnoreCase("24")) {
                    Toast.makeText(TillPaymentActivity.this, "Order revoked, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else if (jsonObject.optString("status_id").equalsIgnoreCase("23")) {
                    Toast.makeText(TillPaymentActivity.this, "Error in transaction, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else if (jsonObject.optString("status_id").equalsIgnoreCase("22")) {
                    Toast.makeText(TillPaymentActivity.this, "Transaction cancelled, please try again.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else if (jsonObject.optString("status_id").equalsIgnoreCase("30")) {
                    Toast.makeText(TillPaymentActivity.this, "Transaction failed", Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    POSMATE_MODE = 0;
                } else {
                    if (POSMATE_MODE != 0) {
                        {
                            if(POSMATE_MODE == 3)
                            {
                                callPosmateLandiTxnAPI();
                            }
                            else
                            {
                                callPosmateTxnAPI();
                            }
                        }
                    }
                }
            } else {
                // A reply with neither field also keeps polling while a transaction is active.
                if (POSMATE_MODE != 0) {
                    {
                        if(POSMATE_MODE == 3)
                        {
                            callPosmateLandiTxnAPI();
                        }
                        else
                        {
                            callPosmateTxnAPI();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that fails to parse but mentions status_id is polled again, on the endpoint
            // chosen by POSMATE_MODE. Otherwise only the orientation lock is released.
            if (!TextUtils.isEmpty(result) && result.contains("status_id")) {
                {
                    if(POSMATE_MODE == 3)
                    {
                        callPosmateLandiTxnAPI();
                    }
                    else
                    {
                        callPosmateTxnAPI();
                    }
                }
            } else {
                TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Ends a terminal transaction: it dismisses the QR dialog, zeroes POSMATE_MODE, dismisses the
     * progress dialog and cancels both timers. Passing false for freeOrientation keeps the lock
     * when the caller still has work to show.
     */
    private void closeTimer(boolean freeOrientation) {
        if (qrDialog != null) {
            qrDialog.dismiss();
        }
        POSMATE_MODE = 0;

        if (progressDialog != null) {
            progressDialog.dismiss();
            if (freeOrientation) {
                TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (countDownTimerForFirstStep != null) {
            try {
                countDownTimerForFirstStep.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Display options built in initVariable for the QR image.
     */
    private DisplayImageOptions options;
    /**
     * Created by callTimer: the overall 215-second timeout and the 35-second wait for a first
     * status_id.
     */
    CountDownTimer countDownTimer, countDownTimerForFirstStep;
    /**
     * Non-null only while the QR dialog exists; its dismiss listener clears it.
     */
    private AlertDialog qrDialog = null;

    /**
     * Starts both timers. Each call creates new CountDownTimer objects and overwrites the fields.
     */
    private void callTimer() {
        countDownTimer = new CountDownTimer(215000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each one-second tick shows the whole seconds left when the dialog is up in mode
                // 1 or 3, so 120500 ms left reads as 120.
                if (progressDialog != null && progressDialog.isShowing()) {
                    {
                        if(POSMATE_MODE == 1 || POSMATE_MODE == 3)
                        {
                            progressDialog.setMessage("Fetching transaction details...\n" +
                                    "seconds remaining for the timeout: " + millisUntilFinished / 1000);
                        }
                    }

                }
            }

            // On timeout, the progress dialog, the QR dialog and the mode are reset, so a reply
            // that still arrives does not poll again.
            @Override
            public void onFinish() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        {
                            if(POSMATE_MODE == 1 || POSMATE_MODE == 3)
                            {
                                progressDialog.dismiss();
                            }
                        }
                    }
                    Toast.makeText(TillPaymentActivity.this, "Transaction time out, try again!", Toast.LENGTH_LONG).show();
                    countDownTimer.cancel();
                    if (qrDialog != null) {
                        qrDialog.dismiss();
                    }
                    POSMATE_MODE = 0;
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } catch (Exception e) {
                    e.printStackTrace();
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        countDownTimer.start();

        countDownTimerForFirstStep = new CountDownTimer(35000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // If no reply carrying status_id has cancelled this timer within 35 seconds, the
            // transaction is treated as cancelled or expired and the long timer is cancelled too.
            @Override
            public void onFinish() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        {
                            if(POSMATE_MODE == 1 || POSMATE_MODE == 3)
                            {
                                progressDialog.dismiss();
                            }
                        }

                    }
                    Toast.makeText(TillPaymentActivity.this, "Transaction is either cancelled or expired", Toast.LENGTH_LONG).show();
                    countDownTimer.cancel();
                    if (qrDialog != null) {
                        qrDialog.dismiss();
                    }
                    POSMATE_MODE = 0;
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } catch (Exception e) {
                    e.printStackTrace();
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        countDownTimerForFirstStep.start();
    }

    /**
     * Handles the SmartApiCall reply; transactionId is taken from the top level whatever the
     * outcome. A cancelled result that is not "ok" shows ResultText and stops. Other results with
     * a data object go to the receipt prompt unless they are cancelled or declined, and a reply
     * without data shows its error field.
     */
    private void parseSmartConnectResponse(String result, String URL) {

        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                transactionId = jsonObject.optString("transactionId");

                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String transactionResultText = dataObject.optString("TransactionResult");
                    // The result text is uppercased before each comparison, so "Cancelled" matches
                    // too.
                    if (transactionResultText.toUpperCase().contains("CANCELLED")) {
                        if (!dataObject.optString("Result").equalsIgnoreCase("ok")) {
                            TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            Toast.makeText(TillPaymentActivity.this, dataObject.optString("ResultText"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // optString returns an empty string rather than null for a missing Receipt, so
                    // this branch is reached even without a receipt.
                    String merchantReceipt = dataObject.optString("Receipt");
                    if (merchantReceipt != null) {
                        if (!transactionResultText.toUpperCase().contains("CANCELLED") && !transactionResultText.toUpperCase().contains("DECLINED")) {
                            callForMerchantPrint(merchantReceipt, transactionResultText, transactionId);
                        } else {
                            TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            if (transactionResultText.toUpperCase().contains("DECLINED")) {
                                Toast.makeText(this, "Transaction declined", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, "Transaction cancelled", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Toast.makeText(TillPaymentActivity.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                e.printStackTrace();
            }
        } else {
            // A null or empty reply is reported as the terminal being unpaired or offline.
            Toast.makeText(this, "Please check if you are paired with terminal or is it offline?", Toast.LENGTH_SHORT).show();
            TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }
    }

    /**
     * A non-cancelable prompt where both answers end in callSuccessDialog. YES gets there after
     * building and emailing the PDF receipt; NO goes straight there with the result text saved on
     * tillSetter.
     */
    private void callForMerchantPrint(String merchantReceiptGlobal, String transactionResultText, String transactionId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TillPaymentActivity.this);
        builder.setTitle("Merchant Receipt");
        builder.setMessage("Do you want merchant receipt?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                composeMerchantReceipt(merchantReceiptGlobal, transactionResultText, transactionId);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tillSetter.setStatus(transactionResultText);
                callSuccessDialog(transactionResultText, "Till no: " + tillSetter.getTillName());
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The only step after a payment that creates the till. OK clears tillSetter's status so a
     * later restore does not replay the dialog, then calls callCreateTillApi. The dialog cannot be
     * dismissed any other way.
     */
    private void callSuccessDialog(String transactionResultText, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TillPaymentActivity.this);
        builder.setTitle(transactionResultText);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", (dialog, which) -> {
            dialog.dismiss();
            tillSetter.setStatus("");
            callCreateTillApi();
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Releases the orientation lock and returns RESULT_OK with the STATUS extra; its single caller
     * passes "success".
     */
    private void finishPayment(String status) {
        TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("STATUS", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only tillSetter survives recreation, and its status is what onRestoreInstanceState acts on.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("TILL_SETTER", tillSetter);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tillSetter = (TillSetter) savedInstanceState.getSerializable("TILL_SETTER");
            if (tillSetter != null) {
                // The status is cleared only by the success dialog's OK. A remaining success
                // status, or one containing "accepted", therefore means the till was not yet
                // requested, so the dialog is shown again. Other non-empty statuses appear as a
                // toast.
                if (tillSetter.getStatus().equalsIgnoreCase("success") || tillSetter.getStatus().toLowerCase().contains("accepted")) {
                    callSuccessDialog("Success", "Till no: " + tillSetter.getTillName());
                } else {
                    if (!TextUtils.isEmpty(tillSetter.getStatus())) {
                        Toast.makeText(this, "" + tillSetter.getStatus(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Shared by sendEmailOrPrint and callDialog; sendEmailOrPrint checks it to avoid stacking a
     * second dialog.
     */
    private Dialog dialog;
    private TextView tv_ok, tv_cancel;
    /**
     * A result containing "-S800" is recorded as "OK". The PDF is built only for a non-empty
     * receipt.
     */
    private void composeMerchantReceipt(String merchantReceipt, String transactionResultText, String transactionId) {
        String emailBody;
        String merchantReceiptFile = "";
        if (transactionResultText.contains("-S800")) {
            transactionResultText = "OK";
        }
        if (!merchantReceipt.equalsIgnoreCase("")) {
            merchantReceiptFile = createandDisplayPdf(merchantReceipt, transactionResultText);
        }
        // createandDisplayPdf returns the string "null" on failure, and then nothing more happens
        // here. With an empty receipt the file name stays "", so the email goes out without an
        // attachment and the success dialog still follows.
        if (!merchantReceiptFile.equalsIgnoreCase("null")) {
            emailBody = "Hello,\nPlease find the attached Merchant Copy of the receipt for your reference."
                    + "\n\nTransaction Result: " + transactionResultText + "\n\n\n\nRegards," +
                    "\nSmartlink" + "\nPowered By Smartpay";
            if (transactionResultText.contains("DECLINED")) {
                String findStr = "DECLINED";
                int lastIndex = 0;
                int count = 0;
                while (lastIndex != -1) {
                    lastIndex = merchantReceipt.indexOf(findStr, lastIndex);
                    if (lastIndex != -1) {
                        count++;
                        lastIndex += findStr.length();
                    }
                }
                if (count > 1) {
                    merchantReceipt.replaceFirst(findStr, "");
                }
            }
            sendEmail(emailBody, merchantReceiptFile);
            tillSetter.setStatus(transactionResultText);
            callSuccessDialog(transactionResultText, "Till no: " + tillSetter.getTillName());
        }
    }

    /**
     * Opens a chooser for a plain-text email with no recipients and the date part of currentDate
     * in the subject.
     */
    private void sendEmail(String emailBody, String merchantReceiptFile) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Merchant Receipt Copy:" + currentDate().split("/")[0]);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!merchantReceiptFile.equalsIgnoreCase("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(TillPaymentActivity.this, getPackageName() + ".fileprovider", new File(merchantReceiptFile));
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + merchantReceiptFile));
            }
        }
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }


    /**
     * Copied by sendEmailOrPrint and callDialog so their listeners can reach the last result.
     * transactionId is also set by the payment paths and sent by callCreateTillApi;
     * posmate_increment_id comes from a status 20 reply.
     */
    private String status = "";
    String merchantReceipt = "";
    String transactionId = "";
    String merchantReceiptFile = "";
    String emailBody = "";
    String posmate_increment_id = "";

    /**
     * Offers PRINT or EMAIL for a receipt in a custom dialog, and does nothing if the shared
     * dialog is already showing. Email and the close icon both record the result on tillSetter and
     * show the success dialog. Print hands the receipt to printReceipt behind a progress message.
     */
    private void sendEmailOrPrint(String emailBody, String merchantReceiptFile, String transactionResultText, String merchantReceipt, String transactionId) {
        boolean callDialog = true;

        if (dialog != null && dialog.isShowing()) {
            callDialog = false;
        }

        if (callDialog) {
            dialog = new Dialog(TillPaymentActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.switch_mode_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            tv_ok = dialog.findViewById(R.id.switchtv);
            tv_cancel = dialog.findViewById(R.id.cancel);
            tv_ok.setText(getString(R.string.PRINT));
            tv_cancel.setText(getString(R.string.EMAIL));
            TextView tv_dialog_header = (TextView) dialog.findViewById(R.id.title);
            TextView tv_dialog_body = (TextView) dialog.findViewById(R.id.dialogBody);

            tv_dialog_header.setText(getString(R.string.ACTION_SELECTION));
            tv_dialog_body.setText(getString(R.string.ACTION_P_OR_E));
            this.status = transactionResultText;
            this.merchantReceipt = merchantReceipt;
            this.transactionId = transactionId;
            this.merchantReceiptFile = merchantReceiptFile;
            this.emailBody = emailBody;
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    sendEmail(emailBody, merchantReceiptFile);
                    tillSetter.setStatus(transactionResultText);
                    callSuccessDialog(transactionResultText, "Till no: " + tillSetter.getTillName());
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TillPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    showProgress(true, "Processing...");
                    printReceipt(merchantReceipt, merchantReceiptFile);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    tillSetter.setStatus(transactionResultText);
                    callSuccessDialog(transactionResultText, "Till no: " + tillSetter.getTillName());
                }
            });
        }
    }

    /**
     * Uses the shared progressDialog, which only the transaction pollers create, so one of them
     * must have run first.
     */
    public void showProgress(boolean show, String message) {
        progressDialog.setMessage(message);
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * PrintReceipt runs as an async task with the receipt text, the PDF path and the value 4.
     */
    private void printReceipt(String merchantReceipt, String merchantReceiptFile) {
        PrintReceipt printReceipt = new PrintReceipt(TillPaymentActivity.this, merchantReceipt, merchantReceiptFile, 4);
        printReceipt.execute();
    }

    /**
     * Writes the receipt to appos/TransReceipt.pdf on external storage, replacing any previous
     * file. It returns the absolute path, or the string "null" on any failure. The finally block
     * closes the stream on every path.
     */
    private String createandDisplayPdf(String merchantReceiptGlobal, String transactionResultText) {
        String path = "";
        Document doc = new Document();
        Image signature = null;
        Paragraph p1 = new Paragraph();
        Paragraph p2 = new Paragraph();
        FileOutputStream fOut = null;
        try {

            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos";

            File dir = new File(file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, "TransReceipt.pdf");
            fOut = new FileOutputStream(file);
            PdfWriter.getInstance(doc, fOut);

            doc.open();
            // For a signature receipt, the text is split at "ACCEPT WITH SIG" and the marker is
            // put back on the first part. The signature image, scaled to fit 120 by 120, goes
            // between the parts: "A ACCEPT WITH SIG B" gives "A ACCEPT WITH SIG", the image, then
            // " B". Without the marker arr has one element, arr[1] throws in both tries, and the
            // outer catch returns "null".
            if (transactionResultText.equalsIgnoreCase("SIGNATURE ACCEPTED")) {
                String[] arr = merchantReceiptGlobal.split("ACCEPT WITH SIG");
                arr[0] += "ACCEPT WITH SIG";
                String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png";
                try {
                    signature = Image.getInstance(new URL("file:///" + image_path));
                    signature.scaleToFit(120, 120);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                String text = "";
                try {
                    text = arr[1].replace("\n\n\n", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    text = arr[1];
                }

                p1.add(arr[0]);
                p2.add(text);

                doc.add(p1);
                // A missing or unreadable signature.png leaves signature null, and the receipt is
                // written without it.
                if (signature != null) {
                    doc.add(signature);
                }

                doc.add(p2);
            } else if (transactionResultText.contains("APPROVED")) {
                p1.add(merchantReceiptGlobal);
                doc.add(p1);
            } else if (transactionResultText.contains("       SIGNATURE        DECLINED")) {
                p1.add(merchantReceiptGlobal);
                doc.add(p1);
            } else {
                // Other results keep the receipt text, except that when DECLINED appears more than
                // once the first occurrence is removed: "DECLINED x DECLINED" becomes " x
                // DECLINED".
                String extraText = merchantReceiptGlobal;
                try {
                    if (transactionResultText.contains("DECLINED")) {
                        String findStr = "DECLINED";
                        int lastIndex = 0;
                        int count = 0;
                        while (lastIndex != -1) {
                            lastIndex = extraText.indexOf(findStr, lastIndex);
                            if (lastIndex != -1) {
                                count++;
                                lastIndex += findStr.length();
                            }
                        }
                        if (count > 1) {
                            extraText = extraText.replaceFirst(findStr, "");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    extraText = merchantReceiptGlobal;
                }

                p1.add(extraText);
                doc.add(p1);
            }
            try {
                // The signature image is deleted after use so a later receipt cannot pick it up;
                // an exception here returns "null".
                File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/signature.png");
                if (file1.exists()) {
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

            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appos/TransReceipt.pdf";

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

        return path;
    }

    /**
     * Shows the result and asks whether a customer receipt is wanted. Either answer broadcasts
     * intent with RECEIPT set to true or false, plus the receipt, the status and the gateway
     * reference id.
     */
    private void callDialog(String result, String merchantReceipt, String transactionId) {
        status = result;

        if (dialog != null) {
            dialog.isShowing();
        }

        dialog = new Dialog(TillPaymentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.switch_mode_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        tv_ok = dialog.findViewById(R.id.switchtv);
        tv_cancel = dialog.findViewById(R.id.cancel);
        TextView tv_dialog_header = (TextView) dialog.findViewById(R.id.title);
        TextView tv_dialog_body = (TextView) dialog.findViewById(R.id.dialogBody);
        TextView tv_sub_part = (TextView) dialog.findViewById(R.id.tv_sub_part);
        tv_sub_part.setVisibility(View.VISIBLE);

        String result_status = status.toLowerCase().trim();

        // The header follows the raw result: "accepted" gives the success header, and "declined"
        // or "cancelled" gives a result notice. Other results keep the layout's own header.
        if (result.toLowerCase().trim().contains("accepted")) {
            tv_dialog_header.setText(getString(R.string.PAYMENT_SUCCESS));
        } else if (result.toLowerCase().trim().contains("declined") || result.toLowerCase().trim().contains("cancelled")) {
            tv_dialog_header.setText(getString(R.string.TXN_RESULT));
        }

        if (status.equalsIgnoreCase("CANCELLED")) {
            tv_dialog_body.setText(status);
        } else if (status.contains("DECLINED")) {
            tv_dialog_body.setText(status);
        } else if (result_status.contains("-s800")) {
            // A "-s800" result shows the original text but broadcasts only the part before the
            // first dash, uppercased: "APPROVED-S800" becomes "APPROVED".
            String[] arr = result_status.split("-");
            tv_dialog_body.setText(status);
            status = arr[0].toUpperCase();
        } else {
            tv_dialog_body.setText(status);
        }
        tv_sub_part.setText(getString(R.string.CUST_RECEIPT));
        tv_ok.setText(getString(R.string.YES));
        tv_cancel.setText(getString(R.string.NO));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("RECEIPT", false);
                intent.putExtra("RECEIPT_DATA", merchantReceipt);
                intent.putExtra("TRANSACTION_RESULT", status);
                intent.putExtra("GATEWAY_REF_ID", transactionId);
                sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("RECEIPT", true);
                intent.putExtra("RECEIPT_DATA", merchantReceipt);
                intent.putExtra("TRANSACTION_RESULT", status);
                intent.putExtra("GATEWAY_REF_ID", transactionId);
                sendBroadcast(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Dispatches every async reply by its tag; unknown tags are ignored.
     */
    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        switch (TAG) {
            case "api/authenticate_device":
                parseAuthentication(result);
                break;
            case "posmate_req":
                if (result != null && !result.equalsIgnoreCase("")) {
                    JSONObject jObject = new JSONObject(result);
                    // REF_ID goes into preferences because both pollers read it from there. The
                    // reference also becomes transactionId for createTill. Polling and both timers
                    // then start.
                    if (jObject.optString("status").equalsIgnoreCase("true")) {
                        mPreferences.putString("REF_ID", jObject.optString("reference_id"));
                        transactionId = jObject.optString("reference_id");
                        if(POSMATE_MODE == 3)
                        {
                            callPosmateLandiTxnAPI();
                        }
                        else
                        {
                            callPosmateTxnAPI();
                        }
                        callTimer();
                    } else if (jObject.has("message")) {
                        // A false status with a message shows that message; a false status without
                        // one does nothing.
                        Toast.makeText(this, "" + jObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "posmate_qr_req":
                if (result != null && !result.equalsIgnoreCase("")) {
                    JSONObject jObject = new JSONObject(result);
                    // QR requests start no timers here; showQr starts them after the code image
                    // loads.
                    if (jObject.optString("status").equalsIgnoreCase("true")) {
                        mPreferences.putString("REF_ID", jObject.optString("reference_id"));
                        showQr(jObject.optString("code_url"));
                    } else if (jObject.has("message")) {
                        Toast.makeText(this, jObject.optString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Invalid MyPOSMate setup information", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "get_txn_posmate":
                parsePosmateTxnResponse(result);
                break;
            case "https://api-dev.smart-connect.cloud/POS/Transaction":
                parseSmartConnectResponse(result, TAG);
                break;
        }
    }

    /**
     * Handles the device authentication reply in the card flow. A true status continues the
     * payment with selected_mode, unless device_mapped is "1", in which case LogoutSession is
     * started with respMsg. Without a status key, the nested response object's errorMsg is shown.
     * A false status, an empty reply or a response without errorMsg ends in "please try again..".
     * A missing response object throws JSONException, which is only logged.
     */
    private void parseAuthentication(String result) {
        try {
            boolean success = true;
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status")) {
                    if (jsonObject.optString("status", "").equalsIgnoreCase("true")) {
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(this, jsonObject.optString("respMsg"));
                        } else {
                            paymentTrigger(selected_mode);
                        }
                    } else {
                        success = false;
                    }
                } else {
                    if (jsonObject.getJSONObject("response").has("errorCode")) {
                        Toast.makeText(this, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } else {
                        if (jsonObject.getJSONObject("response").has("errorMsg")) {
                            Toast.makeText(this, jsonObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                        } else {
                            success = false;
                        }
                    }
                }
            } else {
                success = false;
            }
            if (!success) {
                Toast.makeText(this, "please try again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both radio groups report here, including checks made from code in updateUI.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (radioGroup.getId()) {
            case R.id.radioPackage:
                // The label of the checked button is rewritten each time, so a monthly price of
                // "9.99" shows "For Month: $9.99". The amount and the validity note follow the
                // package.
                packageMode = i;
                if (i == R.id.radioMonth) {
                    ((TextView)findViewById(i)).setText("For Month: $" + tillSettingsModel.getData().getMonthly_price());
                    ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getMonthly_price());
                    ((TextView) findViewById(R.id.txtNote)).setText("Note: Till will be valid for one month from the payment date");
                } else {
                    ((TextView)findViewById(i)).setText("One Time: $" + tillSettingsModel.getData().getOneTimePrice());
                    ((TextView) findViewById(R.id.txtAmtValue)).setText("$" + tillSettingsModel.getData().getOneTimePrice());
                    ((TextView) findViewById(R.id.txtNote)).setText("Note: Till will be valid for the life time");
                }
                break;
            case R.id.radioPayMode:
                // payMode takes the checked button id; the free value 0 is set only by updateUI.
                payMode = i;
                break;
        }

    }

    /**
     * Shows a non-cancelable "Loading..." fragment under the tag loading and replaces the
     * processDialogFragment reference; show commits its own transaction.
     */
    private void showProgress() {
        processDialogFragment = ProcessDialogFragment.newInstance("Loading...");
        processDialogFragment.setCancelProcess(false);
        processDialogFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        processDialogFragment.show(getSupportFragmentManager(), "loading");
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after state
     * has been saved, as when a reply arrives while the activity is in the background. Every
     * fragment in the manager is then removed, not only this one.
     */
    private void closeProcess() {
        if (processDialogFragment != null) {
            processDialogFragment.dismissAllowingStateLoss();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }
}
