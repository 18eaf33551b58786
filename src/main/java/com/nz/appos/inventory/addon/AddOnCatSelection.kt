/*
 * Lets the user choose which add-on products belong to the product whose id comes in the
 * "productId" intent extra, and saves that choice when the screen is closed. On start, the
 * product's existing add-on rows are loaded and matched to product records to fill selectedItems.
 * Categories are then read, and the first category's add-on products fill catProdItems. Both lists
 * are bound to adapters, and onCheckChange keeps them in step by product id. initData runs before
 * initUI because the adapters take these lists and the spinner reads catItems.
 */
package com.nz.appos.inventory.addon

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.nz.appos.R
import com.nz.appos.addon.AddOnSetter
import com.nz.appos.database.DatabaseHelper
import com.nz.appos.getset.CategorySetter
import com.nz.appos.getset.ProductSetter
import com.nz.appos.root.MainApplication

class AddOnCatSelection : AppCompatActivity(), onCheckListener, AdapterView.OnItemSelectedListener {
    lateinit var recSelectedAddOn: RecyclerView
    lateinit var recCatAddOn: RecyclerView
    lateinit var tvNoAddOn: TextView
    lateinit var tvNoCatAddOn: TextView

    var selectedItems = ArrayList<ProductSetter>()
    var finalAddOnItems = ArrayList<AddOnSetter>()
    var catItems = ArrayList<CategorySetter>()
    var catProdItems = ArrayList<ProductSetter>()

    lateinit var addOnSelectedAdapter: AddOnSelectionAdater
    lateinit var catSelectionAdapter: AddOnCatSelectionAdater

