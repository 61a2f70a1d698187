/*
 * Binds PlaylistModel entries into channel cards that show a name and a logo loaded by Glide. A
 * placeholder appears while the logo loads and if loading fails, and all cache variants are kept
 * on disk. The no-argument constructor sets no fields, so context and items are assigned from
 * outside before the list is shown. Each bind attaches a ClickHandler carrying this adapter, the
 * holder, the item and mode 3.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelCardViewHolder> {
        public Context context;
        /**
         * Must be assigned before the RecyclerView asks for a count, as getItemCount and
         * onBindViewHolder read it with no null check.
         */
        public ArrayList<PlaylistModel> items;


        public ChannelAdapter () {

        }
        @Override

        public final void onBindViewHolder(ChannelCardViewHolder holder, int position) {
            final ChannelCardViewHolder viewHolder = (ChannelCardViewHolder) holder;

            final PlaylistModel item = items.get(position);
            viewHolder.channelName.setText(item.getName());
            Glide.with(viewHolder.itemView.getContext())
                    .load(item.getLogo())
                    .placeholder(R.drawable.logo_icons)
                    .error(R.drawable.logo_icons)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(viewHolder.channelLogo);
            viewHolder.itemView.setOnClickListener(new ClickHandler(this, viewHolder, item, 3));
        }

        @Override
        public final ChannelCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_card, parent, false);
            final ChannelCardViewHolder viewHolder = new ChannelCardViewHolder(view);
            //  Cache views only (no Glide here)
            viewHolder.channelName = (TextView) view.findViewById(R.id.channel_name);
            viewHolder.channelLogo = (ShapeableImageView) view.findViewById(R.id.channel_logo);
            return viewHolder;
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
}
