/*
 * Supplies a list widget with one row per category, sorted by name when the adapter is built. Each
 * row tints a colour swatch with the category's colour string and shows the name with its first
 * letter upper-cased. A recycled view passed back by the widget is reused, so getView rebinds both
 * fields on every call.
 */
package com.nz.appos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nz.appos.R;
import com.nz.appos.getset.CategorySetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryAdapter extends BaseAdapter {
    Context mContext;
    /**
     * This is the caller's list object itself, not a copy, so the caller's later changes show up
     * once the widget refreshes.
     */
    ArrayList<CategorySetter> arrayList;

    public CategoryAdapter(Context mContext, ArrayList<CategorySetter> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        // Sorts the caller's list in place, so the caller sees the new order too. The comparison
        // ignores case, so "apple" sorts before "Zebra". A null name throws here.
        Collections.sort(this.arrayList, new Comparator<CategorySetter>() {
            @Override
            public int compare(CategorySetter c1, CategorySetter c2) {
                return c1.getCategory_name().compareToIgnoreCase(c2.getCategory_name());
            }
        });
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_category_name, tv_category_color;


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.category_row, parent, false);
        }
        tv_category_name = (TextView) convertView.findViewById(R.id.category_name);
        tv_category_color = (TextView) convertView.findViewById(R.id.category_color);

        // mutate() gives this row its own drawable state, so recolouring one swatch does not
        // spread to other views that share the background resource. The cast requires the layout's
        // background to be a GradientDrawable. Color.parseColor throws IllegalArgumentException on
        // a colour string it does not recognise.
        Drawable mDrawable = tv_category_color.getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) mDrawable;
        gradientDrawable.setColor(Color.parseColor(arrayList.get(position).getCategory_color()));


        StringBuilder stringBuilder = new StringBuilder(arrayList.get(position).getCategory_name());
        // Only the first character is upper-cased, so "drinks" shows as "Drinks" and the rest
        // keeps its case. An empty name makes charAt(0) throw.
        char ch = stringBuilder.charAt(0);
        stringBuilder.setCharAt(0, Character.toUpperCase(ch));

        tv_category_name.setText(stringBuilder.toString());


        return convertView;
    }
}
