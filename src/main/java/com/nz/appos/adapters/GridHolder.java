/*
 * Caches an item view's image, text and layout children once per holder, so an adapter can set
 * image, title, price, name, colour and quantity without repeated findViewById lookups. The fields
 * are public so the binding code writes to them directly. An id missing from the inflated layout
 * leaves its field null.
 */
package com.nz.appos.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;

public class GridHolder extends RecyclerView.ViewHolder
{
    public ImageView imgItem;
    public TextView tv_grid_title,tv_grid_price,tvName,tvPrice,tvColor,tv_qty;
    public LinearLayout linear_grid,linearDetails;

    public GridHolder(View itemView) {
        super(itemView);
        imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
        tv_grid_title =  itemView.findViewById(R.id.tv_grid_title);
        tv_grid_price =  itemView.findViewById(R.id.tv_grid_price);
        tvName =  itemView.findViewById(R.id.tvName);
        tvPrice =  itemView.findViewById(R.id.tvPrice);
        tvColor =  itemView.findViewById(R.id.tvColor);
        tv_qty =  itemView.findViewById(R.id.tv_qty);
        linear_grid = (LinearLayout) itemView.findViewById(R.id.linear_grid);
        linearDetails =  itemView.findViewById(R.id.linearDetails);
    }
}
