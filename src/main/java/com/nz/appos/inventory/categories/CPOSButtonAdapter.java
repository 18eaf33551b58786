/*
 * Shows a grid of inventory tiles from a shared InventorySetter list and styles each tile by its
 * display type. When the host CPOSButton reports it is editable, a user can long-press a tile and
 * drop it on another to reorder the list, and the fragment is then told about the move. callDialog
 * builds a product dialog and stores its widgets and grid_position in fields, which
 * categoryDialog, functionSave and getValuesAndInsertInDB read later. Because of that, callDialog
 * must run before any of those three. Saving checks for a duplicate name, updates the tile in
 * memory and writes a ProductSetter row through DatabaseHelper.
 */
package com.nz.appos.inventory.categories;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nz.appos.R;
import com.nz.appos.adapters.CategoryAdapter;
import com.nz.appos.adapters.GridHolder;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.InventorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.EDialog;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.ShowToastMessages;

import java.util.ArrayList;

/**
 * The adapter does not own the InventorySetter list: it is the list the caller passed in, so
 * reordering and edits here change the caller's list as well.
 */
public class CPOSButtonAdapter extends RecyclerView.Adapter<GridHolder> {

    /**
     * The host is used as the Context for resources, dialogs and toasts, and isEditable() decides
     * whether drag support is attached.
     */
    private CPOSButton welcomeActivity;
    /**
     * The fragment supplies recyclerView for auto-scrolling during a drag and receives
     * updateProducts after a drop.
     */
    private CPOSButtonFragment fragmentInventory;
    /**
     * These widgets and the ones below are assigned only in callDialog, so they stay null until
     * that dialog has been built once.
     */
    private EditText edt_product_name, edt_price;
    private TextView tv_category;
    private ToggleButton btn_toggle_active;
    private Button btn_cancel, btn_save;
    private DisplayImageOptions options;
    private Dialog dialog;
    private MainApplication mainApplication;
    private DatabaseHelper databaseHelper;
    private Preferences preferences;
    private ArrayList<InventorySetter> inventoryList;
    private ShowToastMessages showToastMessages;
    /**
     * Holds the name used to look up an existing product row on the edit path; it is cleared once
     * a matching row is found.
     */
    private String product_nmae = "";
    private int inventoryType = 0;
    /**
     * Holds the list index of the tile being edited; it is -1 until callDialog sets it, and
     * functionSave writes back to this index.
     */
    private int grid_position = -1;
    private int j = 0;
    private boolean isEditFlag = false;
    int qty = 0;

    /**
     * The caller's list is kept by reference, and the image options and global ImageLoader are set
     * up once, when the adapter is built.
     */
    public CPOSButtonAdapter(CPOSButtonFragment fragmentInventory, CPOSButton welcomGridData, ArrayList<InventorySetter> inventoryList, int inventoryType) {
        this.fragmentInventory = fragmentInventory;
        this.welcomeActivity = welcomGridData;
        this.inventoryList = inventoryList;
        this.inventoryType = inventoryType;
        preferences = new Preferences().getInstance(welcomeActivity);
        showToastMessages = new ShowToastMessages(welcomeActivity);
        mainApplication = (MainApplication) welcomeActivity.getApplicationContext();
        databaseHelper = mainApplication.getDatabaseHelper();
        // The options round image corners with radius 8, show ic_picker while an image loads, and
        // cache in both memory and disk.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(8))
                .showImageOnLoading(R.drawable.ic_picker)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(welcomGridData)
                .build();
        // This initializes the process-wide ImageLoader singleton with a default configuration
        // built from the host context.
        ImageLoader.getInstance().init(config);
    }

    public void setInventoryType(int inventoryType){
        this.inventoryType = inventoryType;
    }

