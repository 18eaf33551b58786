/*
 * Shows tax invoice lines in an expandable list, with each invoice item as a group and its add-on
 * items as that group's children. Groups come from invoiceMap and children from addOnMap, and both
 * maps are keyed by group position. GST details are read once when the adapter is built, and their
 * status flag decides for every row how the per-unit and GST columns are filled. Group and child
 * rows are bound the same way, and each reuses recycled views through a ViewHolder kept in the
 * view's tag.
 */
package com.nz.appos.posmode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.nz.appos.R
import com.nz.appos.database.DatabaseHelper
import com.nz.appos.getset.TaxInvoiceItemSetter
import com.nz.appos.gst.GstSetter
import com.nz.appos.root.MainApplication

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

@Suppress("DEPRECATION", "unused")
class TxnInvoiceAdapter(var invoiceMap: HashMap<Int, TaxInvoiceItemSetter>,
                        var addOnMap: HashMap<Int, ArrayList<TaxInvoiceItemSetter>>,
                        mainApplication: MainApplication) :
        BaseExpandableListAdapter() {

    var tempInvoiceMap: HashMap<Int, TaxInvoiceItemSetter> = HashMap()
    var decimalFormat: DecimalFormat = mainApplication.decimalFormat
    /**
     * This is read only once, at construction, so later changes to the GST settings only show
     * after a new adapter is created. The cast fails if getData returns anything other than a
     * GstSetter.
     */
    var gstSetter: GstSetter = fetchGstDetails(mainApplication)
    fun fetchGstDetails(mainApplication: MainApplication): GstSetter {
        return mainApplication.databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS,
                null, null, null, null, null,
                null, null) as GstSetter
    }

    /**
     * Keys must run from 0 to size minus 1 without gaps, because getGroupCount reports
     * invoiceMap.size. A missing key throws at the !! assertion.
     */
    override fun getGroup(groupPosition: Int): Any {
        return invoiceMap[groupPosition]!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Ids are plain positions, as getGroupId and getChildId show, so they are not stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * The same holder is filled for both row layouts, so each layout must contain all seven view
     * ids.
     */
    class ViewHolder {
        lateinit var tv_name: TextView
        lateinit var tv_qty: TextView
        lateinit var tv_unit: TextView
        lateinit var tv_total: TextView
        lateinit var backgroundLinear: LinearLayout
        lateinit var tv_gst: TextView
        lateinit var tv_each: TextView
    }

    /**
     * A single shared field is reassigned on every bind, so it only refers to the row being bound
     * at that moment.
     */
    lateinit var viewHolder: ViewHolder
    override fun getGroupView(position: Int, isExpanded: Boolean, convertV: View?, parent: ViewGroup?): View {
        var convertView: View? = convertV
        val context = parent!!.context
        try {
            // On first use the row layout is inflated and its holder is stored in the tag. A
            // recycled view instead gets its holder back from that tag.
            if (convertView == null) {
                val infalInflater = context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = infalInflater.inflate(R.layout.tax_invoice_row, parent, false)
                viewHolder = ViewHolder()
                viewHolder.backgroundLinear = convertView!!.findViewById(R.id.history_item_linear)
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name)
                viewHolder.tv_qty = convertView.findViewById(R.id.tv_qty)
                viewHolder.tv_unit = convertView.findViewById(R.id.tv_unit)
                viewHolder.tv_each = convertView.findViewById(R.id.tv_unit_cost)
                viewHolder.tv_total = convertView.findViewById(R.id.tv_total)
                viewHolder.tv_gst = convertView.findViewById(R.id.tv_gst)
                convertView.tag = viewHolder
            } else
                viewHolder = convertView.tag as ViewHolder

            // Rows alternate in colour: positions 0 and 2 are gray, and positions 1 and 3 are
            // white.
            if (position % 2 == 0)
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayTransparent))
            else
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))

            // Amount fields are strings parsed as doubles. If any parse fails, the exception is
            // printed and the amount fields that could not be filled stay blank.
            val itemSetter: TaxInvoiceItemSetter = invoiceMap[position]!!
            viewHolder.tv_qty.text = itemSetter.getmQuantity()
            viewHolder.tv_unit.text = itemSetter.unitName
            viewHolder.tv_name.text = itemSetter.getmItemName()
            // These are cleared first so that a recycled view does not keep the previous row's
            // amounts when a parse below fails.
            viewHolder.tv_total.text = ""
            viewHolder.tv_each.text = ""
            viewHolder.tv_gst.text = ""
            // A total of "12.5" is parsed to 12.5 and formatted with the application's
            // DecimalFormat, then prefixed with "$".
            viewHolder.tv_total.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.getmTotal()))

            // With GST on, the per-unit column shows the unit cost and the GST column shows
            // gstPart. With GST off, it shows the each value and a fixed "$0.00".
            if (gstSetter.isGstStatus) {
                viewHolder.tv_each.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.getmUnitCost()))
                viewHolder.tv_gst.text = "$" + decimalFormat.format(itemSetter.gstPart)
            } else {
                viewHolder.tv_each.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.each))
                viewHolder.tv_gst.text = "$0.00"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If inflation threw before convertView was assigned, the catch only prints the error, and
        // this assertion then throws.
        return convertView!!
    }

    /**
     * A group with no entry in addOnMap has no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (addOnMap[groupPosition] == null)
            return 0
        return addOnMap[groupPosition]!!.size
    }

    /**
     * This throws if the group has no add-on list. It is only meant for positions below
     * getChildrenCount.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return addOnMap[groupPosition]!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Binds an add-on row the same way as getGroupView but uses the invoice_addon_row layout. The
     * colour alternation counts child positions within the group, so the first add-on of every
     * group is gray.
     */
    override fun getChildView(groupPosition: Int, position: Int, isLastChild: Boolean, convertV: View?, parent: ViewGroup?): View {
        var convertView = convertV
        // The lookup sits outside the try block, so a missing list or index throws to the caller
        // instead of being printed.
        val itemSetter = addOnMap[groupPosition]!![position]
        val context = parent!!.context
        try {
            if (convertView == null) {
                val infalInflater = context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = infalInflater.inflate(R.layout.invoice_addon_row, parent, false)
                viewHolder = ViewHolder()
                viewHolder.backgroundLinear = convertView!!.findViewById(R.id.history_item_linear)
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name)
                viewHolder.tv_qty = convertView.findViewById(R.id.tv_qty)
                viewHolder.tv_unit = convertView.findViewById(R.id.tv_unit)
                viewHolder.tv_each = convertView.findViewById(R.id.tv_unit_cost)
                viewHolder.tv_total = convertView.findViewById(R.id.tv_total)
                viewHolder.tv_gst = convertView.findViewById(R.id.tv_gst)
                convertView.tag = viewHolder
            } else
                viewHolder = convertView.tag as ViewHolder

            if (position % 2 == 0)
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayTransparent))
            else
                viewHolder.backgroundLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))

            viewHolder.tv_qty.text = itemSetter.getmQuantity()
            viewHolder.tv_unit.text = itemSetter.unitName
            viewHolder.tv_name.text = itemSetter.getmItemName()
            viewHolder.tv_total.text = ""
            viewHolder.tv_each.text = ""
            viewHolder.tv_gst.text = ""
            viewHolder.tv_total.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.getmTotal()))

            if (gstSetter.isGstStatus) {
                viewHolder.tv_each.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.getmUnitCost()))
                viewHolder.tv_gst.text = "$" + decimalFormat.format(itemSetter.gstPart)
            }else {
                viewHolder.tv_each.text = "$" + decimalFormat.format(java.lang.Double.parseDouble(itemSetter.each))
                viewHolder.tv_gst.text = "$0.00"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView!!
    }

    /**
     * Children of different groups share the same ids. This matches hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The group count is the number of invoice entries, one group per key.
     */
    override fun getGroupCount(): Int {
        return invoiceMap.size
    }
}
