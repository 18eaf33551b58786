/*
 * Binds past transactions to list rows for HistoryActivity. Each row shows the time, the paid
 * amount formatted with the activity's DecimalFormat, the transaction number and a payment-type
 * label. The label comes from the split flags or, for unsplit transactions, from a switch on the
 * transaction mode in updateMode. The email and print icons call back into the activity with the
 * row's transaction. An exception while binding is caught and shown in an error dialog, and a row
 * view is still returned.
 */
package com.nz.appos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nz.appos.R;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.HistoryActivity;
import com.nz.appos.utils.EDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter{
    HistoryActivity historyActivity;
    ArrayList<TransactionItemSetter> historyList;
    DecimalFormat decimalFormat;
    /**
     * These two fields hold the row being bound by the latest getView call. updateMode writes its
     * label through this viewHolder field.
     */
    TransactionItemSetter transactionItemSetter;
    ViewHolder viewHolder;

    public HistoryAdapter(HistoryActivity historyActivity, ArrayList<TransactionItemSetter> historyList) {
        this.historyActivity = historyActivity;
        this.historyList = historyList;
        // The formatter is taken from the activity once, so amounts follow the activity's pattern.
        // For example, if that pattern were "0.00", a paid amount of 12.5 would show as "$12.50".
        this.decimalFormat = historyActivity.decimalFormat;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        try {
            viewHolder = null;
            transactionItemSetter = historyList.get(position);
            // A new row gets a holder built and stored as its view tag. A recycled row reuses its
            // tag, and one whose tag is null gets a holder built, so viewHolder is set before the
            // fields below are filled.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false);

                viewHolder = new ViewHolder();
                updateView(convertView, viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    updateView(convertView, viewHolder);
                    convertView.setTag(viewHolder);
                }
            }
            viewHolder.tv_date_time.setText(transactionItemSetter.getTime());
            viewHolder.tv_total.setText("$" + decimalFormat.format(transactionItemSetter.getPaidAmount()));

            viewHolder.tv_inv_no.setText("" + transactionItemSetter.getTransactionNo());
            // A split transaction shows "SPLIT" once done and "SPLIT-INCOMPLETE" otherwise,
            // whatever its mode. Others get their label from updateMode.
            if (!transactionItemSetter.isSplitPerformed()) {
                updateMode(viewHolder.tv_type, transactionItemSetter);
            } else {
                if (transactionItemSetter.isTransactionDone()) {
                    viewHolder.tv_type.setText("SPLIT");
                } else {
                    viewHolder.tv_type.setText("SPLIT-INCOMPLETE");
                }
            }
            // The listeners are replaced on every bind, so a recycled row acts on the position it
            // now shows, not the one it showed before.
            viewHolder.imgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    historyActivity.composeReceipt(historyList.get(position));
                }
            });
            viewHolder.imgPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    historyActivity.printing(historyList.get(position));
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            // The error dialog shows the exception's class name, its message and its top stack
            // frame.
            EDialog dialog = new EDialog(historyActivity);
            dialog.ErrorDialog("Something went wrong", "Error Information\n" + err.getClass().getSimpleName() + "\n" + err.getMessage() + "\n" + err.getStackTrace()[0], "OK");
            // A row is inflated only when none was passed in. A recycled view is returned as it
            // is, keeping any text it held before.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false);


            }
        }
        return convertView;
    }

    /**
     * Looks up a row's child views once per holder. The results live in the holder tagged onto the
     * view.
     */
    private void updateView(View view, ViewHolder viewHolder) {
        viewHolder.tv_date_time = view.findViewById(R.id.tv_date_time);
        viewHolder.tv_total = view.findViewById(R.id.tv_total);
        viewHolder.tv_type = view.findViewById(R.id.tv_type);
        viewHolder.imgEmail =  view.findViewById(R.id.imgEmail);
        viewHolder.imgPrint =  view.findViewById(R.id.imgPrint);
        viewHolder.tv_inv_no = (TextView) view.findViewById(R.id.tv_inv_no);
    }

    private void updateMode(TextView tv_type, TransactionItemSetter transactionItemSetter) {
        // Mode 1 is refined by status: a status equal to "CANCELLED" in any case shows
        // "CANCELLED". A status containing "DECLINED" shows "DECLINED", but the match is
        // case-sensitive, so "card DECLINED" matches while "declined" shows "SMARTPAY-TERMINAL". A
        // null status also shows "SMARTPAY-TERMINAL". Any mode not listed falls back to the app
        // title string.
        switch (transactionItemSetter.getTransactionMode()) {
            case 1: {
                if (transactionItemSetter.getTransactionStatus() != null) {
                    if (transactionItemSetter.getTransactionStatus().equalsIgnoreCase("CANCELLED")) {
                        viewHolder.tv_type.setText("CANCELLED");
                    } else {
                        if (transactionItemSetter.getTransactionStatus().contains("DECLINED")) {
                            viewHolder.tv_type.setText("DECLINED");
                        } else {
                            viewHolder.tv_type.setText("SMARTPAY-TERMINAL");
                        }
                    }
                } else {
                    viewHolder.tv_type.setText("SMARTPAY-TERMINAL");
                }

            }
            break;
            case 2:
                viewHolder.tv_type.setText("CASH");
                break;
            case 3:
                viewHolder.tv_type.setText("EMAIL");
                break;
            case 4:
                viewHolder.tv_type.setText("PRINT");
                break;
            case 11:
                viewHolder.tv_type.setText("SMARTPAY-QR");
                break;
            case 20:
                viewHolder.tv_type.setText("Paytm");
                break;
            case 12:
                viewHolder.tv_type.setText("MINT PAYMENTS");
                break;
            default:
                viewHolder.tv_type.setText(historyActivity.getString(R.string.myposmate_title));
                break;
        }
    }

    /**
     * Holder stored in each row's tag; its fields are filled by updateView.
     */
    public class ViewHolder {
        TextView tv_date_time, tv_total, tv_type, tv_inv_no;
        ImageView imgEmail, imgPrint;
    }
}
