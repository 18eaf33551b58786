/*
 * Bottom sheet that inflates addon_selection_part, sets its title to "Select add on" and attaches
 * an AddOnSheetAdapter over addOnItemDemos to the recycler. initData runs before initUI but has no
 * body, so the list starts empty. tvNoAddOn is looked up, but its visibility is not set here.
 */
package com.nz.appos.posmode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.nz.appos.R
import com.nz.appos.getset.InventorySetter
import com.nz.appos.root.MainApplication

import java.util.ArrayList

class AddOnInvoiceActivity:BottomSheetDialogFragment() {
    lateinit var recAddOn: RecyclerView
    lateinit var tvNoAddOn: TextView
    lateinit var addOnSheetAdapter: AddOnSheetAdapter

    var addOnItemDemos = ArrayList<InventorySetter>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout root's layout params are not resolved against any
        // container.
        val view = layoutInflater.inflate(R.layout.addon_selection_part, null, false)
        initData()
        initUI(view)

        return view
    }


    private fun initData() {

    }

    private fun initUI(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).setText("Select add on")
        tvNoAddOn=view.findViewById<TextView>(R.id.tvNoAddOn)

        // requireActivity throws if the fragment is not attached; that cannot happen here because
        // onCreateView runs while attached.
        addOnSheetAdapter= AddOnSheetAdapter(
            requireActivity(),
            requireActivity().application as MainApplication,
            addOnItemDemos,
            null

        )

      // recAddOn is assigned only after the adapter is set, so it is uninitialised until initUI
      // finishes.
      val recyclerAddOn = view.findViewById<RecyclerView>(R.id.recyclerAddOn)
        recyclerAddOn.setAdapter(addOnSheetAdapter)

        recAddOn = recyclerAddOn

    }

}
