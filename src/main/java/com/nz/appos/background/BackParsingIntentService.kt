/*
 * Rebuilds this till's local transaction history from a server JSON response, inside a background
 * service started by intent. A companion starter puts the raw response into an intent under
 * EXTRA_PARAM1 with an action name, and onHandleIntent dispatches on that action to a handler. For
 * transactions, the handler clears four tables and then, for each entry whose number belongs to
 * the current till, inserts the transaction, its invoice items and its splits through the
 * application's DatabaseHelper. It then stores the next invoice number in Preferences. Whatever
 * happens, it finishes by broadcasting "payment/getByTillId".
 */
package com.nz.appos.background

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import com.nz.appos.database.DatabaseHelper
import com.nz.appos.getset.TaxInvoiceItemSetter
import com.nz.appos.getset.TransactionItemSetter
import com.nz.appos.root.MainApplication
import com.nz.appos.split.SplitSetter
import com.nz.appos.utils.ConstantValue
import com.nz.appos.utils.Preferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.TreeSet

/**
 * As an IntentService, it handles requests one at a time on a worker thread, in the order they
 * were started, and stops itself once the queue is empty.
 */
class BackParsingIntentService : IntentService("BackParsingIntentService") {

    companion object {
        /**
         * The whole response string travels inside the intent extra rather than being parsed on
         * the caller's thread.
         */
        @JvmStatic
        fun startActionTxnParse(context: Context, jsonResp: String) {
            val intent = Intent(context, BackParsingIntentService::class.java).apply {
                action = ACTION_TXN_PARSE
                putExtra(EXTRA_PARAM1, jsonResp)
            }
            context.startService(intent)
        }

        /**
         * Follows the same pattern as the transaction starter, tagged with the category action.
         */
        @JvmStatic
        fun startActionCatParse(context: Context, param1: String, param2: String) {
            val intent = Intent(context, BackParsingIntentService::class.java).apply {
                action = ACTION_CAT_PARSE
                putExtra(EXTRA_PARAM1, param1)
            }
            context.startService(intent)
        }

        @JvmStatic
        fun startActionPrdParse(context: Context, param1: String, param2: String) {
            val intent = Intent(context, BackParsingIntentService::class.java).apply {
                action = ACTION_PRD_PARSE
                putExtra(EXTRA_PARAM1, param1)
            }
            context.startService(intent)
        }
    }

