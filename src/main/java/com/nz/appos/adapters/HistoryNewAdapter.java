/*
 * RecyclerView form of the transaction history list for HistoryActivity. Each holder looks up its
 * views once when created. onBindViewHolder fills the date, paid amount, transaction number and
 * type label, then rewires the email and print icons to pass this row's transaction back to the
 * activity. Unlike HistoryAdapter, it shows the date rather than the time. An unsplit
 * transaction's label is whatever text getTxnModeValue returns.
 */
package com.nz.appos.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.root.HistoryActivity;
import com.nz.appos.utils.EDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryNewAdapter extends RecyclerView.Adapter<HistoryNewAdapter.ViewHolder> {
    HistoryActivity historyActivity;
    ArrayList<TransactionItemSetter> historyList;
    DecimalFormat decimalFormat;
    /**
     * Holds the transaction bound most recently; it is reassigned at the start of each bind.
     */
    TransactionItemSetter transactionItemSetter;

    public HistoryNewAdapter(HistoryActivity historyActivity, ArrayList<TransactionItemSetter> historyList) {
        this.historyActivity = historyActivity;
        this.historyList = historyList;
        this.decimalFormat = historyActivity.decimalFormat;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached, so its layout params come from
        // the RecyclerView, which attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        try {
            transactionItemSetter = historyList.get(position);
            viewHolder.tv_date_time.setText(transactionItemSetter.getDate());
            viewHolder.tv_total.setText("$" + decimalFormat.format(transactionItemSetter.getPaidAmount()));

            viewHolder.tv_inv_no.setText("" + transactionItemSetter.getTransactionNo());
            // A split row shows "SPLIT" or "SPLIT-INCOMPLETE" depending on completion. The mode
            // text is logged under the "OFFLINE" tag in both branches.
            if (!transactionItemSetter.isSplitPerformed()) {
                viewHolder.tv_type.setText(transactionItemSetter.getTxnModeValue());
                Log.v("OFFLINE", "No " + transactionItemSetter.getTxnModeValue());
            } else {
                Log.v("OFFLINE", "YES " + transactionItemSetter.getTxnModeValue());
                if (transactionItemSetter.isTransactionDone()) {
                    viewHolder.tv_type.setText("SPLIT");
                } else {
                    viewHolder.tv_type.setText("SPLIT-INCOMPLETE");
                }
            }
            // The click handlers capture the bound position and look the transaction up in
            // historyList at click time.
            viewHolder.imgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyActivity.composeReceipt(historyList.get(position));
                }
            });
            viewHolder.imgPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyActivity.printing(historyList.get(position));
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            EDialog dialog = new EDialog(historyActivity);
            dialog.ErrorDialog("Something went wrong", "Error Information\n" + err.getClass().getSimpleName() + "\n" + err.getMessage() + "\n" + err.getStackTrace()[0], "OK");

        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }


    /**
     * Row holder whose child views are looked up once, when onCreateViewHolder builds it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date_time, tv_total, tv_type, tv_inv_no;
        ImageView imgEmail, imgPrint;

        public ViewHolder(View convertView) {
            super(convertView);

            tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
            tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            imgEmail = (ImageView) convertView.findViewById(R.id.imgEmail);
            imgPrint = (ImageView) convertView.findViewById(R.id.imgPrint);
            tv_inv_no = (TextView) convertView.findViewById(R.id.tv_inv_no);

        }
    }
}
