/*
 * Shows one split-bill user's share with the tip added, and starts payment of it by cash, card or
 * QR, or hands it on unpaid. onCreateView reads total, tip, id and mode from the arguments, fills
 * the screen and, when a mode is preset, clicks the matching button itself. onClick gives the
 * split data to SplitActivity, stores the chosen mode on this user's split row through
 * insertSplitItem, then starts the payment. Cash goes through a TenderDialog whose result pop-up
 * is built in showDialog, card through a paired terminal or a Mint reader, and QR through one of
 * three setups chosen in preferences. A missing setup value stops the payment with a toast.
 */
package com.nz.appos.split;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.interfaces.TenderCallback;
import com.nz.appos.mint.MintPayments;
import com.nz.appos.mint.MintReaderSetup;
import com.nz.appos.posmode.TenderDialog;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lets one user of a split bill pay their share by cash, card or QR.
 */
public class PaymentSplitFragment extends Fragment implements View.OnClickListener, TenderCallback {

    private View view;
    private Button btCash, btCard, btQr;
    /**
     * After onCreateView, total holds the share plus the tip. onClick subtracts the tip again
     * wherever the bare share is needed.
     */
    private double total = 0.0, tip = 0.0;
    private Preferences mPreferences;
    private DecimalFormat decimalFormat;
    /**
     * Zero-based index of this split user. It is shown as one higher and used as the row id in the
     * split table.
     */
    private int id = 0;
    /**
     * Kept as a field so onActivityResult can resume the reader check after Bluetooth is turned
     * on. onDestroy clears it.
     */
    MintReaderSetup mintReaderSetup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.splitting_bills, container, false);
        total = getArguments().getDouble("total", 0);
        tip = getArguments().getDouble("tip", 0);
        id = getArguments().getInt("id");
        // Example: total 20.00 and tip 2.00 give 22.00. That sum is shown on screen, sent as TOTAL
        // and charged, while the bundle gets Total 20.00 and Tip 2.00.
        total += tip;
        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        decimalFormat = mainApplication.getDecimalFormat();
        mPreferences = new Preferences().getInstance(getActivity());
        initUI();
        initListener();
        // A sale paid whole by one mode goes straight on with that mode's button; SHARE (3) and
        // PRINT (4) with none.
        int mode = getArguments().getInt("mode");
        // Mode 2 picks cash, 1 or 12 card, and 3 or 4 the root view. The root view has none of the
        // three button ids, so onClick takes its default branch. Any other non-zero mode picks QR,
        // and 0 leaves the user to choose.
        final View button = mode == 2 ? btCash : mode == 1 || mode == 12 ? btCard : mode == 3 || mode == 4 ? view : mode != 0 ? btQr : null;
        if (button != null) {
            // The click is queued rather than made directly, so it runs after onCreateView has
            // returned the view.
            view.post(new Runnable() {
                @Override
                public void run() {
                    onClick(button);
                }
            });
        }
        return view;
    }

    /**
     * to initialize the views in splitting order fragment.
     */
    private void initUI() {
        btCash = (Button) view.findViewById(R.id.btCash);
        btCard = (Button) view.findViewById(R.id.btCard);
        btQr = (Button) view.findViewById(R.id.btQr);

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        String amountText = "$" + decimalFormat.format(total);
        txtAmount.setText(amountText);

        TextView txtUser = (TextView) view.findViewById(R.id.txtUser);
        // Shown one-based, so id 0 reads as User: 1.
        txtUser.setText("User: " + (id + 1));

    }

    /**
     * to initialize the listener for the views in splitting order fragment.
     */
    private void initListener() {
        btCash.setOnClickListener(this);
        btCard.setOnClickListener(this);
        btQr.setOnClickListener(this);
    }

    /**
     * Onclick handling.
     */
    @Override
    public void onClick(View v) {
        // Hand the split data to the activity, then start the chosen payment mode
        // and store that mode on the split item.
        final Bundle bundle = new Bundle();

        // The bundle carries the share without the tip; the intent built below carries the total
        // with the tip.
        bundle.putDouble("Total", (total - tip));
        bundle.putDouble("Tip", tip);
        bundle.putInt("id", id);
        bundle.putString("TRANSACTION_RESULT", "UNPAID");
        bundle.putBoolean("Last", getArguments().getBoolean("Last"));
        ((SplitActivity) getActivity()).setData(bundle);
        final Intent intent = new Intent();
        intent.putExtra("TIP", tip);
        intent.putExtra("TOTAL", total);
        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
        intent.putExtra("RECEIPT_DATA", "");
        intent.putExtra("Last", getArguments().getBoolean("Last"));
        int selected_mode;
        // Each payment branch checks its setup and records the mode with insertSplitItem before
        // handing control to the activity or a dialog. A failed setup check records nothing.
        switch (v.getId()) {
            case R.id.btCash:
                //Round off the cash amount to 10 cents
                double tempTotal = total;
                // Example: 12.36 gives "12.40", which differs from the formatted total, so
                // ROUND_OFF is set and 12.40 is tendered. 12.30 gives "12.30", which matches, so
                // ROUND_OFF is left empty.
                String roundOffAmt = isRoundOffRequired(tempTotal);
                if (!roundOffAmt.equalsIgnoreCase("" + decimalFormat.format(tempTotal))) {
                    //Round-off required
                    intent.putExtra("ROUND_OFF", roundOffAmt);
                    tempTotal = Double.parseDouble(roundOffAmt);
                    ((SplitActivity) getActivity()).getData().putString("ROUND_OFF", "" + tempTotal);
                } else {
                    //Round-off is not required
                    intent.putExtra("ROUND_OFF", "");
                }
                // The dialog gets this fragment as its callback, the rounded amount, cash mode 2
                // and the intent it hands back.
                TenderDialog tenderDialog = new TenderDialog();
                tenderDialog.setTenderCallback(this);
                tenderDialog.setTenderAmt(tempTotal);
                tenderDialog.setMode(2);
                tenderDialog.setIntent(intent);
                tenderDialog.show(getFragmentManager(), "Tender");
                // The cash mode is stored as soon as the tender dialog opens, before any amount is
                // taken.
                insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 2);
                break;

            case R.id.btCard:
                intent.putExtra("Received_Amt", total);
                // An unset eftpos_mode reads as 0 and is treated as 1. Any value other than 1 goes
                // through the Mint reader path.
                selected_mode = mPreferences.getInt("eftpos_mode");
                selected_mode = (selected_mode == 0) ? 1 : selected_mode;
                if (selected_mode == 1) {
                    // Mode 1 needs a stored PAIR_CODE. Without one, the user only sees a toast and
                    // no mode is stored.
                    if (mPreferences.getString("PAIR_CODE").equals("")) {
                        Toast
                                .makeText(getActivity(), "Please ensure your card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                        Log.v("PAY_QR", "Posmate setup dialog Mode");
                    } else {
                        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANS_MODE", "1");
                        insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 1);
                        ((SplitActivity) getActivity()).CompletePurchase(intent);
                    }
                } else {
                    // The Mint path needs a stored MINT_AUTH. The payment itself starts only after
                    // checkMintStatus reports a connected reader.
                    if (mPreferences.getString("MINT_AUTH").equals("")) {
                        Toast
                                .makeText(getActivity(), "Please ensure your Card payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_LONG).show();
                    } else {
                        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_MODE", "12");
                        insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 12);
                        checkMintStatus(intent);
                    }
                }
                break;

            case R.id.btQr:
                // The QR button stays disabled for two seconds, so a quick second tap cannot start
                // a second QR payment. This also applies to the automatic click from onCreateView.
                preventTwoClick(btQr);
                intent.putExtra("Received_Amt", total);
                // An unset wallet_mode reads as 0 and is treated as 11. Only 11, 13 and 20 start
                // anything; any other value only logs.
                selected_mode = mPreferences.getInt("wallet_mode");
                Log.v("PAY_QR", "Selected Mode" + selected_mode);
                selected_mode = (selected_mode == 0) ? 11 : selected_mode;
                if (selected_mode == 11) {
                    if (mPreferences.getString("PAIR_CODE").equals("")) {
                        Toast
                                .makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                        Log.v("PAY_QR", "Posmate setup dialog Mode");
                    } else {
                        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_RESULT", "UNPAID");
                        bundle.putInt("TRANS_MODE", 11);
                        intent.putExtra("TRANS_MODE", 11);
                        insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 11);
                        ((SplitActivity) getActivity()).CompletePurchase(intent);
                    }
                } else if (selected_mode == 13) {
                    // Mode 13 needs both MERCHANT_ID and CONFIG_ID to be non-empty.
                    if (mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("")
                            || mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")) {
                        Toast
                                .makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                        Log.v("PAY_QR", "Posmate setup dialog Mode");
                    } else {
                        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_RESULT", "UNPAID");
                        bundle.putInt("TRANSACTION_MODE", 13);
                        intent.putExtra("TRANSACTION_MODE", 13);
                        insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 13);
                        ((SplitActivity) getActivity()).callDraleroExternalMyPOSMate(intent);
                    }
                } else if (selected_mode == 20) {
                    Log.v("PAY_QR", "Inside case" + selected_mode);
                    // Mode 20 needs all four of these preference entries to be non-empty before
                    // callPaytmQR runs.
                    if (mPreferences.getString("Paytm Merchant Id").equalsIgnoreCase("")
                            || mPreferences.getString("Checkhashsum").equalsIgnoreCase("")
                            || mPreferences.getString("VPA / Upi id").equalsIgnoreCase("")
                            || mPreferences.getString("Payee Name").equalsIgnoreCase("")) {
                        Toast
                                .makeText(getActivity(), "Please ensure your QR payments terminal is setup, and connected via the Payment Setup screen", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        intent.putExtra("TRANSACTION_RESULT", "UNPAID");
                        bundle.putString("TRANSACTION_RESULT", "UNPAID");
                        Log.v("PAY_QR", "inside else20");
                        bundle.putInt("TRANS_MODE", 20);
                        intent.putExtra("TRANS_MODE", 20);
                        insertSplitItem(id, DatabaseHelper.ModelType.SPLIT_EDIT, 20);
                        ((SplitActivity) getActivity()).callPaytmQR(intent);
                    }
                }
                break;
            // Reached by the root view clicked for modes 3 and 4. The original mode number goes on
            // to performTransactionResult.
            default:
                // SHARE and PRINT: no payment, the invoice is handed on unpaid.
                ((SplitActivity) getActivity()).performTransactionResult(getArguments().getInt("mode"), intent);
                break;


        }
    }

    /**
     * Prevent user double click within 2 seconds.
     *
     * @param btQr
     */
    private void preventTwoClick(final View btQr) {
        // The same view is disabled and re-enabled by a task posted to it, so the block ends on
        // its own after 2000 ms.
        btQr.setEnabled(false);
        btQr.postDelayed(new Runnable() {
            @Override
            public void run() {
                btQr.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Rounds the formatted amount to ten cents and returns it as a string with the same whole
     * part. The formatted text must hold a dot and at least two digits after it. A second decimal
     * of 6 or more rounds the first decimal up; 5 or less drops it. Example: 12.36 gives 12.40,
     * 12.35 gives 12.30, and 9.96 carries to 10.00.
     */
    private String isRoundOffRequired(double totalCost) {
        String amt = decimalFormat.format(totalCost);
        String[] parts = amt.split("\\.");
        if (parts != null) {
            String decimalPoint[] = {"" + parts[1].charAt(0), "" + parts[1].charAt(1)};
            int firstDecimal = Integer.parseInt(decimalPoint[0]), secDecimal = 0;
            if (Integer.parseInt(decimalPoint[1]) >= 6) {
                //Round-up
                firstDecimal = firstDecimal + 1;
            }
            // The first decimal can reach 10 only by rounding up from 9. The carry then adds one
            // to the whole part, and the decimals become 00.
            if (firstDecimal == 10) {
                firstDecimal = 0;
                int finalAmt = Integer.parseInt(parts[0]) + 1;
                amt = finalAmt + "." + firstDecimal + secDecimal;
            } else {
                amt = parts[0] + "." + firstDecimal + secDecimal;
            }
        }
        return amt;
    }

    /**
     * To store the chosen transaction mode on the split item
     *
     * @param id
     * @param key
     * @param mode
     */
    private void insertSplitItem(int id, DatabaseHelper.ModelType key, int mode) {
        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        // The split row is looked up by id within this invoice. If none exists, no mode is stored
        // and nothing is inserted.
        ArrayList<SplitSetter> arrayList = (ArrayList<SplitSetter>) mainApplication.getDatabaseHelper().getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "id=? AND transaction_no=?", new String[]{id + "", ((SplitActivity) getActivity()).getInvoiceNo()}, null, null, null, null);
        if (arrayList != null && arrayList.size() > 0) {
            arrayList.get(0).setTransactionMode(mode + "");
            mainApplication.getDatabaseHelper().insertData(arrayList.get(0), key);
        }
        // The rows are read again only to log the stored mode, as a check that the write took
        // effect.
        arrayList = (ArrayList<SplitSetter>) mainApplication.getDatabaseHelper().getData(DatabaseHelper.ModelType.SPLIT_DATA, null, "id=? AND transaction_no=?", new String[]{id + "", ((SplitActivity) getActivity()).getInvoiceNo()}, null, null, null, null);
        for (int i = 0; i < arrayList.size(); i++) {
            Log.v("PAY_QR", "SAVE" + arrayList.get(i).getTransactionMode());
        }
    }

    @Override
    public void triggerPaymentMethod(Intent intent) {

    }

    /**
     * To show the transaction result pop-up for a cash payment.
     *
     * @param titleText : dialog title
     * @param desc      : dialog body
     * @param subDesc   : extra text shown when a receipt can be chosen
     * @param intent    : transaction data, or null when only an OK button is needed
     */
    @Override
    public void showDialog(String titleText, String desc, String subDesc, final Intent intent) {
        // The activity data is marked PAID with mode 2 before the pop-up is built, so the result
        // stands even if building the dialog fails.
        try {
            ((SplitActivity) getActivity()).getData().putString("TRANSACTION_RESULT", "PAID");
            ((SplitActivity) getActivity()).getData().putString("TRANSACTION_MODE", "2");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be cancelled, so it closes only through one of its buttons, each
            // of which reports the result first.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.switch_mode_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            TextView
                tv_ok = (TextView) dialog.findViewById(R.id.switchtv),
                tv_cancel = (TextView) dialog.findViewById(R.id.cancel),
                title = (TextView) dialog.findViewById(R.id.title),
                sub_title = (TextView) dialog.findViewById(R.id.dialogBody),
                tv_sub_part = (TextView)dialog.findViewById(R.id.tv_sub_part);
            // With an intent, the pop-up asks YES or NO about a receipt. Without one, only a
            // single OK is shown and the YES button is hidden.
            if (intent != null) {
                tv_sub_part.setVisibility(View.VISIBLE);
                tv_ok.setText(getString(R.string.YES));
                tv_cancel.setText(getString(R.string.NO));
            } else {
                dialog.findViewById(R.id.view2).setVisibility(View.GONE);
                tv_cancel.setText(getString(R.string.OK));
                tv_ok.setVisibility(View.GONE);
            }
            title.setText(titleText);
            sub_title.setText(desc);
            tv_sub_part.setText(subDesc);
            tv_cancel
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The intent can be null here in the OK-only case. It is then passed
                            // on to performTransactionResult as null.
                            if (intent != null)
                                intent.putExtra("RECEIPT", false);
                            ((SplitActivity) getActivity()).performTransactionResult(2, intent);
                            dialog.dismiss();
                        }

                    });


            tv_ok
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // This button is visible only when an intent was given, so the intent
                            // is not null here.
                            intent.putExtra("RECEIPT", true);
                            ((SplitActivity) getActivity()).performTransactionResult(2, intent);
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // The error pop-up shows the exception class, its message and the first stack frame.
            new EDialog(getActivity()).ErrorDialog(
                    "Something went wrong", "Error Information\n"
                            + e.getClass().getSimpleName() + "\n"
                            + e.getMessage() + "\n" + e.getStackTrace()[0]
                    , "OK");
        }
    }

    /*
     * Re-checks the Bluetooth settings for the Mint reader once the user has enabled Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an approved Bluetooth-enable request for the Mint reader is handled. The null check
        // covers a result that arrives after onDestroy has cleared the reader setup.
        if (requestCode == MintPayments.MINT_BLUETOOTH_REQUEST) {
            if (resultCode == SplitActivity.RESULT_OK) {
                if (mintReaderSetup != null)
                    mintReaderSetup.checkBluetoothSettings(BluetoothAdapter
                            .getDefaultAdapter());
            }
        }
    }

    /*
     * Check  Mint ,is configured  / already setup with readers or not
     */
    private void checkMintStatus(final Intent intent) {

        // The callbacks close over the intent built in onClick. A connected reader passes it on to
        // callMintPayment.
        mintReaderSetup = new MintReaderSetup(getActivity(), new MintReaderSetup.ReaderCallback() {
            @Override
            public void onReaderConnection() {
                ((SplitActivity) getActivity()).callMintPayment(intent);
            }

            @Override
            public void onStartBleSettings() {
                // The request is started from the fragment, so its result comes back to this
                // fragment's onActivityResult under MINT_BLUETOOTH_REQUEST.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, MintPayments.MINT_BLUETOOTH_REQUEST);
            }
        }, getFragmentManager());

        mintReaderSetup.checkMintStatus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes onActivityResult skip the Bluetooth re-check once the
        // fragment is gone.
        mintReaderSetup = null;
    }


}
