package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

public final class CategoryViewHolder extends i4.f1_2 {
  // views
  public TextView categoryName;
  public MaterialCardView categoryCard;

  public CategoryViewHolder(View view) {
    super(view);
  }
}
