package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CategoryAdapter2 assigns the views after construction, so they are null until then.
 */
public final class CategoryViewHolder2 extends i4.f1_2 {

    public ImageView icon;

    public TextView name;

    public TextView count;

    public CategoryViewHolder2(View itemView) {
        super(itemView);
    }
}
