package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * CategoryAdapter2 assigns the views after construction, so they are null until then.
 */
public final class CategoryViewHolder2 extends RecyclerView.ViewHolder {

    public ImageView icon;

    public TextView name;

    public TextView count;

    public CategoryViewHolder2(View itemView) {
        super(itemView);
    }
}
