/*
 * Shows an invoice's items as an expandable list for choosing what to refund. Each top-level row
 * is an invoice item from invoiceMap, and its children are that item's add-ons from addOnMap under
 * the same key. Ticking a row's checkbox stores the choice in the item's isTempChecked flag and
 * asks the activity to recompute the refund amount. Items already refunded are shown checked and
 * locked. Both row kinds share one ViewHolder class, and recycled views are reused through the
 * view tag.
 */
package com.nz.appos.refund

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import com.nz.appos.R
import com.nz.appos.database.DatabaseHelper
import com.nz.appos.getset.TaxInvoiceItemSetter
import com.nz.appos.gst.GstSetter
import com.nz.appos.root.MainApplication

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

class RefundInvoiceAdapter(invoiceItemMap: HashMap<Int, TaxInvoiceItemSetter>, addOnInvoiceItem: HashMap<Int, ArrayList<TaxInvoiceItemSetter>>, refundActivity: RefundInvoiceActivity) : BaseExpandableListAdapter() {

    /**
     * Keyed by group position: getGroupCount returns the map's size and getGroup looks up by
     * position, so keys are expected to run from 0 to size-1.
     */
    var invoiceMap = HashMap<Int, TaxInvoiceItemSetter>()
    /**
     * Keyed by the same group position as invoiceMap. A missing key means the group has no add-on
     * children.
     */
    var addOnMap = HashMap<Int, ArrayList<TaxInvoiceItemSetter>>()
    var decimalFormat: DecimalFormat
    var gstSetter: GstSetter
    /**
     * Reassigned on every group or child bind, so it only holds the holder of the row bound most
     * recently.
     */
    lateinit var viewHolder: ViewHolder
    var refundActivity : RefundInvoiceActivity

    init {
        decimalFormat = refundActivity.decimalFormat
        this.refundActivity = refundActivity
        invoiceMap = invoiceItemMap
        addOnMap = addOnInvoiceItem
        // Runs after refundActivity is assigned, because fetchGstDetails reads
        // refundActivity.application.
        gstSetter = fetchGstDetails()
    }

    fun fetchGstDetails(): GstSetter {
        // The result is cast straight to GstSetter, so any other return type throws
        // ClassCastException here, during construction.
        return (refundActivity.application as MainApplication).databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null) as GstSetter
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // The !! throws for a group with no add-ons. This relies on the list asking for children
        // only when getChildrenCount is above zero.
        return addOnMap[groupPosition]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, position: Int, isLastChild: Boolean, convertV: View?, parent: ViewGroup?): View {
        val taxInvoiceItemSetter = addOnMap[groupPosition]!![position]
        var convertView = convertV
        val context = parent!!.context
        try {
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in the recycled view's tag is reused.
            if (null == convertView) {
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = layoutInflater.inflate(R.layout.refund_invoice_sub_item, parent, false)
                viewHolder = ViewHolder()

                viewHolder.tv_name = convertView
                        .findViewById<View>(R.id.tv_name) as TextView
                viewHolder.tv_qty = convertView
                        .findViewById<View>(R.id.tv_qty) as TextView
                viewHolder.tv_unit = convertView
                        .findViewById<View>(R.id.tv_unit) as TextView
                viewHolder.tv_total = convertView
                        .findViewById<View>(R.id.tv_total) as TextView
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            viewHolder.tv_qty.text = taxInvoiceItemSetter.getmQuantity()
            viewHolder.tv_unit.text = taxInvoiceItemSetter.unitName
            viewHolder.tv_name.text = taxInvoiceItemSetter.getmItemName()
            viewHolder.tv_total.text = "$" + decimalFormat.format(taxInvoiceItemSetter.getmTotal().toDouble())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // If inflation threw, convertView is still null here, so the caught exception becomes a
        // NullPointerException.
        return convertView!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group with no add-on list reports zero children, so it expands to nothing.
        return if (addOnMap[groupPosition] == null) {
            0
        } else addOnMap[groupPosition]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return invoiceMap[groupPosition]!!
    }

    override fun getGroupCount(): Int {
        return invoiceMap.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(position: Int, isExpanded: Boolean, convertV: View?, parent: ViewGroup?): View {
        var convertView = convertV
        val context = parent!!.context
        try {
            if (null == convertView) {
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = layoutInflater.inflate(R.layout.refund_invoice_item, parent, false)
                viewHolder = ViewHolder()
                viewHolder.backgroundLinear = convertView.findViewById<View>(R.id.history_item_linear) as LinearLayout
                viewHolder.tv_name = convertView
                        .findViewById<View>(R.id.tv_name) as TextView
                viewHolder.tv_qty = convertView
                        .findViewById<View>(R.id.tv_qty) as TextView
                viewHolder.tv_unit = convertView
                        .findViewById<View>(R.id.tv_unit) as TextView
                viewHolder.tv_total = convertView
                        .findViewById<View>(R.id.tv_total) as TextView
                viewHolder.chkItem = convertView.findViewById<View>(R.id.chkItem) as CheckBox
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            // The listener is replaced on every bind, so a recycled checkbox acts on the current
            // position. Because it is set before the checked state below, those isChecked calls
            // also fire it: for an item not yet refunded, it writes the same value back and
            // triggers updateRefundAmount.
            viewHolder.chkItem.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Refunded items ignore toggles and leave isTempChecked unchanged.
                    if(!invoiceMap[position]!!.isRefunded) {
                        invoiceMap[position]!!.isTempChecked = isChecked
                        refundActivity.updateRefundAmount()
                    }
                }

            })

            viewHolder.tv_qty.text = invoiceMap[position]!!.getmQuantity()
            viewHolder.tv_unit.text = invoiceMap[position]!!.unitName
            viewHolder.tv_name.text = invoiceMap[position]!!.getmItemName()
            viewHolder.tv_total.text = "$" + decimalFormat.format(invoiceMap[position]!!.getmTotal().toDouble())
            // Already refunded items stay checked and cannot be toggled
            if(invoiceMap[position]!!.isRefunded){
                viewHolder.chkItem.isEnabled = false
                viewHolder.chkItem.isChecked = true
                // Marking refunded items as temp-checked makes the block below keep them checked.
                invoiceMap[position]!!.isTempChecked = true
            }else{
                viewHolder.chkItem.isEnabled = true
            }

            // The checkbox always follows the stored flag, so a recycled row does not carry over
            // the previous row's checked state.
            if(invoiceMap[position]!!.isTempChecked){
                viewHolder.chkItem.isChecked = true
            }else{
                viewHolder.chkItem.isChecked = false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return convertView!!
    }

    override fun hasStableIds(): Boolean {
        // Ids are plain positions, so they do not identify an item across data changes.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * One holder serves both layouts. Child rows never assign chkItem or backgroundLinear, so
     * reading either from a child's holder throws UninitializedPropertyAccessException.
     */
    class ViewHolder {

        lateinit var tv_name: TextView
        lateinit var tv_qty: TextView
        lateinit var tv_unit: TextView
        lateinit var tv_total: TextView
        lateinit var tv_gst: TextView
        lateinit var tv_each: TextView
        lateinit var chkItem: CheckBox
        lateinit var backgroundLinear: LinearLayout
    }
}
