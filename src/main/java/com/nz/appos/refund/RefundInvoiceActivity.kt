/*
 * Shows a refund screen for one invoice and lets the user pick which unrefunded root items to
 * refund. Root items and their add-on lists arrive through the launching intent, keyed by the same
 * index, along with a discount percent and a total, and are shown in an expandable list through
 * RefundInvoiceAdapter. Each selection change recomputes refundAmount as the discounted totals of
 * the selected root items plus their add-ons, and keeps the select-all box in step. Leaving
 * through the back arrow or the system back key returns the amount and both maps as the activity
 * result.
 */
package com.nz.appos.refund

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.nz.appos.R
import com.nz.appos.getset.TaxInvoiceItemSetter
import com.nz.appos.root.MainApplication
import com.nz.appos.utils.UnCaughtException
import java.text.DecimalFormat

class RefundInvoiceActivity : AppCompatActivity() {
    private lateinit var tax_invoice_list_view: ExpandableListView
    /**
     * Keys must run from 0 to size-1, because every loop reads get(i) for that range; a gap gives
     * null and the !! calls throw.
     */
    var rootInvoiceItems = HashMap<Int, TaxInvoiceItemSetter>()
    /**
     * Each list holds the add-ons of the root item with the same key; a root with no entry adds
     * nothing to the refund.
     */
    var addOnInvoiceItems: HashMap<Int, ArrayList<TaxInvoiceItemSetter>> = HashMap()
    var discPercent = 0.0
    var total = 0.0
    var refundAmount = 0.0
    lateinit var taxPosAdapter: RefundInvoiceAdapter
    lateinit var decimalFormat: DecimalFormat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(UnCaughtException(this))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_refund_invoice)

        decimalFormat = (application as MainApplication).decimalFormat

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            sendResult()
            finish()
        }

        // The extras are cast unchecked; if ROOT or ADDON is missing, the cast of null to a
        // non-null HashMap throws.
        if (intent != null) {
            rootInvoiceItems =
                intent.getSerializableExtra("ROOT") as HashMap<Int, TaxInvoiceItemSetter>
            addOnInvoiceItems =
                intent.getSerializableExtra("ADDON") as HashMap<Int, ArrayList<TaxInvoiceItemSetter>>
            discPercent = intent.getDoubleExtra("DISC", 0.0)
            total = intent.getDoubleExtra("TOTAL", 0.0)
        }

        taxPosAdapter = RefundInvoiceAdapter(rootInvoiceItems, addOnInvoiceItems, this)
        tax_invoice_list_view = findViewById(R.id.invoiceRecyclerView)
        tax_invoice_list_view.setAdapter(taxPosAdapter)

        findViewById<TextView>(R.id.tvDisc).text = "Total amount is inclusive of ${decimalFormat.format(discPercent)}% discount"
        findViewById<TextView>(R.id.edTotal).text = decimalFormat.format(total)

        if (discPercent == 0.0) {
            findViewById<TextView>(R.id.tvDisc).visibility = View.GONE
            findViewById<TextView>(R.id.tvNote).visibility = View.GONE
        }

        // True when every root item is already refunded, or when there are none, so the select-all
        // box is hidden then.
        if (isAvailableForSelection()) {
            findViewById<View>(R.id.chkSelectAll).visibility = View.GONE
        } else {
            findViewById<View>(R.id.chkSelectAll).visibility = View.VISIBLE
        }

        (findViewById<View>(R.id.chkSelectAll) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView!!.isPressed()) {
                for (i in 0 until rootInvoiceItems.size) {
                    if (!(rootInvoiceItems.get(i)?.isRefunded()!!)) {
                        val tempItem = rootInvoiceItems.get(i)
                        tempItem?.setTempChecked(isChecked)
                    }
                }
            }
            taxPosAdapter.notifyDataSetChanged()
            updateRefundAmount()
        }

        // Refunded items count here too, so the box starts checked only if every root item is
        // temp-checked.
        var isAllChecked = 0
        for (i in 0 until rootInvoiceItems.size) {
            if (rootInvoiceItems.get(i)?.isTempChecked()!!) {
                isAllChecked++
            }
        }

        if (rootInvoiceItems.size == isAllChecked) {
            (findViewById<View>(R.id.chkSelectAll) as CheckBox).isChecked = true
        }
    }

    private fun isAvailableForSelection(): Boolean {
        var isChecked = true
        for (i in 0 until rootInvoiceItems.size) {
            if (!(rootInvoiceItems.get(i)?.isRefunded()!!)) {
                isChecked = false
                break
            }
        }
        return isChecked
    }

    /**
     * Rebuilds the sum from zero on each call, so repeated calls never accumulate.
     */
    fun updateRefundAmount() {
        findViewById<TextView>(R.id.tvRefundAmt).text = ""
        refundAmount = 0.0
        for (i in 0 until rootInvoiceItems.size) {
            val item = rootInvoiceItems.get(i)
            item as TaxInvoiceItemSetter

            val isSelected = item.isTempChecked();
            val isRefunded = item.isRefunded();

            if (!isRefunded && isSelected) {
                // For example, an item total of "20" with a 10% discount adds 18.
                refundAmount += returnTotal(item.getmTotal())
                val addOnItems = addOnInvoiceItems.get(i)
                addOnItems?.forEach { it ->
                    refundAmount += returnTotal(it.getmTotal())
                }
            }
        }
        findViewById<TextView>(R.id.tvRefundAmt).text = decimalFormat.format(refundAmount)

        // Refunded items count as well, so the box stays unchecked while any root item, refunded
        // or not, is unselected.
        var isAllChecked = 0
        for (i in 0 until rootInvoiceItems.size) {
            if (rootInvoiceItems.get(i)?.isTempChecked()!!) {
                isAllChecked++
            }
        }
        (findViewById<View>(R.id.chkSelectAll) as CheckBox).isChecked = rootInvoiceItems.size == isAllChecked
    }

    // Item total after applying the invoice discount percentage
    private fun returnTotal(total: String): Double {
        // Non-numeric text throws NumberFormatException here.
        var itemTotal = total.toDouble();
        if (discPercent != 0.0) {
            // For example, 50 with 15% gives 750, then 7.5 after dividing by 100, so 42.5 is
            // returned.
            var discount = itemTotal * discPercent
            if (discount != 0.0) discount /= 100
            itemTotal -= discount
        }

        return itemTotal
    }

    fun sendResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("REFUND", refundAmount)
        resultIntent.putExtra("ROOT", rootInvoiceItems)
        resultIntent.putExtra("ADDON", addOnInvoiceItems)
        // Result code 1 is sent, which is neither RESULT_OK nor RESULT_CANCELED, so the caller has
        // to check for 1.
        setResult(1, resultIntent)
    }

    /**
     * The system back key returns the same result as the back arrow.
     */
    override fun onBackPressed() {
        sendResult()
        super.onBackPressed()
    }
}
