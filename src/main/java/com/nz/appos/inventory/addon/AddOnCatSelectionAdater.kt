/*
 * Binds a list of ProductSetter items into addon_item rows. Each row has a checkbox labelled with
 * product_name and a price shown with a "$" prefix. User toggles go to an onCheckListener with
 * flag 1. The checked state is read from each item's isTempChecked, which the adapter never
 * writes, so the listener must update the item for the box to stay checked after rebinding.
 */
package com.nz.appos.inventory.addon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nz.appos.R
import com.nz.appos.getset.ProductSetter

import java.util.ArrayList

class AddOnCatSelectionAdater(
    selectedItems: ArrayList<ProductSetter>,
    onCheckListener: onCheckListener
) :
    RecyclerView.Adapter<AddOnCatSelectionAdater.ViewHolder>() {
    var mSelectedItems: ArrayList<ProductSetter>
    var oncheckCallBack: onCheckListener



    init {
        mSelectedItems = selectedItems
        oncheckCallBack = onCheckListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {

        val sectionView = LayoutInflater.from(parent.context)
            .inflate(R.layout.addon_item, parent, false)
        return ViewHolder(sectionView)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var chkAddOn: CheckBox
        var tvPrice: TextView

        init {
            chkAddOn = view.findViewById<View>(R.id.chkAddOn) as CheckBox
            tvPrice = view.findViewById<View>(R.id.tvPrice) as TextView
        }
    }

    override fun getItemCount(): Int {
        return mSelectedItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        var getSet = mSelectedItems[pos]
        holder.chkAddOn.text = getSet.product_name
        holder.tvPrice.text = "$" + getSet.price
        holder.chkAddOn.setChecked(getSet.isTempChecked)
        // Only pressed toggles are reported. On a recycled row, the setChecked call above fires
        // the listener left over from the previous bind, and that call is not pressed, so it is
        // ignored.
        holder.chkAddOn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                oncheckCallBack.onCheckChange(1,pos, isChecked)
            }

        }
    }

}
