/*
 * Requests a new layout for a sport category row when run. Kind 0 re-lays out only the row's view;
 * any other kind also re-lays out its parent when that parent is a RecyclerView, so the list
 * measures again too.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public final class LayoutRequestRunnable implements Runnable {
    public final SportCategoryViewHolder holder;
    public final int kind;

    public LayoutRequestRunnable(SportCategoryViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                holder.itemView.requestLayout();
                return;
            default:
                View view = holder.itemView;
                view.requestLayout();
                ViewParent parent = view.getParent();
                if (parent instanceof RecyclerView) {
                    parent.requestLayout();
                }
        }
    }
}
