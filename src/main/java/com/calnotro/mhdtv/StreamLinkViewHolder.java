/*
 * Holds the single name label of one link-chooser row.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** One row of the player's link chooser. */
public final class StreamLinkViewHolder extends RecyclerView.ViewHolder {

    public final TextView name;

    public StreamLinkViewHolder(View itemView) {
        super(itemView);
        // The label is looked up once here and reused on every bind.
        name = itemView.findViewById(R.id.stream_link_name);
    }
}