    public int getInventoryType(){
        return this.inventoryType;
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the root's layout_ attributes from XML are
        // not applied, and RecyclerView supplies default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_grid_items, null);
        GridHolder gridHolder = new GridHolder(view);
        return gridHolder;
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, final int position) {

        // The whole bind is guarded. A bad color string (Color.parseColor throws), a null link or
        // a background of the wrong drawable type ends in an error dialog that shows the
        // exception's class, message and top stack frame, instead of crashing.
        try {
            final InventorySetter inventorySetter = inventoryList.get(position);
            holder.tv_grid_title.setTextColor(ContextCompat.getColor(welcomeActivity, R.color.colorWhite));
            holder.tv_grid_price.setTextColor(ContextCompat.getColor(welcomeActivity, R.color.colorWhite));
            holder.tv_qty.setVisibility(View.GONE);

            if (inventorySetter.getDisplayType()!=0) {
                holder.imgItem.setVisibility(View.VISIBLE);


                if (inventorySetter.getImageLink().contains("http")) {
                    ImageLoader.getInstance().displayImage("" + inventorySetter.getImageLink(), holder.imgItem, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + inventorySetter.getImageLink(), holder.imgItem, options);
                }
            } else {
                holder.imgItem.setBackground(null);
                holder.imgItem.setVisibility(View.INVISIBLE);
            }
            // An empty value hides the price line; any other text, even a single space, keeps it
            // visible.
            if (inventorySetter.getValue().equalsIgnoreCase("")) {
                holder.tv_grid_price.setVisibility(View.GONE);
            } else {
                holder.tv_grid_price.setVisibility(View.VISIBLE);
            }


            holder.tvColor.setVisibility(View.VISIBLE);
            // There are three tile styles. Type 1 has a transparent tile, no text and a
            // category-colored tvColor strip with a white border. Type 0 is a text-only tile
            // filled with the category color. Any other type shows the details strip with name and
            // price over a transparent tile.
            if(inventorySetter.getDisplayType() == 1){
                holder.tv_grid_title.setText("");
                holder.tv_grid_price.setText("");
                holder.linearDetails.setVisibility(View.GONE);
                // mutate() gives this view its own drawable state, so recoloring does not leak
                // into other tiles that share the same background resource. The casts expect a
                // StateListDrawable whose child at index 1 is a GradientDrawable.
                StateListDrawable shape_color =  (StateListDrawable)  holder.linear_grid.getBackground().mutate();
                DrawableContainer.DrawableContainerState dcs_color =
                        (DrawableContainer.DrawableContainerState)shape_color.getConstantState();
                Drawable[] drawableItems = dcs_color.getChildren();
                GradientDrawable gradientDrawableColor = (GradientDrawable) drawableItems[1];
                gradientDrawableColor.setColor(Color.TRANSPARENT);
                gradientDrawableColor.setStroke(2 ,Color.TRANSPARENT );

                StateListDrawable shape =  (StateListDrawable)  holder.tvColor.getBackground().mutate();
                DrawableContainer.DrawableContainerState dcs =
                        (DrawableContainer.DrawableContainerState)shape.getConstantState();
                Drawable[] drawableItems_ = dcs.getChildren();
                GradientDrawable gradientDrawable = (GradientDrawable) drawableItems_[1];
                // parseColor accepts "#RRGGBB" or "#AARRGGBB". For example, "#DC3F51B5" carries
                // alpha DC in front of the RGB digits.
                gradientDrawable.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                gradientDrawable.setStroke(2 , Color.WHITE );
            } else
            if (inventorySetter.getDisplayType()==0) {
                holder.linearDetails.setVisibility(View.GONE);
                holder.imgItem.setBackground(null);
                holder.tv_grid_title.setText(inventorySetter.getName());
                holder.tv_grid_price.setText(inventorySetter.getValue());
                StateListDrawable shape =  (StateListDrawable)  holder.linear_grid.getBackground().mutate();
                DrawableContainer.DrawableContainerState dcs =
                        (DrawableContainer.DrawableContainerState)shape.getConstantState();

                Drawable[] drawableItems = dcs.getChildren();
                GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[1];
                gradientDrawable.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                gradientDrawable.setStroke(2 ,Color.parseColor(inventoryList.get(position).getCategory_color()) );
                holder.tvColor.setVisibility(View.GONE);
            } else {
                holder.tv_grid_title.setText("");
                holder.tv_grid_price.setText("");
                holder.linearDetails.setVisibility(View.VISIBLE);
                holder.tvName.setText(inventorySetter.getName());
                holder.tvPrice.setText(inventorySetter.getValue());
                StateListDrawable shape =  (StateListDrawable)  holder.linear_grid.getBackground().mutate();
                DrawableContainer.DrawableContainerState dcs =
                        (DrawableContainer.DrawableContainerState)shape.getConstantState();
                Drawable[] drawableItems = dcs.getChildren();
                GradientDrawable gradientDrawable = (GradientDrawable) drawableItems[1];
                gradientDrawable.setColor(Color.TRANSPARENT);
                gradientDrawable.setStroke(2 , Color.TRANSPARENT);

                StateListDrawable shape_ =  (StateListDrawable)  holder.tvColor.getBackground().mutate();
                DrawableContainer.DrawableContainerState dcs_ =
                        (DrawableContainer.DrawableContainerState)shape_.getConstantState();
                Drawable[] drawableItems_ = dcs_.getChildren();
                GradientDrawable gradientDrawable_ = (GradientDrawable) drawableItems_[1];
                gradientDrawable_.setColor(Color.parseColor(inventoryList.get(position).getCategory_color()));
                gradientDrawable_.setStroke(2 ,Color.WHITE );
            }

            // Listeners are set or cleared on every bind, because holders are recycled and would
            // otherwise keep handlers bound to an earlier position.
            if (welcomeActivity.isEditable()) {
                holder.linear_grid.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View view) {

                        j = 0;
                        // long press starts the drag, carrying the source position
                        Intent data = new Intent();
                        data.putExtra("position", position);
                        // The drag payload is a ClipData wrapping an Intent that holds the source
                        // index; the tile view is passed as local state and no drag flags are set.
                        view.startDrag(ClipData.newIntent("data", data),
                                new View.DragShadowBuilder(view),
                                view,
                                0
                        );
                        return true;
                    }
                });

