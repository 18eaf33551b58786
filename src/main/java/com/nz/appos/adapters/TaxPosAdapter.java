/*
 * Shows tax invoice lines in a ListView from a map whose keys are row positions. The constructor
 * reads the number format and the GST settings once from MainApplication and its database. getView
 * recycles rows through a tagged ViewHolder and alternates the background colour. It fills in the
 * quantity, unit, name and total. When GST is on, it also shows the unit cost and GST part; when
 * GST is off, it shows the "each" price and a fixed "$0.00". getItem and getItemId carry no data.
 */
package com.nz.appos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.root.MainApplication;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TaxPosAdapter extends BaseAdapter {
    ViewHolder viewHolder;
    /**
     * Keys must run from 0 to size-1, because getView looks each row up by its position; a missing
     * key gives null, which fails and leaves the row's texts cleared.
     */
    HashMap<Integer, TaxInvoiceItemSetter> invoiceMap;
    HashMap<Integer, TaxInvoiceItemSetter> tempInvoiceMap;
    DecimalFormat decimalFormat;
    /**
     * Read only in the constructor, so a change to the GST settings shows only in a newly built
     * adapter.
     */
    GstSetter gstSetter;

    public TaxPosAdapter(HashMap<Integer, TaxInvoiceItemSetter> invoiceMap, MainApplication application) {
        this.invoiceMap = invoiceMap;
        tempInvoiceMap = new HashMap<>();
        decimalFormat = application.getDecimalFormat();
        gstSetter = fetchGstDetails(application);
    }

    /**
     * Casts whatever the GST_DETAILS query returns; a null result makes every getView call fail
     * and clear its row.
     */
    public GstSetter fetchGstDetails(MainApplication application) {
        return (GstSetter) application.getDatabaseHelper().getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null);
    }

    @Override
    public int getCount() {
        return invoiceMap.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        // Any failure, such as a missing key or a total that is not a number, is printed and the
        // row's texts are cleared, so a recycled view shows no values from another line.
        try {
            // The field is reset on each call so that, if inflation fails, the catch block does
            // not clear the holder of a row bound earlier.
            viewHolder = null;
            if (view == null) {
                // Inflated with the parent for layout params but not attached, which the list does
                // itself; the holder is kept in the view's tag for reuse.
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tax_invoice_row, viewGroup, false);
                viewHolder = new ViewHolder();

                viewHolder.backgroundLinear = (LinearLayout) view.findViewById(R.id.history_item_linear);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_qty = (TextView) view.findViewById(R.id.tv_qty);
                viewHolder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
                viewHolder.tv_each = (TextView) view.findViewById(R.id.tv_unit_cost);
                viewHolder.tv_total = (TextView) view.findViewById(R.id.tv_total);
                viewHolder.tv_gst = (TextView) view.findViewById(R.id.tv_gst);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Even positions (0, 2, 4) get the transparent gray and odd positions get white,
            // giving striped rows.
            if (position % 2 == 0) {
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayTransparent));
            } else {
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }

            viewHolder.tv_qty.setText(invoiceMap.get(position).getmQuantity());
            viewHolder.tv_unit.setText(invoiceMap.get(position).getUnitName());
            viewHolder.tv_name.setText(invoiceMap.get(position).getmItemName());
            // The stored total is a string parsed as a double before formatting; text that is not
            // a number throws and leaves the row cleared.
            viewHolder.tv_total.setText("$" + decimalFormat.format(Double.parseDouble(invoiceMap.get(position).getmTotal())));
            // GST on shows the unit cost plus the line's GST part; GST off shows the "each" price
            // and a fixed "$0.00" GST.
            if (gstSetter.isGstStatus()) {
                viewHolder.tv_each.setText("$" + decimalFormat.format(Double.parseDouble(invoiceMap.get(position).getmUnitCost())));
                viewHolder.tv_gst.setText("$" + decimalFormat.format(invoiceMap.get(position).getGstPart()));
            } else {
                viewHolder.tv_each.setText("$" + decimalFormat.format(Double.parseDouble(invoiceMap.get(position).getEach())));
                viewHolder.tv_gst.setText("$0.00");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (viewHolder != null) {
                viewHolder.tv_qty.setText("");
                viewHolder.tv_unit.setText("");
                viewHolder.tv_name.setText("");
                viewHolder.tv_total.setText("");
                viewHolder.tv_each.setText("");
                viewHolder.tv_gst.setText("");
            }
        }
        return view;
    }

    /**
     * Caches the row's views, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {

        LinearLayout backgroundLinear;
        TextView tv_name;
        TextView tv_qty;
        TextView tv_unit;
        TextView tv_each;
        TextView tv_gst;
        TextView tv_total;
    }

}
