/*
 * Binds rows the same way as the category adapter, but reports toggles with flag 2 so one
 * onCheckListener can tell the two lists apart. Each row shows the item's product_name on its
 * checkbox and a "$" prefix before its price. Its checked state comes from isTempChecked, which
 * the listener has to keep up to date itself.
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

class AddOnSelectionAdater(selectedItems: ArrayList<ProductSetter>, onCheckListener: onCheckListener) :
    RecyclerView.Adapter<AddOnSelectionAdater.ViewHolder>() {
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
            chkAddOn = view.findViewById(R.id.chkAddOn)
            tvPrice = view.findViewById(R.id.tvPrice)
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
        // The isPressed test drops the callback that setChecked triggers through a recycled row's
        // old listener, so only user taps are reported, with the pos captured at this bind.
        holder.chkAddOn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                oncheckCallBack.onCheckChange(2,pos, isChecked)
            }

        }
    }

}
