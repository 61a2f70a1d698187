/*
 * Holds a chip's name text and card; both stay null until CategoryAdapter.onCreateViewHolder looks
 * them up.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
  // views
  public TextView categoryName;
  public MaterialCardView categoryCard;

  public CategoryViewHolder(View view) {
    super(view);
  }
}
