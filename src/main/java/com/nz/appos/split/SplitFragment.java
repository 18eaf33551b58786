/*
 * Divides a sale total into payment shares kept in the split table. The user can add or remove
 * shares, and the open amount is spread again to the cent each time. A chosen share opens a
 * payment or tip screen. Each time the view is built, initialize either applies a payment result
 * handed back through SplitActivity.getData or, with none, loads or creates the shares in
 * splitTotal; initUI then shows the totals and the list. SplitActivity holds the running state
 * these steps share (total, currentPaid, currentTip, the transaction), and once the last share is
 * settled initUI saves the sale and posts it to payment/initiate, whose reply onTaskCompleted
 * stores.
 */
package com.nz.appos.split;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the add, remove and Done buttons, and receives the web service reply through
 * OnTaskCompleted.
 */
public class SplitFragment extends Fragment implements View.OnClickListener, OnTaskCompleted {
    public RecyclerView mRecyclerView;
    /**
     * Amount still owed on the sale: the activity total minus what has been paid so far, worked
     * out in initialize.
     */
    double totalAmount =0;
    private View mRootView;
    private ArrayList<SplitSetter> splitSetterList;
    private Button btnAddUser, btnRemoveUser;
    private DatabaseHelper databaseHelper;
    private Button tvDone;
    private SplitAdapter splitAdapter;
    private SplitSetter splitSetter;
    private SplitActivity splitActivity;
    DecimalFormat decimalFormat;
    /**
     * Sum of the open shares (neither fixed nor paid), plus any gap between the stored shares and
     * the sale total. It is recomputed by update and addUser, and read by removeUser and the tip
     * screen.
     */
    double remainingAmt;
    /**
     * Set from the Last flag of a returned payment result; initUI keeps it true only when no
     * unpaid share is left, and it then triggers saving and sending the sale.
     */
    private boolean last = false;
    private Preferences preferences;
    /**
     * The mode that pays the invoice whole, as its one share, once that share is made; 0 for none.
     */
    private int payMode;

    /**
     * Loads the stored shares for the activity's invoice number, in whatever order the database
     * helper returns them.
     */
    private ArrayList<SplitSetter> fetchSplitList() {
        return (ArrayList<SplitSetter>) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "transaction_no=?", new String[]{splitActivity.getInvoiceNo()}, null, null, null, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters: initialize fills splitSetterList and the totals that initUI reads, and
        // initUI finds the buttons that initListener wires.
        mRootView = inflater.inflate(R.layout.split_fragment, container, false);
        initialize();
        initUI();
        initListener();
        return mRootView;
    }

