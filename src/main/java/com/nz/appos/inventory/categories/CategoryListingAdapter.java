/*
 * RecyclerView adapter that sorts a category list by name once, binds each category to a row, and
 * filters the rows by name. It keeps two lists: the caller's list, sorted in place, as the full
 * set, and its own copy as the rows shown. filter rebuilds the copy and getAdapterData exposes it.
 * Delete mode and user role are read from Preferences at each bind. The edit button records the
 * category name in a static field and asks BaseCategoryActivity to show that category's details,
 * in the landscape or portrait layout.
 */
package com.nz.appos.inventory.categories;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Category rows: name, colour, active and POS state, an edit button, and in delete mode a
 * checkbox that marks the row for BaseCategoryActivity's bulk delete.
 */
public class CategoryListingAdapter extends RecyclerView.Adapter<CategoryListingAdapter.ViewHolder> {
    /**
     * Static, so it is shared by every adapter instance and outlives this one; only the edit
     * button here writes it.
     */
    public static String selected_category_name = "";
    private Context mContext;
    private Preferences preferences;
    private ArrayList<CategorySetter> arrayList;
    private ArrayList<CategorySetter> temparraylist = new ArrayList<>();

    public CategoryListingAdapter(Context context, ArrayList<CategorySetter> list) {
        mContext = context;
        preferences = new Preferences().getInstance(mContext);
        arrayList = list;
        // Sorts the caller's own list in place, ignoring case; e.g. "apple", "Banana", "cherry"
        // stay in that order, though plain compareTo would put "Banana" first.
        Collections.sort(arrayList, new Comparator<CategorySetter>() {
            @Override
            public int compare(CategorySetter a, CategorySetter b) {
                return a.getCategory_name().compareToIgnoreCase(b.getCategory_name());
            }
        });
        // The shown rows start as a copy of the whole list; later changes to the caller's list
        // reach them only through filter.
        temparraylist.addAll(arrayList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_listing_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Binds from the shown list, so positions count the filtered rows, not the full list.
        final CategorySetter categorySetter = temparraylist.get(position);
        holder.tv_category_name.setText(categorySetter.getCategory_name());
        // Needs a colour string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB; it throws
        // IllegalArgumentException on anything else.
        holder.btn_select_color.setBackgroundColor(Color.parseColor(categorySetter.getCategory_color()));
        // The switches only display state; tapping them changes nothing.
        holder.btn_toggle.setClickable(false);
        holder.btn_pos_toggle.setClickable(false);
        holder.btn_toggle.setChecked(categorySetter.isActiveEnabled());
        holder.btn_pos_toggle.setChecked(categorySetter.isPosButtonEnabled());

        // Read at every bind, so switching delete mode shows once the rows are rebound, e.g. after
        // notifyDataSetChanged.
        boolean deleteMode = preferences.getBoolean(ConstantValue.isCatDeleteSelected);
        holder.chk_category.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.btn_edit.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        // Recycled views keep the previous row's tick, so it is reset from the bean on every bind.
        holder.chk_category.setChecked(categorySetter.isItemSelected());
        // Only role "1" gets the checkbox or the edit button; every other role sees neither,
        // whatever the delete mode.
        if (!preferences.getString("user_role").equalsIgnoreCase("1")) {
            holder.chk_category.setVisibility(View.GONE);
            holder.btn_edit.setVisibility(View.GONE);
        }

        holder.chk_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the bean, which the caller's list holds too, so the owner of that
                // list sees the tick.
                categorySetter.setItemSelected(holder.chk_category.isChecked());
            }
        });
        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_category_name = categorySetter.getCategory_name();
                // The cast requires the adapter to be built with a BaseCategoryActivity context;
                // any other context throws ClassCastException on the first edit tap.
                BaseCategoryActivity activity = (BaseCategoryActivity) mContext;
                // The landscape switch is used only when the landscape resource flag is true and
                // the device is not in portrait; otherwise the portrait switch is used.
                if (mContext.getResources().getBoolean(R.bool.landscape)
                        && mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    activity.switchLandscapeFragments(BaseCategoryActivity.Screen.CATEGORY_DETAILS, categorySetter.getCategoryId());
                } else {
                    activity.switchPortraitFragments(BaseCategoryActivity.Screen.CATEGORY_DETAILS, categorySetter.getCategoryId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return temparraylist.size();
    }

    /** Shows the rows whose name holds the text; false when none does. */
    public boolean filter(String charText) {
        // Both sides are lower-cased with the default locale, so the match ignores case; empty
        // text keeps every row, since contains("") is true.
        charText = charText.toLowerCase(Locale.getDefault());
        // Rebuilt from the full list each time, so both narrowing and widening the text work.
        temparraylist.clear();
        for (CategorySetter setter : arrayList) {
            if (setter.getCategory_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                temparraylist.add(setter);
            }
        }
        notifyDataSetChanged();
        // e.g. "dr" over Drinks and Food leaves one row and returns true; "xyz" leaves none and
        // returns false.
        return temparraylist.size() != 0;
    }

    /** The rows shown now (the live filtered list). */
    public ArrayList<CategorySetter> getAdapterData() {
        // Returns the live list itself, so later filters change what the caller holds.
        return temparraylist;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_category_name, btn_select_color;
        private Switch btn_toggle, btn_pos_toggle;
        private ImageButton btn_edit;
        private CheckBox chk_category;

        public ViewHolder(View view) {
            super(view);
            tv_category_name = view.findViewById(R.id.tv_category_name);
            btn_select_color = view.findViewById(R.id.btn_select_color);
            btn_toggle = view.findViewById(R.id.btn_toggle);
            btn_pos_toggle = view.findViewById(R.id.btn_pos_toggle);
            btn_edit = view.findViewById(R.id.btn_edit);
            chk_category = view.findViewById(R.id.chk_category);
        }
    }
}
