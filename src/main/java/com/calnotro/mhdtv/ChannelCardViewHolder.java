/*
 * Holds a channel card's logo and name views so ChannelAdapter can bind each card without
 * searching its layout again.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Fields are set by ChannelAdapter.onCreateViewHolder after construction.
 */
public final class ChannelCardViewHolder extends RecyclerView.ViewHolder {
  // views
  public ShapeableImageView channelLogo;
  public TextView channelName;

  public ChannelCardViewHolder(View view) {
    super(view);
  }
}