                // Every tile is a drop target, and position inside this listener is the index of
                // the tile being hovered, captured when the tile was bound.
                holder.linear_grid.setOnDragListener(new View.OnDragListener() {

                    public boolean onDrag(View v, DragEvent event) {
                        int action = event.getAction();

                        switch (action) {

                            // Returning true for DRAG_STARTED, through the break and the final
                            // return, is what makes Android keep sending later drag events to this
                            // view.
                            case DragEvent.ACTION_DRAG_STARTED:
                                j = 0;
                                // is when drag start
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:

                                // is when drag enter in to another position
                                j = 0;


                                GridLayoutManager layoutManager = (GridLayoutManager) fragmentInventory.recyclerView.getLayoutManager();

                                // Auto-scroll happens near the edges. With items 10 to 30 visible,
                                // entering tile 27 (above 26) nudges the list 1 px forward, and
                                // entering tile 12 (below 14) nudges it 1 px back. When fewer than
                                // eight items are visible, both nudges can fire.
                                if (position > layoutManager.findLastVisibleItemPosition() - 4) {
                                    fragmentInventory.recyclerView.smoothScrollBy(1, 1);
                                }
                                if (position < layoutManager.findFirstVisibleItemPosition() + 4) {
                                    fragmentInventory.recyclerView.smoothScrollBy(-1, -1);
                                }
                                break;

                            case DragEvent.ACTION_DRAG_EXITED:
                                // is when drag exit from another position
                                return false;
                            case DragEvent.ACTION_DROP:
                                // is when drop happens
                                j = 0;
                                // The source index comes back out of the clip's Intent; -1 means
                                // the extra is missing, and the drop is refused.
                                final int drag_pos = event.getClipData().getItemAt(0).getIntent().getIntExtra("position", -1);
                                if(drag_pos < 0)
                                    return false;


                                try {
                                    // The source item is cloned, removed, and the clone is
                                    // inserted at the target. For example, [A,B,C,D] with drag_pos
                                    // 0 and position 2 becomes [B,C,A,D]. An exception here is
                                    // only printed, and the refresh below still runs.
                                    final InventorySetter inventorySetter = (InventorySetter) inventoryList.get(drag_pos).clone();
                                    inventoryList.remove(drag_pos);
                                    inventoryList.add(position, inventorySetter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A full refresh rebinds every tile, so each listener picks up the
                                // new index after the move.
                                notifyDataSetChanged();

                                // The names are read after the move, so in the [B,C,A,D] example
                                // the fragment receives "B" (now at 0) and "A" (now at 2), along
                                // with both indices.
                                fragmentInventory.updateProducts(inventoryList.get(drag_pos).getName(), inventoryList.get(position).getName(), drag_pos, position);

                                break;


                            case DragEvent.ACTION_DRAG_LOCATION:
                                j = 0;

                                break;

                            case DragEvent.ACTION_DRAG_ENDED:
                                // is when drop happened

                                j = 0;

                                break;

                            default:
                                return false;
                        }
                        // Each handled action reports true; EXITED and any unlisted action report
                        // false.
                        return true;
                    }
                });
            } else {
                holder.linear_grid.setOnLongClickListener(null);
                holder.linear_grid.setOnDragListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(welcomeActivity).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }
    }

    @Override
    public int getItemCount() {
        return inventoryList.size();
    }

