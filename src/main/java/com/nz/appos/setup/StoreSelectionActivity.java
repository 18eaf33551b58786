/*
 * Lets a signed-in user pick a store and till, binds this device to that till on the server, then
 * pulls the store's data into the local database before opening Welcome. The store listing fills
 * one spinner, and each store's comma-separated till text fills the other. Their listeners write
 * the chosen ids into Preferences, which every later request reads. Save starts a chain of web
 * calls that all answer through onTaskCompleted, where a success, or a tolerated failure, starts
 * the next call: device check, till transactions, categories, GST settings and slabs, products,
 * then units. The transaction step hands off to BackParsingIntentService and resumes when its
 * broadcast arrives, and the order matters because product parsing reads the categories and GST
 * settings stored just before it.
 */
package com.nz.appos.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.background.BackParsingIntentService;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.gst.GstRateItem;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.split.SplitSetter;
import com.nz.appos.startpoint.LoginActivity;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSelectionActivity extends Activity implements OnTaskCompleted {
    /**
     * Minimum number of slots scanned by setDragPosition and setSelfPosition; when more products
     * are stored than this, the scan widens to the product count.
     */
    private final int PROD_SIZE = 24;
    Spinner spinTill, spinStore;
    DatabaseHelper databaseHelper;
    Preferences preferences;
    /**
     * Stores from the last listing in server order; spinner positions index straight into this
     * list, so it must stay in step with the store adapter built from it.
     */
    ArrayList<StoreSetter> storeSetters;
    /**
     * Till numbers of the selected store, already trimmed; the till spinner's positions index into
     * it, and setTillData replaces it whenever the store changes.
     */
    String tillArr[];
    /**
     * GST slab posted by gst/add_gst_slab. callService reads this field rather than its object
     * argument, and the slab reply sets the returned slab id on it before storing it.
     */
    GstRateItem item;
    /**
     * Unit posted by gst/add_unit; callService sets it from its argument and the reply completes
     * it with the server's unit id before it is stored.
     */
    UnitItem unitItem;
    /**
     * Dialog shown across the whole save chain; null when none is showing.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_store_selection);
        // The action name matches the transaction step's tag. The receiver is registered here,
        // before any request can go out, so the service's closing broadcast cannot arrive before
        // something is listening.
        IntentFilter restored = new IntentFilter("payment/getByTillId");
        // Where the three-argument overload exists, the receiver is registered as not exported;
        // older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(restoreReceiver, restored, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restoreReceiver, restored);
        }
        // initialize must run first, because initUI reads preferences and may start a request at
        // once.
        initialize();
        initUI();
    }

    /**
     * Hears BackParsingIntentService end the restore of the till's transactions, then goes on with
     * the categories.
     */
    private final BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callService("api/category_listing", null);
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(restoreReceiver);
        super.onDestroy();
    }

    /**
     * Wires the spinners and both buttons, then asks for this user's stores if the network is up.
     */
    private void initUI() {
        spinTill = (Spinner) findViewById(R.id.spinTill);
        spinStore = (Spinner) findViewById(R.id.spinStore);
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up through the whole chain and is closed by stopProgress only
                // where the chain ends, fails or waits for the user.
                startProgress();
                // Starts the chain with the store and till ids that the spinner listeners wrote to
                // preferences.
                callService("api/authenticate_device", null);
            }
        });

        findViewById(R.id.tvLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears the login and store-selection flags and wipes the local sales and
                // catalogue tables before returning to LoginActivity.
                preferences.putBoolean(ConstantValue.KEY_LOG_IN, false);
                preferences.putBoolean("store_selection", false);
                databaseHelper.deleteTableData("Transactions");
                databaseHelper.deleteTableData("Invoice_List");
                databaseHelper.deleteTableData("product");
                databaseHelper.deleteTableData("category");
                databaseHelper.deleteTableData("Transactions");
                databaseHelper.deleteTableData("REFUND_LOG");
                Intent intent = new Intent(StoreSelectionActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Without a connection no store list is requested, so the spinners stay empty and Save
        // would send whatever ids preferences already hold.
        if (((MainApplication) getApplication()).haveNetworkConnection()) {
            // Non-owners get their own stores from api/my_stores and owners get api/store_listing;
            // both replies come back tagged api/my_stores.
            boolean isOwner = preferences.getBoolean("is_owner");
            if (!isOwner) {
                getStoreList(true);
            } else {
                getStoreList(false);
            }
        } else {
            Toast.makeText(StoreSelectionActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    //    start alert loading
    public void startProgress() {
        // A fresh dialog is built on each call; stopProgress dismisses only the latest one held in
        // the field.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.......");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    // stop alert loading
    void stopProgress() {
        // Null-guarded and cleared after dismissing, so repeated calls from different branches do
        // nothing after the first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initialize() {
        // The database helper comes from the application object rather than being created here.
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        preferences = new Preferences().getInstance(this);
        storeSetters = new ArrayList<>();
    }

    public void getStoreList(boolean isCalledFromLogin) {
        // The tag stays api/my_stores on both paths, so onTaskCompleted parses either reply in the
        // same branch; only the URL changes.
        String TAG = "api/my_stores";
        HashMap<String, String> requestParameters = new HashMap<>();
        requestParameters.clear();
        String url = WSConstants._BASE_URL + "api/my_stores";
        requestParameters.put("user_id", preferences.getString("user_id"));
        Log.v("STOREUSER", "Store listing called : User Id: " + preferences.getString("user_id"));

        if (!isCalledFromLogin) {
            TAG = "api/my_stores";
            url = WSConstants._BASE_URL + "api/store_listing";
        }
        // Unlike callService, this leaves the handler's progress flag at its default.
        new OkHttpHandler(this, this, requestParameters, TAG).execute(url);
    }

    /**
     * Names are added in storeSetters order, so a spinner position is also an index into that
     * list.
     */
    private void setStoreDta() {
        ArrayList<String> stores = new ArrayList<>();
        for (int i = 0; i < storeSetters.size(); i++) {
            stores.add(storeSetters.get(i).getName());
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stores);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinStore.setAdapter(dataAdapter);
        // Fills the till spinner for the first store before any selection event; storeSetters must
        // be non-empty here, since setTillData reads index 0.
        setTillData(0);
        spinStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner also reports its initial selection once laid out, so the first
                // store's details reach preferences without a tap. store_id must be numeric, or
                // parseInt throws.
                preferences.putInt("store_id", Integer.parseInt(storeSetters.get(i).getId()));
                preferences.putString("store_name", storeSetters.get(i).getName());
                preferences.putString("store_addr", storeSetters.get(i).getAddress());
                preferences.putString("store_email", storeSetters.get(i).getEmail());
                preferences.putString("store_phone", storeSetters.get(i).getNo());
                // Rebuilds the till list from the chosen store's till text.
                setTillData(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * position must be a valid index into storeSetters.
     */
    public void setTillData(int position) {
        String tills = storeSetters.get(position).getTill();
        ArrayList<String> tillList = new ArrayList<>();
        // Example: "1, 2,3" becomes tills 1, 2 and 3, shown as "Till no: 1" and so on. Any text
        // without a comma, including an empty one or a single number, yields the single till "1".
        if (tills.contains(",")) {
            tillArr = tills.split(",");
            for (int i = 0; i < tillArr.length; i++) {
                tillArr[i] = tillArr[i].trim();
                tillList.add("Till no: " + tillArr[i]);
            }
        } else {
            tillList.add("Till no: 1");
            tillArr = new String[1];
            tillArr[0] = "1";
        }
        ArrayAdapter<String> tillAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tillList);
        tillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinTill.setAdapter(tillAdapter);
        spinTill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the bare number, not the label; callService sends it as till_id and the
                // transaction filter matches on it.
                preferences.putString("TILL_NO", tillArr[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Each array element becomes a StoreSetter; optString gives an empty string for a missing key,
     * and status is true only for "1".
     */
    private void parseStoreData(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                StoreSetter storeSetter = new StoreSetter();
                storeSetter.setName(object.optString("store_name"));
                storeSetter.setEmail(object.optString("store_email"));
                storeSetter.setNo(object.optString("phone"));
                storeSetter.setAddress(object.optString("address"));
                storeSetter.setTill(object.optString("till").trim());
                storeSetter.setStatus(object.optString("status").equalsIgnoreCase("1") ? true : false);
                storeSetter.setId(object.optString("store_id"));
                storeSetters.add(storeSetter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStoreDta();
    }

    /**
     * Builds the form parameters for one endpoint from preferences and, for some tags, from the
     * object argument. The tag is both the URL path and the key that onTaskCompleted switches on;
     * a tag with no case here is sent with no parameters.
     */
    public void callService(String TAG, final Object object) {
        HashMap<String, String> requestParameters = new HashMap<>();
        String url = WSConstants._BASE_URL + TAG;
        switch (TAG) {
            case "api/set_new_device":
            case "api/authenticate_device":
                // The device id is saved so the unit, slab and sync calls can send it later. Both
                // device tags send the same fields and differ only in URL path.
                String device_id = Settings.Secure.getString(StoreSelectionActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                preferences.putString("PREF_KEY_DEVICE_ID", device_id);
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                // The "" + prefix makes each value a string; a null from preferences would be sent
                // as the text "null".
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                requestParameters.put("company_id", "" + preferences.getString("company_id"));
                requestParameters.put("device_id", "" + device_id);
                break;
            case "payment/getByTillId":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                break;
            case "api/category_listing":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                break;
            case "api/product_listing":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("company_id", "" + preferences.getString("company_id"));
                break;
            case "gst/get_gst_details":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                break;
            case "gst/get_unit_details":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                break;
            case "gst/add_unit":
                // The object argument must be a UnitItem; it is also kept in the field so the
                // reply handler can attach the new unit id.
                unitItem = (UnitItem) object;
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                requestParameters.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                requestParameters.put("unit_name", unitItem.getUnitName());
                requestParameters.put("unit_short_name", unitItem.getShortName());
                requestParameters.put("is_default", "" + (unitItem.isDefault() ? 1 : 0));
                requestParameters.put("is_quantity_popup", "" + (unitItem.isPopUpQty() ? 1 : 0));
                break;
            // Unlike add_unit, this case reads the item field and ignores the object argument, so
            // getGstDetails sets item before calling. is_default is sent as 1 or 0.
            case "gst/add_gst_slab":
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                requestParameters.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                requestParameters.put("slab_rate", "" + item.getRate());
                requestParameters.put("slab_position", "0");
                requestParameters.put("is_default", "" + (item.isDefaultSlab() ? 1 : 0));
                break;
            case "offline/category_sync":
                // The object must be a two-element string array: the add list first, then the
                // update list.
                String[] requestCat = (String[]) object;
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("add_category", requestCat[0]);
                requestParameters.put("update_category", requestCat[1]);
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                requestParameters.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                break;
            case "offline/product_sync":
                // Expects the pair built by getProduct: index 0 holds the added products and index
                // 1 the updated ones, each as JSON array text.
                String[] requestPrd = (String[]) object;
                requestParameters.put("user_id", preferences.getString("user_id"));
                requestParameters.put("store_id", "" + preferences.getInt("store_id"));
                requestParameters.put("add_products", requestPrd[0]);
                requestParameters.put("update_products", requestPrd[1]);
                requestParameters.put("till_id", "" + preferences.getString("TILL_NO"));
                requestParameters.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                break;
        }

        // Every call made through here sets the handler's progress flag to false, unlike
        // getStoreList.
        OkHttpHandler handler = new OkHttpHandler(this, this, requestParameters, TAG);
        handler.setProgressFlag(false);
        handler.execute(url);
    }

    /**
     * Returns the number after the first hyphen with commas removed, so "S1T2-1,005" gives 1005.
     * Text with no hyphen throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    private long getInvoiceNo(String string) {
        String strs[] = string.split("-");
        if (strs[1].contains(",")) {
            strs[1] = strs[1].replace(",", "");
        }
        return Long.parseLong(strs[1]);
    }

    /**
     * Keeps the text before the first capital T, with commas dropped and the T put back, so
     * "S1T2-105" gives "S1T". A lowercase t is not a split point.
     */
    private String getBeforeTillPart(String string) {
        String strs[] = string.split("T");
        if (strs[0].contains(",")) {
            strs[0] = strs[0].replace(",", "");
        }
        return strs[0] + "T";
    }

    /**
     * Returns the text before the first hyphen, so "S1T2-105" gives "S1T2"; text without a hyphen
     * is returned whole.
     */
    private String getFirstPartInvoice(String string) {
        String strs[] = string.split("-");
        return strs[0];
    }

    /**
     * Rebuilds the local transaction, invoice item, split and add-on invoice tables from
     * respData.txn_list, keeping only entries for the selected till. It then sets the next invoice
     * number and requests categories.
     */
    private void parseTransactions(JSONObject rootObject) {
        try {
            int transactionsAdded = 0;
            String tillNo = preferences.getString("TILL_NO");

            // A missing respData or txn_list throws before the tables are touched, so they keep
            // their old rows.
            JSONArray jsonArray = rootObject.getJSONObject("respData").getJSONArray("txn_list");
            // The tables are emptied before any entry is read; if the loop later throws, the outer
            // catch leaves them partly refilled and skips the invoice keys.
            databaseHelper.deleteTableData("Transactions");
            databaseHelper.deleteTableData("Invoice_List");
            databaseHelper.deleteTableData("split");
            databaseHelper.deleteTableData("AddOn_Invoice_List");
            // Invoice numbers of the restored transactions; the largest one seeds the next number.
            TreeSet<Integer> ts = new TreeSet<>();
            long invoiceNo = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                JSONObject data = object.getJSONObject("transaction_details");
                TransactionItemSetter transactionItemSetter = null;

                int orderNo = 0;
                int paymentMode = 0;
                String trn_no = "";
                int country = 0;
                double amount = 0.0, gstAmt = 0.0, excGstAmt = 0.0, totalAmt = 0.0, discountAmt = 0.0;
                String channel = "", tenderAmt = "0", changeAmt = "0";
                // only transactions of the selected till are restored
                if (data.optString("txn_no", "").toLowerCase().contains("t" + tillNo + "-")) {
                    // Example: with till 2, "S1T2-105" lowercases to "s1t2-105", which contains
                    // "t2-"; "S1T12-105" does not.
                    transactionsAdded++;
                    try {
                        // Each field is parsed in its own try, so one malformed value falls back
                        // to its default of 0 or 0.0 without losing the rest of the transaction.
                        orderNo = Integer.parseInt(data.optString("order_id", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        paymentMode = Integer.parseInt(data.optString("payment_method", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        trn_no = data.optString("txn_no", "");
                        // The part after the first hyphen must be an integer, such as 105 from
                        // "S1T2-105"; if it is not, that number is left out of the set and the
                        // transaction is still stored.
                        String[] strArr = trn_no.split("-");
                        if (strArr.length != 0) {
                            ts.add(Integer.parseInt(strArr[1]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        country = Integer.parseInt(data.optString("country", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        amount = Double.parseDouble(data.optString("paid_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        gstAmt = Double.parseDouble(data.optString("total_gst_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        excGstAmt = Double.parseDouble(data.optString("exc_gst_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        totalAmt = Double.parseDouble(data.optString("total_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        discountAmt = Double.parseDouble(data.optString("total_discount_amt", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        channel = data.optString("channel", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Tender and change become an empty string when the key is missing, not
                        // "0", because the optString default replaces the initial value.
                        tenderAmt = data.optString("amount_tender", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        changeAmt = data.optString("change_amount", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    transactionItemSetter = new TransactionItemSetter();

                    transactionItemSetter.setOrderNo(orderNo);
                    transactionItemSetter.setChannel(channel);
                    transactionItemSetter.setChangeAmt(changeAmt);
                    transactionItemSetter.setTenderAmt(tenderAmt);
                    transactionItemSetter.setTransactionMode(paymentMode);
                    transactionItemSetter.setGatewayRefNo(data.optString("gateway_ref_no"));
                    transactionItemSetter.setPosmateIncrementId(data.optString("increment_id"));
                    transactionItemSetter.setDate(data.optString("txn_time"));
                    transactionItemSetter.setTime(data.optString("txn_date"));
                    transactionItemSetter.setTransactionNo(trn_no);
                    transactionItemSetter.setTransactionStatus(data.optString("txn_status"));
                    transactionItemSetter.setTipAmount(data.optString("total_tip"));
                    transactionItemSetter.setPaidAmount(amount);
                    transactionItemSetter.setGst(gstAmt);
                    transactionItemSetter.setExcGst(excGstAmt);
                    transactionItemSetter.setTotalAmount(totalAmt);
                    transactionItemSetter.setCountryCode(country);
                    transactionItemSetter.setEmailBody(data.optString("txn_customer_receipt"));
                    transactionItemSetter.setReceiptBody(data.optString("txn_merchant_receipt"));
                    transactionItemSetter.setCompanyName(data.optString("company_name"));
                    transactionItemSetter.setGstNo(data.optString("gst_no"));
                    transactionItemSetter.setDiscountAmt(discountAmt);
                    // Restored transactions are flagged as done, processed and synced.
                    transactionItemSetter.setTransactionDone(true);
                    transactionItemSetter.setTransactionProcessed(true);
                    transactionItemSetter.setSynced(true);

                    try {
                        // A non-empty split list marks the sale as split and replaces the paid
                        // amount with the total. A missing list makes optJSONArray return null,
                        // the length call throws, and the catch leaves the sale unsplit.
                        if (object.optJSONArray("split_items").length() > 0) {
                            transactionItemSetter.setSplitPerformed(true);
                            transactionItemSetter.setPaidAmount(totalAmt);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The invoice items inserted below carry this transaction's number.
                    databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
                    JSONArray invoiceItems = object.optJSONArray("invoice_items");
                    // A missing item list is treated as empty, so the splits that follow are still
                    // read.
                    if (invoiceItems == null) {
                        invoiceItems = new JSONArray();
                    }
                    for (int j = 0; j < invoiceItems.length(); j++) {
                        JSONObject item = invoiceItems.getJSONObject(j);
                        double gstPart = 0.0;
                        double gstRate = 0.0;
                        try {
                            gstPart = Double.parseDouble(item.optString("gst_part", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            gstRate = Double.parseDouble(item.optString("gst_rate", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TaxInvoiceItemSetter taxInvoiceItemSetter = new TaxInvoiceItemSetter();

                        try {
                            // Product and group ids share one try, so a bad product id also leaves
                            // the group id unset.
                            taxInvoiceItemSetter.setProductId(Integer.parseInt(item.optString("product_id", "0")));
                            taxInvoiceItemSetter.setGroupId(Integer.parseInt(item.optString("group_id", "0")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        taxInvoiceItemSetter.setmItemName(item.optString("item_name"));
                        taxInvoiceItemSetter.setmItemDescription(item.optString("item_desc"));
                        taxInvoiceItemSetter.setEach(item.optString("unit_cost"));
                        taxInvoiceItemSetter.setmQuantity(item.optString("quantity"));
                        taxInvoiceItemSetter.setCategoryName(item.optString("category_name"));
                        taxInvoiceItemSetter.setCategoryColor(item.optString("category_color"));
                        taxInvoiceItemSetter.setmGstTotal(item.optString("gst_total"));
                        taxInvoiceItemSetter.setGstPart(gstPart);
                        taxInvoiceItemSetter.setmUnitCost(item.optString("non_gst_price"));
                        taxInvoiceItemSetter.setGstRate(gstRate);
                        taxInvoiceItemSetter.setGstEnabled(item.optString("gst_status").equals("1"));
                        taxInvoiceItemSetter.setTransactionNo(trn_no);
                        taxInvoiceItemSetter.setUnitName(item.optString("unit_name"));
                        taxInvoiceItemSetter.setmTotal(item.optString("total_amt"));

                        databaseHelper.insertData(taxInvoiceItemSetter, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT);
                    }
                    String split_str = "split_items";
                    JSONArray splitArr = object.optJSONArray(split_str);
                    if (splitArr == null) {
                        splitArr = new JSONArray();
                    }
                    // Unlike the fields above, these parses are not guarded: a non-numeric id or
                    // amount throws to the outer catch, ending the restore for this entry and
                    // every later one.
                    for (int split = 0; split < splitArr.length(); split++) {
                        JSONObject splitObject = splitArr.getJSONObject(split);
                        SplitSetter splitSetter = new SplitSetter();
                        splitSetter.setId(Integer.parseInt(splitObject.optString("split_id", "0")));
                        splitSetter.setTransactionNo(splitObject.optString("txn_no"));
                        splitSetter.setFix(splitObject.optString("is_fix").equals("1"));
                        splitSetter.setPaid(splitObject.optString("is_paid").equals("1"));
                        splitSetter.setSplitAmt(Double.parseDouble(splitObject.optString("split_amount", "0")));
                        splitSetter.setTipAmt(Double.parseDouble(splitObject.optString("tip_amount", "0")));
                        splitSetter.setTransactionMode(splitObject.optString("mode"));
                        // The gateway reference and increment id come from the parent transaction,
                        // not from the split entry.
                        splitSetter.setGatewayRefNo(data.optString("gateway_ref_no"));
                        splitSetter.setPosmateIncrementId(data.optString("increment_id"));
                        splitSetter.setRoundOffAmt(splitObject.optString("roundOffAmt"));
                        splitSetter.setChannel(splitObject.optString("channel", ""));
                        splitSetter.setTenderAmt(splitObject.optString("amont_tender", ""));
                        splitSetter.setChangeAmt(splitObject.optString("change_amount", ""));
                        databaseHelper.insertData(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
                    }
                }
            }
            // Counts only entries that matched the till. If none of their numbers parsed,
            // ts.last() throws NoSuchElementException and the outer catch leaves both invoice keys
            // as they were.
            if (transactionsAdded != 0) {
                // next invoice number continues after the highest restored one
                invoiceNo = ts.last();
                transactionsAdded++;
                invoiceNo++;
                // The prefix is taken from the first entry of the whole list. Example: till 2,
                // highest restored number 105 and a first entry "S1T2-101" give "S1T" + "2" + "-"
                // + 106, so "S1T2-106".
                String trn_no = jsonArray.getJSONObject(0).getJSONObject("transaction_details").optString("txn_no", "");
                preferences.putString(ConstantValue.CURRENT_INVOICE_NO, getBeforeTillPart(trn_no) + tillNo + "-" + invoiceNo);
                preferences.putString(ConstantValue.KEY_INVOICE_NO, getBeforeTillPart(trn_no) + tillNo + "-" + invoiceNo);


            } else {
                // No restored sale for this till clears both invoice keys.
                preferences.putString(ConstantValue.CURRENT_INVOICE_NO, "");
                preferences.putString(ConstantValue.KEY_INVOICE_NO, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so categories are requested even when parsing failed.
        callService("api/category_listing", null);
    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        Log.v("STOREUSER", "General " + response);
        try {
            boolean isAnyError = true;
            if (response != null && !response.equalsIgnoreCase("")) {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.has("status") && rootObject.optString("status", "").equalsIgnoreCase("true")) {

                    switch (TAG) {
                        case "api/authenticate_device":
                            Log.v("STOREUSER", "_AUTH_DEVICE " + response);
                            // Invalid set to "1" pauses the chain for the user's choice in
                            // showWarningDialog; device_mapped set to "1" stops it with the
                            // server's message. Any other success moves on to the till's
                            // transactions.
                            if (rootObject.has("Invalid") && rootObject.optString("Invalid").equals("1")) {
                                stopProgress();
                                showWarningDialog();
                            } else if (rootObject.has("device_mapped") && rootObject.optString("device_mapped").equals("1")) {
                                stopProgress();
                                Toast.makeText(this, rootObject.optString("respMsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                callService("payment/getByTillId", null);
                            }
                            break;
                        // Reached only after the user agreed in the warning dialog, and continues
                        // as an accepted device would.
                        case "api/set_new_device":
                            callService("payment/getByTillId", null);
                            break;
                        case "api/my_stores":
                            Log.v("STOREUSER", "Store " + response);
                            // Both store endpoints answer here, since getStoreList tags either
                            // request api/my_stores.
                            JSONArray storeArray = rootObject.getJSONArray("respData");
                            parseStoreData(storeArray);
                            break;
                        case "payment/getByTillId":
                            // The till's transactions are restored off the main thread
                            // (BackParsingIntentService); its closing broadcast moves the setup on.
                            BackParsingIntentService.startActionTxnParse(this, response);
                            break;
                        case "api/category_listing":
                            // Categories are stored before products are requested, because
                            // parseProductData looks up each product's colour by category name.
                            parseCategoryData(rootObject);
                            callService("gst/get_gst_details", null);
                            break;
                        case "api/product_listing":
                            // parseProductData also sends offline/product_sync; that reply comes
                            // back through this method, but no success case handles it, so the
                            // unit request below carries the chain on.
                            parseProductData(rootObject);
                            callService("gst/get_unit_details", null);
                            break;
                        case "gst/get_gst_details":
                            // getGstDetails issues the next call itself, either the default slab
                            // or the product listing.
                            getGstDetails(rootObject);
                            break;
                        case "gst/get_unit_details":
                            parseUnitList(rootObject);
                            break;
                        case "gst/add_gst_slab":
                            // item is the slab sent by callService. The server's slab_id must be
                            // numeric, or parseInt throws to the outer catch and the chain stops.
                            item.setSlabId(Integer.parseInt(rootObject.optString("slab_id")));
                            databaseHelper.insertData(item, DatabaseHelper.ModelType.GST_SLAB_INSERT);
                            callService("api/product_listing", null);
                            break;
                        case "gst/add_unit":
                            // The default unit created for an empty unit list; once it is stored,
                            // setup is marked complete and Welcome opens.
                            unitItem.setUnitId(Integer.parseInt(rootObject.optString("unit_id")));
                            databaseHelper.insertData(unitItem, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
                            // store_selection is set to true only where setup finishes, here and
                            // in parseUnitList.
                            preferences.putBoolean("store_selection", true);
                            stopProgress();
                            startActivity(new Intent(StoreSelectionActivity.this, Welcome.class));
                            finish();
                            break;
                    }

                } else {
                    // Failures of the transaction, category and product steps skip to the next
                    // step. A failed unit listing is handled like an empty one and posts the
                    // default unit. Any other failing tag stops the chain.
                    if (TAG.equalsIgnoreCase("payment/getByTillId")) {
                        // With no restorable transactions, both invoice keys are cleared.
                        preferences.putString(ConstantValue.CURRENT_INVOICE_NO, "");
                        preferences.putString(ConstantValue.KEY_INVOICE_NO, "");
                        callService("api/category_listing", null);
                    } else if (TAG.equalsIgnoreCase("api/category_listing")) {
                        callService("gst/get_gst_details", null);
                    } else if ("api/product_listing".equalsIgnoreCase(TAG)) {
                        callService("gst/get_unit_details", null);
                    } else if (TAG.equalsIgnoreCase("gst/get_unit_details")) {
                        unitItem = new UnitItem();
                        unitItem.setUnitName("One unit");
                        unitItem.setShortName("Unit");
                        unitItem.setDefault(true);
                        unitItem.setPopUpQty(false);
                        callService("gst/add_unit", unitItem);
                    } else {
                        // The product sync runs beside the unit step, so its failure leaves the
                        // dialog that step still uses.
                        if (!"offline/product_sync".equalsIgnoreCase(TAG)) {
                            stopProgress();
                        }
                        if (rootObject.has("respMsg")) {
                            Toast.makeText(StoreSelectionActivity.this, rootObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                        }
                        // Read with getJSONObject, so a reply without a response object throws
                        // here after the respMsg toast, and the outer catch swallows it.
                        if (rootObject.getJSONObject("response").has("errorMsg")) {
                            Toast.makeText(StoreSelectionActivity.this, rootObject.getJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // A null or empty reply retries the store list only for tag "my_store"; any other
                // tag goes to the generic error below.
                if (TAG.equalsIgnoreCase("my_store")) {
                    if (((MainApplication) getApplication()).haveNetworkConnection()) {
                        getStoreList(false);
                    } else {
                        Toast.makeText(StoreSelectionActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // isAnyError becomes false only here, and that is what triggers the dismiss
                    // and the generic toast below.
                    isAnyError = false;
                }
            }
            if (!isAnyError) {
                stopProgress();
                Toast.makeText(StoreSelectionActivity.this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. YES moves the till to this device
     * through api/set_new_device; NO leaves the chain stopped with store_selection false.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Till " + preferences.getString("TILL_NO") + " is already assigned with another device.\n" +
                "If you want to continue with this new device you will not be able to sync old device data.\n" +
                "Do you want to proceed with this device?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog was closed before this warning appeared, so a new one covers the rest
                // of the chain.
                startProgress();
                callService("api/set_new_device", null);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                preferences.putBoolean("store_selection", false);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Saves the store's GST enabled and inclusive flags, then replaces the local slab table with
     * the server's slabs. When there are none, a user with role "1" first creates a 15% default
     * slab, and other users store no slab. Each normal path ends by requesting products, directly
     * or after the slab reply.
     */
    private void getGstDetails(JSONObject rootObject) {
        try {
            // A missing respData or slab_list makes a call on null throw, and the catch then ends
            // the chain here.
            JSONObject data = rootObject.optJSONObject("respData");
            GstSetter gstSetter = new GstSetter();
            gstSetter.setGstStatus(data.optString("is_gst_enabled").equals("1"));
            gstSetter.setInclusiveStatus(data.optString("is_gst_inclusive").equals("1"));
            // Stored before products are parsed, because parseProductData reads these flags back
            // through fetchGstDetails for each product.
            databaseHelper.insertData(gstSetter, DatabaseHelper.ModelType.GST_UPDATE);
            JSONArray jsonArray = data.optJSONArray("slab_list");
            if (jsonArray.length() == 0) {
                if (preferences.getString("user_role").equalsIgnoreCase("1")) {
                    databaseHelper.deleteTableData("GST_RATE");
                    // Assigned to the field, not to a local variable, because callService and the
                    // add_gst_slab reply both read item.
                    item = new GstRateItem(15.0, true);
                    callService("gst/add_gst_slab", item);
                } else {
                    callService("api/product_listing", null);
                }
            } else {
                databaseHelper.deleteTableData("GST_RATE");
                for (int i = 0; i < jsonArray.length(); i++) {
                    data = jsonArray.getJSONObject(i);
                    // This local variable hides the item field, which stays untouched in this
                    // loop.
                    GstRateItem item = new GstRateItem();
                    item.setRate(Double.parseDouble(data.optString("slab_rate")));
                    item.setSlabId(Integer.parseInt(data.optString("id_slab")));
                    item.setDefaultSlab(data.optString("is_default").equals("1"));
                    databaseHelper.insertData(item, DatabaseHelper.ModelType.GST_SLAB_INSERT);
                }
                callService("api/product_listing", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the product and add-on tables with respData. For each product it works out the GST
     * amount, pre-tax price, colour and grid positions, then sends the stored list back through
     * offline/product_sync. Nothing happens, the sync included, when respData is absent.
     */
    private void parseProductData(JSONObject rootObject) {
        ArrayList<ProductSetter> arrayList = new ArrayList<>();
        if (rootObject.has("respData")) {
            databaseHelper.deleteTableData("product");
            databaseHelper.deleteTableData("addon_product");
            for (int i = 0; i < rootObject.optJSONArray("respData").length(); i++) {
                ProductSetter productSetter = new ProductSetter();
                JSONObject obj =
                        rootObject.optJSONArray("respData").optJSONObject(i);
                // id_product, category_id and display_type are parsed without guards. A blank or
                // non-numeric value throws out to onTaskCompleted's catch after the tables were
                // cleared, and the unit step is never requested.
                productSetter.setProductId(Integer.parseInt(obj.optString("id_product")));
                productSetter.setCategoryId(Integer.parseInt(obj.optString("category_id")));
                productSetter.setProduct_name(obj.optString("product_name"));
                productSetter.setDescription(obj.optString("description"));
                productSetter.setBarcodeData(obj.optString("barcode"));
                // Blank optional numbers become 0 and a blank price becomes "0"; a non-blank price
                // goes through double, so "12" is stored as "12.0".
                if (obj.optString("gst_id").equalsIgnoreCase("")) {
                    productSetter.setGstId(0);
                } else {
                    productSetter.setGstId(Integer.parseInt(obj.optString("gst_id")));
                }
                if (obj.optString("unit_id").equalsIgnoreCase("")) {
                    productSetter.setUnitId(0);
                } else {
                    productSetter.setUnitId(Integer.parseInt(obj.optString("unit_id")));
                }
                if (obj.optString("gst").equalsIgnoreCase("")) {
                    productSetter.setGstRate(0.0);
                } else {
                    productSetter.setGstRate(Double.parseDouble(obj.optString("gst")));
                }
                if (obj.optString("price").equalsIgnoreCase("")) {
                    productSetter.setPrice("0");
                } else {
                    productSetter.setPrice("" + Double.parseDouble(obj.optString("price")));
                }
                if (obj.optString("quantity").equalsIgnoreCase("")) {
                    productSetter.setQuantity("0");
                } else {
                    productSetter.setQuantity(obj.optString("quantity"));
                }
                productSetter.setDisplayType(Integer.parseInt(obj.optString("display_type")));
                productSetter.setActiveEnabled(obj.optString("active").equalsIgnoreCase("1"));
                productSetter.setPosEnabled(obj.optString("is_pos").equalsIgnoreCase("1"));
                productSetter.setCategory_name(obj.optString("category_name"));
                productSetter.setMixed(obj.optString("is_mixed").equalsIgnoreCase("1"));
                productSetter.setGstInclusive(obj.optString("is_gst_inclusive").equalsIgnoreCase("1"));
                // The colour comes from the category rows stored just before; with no match, the
                // default colour is used.
                ArrayList<CategorySetter> categoryItems = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                        null,
                        "ct_name=?",
                        new String[]{"" + productSetter.getCategory_name()},
                        null, null, null, null);
                if (categoryItems.size() != 0) {
                    productSetter.setCategoryColor(categoryItems.get(0).getCategory_color());
                } else {
                    productSetter.setCategoryColor("#DC3F51B5");
                }
                productSetter.setAddOn(obj.optString("is_add_on").equalsIgnoreCase("1"));
                // Add-ons are stored as their own rows, keyed by the product id inside each add-on
                // entry.
                setAddOnFromJson(obj);
                // A non-blank gst_rate replaces the rate taken from gst above, and a blank one
                // resets it to 0.
                if (obj.optString("gst_rate").equalsIgnoreCase("")) {
                    productSetter.setGstRate(0.0);
                } else {
                    productSetter.setGstRate(Double.parseDouble(obj.optString("gst_rate")));
                }
                if (obj.optString("non_gst_price").equalsIgnoreCase("")) {
                    productSetter.setNonGstPrice(0.0);
                } else {
                    productSetter.setNonGstPrice(Double.parseDouble(obj.optString("non_gst_price")));
                }
                if (obj.optString("gst_price").equalsIgnoreCase("")) {
                    productSetter.setGstPrice(0.0);
                } else {
                    productSetter.setGstPrice(Double.parseDouble(obj.optString("gst_price")));
                }
                // Read from the GST row saved by getGstDetails, and fetched again for each
                // product.
                GstSetter gstSetter = fetchGstDetails();
                double price = 0.0, gstPrice = 0.0;
                // An unparseable price stays 0.0.
                try {
                    price = Double.parseDouble(productSetter.getPrice());
                } catch (Exception e) {
                }

                gstPrice = productSetter.getGstPrice();
                // a gst price equal to the rate means the amount still has to be derived from the rate
                if (gstPrice == productSetter.getGstRate()) {
                    // Example with a stored GST price of 15 and a rate of 15: an inclusive store
                    // with price 115 gives 115 / 1.15 = 100, so GST is 15; otherwise price 100
                    // gives 100 × 0.15 = 15. A rate and a GST price that are both 0 give 0 either
                    // way.
                    gstPrice = gstPrice / 100;
                    // The inclusive formula is used only when GST is both enabled and inclusive; a
                    // store with GST disabled uses the multiplying one.
                    if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus()) {
                        gstPrice = price / (1 + gstPrice);
                        gstPrice = price - gstPrice;
                        productSetter.setGstPrice(gstPrice);
                    } else {
                        gstPrice = price * gstPrice;
                        productSetter.setGstPrice(gstPrice);
                    }
                }
                // When GST is enabled, the store's inclusive setting overrides the product's own
                // flag, and only an inclusive store subtracts the GST amount, so 115 with GST 15
                // keeps 100 as the pre-tax price.
                if (gstSetter.isGstStatus()) {
                    if (gstSetter.isInclusiveStatus()) {
                        productSetter.setGstInclusive(true);
                        price = price - gstPrice;
                        productSetter.setNonGstPrice(price);
                    } else {
                        productSetter.setGstInclusive(false);
                        productSetter.setNonGstPrice(price);
                    }
                } else {
                    productSetter.setNonGstPrice(price);
                }
                productSetter.setUnitName(obj.optString("unit_name"));
                productSetter.setImageLink(obj.optString("product_image"));
                // A blank or -1 drag position gets the lowest free slot only for POS-enabled
                // products; other products keep -1.
                if (obj.optString("drag_pos").equalsIgnoreCase("") || obj.optString("drag_pos").equalsIgnoreCase("-1")) {
                    if (productSetter.isPosEnabled()) {
                        // setDragPosition scans the products already inserted, so products without
                        // a position take free slots one after another.
                        productSetter.setDragPosition(setDragPosition());
                    } else {
                        productSetter.setDragPosition(-1);
                    }
                } else {
                    productSetter.setDragPosition(Integer.parseInt(obj.optString("drag_pos")));
                }

                // A blank self position is set to -1 first, because setSelfPosition only assigns a
                // slot when it sees -1.
                if (obj.optString("self_pos").equalsIgnoreCase("")) {
                    productSetter.setSelfPosition(-1);
                    setSelfPosition(productSetter);
                } else {
                    productSetter.setSelfPosition(Integer.parseInt(obj.optString("self_pos")));
                }
                // Inserted before the next product is read, so its positions count as taken in
                // that product's slot searches.
                databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
            }
            // Sends every stored product back as an update once all are inserted.
            updateProductsOnline();
        }
    }

    /**
     * Inserts one add-on row for each object in add_on_products; a missing or empty array does
     * nothing. Entries that are not objects are skipped, and a non-numeric id ends the loop but
     * keeps the rows already inserted.
     */
    private void setAddOnFromJson(JSONObject object) {
        try {
            JSONArray addOnArray = object.optJSONArray("add_on_products");
            if (addOnArray == null || addOnArray.length() == 0) {
                return;
            }

            for (int i = 0; i < addOnArray.length(); i++) {
                JSONObject itemObject = addOnArray.optJSONObject(i);
                if (itemObject != null) {
                    AddOnSetter addOnSetter = new AddOnSetter();
                    addOnSetter.setProductId(Integer.parseInt(String.valueOf(itemObject.optString("product_id"))));
                    addOnSetter.setAddOnId(Integer.parseInt(String.valueOf(itemObject.optString("add_on_product_id"))));
                    addOnSetter.setAddOnName(String.valueOf(itemObject.optString("add_on_product_name")));
                    databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.INSERT_ADDON);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the GST_DETAILS query result to a single GstSetter.
     */
    private GstSetter fetchGstDetails() {
        GstSetter setter = (GstSetter) databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null,
                null, null, null, null, null, null);
        return setter;
    }

    /**
     * The category table is replaced only when respData is present. An empty colour gets the
     * fallback and an empty position is stored as -1. A non-numeric id or position throws out to
     * onTaskCompleted's catch after the table was cleared, and the chain stops.
     */
    private void parseCategoryData(JSONObject rootObject) {
        JSONArray array = rootObject.optJSONArray("respData");
        ArrayList<CategorySetter> arrayList = new ArrayList<>();
        if (rootObject.has("respData")) {
            databaseHelper.deleteTableData("category");
            for (int i = 0; i < rootObject.optJSONArray("respData").length(); i++) {
                CategorySetter categorySetter = new CategorySetter();
                JSONObject jsonObject1 = rootObject.optJSONArray("respData").optJSONObject(i);
                categorySetter.setCategory_name(jsonObject1.optString("name"));
                categorySetter.setCategoryId(Integer.parseInt(jsonObject1.optString("category_id")));
                categorySetter.setActiveEnabled(jsonObject1.optString("is_active").equalsIgnoreCase("1"));
                categorySetter.setPosButtonEnabled(jsonObject1.optString("is_pos").equalsIgnoreCase("1"));
                categorySetter.setCategory_color(jsonObject1.optString("color").equalsIgnoreCase("") ? "#DC3F51B5" : jsonObject1.optString("color"));
                categorySetter.setCategoryPosition(jsonObject1.optString("position").equals("") ? -1 : Integer.parseInt(jsonObject1.optString("position")));
                arrayList.add(categorySetter);
                // Each category is inserted as soon as it is parsed, so an exception partway
                // through keeps the categories before it.
                databaseHelper.insertData(categorySetter, DatabaseHelper.ModelType.CATEGORY_DETAILS);
            }
        }
    }

    /**
     * Replaces the local unit table with respData and finishes setup. With an empty list, a user
     * with role "1" first creates a default unit, while other users finish without one. Finishing
     * sets store_selection, closes the dialog and opens Welcome.
     */
    private void parseUnitList(JSONObject rootObject) {
        try {
            JSONArray jsonArray = rootObject.optJSONArray("respData");
            // A missing respData makes optJSONArray return null and the length call throws; the
            // catch then ends the chain without finishing setup.
            if (jsonArray.length() == 0) {
                if (preferences.getString("user_role").equalsIgnoreCase("1")) {
                    databaseHelper.deleteTableData("UNIT_ITEM");
                    unitItem = new UnitItem();
                    unitItem.setUnitName("One unit");
                    unitItem.setShortName("Unit");
                    unitItem.setDefault(true);
                    unitItem.setPopUpQty(false);
                    callService("gst/add_unit", unitItem);
                } else {
                    preferences.putBoolean("store_selection", true);
                    stopProgress();
                    startActivity(new Intent(StoreSelectionActivity.this, Welcome.class));
                    finish();
                }
            } else {
                databaseHelper.deleteTableData("UNIT_ITEM");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    UnitItem item = new UnitItem();
                    // The unit id is parsed without a guard, so a bad value throws after the table
                    // was cleared, keeping the earlier rows and not finishing setup.
                    item.setUnitId(Integer.parseInt(data.optString("id")));
                    item.setUnitName(data.optString("unit_name"));
                    item.setShortName(data.optString("unit_short_name"));
                    item.setDefault(data.optString("is_default").equals("1"));
                    item.setPopUpQty(data.optString("is_quantity_popup").equals("1"));
                    databaseHelper.insertData(item, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
                }
                preferences.putBoolean("store_selection", true);
                stopProgress();
                startActivity(new Intent(StoreSelectionActivity.this, Welcome.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest drag slot that no stored product uses. Slots run from 0 to
     * max(PROD_SIZE, product count) - 1, and if all are taken the product count is returned.
     * Example: stored positions 0, 1 and 3 leave 2 and 4 to 23, so 2 is chosen; 24 products on 0
     * to 23 leave none, so 24 is returned.
     */
    private int setDragPosition() {
        ArrayList<ProductSetter> temp = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, null, null, null, null, null, null);
        int size = PROD_SIZE;
        if (temp.size() > size) {
            size = temp.size();
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            arrayList.add(i);
        }
        try {
            for (int i = 0; i < temp.size(); i++) {
                // This is remove(Object), not remove(index), so values outside the list such as -1
                // are ignored, and a position shared by two products frees nothing the second
                // time.
                arrayList.remove(Integer.valueOf(temp.get(i).getDragPosition()));
            }
        } catch (Exception e) {
            if (arrayList.size() == 0) {
                arrayList.add(temp.size());
            }
        }
        if (arrayList.size() == 0) {
            arrayList.add(temp.size());
        }
        // Passing the list through a TreeSet sorts the free slots, so index 0 is the smallest.
        TreeSet<Integer> ts = new TreeSet<>();
        ts.addAll(arrayList);
        arrayList.clear();
        arrayList.addAll(ts);
        ts.clear();

        return arrayList.get(0);
    }

    /**
     * Uses the same free-slot search as setDragPosition, but among the products of the same
     * category (cat_name) and with self positions, and it writes to the setter only when its
     * position is -1. Example: products of the category at 0 and 2 give 1; 24 of them on 0 to 23
     * leave no slot, get(0) throws, and the count, 24, is used.
     */
    private void setSelfPosition(ProductSetter setter) {
        ArrayList<ProductSetter> temp = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                "cat_name=?",
                new String[]{setter.getCategory_name()},
                null, null, null, null);

        int size = PROD_SIZE;
        if (temp.size() > size) {
            size = temp.size();
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            arrayList.add(i);
        }
        for (int i = 0; i < temp.size(); i++) {
            arrayList.remove(Integer.valueOf(temp.get(i).getSelfPosition()));
        }
        TreeSet<Integer> ts = new TreeSet<>();
        ts.addAll(arrayList);
        arrayList.clear();
        arrayList.addAll(ts);
        ts.clear();
        if (setter.getSelfPosition() == -1) {
            try {
                setter.setSelfPosition(arrayList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
                setter.setSelfPosition(temp.size());
            }
        }

    }

    /**
     * Builds the product_sync payload: the add list stays empty and every stored product goes into
     * the update list through getProductJson. Both are returned as JSON text in the order
     * callService expects.
     */
    private String[] getProduct(String TAG) throws Exception {
        JSONArray add_prd = new JSONArray();
        JSONArray update_prd = new JSONArray();
        ArrayList<ProductSetter> product_array = (ArrayList<ProductSetter>) databaseHelper.getData(
                DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null, null, null, null, null, null, null);
        for (ProductSetter setter : product_array) {
            update_prd.put(getProductJson(setter));

        }
        String[] requests = {add_prd.toString(), update_prd.toString()};
        return requests;
    }

    private void updateProductsOnline() {
        // If building the payload throws, both lists are sent as empty arrays, so the sync request
        // still goes out.
        String[] requests = new String[2];
        try {
            requests = getProduct("offline/product_sync");
        } catch (Exception e) {
            e.printStackTrace();
            requests[0] = "[]";
            requests[1] = "[]";
        }
        callService("offline/product_sync", requests);
    }

    /**
     * Numbers and flags are sent as strings, with booleans as 1 or 0. A put that throws keeps the
     * keys set before it, and the object is still returned.
     */
    private JSONObject getProductJson(ProductSetter productSetter) {
        JSONObject object = new JSONObject();
        try {
            object.put("product_id", "" + productSetter.getProductId());
            object.put("category_id", "" + productSetter.getCategoryId());
            object.put("name", productSetter.getProduct_name());
            object.put("desc", productSetter.getDescription());
            object.put("price", productSetter.getPrice());
            object.put("qty", productSetter.getQuantity());
            object.put("drag_pos", "" + productSetter.getDragPosition());
            object.put("self_pos", "" + productSetter.getSelfPosition());
            object.put("display_type", "" + productSetter.getDisplayType());
            object.put("barcode", productSetter.getBarcodeData());
            object.put("is_mixed", "" + (productSetter.isMixed() ? 1 : 0) + "");
            object.put("is_active", "" + (productSetter.isActiveEnabled() ? 1 : 0) + "");
            object.put("is_pos", "" + (productSetter.isPosEnabled() ? 1 : 0) + "");
            object.put("is_gst_inclusive", "" + (productSetter.isGstInclusive() ? 1 : 0) + "");

            object.put("gst_rate", "" + productSetter.getGstRate());
            object.put("non_gst_price", "" + productSetter.getNonGstPrice());
            object.put("gst_price", "" + productSetter.getGstPrice());

            object.put("unit_name", productSetter.getUnitName());
            object.put("unit_id", "" + productSetter.getUnitId());
            object.put("gst_id", "" + productSetter.getGstId());
            object.put("is_add_on",(productSetter.isAddOn() ? "1" : "0") + "");
            // add_on_products holds a JSON array encoded as a string inside the object, not a
            // nested array.
            object.put("add_on_products",getAddOnsArray(productSetter.getProductId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Turns the stored add-ons of one product into JSON array text. The ids stay numbers here,
     * unlike the string ids in getProductJson, and a product without add-ons gives "[]".
     */
    private String getAddOnsArray(int id) {
        JSONArray array = null;
        ArrayList<AddOnSetter> arrayList=getAddOns(id);
        try {
            array = new JSONArray();
            for (int i=0;i<arrayList.size();i++){
                JSONObject object=new JSONObject();
                object.put("product_id",arrayList.get(i).getProductId());
                object.put("add_on_product_id",arrayList.get(i).getAddOnId());
                object.put("add_on_product_name",arrayList.get(i).getAddOnName());
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString() + "";
    }

    private ArrayList<AddOnSetter> getAddOns(int productId) {
        // Selects add-on rows by product id, which is passed as a string selection argument.
        ArrayList<AddOnSetter> finalAddOnItems = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null,
                "product_id=?",
                new String[]{productId + ""}
                , null,
                null, null, null);
        return finalAddOnItems;
    }
}
