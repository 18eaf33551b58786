/*
 * Shows each add-on item as a list row with a checkbox, price and quantity stepper, and writes
 * every change straight back into the shared mSelectedItems list, so the caller reads chosen
 * add-ons and quantities from that same list. Each bind detaches the old checkbox listener,
 * restores the stored checked state, then attaches fresh handlers. Quantity changes apply only to
 * checked items and stay within 1 to 100.
 */
package com.nz.appos.posmode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.nz.appos.R
import com.nz.appos.getset.InventorySetter
import com.nz.appos.root.MainApplication

class AddOnSheetAdapter
(context: Context, var mainApplication: MainApplication, var mSelectedItems: ArrayList<InventorySetter>, onCheckListener: com.nz.appos.inventory.addon.onCheckListener?) :
    RecyclerView.Adapter<AddOnSheetAdapter.ViewHolder>() {

    var mContext:Context  = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


                var v =
            LayoutInflater.from(parent.context).inflate(R.layout.addon_item, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

       return mSelectedItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {

      val setter=mSelectedItems!![pos]
        holder.relCustom.visibility=View.VISIBLE
            holder.chkAddOn.text=setter.name
        // Depends on mainApplication.decimalFormat being set before any row binds, since the !!
        // throws if it is null.
        holder.tvPrice.text="$"+mainApplication.decimalFormat!!.format(setter.value.toDouble())
        // Clearing the listener before restoring isChecked keeps the handler left on a recycled
        // row, which still points at its old position, from firing and changing another item.
        holder.chkAddOn.setOnCheckedChangeListener(null)
        holder.chkAddOn.isChecked=setter.isInvoiceChecked

        holder.tvQty.text=setter.qty.toString()

        // The handler captures pos at bind time, so all model updates below go to the item that
        // was bound here.
        holder.chkAddOn.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            // Only user-initiated changes update the item's checked state
            if (compoundButton.isPressed) {
                mSelectedItems!![pos].isInvoiceChecked=isChecked
            }

            // Unchecking resets the quantity to 1, so a later re-check starts from one.
            if(!isChecked){
                mSelectedItems!![pos].qty=1.toDouble()
                holder.tvQty.text=mSelectedItems!![pos].qty.toString()

            }
        }

        holder.imgMinus.setOnClickListener {
            if( mSelectedItems!![pos].isInvoiceChecked){
                // Lowering stops at 1: qty 2 becomes 1, while qty 1 only shows the toast.
                if (mSelectedItems!![pos].qty>1)
                {
                    mSelectedItems!![pos].qty= mSelectedItems!![pos].qty+(-1.toDouble())
                    holder.tvQty.text=mSelectedItems!![pos].qty.toString()

                }
                else{
                    Toast.makeText(mContext, "Quantity can not be zero", Toast.LENGTH_SHORT).show()

                }
            }
            else{
                Toast.makeText(mContext, "First check item", Toast.LENGTH_SHORT).show()

            }
        }
        holder.imgPlus.setOnClickListener {
            if( mSelectedItems!![pos].isInvoiceChecked){
                // Raising stops at 100: qty 99 becomes 100, while qty 100 only shows the toast.
                if (mSelectedItems!![pos].qty<100)
                {
                    mSelectedItems!![pos].qty= mSelectedItems!![pos].qty+(1.toDouble())
                    holder.tvQty.text=mSelectedItems!![pos].qty.toString()

                }
                else{
                    Toast.makeText(mContext, "Quantity is limited to 100 only", Toast.LENGTH_SHORT).show()

                }
            }
            else{
                Toast.makeText(mContext, "First check item", Toast.LENGTH_SHORT).show()

            }
        }
    }

    // Looks up the six child views once per inflated row so binds can reuse them.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chkAddOn: CheckBox

        var tvPrice: TextView


        var relCustom:RelativeLayout
        var imgPlus: ImageView
        var imgMinus: ImageView
        var tvQty: TextView


        init {
            chkAddOn = itemView.findViewById(R.id.chkAddOn)
            tvPrice = itemView.findViewById(R.id.tvPrice)
            relCustom = itemView.findViewById(R.id.relCustom)
            imgPlus=itemView.findViewById(R.id.imgPlus)
            imgMinus=itemView.findViewById(R.id.imgMinus)
            tvQty=itemView.findViewById(R.id.tvQty)

        }
    }
}
