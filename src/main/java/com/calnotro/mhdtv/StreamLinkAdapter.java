/*
 * Fills the player's link chooser, one row per stream link, and highlights the row at
 * selectedIndex. Row clicks go to ClickHandler2 with the adapter and the row's holder. links and
 * names are parallel lists, matched by index.
 */
package com.calnotro.mhdtv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Link chooser in the player controller: one row per link, showing its name; the selected row is highlighted. */
public final class StreamLinkAdapter extends RecyclerView.Adapter<StreamLinkViewHolder> {

    public final List<String> links;
    public final List<String> names;
    public final PlayerCallbacks listener;
    public int selectedIndex;

    public StreamLinkAdapter(ArrayList<String> links, ArrayList<String> names, PlayerCallbacks listener, String currentLink) {
        this.links = links;
        this.names = names;
        this.listener = listener;
        // indexOf gives -1 when currentLink is not in the list, so the first row is selected then.
        // For links [a, b] and currentLink c, the result is max(0, -1) = 0.
        this.selectedIndex = Math.max(0, links.indexOf(currentLink));
    }

    @Override
    public StreamLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream_link, parent, false);
        return new StreamLinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StreamLinkViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        boolean selected = position == selectedIndex;
        // The selected row has black text on a cyan background, and the other rows have white text
        // on translucent black.
        holder.name.setTextColor(selected ? Color.BLACK : Color.WHITE);
        holder.name.setBackgroundColor(selected ? Color.parseColor("#00E5FF") : Color.parseColor("#66000000"));
        holder.itemView.setOnClickListener(new ClickHandler2(this, 3, holder));
    }

    @Override
    public int getItemCount() {
        // Taking the shorter list keeps names.get and the link index in range when the two lists
        // differ in length.
        return Math.min(links.size(), names.size());
    }
}
