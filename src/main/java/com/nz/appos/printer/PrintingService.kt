/*
 * Sends receipt text to a remote terminal service for printing, then polls that service until it
 * reports the job executed. A customer-receipt intent with a non-empty "data" extra becomes a
 * signed GET request that carries the text Base64-encoded. Responses come back through
 * onTaskCompleted, routed by the endpoint URL passed to OkHttpHandler as a tag. A successful first
 * response stores the reference id and request id and starts the status calls. Both requests are
 * signed the same way: parameters sorted by key, joined into a query string, ACCESS_ID appended,
 * then MD5-hashed.
 */
package com.nz.appos.printer

import android.app.IntentService
import android.content.Intent
import android.util.Base64
import android.widget.Toast
import com.nz.appos.utils.Preferences
import com.nz.appos.webservice.OkHttpHandler
import com.nz.appos.webservice.OnTaskCompleted
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

class PrintingService : IntentService("Receipt_printer"), OnTaskCompleted {

    private var mPreferences: Preferences = Preferences().getInstance(this)
    /**
     * Set from the first response so that every later status call in onTaskCompleted reuses the
     * same id.
     */
    private var request_id = ""

    override fun onHandleIntent(intent: Intent?) {
        intent?.action?.let {
            when (it) {
                PRINT_CUSTOMER_RECEIPT -> {
                    if (intent.hasExtra("data") && (intent.getStringExtra("data") as String).isNotEmpty()) {
                        Toast.makeText(this, "Customer receipt printing is in process", Toast.LENGTH_LONG).show()
                        callPOSRequestAPI(intent.getStringExtra("data"))
                    } else {
                        Toast.makeText(this, "Can not print empty data", Toast.LENGTH_LONG).show()
                    }
                }
                PRINT_MERCHANT_RECEIPT -> {
                    Toast.makeText(this, "Merchant customer copy receipt printing is in process", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        const val PRINT_CUSTOMER_RECEIPT = "action.customer.receipt"
        const val PRINT_MERCHANT_RECEIPT = "action.merchant.receipt"
    }

    private fun callPOSRequestAPI(printData: String) {
        val `val` = TreeMap<String, String>()
        val merchant_id = mPreferences.getString("MERCHANT_ID")
        `val`["merchant_id"] = merchant_id
        val config_id = mPreferences.getString("CONFIG_ID")
        `val`["config_id"] = config_id
        // The current time in milliseconds fills random_str, so the query and its signature differ
        // from one request to the next.
        `val`["random_str"] = "" + Date().time
        `val`["request_type"] = "PRINT"

        var byteData = ByteArray(0)
        try {
            byteData = printData.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val encode = Base64.encodeToString(byteData, Base64.NO_WRAP)
        `val`["body"] = encode

        // Query string in sorted key order; the signature is the MD5 of it with the access id appended
        var url = ""
        var i = 0
        // TreeMap yields keys in ascending order, so here the query runs body, config_id,
        // merchant_id, random_str, request_type; counting with i leaves the & off only the last
        // pair.
        for (key in `val`.keys) {
            i++
            if (i != `val`.size)
                url += key + "=" + `val`[key] + "&"
            else
                url += key + "=" + `val`[key]
        }
        val query = url
        // ACCESS_ID is appended with no separator, so "a=1&b=2" with id X is hashed as "a=1&b=2X",
        // while the URL carries only the query and the hash.
        url = url + mPreferences.getString("ACCESS_ID")
        val signature = MD5(url)
        url = "https://terminal-service.example/api/v1/pos/requestTerminal?$query&signature=$signature"
        // The bare endpoint URL is the tag that onTaskCompleted matches to pick this response's
        // branch.
        OkHttpHandler(this@PrintingService, this@PrintingService, null, "https://terminal-service.example/api/v1/pos/requestTerminal").execute(url)
    }


    private fun callPOSRequestStatusAPI(request_id: String) {
        val `val` = TreeMap<String, String>()
        val merchant_id = mPreferences.getString("MERCHANT_ID")
        `val`["merchant_id"] = merchant_id
        `val`["request_id"] = request_id
        `val`["random_str"] = "" + Date().time

        var url = ""
        var i = 0
        for (key in `val`.keys) {
            i++
            if (i != `val`.size)
                url += key + "=" + `val`[key] + "&"
            else
                url += key + "=" + `val`[key]
        }
        val query = url
        url = url + mPreferences.getString("ACCESS_ID")
        val signature = MD5(url)
        url = "https://terminal-service.example/api/v1/pos/updateTerminalRequest?$query&signature=$signature"
        val okHttpHandler = OkHttpHandler(this@PrintingService, this@PrintingService, null, "https://terminal-service.example/api/v1/pos/updateTerminalRequest")
        okHttpHandler.setProgressFlag(false)
        okHttpHandler.execute(url)
    }

    private fun MD5(md5: String): String? {
        try {
            val md = MessageDigest.getInstance("MD5")
            val array = md.digest(md5.toByteArray(charset("UTF-8")))
            val sb = StringBuffer()
            for (i in array.indices) {
                // ORing with 0x100 makes toHexString return three digits, so substring(1, 3) keeps
                // two with any leading zero; byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString(array[i].toInt() and 0xFF or 0x100).substring(1, 3))
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnsupportedEncodingException) {
        }

        // Reached only if MD5 or UTF-8 is unavailable; the caller's template then puts the text
        // "null" in the signature parameter.
        return null
    }

    override fun onTaskCompleted(result: String?, TAG: String?) {
        TAG?.let {
            when (it) {
                "https://terminal-service.example/api/v1/pos/requestTerminal" -> {
                    // A null or unparsable result ends handling here, so no status call starts.
                    val jsonResponse = try { JSONObject(result ?: "") } catch (e: JSONException) { return }
                    // Either "true" or "TRADE_SUCCESS" counts as accepted; any other status stops
                    // the flow without a message.
                    if (jsonResponse.optString("status") == "true" || jsonResponse.optString("status") == "TRADE_SUCCESS") {
                        mPreferences.putString("reference_id", jsonResponse.optString("reference_id"))
                        request_id = jsonResponse.optString("request_id")
                        callPOSRequestStatusAPI(request_id)
                    }
                }
                "https://terminal-service.example/api/v1/pos/updateTerminalRequest" -> {
                    val jsonResponse = try { JSONObject(result ?: "") } catch (e: JSONException) { return }
                    if (jsonResponse.optBoolean("executed")) {
                        Toast.makeText(this, "Print Successful", Toast.LENGTH_SHORT).show()
                    } else {
                        // A response whose executed field is false or absent triggers another
                        // status call at once with the stored request_id, so polling goes on until
                        // executed is true or a response fails to parse.
                        callPOSRequestStatusAPI(request_id)
                    }
                }
            }
        }
    }

}
