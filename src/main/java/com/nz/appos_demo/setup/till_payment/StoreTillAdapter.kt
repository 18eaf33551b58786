/*
 * Fills a RecyclerView with one till_list_item row per TillSetter, showing name, message, creation
 * date and a validity line derived from isAllowed and packageType. Each bound row gets listeners
 * that call back into the passed TillListingActivity: a long press checks its saved store_id and
 * TILL_NO preferences before asking it to confirm deletion, and a tap on an expired till opens
 * TillPaymentActivity to pay.
 */
package com.nz.appos_demo.setup.till_payment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.nz.appos.R
import com.nz.appos.setup.TillSetter
import com.nz.appos.setup.till_payment.TillListingActivity
import com.nz.appos.setup.till_payment.TillPaymentActivity

class StoreTillAdapter(val tillListingActivity: TillListingActivity, private var tillSetters: ArrayList<TillSetter>) :
        RecyclerView.Adapter<StoreTillAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.till_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tillSetter = tillSetters[position]
        with(tillSetter) {
            holder.tvTillVal.text = tillName
            holder.tvTypeVal.text = msg
            holder.tvCreateTime.text = createdDate
            // An isAllowed of "0" marks an expired till; that overrides whatever the package type
            // is.
            if (tillSetters[position].isAllowed == "0") {
                holder.tvExpTime.text = "Validity expired"
            } else {
                when {
                    tillSetters[position].packageType == "1" -> {
                        // Package "1": a non-empty monthsFree shows lastDate, an empty one shows
                        // no expiry; a package type other than 1 to 3 leaves the text as it was
                        // bound before.
                        holder.tvExpTime.text = "" + if (tillSetters[position].monthsFree != "") {
                            "Valid till ${tillSetters[position].lastDate}"
                        } else {
                            "No expiry"
                        }
                    }
                    tillSetters[position].packageType == "2" -> {
                        holder.tvExpTime.text = "Valid till ${tillSetters[position].lastDate}"
                    }
                    tillSetters[position].packageType == "3" -> {
                        holder.tvExpTime.text = "No expiry"
                    }
                }
            }
        }

        // The last till, and the till in use on this store, can't be deleted
        holder.rootLayout.setOnLongClickListener {
            // With one till left, deletion is refused outright.
            if (tillSetters.size == 1) Toast.makeText(tillListingActivity, "Not allowed", Toast.LENGTH_SHORT).show()
            else {
                val prevStoreId = tillListingActivity.preferences.getInt("store_id")
                // A storeId that doesn't parse as an Int becomes 0, so "abc" is compared as store
                // 0.
                val nextStoreId = try {
                    tillListingActivity.storeId.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                // Another store's tills can be deleted freely; on the current store only tills
                // whose name differs from the saved TILL_NO can.
                if (prevStoreId != nextStoreId) {
                    tillListingActivity.showDeleteWarning(tillSetter.tillId)
                } else {
                    if (tillListingActivity.preferences.getString("TILL_NO") != tillSetter.tillName)
                        tillListingActivity.showDeleteWarning(tillSetter.tillId)
                    else
                        Toast.makeText(tillListingActivity, "Not allowed", Toast.LENGTH_SHORT).show()
                }
            }
            // Returning true consumes the long press, so the tap listener below does not fire as
            // well.
            true
        }

        holder.rootLayout.setOnClickListener {
            // Only expired tills react to a tap; they open the payment screen with the till, the
            // store id and a PAY flag, for a result with request code 1.
            if (tillSetters[position].isAllowed == "0") {
                val payIntent = Intent(tillListingActivity, TillPaymentActivity::class.java)
                payIntent.putExtra("TILL", tillSetter)
                payIntent.putExtra("STORE_ID", tillListingActivity.storeId)
                payIntent.putExtra("PAY", true)
                tillListingActivity.startActivityForResult(payIntent, 1)
            }
        }
    }

    override fun getItemCount(): Int {
        return tillSetters.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvTillVal: TextView = view.findViewById(R.id.tvTillVal)
        internal var tvCreateTime: TextView = view.findViewById(R.id.tvCreateTime)
        internal var tvTypeVal: TextView = view.findViewById(R.id.tvTypeVal)
        internal var tvExpTime: TextView = view.findViewById(R.id.tvExpTime)
        internal var rootLayout: RelativeLayout = view.findViewById(R.id.rootLayout)
    }

}
