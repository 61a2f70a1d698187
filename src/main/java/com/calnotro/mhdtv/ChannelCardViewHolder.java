package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Fields are set by ChannelAdapter.f after construction.
 */
public final class ChannelCardViewHolder extends i4.f1_2 {
  // views
  public ShapeableImageView channelLogo;
  public TextView channelName;

  public ChannelCardViewHolder(View view) {
    super(view);
  }
}
