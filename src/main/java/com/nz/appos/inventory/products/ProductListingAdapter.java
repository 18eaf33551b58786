/*
 * Shows products in a RecyclerView with search filtering, checkbox selection for deletion, an edit
 * button and a copy button. The constructor sorts the caller's list and keeps it as the full list,
 * while a second list holds the rows on screen; filter rebuilds that second list from the full
 * one. A copy is cloned from its row, given an unused "(Copy)_" name and a free grid slot in
 * setSelfPosition, and its add-ons are re-stored under a new local id. Online, the copy is posted
 * by callService and onTaskCompleted stores it; offline, it is stored locally at once. The fields
 * productSetter, lastPosition and oldProductId carry one pending copy from setSelfPosition to
 * onTaskCompleted.
 */
package com.nz.appos.inventory.products;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.ShowToastMessages;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListingAdapter extends RecyclerView.Adapter<ProductListingAdapter.ViewHolder> implements OnTaskCompleted {
    /**
     * Set by the edit button to the tapped product's name just before the details screen opens;
     * being static, it can be read without a reference to this adapter.
     */
    public static String product_name = "";
    private String selected_category = "";
    /**
     * The full list: the caller's own list object, sorted in place by the constructor. filter
     * reads from it, and new copies are inserted into it as well.
     */
    private ArrayList<ProductSetter> arrayList;
    /**
     * Rows now on screen. Every adapter position, getItemCount and getAdapterData refer to this
     * list, not the full one.
     */
    private ArrayList<ProductSetter> temparraylist;
    /**
     * Shown-list index of the row last copied; the copy is inserted at the index after it.
     */
    int lastPosition=0;
    DecimalFormat decimalFormat;
    private Context mContext;
    private Preferences preferences;
    MainApplication mainApplication;
    /**
     * Clone of the pending copy, taken before its id is replaced by the local one; onTaskCompleted
     * gives it the server's id and stores it.
     */
    ProductSetter productSetter;
    /**
     * Guards the copy button so a copy is set up only when no other is being set up.
     */
    boolean busy=false;
    /**
     * Local id given to the pending copy and its add-on rows; onTaskCompleted maps it to the id
     * the server returns.
     */
    int oldProductId=0;

    /** Constructor */
    public ProductListingAdapter(Context context, ArrayList<ProductSetter> list, String selected_category) {
        mContext = context;
        // This format is used only for the GST rate shown on each row.
        decimalFormat = ((MainApplication) mContext.getApplicationContext()).getDecimalFormat();
        this.selected_category = selected_category;
        arrayList = list;
        // Sorts the caller's list in place by name. The comparison ignores case, so "apple" sorts
        // before "Zebra".
        Collections.sort(arrayList, new Comparator<ProductSetter>() {
            @Override
            public int compare(ProductSetter a, ProductSetter b) {
                return a.getProduct_name().compareToIgnoreCase(b.getProduct_name());
            }
        });
        preferences= new Preferences().getInstance(mContext);
        // The shown list starts as a copy of the whole sorted list, so every product is visible
        // until filter is called.
        temparraylist = new ArrayList<>();
        temparraylist.addAll(arrayList);
        // The context must be a BaseProductActivity; the other methods cast it the same way to
        // reach its databaseHelper and fragment switching.
        mainApplication= (MainApplication) ((BaseProductActivity) mContext).getApplication();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_listing_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // This local shadows the field of the same name, which is kept only for the pending copy.
        final ProductSetter productSetter=temparraylist.get(position);

        // The switches only display state; making them unclickable keeps them from changing
        // without the data changing.
        holder.btn_active_toggle.setClickable(false);
        holder.btn_pos_toggle.setClickable(false);
        holder.addon_toggle.setClickable(false);
        // Re-enables the copy button that a tap disabled, since a held view can come back from an
        // earlier row.
        holder.btn_copy.setEnabled(true);

        // In delete mode each row shows its checkbox and hides edit and copy.
        if (preferences.getBoolean(ConstantValue.isCatDeleteSelected)) {
            holder.chk_category.setVisibility(View.VISIBLE);
            holder.btn_edit.setVisibility(View.GONE);
            holder.btn_copy.setVisibility(View.GONE);
        } else {
            holder.chk_category.setVisibility(View.GONE);
            holder.btn_edit.setVisibility(View.VISIBLE);
            holder.btn_copy.setVisibility(View.VISIBLE);
        }
        // The checkbox is set from the item each time because views are reused across rows.
        if (productSetter.isItemSelected()) {
            holder.chk_category.setChecked(true);
        } else {
            holder.chk_category.setChecked(false);
        }

        StringBuilder strBuilder=new StringBuilder(productSetter.getProduct_name());
        try {
            // Capitalises the first letter, so "latte" is shown as "Latte". An empty name makes
            // charAt throw; the catch leaves it empty.
            strBuilder.setCharAt(0, Character.toUpperCase(strBuilder.charAt(0)));
        }catch (Exception e){
            e.printStackTrace();// if string is blank
        }
        holder.tv_category_name.setText(strBuilder.toString());
        holder.tv_category.setText("Category: "+productSetter.getCategory_name());
        holder.tv_price.setText("Price: $"+productSetter.getPrice());
        holder.tv_GST.setText("GST(%): "+decimalFormat.format(productSetter.getGstRate()));
        // The category colour must be a string Color.parseColor accepts, such as "#FF0000", or
        // binding throws.
        holder.btn_select_color.setBackgroundColor(Color.parseColor(productSetter.getCategoryColor()));

        if (productSetter.isPosEnabled()) {
            holder.btn_pos_toggle.setChecked(true);
        } else {
            holder.btn_pos_toggle.setChecked(false);
        }
        if (productSetter.isActiveEnabled()) {
            holder.btn_active_toggle.setChecked(true);
        } else {
            holder.btn_active_toggle.setChecked(false);
        }

        // Add-on products show their switch; other products show a count only when they have
        // add-ons, for example 3 gives "AddOn Total (3)".
        if (productSetter.isAddOn()) {
            holder.rel_addon_switch.setVisibility(View.VISIBLE);
            holder.rel_addon_count.setVisibility(View.GONE);
        } else {
            holder.rel_addon_switch.setVisibility(View.GONE);
            if(productSetter.getAddOnCount()>0) {
                holder.rel_addon_count.setVisibility(View.VISIBLE);
                holder.tv_addon_count.setText("AddOn Total ("+productSetter.getAddOnCount()+")");
            } else {
                holder.rel_addon_count.setVisibility(View.GONE);
            }
        }

        // The position captured at bind time selects the product whose id opens the details
        // screen.
        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_name = temparraylist.get(position).getProduct_name();
                int proId=temparraylist.get(position).getProductId();
                // Landscape fragment switching is used only when the landscape resource flag is
                // true and the device is not in portrait; every other case switches portrait
                // fragments.
                if (mContext.getResources().getBoolean(R.bool.landscape)) {
                    int orientation = mContext.getResources().getConfiguration().orientation;
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((BaseProductActivity) mContext).switchLandscapeFragments(BaseProductActivity.Screen.PRODUCT_DETAILS, proId);
                    } else {
                        ((BaseProductActivity) mContext).switchPortraitFragments(BaseProductActivity.Screen.PRODUCT_DETAILS, proId);
                    }
                } else {
                    ((BaseProductActivity) mContext).switchPortraitFragments(BaseProductActivity.Screen.PRODUCT_DETAILS, proId);
                }
            }
        });

        holder.btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled on tap and enabled again when the row is next bound.
                holder.btn_copy.setEnabled(false);
                if(!busy){
                    busy = true;
                    ProductSetter setter;
                    try {
                        // The copy is built from a clone of the row; if cloning fails, a blank
                        // ProductSetter is used instead.
                        setter = (ProductSetter) temparraylist.get(position).clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        setter = new ProductSetter();
                    }
                    // Counts stored names that start with the copy pattern. Within LIKE, "_"
                    // stands for any single character and "%" for any run. For "Tea": no match
                    // gives "Tea(Copy)_", one match gives "Tea(Copy)_2", two give "Tea(Copy)_3".
                    ArrayList<ProductSetter> tempList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "name LIKE ?", new String[]{setter.getProduct_name()+"(Copy)_%"}, null, null, null, null);
                    boolean ok = true;
                    if (tempList.size() > 0) {
                        String name = setter.getProduct_name()+"(Copy)_" + (tempList.size() + 1);
                        // If the numbered name already exists, as when an earlier copy was deleted
                        // and the count fell, nothing is copied and the user is asked to rename.
                        ArrayList<ProductSetter> tempList2 = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "name=?", new String[]{"" + name}, null, null, null, null);
                        if (tempList2.size() > 0) {
                            new ShowToastMessages(mContext).showLongTimeToast("Please rename old copied item first");
                            ok = false;
                        } else {
                            setter.setProduct_name(name);
                        }
                    } else {
                        setter.setProduct_name(setter.getProduct_name()+"(Copy)_");
                    }
                    if (ok) {
                        // The copy starts with no positions, inactive, off the POS and without a
                        // barcode; setSelfPosition then picks its grid slot and saves it.
                        setter.setSelfPosition(-1);
                        setter.setDragPosition(-1);
                        setter.setActiveEnabled(false);
                        setter.setPosEnabled(false);
                        setter.setBarcodeData("");
                        setSelfPosition(setter, position);
                        // busy is cleared whether or not the copy goes ahead.
                        busy = false;
                    } else {
                        new ShowToastMessages(mContext).showShortTimeToast("Wait..processing old request " + setter.getProduct_name());
                        busy = false;
                    }
                }
                // The list is reloaded through the fragment after every tap, including taps that
                // copied nothing.
                ProductListingFragment p = ProductListingFragment.getInstance();
                p.callList();
            }
        });

        holder.chk_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reads the row's position at click time; notifyDataSetChanged
                // then rebinds every row.
                boolean isChecked = holder.chk_category.isChecked();
                if (isChecked) {
                    temparraylist.get(holder.getAdapterPosition()).setItemSelected(true);
                } else {
                    temparraylist.get(holder.getAdapterPosition()).setItemSelected(false);
                }
                notifyDataSetChanged();
            }
        });

        // Runs last in binding, so any role other than "1" hides selection, edit and copy even in
        // delete mode.
        if (!preferences.getString("user_role").equalsIgnoreCase("1")) {
            holder.chk_category.setVisibility(View.GONE);
            holder.btn_edit.setVisibility(View.GONE);
            holder.btn_copy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return temparraylist.size();
    }

    /**
     * Holds a row's views, looked up once when the row is created so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_category_name, tv_category, tv_price, tv_GST, tv_addon_count;
        private Switch btn_active_toggle, btn_pos_toggle, addon_toggle;
        private ImageButton btn_edit, btn_copy;
        private TextView btn_select_color;
        private CheckBox chk_category;
        private View rel_addon_count, rel_addon_switch;

        /** Constructor for initialization */
        public ViewHolder(View view) {
            super(view);
            tv_category_name = (TextView) view.findViewById(R.id.tv_category_name);
            tv_category = (TextView) view.findViewById(R.id.tv_category);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_GST = (TextView) view.findViewById(R.id.tv_GST);
            tv_addon_count = (TextView) view.findViewById(R.id.addon_count);
            btn_active_toggle = (Switch) view.findViewById(R.id.btn_toggle);
            btn_pos_toggle = (Switch) view.findViewById(R.id.btn_pos_toggle);
            addon_toggle = (Switch) view.findViewById(R.id.addon_toggle);
            rel_addon_count = view.findViewById(R.id.rel_addon_count);
            rel_addon_switch = view.findViewById(R.id.rel_addon_switch);
            btn_edit = (ImageButton) view.findViewById(R.id.btn_edit);
            btn_copy = (ImageButton) view.findViewById(R.id.btn_copy);
            btn_select_color = (TextView) view.findViewById(R.id.btn_select_color);
            chk_category= (CheckBox) view.findViewById(R.id.chk_category);
        }
    }

    /** This method filters search result and shows it to user*/
    public boolean filter(String charText) {
        // Case-insensitive substring match against the full list using the default locale. For
        // example "ap" keeps "Apple" and "Grape"; an empty string shows all rows again.
        charText = charText.toLowerCase(Locale.getDefault());
        temparraylist.clear();
        if (charText.length() == 0) {
            temparraylist.addAll(arrayList);
        } else {
            for (ProductSetter wp : arrayList) {
                if (wp.getProduct_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    temparraylist.add(wp);
                }
            }
        }
        notifyDataSetChanged();
        // Returns false only when nothing matched.
        return !(temparraylist.size() == 0);
    }

    public ArrayList<ProductSetter> getAdapterData(){
        // Returns the shown list itself, so changes made by the caller change what the adapter
        // shows.
        return temparraylist;
    }

    private void setSelfPosition(ProductSetter productSetter, int position) {
        // Gives the copy the lowest grid slot not used in its category, then saves it. The grid
        // has at least 16 slots, or as many as the category's product count. Example: slots 0, 1
        // and 3 taken leaves 2, 4 to 15, so the copy gets 2.
        ArrayList<ProductSetter> categoryProducts = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, "cat_name=?", new String[]{productSetter.getCategory_name()}, null, null, null, null);
        int gridMax = 16;
        if (categoryProducts.size() > gridMax) {
            gridMax = categoryProducts.size();
        }
        ArrayList<Integer> temp = new ArrayList<>();
        for (int i = 0; i < gridMax; i++) {
            temp.add(i);
        }
        for (int i = 0; i < categoryProducts.size(); i++) {
            // The Integer cast makes remove drop the slot by value rather than by index.
            temp.remove((Integer) categoryProducts.get(i).getSelfPosition());
        }
        // The TreeSet sorts the free slots and drops duplicates, so index 0 is the lowest free
        // slot.
        TreeSet<Integer> uniqueValues = new TreeSet<Integer>();
        uniqueValues.addAll(temp);
        temp.clear();
        temp.addAll(uniqueValues);
        uniqueValues.clear();
        try {
            // When every slot is taken the list is empty and get(0) throws; the catch then puts
            // the copy just past the grid. With 20 products on slots 0 to 19, it gets 20.
            productSetter.setSelfPosition(temp.get(0));
        } catch (Exception e) {
            e.printStackTrace();
            productSetter.setSelfPosition(gridMax);
        }
        lastPosition=position;
        try {
            // Cloned before the id change, so the field keeps the source id until onTaskCompleted
            // replaces it.
            this.productSetter = (ProductSetter) productSetter.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Add-ons are read under the source product's id and then inserted again under the new
        // local id, giving the copy its own add-on rows.
        ArrayList<AddOnSetter> addOnSetters=getAddOns(productSetter.getProductId());
        oldProductId=getRandomId();
        productSetter.setProductId(oldProductId);
        for(AddOnSetter addOnSetter:addOnSetters) {
            addOnSetter.setProductId(oldProductId);
            ((BaseProductActivity) mContext).databaseHelper.insertData(addOnSetter, DatabaseHelper.ModelType.INSERT_ADDON);
        }
        // Online, the copy carrying the local id goes to the server and is stored in
        // onTaskCompleted; offline, it is marked with status 1 and stored now.
        if (mainApplication.haveNetworkConnection()) {
            callService("api/add_product", productSetter);
        } else {
            productSetter.setStatus(1);
            if (((BaseProductActivity) mContext).databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS) > 0) {
                // The copy is placed right after the source row. The full list uses the source
                // row's own index there, since lastPosition was taken from the filtered list.
                temparraylist.add(lastPosition + 1, productSetter);
                // The source row is found again in the full list by object, since its index there
                // can differ from its shown index.
                arrayList.add(arrayList.indexOf(temparraylist.get(lastPosition)) + 1, productSetter);
                notifyDataSetChanged();
                new ShowToastMessages(mContext).showLongTimeToast("Product copy created as "+productSetter.getProduct_name());
            }
        }
    }

    /**
     * Builds the URL and form fields for the given tag; only "api/add_product" is handled, so any
     * other tag leaves the URL empty and the map empty.
     */
    public void callService(String TAG, ProductSetter productSetter) {
        String url = "";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.clear();
        switch (TAG) {
            case "api/add_product": {
                url = WSConstants._BASE_URL + "api/add_product";//Main Url
                break;
            }
        }
        switch (TAG) {
            case "api/add_product": {
                hashMap.put("user_id", preferences.getString("user_id"));
                hashMap.put("store_id", "" + preferences.getInt("store_id"));
                hashMap.put("till_id", "" + preferences.getString("TILL_NO"));
                hashMap.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
                hashMap.put("category_id", ""+productSetter.getCategoryId());
                hashMap.put("name", productSetter.getProduct_name());
                hashMap.put("desc", productSetter.getDescription());
                hashMap.put("price", productSetter.getPrice());
                hashMap.put("qty", productSetter.getQuantity());
                hashMap.put("drag_pos",""+productSetter.getDragPosition());
                hashMap.put("self_pos",""+productSetter.getSelfPosition());
                hashMap.put("display_type", "" + productSetter.getDisplayType());
                hashMap.put("barcode", productSetter.getBarcodeData());
                hashMap.put("is_mixed", "" + (productSetter.isMixed() ? 1 : 0));
                hashMap.put("is_active", "" + (productSetter.isActiveEnabled() ? 1 : 0));
                hashMap.put("is_pos", "" + (productSetter.isPosEnabled() ? 1 : 0));
                hashMap.put("is_gst_inclusive", ""+(productSetter.isGstInclusive()?1:0));
                hashMap.put("gst_rate", ""+productSetter.getGstRate());
                hashMap.put("non_gst_price", ""+productSetter.getNonGstPrice());
                hashMap.put("gst_price", ""+productSetter.getGstPrice());
                hashMap.put("unit_name", productSetter.getUnitName());
                hashMap.put("unit_id", ""+productSetter.getUnitId());
                hashMap.put("gst_id", ""+productSetter.getGstId());
                hashMap.put("is_add_on", ""+(productSetter.isAddOn()?1:0));
                hashMap.put("product_image", productSetter.getImageLink());
                // Marks the request as a copy of an existing product.
                hashMap.put("is_copy", "1");
                // Add-ons are looked up by the copy's local id, so this lists the rows inserted in
                // setSelfPosition.
                hashMap.put("add_on_products", getAddOnsArray(productSetter.getProductId()));
                break;
            }
        }
        // The handler is given this adapter as its listener, so the reply comes back to
        // onTaskCompleted with the same tag.
        new OkHttpHandler(mContext, this, hashMap, TAG).execute(url);
    }

    private ArrayList<AddOnSetter> getAddOns(int id){
        ArrayList<AddOnSetter> arrayList = (ArrayList) ((BaseProductActivity) mContext).databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, "product_id=?", new String[]{"" + id}, null, null, null, null);
        return arrayList;
    }
    /**
     * Turns a product's add-ons into a JSON array string, each entry holding product id, add-on id
     * and add-on name; no add-ons gives "[]".
     */
    private String getAddOnsArray(int id){
        ArrayList<AddOnSetter> addOnSetters=getAddOns(id);
        JSONArray root = null;
        try {
            root = new JSONArray();
            for (int i = 0; i < addOnSetters.size(); i++) {
                JSONObject jsonObjectRoot = new JSONObject();
                jsonObjectRoot.put("product_id", addOnSetters.get(i).getProductId());
                jsonObjectRoot.put("add_on_product_id", addOnSetters.get(i).getAddOnId());
                jsonObjectRoot.put("add_on_product_name", addOnSetters.get(i).getAddOnName());
                root.put(jsonObjectRoot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ""+root.toString();
    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        // Parsing happens outside the try, so a response that is not a JSON object throws to the
        // caller.
        JSONObject jsonObject = new JSONObject(response);
        try {
            switch (TAG) {
                case "api/add_product": {
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        // When the server reports the device as mapped, the session ends through
                        // LogoutSession and the copy is not stored.
                        if (jsonObject.has("device_mapped") && jsonObject.optString("device_mapped").equals("1")) {
                            new LogoutSession(mContext, jsonObject.optString("respMsg"));
                        } else {
                            Toast.makeText(mContext, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
                            // A product_id that is not a number makes parseInt throw; the catch
                            // below then skips storing the copy.
                            int productId = Integer.parseInt(jsonObject.optString("product_id"));
                            productSetter.setProductId(productId);
                            HashMap<String, String> updateAddOnPrIds=new HashMap<>();
                            // Maps the local id to the server id so the copy's add-on rows point
                            // at the server's product.
                            updateAddOnPrIds.put(""+oldProductId,""+productId);
                            ((BaseProductActivity) mContext).databaseHelper.insertData(updateAddOnPrIds, DatabaseHelper.ModelType.UPDATE_ADDON_PR_ID);

                            ((BaseProductActivity) mContext).databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
                            // Inserts right after the source row, as the offline path does, using
                            // the index saved in setSelfPosition.
                            temparraylist.add(lastPosition + 1, productSetter);
                            arrayList.add(arrayList.indexOf(temparraylist.get(lastPosition)) + 1, productSetter);
                            notifyDataSetChanged();
                            new ShowToastMessages(mContext).showLongTimeToast("Product copy created as "+productSetter.getProduct_name());

                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.optString("respMsg", "errorMsg"), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Takes the next offline id: one saved count for every category and product, counted down from
     * Integer.MAX_VALUE, so no two offline rows share an id and none meets an id the server gives
     * (those count up from 1).
     */
    private int getRandomId(){
        // Example: a stored count of 0 returns Integer.MAX_VALUE and saves 1; the next call
        // returns Integer.MAX_VALUE minus 1.
        int taken = preferences.getInt(ConstantValue.OFFLINE_IDS);
        preferences.putInt(ConstantValue.OFFLINE_IDS, taken + 1);
        return Integer.MAX_VALUE - taken;
    }
}
