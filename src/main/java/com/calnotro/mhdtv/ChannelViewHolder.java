package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Both view fields start null and are assigned in ChannelItemAdapter.onCreateViewHolder.
 */
public final class ChannelViewHolder extends RecyclerView.ViewHolder {
  public ShapeableImageView channelLogo;
  public TextView channelName;

  public ChannelViewHolder(View view) {
    super(view);
  }
}