    /**
     * The dialog's widgets are stored in fields because the save and category callbacks use them
     * after this method returns. indexOf uses equals(), and an item not in the list leaves
     * grid_position at -1.
     */
    public void callDialog(final InventorySetter inventorySetter, final boolean isEditFlag) {
        InventorySetter inventorySetterTemp = new InventorySetter();
        inventorySetterTemp.setGstEnabled(inventorySetter.isGstEnabled());
        inventorySetterTemp.setDepartment(inventorySetter.getDepartment());
        inventorySetterTemp.setId(inventorySetter.getId());
        inventorySetterTemp.setName(inventorySetter.getName());
        inventorySetterTemp.setValue(inventorySetter.getValue());
        grid_position = inventoryList.indexOf(inventorySetter);
        try {
            dialog = new Dialog(welcomeActivity);
            // A window feature must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_product);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            // The window's current attributes are copied first, so only the size and gravity set
            // below change.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);
            dialog.show();

            edt_product_name = (EditText) dialog.findViewById(R.id.edt_product_name);
            edt_price = (EditText) dialog.findViewById(R.id.edt_price);
            tv_category = (TextView) dialog.findViewById(R.id.edt_category);
            btn_toggle_active = (ToggleButton)dialog.findViewById(R.id.btn_toggle_active);
            btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_save = (Button) dialog.findViewById(R.id.btn_save);

            // The dialog opens with Save hidden and every input disabled. The category tap
            // listener below only fires while tv_category is enabled.
            btn_save.setVisibility(View.GONE);
            edt_product_name.setEnabled(false);
            edt_price.setEnabled(false);
            tv_category.setEnabled(false);
            btn_toggle_active.setEnabled(false);

            tv_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDialog();
                }
            });


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (isEditFlag) {
                btn_save.setText("Update");
            } else {
                btn_save.setText("Save");
            }
            btn_save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saving needs a name and a price that are non-blank after trimming, and the
                    // active toggle switched on; otherwise a toast asks for the mandatory fields.
                    if (!edt_product_name.getText().toString().trim().equalsIgnoreCase("") && !edt_price.getText().toString().trim().equalsIgnoreCase("")
                            && btn_toggle_active.isChecked()) {
                        notifyDataSetChanged();
                        functionSave(isEditFlag);
                        dialog.dismiss();
                    } else {
                        showToastMessages.showShortTimeToast("Please enter all the mandatory fields.");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            new EDialog(welcomeActivity).ErrorDialog("Something went wrong",
                    "Error Information\n" +
                            e.getClass().getSimpleName() + "\n" +
                            e.getMessage() + "\n" +
                            e.getStackTrace()[0], "OK");
        }
    }

    /**
     * Every category row comes from the database. With at least one category, the list and the
     * OK/Cancel row are shown. With none, a "no category" message and an add button that opens
     * BaseCategoryActivity are shown instead.
     */
    public void categoryDialog() {
        // This local dialog shadows the field, so the field keeps pointing at the product dialog
        // that Cancel and Save dismiss.
        final Dialog dialog = new Dialog(welcomeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) welcomeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = inflater.inflate(R.layout.category_dialog_layout, null);
        dialog.setContentView(dialog_view);
        Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
        Button btn_add_category = (Button) dialog_view.findViewById(R.id.btn_add_category);
        final ListView category_listview = (ListView) dialog_view.findViewById(R.id.category_listview);
        TextView tv_no_category = (TextView) dialog_view.findViewById(R.id.tv_no_category);
        LinearLayout ll_okcancel = (LinearLayout) dialog_view.findViewById(R.id.ll_okcancel);
        final ArrayList<CategorySetter> arrayList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                null, null, null, null, null, null, null);
        if (arrayList.size() != 0) {
            tv_no_category.setVisibility(View.GONE);
            ll_okcancel.setVisibility(View.VISIBLE);
            btn_add_category.setVisibility(View.GONE);
            CategoryAdapter categoryAdapter = new CategoryAdapter(welcomeActivity, arrayList);
            category_listview.setAdapter(categoryAdapter);
        } else {
            tv_no_category.setVisibility(View.VISIBLE);
            ll_okcancel.setVisibility(View.GONE);
            btn_add_category.setVisibility(View.VISIBLE);
        }

        category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                // The chosen category name goes into the product dialog's tv_category, which the
                // save path later uses to look up the category color.
                tv_category.setText(arrayList.get(i).getCategory_name());
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_add_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchCategory = new Intent(welcomeActivity, BaseCategoryActivity.class);
                welcomeActivity.startActivity(launchCategory);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Any stored product whose name matches case-insensitively blocks the save; "Tea" and "TEA"
     * collide. The loop scans every product without stopping at the first match. The untrimmed
     * text is compared, so "Tea " does not match "Tea".
     */
    public void functionSave(boolean isEditFlag) {
        boolean flag = false;
        ArrayList<ProductSetter> arrayList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                null, null, null, null, null, null, null);

        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (edt_product_name.getText().toString().toLowerCase().equalsIgnoreCase(arrayList.get(i).getProduct_name().toLowerCase())) {
                    flag = true;
                }
            }
        }
        if (flag) {
            showToastMessages.showShortTimeToast("This product already exists");
        } else {
            {
                // The tile at grid_position is updated in place. Color and the fromDB flag change
                // only when a category with exactly the chosen name exists; with several matches,
                // the first row is used.
                inventoryList.get(grid_position).setName(edt_product_name.getText().toString());
                inventoryList.get(grid_position).setValue(edt_price.getText().toString());
                ArrayList<CategorySetter> arrayList1 = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                        null, "ct_name=?", new String[]{tv_category.getText().toString()}, null, null, null, null);
                if (arrayList1.size() != 0) {
                    inventoryList.get(grid_position).setCategory_color(arrayList1.get(0).getCategory_color());
                    inventoryList.get(grid_position).setFromDB(true);
                }
                getValuesAndInsertInDB(isEditFlag);
            }
        }
    }

    /**
     * Both paths build a ProductSetter from the dialog fields, recording the tile index as the
     * drag position and the toggle as the active flag. They differ in the name stored and the
     * DatabaseHelper model type used for the insert.
     */
    public void getValuesAndInsertInDB(boolean isEditFlag) {
        ProductSetter productSetter = new ProductSetter();
        if (isEditFlag) {
            String product_name = "";
            // The lookup filters on product_nmae. When no row matches, product_name stays empty.
            ArrayList<ProductSetter> arrayList = (ArrayList<ProductSetter>) databaseHelper.getData(DatabaseHelper.ModelType.PRODUCT_DETAILS,
                    null, "name=?", new String[]{""+product_nmae}, null, null, null, null);
            if (arrayList.size() != 0) {
                product_nmae = "";
                product_name = arrayList.get(0).getProduct_name();
            }
            // Only the first character is uppercased, so "tea" becomes "Tea", while " tea" stays
            // unchanged because its first character is a space. An empty name would make setCharAt
            // throw.
            StringBuilder sb = new StringBuilder(edt_product_name.getText().toString());
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

            // The stored name joins the looked-up name, the recognition character and the new
            // name. If the lookup found nothing, the result is just the separator followed by
            // "Tea".
            productSetter.setProduct_name(product_name+ConstantValue.CONSTANT_RECOGNITION_CHARACTER+sb.toString());
            productSetter.setCategory_name(tv_category.getText().toString());
            ArrayList<CategorySetter> catList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                    null, "ct_name=?", new String[]{"" + productSetter.getCategory_name()}, null, null, null, null);
            if (catList.size() != 0) {
                productSetter.setCategoryColor(catList.get(0).getCategory_color());
            } else {
                // When no category matches the chosen name, this fixed ARGB color string is used
                // instead.
                productSetter.setCategoryColor("#DC3F51B5");
            }
            productSetter.setPrice(edt_price.getText().toString());
            productSetter.setMixed(true);
            productSetter.setDragPosition(grid_position);
            if(btn_toggle_active.isChecked()){
                productSetter.setActiveEnabled(true);
            } else {
                productSetter.setActiveEnabled(false);
            }
            // The edit path inserts with the PRODUCT_DETAILS_WITH_WHERE model type; the add path
            // below uses plain PRODUCT_DETAILS.
            databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS_WITH_WHERE);
        } else {
            // On the add path, the name is stored exactly as typed, with no capitalization and no
            // prefix.
            productSetter.setProduct_name(edt_product_name.getText().toString());
            productSetter.setCategory_name(tv_category.getText().toString());
            ArrayList<CategorySetter> catList = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                    null, "ct_name=?", new String[]{"" + productSetter.getCategory_name()}, null, null, null, null);
            if (catList.size() != 0) {
                productSetter.setCategoryColor(catList.get(0).getCategory_color());
            } else {
                productSetter.setCategoryColor("#DC3F51B5");
            }
            productSetter.setPrice(edt_price.getText().toString());
            productSetter.setMixed(true);
            productSetter.setDragPosition(grid_position);
            if(btn_toggle_active.isChecked()){
                productSetter.setActiveEnabled(true);
            } else {
                productSetter.setActiveEnabled(false);
            }
            databaseHelper.insertData(productSetter, DatabaseHelper.ModelType.PRODUCT_DETAILS);
        }
    }
}