    private void initialize() {
        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        decimalFormat = mainApplication.getDecimalFormat();
        splitActivity = (SplitActivity) getActivity();
        // Starts from the full sale total; both branches below subtract the amount already paid.
        totalAmount = splitActivity.total;
        preferences = new Preferences().getInstance(getActivity());
        Bundle  bundle;
        bundle = ((SplitActivity) getActivity()).getData();
        // A non-null bundle is the result of a share payment coming back. This branch never
        // reloads splitSetterList, so it works on the list as an earlier splitTotal left it on
        // this fragment.
        if (bundle != null) {

            double paidAmt = bundle.getDouble("Total", 0.0);
            double paidTip = bundle.getDouble("Tip", 0.0);
            int id = bundle.getInt("id", -1);
            last = bundle.getBoolean("Last");
            String transactionResult = bundle.getString("TRANSACTION_RESULT", "UNPAID");
            String transactionMode = bundle.getString("TRANSACTION_MODE", "");
            Log.v("PAY_QR","TRANSMODE"+transactionMode);
            String chanel = bundle.getString("CHANNEL", "");
            // CHANGE and AMT_TENDER arrive as strings and must parse as numbers; each defaults to
            // 0 when absent.
            String changeAmt = decimalFormat.format(Double.parseDouble(bundle.getString("CHANGE", "0")));
            String tenderAmt = decimalFormat.format(Double.parseDouble(bundle.getString("AMT_TENDER", "0")));
            // Any result other than UNPAID adds the share's amount and tip to the activity's
            // running totals and saves them on the transaction. This happens even when the share
            // itself is not marked paid below.
            if (!transactionResult.equalsIgnoreCase("UNPAID")) {
                splitActivity.currentPaid += paidAmt;
                splitActivity.currentTip += paidTip;
                TransactionItemSetter transactionItemSetter = splitActivity.getTransactionItemSetter();
                transactionItemSetter.setCurrentTipAmt(splitActivity.currentTip + "");
                transactionItemSetter.setCurrentPaidAmt(splitActivity.currentPaid + "");
                // The transaction counts as split only when the activity's pay mode is 5, the mode
                // that divides the bill.
                transactionItemSetter.setSplitPerformed(splitActivity.getPayMode() == 5);
                transactionItemSetter.setSaveLocaly(false);

                databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
            }
            // The remainder is trimmed to decimalFormat's precision so later comparisons against
            // share sums use the same rounding.
            totalAmount = totalAmount -  splitActivity.currentPaid;
            totalAmount = Double.parseDouble(decimalFormat.format(totalAmount));
            // An id of -1 means no share was named, so only the running totals change.
            if (id != -1) {
                for (SplitSetter setter : splitSetterList) {
                    if (setter.getId() == id) {
                        setter.setTipAmt(paidTip);
                        // The round-off amount is copied to the share only for mode 2, and only
                        // when the transaction carries a non-empty value.
                        if(transactionMode.equalsIgnoreCase("2")&&!splitActivity.getTransactionItemSetter().getRoundOffAmt().equalsIgnoreCase("")){
                            setter.setRoundOffAmt(splitActivity.getTransactionItemSetter().getRoundOffAmt());
                        }
                        // A PAID result copies the gateway reference, increment id, channel, mode,
                        // change and tendered amounts onto the share. Any other result records
                        // only status, channel and mode, and leaves the share unpaid so it can be
                        // paid again.
                        if (transactionResult.equalsIgnoreCase("PAID")) {
                            setter.setTransactionStatus(transactionResult);
                            setter.setGatewayRefNo(splitActivity.getTransactionItemSetter().getGatewayRefNo());
                            setter.setPosmateIncrementId(splitActivity.getTransactionItemSetter().getPosmateIncrementId());
                            setter.setChannel(chanel);
                            setter.setTransactionMode(transactionMode);
                            setter.setChangeAmt(changeAmt);
                            setter.setTenderAmt(tenderAmt);

                            setter.setPaid(true);
                        } else {
                            setter.setTransactionStatus(transactionResult);
                            setter.setChannel(chanel);
                            setter.setTransactionMode(transactionMode);
                            setter.setPaid(false);
                        }
                    }
                }
                ((SplitActivity) getActivity()).setData(null);
                // The result was cleared from the activity just above, so a rebuild of the view
                // won't apply it twice. update then fixes a lone unpaid share, saves every share
                // and recomputes remainingAmt.
                update();
            }
        } else {
            // With no result to apply, shares are loaded from the database or created.
            totalAmount = totalAmount - splitActivity.currentPaid;
            splitTotal();
        }
    }

    /**
     * Builds the form fields for payment/initiate from stored session values and three JSON
     * strings, then posts them through OkHttpHandler; the reply comes back in onTaskCompleted with
     * WS as its tag.
     */
    private void callService() {
        HashMap<String, String> hashMap = new HashMap<>();
        String WS = "payment/initiate";
        String url = WSConstants._BASE_URL + WS;
        // The switch is on a constant, so only the payment/initiate case ever runs.
        switch (WS) {

            case "payment/initiate":
                TransactionItemSetter txn = splitActivity.getTransactionItemSetter();
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("transaction_details", jsonTxnString(txn));
                hashMap.put("invoice_items", jsonInvoiceString(txn.getTaxInvoiceHashMap()));
                // Shares are read back from the database, not from splitSetterList, so the rows
                // sent are what update and updateSplit last saved.
                hashMap.put("split_items", jsonSplitString(fetchSplitList()));
                ArrayList<SplitSetter> ar = fetchSplitList();
                for(int i=0;i<ar.size();i++){
                    Log.v("PAY_QR","SAVE"+ar.get(i).getTransactionMode());
                }
                break;
        }
        new OkHttpHandler(getActivity(), this, hashMap, WS).execute(url);

    }

