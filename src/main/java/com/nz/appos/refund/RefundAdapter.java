/*
 * Feeds refund log rows to a list view, turning each RefundLogSetter into one refund_log row. A
 * row shows the time, invoice number, comment and amount, plus a status and type label chosen by
 * payment option. The email and print icons send the row's entry to
 * RefundLogActivity.getInvoiceItem, with true for email and false for print. View holders are
 * cached in row tags, so recycled rows skip findViewById. Any binding error shows an error dialog
 * instead of failing the list.
 */
package com.nz.appos.refund;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nz.appos.R;
import com.nz.appos.utils.EDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RefundAdapter extends BaseAdapter {
    DecimalFormat decimalFormat;
    /**
     * Shared field overwritten on every getView call and every click, so it holds whichever row
     * was last bound or clicked.
     */
    RefundLogSetter refundLogSetter;
    ArrayList<RefundLogSetter> refundList;
    RefundLogActivity refundActivity;
    ViewHolder viewHolder;

    public RefundAdapter(RefundLogActivity refundLogActivity, ArrayList<RefundLogSetter> refundList) {
        this.refundActivity = refundLogActivity;
        this.refundList = refundList;
        decimalFormat = refundActivity.decimalFormat;
    }


    @Override
    public int getCount() {
        return refundList.size();
    }

    @Override
    public Object getItem(int i) {
        return refundList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View convertview, ViewGroup viewGroup) {
        try {
            viewHolder = null;

            refundLogSetter = refundList.get(i);

            // A new row is inflated without attaching it to the parent; its holder is built once
            // and stored in the tag.
            if (convertview == null) {
                convertview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.refund_log, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_date_time = convertview.findViewById(R.id.tv_date_time);
                viewHolder.tv_total = convertview.findViewById(R.id.tv_total);
                viewHolder.tv_type = convertview.findViewById(R.id.tv_type);
                viewHolder.tv_comment = convertview.findViewById(R.id.tv_comment);
                viewHolder.tv_status = convertview.findViewById(R.id.tv_status);
                viewHolder.tv_inv_no = convertview.findViewById(R.id.tv_inv_no);
                viewHolder.imgEmail = convertview.findViewById(R.id.imgEmail);
                viewHolder.imgPrint = convertview.findViewById(R.id.imgPrint);
                convertview.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertview.getTag();
                // A recycled view that carries no holder tag gets one built and stored, just as a
                // new row does.
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    viewHolder.tv_date_time = convertview.findViewById(R.id.tv_date_time);
                    viewHolder.tv_total = convertview.findViewById(R.id.tv_total);
                    viewHolder.tv_type = convertview.findViewById(R.id.tv_type);
                    viewHolder.tv_comment = convertview.findViewById(R.id.tv_comment);
                    viewHolder.tv_status = convertview.findViewById(R.id.tv_status);
                    viewHolder.tv_inv_no = convertview.findViewById(R.id.tv_inv_no);
                    viewHolder.imgEmail = convertview.findViewById(R.id.imgEmail);
                    viewHolder.imgPrint = convertview.findViewById(R.id.imgPrint);
                    convertview.setTag(viewHolder);
                }
            }

            viewHolder.tv_date_time.setText(refundLogSetter.getTime());
            // Concatenating with "" makes the value a String, so setText shows it as text whatever
            // type the getter returns.
            viewHolder.tv_inv_no.setText(refundLogSetter.getInvoiceNo()+"");
            viewHolder.tv_comment.setText(refundLogSetter.getRefundComment());
            viewHolder.tv_total.setText(refundLogSetter.getRefundAmt());


            // The payment option is stored as a string; "2", for example, becomes 2 and gives
            // REFUNDED and CASH. Numbers outside 1–5 change neither label, so a recycled row keeps
            // the previous row's text. A non-numeric value throws and goes to the catch below.
            switch (Integer.parseInt(refundLogSetter.getPaymentOption())){
                case 1:
                    viewHolder.tv_status.setText("REFUNDED");
                    viewHolder.tv_type.setText("SMARTPAY CARD");
                    break;
                case 2:
                    viewHolder.tv_status.setText("REFUNDED");
                    viewHolder.tv_type.setText("CASH");
                    break;
                case 3:
                    viewHolder.tv_status.setText("REFUNDED");
                    viewHolder.tv_type.setText("QR SMARTPAY");
                    break;

                case 4:
                    viewHolder.tv_status.setText("REFUNDED");
                    viewHolder.tv_type.setText("MINT CARD");
                    break;

                case 5:
                    viewHolder.tv_status.setText("REFUNDED");
                    viewHolder.tv_type.setText(refundActivity.getString(R.string.myposmate_title));
                    break;
            }

            viewHolder.imgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads row i, captured when the row was bound, so the click uses that row's
                    // entry rather than the shared field's last value.
                    refundLogSetter = refundList.get(i);
                    refundActivity.getInvoiceItem(refundLogSetter, true);

                }
            });

            viewHolder.imgPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refundLogSetter = refundList.get(i);
                    refundActivity.getInvoiceItem(refundLogSetter, false);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // The dialog shows the exception's class name, its message and the first stack frame.
            new EDialog(refundActivity).ErrorDialog("Something went wrong",
                    "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
            // getView must return a view, so when none was inflated yet a history_item layout is
            // returned; an existing view comes back as it is.
            if (convertview == null) {
                convertview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false);

            }
        }

        return convertview;

    }

    /**
     * Holds a row's looked-up views so rebinding a recycled row only sets text and listeners.
     */
    public class ViewHolder {
        TextView tv_total, tv_inv_no, tv_status, tv_date_time, tv_type, tv_comment;
        ImageView imgEmail, imgPrint;

    }
}
