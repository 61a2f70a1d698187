/*
 * Holds a title text view; titleView starts null until set, and FocusChangeListener colors it.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
  public TextView titleView;

  public TitleViewHolder(View view) {
    super(view);
  }
}
