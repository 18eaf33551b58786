package com.nz.appos.posmode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.interfaces.TenderCallback;
import com.nz.appos.root.MainApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Cash tender: shows the amount due, takes the amount the customer hands over and shows the change.
 * A tender below the amount due is refused. Otherwise the intent gets Received_Amt and Change_Amt
 * (doubles) and goes back through TenderCallback.showDialog, which records the payment.
 */
public class TenderDialog extends DialogFragment {

    private TenderCallback tenderCallback;
    private double tenderAmt;
    private int mode;
    private Intent intent;
    private DecimalFormat decimalFormat;
    private EditText edReceived;

    public void setTenderCallback(TenderCallback tenderCallback) {
        this.tenderCallback = tenderCallback;
    }

    public void setTenderAmt(double tenderAmt) {
        this.tenderAmt = tenderAmt;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        decimalFormat = ((MainApplication) getActivity().getApplicationContext()).getDecimalFormat();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tender, null);
        ((TextView) view.findViewById(R.id.tvDue)).setText(getString(R.string.tender_due, decimalFormat.format(tenderAmt)));
        final TextView tvChange = view.findViewById(R.id.tvChange);
        edReceived = view.findViewById(R.id.edReceived);
        edReceived.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvChange.setText(getString(R.string.tender_change, decimalFormat.format(Math.max(change(), 0))));
            }
        });
        edReceived.setText(BigDecimal.valueOf(Math.round(tenderAmt * 100)).movePointLeft(2).toPlainString());
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tender_title).setView(view)
                .setPositiveButton(R.string.OK, null).setNegativeButton(R.string.cancel, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, not on the builder, so that a refused tender leaves the dialog open.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tender();
            }
        });
    }

    /** Amount received less the amount due, in whole cents; negative when short. */
    private double change() {
        String text = edReceived.getText().toString().trim();
        double received = text.isEmpty() || text.equals(".") ? 0 : Double.parseDouble(text);
        return (Math.round(received * 100) - Math.round(tenderAmt * 100)) / 100.0;
    }

    private void tender() {
        double change = change();
        if (change < 0) {
            edReceived.setError(getString(R.string.tender_short));
            return;
        }
        intent.putExtra("TRANS_MODE", mode);
        intent.putExtra("Received_Amt", tenderAmt + change);
        intent.putExtra("Change_Amt", change);
        dismiss();
        tenderCallback.showDialog(getString(R.string.payment_successful), getString(R.string.tender_change, decimalFormat.format(change)),
                getString(R.string.customer_receipt), intent);
    }
}
