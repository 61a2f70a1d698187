package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

/**
 * titleView starts null, and whoever creates the holder must assign it before FocusChangeListener
 * uses it.
 */
public final class TitleViewHolder extends i4.BaseViewHolder {
  public TextView titleView;

  public TitleViewHolder(View view) {
    super(view);
  }
}