    lateinit var databaseHelper: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addon_assignement_layout)
        initData()
        initUI()
    }

    /**
     * When flag is 1, pos indexes catProdItems (the category list); otherwise pos indexes
     * selectedItems. Checking an item in the selected list only refreshes the views.
     */
    override fun onCheckChange(flag: Int, pos: Int, isChecked: Boolean) {
        if (flag == 1) {
            catProdItems[pos].isTempChecked = isChecked
            if (!isChecked) {
                val uncheckedProd = catProdItems[pos]
                //Remove the items from selected list
                for (item in selectedItems) {
                    if (item.productId == uncheckedProd.productId) {
                        selectedItems.remove(item)
                        break
                    }
                }
            } else {
                // The product object is added as it is, so selectedItems and catProdItems share
                // that one instance and its isTempChecked flag.
                selectedItems.add(catProdItems[pos])//Add the item to selected list.
            }
        } else {
            //Unchecked in the selected list: uncheck it in the category list and remove it
            if (!isChecked) {
                // Rows in the category list may be other objects for the same product, so the
                // match is made by productId rather than by reference.
                val uncheckedProd = selectedItems[pos]
                for (item in catProdItems) {
                    if (item.productId == uncheckedProd.productId) {
                        item.isTempChecked = false
                        break
                    }
                }
                selectedItems.removeAt(pos)
            }
        }
        // Both adapters are refreshed because a change in one list can change the check state
        // shown in the other.
        addOnSelectedAdapter.notifyDataSetChanged()
        catSelectionAdapter.notifyDataSetChanged()
        checkSelectionAdapter()//Checks data is available or not
    }

    private fun initUI() {
        tvNoAddOn = findViewById(R.id.tvNoAddOn)
        tvNoCatAddOn = findViewById(R.id.tvNoCatAddOn)

        addOnSelectedAdapter = AddOnSelectionAdater(selectedItems, this)
        catSelectionAdapter = AddOnCatSelectionAdater(catProdItems, this)
        recSelectedAddOn = findViewById(R.id.recyclerAddOn)
        recSelectedAddOn.adapter = addOnSelectedAdapter
        recCatAddOn = findViewById(R.id.recyclerCatAddOn)
        recCatAddOn.adapter = catSelectionAdapter
        checkSelectionAdapter()
        checkCatSelectionAdapter()

        // The spinner is built last, so catItems must already be filled by fetchCategory.
        spinnerSelection(findViewById(R.id.spinCategory))
        findViewById<Button>(R.id.btClose).setOnClickListener {
            updateAddOnList()
            // The result code 1 is set only on this close path.
            setResult(1)
            finish()
        }
    }

    private fun checkForPrevRecord() {
        // If the extra is missing, 0 is used as the product id.
        val productId = intent.getIntExtra("productId", 0)
        getAddOns(productId)
        for (item in finalAddOnItems) {
            // Each stored add-on is looked up as a product by its addOnId, leaving out the current
            // product. For example, an add-on row with addOnId 7 for product 3 queries
            // "product_id=7 AND product_id!=3". If no product is found, that add-on is skipped.
            val temList = databaseHelper.getData(
                DatabaseHelper.ModelType.PRODUCT_DETAILS, null,
                "product_id=? AND product_id!=?",
                arrayOf(
                    item.addOnId.toString() + "",
                    intent.getIntExtra("productId", 0).toString() + ""
                ),
                null,
                null,
                null,
                null
            ) as ArrayList<ProductSetter>
            if (temList.size != 0) {
                temList[0].isTempChecked = true//Sets the present items status as checked
                selectedItems.add(temList[0])//Sets the present items add on list.
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        // Spinner positions match catItems indices because spinnerSelection builds its labels from
        // catItems in the same order.
        val catItem = catItems[position] // returns the dropdown item
        getCategoryProducts(catItem)
        catSelectionAdapter.notifyDataSetChanged()
        checkCatSelectionAdapter()
    }

    /**
     * Every add-on row for this product is deleted first, and one row is then inserted per
     * selected item. That way unchecked items disappear; for example, three selected items give
     * three inserts.
     */
    private fun updateAddOnList() {
        val productId = intent.getIntExtra("productId", 0)
        val productSetter = ProductSetter()
        productSetter.productId = productId

        //Clear the data from addon table for the particular product Id
        databaseHelper.deleteRow(
            productSetter,
            DatabaseHelper.ModelType.DELETE_ADDONS
        )
        finalAddOnItems.clear()
        for (item in selectedItems) {
            finalAddOnItems.add(
                AddOnSetter(
                    productId,
                    item.productId,
                    item.product_name
                )
            )
        }

        //Update the finalItems to addon table.
        for (item in finalAddOnItems) {
            databaseHelper.insertData(item, DatabaseHelper.ModelType.INSERT_ADDON);
        }
    }

    private fun spinnerSelection(dropSpinner: Spinner) {
        val spinnerArray = ArrayList<String>()
        // Labels are copied from catItems by index, which keeps spinner position and catItems
        // aligned.
        for (i in catItems.indices) spinnerArray.add(catItems[i].category_name)
        val spinnerAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, spinnerArray
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dropSpinner.adapter = spinnerAdapter
        // Setting the listener makes the spinner's first selection call onItemSelected, which
        // reloads the first category's products.
        dropSpinner.onItemSelectedListener = this
    }

    /**
     * Shows the "no add-on" label in place of the list when nothing is selected.
     */
    private fun checkSelectionAdapter() {
        if (selectedItems.size == 0) {
            recSelectedAddOn.visibility = View.GONE
            tvNoAddOn.visibility = View.VISIBLE
        } else {
            recSelectedAddOn.visibility = View.VISIBLE
            tvNoAddOn.visibility = View.GONE
        }
    }

    /**
     * Does the same for the category list, showing its empty label when the chosen category has no
     * add-on products.
     */
    private fun checkCatSelectionAdapter() {
        if (catProdItems.size == 0) {
            recCatAddOn.visibility = View.GONE
            tvNoCatAddOn.visibility = View.VISIBLE
        } else {
            recCatAddOn.visibility = View.VISIBLE
            tvNoCatAddOn.visibility = View.GONE
        }
    }

    private fun initData() {
        databaseHelper = (applicationContext as MainApplication).databaseHelper
        // The previous selection is loaded before the category products, so getCategoryProducts
        // can mark products that are already chosen as checked.
        checkForPrevRecord()
        fetchCategory()
    }

    private fun fetchCategory() {
        catItems = databaseHelper.getData(
            DatabaseHelper.ModelType.CATEGORY_DETAILS,
            null, null, null,
            null, null, null, null
        ) as ArrayList<CategorySetter>
        // With no categories, catProdItems stays empty and its empty label is shown.
        if (catItems.size != 0) getCategoryProducts(catItems[0])
    }

    // Get the addOns list.
    private fun getAddOns(productId: Int) {
        // This replaces finalAddOnItems with the rows stored for this product.
        finalAddOnItems = databaseHelper.getData(
            DatabaseHelper.ModelType.GET_ADDON, null,
            "product_id=?",
            arrayOf(
                productId.toString() + ""
            ), null, null, null, null
        ) as ArrayList<AddOnSetter>
    }

    // Get the category products and marks the selected addOns as checked.
    private fun getCategoryProducts(category: CategorySetter) {
        // The list is cleared and refilled rather than reassigned, because catSelectionAdapter
        // holds this same list instance.
        catProdItems.clear()
        try {
            // The query asks for products in the category flagged with is_add_on=1, excluding the
            // product being edited, so a product cannot be its own add-on.
            val temCatProdItems = databaseHelper.getData(
                DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null,
                "category_id=? AND is_add_on=? AND product_id!=?",
                arrayOf(
                    category.categoryId.toString(),
                    "1",
                    intent.getIntExtra("productId", 0).toString()
                ),
                null,
                null,
                null,
                null
            ) as ArrayList<ProductSetter>
            catProdItems.addAll(temCatProdItems)
        } catch (e: Exception) {
            // If the query throws, catProdItems stays empty after the earlier clear.
            e.printStackTrace()
        }

        //Check for any item marked as an AddOn
        if (selectedItems.size != 0) {
            // The products fetched here are new objects, so they are marked as checked by
            // comparing ids with selectedItems.
            for (item in catProdItems) {
                for (selectedItem in selectedItems) {
                    if (item.productId == selectedItem.productId) {
                        item.isTempChecked = true
                    }
                }
            }
        }
    }
}
