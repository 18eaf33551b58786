/*
 * Edits one line of a point-of-sale tax invoice, or fills in a new dynamic item, in a dialog run
 * by a host TaxPosFragment. setValues must run before the dialog is shown. It clones the item into
 * a working copy, keeps the caller's object, and reads the GST mode. onStart binds the views,
 * fills the fields, loads GST slabs and units from the database (seeding defaults when either
 * table is empty), preselects both spinners and only then attaches listeners. Spinner choices
 * write into the working copy. Update writes unit cost, GST part and total into the caller's
 * object and hands it back to the host. Delete removes the item from the database and the host's
 * maps and notifies the socket.
 */
package com.nz.appos.posmode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.gst.GstRateItem;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvoiceItemDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Chooses the socket call after a delete: a clear when true, an item update when false. It is
     * only ever switched on, through setLastItem.
     */
    Boolean isLast = false;
    AlertDialog.Builder builder;
    View rootView;
    EditText edName, edDesc, edUnitCost, edQty;
    TextView tvUpdate, tvDelete, tvCancel, tvGstStatus;
    Spinner spinnerGst,spinnerUnit;
    Context context;
    ArrayList<GstRateItem> gstRateItems;
    ArrayList<UnitItem> unitItems;
    GstRateItem gstRateItem;
    Preferences preferences;
    /**
     * itemSetter is the clone that the spinner listeners edit. originalSetter is the caller's own
     * instance, which updateItem writes into and deleteItem removes from the add-on list.
     */
    TaxInvoiceItemSetter itemSetter, originalSetter;
    GstSetter gstSetter;
    TaxPosFragment taxPosFragment;
    /**
     * -1 means no spinner row has been matched yet; setup checks it to fall back to a default or
     * to the first row.
     */
    int selectedPos = -1, selectedUnit = -1;
    double unitPrice = 0;
    /**
     * isInc is true only when GST is both enabled and price-inclusive; it decides how updateItem
     * splits a price into net and GST.
     */
    boolean isDynamicItem = false, isInc = false, isChildItem = false;
    /**
     * Snapshot of the shown quantity, price and name taken in setup; validate compares against it
     * to decide whether tip and discount must be reset.
     */
    double prevQty = 0, prevPrice = 0;
    String prevName = "";
    DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained fragment keeps its fields, including the two setters, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // context is the one passed to setValues, so setValues has to be called before the dialog
        // is created.
        preferences = new Preferences().getInstance(context);
        builder = new AlertDialog.Builder(getActivity());
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_invoice_item, null);

        builder.setView(rootView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard hidden when the dialog first opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    /**
     * Must be called before show(); onCreateDialog, setup and the helpers all dereference the
     * fields set here. gstSetter is fetched once, so the GST mode is fixed for the dialog's
     * lifetime.
     */
    public void setValues(Context context, TaxPosFragment taxPosFragment, TaxInvoiceItemSetter itemSetter, boolean isDynamicItem, boolean isChildItem) {
        this.context = context;
        this.taxPosFragment = taxPosFragment;
        try {
            this.itemSetter = (TaxInvoiceItemSetter) itemSetter.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.originalSetter = itemSetter;
        this.isDynamicItem = isDynamicItem;
        this.isChildItem = isChildItem;

        gstSetter = taxPosFragment.fetchGstDetails();
        if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus())
            isInc = true;
        else
            isInc = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // initUI has to run first because setup writes into the views it binds.
        initUI();
        setup();
    }

    private void initUI() {
        edName = rootView.findViewById(R.id.edName);
        edDesc = rootView.findViewById(R.id.edDesc);
        edUnitCost = rootView.findViewById(R.id.edUnitPrice);
        edQty = rootView.findViewById(R.id.edQty);

        spinnerGst = rootView.findViewById(R.id.spinnerGst);
        spinnerUnit = rootView.findViewById(R.id.spinnerUnit);

        tvUpdate = rootView.findViewById(R.id.tvUpdate);
        tvDelete = rootView.findViewById(R.id.tvDelete);
        tvCancel = rootView.findViewById(R.id.tvCancel);
        tvGstStatus = rootView.findViewById(R.id.tvGstStatus);

        // The note is shown only when editing an existing item, not when adding a dynamic one.
        if (!isDynamicItem) {
            rootView.findViewById(R.id.tvNote).setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {

        // The position indexes gstRateItems directly, so the adapter must be built from the same
        // list in the same order. setup keeps this in step by rebuilding the adapter after
        // appending a rate.
        spinnerGst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemSetter.setGstRate(gstRateItems.get(position).getRate());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner shows full unit names, but the item stores the short name when one exists
        // and the full name otherwise.
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String unitName;
                UnitItem item=unitItems.get(position);
                if(!item.getShortName().equalsIgnoreCase(""))
                    unitName=item.getShortName();
                else
                    unitName=item.getUnitName();

                itemSetter.setUnitName(unitName);
                selectedUnit=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvUpdate.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Update does not close the dialog itself; updateItem dismisses it only when validation
        // passes.
        switch (v.getId()) {
            case R.id.tvUpdate:
                validate();
                break;
            case R.id.tvDelete:
                deleteItem();
                dismiss();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    /**
     * Errors are collected rather than returned early, so every bad field is flagged at once. An
     * empty or "." quantity also fails the parse, leaves qtyVal at 0 and gets the zero message;
     * for ".", the later "Invalid quantity" replaces it, since setError keeps the last message.
     */
    private void validate() {

        boolean error = false, prevDataChanged = false;

        if (TextUtils.isEmpty(edName.getText().toString().trim())) {
            edName.setError("Provide name");
            error = true;
        }

        String cost = edUnitCost.getText().toString().trim();

        if (TextUtils.isEmpty(cost)) {
            edUnitCost.setError("Provide price");
            error = true;
        }

        // A lone decimal point passes the empty check but cannot be parsed, so it is rejected
        // separately.
        if (cost.equals(".")) {
            edUnitCost.setError("Invalid price");
            error = true;
        }

        String qty = edQty.getText().toString().trim();

        if (TextUtils.isEmpty(qty)) {
            edQty.setError("Provide quantity");
            error = true;
        }

        double qtyVal = 0d;
        try {
            qtyVal = Double.parseDouble(qty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (qtyVal == 0d) {
            edQty.setError("Quantity should not be zero");
            error = true;
        }

        if (qty.equals(".")) {
            edQty.setError("Invalid quantity");
            error = true;
        }


        // On success the fields are parsed again; a parse failure leaves the value at 0 rather
        // than aborting.
        if (!error) {
            double newQty = 0, newPrice = 0;
            try {
                newQty = Double.parseDouble(edQty.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                newPrice = Double.parseDouble(edUnitCost.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Doubles are compared, so "2" and "2.0" count as the same quantity.
            if (newPrice != prevPrice || newQty != prevQty)
                prevDataChanged = true;

            String newName = edName.getText().toString().trim();
            // The comparison ignores case, so renaming "tea" to "Tea" does not count as a change.
            if (!newName.equalsIgnoreCase(prevName))
                prevDataChanged = true;

            updateItem(prevDataChanged);
        }
    }

    private void setup() {
        decimalFormat = ((MainApplication) getActivity().getApplicationContext()).getDecimalFormat();

        // A dynamic item has no item name yet, so its category name is offered as the starting
        // name.
        if (isDynamicItem) {
            edName.setText(itemSetter.getCategoryName());
        } else
            edName.setText(itemSetter.getmItemName());

        // Selecting the whole name lets the first keystroke replace it.
        edName.setSelection(0, edName.getText().length());
        prevName = edName.getText().toString().trim();
        edDesc.setText(itemSetter.getmItemDescription());
        // The price is shown through the application's shared DecimalFormat; the raw string is
        // still parsed for prevPrice below.
        edUnitCost.setText(decimalFormat.format(Double.parseDouble(itemSetter.getEach())));
        edQty.setText(itemSetter.getmQuantity());

        try {
            prevQty = Double.parseDouble(itemSetter.getmQuantity());
        } catch (Exception e) {
            prevQty = 0;
            e.printStackTrace();
        }

        try {
            prevPrice = Double.parseDouble(itemSetter.getEach());
        } catch (Exception e) {
            prevPrice = 0;
            e.printStackTrace();
        }

        // Every touch event clears the field so a new quantity can be typed. Returning false lets
        // the EditText still take focus and place the cursor.
        edQty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edQty.setText("");
                return false;
            }
        });

        // If the user leaves the quantity empty, the field falls back to the working copy's
        // quantity.
        edQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = edQty.getText().toString();

                    if (qty.equals("")) {
                        edQty.setText(itemSetter.getmQuantity());
                    }
                }
            }
        });

        edUnitCost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edUnitCost.setText("");
                return false;
            }
        });

        // Same restore rule for the price: an empty field on focus loss is refilled with the
        // formatted stored price.
        edUnitCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = edUnitCost.getText().toString();

                    if (qty.equals("")) {

                        edUnitCost.setText(decimalFormat.format(Double.parseDouble(itemSetter.getEach())));
                    }
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.edCategory)).setText(itemSetter.getCategoryName());

        // Each fetch guarantees at least one entry, so the index-0 fallbacks below always have a
        // row.
        fetchGstSlabs();
        spinnerGst.setAdapter(setupGstSlabs(gstRateItems));

        fetchUnitList();
        spinnerUnit.setAdapter(setupUnits(unitItems));

        if (gstSetter.isGstStatus() && gstSetter.isInclusiveStatus())
            tvGstStatus.setText("(GST Inc)");
        else
            tvGstStatus.setText("(GST Exc)");

        // Adding a dynamic item: delete is hidden and the GST part starts at 0. The GST rate and
        // unit come from the first slab or unit flagged as default, or from index 0 if none is
        // flagged.
        if (isDynamicItem) {
            tvDelete.setVisibility(View.INVISIBLE);
            tvUpdate.setText("Add");

            for (int i=0;i<gstRateItems.size();i++) {
                if (gstRateItems.get(i).isDefaultSlab()) {
                    selectedPos = i;
                    itemSetter.setGstRate(gstRateItems.get(i).getRate());
                    break;
                }
            }
            if (selectedPos == -1) {
                selectedPos = 0;
                itemSetter.setGstRate(gstRateItems.get(0).getRate());
            }

            itemSetter.setGstPart(0d);
            spinnerGst.setSelection(selectedPos);

            String unitName;
            for (int i=0;i<unitItems.size();i++){
                if(unitItems.get(i).isDefault()){
                    selectedUnit=i;
                    if(!unitItems.get(i).getShortName().equalsIgnoreCase(""))
                        unitName=unitItems.get(i).getShortName();
                    else
                        unitName=unitItems.get(i).getUnitName();

                    itemSetter.setUnitName(unitName);
                    break;
                }
            }

            if(selectedUnit==-1){
                selectedUnit = 0;
                if(!unitItems.get(0).getShortName().equalsIgnoreCase(""))
                    unitName=unitItems.get(0).getShortName();
                else
                    unitName=unitItems.get(0).getUnitName();

                itemSetter.setUnitName(unitName);
            }
        } else {
            // Editing an existing item: the stored rate is matched by exact double equality. If
            // nothing matches, the rate is appended to the in-memory list only, not the database,
            // and selected. Example: slabs 15 and 0 with an item rate of 12.5 become 15, 0, 12.5,
            // with index 2 selected.
            for (int i = 0; i < gstRateItems.size(); i++) {

                if (gstRateItems.get(i).getRate() == itemSetter.getGstRate()) {
                    selectedPos = i;
                    spinnerGst.setSelection(selectedPos);
                    break;
                }
            }

            if (selectedPos == -1) {
                gstRateItems.add(new GstRateItem(itemSetter.getGstRate(), false));
                spinnerGst.setAdapter(setupGstSlabs(gstRateItems));
                spinnerGst.setSelection(gstRateItems.size() - 1);
            }

            // A unit matches on either its full or its short name, ignoring case, and is then
            // stored in its short form. Example: an item unit of "kilogram" matches Kilogram and
            // is saved back as "Kg".
            for (int i=0 ;i<unitItems.size();i++){
                if(unitItems.get(i).getUnitName().equalsIgnoreCase(itemSetter.getUnitName()) || unitItems.get(i).getShortName().equalsIgnoreCase(itemSetter.getUnitName())){
                    selectedUnit = i;
                    spinnerUnit.setSelection(selectedUnit);
                    String unitName;
                    if(!unitItems.get(i).getShortName().equalsIgnoreCase(""))
                        unitName=unitItems.get(i).getShortName();
                    else
                        unitName=unitItems.get(i).getUnitName();
                    itemSetter.setUnitName(unitName);
                    break;
                }
            }
            // With no matching unit, the item silently takes the first unit in the list.
            if(selectedUnit==-1){
                spinnerUnit.setAdapter(setupUnits(unitItems));
                spinnerUnit.setSelection(0);
                String unitName;
                if(!unitItems.get(0).getShortName().equalsIgnoreCase(""))
                    unitName=unitItems.get(0).getShortName();
                else
                    unitName=unitItems.get(0).getUnitName();
                itemSetter.setUnitName(unitName);
            }
        }

        // Listeners are attached only after both adapters exist, since their callbacks index into
        // gstRateItems and unitItems.
        initListener();
    }

    /**
     * Labels use the shared DecimalFormat and keep the list's order, so spinner positions equal
     * list indexes.
     */
    private ArrayAdapter<String> setupGstSlabs(ArrayList<GstRateItem> gstRateItems) {

        List<String> slabs = new ArrayList<String>();

        for (GstRateItem item : gstRateItems) {
            slabs.add("" + decimalFormat.format(item.getRate()));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, slabs);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    private ArrayAdapter<String> setupUnits(ArrayList<UnitItem> unitItems) {

        List<String> units = new ArrayList<String>();

        for (UnitItem item : unitItems) {
            units.add("" + item.getUnitName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, units);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    /**
     * The seeded units are added to the in-memory list and also inserted into the database, so
     * later reads return them too.
     */
    private void fetchUnitList() {
        unitItems = (ArrayList<UnitItem>) taxPosFragment.databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, null, null, null, null, null, null);

        // Seed the default units when none are stored yet
        if(unitItems.size()==0){
            UnitItem item =new UnitItem(false, false, "One Unit");
            item.setShortName("Unit");
            unitItems.add(item);
            taxPosFragment.databaseHelper.insertData(item, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            item =new UnitItem(false,true, "Kilogram");
            item.setShortName("Kg");
            unitItems.add(item);
            taxPosFragment.databaseHelper.insertData(item, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            item =new UnitItem(false,true, "Litre");
            item.setShortName("Ltr");
            unitItems.add(item);
            taxPosFragment.databaseHelper.insertData(item, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);

            item =new UnitItem(false,true, "Metre");
            item.setShortName("Mtr");
            unitItems.add(item);
            taxPosFragment.databaseHelper.insertData(item, DatabaseHelper.ModelType.UNIT_ITEM_INSERT);
        }
    }

    private void fetchGstSlabs() {
        gstRateItems = (ArrayList<GstRateItem>) taxPosFragment.databaseHelper.getData(DatabaseHelper.ModelType.GST_SLAB, null, null, null, null, null, null, null);

        // Seed a default 15% slab when none are stored yet
        if (gstRateItems.size() == 0) {
            GstRateItem item = new GstRateItem(15.0, true);
            gstRateItems.add(item);

            taxPosFragment.databaseHelper.insertData(item, DatabaseHelper.ModelType.GST_SLAB_INSERT);
        }
    }

    /**
     * The unit-cost parse result is discarded. The quantity is written back in double form, so "2"
     * becomes "3.0" in both the field and the working copy.
     */
    void incQty() {
        double quantity = Double.parseDouble(edQty.getText().toString());

        try {
            Double.parseDouble(edUnitCost.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        quantity += 1d;

        edQty.setText("" + quantity);
        itemSetter.setmQuantity("" + quantity);
    }

    /**
     * A quantity of exactly 1 is left unchanged; any other value drops by one, so 2.5 becomes 1.5.
     */
    void decQty() {
        double quantity = Double.parseDouble(edQty.getText().toString());
        try {
            Double.parseDouble(edUnitCost.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quantity != 1d)
            quantity -= 1d;

        edQty.setText("" + quantity);
        itemSetter.setmQuantity("" + quantity);
    }

    /**
     * An add-on is deleted on its own and removed from its parent's add-on list. The parent is
     * found by walking integer keys 0 to size-1 of the invoice map and matching group ids; the
     * removal uses originalSetter, the instance that the list holds. A top-level item deletes its
     * add-ons by group and then itself. Both maps are then cleared and the invoice map is reloaded
     * from the database.
     */
    void deleteItem() {

        if (isChildItem) {
            taxPosFragment.deleteItem(itemSetter, DatabaseHelper.ModelType.DELETE_ADDON_INVOICE);

            // Remove the add-on from its parent's add-on list as well
            for (int i = 0; i < taxPosFragment.getInvoiceMap().size(); i++) {
                if (itemSetter.getGroupId() == taxPosFragment.getInvoiceMap().get(i).getGroupId()) {
                    taxPosFragment.getAddOnMap().get(i).remove(originalSetter);

                    break;
                }
            }
        } else {
            taxPosFragment.deleteItem(itemSetter, DatabaseHelper.ModelType.DELETE_ADDON_INVOICE_GROUPWISE);
            taxPosFragment.deleteItem(itemSetter, DatabaseHelper.ModelType.INVOICE_LIST_WITH_WHERE);

            taxPosFragment.getInvoiceMap().clear();
            taxPosFragment.getAddOnMap().clear();
            taxPosFragment.getInvoiceMap().putAll(taxPosFragment.fetchInvoiceList());

        }

        taxPosFragment.taxPosAdapter.notifyDataSetChanged();
        // The socket is either cleared or sent an "IN" message with the transaction number.
        if (isLast)
            taxPosFragment.callClearSocket();
        else
            taxPosFragment.callDataSocket("IN" + itemSetter.getTransactionNo());

        // Tip and discount are reset and the GST total is recomputed; a failure here is only
        // logged, since the delete has already happened.
        try {
            taxPosFragment.resetTipDiscount();
            taxPosFragment.getGstTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The whole body is guarded. If something throws before dismiss(), the dialog stays open even
     * though originalSetter may already be partly updated.
     */
    void updateItem(boolean prevDataChanged) {
        try {
            String itemName;
            // The typed name wins and the item's previous name is the fallback; "Item" is used
            // when both are empty.
            itemName = itemSetter.getPrevName();

            if (!edName.getText().toString().equalsIgnoreCase(""))
                itemName = edName.getText().toString();

            if (itemName.equalsIgnoreCase("")) {
                itemName = "Item";
            }

            double each = 0d;
            try {
                // The price is rounded through the shared DecimalFormat and parsed back. With a
                // two-decimal format, 10.456 becomes 10.46. An unparsable price leaves each at 0.
                each = Double.parseDouble(decimalFormat.format(Double.parseDouble(edUnitCost.getText().toString())));
            } catch (Exception e) {

            }

            // GST portion of a single unit price
            double gstPart = itemSetter.getGstRate() / 100d;
            // Inclusive mode takes GST out of the price, so at 15% a price of 11.50 gives a net of
            // 10.00 and a GST part of 1.50. Exclusive mode adds GST on top: 15% of 10.00 gives
            // 1.50. The value stored here is per unit.
            if (isInc) {
                double netPrice = each / (1d + gstPart);
                gstPart = each - netPrice;

            } else
                gstPart *= each;
            originalSetter.setGstPart(gstPart);

            originalSetter.setmQuantity(edQty.getText().toString());
            double quantity = Double.parseDouble(originalSetter.getmQuantity());

            // Inclusive: the unit cost is the net price and the total is price times quantity. For
            // example 11.50 at quantity 2 gives a unit cost of 10.00 and a total of 23.00.
            if (isInc) {
                double finalCost = each * quantity;

                double unitCost = each - gstPart;
                originalSetter.setmUnitCost("" + unitCost);
                originalSetter.setEach("" + each);

                originalSetter.setmTotal("" + finalCost);
            } else if (gstSetter.isGstStatus() && !gstSetter.isInclusiveStatus()) {
                originalSetter.setmUnitCost("" + each);
                originalSetter.setEach("" + each);

                gstPart *= quantity;
                double temp = each * quantity;

                double finalTotal = temp + gstPart;

                originalSetter.setmTotal("" + finalTotal);
            } else {
                originalSetter.setmUnitCost("" + each);
                originalSetter.setEach("" + each);

                double totalCost = each * quantity;
                originalSetter.setGstPart(0);
                originalSetter.setmTotal("" + totalCost);
            }

            // The rate and unit come from the working copy, where the spinners recorded the user's
            // choices.
            originalSetter.setGstRate(itemSetter.getGstRate());

            originalSetter.setmItemName(itemName);
            originalSetter.setmItemDescription(edDesc.getText().toString());
            originalSetter.setUnitName(itemSetter.getUnitName());

            dismiss();
            // A new dynamic item is passed to the host inside an Intent extra. An existing item is
            // persisted either by primary key or as an add-on update.
            if (isDynamicItem) {
                Intent intent = new Intent();
                intent.putExtra("TaxInvoiceSetter", originalSetter);
                taxPosFragment.addItemToInvoice(intent);
            } else {
                if (!isChildItem)
                    taxPosFragment.insertItem(originalSetter, DatabaseHelper.ModelType.INVOICE_ITEM_UPDATE_BY_PRIMARY);
                else
                    taxPosFragment.insertItem(originalSetter, DatabaseHelper.ModelType.UPDATE_ADDON_INVOICE);

                taxPosFragment.taxPosAdapter.notifyDataSetChanged();

                taxPosFragment.callDataSocket("IN" + itemSetter.getTransactionNo());

                try {
                    // Tip and discount are reset only if the price, quantity or name changed; the
                    // GST total is always recomputed.
                    if (prevDataChanged)
                        taxPosFragment.resetTipDiscount();
                    taxPosFragment.getGstTotal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false does nothing, so once an item is marked last, it stays marked.
     */
    public void setLastItem(boolean isLast) {
        if (isLast)
            this.isLast = true;
    }
}
