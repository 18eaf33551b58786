/*
 * Lists stored invoices in a dialog, and each row shows the transaction number and reference.
 * Tapping a name passes that transaction to posFragment.restoreStoredInvoice and dismisses the
 * dialog given to the constructor. Tapping the remove icon asks for confirmation, then deletes the
 * transaction and a matching invoice item through posFragment.databaseHelper and drops the entry
 * from itemSetters. itemSetters is the caller's list, held by reference.
 */
package com.nz.appos.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.posmode.TaxPosFragment;

import java.util.ArrayList;

public class StoredInvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    TaxPosFragment posFragment;
    ArrayList<TransactionItemSetter> itemSetters;
    AlertDialog dialog;

    public StoredInvoiceAdapter(TaxPosFragment posFragment, ArrayList<TransactionItemSetter> transactionItemSetters, AlertDialog paymentDialog) {
        this.posFragment = posFragment;
        // The context comes from the fragment's activity and is later used to build the
        // confirmation dialog, so the fragment must be attached when this adapter is created.
        this.context = posFragment.getActivity();
        this.itemSetters = transactionItemSetters;
        this.dialog = paymentDialog;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_payment_items, null);
        return new ItemViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        TransactionItemSetter setter = itemSetters.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.tvName.setText(setter.getTransactionNo() + " - " + setter.getReference());
        itemHolder.imgRemove.setVisibility(View.VISIBLE);

        itemHolder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; removing an entry calls
                // notifyDataSetChanged, which rebinds the rows so each listener gets its new
                // position.
                showAlert(itemSetters.get(position), position);
            }
        });
        itemHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected transaction is restored first, and only then is the stored-invoice
                // dialog closed.
                posFragment.restoreStoredInvoice(itemSetters.get(position));
                dialog.dismiss();
            }
        });


    }

    @Override
    public int getItemCount() {
        return itemSetters.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgRemove;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(android.R.id.text1);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }

    /**
     * Builds a Yes/No confirmation. Only Yes changes the database or the list, and No just closes
     * the prompt.
     */
    public void showAlert(TransactionItemSetter setter, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Note");
        builder.setMessage("do you want to delete invoice " + setter.getReference());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Delete the stored transaction and its invoice items
                posFragment.databaseHelper.deleteRow(setter, DatabaseHelper.ModelType.TRANSACTIONS_WITH_WHERE);
                // Invoice items are fetched by transaction number, and only the first match is
                // passed to deleteRow. If nothing matches, get(0) throws after the transaction row
                // is already deleted and before the list changes.
                ArrayList<TaxInvoiceItemSetter> itemSetterArrayList = (ArrayList<TaxInvoiceItemSetter>) posFragment.databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT, null, "transaction_no=?", new String[]{setter.getTransactionNo() + ""}, null, null, null, null);
                posFragment.databaseHelper.deleteRow(itemSetterArrayList.get(0), DatabaseHelper.ModelType.INVOICE_LIST_ALL);
                // The entry is removed by object rather than by index, so a stale position does
                // not matter here.
                itemSetters.remove(setter);
                notifyDataSetChanged();
                // This dialog is the listener's DialogInterface parameter, which hides the field,
                // so only the confirmation closes and the list dialog stays open.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
