/*
 * RecyclerView adapter whose nested ViewHolder looks up a row's name, quantity, unit, unit cost,
 * total and GST text views and a checkbox once, at construction, so binding can reuse them.
 */
package com.nz.appos.refund

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nz.appos.R

class RefundRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        TODO("not implemented")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        TODO("not implemented")
    }
    /**
     * If the item layout lacks one of these ids or holds another widget type there, the cast fails
     * and building the holder throws.
     */
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tv_name: TextView = convertView.findViewById<View>(R.id.tv_name) as TextView
        var tv_qty: TextView = convertView.findViewById<View>(R.id.tv_qty) as TextView
        var tv_unit: TextView = convertView.findViewById<View>(R.id.tv_unit) as TextView
        /**
         * tv_each reads the tv_unit_cost id, not one matching its name.
         */
        var tv_each: TextView = convertView.findViewById<View>(R.id.tv_unit_cost) as TextView
        var tv_total: TextView = convertView.findViewById<View>(R.id.tv_total) as TextView
        var tv_gst: TextView = convertView.findViewById<View>(R.id.tv_gst) as TextView
        var chkItem: CheckBox = convertView.findViewById<View>(R.id.chkItem) as CheckBox
    }
    /**
     * The base adapter returns 0 for every position, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