    /**
     * Turns each share into a JSON object of mostly string fields; if a step fails, the error is
     * printed and the array built so far is returned.
     */
    private String jsonSplitString(ArrayList<SplitSetter> splitSetters) {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < splitSetters.size(); i++) {
                SplitSetter setter = splitSetters.get(i);
                JSONObject item = new JSONObject();
                item.put("split_id", "" + setter.getId());
                item.put("split_amt", "" + setter.getSplitAmt());
                // Booleans are sent as the strings 1 and 0.
                item.put("is_fix", "" + (setter.isFix() ? 1 : 0));
                item.put("is_paid", "" + (setter.isPaid() ? 1 : 0));
                item.put("tip_amt", "" + setter.getTipAmt());
                item.put("txn_no", "" + setter.getTransactionNo());
                item.put("mode", "" + setter.getTransactionMode());
                Log.v("PAY_QR","mode"+setter.getTransactionMode());
                item.put("gateway_ref_no", setter.getGatewayRefNo());
                item.put("increment_id", setter.getPosmateIncrementId());
                item.put("roundOffAmt", setter.getRoundOffAmt());
                item.put("channel", setter.getChannel());
                item.put("amount_tender", setter.getTenderAmt());
                item.put("change_amount", setter.getChangeAmt());
                root.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Reads map keys 0 up to size minus one, so the map is expected to use exactly those keys.
     * Each item is followed at once by its own add-on items.
     */
    private String jsonInvoiceString(HashMap<Integer, TaxInvoiceItemSetter> invMap) {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < invMap.size(); i++) {
                TaxInvoiceItemSetter setter = invMap.get(i);
                root.put(getInvoiceItemJSON(setter));

                ArrayList<TaxInvoiceItemSetter> addOnSetters = fetchAddOnInvoiceItem(setter);
                for (TaxInvoiceItemSetter addOnSetter : addOnSetters) {
                    root.put(getInvoiceItemJSON(addOnSetter));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private ArrayList<TaxInvoiceItemSetter> fetchAddOnInvoiceItem(TaxInvoiceItemSetter itemSetter) {
        // Add-ons are matched on both the transaction number and the parent item's group id.
        ArrayList<TaxInvoiceItemSetter> arrayList = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON_INVOICE, null, "transaction_no=? AND group_item_id=?", new String[]{itemSetter.getTransactionNo(), itemSetter.getGroupId() + ""}, null, null, null, null);
        return arrayList;
    }

    /**
     * Most values are forced to strings with an empty-string prefix, which turns a null into the
     * text null. Product id, group id and the add-on flag keep their own types.
     */
    private JSONObject getInvoiceItemJSON(TaxInvoiceItemSetter setter) {
        JSONObject item = new JSONObject();
        try {
            item.put("item_name", "" + setter.getmItemName());
            item.put("item_desc", "" + setter.getmItemDescription());
            item.put("unit_cost", "" + setter.getEach());
            item.put("quantity", "" + setter.getmQuantity());
            item.put("category_name", "" + setter.getCategoryName());
            item.put("category_color", "" + setter.getCategoryColor());
            item.put("gst_total", "" + setter.getmGstTotal());
            item.put("gst_part", "" + setter.getGstPart());
            item.put("non_gst_price", "" + setter.getmUnitCost());
            item.put("gst_rate", "" + setter.getGstRate());
            item.put("gst_status", "" + (setter.isGstEnabled() ? 1 : 0));
            item.put("txn_no", "" + setter.getTransactionNo());
            item.put("unit_name", "" + setter.getUnitName());
            item.put("total_amt", "" + setter.getmTotal());
            item.put("product_id", setter.getProductId());
            item.put("group_id", setter.getGroupId());
            item.put("isAddOn", setter.isAddOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Serialises the transaction header; on an exception the fields put so far are still returned.
     */
    private String jsonTxnString(TransactionItemSetter setter) {
        JSONObject root = new JSONObject();
        try {
            root.put("txn_no", "" + setter.getTransactionNo());
            root.put("gateway_ref_no", setter.getGatewayRefNo());
            root.put("roundOffAmt", setter.getRoundOffAmt());
            root.put("increment_id", setter.getPosmateIncrementId());
            // A split bill is sent as mode 5, each share with its own mode in split_items.
            root.put("payment_mode", setter.isSplitPerformed() ? 5 : setter.getTransactionMode());
            root.put("txn_time", setter.getDate());
            root.put("txn_date", setter.getTime());
            root.put("txn_status", "" + setter.getTransactionStatus());
            root.put("total_tip", "" + setter.getTipAmount());
            root.put("total_paid", "" + setter.getPaidAmount());
            // total_amt is the original total plus the tip parsed from its string, e.g. 50.00 and
            // 2.50 give 52.50. A tip that does not parse throws here, and the object is returned
            // without this and the later fields.
            double total = setter.getTotalOrigional() + Double.parseDouble(setter.getTipAmount());
            root.put("total_amt", decimalFormat.format(total));
            root.put("total_gst_amt", "" + setter.getGst());
            root.put("exc_gst_amt", "" + setter.getExcGst());
            root.put("paid_amt", "" + setter.getPaidAmount());
            root.put("country", "" + setter.getCountryCode());
            root.put("txn_customer_receipt", "" + setter.getEmailBody());
            root.put("txn_merchant_receipt", "" + setter.getReceiptBody());
            root.put("company_name", "" + setter.getCompanyName());
            root.put("gst_no", "" + setter.getGstNo());
            root.put("total_discount_amt", "" + setter.getDiscountAmt());
            root.put("channel", "" + setter.getChannel());
            root.put("amount_tender", setter.getTenderAmt());
            root.put("change_amount", setter.getChangeAmt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + root.toString();
    }

    /**
     * Adds every stored share's tip to the transaction's own tip and returns the sum as a string.
     * For example, shares tipping 1.00 and 2.00 with 0 on the transaction give 3.0.
     */
    private String getTip(TransactionItemSetter setter) {
        ArrayList<SplitSetter> splitSetters = fetchSplitList(setter);
        double tip = 0;
        for (SplitSetter splitSetter : splitSetters) {
            tip = tip + splitSetter.getTipAmt();
        }
        tip += Double.parseDouble(setter.getTipAmount());
        return "" + tip;
    }

    /**
     * Same query as the no-argument fetchSplitList, but keyed on the given transaction's number.
     */
    private ArrayList<SplitSetter> fetchSplitList(TransactionItemSetter setter) {
        return (ArrayList<SplitSetter>) databaseHelper.getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "transaction_no=?", new String[]{"" + setter.getTransactionNo()}, null, null, null, null);
    }

    private void initUI() {
        // The running-total row is hidden, and the three summary labels are reused as purchase,
        // tip and paid.
        mRootView.findViewById(R.id.relTotal).setVisibility(View.GONE);
        mRootView.findViewById(R.id.viewDivider).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_outstanding)).setText(getString(R.string.PURCHASE));
        ((TextView) mRootView.findViewById(R.id.tv_tendered)).setText(getString(R.string.TIP));
        ((TextView) mRootView.findViewById(R.id.tv_change)).setText(getString(R.string.PAID));
        TextView tvPurchase = (TextView) mRootView.findViewById(R.id.tv_outstanding_val);
        TextView tvCurrentPaid = (TextView) mRootView.findViewById(R.id.tv_change_val);
        TextView tvTip = (TextView) mRootView.findViewById(R.id.tv_tendered_val);
        tvDone = (Button) mRootView.findViewById(R.id.tvDone);
        // currentPaid is rounded to decimalFormat's precision before it is compared against the
        // total below.
        splitActivity.currentPaid = Double.parseDouble(decimalFormat.format(splitActivity.currentPaid));
        // A Last result keeps last true only when no unpaid share is left. If the final payment
        // failed, one share is still unpaid and last turns false.
        if (last)
            last = !isLastToPay();
        if (last) {
            // Treat a remaining difference below one unit as fully paid
            double d = splitActivity.total - splitActivity.currentPaid;
            // For example, a total of 20.00 with 19.50 paid leaves 0.50, so currentPaid becomes
            // 20.00 and Done is shown.
            if (d > 0.0 && d < 1.0) {
                splitActivity.currentPaid = splitActivity.total;
            }
        }
        // When the final share is in but the sale is short by one or more, addUser tries to open a
        // new share. It only adds one when some open amount remains; otherwise it shows a toast.
        if (splitActivity.currentPaid >= splitActivity.total && last)
            tvDone.setVisibility(View.VISIBLE);
        else if (splitActivity.currentPaid < splitActivity.total && last)
            addUser();
        btnAddUser = (Button) mRootView.findViewById(R.id.btnAddUser);
        btnRemoveUser = (Button) mRootView.findViewById(R.id.btnRemoveUser);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.listview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh adapter over the current splitSetterList replaces any that splitTotal built.
        splitAdapter = new SplitAdapter(getActivity(), splitSetterList);
        splitAdapter.splitFactoring();
        mRecyclerView.setAdapter(splitAdapter);
        String s = "$" + decimalFormat.format(splitActivity.total);
        tvPurchase.setText(s);
        // Paid is shown with tips included, and only once something has been paid; until then the
        // label keeps its layout text.
        if (splitActivity.currentPaid != 0.0) {
            s = "$" + decimalFormat.format(splitActivity.currentTip + splitActivity.currentPaid);
            tvCurrentPaid.setText(s);
        }
        if (splitActivity.currentTip == 0.0)
            splitActivity.currentTip = 0.0;
        s = "$" + decimalFormat.format(splitActivity.currentTip);
        tvTip.setText(s);
        // payMode is nonzero only after splitTotal created the single whole-sale share. The
        // runnable is posted to the view's queue, and callNextFragment clears payMode so this
        // fires once.
        if (payMode != 0) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    callNextFragment("pay", splitSetterList.get(0));
                }
            });
        }
        // Every share is settled: the transaction is stamped with date and time, its tips are
        // totalled, and it is saved and then sent.
        if (last) {
            TransactionItemSetter transactionItemSetter = splitActivity.getTransactionItemSetter();
            transactionItemSetter.setSaveLocaly(false);
            // currentDate puts a slash with spaces between date and time, so both halves keep the
            // space next to it.
            String[] timeDateArray = currentDate().split("/");
            transactionItemSetter.setDate(timeDateArray[0]);
            transactionItemSetter.setTime(timeDateArray[1]);
            transactionItemSetter.setTipAmount(getTip(transactionItemSetter));
            databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
            // A sale paid whole keeps no share: it goes with its mode and no split_items.
            if (!transactionItemSetter.isSplitPerformed())
                databaseHelper.deleteRow(splitSetterList.get(0), DatabaseHelper.ModelType.SPLIT_DELETE_RECORD);
            callService();
        }
    }

