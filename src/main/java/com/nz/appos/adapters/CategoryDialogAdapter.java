/*
 * Fills a RecyclerView inside a dialog with one coloured key per category for the point-of-sale
 * screen. A single tap on a key builds a new invoice line carrying that category's name and colour
 * and opens InvoiceItemDialog for it over the POS fragment. It then closes the hosting category
 * dialog. Each key's background is a state list whose second state shape is repainted with the
 * category colour, both fill and border.
 */
package com.nz.appos.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.customviews.MultiTapTextView;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.posmode.InvoiceItemDialog;
import com.nz.appos.posmode.TaxPosFragment;

import java.util.ArrayList;

public class CategoryDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;

    private static final int TYPE_FOOTER = 0;
    int dragPosition = 0;

    /**
     * This is the dialog that hosts this list. It is dismissed after a category is tapped, so only
     * the invoice item dialog stays on screen.
     */
    Dialog dialog;
    ArrayList<CategorySetter> categoryList;
    TaxPosFragment posFragment;
    Context context;


    public CategoryDialogAdapter(Context mContext, TaxPosFragment posFragment, ArrayList<CategorySetter> categoryList, Dialog dialog) {
        this.dialog = dialog;
        this.categoryList = categoryList;
        this.posFragment = posFragment;
        this.context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_category_product, null);
            viewHolder = new FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_key_row, null);
            viewHolder = new ItemViewHolder(itemView);

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.tv_title.setText("Add");
            GradientDrawable dragShape1 = (GradientDrawable) footerViewHolder.tv_title.getBackground();
            dragShape1.setColor(Color.parseColor("#073504"));
            footerViewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launchCategory = new Intent(context, BaseCategoryActivity.class);
                    context.startActivity(launchCategory);
                }
            });
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tvCategory.setText(categoryList.get(position).getCategory_name());
            // mutate() detaches this key's background from shared drawable state before its child
            // shapes are recoloured, so one key's colour does not leak into others inflated from
            // the same resource.
            StateListDrawable stateListDrawable = (StateListDrawable) ((ItemViewHolder) holder).tvCategory.getBackground().mutate();
            DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] drawableItems = dcs.getChildren();
            // Index 1 is the second state in the layout's selector, and it must be a
            // GradientDrawable or the cast throws. Only this state is recoloured, and its stroke
            // is 2 pixels wide in the same colour as the fill.
            GradientDrawable shape = (GradientDrawable) drawableItems[1];
            shape.setColor(Color.parseColor(categoryList.get(position).getCategory_color()));
            shape.setStroke(2, Color.parseColor(categoryList.get(position).getCategory_color()));
            // Only a single tap does anything here; the double-tap and long-click callbacks are
            // empty.
            itemViewHolder.tvCategory.setTapListener(new MultiTapTextView.MultiTapImageViewListener() {
                @Override
                public void onSingleTap(View view) {
                    CategorySetter categorySetter = categoryList.get(position);
                    // The new invoice line gets only the category's colour and name from this
                    // adapter.
                    TaxInvoiceItemSetter invoiceItemSetter = new TaxInvoiceItemSetter();
                    invoiceItemSetter.setCategoryColor(categorySetter.getCategory_color());
                    invoiceItemSetter.setCategoryName(categorySetter.getCategory_name());
                    // Any exception while creating or showing the invoice dialog is printed and
                    // swallowed, so the category dialog below is still dismissed.
                    try {
                        InvoiceItemDialog dialog = new InvoiceItemDialog();
                        dialog.setValues(context, posFragment, invoiceItemSetter, true, false);
                        dialog.show(posFragment.getFragmentManager(), "InvoiceItemDialog");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    // This runs whether or not the invoice dialog opened, closing the category
                    // picker in both cases.
                    CategoryDialogAdapter.this.dialog.dismiss();

                }

                @Override
                public void onDoubleTap(View view) {

                }

                @Override
                public void onLongClick(View view) {

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public FooterViewHolder(View v) {
            super(v);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for one category key. The view with id tv_key1 must be a MultiTapTextView in
     * category_key_row or the cast throws.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MultiTapTextView tvCategory;
        LinearLayout linearDepartment;

        public ItemViewHolder(View v) {
            super(v);
            linearDepartment = (LinearLayout) v.findViewById(R.id.linearDepartment);
            tvCategory = (MultiTapTextView) v.findViewById(R.id.tv_key1);
        }
    }
}
