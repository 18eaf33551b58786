/*
 * Shows a store's tills in a pull-to-refresh list, fetched with Retrofit using the store id from
 * the launching intent. Each fetched till gets a display message built from its allowed flag and
 * package type, then goes into the shared tillList that the adapter already holds, so the list is
 * cleared and refilled in place and the adapter is only notified. Adding a till opens the payment
 * screen for a result, and a completed result refetches the list. Deleting goes through a
 * confirmation dialog and a delete call, and a true status refetches. Both network calls show a
 * blocking progress dialog before enqueueing and close it in both callbacks.
 */
package com.nz.appos.setup.till_payment

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.nz.appos.R
import com.nz.appos.mint.ProcessDialogFragment
import com.nz.appos.setup.TillSetter
import com.nz.appos.setup.till_payment.till_model.TillDeleteModel
import com.nz.appos.setup.till_payment.till_model.TillListModel
import com.nz.appos.setup.till_payment.till_model.TillServices
import com.nz.appos.utils.Preferences
import com.nz.appos.webservice.RetrofitClientInstance
import com.nz.appos_demo.setup.till_payment.StoreTillAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TillListingActivity : AppCompatActivity() {
    internal lateinit var preferences: Preferences
    lateinit var processDialogFragment: ProcessDialogFragment

    lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: LinearLayoutManager
    lateinit var storeTillAdapter: StoreTillAdapter
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * This is the same instance handed to the adapter in initUI, so it is changed in place with
     * clear and add, never reassigned; a new list would leave the adapter showing the old one.
     */
    var tillList: ArrayList<TillSetter> = ArrayList()

    var storeId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_till_listing)
        // The id must be set before getListApiCall at the end of onCreate, since the list request
        // and the later add and delete calls all send it.
        storeId = intent.getStringExtra("STORE_ID")
        preferences = Preferences().getInstance(this)
        // initUI has to run before initListener, because the refresh listener is attached to
        // swipeRefreshLayout, which initUI assigns.
        initUI()
        initListener()
        getListApiCall()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.btn_add).setOnClickListener {
            showTillPayment()
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        swipeRefreshLayout.setOnRefreshListener {
            getListApiCall()
        }
    }


    private fun initUI() {

        viewManager = LinearLayoutManager(this)
        storeTillAdapter = StoreTillAdapter(
            this,
            tillList
        )

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = storeTillAdapter

        }
    }

    private fun getListApiCall() {
        val services =
            RetrofitClientInstance.getRetrofitInstance().create(TillServices::class.java)

        val call = services.getTillList(
            storeId
        )

        // The dialog is shown before enqueueing, and each callback closes it and stops the refresh
        // spinner.
        showProgress()
        call.enqueue(object : Callback<TillListModel> {
            override fun onFailure(call: Call<TillListModel>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                closeProcess()
                Toast.makeText(this@TillListingActivity, "failure", Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(
                call: Call<TillListModel>,
                response: Response<TillListModel>
            ) {
                closeProcess()
                swipeRefreshLayout.isRefreshing = false
                // The list is cleared before the body is checked, so a null body leaves an empty
                // list, which is why that path notifies the adapter too.
                tillList.clear()

                val data = response.body() ?: run {
                    storeTillAdapter.notifyDataSetChanged()
                    Toast.makeText(this@TillListingActivity, "failure", Toast.LENGTH_SHORT).show()
                    return
                }
                for (till in data.dataList) {
                    // An isAllowed of "0" gives "Tap to pay" whatever the package type. Otherwise
                    // packageType picks the text. For example, "1" with an empty monthsFree gives
                    // "Free for life", and with "3" gives "Free for 3 month('s)". "2" with
                    // tillPrice "10" gives "$10/month". Any other type leaves msg as the server
                    // sent it.
                    if (till.isAllowed.equals("0")) {
                        till.msg = "Tap to pay"
                    } else {
                        if (till.packageType.equals("1")) { //free for certain months
                            till.msg =
                                "Free for ${if (till.monthsFree.equals("")) "life" else "${till.monthsFree} month('s)"}"
                        } else if (till.packageType.equals("2")) { //monthly payment

                            till.msg = "$${till.tillPrice}/month"
                        } else if (till.packageType.equals("3")) { // pay once

                            till.msg = "$${till.tillPrice}/one time"
                        }

                    }
                    tillList.add(till)
                }

                storeTillAdapter.notifyDataSetChanged()

            }

        })
    }
    private fun showTillPayment() {
        var tillSetter = TillSetter()
        // The proposed name and id are the current count plus one, so with 3 tills listed the new
        // one is "4".
        tillSetter.tillName = "${tillList.size + 1}"
        tillSetter.tillId = "${tillList.size + 1}"

        val intent = Intent(
            this,
            TillPaymentActivity::class.java
        )

        intent.putExtra("TILL", tillSetter)
        intent.putExtra("STORE_ID", storeId)
        // This code must match the branch in onActivityResult, or the result is ignored.
        val requestCode = 1
        startActivityForResult(
            intent,
            requestCode
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {

                if (data != null) {
                    // The status is lowercased and checked for "decline" or "cancel". Any other
                    // status counts as complete and refetches the list so the new till appears.
                    if (data.getStringExtra("STATUS").toLowerCase().contains("decline") ||
                        data.getStringExtra("STATUS").toLowerCase().contains("cancel")
                    ) {
                        Toast.makeText(this, "Transaction declined", Toast.LENGTH_SHORT).show()

                    } else {
                        Toast.makeText(this, "Complete transaction", Toast.LENGTH_SHORT).show()
                        getListApiCall()
                    }
                } else {
                    // A result with no intent, such as backing out of the payment screen, lands
                    // here and changes nothing.
                    Toast.makeText(this, "Incomplete transaction", Toast.LENGTH_SHORT).show()

                }
            }

        }
    }

    /**
     * This is internal rather than private, so other code in the module can ask for confirmation.
     * The delete request only runs when the user picks yes.
     */
    internal fun showDeleteWarning(id: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // Set a title for alert dialog
        alertDialogBuilder.setTitle(getString(R.string.warning))
        alertDialogBuilder.setMessage(getString(R.string.delete_till_warning))

        alertDialogBuilder.setNegativeButton(R.string.NO) { dialogInterface, which ->
            // Cancel the dialog
            dialogInterface.dismiss()
        }
        alertDialogBuilder.setPositiveButton(R.string.YES) { dialog, which ->
            deleteApiCall(id)
            dialog.dismiss()
        }
        // Create the alert dialog
        val alertDialog = alertDialogBuilder.create()

        // Display the alert dialog on app interface
        alertDialog.show()
    }

    private fun deleteApiCall(id: String) {
        val services =
            RetrofitClientInstance.getRetrofitInstance().create(TillServices::class.java)

        // The till id and the store id are both sent, so the server can remove the till from this
        // store.
        val call = services.deleteTill(
            id,
            storeId
        )

        showProgress()
        call.enqueue(object : Callback<TillDeleteModel> {
            override fun onFailure(call: Call<TillDeleteModel>, t: Throwable) {
                closeProcess()
                Toast.makeText(this@TillListingActivity, "failure", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<TillDeleteModel>,
                response: Response<TillDeleteModel>
            ) {
                closeProcess()

                // A null body, for example from an error response, shows a failure toast and keeps
                // the current list.
                val data = response.body() ?: run {
                    Toast.makeText(this@TillListingActivity, "failure", Toast.LENGTH_SHORT).show()
                    return
                }

                // The status is compared to "true" ignoring case. Any other status closes the
                // dialog with no message or refresh.
                if (data.status.equals("true", true)) {
                    Toast.makeText(
                        this@TillListingActivity,
                        data.respMessage,
                        Toast.LENGTH_SHORT
                    ).show()

                    // The list is refetched rather than the item removed locally, so it always
                    // reflects the server after a delete.
                    getListApiCall()
                }
            }

        })
    }

    private fun showProgress() {
        // Each call creates a new fragment and overwrites the field, so closeProcess can only
        // dismiss the latest one directly.
        processDialogFragment = ProcessDialogFragment.newInstance("Loading...")
        processDialogFragment.setCancelProcess(false)
        processDialogFragment.setCancelable(false)
        supportFragmentManager.beginTransaction().also {
            processDialogFragment.show(supportFragmentManager, "loading")
        }

    }

    private fun closeProcess() {

        // State loss is allowed because this runs from network callbacks that may arrive after the
        // activity has saved its state.
        processDialogFragment.dismissAllowingStateLoss()
        val fragmentManager: FragmentManager = supportFragmentManager
        // Every fragment in the manager is removed, which also clears any earlier progress dialog
        // whose reference was overwritten when calls overlapped.
        for (fragment in fragmentManager.fragments) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(fragment).commitAllowingStateLoss()
        }
    }


}
