/*
 * Handles clicks for four kinds of control, chosen by kind: 0 selects a sport category, 1 selects
 * a filter, 2 unlocks the player's controls, and any other kind opens a channel. What host, data
 * and extra hold depends on kind, and each branch casts them to the types it expects, so a handler
 * built with objects that don't match its kind throws ClassCastException when clicked. The
 * category and filter branches move the adapter's selection, rebind the old and new rows, then
 * pass the choice to the HomeFragment through the adapter's listener.
 */
package com.calnotro.mhdtv;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    public final Object host;
    public final Object data;
    public final Object extra;
    public final int kind;

    public ClickHandler(Object host, Object data, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                SportCategoryAdapter adapter = (SportCategoryAdapter) host;
                ServerEntry server = (ServerEntry) data;
                SportCategoryViewHolder holder = (SportCategoryViewHolder) extra;
                String name = server.name;
                // The comparison ignores case, so clicking the already selected category, even
                // with different letter case, does nothing.
                if (name.equalsIgnoreCase(adapter.selectedCategory)) {
                    return;
                }
                String previousCategory = adapter.selectedCategory;
                adapter.selectedCategory = name;
                // Both positions are looked up after the name changes, so the old row redraws
                // unselected and the new row redraws selected; -1 means the name is not in the
                // list, and that row is skipped.
                int previousIndex = adapter.indexOfCategory(previousCategory);
                int newIndex = adapter.indexOfCategory(adapter.selectedCategory);
                if (previousIndex != -1) {
                    adapter.notifyItemChanged(previousIndex);
                }
                if (newIndex != -1) {
                    adapter.notifyItemChanged(newIndex);
                }
                // Runs later on the row's view; kind 1 re-lays out the row and also its parent
                // when that is a RecyclerView.
                holder.itemView.post(new LayoutRequestRunnable(holder, 1));
                ChannelListCallbacks listener = adapter.listener;
                if (listener != null) {
                    HomeFragment fragment = listener.fragment;
                    // The category is stored before the fragment's existing filter is applied
                    // again; the filter itself is not changed.
                    fragment.selectedCategory = name;
                    fragment.filterMatches(fragment.selectedFilter);
                }
                return;
            }
            case 1: {
                FilterAdapter adapter = (FilterAdapter) host;
                RecyclerView.ViewHolder holder = (TitleViewHolder) data;
                String filter = (String) extra;
                int previous = adapter.selectedIndex;
                // The old index is kept so both the old and the new filter row rebind; the new
                // index is the holder's current adapter position, not a stored one.
                adapter.selectedIndex = holder.getAdapterPosition();
                adapter.notifyItemChanged(previous);
                adapter.notifyItemChanged(adapter.selectedIndex);
                ChannelListCallbacks listener = adapter.listener;
                if (listener != null) {
                    listener.fragment.filterMatches(filter);
                }
                return;
            }
            case 2: {
                PlayerActivity activity = (PlayerActivity) host;
                ImageView icon = (ImageView) data;
                ImageView overlay = (ImageView) extra;
                // Only the lock icon is null-checked; the overlay is always hidden and the
                // player's controller turned back on.
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_lock_open);
                }
                overlay.setVisibility(View.GONE);
                activity.playerView.setUseController(true);
                Toast.makeText(activity, "Controls Unlocked", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                ChannelAdapter adapter = (ChannelAdapter) host;
                RecyclerView.ViewHolder holder = (ChannelCardViewHolder) data;
                PlaylistModel model = (PlaylistModel) extra;
                Context context = holder.itemView.getContext();
                // A reward ad comes first only when rewardAdUrl in AppPrefs is non-empty and
                // AdActivity.shouldShowAd agrees; otherwise the player opens directly.
                String rewardUrl = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                        .getString("rewardAdUrl", "");
                if (!TextUtils.isEmpty(rewardUrl) && AdActivity.shouldShowAd(context)) {
                    // One-element lists carry this channel's URL and name, and the name is also
                    // passed twice as separate arguments.
                    ArrayList urls = new ArrayList();
                    ArrayList names = new ArrayList();
                    urls.add(model.getUrl());
                    names.add(model.getName());
                    AdActivity.start(context, rewardUrl, model.getName(),
                            model.getName(), model.getUrl(), urls, names);
                } else {
                    // Started from the adapter's context rather than the clicked view's, with the
                    // title and stream URL as extras.
                    Context playerContext = adapter.context;
                    Intent intent = new Intent(playerContext, PlayerActivity.class);
                    intent.putExtra("MATCH_TITLE", model.getName());
                    intent.putExtra("STREAM_LINK", model.getUrl());
                    playerContext.startActivity(intent);
                }
            }
        }
    }
}
