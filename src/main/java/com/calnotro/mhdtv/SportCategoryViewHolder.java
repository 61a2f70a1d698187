/*
 * Row holder for the sport category list, with an icon, a name and a count that the adapter fills
 * in after construction.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * SportCategoryAdapter assigns the views after construction, so they are null until then.
 */
public final class SportCategoryViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;

    public TextView name;

    public TextView count;

    public SportCategoryViewHolder(View itemView) {
        super(itemView);
    }
}
