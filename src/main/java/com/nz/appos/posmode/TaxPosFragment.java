/*
 * Keeps the current invoice in the database and shows it. Each change, whether from a broadcast to
 * InvoiceReceiver, a line dialog, a parked-invoice pick or a tip or discount edit, is written to
 * the database first. refresh then reloads the lines and add-ons into the two maps the adapter
 * shares, and getGstTotal recomputes the totals, writes them to the Transactions row and shows
 * them. The invoice number lives in preferences and is started by nextInvoiceNo. After a change
 * the mirroring device is sent "IN" plus the invoice number, or "CLEAR" once the invoice is
 * emptied, parked or paid.
 */
package com.nz.appos.posmode;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.adapters.StoredInvoiceAdapter;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.DepartmentSetter;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.getset.TransactionItemSetter;
import com.nz.appos.gst.GstSetter;
import com.nz.appos.interfaces.DialogInterface;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.split.SplitActivity;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The current invoice (pref current_invoice_no): its lines in Invoice_List, their add-ons in
 * AddOn_Invoice_List and its Transactions row (totals, tip, discount, parking). Lines come from the
 * grid, the search and scan, the keypad's discount and the line dialog; a line's group id is its
 * Invoice_List primary key, which its add-ons carry as their group id.
 */
public class TaxPosFragment extends Fragment implements DialogInterface {

    /**
     * Ids handed to EditDialog and returned to updateValue, telling which amount the typed value
     * is for.
     */
    private static final int TIP = 0, DISCOUNT = 1;

    public DatabaseHelper databaseHelper;
    TxnInvoiceAdapter taxPosAdapter;
    /**
     * The invoice's lines, keyed by position 0 to n-1 in the order added. The adapter holds this
     * same map, so it is cleared and refilled in place and never replaced.
     */
    private final HashMap<Integer, TaxInvoiceItemSetter> invoiceMap = new HashMap<>();
    /**
     * For each position in invoiceMap, the list of add-on lines belonging to that line.
     */
    private final HashMap<Integer, ArrayList<TaxInvoiceItemSetter>> addOnMap = new HashMap<>();
    private Preferences mPreferences;
    private DecimalFormat decimalFormat;
    private ExpandableListView listInvoice;
    private TextView tvInvoiceNo, tvTotals, tv_outstanding_val, tv_change_val;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach the fragment even
     * while its view is gone.
     */
    private InvoiceReceiver receiver;

    public static TaxPosFragment newInstance() {
        TaxPosFragment fragment = new TaxPosFragment();
        Bundle args = new Bundle();
        args.putString("FragmentName", "TaxPosFragment");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication mainApplication = (MainApplication) getActivity().getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        decimalFormat = mainApplication.getDecimalFormat();
        mPreferences = new Preferences().getInstance(getActivity());
        receiver = new InvoiceReceiver();
        // Five of these actions have their own branch in InvoiceReceiver; FILTER_TIP and
        // FILTER_DISCOUNT both take the last branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantValue.FILTER_ITEM_ADD_REQ);
        filter.addAction(ConstantValue.FILTER_UNDO);
        filter.addAction(ConstantValue.FILTER_CLEAR_INVOICE_LIST);
        filter.addAction(ConstantValue.FILTER_TIP);
        filter.addAction(ConstantValue.FILTER_DISCOUNT);
        filter.addAction(ConstantValue.FILTER_PRODUCT_SCAN);
        filter.addAction(ConstantValue.FILTER_TRIGGER_PAYMENT);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tax_pos, container, false);
        tvInvoiceNo = rootView.findViewById(R.id.tvInvoiceNo);
        tvTotals = rootView.findViewById(R.id.tvTotals);
        tv_outstanding_val = rootView.findViewById(R.id.tv_outstanding_val);
        tv_change_val = rootView.findViewById(R.id.tv_change_val);
        // The help texts are hidden once KEY_HELP is set.
        int help = mPreferences.getBoolean(ConstantValue.KEY_HELP) ? View.GONE : View.VISIBLE;
        rootView.findViewById(R.id.tv_tax_invoice_help).setVisibility(help);
        rootView.findViewById(R.id.tv_tax_invoice_mid_help_text).setVisibility(help);

