package com.calnotro.mhdtv;

import android.view.View;

/**
 * position is captured at bind time. Clicking stores it as selectedIndex and calls
 * adapter.notifyDataSetChanged() before the listener gets the category.
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final int position;
    public final CategoryItem item;
    public CategoryClickListener(CategoryAdapter adapter, int position, CategoryItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onCategorySelected(item.getCatagroy());
        }
    }
}
