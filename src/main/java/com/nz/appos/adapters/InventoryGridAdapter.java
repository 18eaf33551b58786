/*
 * Binds a shared list of inventory entries to grid tiles on the point-of-sale screen, picking each
 * tile's look from its display type, loading its image and recolouring its selector background
 * with the category colour. Tapping a tile that came from the database looks up its unit. Plain
 * items go straight to the fragment with quantity 1 and no add-ons; the rest open a bottom sheet
 * that collects add-ons and/or a quantity before calling onGridItemClick. Long-pressing starts a
 * drag when no category is selected, and a drop reorders the shared list in place, then calls
 * updateProducts on the fragment. The dialog, bottomSheetDialog and addOnItems fields carry state
 * between clicks, and only one bottom sheet can be open at a time.
 */
package com.nz.appos.adapters;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nz.appos.R;
import com.nz.appos.addon.AddOnSetter;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.getset.TaxInvoiceItemSetter;
import com.nz.appos.posmode.AddOnSheetAdapter;
import com.nz.appos.posmode.FragmentInventory;
import com.nz.appos.root.MainApplication;
import com.nz.appos.root.Welcome;
import com.nz.appos.units.UnitItem;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InventoryGridAdapter extends RecyclerView.Adapter<GridHolder> {
    /**
     * The "000000" pattern pads to six digits, so 42 formats as "000042".
     */
    private final DecimalFormat invoiceNoFormat;
    /**
     * Held by reference, so drag-and-drop reorders change the caller's list as well as this
     * adapter's view of it.
     */
    private final ArrayList<InventorySetter> inventoryList;
    private final FragmentInventory fragmentInventory;
    private final Welcome welcomeActivity;
    private final DatabaseHelper databaseHelper;
    private final Preferences preferences;
    private final DecimalFormat decimalFormat;
    /**
     * Shared by every tile: corners rounded with radius 8, ic_picker shown while loading, and
     * results cached in memory and on disk.
     */
    private final DisplayImageOptions options;
    /**
     * The centred quantity prompt from showUnitQtyPrompt. Any previous instance is dismissed
     * before a new one is built, and the field is reset to null when the prompt closes.
     */
    AlertDialog dialog;
    /**
     * Non-null only while a sheet is open. showBottomLayout returns early in that case, so
     * repeated taps cannot stack sheets. Each confirm and cancel path sets it back to null.
     */
    BottomSheetDialog bottomSheetDialog;
    MainApplication mainApplication;

    public InventoryGridAdapter(FragmentInventory fragmentInventory, Welcome welcomeActivity, ArrayList<InventorySetter> inventoryList) {
        this.fragmentInventory = fragmentInventory;
        this.welcomeActivity = welcomeActivity;
        this.inventoryList = inventoryList;
        preferences = new Preferences().getInstance(welcomeActivity);
        mainApplication = (MainApplication) welcomeActivity.getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        decimalFormat = mainApplication.getDecimalFormat();
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8)).showImageOnLoading(R.drawable.ic_picker).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // ImageLoader is a process-wide singleton, and it is initialised here with a default
        // configuration each time an adapter is constructed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(welcomeActivity).build();
        ImageLoader.getInstance().init(config);
        invoiceNoFormat = new DecimalFormat("000000");
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the view to the RecyclerView, which
        // needs the parent for layout params only.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_grid_items, parent, false);
        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, final int position) {
        // All binding runs inside this try, so any exception below, including a bad colour string
        // or an unexpected drawable, ends in the error dialog at the bottom instead of a crash.
        try {
            InventorySetter setter = inventoryList.get(position);
            // Holders are recycled, so the text colours are reset on every bind.
            holder.tv_grid_title.setTextColor(ContextCompat.getColor(welcomeActivity, R.color.colorWhite));
            holder.tv_grid_price.setTextColor(ContextCompat.getColor(welcomeActivity, R.color.colorWhite));

            // The quantity label is hidden on every tile, whatever its type.
            holder.tv_qty.setVisibility(View.GONE);
            if (setter.getDisplayType() != 0) {
                if (setter.getImageLink().contains("http")) {
                    ImageLoader.getInstance().displayImage("" + setter.getImageLink(), holder.imgItem, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + setter.getImageLink(), holder.imgItem, options);
                }
            } else {
                // Type 0 tiles show no picture, so the image view's background is cleared.
                holder.imgItem.setBackground(null);
            }
            // An empty value hides the price line completely instead of leaving a blank gap.
            if (setter.getValue().equalsIgnoreCase("")) {
                holder.tv_grid_price.setVisibility(View.GONE);
            } else {
                holder.tv_grid_price.setVisibility(View.VISIBLE);
            }
            holder.tvColor.setVisibility(View.VISIBLE);
            // Type 1 shows the image with only the price in the details bar and hides the name.
            // The category colour moves to the tvColor strip.
            if (setter.getDisplayType() == 1) {
                holder.imgItem.setVisibility(View.VISIBLE);
                holder.tv_grid_title.setText("");
                holder.tv_grid_price.setText("");
                holder.linearDetails.setVisibility(View.VISIBLE);
                holder.tvName.setVisibility(View.GONE);
                holder.tvPrice.setText(setter.getValue());

                // mutate() gives this view its own drawable state, so recolouring one tile does
                // not recolour every view that shares the same background resource.
                StateListDrawable shape = (StateListDrawable) holder.linear_grid.getBackground().mutate();
                final Drawable[] items;
                final DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) shape.getConstantState();
                if (dcs != null) {
                    // Index 1 of the selector's children is taken to be a GradientDrawable. If
                    // there are fewer children, the indexing throws and the outer catch reports
                    // it.
                    items = dcs.getChildren();
                } else {
                    items = new Drawable[0];
                }
                final GradientDrawable bg = (GradientDrawable) items[1];
                // A transparent fill and stroke let the loaded image show through the tile.
                bg.setColor(welcomeActivity.getResources().getColor(android.R.color.transparent));
                bg.setStroke(2, welcomeActivity.getResources().getColor(android.R.color.transparent));

                StateListDrawable shape2 = (StateListDrawable) holder.tvColor.getBackground().mutate();
                final Drawable[] items2;
                final DrawableContainer.DrawableContainerState dcs2 = (DrawableContainer.DrawableContainerState) shape2.getConstantState();
                if (dcs2 != null) {
                    items2 = dcs2.getChildren();
                } else {
                    items2 = new Drawable[0];
                }
                final GradientDrawable bg2 = (GradientDrawable) items2[1];
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Anything else
                // throws IllegalArgumentException, which ends in the error dialog.
                bg2.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                bg2.setStroke(2, Color.WHITE);

            } else if (setter.getDisplayType() == 0) {
                holder.imgItem.setVisibility(View.INVISIBLE);
                holder.linearDetails.setVisibility(View.GONE);
                holder.tv_grid_title.setText(setter.getName());
                holder.tv_grid_price.setText(setter.getValue());
                StateListDrawable shape = (StateListDrawable) holder.linear_grid.getBackground().mutate();
                final Drawable[] items;
                final DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) shape.getConstantState();
                if (dcs != null) {
                    items = dcs.getChildren();
                } else {
                    items = new Drawable[0];
                }
                final GradientDrawable bg = (GradientDrawable) items[1];
                bg.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                bg.setStroke(2, Color.parseColor(inventoryList.get(position).getCategory_color()));
                holder.tvColor.setVisibility(View.GONE);
            } else {
                holder.imgItem.setVisibility(View.VISIBLE);
                holder.tv_grid_title.setText("");
                holder.tv_grid_price.setText("");
                holder.linearDetails.setVisibility(View.VISIBLE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(setter.getName());
                holder.tvPrice.setText(setter.getValue());

                StateListDrawable shape = (StateListDrawable) holder.linear_grid.getBackground().mutate();
                final Drawable[] items;
                final DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) shape.getConstantState();
                if (dcs != null) {
                    items = dcs.getChildren();
                } else {
                    items = new Drawable[0];
                }
                final GradientDrawable bg = (GradientDrawable) items[1];
                bg.setColor(welcomeActivity.getResources().getColor(android.R.color.transparent));
                bg.setStroke(2, welcomeActivity.getResources().getColor(android.R.color.transparent));

                StateListDrawable shape2 = (StateListDrawable) holder.tvColor.getBackground().mutate();
                final Drawable[] items2;
                final DrawableContainer.DrawableContainerState dcs2 = (DrawableContainer.DrawableContainerState) shape2.getConstantState();
                if (dcs2 != null) {
                    items2 = dcs2.getChildren();
                } else {
                    items2 = new Drawable[0];
                }
                final GradientDrawable bg2 = (GradientDrawable) items2[1];
                bg2.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                bg2.setStroke(2, Color.WHITE);

            }

            // The entry is looked up by getAdapterPosition at click time, because the position
            // captured at bind time can be stale after a drag reorder.
            holder.linear_grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InventorySetter setter = inventoryList.get(holder.getAdapterPosition());
                    // Only entries loaded from the database respond to taps.
                    if (setter.isFromDB()) {
                        // fetchUnit never returns an empty list, so get(0) always has an element.
                        UnitItem unitItem = fetchUnit(setter.getUnitId()).get(0);

                        // Items that cannot take add-ons and whose unit does not ask for a
                        // quantity are added straight away with quantity 1. The shared addOnItems
                        // list is cleared first, so add-ons picked for an earlier item are not
                        // sent with this one.
                        if (!setter.isAddOn() && !unitItem.isPopUpQty()) {
                            setter.setQty(1.0);
                            addOnItems.clear();
                            fragmentInventory.onGridItemClick(setter, addOnItems);
                        } else {

                            // Every other item goes through the sheet. The unit's popUpQty flag
                            // decides whether a quantity step is shown before the first OK.
                            showBottomLayout(setter, unitItem.isPopUpQty());
                        }
                    }
                }
            });

            // Dragging is allowed only in the unfiltered view. When a category is selected, the
            // listener is cleared explicitly so a recycled holder cannot keep an old one.
            if (fragmentInventory.isCategorySelected) {
                holder.linear_grid.setOnLongClickListener(null);
            } else {
                holder.linear_grid.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The source position travels inside the ClipData intent and is read back
                        // under the same "position" key on drop.
                        Intent data = new Intent();
                        data.putExtra("position", holder.getAdapterPosition());
                        // startDragAndDrop exists from API 24. Older devices use startDrag with
                        // the same arguments: the clip, a shadow of the tile, the view as local
                        // state, and no flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            view.startDragAndDrop(ClipData.newIntent("data", data), new View.DragShadowBuilder(view), view, 0);
                        } else {
                            view.startDrag(ClipData.newIntent("data", data), new View.DragShadowBuilder(view), view, 0);
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });


            }
            // Every tile is a drop target, whether or not dragging can start from it.
            holder.linear_grid.setOnDragListener((v, dragEvent) -> {
                switch (dragEvent.getAction()) {

                    case DragEvent.ACTION_DRAG_ENTERED:

                        // Auto-scroll the grid when dragging near its visible edges
                        GridLayoutManager layoutManager = (GridLayoutManager) fragmentInventory.recyclerView.getLayoutManager();
                        // Entering a tile within four positions of either visible edge nudges the
                        // list one pixel that way. For example, with the last visible position at
                        // 20, entering tile 17 (greater than 16) scrolls down.
                        if (holder.getAdapterPosition() > layoutManager.findLastVisibleItemPosition() - 4) {
                            fragmentInventory.recyclerView.smoothScrollBy(1, 1);
                        }
                        if (holder.getAdapterPosition() < layoutManager.findFirstVisibleItemPosition() + 4) {
                            fragmentInventory.recyclerView.smoothScrollBy(-1, -1);
                        }

                    // There are no breaks, so ENTERED falls through to the shared return true.
                    // Returning true on STARTED is what keeps this view receiving the later drag
                    // events.
                    case DragEvent.ACTION_DRAG_STARTED:

                    case DragEvent.ACTION_DRAG_LOCATION:

                    case DragEvent.ACTION_DRAG_ENDED:

                        return true;

                    case DragEvent.ACTION_DROP:
                        // -1 is the fallback when the extra is absent, and it is rejected just
                        // below.
                        int sPosition = dragEvent.getClipData().getItemAt(0).getIntent().getIntExtra("position", -1);

                        if (sPosition < 0) {
                            return false;
                        }

                        try {
                            // A clone of the source is inserted at the target after the source is
                            // removed. Dragging C (index 2) onto F (index 5) in [A,B,C,D,E,F]
                            // gives [A,B,D,E,F,C]. If clone throws, nothing has been removed yet.
                            InventorySetter inventorySetter = (InventorySetter) inventoryList.get(sPosition).clone();

                            inventoryList.remove(sPosition);
                            inventoryList.add(holder.getAdapterPosition(), inventorySetter);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        // The whole grid is refreshed because positions between the source and the
                        // target all shift. The fragment is then told that the order changed.
                        notifyDataSetChanged();

                        fragmentInventory.updateProducts();

                        return true;
                }

                // Actions not listed above, such as EXITED, are reported as not handled.
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Shows the exception class, its message and the first stack frame, so a failure in
            // binding is visible on screen.
            new EDialog(welcomeActivity)
                    .ErrorDialog("Something went wrong", "Error Information\n" + e.getClass().getSimpleName() + "\n" + e.getMessage() + "\n" + e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Queries UNIT_ITEMS by unit_id. When the query gives null or no rows, the result is a
     * one-element list holding new UnitItem(false, false, id), so callers can always call get(0).
     */
    private ArrayList<UnitItem> fetchUnit(String id) {
        String condition = "unit_id=?";
        // id + "" turns a null id into the string "null" instead of passing null as the argument.
        ArrayList<UnitItem> unitItems = (ArrayList<UnitItem>) databaseHelper.getData(DatabaseHelper.ModelType.UNIT_ITEMS, null, condition, new String[]{id + ""}, null, null, null, null);
        int size = 0;
        if (unitItems != null) {
            size = unitItems.size();
        }

        if (size == 0) {
            if (unitItems == null) {
                unitItems = new ArrayList<>();
            }
            unitItems.add(new UnitItem(false, false, id));
        }

        return unitItems;
    }

    @Override
    public int getItemCount() {
        return inventoryList.size();
    }

    /**
     * An alternative quantity entry in a centred dialog. Any prompt already open is dismissed
     * first, so at most one exists.
     */
    private void showUnitQtyPrompt(final InventorySetter setter) {
        LayoutInflater lf = (LayoutInflater) welcomeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(welcomeActivity);
        builder.setView(lf.inflate(R.layout.dialog_unit_selection, null));

        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialog = builder.create();
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape define the dialog's edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        EditText edQty = dialog.findViewById(R.id.edQty);
        TextView tvProductName = dialog.findViewById(R.id.tvProductName);
        tvProductName.setText(setter.getName());
        TextView tvUnit = dialog.findViewById(R.id.tvUnit);
        tvUnit.setText(fetchUnit(setter.getUnitId()).get(0).getUnitName());
        // The field is pre-filled with "1" and fully selected, so typing replaces it. Clearing and
        // then requesting focus makes the field take focus again for the keyboard.
        edQty.setText("1");

        edQty.setSelection(0, edQty.getText().length());
        edQty.clearFocus();
        edQty.requestFocus();

        InputMethodManager imm = (InputMethodManager) welcomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
        // buttons call hideSoftInputFromWindow.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;
                double qty = 0;
                try {
                    // Text that cannot be parsed, or a value equal to zero, fails validation.
                    // "abc" and "0.0" are rejected, while "2.5" and "-2" pass.
                    qty = Double.parseDouble(edQty.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    valid = false;
                }
                if (qty == 0)
                    valid = false;
                if (!valid) {
                    edQty.setError("Quantity should not be zero");
                } else {
                    setter.setQty(qty);
                    // Sends whatever add-on list the addOnItems field currently holds along with
                    // the item.
                    fragmentInventory.onGridItemClick(setter, addOnItems);
                    imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    /**
     * Shared between the tap paths. showBottomLayout replaces it with the product's add-ons from
     * the database, and it is passed to onGridItemClick on every commit.
     */
    ArrayList<InventorySetter> addOnItems = new ArrayList<>();

    /**
     * The sheet has two steps, add-ons and quantity. The label on the OK button records which step
     * is showing, and only a label equal to the confirm string commits the item.
     */
    void showBottomLayout(final InventorySetter setter, boolean popUpQuantity) {
        if (bottomSheetDialog != null)
            return;
        // Reuses the layout of the centred quantity prompt, inflated from the fragment's inflater.
        View view = fragmentInventory.getLayoutInflater().inflate(R.layout.dialog_unit_selection, null);
        bottomSheetDialog = new BottomSheetDialog(fragmentInventory.getActivity());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        // The behaviour is taken from the sheet container that wraps the content view, and the
        // peek height is set to the 350dp dimension.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight((int) fragmentInventory.getResources().getDimension(R.dimen.dimension350dp));//setting height of sheet

        bottomSheetDialog.show();
        InputMethodManager imm = (InputMethodManager) welcomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText edQty = bottomSheetDialog.findViewById(R.id.edQty);
        TextView tvOk = bottomSheetDialog.findViewById(R.id.tvOk);

        TextView tvTitle = bottomSheetDialog.findViewById(R.id.title);

        // The add-ons loaded here are both shown in the sheet and later sent with the item,
        // because the same list object is kept in the field.
        addOnItems = getAddOnFromDb(setter.getProductId());
        AddOnSheetAdapter addOnSheetAdapter = new AddOnSheetAdapter(fragmentInventory.getActivity(), mainApplication, addOnItems, null);
        RecyclerView rvAddOn = view.findViewById(R.id.recyclerAddOn);
        rvAddOn.setAdapter(addOnSheetAdapter);
        TextView tvProductName = bottomSheetDialog.findViewById(R.id.tvProductName);
        tvProductName.setText(setter.getName());
        TextView tvUnit = bottomSheetDialog.findViewById(R.id.tvUnit);
        tvUnit.setText(fetchUnit(setter.getUnitId()).get(0).getUnitName());

        ((TextView) view.findViewById(R.id.tvTitle)).setVisibility(View.GONE);
        // The add-on section and its title appear only when the product has at least one active
        // add-on.
        if (addOnItems.size() != 0) {
            tvTitle.setText(bottomSheetDialog.getContext().getText(R.string.selectAddon));
            view.findViewById(R.id.incAddOn).setVisibility(View.VISIBLE);
        }

        // With popUpQuantity and add-ons, OK reads "next" and quantity comes after the add-ons.
        // With popUpQuantity and no add-ons, the quantity step opens at once and Back is hidden,
        // since there is nothing to go back to.
        if (popUpQuantity) {
            if (addOnItems.size() != 0) {
                tvOk.setText(bottomSheetDialog.getContext().getText(R.string.next));
            } else {
                tvTitle.setText(bottomSheetDialog.getContext().getText(R.string.prvQty));
                view.findViewById(R.id.relQty).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tvBack).setVisibility(View.GONE);
                edQty.setSelection(0, edQty.getText().length());
                edQty.clearFocus();
                edQty.requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        // Back returns from the quantity step to the add-on step and resets OK to "next", so the
        // next tap moves forward again instead of committing.
        view.findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.findViewById(R.id.incAddOn).setVisibility(View.VISIBLE);
                bottomSheetDialog.findViewById(R.id.relQty).setVisibility(View.GONE);
                tvOk.setText(bottomSheetDialog.getContext().getText(R.string.next));
                tvTitle.setText(bottomSheetDialog.getContext().getText(R.string.selectAddon));
                imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
            }
        });
        // The keyboard's Done action commits with the same validation as Confirm, even while OK
        // still reads "next".
        edQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    boolean valid = true;
                    double qty = 0;
                    try {
                        qty = Double.parseDouble(edQty.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        valid = false;
                    }
                    if (qty == 0)
                        valid = false;
                    if (!valid) {
                        Toast.makeText(welcomeActivity, "Invalid quantity", Toast.LENGTH_LONG).show();
                    } else {
                        setter.setQty(qty);
                        fragmentInventory.onGridItemClick(setter, addOnItems);
                        imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                        // Forcing the soft input mode to hidden stops the keyboard from
                        // reappearing as the sheet window closes.
                        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        bottomSheetDialog.dismiss();
                        // Clearing dialog as well leaves the centred prompt field empty after any
                        // commit through the sheet.
                        dialog = null;
                        bottomSheetDialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        bottomSheetDialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK label doubles as the step state: only when it equals the confirm string
                // is the quantity validated and the item committed.
                if (tvOk.getText().toString().equalsIgnoreCase(bottomSheetDialog.getContext().getString(R.string.confirm))) {
                    boolean valid = true;
                    double qty = 0;
                    try {
                        qty = Double.parseDouble(edQty.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        valid = false;
                    }
                    if (qty == 0)
                        valid = false;
                    if (!valid) {
                        Toast.makeText(welcomeActivity, "Invalid quantity", Toast.LENGTH_LONG).show();
                    } else {
                        setter.setQty(qty);
                        fragmentInventory.onGridItemClick(setter, addOnItems);
                        imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                        bottomSheetDialog.dismiss();
                        dialog = null;
                        // The window is still reachable after dismiss because the field is set to
                        // null only on the next line.
                        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        bottomSheetDialog = null;
                    }
                } else {
                    // Any label other than confirm moves to the quantity step. It hides the
                    // add-ons, relabels OK as confirm and brings up the keyboard with the quantity
                    // selected.
                    bottomSheetDialog.findViewById(R.id.incAddOn).setVisibility(View.GONE);
                    bottomSheetDialog.findViewById(R.id.relQty).setVisibility(View.VISIBLE);
                    tvOk.setText(bottomSheetDialog.getContext().getText(R.string.confirm));
                    tvTitle.setText(bottomSheetDialog.getContext().getText(R.string.prvQty));
                    edQty.setSelection(0, edQty.getText().length());
                    edQty.clearFocus();
                    edQty.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // Cancel closes the sheet without calling the fragment. The loaded add-ons stay in
        // addOnItems until the next tap replaces or clears them.
        bottomSheetDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(edQty.getWindowToken(), 0);
                bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                bottomSheetDialog.dismiss();
                bottomSheetDialog = null;
            }
        });
    }

    /**
     * Works in two stages. It first reads the add-on links for productId. For each linked add-on
     * id it then reads the product row matching active=1, status!=3 and that id, skipping ids with
     * no such row. Product 7 linked to 12 and 15, where only 12 is active, yields one entry.
     */
    private ArrayList<InventorySetter> getAddOnFromDb(int productId) {
        String condition = "product_id=?";
        ArrayList<AddOnSetter> addOnSetters = (ArrayList<AddOnSetter>) databaseHelper.getData(DatabaseHelper.ModelType.GET_ADDON, null, condition, new String[]{"" + productId}, null, null, null, null);
        ArrayList<ProductSetter> productSetters = new ArrayList<>();
        for (int i = 0; i < addOnSetters.size(); i++) {
            // The third placeholder reuses condition, so it reads product_id=? and is bound to the
            // add-on id, not the parent product.
            String productCondition = "active=? AND status!=? AND " + condition;
            ArrayList<ProductSetter> temp = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS, null, productCondition, new String[]{1 + "", 3 + "", "" + addOnSetters.get(i).getAddOnId()}, null, null, null, null);
            if (temp.size() != 0)
                productSetters.add(temp.get(0));
        }
        ArrayList<InventorySetter> inventorySetters = new ArrayList<>();
        // Each matching product becomes an InventorySetter marked as coming from the database. No
        // quantity is set here.
        if (productSetters.size() != 0) {
            for (int i = 0; i < productSetters.size(); i++) {
                InventorySetter setter = new InventorySetter();
                setter.setProductId(productSetters.get(i).getProductId());
                setter.setCategoryName(productSetters.get(i).getCategory_name());
                setter.setFromDB(true);
                setter.setName(productSetters.get(i).getProduct_name());
                setter.setDescription(productSetters.get(i).getDescription());
                setter.setValue(productSetters.get(i).getPrice());
                setter.setNonGstPrice(productSetters.get(i).getNonGstPrice());
                setter.setGstPrice(productSetters.get(i).getGstPrice());
                setter.setGstRate(productSetters.get(i).getGstRate());
                setter.setGstInclusive(productSetters.get(i).isGstInclusive());
                setter.setImageLink(productSetters.get(i).getImageLink());
                setter.setDisplayType(productSetters.get(i).getDisplayType());
                // The unit id is stored as a string so that fetchUnit can bind it directly as a
                // query argument.
                setter.setUnitId("" + productSetters.get(i).getUnitId());
                setter.setAddOn(productSetters.get(i).isAddOn());
                inventorySetters.add(setter);
            }
        }

        return inventorySetters;
    }

    /**
     * Loads the items of the invoice whose number is stored in preferences and looks for one with
     * the same name (case-insensitive) and a unit matching either the short or the long unit name.
     * With no match it returns null.
     */
    private TaxInvoiceItemSetter fetchInvoiceList(InventorySetter setter) {
        String invoiceNo = preferences.getString(ConstantValue.CURRENT_INVOICE_NO);
        String condition = "transaction_no=?";
        ArrayList<TaxInvoiceItemSetter> invoiceItems = (ArrayList<TaxInvoiceItemSetter>) databaseHelper.getData(DatabaseHelper.ModelType.INVOICE_ITEM_INSERT, null, condition, new String[]{"" + invoiceNo}, null, null, null, null);
        if (invoiceItems == null) {
            invoiceItems = new ArrayList<>();
        }
        UnitItem unitItem = fetchUnit(setter.getUnitId()).get(0);
        String shortName = unitItem.getShortName();
        String longName = unitItem.getUnitName();
        TaxInvoiceItemSetter invoiceItemSetter = null;
        // The loop does not stop at the first hit, so when several items match, the last one in
        // the list is returned.
        for (TaxInvoiceItemSetter inInvoiceItem : invoiceItems) {
            if (inInvoiceItem.getmItemName().equalsIgnoreCase(setter.getName())) {
                if (inInvoiceItem.getUnitName().equalsIgnoreCase(shortName) || inInvoiceItem.getUnitName().equalsIgnoreCase(longName)) {
                    invoiceItemSetter = inInvoiceItem;
                }
            }
        }
        return invoiceItemSetter;
    }

}
