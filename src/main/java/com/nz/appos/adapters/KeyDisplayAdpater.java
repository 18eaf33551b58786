/*
 * Shows categories as tappable keys in a grid and lets the keys be reordered by drag and drop. A
 * single tap broadcasts the bound category. A long press starts a drag that carries the row's
 * position. A drop on another row moves that entry inside categoryList, rebinds every row and then
 * calls posModeFragment.updateCategory. The adapter keeps the caller's list by reference, so a
 * reorder changes that same list object. While a drag passes over rows near the edge of the
 * visible range, posModeFragment.categoryGrid is nudged so the user can reach rows that are off
 * screen.
 */
package com.nz.appos.adapters;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.customviews.MultiTapTextView;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.posmode.PosModeFragment;
import com.nz.appos.utils.ConstantValue;

import java.util.ArrayList;

public class KeyDisplayAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes compared in onCreateViewHolder; a TYPE_FOOTER type inflates the footer
     * layout and any other type inflates a key row.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 0;
    ArrayList<CategorySetter> categoryList;
    Context context;
    PosModeFragment posModeFragment;
    /**
     * Source index of the latest drop, read back from the drag's clip data; it is -1 when the clip
     * has no "position" extra.
     */
    int dragPosition = 0;

    public KeyDisplayAdpater(Context mContext, PosModeFragment posModeFragment, ArrayList<CategorySetter> categoryList) {
        this.categoryList = categoryList;
        this.posModeFragment = posModeFragment;
        this.context = mContext;

        Log.v("CATEGORY",categoryList.size()+"");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_category_product, null);
            return new FooterViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_key_row, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Footer rows show "Add", tint their rounded background and open BaseCategoryActivity when
        // tapped.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.tv_title.setText("Add");

            // The cast needs tv_title's background to be a GradientDrawable, or binding throws
            // ClassCastException.
            GradientDrawable shape = (GradientDrawable) footerHolder.tv_title.getBackground();
            shape.setColor(Color.parseColor("#073504"));

            footerHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent launchCategory = new Intent(context, BaseCategoryActivity.class);
                    context.startActivity(launchCategory);
                }
            });

        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.tvCategory.setText(categoryList.get(position).getCategory_name());
            Log.v("CATEGORY","" + categoryList.get(position).getCategory_name());
            // mutate() gives this view its own drawable state, so recolouring one key does not
            // recolour other keys that share the same background resource.
            StateListDrawable shape = (StateListDrawable) ((ItemViewHolder) holder).tvCategory.getBackground().mutate();
            DrawableContainer.DrawableContainerState pressed = (DrawableContainer.DrawableContainerState) shape.getConstantState();
            // Second drawable of the selector gets the category colour
            GradientDrawable shape_click = (GradientDrawable) pressed.getChildren()[1];

            // An empty colour string falls back to "#DC3F51B5" for both the fill and the 2-pixel
            // stroke; a string Color.parseColor cannot read throws IllegalArgumentException.
            shape_click.setColor(Color.parseColor(categoryList.get(position).getCategory_color().equalsIgnoreCase("") ? "#DC3F51B5" : categoryList.get(position).getCategory_color()));
            shape_click.setStroke(2, Color.parseColor(!categoryList.get(position).getCategory_color().equalsIgnoreCase("") ? categoryList.get(position).getCategory_color() : "#DC3F51B5"));

            // A single tap sends a FILTER_DEPARTMENT_ACK broadcast that carries the category
            // object under "CATEGORY_CLASS", plus the fixed position, tap and inventory-type
            // extras.
            itemHolder.tvCategory.setTapListener(new MultiTapTextView.MultiTapImageViewListener() {
                @Override
                public void onSingleTap(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(ConstantValue.KEY_POSITION, ConstantValue.KEY_FIRST);
                    intent.putExtra(ConstantValue.TAP_CATEGORY, ConstantValue.DOUBLE_TAP);
                    intent.putExtra(ConstantValue.INVENTORY_TYPE, ConstantValue.KEY_FIRST);
                    intent.putExtra("CATEGORY_CLASS", categoryList.get(position));
                    intent.setAction(ConstantValue.FILTER_DEPARTMENT_ACK);
                    context.sendBroadcast(intent);
                }

                @Override
                public void onDoubleTap(View v) {

                }

                @Override
                public void onLongClick(View v) {
                    // The bound position goes into an Intent inside the ClipData, because the drop
                    // event on the target row only sees the clip data and not this row's state.
                    Intent data = new Intent();
                    // The position is the one captured at bind time; notifyDataSetChanged after a
                    // drop rebinds every row so the captured positions match the new order.
                    data.putExtra("position", position);
                    v.startDrag(ClipData.newIntent("data", data), new View.DragShadowBuilder(v), v, 0);
                }
            });

            // The row container is the drop target. Returning true for ACTION_DRAG_STARTED is what
            // keeps it receiving the later ENTERED and DROP events, and the default branch returns
            // false for other actions.
            itemHolder.linearDepartment.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    final int action = event.getAction();
                    switch (action) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            break;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            // Scroll the grid when dragging near its visible edges
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) posModeFragment.categoryGrid.getLayoutManager();
                            // Example: with rows 8 to 23 visible, entering row 20 or higher (20 >
                            // 19) scrolls forward by one pixel, and entering row 11 or lower (11 <
                            // 12) scrolls back. When fewer rows are visible, a row can fall in
                            // both windows and trigger both scrolls.
                            if (position > gridLayoutManager.findLastVisibleItemPosition() - 4) {

                                posModeFragment.categoryGrid.smoothScrollBy(1, 1);
                            }
                            if (position < gridLayoutManager.findFirstVisibleItemPosition() + 4) {
                                posModeFragment.categoryGrid.smoothScrollBy(-1, -1);
                            }
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            break;
                        case DragEvent.ACTION_DROP:
                            // Move the dragged category to the drop position
                            dragPosition = event.getClipData().getItemAt(0).getIntent().getIntExtra("position", -1);
                            // Returning false reports the drop as not handled when no source
                            // position was packed into the clip.
                            if (dragPosition < 0)
                                return false;
                            try {
                                // A copy of the dragged entry is removed and then inserted at the
                                // target index. Example: A,B,C,D with index 0 dropped on row 2
                                // becomes B,C,D after the removal and B,C,A,D after the insert.
                                // Any exception is printed, and the rebind still runs.
                                CategorySetter invoiceItem = (CategorySetter) categoryList.get(dragPosition).clone();
                                categoryList.remove(dragPosition);
                                categoryList.add(position, invoiceItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The full rebind refreshes every captured position before the
                            // fragment is told about the new order.
                            notifyDataSetChanged();
                            posModeFragment.updateCategory();
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every position reports TYPE_ITEM.
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, with no extra slot for a footer.
        return categoryList.size();
    }

    /**
     * Holds the key text view that takes taps and long presses, and the linearDepartment container
     * that takes drop events.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MultiTapTextView tvCategory;
        LinearLayout linearDepartment;

        public ItemViewHolder(View itemView) {
            super(itemView);
            linearDepartment = itemView.findViewById(R.id.linearDepartment);
            tvCategory = itemView.findViewById(R.id.tv_key1);
        }
    }

    /**
     * Holds the title of the footer row that opens the category screen.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
