/*
 * Binds ChannelItem entries to card views: onCreateViewHolder inflates a card and looks up its two
 * views once, and onBindViewHolder fills them for each position. Taps are passed to a
 * ClickHandler2 that holds the adapter and the tapped item.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields in each holder are assigned once when the holder is created and rebound for every
 * position.
 */
public final class ChannelItemAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
  public final Context context;
  public final List<ChannelItem> items;
  public final ChannelsFragment fragment;

  public ChannelItemAdapter(Context context, ArrayList<ChannelItem> items, ChannelsFragment fragment) {
    this.context = context;
    // The list is stored by reference, not copied. Changes the caller makes to it appear here once
    // the adapter is notified.
    this.items = items;
    this.fragment = fragment;
  }

  @Override
  public void onBindViewHolder(ChannelViewHolder holder, int pos) {
    ChannelItem item = items.get(pos);

    holder.channelName.setText(item.getName());

    // The placeholder is shown while the logo loads. DiskCacheStrategy.ALL keeps the downloaded
    // data on disk, so recycled rows reload quickly.
    Glide.with(context)
        .load(item.getLogoUrl())
        .placeholder(R.drawable.logo_icons) // Use channels icon as placeholder
        .centerCrop()
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.channelLogo);

    // A new listener is created on every bind, so a recycled view always opens the item it
    // currently shows.
    holder.itemView.setOnClickListener(new ClickHandler2(this, 0, item));
  }

  @Override
  public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_channel_card, parent, false);
    ChannelViewHolder holder = new ChannelViewHolder(view);
    holder.channelLogo = view.findViewById(R.id.channel_logo);
    holder.channelName = view.findViewById(R.id.channel_name);
    return holder;
  }

  /**
   * The count is read from the shared list on every call, so it always matches the list's current
   * size.
   */
  @Override public int getItemCount() { return items.size(); }
}
