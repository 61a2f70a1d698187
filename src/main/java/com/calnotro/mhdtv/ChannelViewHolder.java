package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Both view fields start null and are assigned in ChannelAdapter2.onCreateViewHolder.
 */
public final class ChannelViewHolder extends i4.BaseViewHolder {
  public ShapeableImageView channelLogo;
  public TextView channelName;

  public ChannelViewHolder(View view) {
    super(view);
  }
}
