/*
 * Shows filter titles as focusable, clickable chips, with one highlighted at selectedIndex.
 * onCreateViewHolder inflates item_filter_dynamic and caches its title view in a TitleViewHolder.
 * onBindViewHolder sets the text, applies the selected or unselected style through
 * updateItemState, and attaches a FocusChangeListener and a ClickHandler of kind 1.
 * setSelectedFilter moves the highlight by redrawing the old and new rows.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> items;
    public ChannelListCallbacks listener;
    /**
     * Starts at 0, so the first title is highlighted before any selection; it indexes items, so
     * replacing items without updating it can highlight a different title.
     */
    public int selectedIndex = 0;

    public FilterAdapter(List<String> items, ChannelListCallbacks listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Selected rows get bg_icon_selected with white text; others get bg_icon_unselected with grey
     * text.
     */
    public static void updateItemState(TitleViewHolder h, boolean isSelected) {
        TextView tv = h.titleView;
        View v = h.itemView;
        if (isSelected) {
            v.setBackgroundResource(R.drawable.bg_icon_selected);
            tv.setTextColor(Color.WHITE);
        } else {
            v.setBackgroundResource(R.drawable.bg_icon_unselected);
            tv.setTextColor(Color.parseColor("#BDBDBD"));
        }
    }

    // Binds the title and selection state and wires focus and click handling
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder vh = (TitleViewHolder) holder;

        final String filterTitle = items.get(position);

        TextView tv = vh.titleView;
        View v = vh.itemView;

        tv.setText(filterTitle);
        updateItemState(vh, position == selectedIndex);

        v.setFocusable(true);
        v.setClickable(true);

        // Both listeners are recreated on every bind, so each captures the holder and the title it
        // now shows.
        v.setOnFocusChangeListener(new FocusChangeListener(this, vh));

        v.setOnClickListener(new ClickHandler(this, vh, filterTitle, 1));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Inflates a filter item and looks up its title view
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_filter_dynamic, parent, false);
        TitleViewHolder vh = new TitleViewHolder(v);
        vh.titleView = v.findViewById(R.id.tv_filter_name);

        return vh;
    }

    /**
     * Titles match ignoring case, and the loop stops at the first match. If nothing matches, the
     * selection stays unchanged. Reselecting the current title passes the same index to
     * notifyItemChanged twice.
     */
    public void setSelectedFilter(String filterType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(filterType)) {
                int old = selectedIndex;
                selectedIndex = i;
                // Both rows are redrawn: the old one loses the highlight and the new one gains it.
                notifyItemChanged(old);
                notifyItemChanged(selectedIndex);
                break;
            }
        }
    }
}