    /**
     * Returns the current local time as day-month-year, a spaced slash, then 24-hour time,
     * formatted with the US locale.
     */
    private String currentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy / HH:mm:ss", Locale.US);
        return df.format(c.getTime());
    }

    /**
     * True when exactly one share is unpaid; zero or several unpaid shares give false.
     */
    private boolean isLastToPay() {
        int count = 0;
        boolean lastItem;
        for (SplitSetter setter : splitSetterList) {
            if (!setter.isPaid())
                count++;
        }
        lastItem = (count == 1) ? true : false;
        return lastItem;
    }

    /**
     * Replaces this fragment in fragmentContainer and records the step on the back stack, so Back
     * returns to the split list and this fragment rebuilds its view through onCreateView.
     */
    private void callFragment(String fragName, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragName);
        fragmentTransaction.addToBackStack("Split");
        fragmentTransaction.commit();
    }

    /**
     * Loads the stored shares and creates them only when none exist: one whole share for a single
     * pay mode, or two halves for pay mode 5.
     */
    private void splitTotal() {
        splitSetterList = fetchSplitList();
        double temp = totalAmount / (2);
        if (splitSetterList.size() == 0 && splitActivity.getPayMode() != 5) {
            // Paid whole by one mode: one share, the whole amount, paid at once by that mode.
            splitSetter = new SplitSetter();
            // The single share becomes entry 0, the one initUI's posted runnable opens for
            // payment.
            splitSetter.setId(0);
            splitSetter.setSplitAmt(Double.parseDouble(decimalFormat.format(totalAmount)));
            splitSetter.setTransactionNo(splitActivity.getInvoiceNo());
            splitSetterList.add(splitSetter);
            insertSplitItem(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
            // Remembering the mode makes initUI open the payment screen for this share straight
            // away.
            payMode = splitActivity.getPayMode();
        } else if (splitSetterList.size() == 0) {
            // In split mode, two shares of half the amount, ids 0 and 1, are saved one at a time.
            splitSetter = new SplitSetter();
            splitSetter.setId(splitSetterList.size());
            splitSetter.setSplitAmt(Double.parseDouble(decimalFormat.format(temp)));
            splitSetter.setTransactionNo(splitActivity.getInvoiceNo());

            splitSetterList.add(splitSetter);
            insertSplitItem(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);

            splitSetter = new SplitSetter();
            splitSetter.setSplitAmt(Double.parseDouble(decimalFormat.format(temp)));
            splitSetter.setId(splitSetterList.size());
            splitSetter.setTransactionNo(splitActivity.getInvoiceNo());
            splitSetterList.add(splitSetter);
            insertSplitItem(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
            // The shares are reloaded from the database before review corrects the halves to the
            // cent.
            splitSetterList = fetchSplitList();
            review();
            // The list object changed, so a new adapter is built; it is attached only if the
            // RecyclerView is already set on this fragment.
            splitAdapter = new SplitAdapter(getActivity(), splitSetterList);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(splitAdapter);
            }
        }
        // update then overwrites remainingAmt with the sum of the open shares plus any shortfall.
        remainingAmt = totalAmount;
        update();
    }

    // Splits the total into two parts and spreads the rounding remainder in steps of 0.01
    private void review() {
        remainingAmt = totalAmount;
        double splitAmt = remainingAmt / 2.0;
        splitAmt = Double.parseDouble(decimalFormat.format(splitAmt));
        double multiplicationPart = 2.0 * splitAmt;
        multiplicationPart = Double.parseDouble(decimalFormat.format(multiplicationPart));
        remainingAmt = Double.parseDouble(decimalFormat.format(remainingAmt));
        boolean addValue = true;
        double remaining = 0.0;

        // For example, with 10.01: if the half formats to 5.00, the doubled 10.00 is 0.01 short,
        // so the first open share gets 5.00 and the second 5.01. If the half formats to 5.01, the
        // doubled 10.02 is over, so the second share drops to 5.00.
        if (multiplicationPart > remainingAmt) {
            addValue = false;
            remaining = multiplicationPart - remainingAmt;
        } else
            remaining = remainingAmt - multiplicationPart;

        remaining = Double.parseDouble(decimalFormat.format(remaining));
        // noOfChange counts the shares that need a one-cent nudge; noChange is how many open
        // shares keep the plain half.
        int noOfChange =(int)(remaining*100);
        int noChange = 2 - noOfChange;
        // The first pass gives the plain amount to the first noChange open shares, skipping fixed
        // and paid ones, and leaves position on the first open share it did not set.
        if (remaining != 0.0) {
            int position = 0;
            for (int i = 0; i < splitSetterList.size(); i++) {
                SplitSetter setter = splitSetterList.get(i);
                if (!setter.isFix() && !setter.isPaid()) {
                    if (noChange <= 0) {
                        position = i;
                        break;
                    }
                    setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                    updateSplit(setter);
                    noChange--;
                    position = i;
                }
            }

            if (addValue) {
                splitAmt += 0.01;
            } else {
                splitAmt -= 0.01;
            }

            // The second pass gives the nudged amount to the next noOfChange open shares, starting
            // from that position.
            for (int i = position; i < splitSetterList.size(); i++) {
                SplitSetter setter = splitSetterList.get(i);
                if (!setter.isFix() && !setter.isPaid()) {
                    if (noOfChange <= 0)
                        break;
                    setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                    updateSplit(setter);
                    noOfChange--;
                }
            }
        } else {
            // An even split gives every open share the plain half.
            for (SplitSetter setter : splitSetterList) {
                if (!setter.isFix() && !setter.isPaid()) {
                    setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                    updateSplit(setter);
                }
            }
        }
    }

    private void insertSplitItem(SplitSetter setter, DatabaseHelper.ModelType modelType) {
        databaseHelper.insertData(setter, modelType);
    }

    /**
     * Deletes the share's row through the SPLIT_WITH_WHERE model type.
     */
    private void deleteSplitItem(SplitSetter setter) {
        databaseHelper.deleteRow(setter, DatabaseHelper.ModelType.SPLIT_WITH_WHERE);
    }

    /**
     * Same count as isLastToPay: true only when exactly one share is unpaid.
     */
    boolean isItLastUnpaid() {
        int count = 0;
        boolean lastItem;
        for (SplitSetter setter : splitSetterList) {
            if (!setter.isPaid())
                count++;
        }
        lastItem = (count == 1) ? true : false;
        return lastItem;
    }

    /**
     * Returns the first unpaid share in list order. When all are paid it returns a new, unsaved
     * SplitSetter, so callers never get null.
     */
    SplitSetter lastUnpaidObject() {
        for (SplitSetter temp : splitSetterList) {
            if (!temp.isPaid()) {
                return temp;
            }
        }
        return new SplitSetter();
    }

    /**
     * Fixes the one remaining unpaid share so add and remove no longer change its amount. It then
     * saves every share and recomputes remainingAmt.
     */
    private void update() {
        try {
            if (isItLastUnpaid())
                lastUnpaidObject().setFix(true);
            remainingAmt = 0.0;
            double tempAmt = 0.0;
            for (SplitSetter setter : splitSetterList) {
                Log.v("PAY_QR","insert"+setter.getTransactionMode());
                insertSplitItem(setter, DatabaseHelper.ModelType.SPLIT_EDIT);
                if (!setter.isFix() && !setter.isPaid())
                    remainingAmt += setter.getSplitAmt();
                tempAmt += setter.getSplitAmt();
            }
            // A shortfall of the stored shares against the sale total is added to the open amount.
            // For example, a total of 30.00 with 10.00 paid and 10.00 and 9.99 open gives 19.99
            // plus 0.01, so remainingAmt is 20.00.
            if (tempAmt < splitActivity.total) {
                remainingAmt += (splitActivity.total - tempAmt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        btnAddUser.setOnClickListener(this);
        btnRemoveUser.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Adding or removing shares is refused once every share is paid; Done closes the activity.
        switch (v.getId()) {
            case R.id.btnAddUser:
                if (!isAllPaid())
                    addUser();
                else
                    Toast.makeText(getActivity(), "Can not perform split.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnRemoveUser:
                if (!isAllPaid())
                    removeUser();
                else
                    Toast.makeText(getActivity(), "Can not perform split.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvDone:
                getActivity().finish();
                break;
        }
    }

    /**
     * Removes the last open share and spreads the open amount over the open shares left, with the
     * same cent nudging as review.
     */
    private void removeUser() {
        int noOfSplits = 0;
        for (SplitSetter setter : splitSetterList)
            if (!setter.isFix() && !setter.isPaid())
                noOfSplits++;
        // At least two shares are kept: with exactly two shares, both open, nothing is removed.
        if (splitSetterList.size() == 2 && noOfSplits == 2) {
            Toast.makeText(getActivity(), "Two splits are mandatory for further transaction.", Toast.LENGTH_LONG).show();
        } else if (noOfSplits > 1) {
            int deleteItem = -1;
            for (int i = splitSetterList.size() - 1; i >= 0; i--) {
                if (!splitSetterList.get(i).isFix() && !splitSetterList.get(i).isPaid()) {
                    deleteItem = i;
                    break;
                }
            }
            deleteSplitItem(splitSetterList.get(deleteItem));
            splitSetterList.remove(deleteItem);
            // Uses remainingAmt as update or addUser last set it rather than summing again. For
            // example, 10.00 over three open shares becomes 5.00 and 5.00 with nothing left over.
            double splitAmt = remainingAmt / (noOfSplits - 1);
            splitAmt = Double.parseDouble(decimalFormat.format(splitAmt));
            double multiplicationPart = splitAmt * (noOfSplits - 1);
            multiplicationPart = Double.parseDouble(decimalFormat.format(multiplicationPart));
            remainingAmt = Double.parseDouble(decimalFormat.format(remainingAmt));
            boolean addValue = true;
            double remaining = 0.0;
            if (multiplicationPart > remainingAmt) {
                addValue = false;
                remaining = multiplicationPart - remainingAmt;
            } else {
                remaining = remainingAmt - multiplicationPart;
            }
            remaining = Double.parseDouble(decimalFormat.format(remaining));
            int noOfChange =(int)(remaining*100);
            // noChange open shares keep splitAmt and noOfChange shares get it nudged by 0.01; the
            // two passes below work as in review.
            int noChange = noOfSplits - 1 - noOfChange;
            if (remaining != 0.0) {
                int position = 0;
                for (int i = 0; i < splitSetterList.size(); i++) {
                    SplitSetter setter = splitSetterList.get(i);
                    if (!setter.isFix() && !setter.isPaid()) {
                        if (noChange <= 0) {
                            position = i;
                            break;
                        }
                        setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                        updateSplit(setter);
                        position = i;
                        noChange--;
                    }
                }

                if (addValue)
                    splitAmt += 0.01;
                else
                    splitAmt -= 0.01;
                for (int i = position; i < splitSetterList.size(); i++) {
                    SplitSetter setter = splitSetterList.get(i);
                    if (!setter.isFix() && !setter.isPaid()) {
                        if (noOfChange <= 0)
                            break;
                        setter.setSplitAmt( Double.parseDouble(decimalFormat.format(splitAmt)));
                        updateSplit(setter);
                        noOfChange--;
                    }
                }
            } else {
                for (SplitSetter setter : splitSetterList) {
                    if (!setter.isFix() && !setter.isPaid()) {
                        setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                        updateSplit(setter);
                    }
                }
            }

            // With more than two shares left, both buttons are turned back on.
            if (splitSetterList.size() > 2)
                btnAddUser.setEnabled(true);

            if (splitSetterList.size() < 50)
                if (splitSetterList.size() > 2)
                    btnRemoveUser.setEnabled(true);
        } else {
            Toast.makeText(getActivity(), "Can not perform delete operation", Toast.LENGTH_LONG).show();
        }
        // Refreshes the list whether or not a share was removed.
        splitAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a new open share and spreads the open amount again over all open shares, the new one
     * included.
     */
    private void addUser() {
        try {
            remainingAmt = 0.0;
            int selectedItemCount = 0;
            for (SplitSetter setter : splitSetterList) {
                if (!setter.isFix() && !setter.isPaid()) {
                    remainingAmt += setter.getSplitAmt();
                    selectedItemCount++;
                }
            }
            // An open amount of zero means there is nothing to divide, e.g. when every share is
            // paid or fixed.
            if (remainingAmt == 0.0) {
                Toast.makeText(splitActivity, "Can not perform split", Toast.LENGTH_SHORT).show();
            } else {
                splitSetter = new SplitSetter();
                // The new id is the current count, e.g. three shares give id 3.
                splitSetter.setId(splitSetterList.size());
                splitSetter.setTransactionNo(splitActivity.getInvoiceNo());
                splitSetterList.add(splitSetter);
                // With two-decimal formatting, 10.00 over two open shares plus the new one gives
                // 3.33 each, which makes 9.99, one cent short. So noChange is 2 and noOfChange is
                // 1: the first two open shares get 3.33 and the next gets 3.34.
                double splitAmt = remainingAmt / (selectedItemCount + 1);
                splitAmt = Double.parseDouble(decimalFormat.format(splitAmt));
                double multiplicationPart = splitAmt * (selectedItemCount + 1);
                multiplicationPart = Double.parseDouble(decimalFormat.format(multiplicationPart));
                remainingAmt = Double.parseDouble(decimalFormat.format(remainingAmt));
                boolean addValue = true;
                double remaining = 0.0;
                if (multiplicationPart > remainingAmt) {
                    addValue = false;
                    remaining = multiplicationPart - remainingAmt;
                } else {
                    remaining = remainingAmt - multiplicationPart;
                }
                remaining = Double.parseDouble(decimalFormat.format(remaining));
                int noOfChange =(int)(remaining*100);
                int noChange = selectedItemCount + 1 - noOfChange;
                if (remaining != 0.0) {
                    int position = 0;
                    for (int i = 0; i < splitSetterList.size(); i++) {
                        SplitSetter setter = splitSetterList.get(i);
                        if (!setter.isFix() && !setter.isPaid()) {
                            if (noChange <= 0) {
                                position = i;
                                break;
                            }
                            setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                            updateSplit(setter);
                            noChange--;
                            position = i;
                        }
                    }

                    if (addValue)
                        splitAmt += 0.01;
                    else
                        splitAmt -= 0.01;
                    for (int i = position; i < splitSetterList.size(); i++) {
                        SplitSetter setter = splitSetterList.get(i);
                        if (!setter.isFix() && !setter.isPaid()) {
                            if (noOfChange <= 0)
                                break;
                            setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                            updateSplit(setter);
                            noOfChange--;
                        }
                    }
                } else {
                    for (SplitSetter setter : splitSetterList)
                        if (!setter.isFix() && !setter.isPaid()) {
                            setter.setSplitAmt(Double.parseDouble(decimalFormat.format(splitAmt)));
                            updateSplit(setter);
                        }
                }

                // Adding stops at 50 shares.
                if (splitSetterList.size() == 50)
                    btnAddUser.setEnabled(false);

                if (splitSetterList.size() > 2)
                    btnRemoveUser.setEnabled(true);

                // The new share is saved last; the passes above may already have saved it through
                // updateSplit.
                insertSplitItem(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT);
                splitAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list also counts as all paid.
     */
    private boolean isAllPaid() {
        for (SplitSetter setter : splitSetterList) {
            if (!setter.isPaid())
                return false;
        }
        return true;
    }

    /**
     * Saves the chosen share, then opens the tip or the payment screen for it with its amount and
     * id. Last tells that screen whether exactly one share is unpaid, which is this share when it
     * is itself unpaid.
     */
    public void callNextFragment(String type, SplitSetter splitSetter) {
        int count = 0;
        boolean lastItem;
        updateSplit(splitSetter);
        for (SplitSetter setter : splitSetterList) {
            if (!setter.isPaid())
                count++;
        }
        lastItem = (count == 1) ? true : false;
        if (type.equalsIgnoreCase("tip")) {
            DetailsSplitFragment detailsSplitFragment = new DetailsSplitFragment();
            Bundle bundle = new Bundle();
            // The tip screen receives the share amount under tipAmt, together with the current
            // open amount.
            bundle.putDouble("tipAmt", splitSetter.getSplitAmt());
            bundle.putInt("id", splitSetter.getId());
            bundle.putDouble("remaining", remainingAmt);
            bundle.putBoolean("Last", lastItem);
            detailsSplitFragment.setArguments(bundle);
            callFragment("DetailsSplitting", detailsSplitFragment);
        } else {
            PaymentSplitFragment paymentSplitFragment = new PaymentSplitFragment();
            Bundle bundle = new Bundle();
            bundle.putDouble("total", splitSetter.getSplitAmt());
            bundle.putInt("id", splitSetter.getId());
            bundle.putBoolean("Last", lastItem);
            // The whole-sale mode is passed once; clearing payMode stops initUI from reopening
            // payment when this view is rebuilt.
            bundle.putInt("mode", payMode);
            payMode = 0;
            paymentSplitFragment.setArguments(bundle);
            callFragment("PaymentSplitting", paymentSplitFragment);
        }
    }

    /**
     * Saves one share through SPLIT_EDIT, the same path new shares take.
     */
    public void updateSplit(SplitSetter setter) {
        databaseHelper.insertData(setter, DatabaseHelper.ModelType.SPLIT_EDIT);
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        // A null or empty reply changes nothing.
        if (result == null || result.equalsIgnoreCase("")) {
        } else {
            JSONObject response = new JSONObject(result);
            if (response.optString("status").equalsIgnoreCase("true")) {
                // device_mapped 1 ends the session through LogoutSession with the server's message
                // instead of storing the order.
                if(response.has("device_mapped") && response.optString("device_mapped").equals("1")){
                    new LogoutSession(getActivity(),response.optString("respMsg"));
                }else {
                    TransactionItemSetter txn = splitActivity.getTransactionItemSetter();
                    // order_id must parse as an int; a missing value gives an empty string, which
                    // throws out of this method.
                    int orderNo = Integer.parseInt(response.optString("order_id"));
                    txn.setOrderNo(orderNo);
                    txn.setSynced(true);
                    // The order is marked synced and the current paid amount is reset to 0.00
                    // before the transaction is saved.
                    txn.setCurrentPaidAmt("0.00");
                    databaseHelper.insertData(txn, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
                }
            } else if (response.optString("status").equalsIgnoreCase("true")) {
                Toast.makeText(getActivity(), "" + response.optString("errorMsg"), Toast.LENGTH_SHORT).show();
            } else {
                // Any other status shows the server's respMsg.
                Toast.makeText(getActivity(), "" + response.optString("respMsg"), Toast.LENGTH_SHORT).show();

            }
        }
    }
}