        listInvoice = rootView.findViewById(R.id.listInvoice);
        taxPosAdapter = new TxnInvoiceAdapter(invoiceMap, addOnMap, (MainApplication) getActivity().getApplicationContext());
        listInvoice.setAdapter(taxPosAdapter);
        listInvoice.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
                // The group position is the key of invoiceMap; returning true stops the list from
                // collapsing the group on the tap.
                editLine(invoiceMap.get(group), false);
                return true;
            }
        });
        listInvoice.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // A child is an add-on line, found by its parent's position and its own index.
                editLine(addOnMap.get(group).get(child), true);
                return true;
            }
        });
        rootView.findViewById(R.id.tvPark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (invoiceMap.isEmpty()) {
                    Toast.makeText(getActivity(), "Invoice list is empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog's result comes back through onSingleInputDialog, which parks the
                    // invoice under the name typed.
                    new EDialog(getActivity(), TaxPosFragment.this).singleInputDialog(tvInvoiceNo, R.string.park_body, R.string.park_title, R.string.no_name, "");
                }
            }
        });
        rootView.findViewById(R.id.tvParked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStoredInvoices();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Welcome.splitPerformed) {
            // The invoice on screen was paid: the next sale gets a new number.
            Welcome.splitPerformed = false;
            nextInvoiceNo();
            callClearSocket();
        }
        // Lines and totals are reloaded from the database on every start, so changes made while
        // the fragment was hidden show.
        refresh();
    }

    /**
     * Takes the invoice on screen to payment: SplitActivity shares it out (mode 5), or takes it
     * whole as one share paid by the given mode (2 cash, 1 and 12 card, 11, 13 and 20 QR), or hands
     * it on unpaid (3 emailed, 4 printed).
     */
    private void pay(int mode) {
        Intent intent = new Intent(getActivity(), SplitActivity.class);
        intent.putExtra("InvoiceNo", currentInvoiceNo());
        intent.putExtra("TRANS_MODE", mode);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private void editLine(TaxInvoiceItemSetter setter, boolean isChild) {
        InvoiceItemDialog dialog = new InvoiceItemDialog();
        dialog.setValues(getActivity(), this, setter, false, isChild);
        // Only a group line that is the invoice's single line is marked as the last item.
        dialog.setLastItem(!isChild && invoiceMap.size() == 1);
        dialog.show(getChildFragmentManager(), "InvoiceItemDialog");
    }

    /**
     * The invoice on screen; a till with no invoice yet starts its first one.
     */
    private String currentInvoiceNo() {
        String invoiceNo = mPreferences.getString(ConstantValue.CURRENT_INVOICE_NO);
        // An empty preference means no invoice has been started.
        return invoiceNo.isEmpty() ? nextInvoiceNo() : invoiceNo;
    }

    /**
     * Starts a new invoice after the last one issued: "1001T1-7" is followed by "1001T1-8"; the first
     * invoice of a till is "&lt;company id&gt;T&lt;till&gt;-1".
     */
    private String nextInvoiceNo() {
        String last = mPreferences.getString(ConstantValue.KEY_INVOICE_NO);
        // Only the part after the last '-' is counted up, so a prefix containing '-' is kept
        // whole; that part must parse as a long.
        int cut = last.lastIndexOf('-');
        String next = cut < 0 ? mPreferences.getString(ConstantValue.KEY_COMPANY_ID) + "T" + mPreferences.getString("TILL_NO") + "-1"
                : last.substring(0, cut + 1) + (Long.parseLong(last.substring(cut + 1)) + 1);
        // Both preferences move: the current invoice becomes the new one, and the last issued
        // number is what the next call counts from.
        mPreferences.putString(ConstantValue.CURRENT_INVOICE_NO, next);
        mPreferences.putString(ConstantValue.KEY_INVOICE_NO, next);
        return next;
    }

    private TransactionItemSetter fetchTransactionSetter() {
        ArrayList<TransactionItemSetter> list = (ArrayList<TransactionItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS,
                null, "transaction_no=?", new String[]{currentInvoiceNo()}, null, null, null, null);
        // The stored row is used when there is one. Otherwise a new setter holding only the number
        // is returned, and it is saved only when a caller writes it.
        if (!list.isEmpty()) {
            return list.get(0);
        }
        TransactionItemSetter setter = new TransactionItemSetter();
        setter.setTransactionNo(currentInvoiceNo());
        return setter;
    }

    public GstSetter fetchGstDetails() {
        return (GstSetter) databaseHelper.getData(DatabaseHelper.ModelType.GST_DETAILS, null, null, null, null, null, null, null);
    }

    public HashMap<Integer, TaxInvoiceItemSetter> getInvoiceMap() {
        return invoiceMap;
    }

    public HashMap<Integer, ArrayList<TaxInvoiceItemSetter>> getAddOnMap() {
        return addOnMap;
    }

    /**
     * The current invoice's lines by position, in the order they were added; refills the add-on
     * map to match.
     */
    public HashMap<Integer, TaxInvoiceItemSetter> fetchInvoiceList() {
        String invoiceNo = currentInvoiceNo();
        ArrayList<TaxInvoiceItemSetter> lines = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT,
                null, "transaction_no=?", new String[]{invoiceNo}, null, null, DatabaseHelper.TC.COL_PRIMERY_ID, null);
        HashMap<Integer, TaxInvoiceItemSetter> map = new HashMap<>();
        // addOnMap is refilled in place for the adapter, while the lines go into a new map that
        // refresh copies in.
        addOnMap.clear();
        for (TaxInvoiceItemSetter line : lines) {
            // Each position is map.size() before the line is put, so an add-on list and its line
            // share a key; three lines get keys 0, 1 and 2. Add-ons are found by the line's group
            // id.
            addOnMap.put(map.size(), (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON_INVOICE,
                    null, "transaction_no=? AND group_item_id=?", new String[]{invoiceNo, "" + line.getGroupId()}, null, null, null, null));
            map.put(map.size(), line);
        }
        return map;
    }

    public void insertItem(TaxInvoiceItemSetter setter, DatabaseHelper.ModelType modelType) {
        databaseHelper.insertData(setter, modelType);
    }

    public void deleteItem(TaxInvoiceItemSetter setter, DatabaseHelper.ModelType modelType) {
        databaseHelper.deleteRow(setter, modelType);
    }

    /**
     * Adds the line in the intent's "TaxInvoiceSetter", and the add-on lines in "ADDON_InvoiceSetter",
     * to the current invoice.
     */
    public void addItemToInvoice(Intent intent) {
        TaxInvoiceItemSetter item = (TaxInvoiceItemSetter) intent.getSerializableExtra("TaxInvoiceSetter");
        ArrayList<TaxInvoiceItemSetter> addOns = (ArrayList<TaxInvoiceItemSetter>) intent.getSerializableExtra("ADDON_InvoiceSetter");
        String invoiceNo = currentInvoiceNo();
        GstSetter gstSetter = fetchGstDetails();
        item.setTransactionNo(invoiceNo);
        priceLine(item, gstSetter);
        // The group id is the row's own primary key, known only after the insert. The line is
        // therefore written twice: inserted, then updated by primary key with its group id.
        long primaryId = databaseHelper.insertData(item, DatabaseHelper.ModelType.INVOICE_ITEM_INSERT);
        item.setGroupId(primaryId);
        databaseHelper.insertData(item, DatabaseHelper.ModelType.INVOICE_ITEM_UPDATE_BY_PRIMARY);
        // The null check in the loop condition lets an intent without add-ons through; each add-on
        // takes the line's group id and product id.
        for (int i = 0; addOns != null && i < addOns.size(); i++) {
            TaxInvoiceItemSetter addOn = addOns.get(i);
            addOn.setTransactionNo(invoiceNo);
            addOn.setGroupId(primaryId);
            addOn.setGroupProductId(item.getProductId());
            priceLine(addOn, gstSetter);
            databaseHelper.insertData(addOn, DatabaseHelper.ModelType.INSERT_ADDON_INVOICE);
        }
        refresh();
        callDataSocket("IN" + invoiceNo);
    }

    /**
     * A line's total is quantity times its price, plus its GST part when GST is exclusive; without
     * GST it has no GST part.
     */
    private void priceLine(TaxInvoiceItemSetter line, GstSetter gstSetter) {
        double quantity = Double.parseDouble(line.getmQuantity());
        // With GST off, the line's GST part is zeroed, so its GST total comes out as 0.
        if (!gstSetter.isGstStatus()) {
            line.setGstPart(0);
        }
        double each = Double.parseDouble(line.getEach());
        // Worked example before formatting, with each 10.00, GST part 1.50 and quantity 2:
        // exclusive GST gives price 11.50, total 23.00 and GST total 3.00; inclusive GST gives
        // total 20.00 and GST total 3.00; GST off gives total 20.00 and GST total 0.
        double price = gstSetter.isGstStatus() && !gstSetter.isInclusiveStatus() ? each + line.getGstPart() : each;
        line.setmTotal(decimalFormat.format(price * quantity));
        line.setmGstTotal(decimalFormat.format(line.getGstPart() * quantity));
    }

    private void refresh() {
        // The maps are refilled before the adapter is told and before the totals are computed,
        // since the totals read both maps.
        invoiceMap.clear();
        invoiceMap.putAll(fetchInvoiceList());
        taxPosAdapter.notifyDataSetChanged();
        getGstTotal();
    }

    /**
     * Sums the current invoice into its Transactions row and shows the totals; returns the GST.
     */
    public double getGstTotal() {
        GstSetter gstSetter = fetchGstDetails();
        double subTotal = 0, gst = 0;
        ArrayList<TaxInvoiceItemSetter> lines = new ArrayList<>(invoiceMap.values());
        // Add-on lines count toward the totals along with their parent lines.
        for (ArrayList<TaxInvoiceItemSetter> addOns : addOnMap.values()) {
            lines.addAll(addOns);
        }
        for (TaxInvoiceItemSetter line : lines) {
            // A line's stored total already includes exclusive GST, so the subtotal is the sum of
            // those totals.
            subTotal += Double.parseDouble(line.getmTotal());
            gst += gstSetter.isGstStatus() ? line.getGstPart() * Double.parseDouble(line.getmQuantity()) : 0;
        }
        TransactionItemSetter transaction = fetchTransactionSetter();
        double tip = Double.parseDouble(transaction.getTipAmount());
        // For example, lines of 23.00 with a tip of 2.00 and a discount of 5.00 give 20.00; with
        // GST of 3.00, the amount excluding GST is 17.00.
        double total = subTotal + tip - transaction.getDiscountAmt();
        transaction.setTotalOrigional(subTotal);
        transaction.setGst(gst);
        transaction.setExcGst(total - gst);
        transaction.setTotalAmount(total);
        // An invoice with no lines and no row yet is not written, so an empty screen creates no
        // Transactions row.
        if (!lines.isEmpty() || isStored(transaction)) {
            databaseHelper.insertData(transaction, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        }
        // The views are null until onCreateView, as when a broadcast arrives first; in that case
        // only the row is updated.
        if (tvTotals != null) {
            tvInvoiceNo.setText(getString(R.string.invoice_no, transaction.getTransactionNo()));
            tvTotals.setText(getString(R.string.totals, decimalFormat.format(tip), decimalFormat.format(transaction.getDiscountAmt()),
                    gstSetter.isInclusiveStatus() ? "inc" : "exc", decimalFormat.format(gst), decimalFormat.format(total)));
            // A discount larger than the rest makes the total negative, which is shown as change:
            // a total of -4.00 shows 0 outstanding and 4.00 change.
            tv_outstanding_val.setText("$" + decimalFormat.format(Math.max(total, 0)));
            tv_change_val.setText("$" + decimalFormat.format(Math.max(-total, 0)));
            // Every group is expanded so add-ons always show under their line.
            for (int i = 0; i < invoiceMap.size(); i++) {
                listInvoice.expandGroup(i);
            }
        }
        return gst;
    }

    private boolean isStored(TransactionItemSetter transaction) {
        return !((ArrayList) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS, null, "transaction_no=?",
                new String[]{transaction.getTransactionNo()}, null, null, null, null)).isEmpty();
    }

    /**
     * A change to the lines drops the invoice's tip and discount.
     */
    public void resetTipDiscount() {
        TransactionItemSetter transaction = fetchTransactionSetter();
        transaction.setTipAmount("0.00");
        transaction.setDiscountAmt(0);
        // An unsaved row stays unsaved here; a later getGstTotal writes it once the invoice has
        // lines.
        if (isStored(transaction)) {
            databaseHelper.insertData(transaction, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        }
    }

    private void undoLastItem() {
        if (invoiceMap.isEmpty()) {
            Toast.makeText(getActivity(), "Invoice list is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // The highest position holds the highest primary key, so this is the most recently added
        // line.
        TaxInvoiceItemSetter last = invoiceMap.get(invoiceMap.size() - 1);
        // The add-ons are deleted first, by the line's group id, then the line itself.
        deleteItem(last, DatabaseHelper.ModelType.DELETE_ADDON_INVOICE_GROUPWISE);
        deleteItem(last, DatabaseHelper.ModelType.INVOICE_LIST_WITH_WHERE);
        resetTipDiscount();
        refresh();
        // The mirror is cleared once the last line is gone; otherwise it is sent the invoice
        // again.
        if (invoiceMap.isEmpty()) {
            callClearSocket();
        } else {
            callDataSocket("IN" + currentInvoiceNo());
        }
    }

    private void clearInvoice() {
        TaxInvoiceItemSetter all = new TaxInvoiceItemSetter();
        all.setTransactionNo(currentInvoiceNo());
        // All lines and add-ons of the invoice are deleted. Its Transactions row stays, and
        // refresh writes zero totals to it.
        deleteItem(all, DatabaseHelper.ModelType.INVOICE_LIST_ALL);
        deleteItem(all, DatabaseHelper.ModelType.DELETE_ADDON_INVOICE_ALL);
        resetTipDiscount();
        refresh();
        callClearSocket();
    }

    /**
     * A scanned barcode, or a name or barcode typed into the search, takes the search's path: the
     * product goes in at once, or through the quantity and add-on sheet.
     */
    private void addScannedProduct(String code) {
        ArrayList<ProductSetter> products = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null, "(barcode_UID=? OR name=?) AND active=?", new String[]{code, code, "1"}, null, null, null, null);
        if (products.isEmpty()) {
            Toast.makeText(getActivity(), "No product for " + code, Toast.LENGTH_SHORT).show();
            return;
        }
        ProductSetter prod = products.get(0);
        ArrayList<CategorySetter> categories = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                null, "ct_name=?", new String[]{prod.getCategory_name()}, null, null, null, null);
        InventorySetter setter = new InventorySetter();
        setter.setCategoryName(prod.getCategory_name());
        // Without a matching category, the setter gets no category colour.
        if (!categories.isEmpty()) {
            setter.setCategory_color(categories.get(0).getCategory_color());
        }
        setter.setFromDB(true);
        setter.setName(prod.getProduct_name());
        setter.setDescription(prod.getDescription());
        setter.setValue(prod.getPrice());
        setter.setNonGstPrice(prod.getNonGstPrice());
        setter.setGstPrice(prod.getGstPrice());
        setter.setGstRate(prod.getGstRate());
        setter.setGstInclusive(prod.isGstInclusive());
        setter.setUnitId("" + prod.getUnitId());
        setter.setProductId(prod.getProductId());

        ArrayList<UnitItem> units = (ArrayList<UnitItem>) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS,
                null, "unit_id=?", new String[]{setter.getUnitId()}, null, null, null, null);
        // The quantity popup is used only when the product's unit is found and that unit asks for
        // it.
        boolean popUpQty = !units.isEmpty() && units.get(0).isPopUpQty();
        ArrayList<AddOnSetter> addOns = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON,
                null, "product_id=?", new String[]{"" + prod.getProductId()}, null, null, null, null);
        // The parent fragment must be a PosModeFragment, or the cast throws.
        PosModeFragment posModeFragment = (PosModeFragment) getParentFragment();
        // A quantity or add-on choice goes to the bottom layout; otherwise the product is passed
        // to onGridItemClick of each FragmentInventory child.
        if (popUpQty || !addOns.isEmpty()) {
            posModeFragment.showBottomLayout(setter, popUpQty);
            return;
        }
        for (Fragment fragment : posModeFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentInventory) {
                ((FragmentInventory) fragment).onGridItemClick(setter, new ArrayList<InventorySetter>());
            }
        }
    }

    private void showStoredInvoices() {
        ArrayList<TransactionItemSetter> stored = (ArrayList<TransactionItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.TRANSACTIONS,
                null, "save_locally=?", new String[]{"1"}, null, null, null, null);
        if (stored.isEmpty()) {
            Toast.makeText(getActivity(), "No parked invoices", Toast.LENGTH_SHORT).show();
            return;
        }
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setId(R.id.parkedList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.parked).setView(recyclerView).create();
        recyclerView.setAdapter(new StoredInvoiceAdapter(this, stored, dialog));
        dialog.show();
    }

    /**
     * Parks the invoice on screen under the given name and starts a new one.
     */
    private void park(String reference) {
        TransactionItemSetter transaction = fetchTransactionSetter();
        transaction.setReference(reference);
        // The row is written under the given reference whether or not it was stored before; its
        // lines stay in Invoice_List under the old number.
        transaction.setSaveLocaly(true);
        databaseHelper.insertData(transaction, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        // A new number empties the screen, because refresh finds no lines for it.
        nextInvoiceNo();
        refresh();
        callClearSocket();
    }

    /**
     * Brings a parked invoice back on screen, once the invoice there is parked or cleared.
     */
    public void restoreStoredInvoice(TransactionItemSetter transaction) {
        // Switching while lines are on screen would leave that unparked invoice out of view, so
        // the switch is refused.
        if (!invoiceMap.isEmpty()) {
            Toast.makeText(getActivity(), "Park or clear the current invoice first", Toast.LENGTH_LONG).show();
            return;
        }
        transaction.setSaveLocaly(false);
        databaseHelper.insertData(transaction, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        // Only the current invoice changes, not the last issued number, so nextInvoiceNo still
        // counts from the highest number given out.
        mPreferences.putString(ConstantValue.CURRENT_INVOICE_NO, transaction.getTransactionNo());
        refresh();
        callDataSocket("IN" + transaction.getTransactionNo());
    }

    /**
     * Sends the text to the mirroring device (pref SocketIpAddress) when mirroring is on.
     */
    public void callDataSocket(final String data) {
        final String address = mPreferences.getString(ConstantValue.IPADDRES);
        // Nothing is sent unless the MIRROR preference holds some text and an address is set.
        if (mPreferences.getString(ConstantValue.MIRROR).isEmpty() || address.isEmpty()) {
            return;
        }
        // Each message gets its own thread, because Android does not allow network calls on the
        // main thread. The socket closes after the single write, and a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(address, PosModeFragment.SocketServerPORT)) {
                    // The text is sent as bytes in the platform's default charset.
                    socket.getOutputStream().write(data.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void callClearSocket() {
        callDataSocket("CLEAR");
    }

    @Override
    public void updateValue(int id, Object value, int viewId) {
        TransactionItemSetter transaction = fetchTransactionSetter();
        // The typed value must parse as a number. The tip is kept as formatted text and the
        // discount as a number.
        double amount = Double.parseDouble(value.toString());
        if (id == TIP) {
            transaction.setTipAmount(decimalFormat.format(amount));
        } else {
            transaction.setDiscountAmt(amount);
        }
        // The row is written even if it was not stored before, and the totals are then recomputed
        // from it.
        databaseHelper.insertData(transaction, DatabaseHelper.ModelType.TRANSACTIONS_UPDATE);
        getGstTotal();
    }

    @Override
    public void onSingleInputDialog(View view) {
        // The view is the one handed to singleInputDialog at the Park tap, and its text is taken
        // as the park name.
        park(((TextView) view).getText().toString());
    }

    @Override
    public void onGstDialog(DepartmentSetter departmentSetter, int position) {
    }

    class InvoiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantValue.FILTER_ITEM_ADD_REQ)) {
                addItemToInvoice(intent);
            } else if (action.equals(ConstantValue.FILTER_UNDO)) {
                undoLastItem();
            } else if (action.equals(ConstantValue.FILTER_CLEAR_INVOICE_LIST)) {
                clearInvoice();
            } else if (action.equals(ConstantValue.FILTER_PRODUCT_SCAN)) {
                addScannedProduct(intent.getStringExtra("Barcode"));
            } else if (action.equals(ConstantValue.FILTER_TRIGGER_PAYMENT)) {
                // A missing mode arrives as 0.
                pay(intent.getIntExtra("TRANS_MODE", 0));
            } else {
                // Only FILTER_TIP and FILTER_DISCOUNT reach this branch. The dialog opens with the
                // present amount and returns through updateValue with TIP or DISCOUNT.
                boolean tip = action.equals(ConstantValue.FILTER_TIP);
                TransactionItemSetter transaction = fetchTransactionSetter();
                new EDialog(getActivity(), TaxPosFragment.this).EditDialog(tip ? TIP : DISCOUNT, tvTotals,
                        tip ? R.string.tip_body : R.string.discount_body, tip ? R.string.tip_title : R.string.discount_title, R.string.zero_amount, 3,
                        tip ? transaction.getTipAmount() : decimalFormat.format(transaction.getDiscountAmt()));
            }
        }
    }
}
