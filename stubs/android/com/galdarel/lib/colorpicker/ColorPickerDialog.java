/*
 * Stand-in for the colour picker library's ColorPickerDialog (com.galdarel.lib.colorpicker, an outside
 * library that no registry serves): a small dialog of colour swatches. Tapping a swatch hands its colour
 * to the listener as an int and as "#AARRGGBB" text, and closes the dialog. Only the members the app calls.
 */
package com.galdarel.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexVal);
    }

    private static final String[] SWATCHES = {"#DC3F51B5", "#DCF44336", "#DCE91E63", "#DC9C27B0",
            "#DC2196F3", "#DC009688", "#DC4CAF50", "#DCCDDC39", "#DCFFC107", "#DCFF9800", "#DC795548",
            "#DC607D8B"};

    private final GridLayout grid;
    private OnColorPickedListener listener;

    private ColorPickerDialog(Context context) {
        super(context);
        setTitle("Pick a colour");
        grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (final String hex : SWATCHES) {
            View swatch = new View(context);
            swatch.setContentDescription(hex);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatch.setLayoutParams(params);
            swatch.setBackground(new GradientDrawable());
            ((GradientDrawable) swatch.getBackground()).setColor(Color.parseColor(hex));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorPicked(Color.parseColor(hex), hex);
                    }
                    dismiss();
                }
            });
            grid.addView(swatch);
        }
        setContentView(grid);
    }

    public static ColorPickerDialog createColorPickerDialog(Context context) {
        return new ColorPickerDialog(context);
    }

    /** Outlines the swatch of the given colour, the one the category has now. */
    public void setInitialColor(String hexVal) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            boolean current = swatch.getContentDescription().toString().equalsIgnoreCase(hexVal);
            ((GradientDrawable) swatch.getBackground()).setStroke(current ? 6 : 0, Color.BLACK);
        }
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }
}