    /**
     * A null intent or an unknown action matches no branch and does nothing.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_TXN_PARSE -> {
                val param1 = intent.getStringExtra(EXTRA_PARAM1)
                handleActionTxnParse(param1)
            }
            ACTION_PRD_PARSE -> {
                val param1 = intent.getStringExtra(EXTRA_PARAM1)
                handleActionPrdParse(param1)
            }
            ACTION_CAT_PARSE -> {
                val param1 = intent.getStringExtra(EXTRA_PARAM1)
                handleActionCatParse(param1)
            }
        }
    }

    /**
     * Reads the till number from Preferences and the table access from MainApplication, then
     * parses respData.txn_list and writes rows in transaction, invoice-item and split order.
     */
    private fun handleActionTxnParse(jsonResp: String) {
        val mainApplication = this.application as MainApplication
        val databaseHelper = mainApplication.databaseHelper

        val preferenceMod = Preferences().getInstance(this@BackParsingIntentService)

        // One outer try wraps all the work, so any uncaught failure ends the restore early, while
        // the finally block still sends the broadcast.
        try {
            val tillNo = preferenceMod.getString("TILL_NO")
            val baseJsonArray = JSONObject(jsonResp)
            val respDataObj = baseJsonArray.getJSONObject("respData")
            val txnListArray = respDataObj.getJSONArray("txn_list")
            // The tables are cleared only after respData and txn_list have been found, so a
            // response lacking them leaves existing data untouched. A failure after this point
            // leaves the tables partly refilled.
            databaseHelper.deleteTableData("Transactions")
            databaseHelper.deleteTableData("Invoice_List")
            databaseHelper.deleteTableData("split")
            databaseHelper.deleteTableData("AddOn_Invoice_List")
            // incNo counts the matching transactions, and incNoList keeps their numeric suffixes
            // sorted with duplicates merged, so last() gives the highest.
            var incNo = 0
            val incNoList: TreeSet<Int> = TreeSet()

            for (i in 0 until txnListArray.length()) {
                val txnListObj = txnListArray.getJSONObject(i)
                val txnDetailObj = txnListObj.getJSONObject("transaction_details")
                var transId = 0
                var txnMode = 0
                var country = 0
                var gst = 0.0
                var paid_amount = 0.0
                var exc_gst = 0.0
                var total_amount = 0.0
                var dis_amt = 0.0
                var txnNo: String = ""
                // Matching uses the lowercased number: with TILL_NO "3", "T3-15" becomes "t3-15"
                // and matches, while "T13-4" does not.
                val txnN = txnDetailObj.optString("txn_no", "")
                // Only transactions of this till are restored
                if (txnN.toLowerCase().contains("t${tillNo}-")) {
                    incNo++
                    try {
                        // Each numeric field is parsed in its own try, so a missing or malformed
                        // value leaves only that field at its default of 0 and the transaction is
                        // still stored.
                        transId = txnDetailObj.optString("order_id", "0").toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        txnMode = txnDetailObj.optString("payment_method", "0").toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        txnNo = txnDetailObj.optString("txn_no", "")
                        // For "T3-15" this gives ["T3","15"] and adds 15. A number with nothing
                        // after the dash, or with non-digits there, throws and is caught, so it is
                        // counted in incNo but adds nothing to incNoList.
                        val listSplit = txnNo.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if(listSplit.isNotEmpty()){
                            incNoList.add(listSplit[1].toInt())
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        country = txnDetailObj.optString("country", "0").toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        paid_amount = txnDetailObj.optString("paid_amt", "0").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        gst = txnDetailObj.optString("total_gst_amt", "0").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        exc_gst = txnDetailObj.optString("exc_gst_amt", "0").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        total_amount = txnDetailObj.optString("total_amt", "0").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        dis_amt = txnDetailObj.optString("total_discount_amt", "0").toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Restored rows are flagged as done, processed and synced, since they come
                    // from the server rather than from a sale still pending locally.
                    val transactionItemSetter = TransactionItemSetter()
                    transactionItemSetter.orderNo = transId
                    transactionItemSetter.transactionMode = txnMode
                    transactionItemSetter.channel = txnDetailObj.optString("channel")
                    transactionItemSetter.tenderAmt = txnDetailObj.optString("amount_tender")
                    transactionItemSetter.changeAmt = txnDetailObj.optString("change_amount")
                    transactionItemSetter.gatewayRefNo = txnDetailObj.optString("gateway_ref_no")
                    transactionItemSetter.posmateIncrementId = txnDetailObj.optString("increment_id")
                    transactionItemSetter.time = txnDetailObj.optString("txn_date")
                    transactionItemSetter.date = txnDetailObj.optString("txn_time")
                    transactionItemSetter.transactionNo = txnNo
                    transactionItemSetter.transactionStatus = txnDetailObj.optString("txn_status")
                    transactionItemSetter.tipAmount = txnDetailObj.optString("total_tip")
                    transactionItemSetter.paidAmount = paid_amount
                    transactionItemSetter.gst = gst
                    transactionItemSetter.excGst = exc_gst
                    transactionItemSetter.totalAmount = total_amount
                    transactionItemSetter.setCountryCode(country)
                    transactionItemSetter.emailBody = txnDetailObj.optString("txn_customer_receipt")
                    transactionItemSetter.receiptBody = txnDetailObj.optString("txn_merchant_receipt")
                    transactionItemSetter.setCompanyName(txnDetailObj.optString("company_name"))
                    transactionItemSetter.setGstNo(txnDetailObj.optString("gst_no"))
                    transactionItemSetter.setDiscountAmt(dis_amt)
                    transactionItemSetter.setTransactionDone(true)
                    transactionItemSetter.setTransactionProcessed(true)
                    transactionItemSetter.setSynced(true)

                    // When split_items has entries, the transaction is flagged as split and its
                    // paid amount is replaced by the total amount. If the array is absent, the
                    // length call fails inside this try and both stay as set above.
                    try {
                        val splitJsonArray = txnListObj.optJSONArray("split_items")
                        if(splitJsonArray.length() > 0){
                            transactionItemSetter.setSplitPerformed(true)
                            transactionItemSetter.setPaidAmount(total_amount)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    databaseHelper.insertData(transactionItemSetter, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE)

                    // A missing invoice_items array becomes an empty one, so the transaction
                    // simply gets no item rows.
                    val invoiceJsonArray = txnListObj.optJSONArray("invoice_items") ?: JSONArray()
                    for (j in 0 until invoiceJsonArray.length()) {
                        val invoiceObj = invoiceJsonArray.getJSONObject(j)
                        var gstPart = 0.0
                        var gstRate = 0.0
                        try {
                            gstPart = invoiceObj.optString("gst_part", "0").toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            gstRate = invoiceObj.optString("gst_rate", "0").toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val invoiceListSetter = TaxInvoiceItemSetter()
                        // productId and groupId share one try, so a bad product_id also leaves
                        // groupId unset.
                        try {
                            val productId = invoiceObj.optString("product_id", "0").toInt()
                            invoiceListSetter.productId= productId
                            invoiceListSetter.groupId= (invoiceObj.optString("group_id", "0").toLong())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        invoiceListSetter.setmItemName(invoiceObj.optString("item_name"))
                        invoiceListSetter.setmItemDescription(invoiceObj.optString("item_desc"))
                        invoiceListSetter.each = invoiceObj.optString("unit_cost")
                        invoiceListSetter.setmQuantity(invoiceObj.optString("quantity"))
                        invoiceListSetter.categoryName = invoiceObj.optString("category_name")
                        invoiceListSetter.categoryColor = invoiceObj.optString("category_color")
                        invoiceListSetter.setmGstTotal(invoiceObj.optString("gst_total"))
                        invoiceListSetter.gstPart = gstPart
                        invoiceListSetter.setmUnitCost(invoiceObj.optString("non_gst_price"))
                        invoiceListSetter.setGstRate(gstRate)
                        // Only the exact string "1" enables GST on the item, and any other value
                        // or a missing key disables it.
                        invoiceListSetter.setGstEnabled(invoiceObj.optString("gst_status") == "1")
                        // The item is tied to its transaction through the same txnNo that was
                        // stored on the transaction row.
                        invoiceListSetter.setTransactionNo(txnNo)
                        invoiceListSetter.setUnitName(invoiceObj.optString("unit_name"))
                            invoiceListSetter.setmTotal(invoiceObj.optString("total_amt"))

                        databaseHelper.insertData(invoiceListSetter, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT)
                    }

                    // Unlike the transaction fields, split values are parsed without their own
                    // guards. A malformed split_id or amount throws to the outer catch, which
                    // stops the restore of all later transactions.
                    val splitJsonArray = txnListObj.optJSONArray("split_items") ?: JSONArray()
                    for (j in 0 until splitJsonArray.length()) {
                        val splitObj = splitJsonArray.getJSONObject(j)
                        val splitSetter = SplitSetter()
                        splitSetter.setId(splitObj.optString("split_id", "0").toInt())
                        splitSetter.setTransactionNo(splitObj.optString("txn_no"))
                        splitSetter.setFix(splitObj.optString("is_fix") == "1")
                        splitSetter.setPaid(splitObj.optString("is_paid") == "1")
                        splitSetter.setSplitAmt(splitObj.optString("split_amount", "0").toDouble())
                        splitSetter.setTipAmt(splitObj.optString("tip_amount", "0").toDouble())
                        splitSetter.setTransactionMode(splitObj.optString("mode"))
                        splitSetter.setChannel(splitObj.optString("channel"))
                        splitSetter.setTenderAmt(splitObj.optString("amont_tender"))
                        splitSetter.setChangeAmt(splitObj.optString("change_amount"))
                        databaseHelper.insertData(splitSetter, DatabaseHelper.ModelType.SPLIT_EDIT)
                    }

                }
            }

            // When no transaction belongs to this till, both invoice-number keys are cleared.
            if (incNo.toInt() == 0) {
                preferenceMod.putString(ConstantValue.CURRENT_INVOICE_NO, "")
                preferenceMod.putString(ConstantValue.KEY_INVOICE_NO, "")
            } else {
                // Next invoice number follows the highest one restored for this till
                val lastInc: Int = incNoList.last() + 1
                Log.v("INVOICE_NUM","Last $lastInc")
                // The prefix comes from the first entry of the whole list, whichever till it
                // belongs to.
                val firstObj = txnListArray.getJSONObject(0)
                val firstTxnDetailsObj =
                    firstObj.getJSONObject("transaction_details")
                val termInvoice = firstTxnDetailsObj.optString(
                    "txn_no",
                    ""
                )
                // With first number "INV,T3-15", TILL_NO "3" and highest suffix 15, this gives
                // "INVT" + "3" + "-" + 16 = "INVT3-16", which is written to both keys.
                val currentTxn: String = getBeforeTillPart(termInvoice) + tillNo + "-" + lastInc
                preferenceMod.putString(
                    ConstantValue.CURRENT_INVOICE_NO,
                    currentTxn
                )
                preferenceMod.putString(
                    ConstantValue.KEY_INVOICE_NO,
                    getBeforeTillPart(termInvoice) + tillNo + "-" + lastInc
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            sendBroadcastToStoreSelection()
        }
    }

    /**
     * Sends an implicit broadcast with no extras, so receivers learn only that the restore attempt
     * has ended, not whether it succeeded.
     */
    private fun sendBroadcastToStoreSelection(){
        val intent = Intent()
        intent.action = "payment/getByTillId"
        sendBroadcast(intent)
    }

    /**
     * Returns the text before the first uppercase "T", with commas removed and "T" appended. For
     * example, "INV,T3-15" splits into ["INV,","3-15"], giving "INV" + "T" = "INVT". A string with
     * no "T" is returned whole, plus "T".
     */
    private fun getBeforeTillPart(string: String): String {
        val parts: Array<String> = string.split("T".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        var part0: String = parts[0]
        if(part0.contains(",")) {
            part0 = part0.replace(",", "")
        }
        return part0 + "T"
    }

    private fun handleActionCatParse(jsonResp: String) {
        TODO("Handle action Foo")
    }

    private fun handleActionPrdParse(jsonResp: String) {
        TODO("Handle action Foo")
    }
}
