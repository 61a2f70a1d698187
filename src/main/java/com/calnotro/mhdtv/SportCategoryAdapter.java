/*
 * Feeds a RecyclerView of category icons built from ServerEntry objects, which are held in raw
 * ArrayLists and cast on each read. refreshFilter rebuilds filteredCategories from categories and
 * keeps only positive counts; the constructor and updateCount call it. The selected row shows its
 * name and a brighter icon. setSelectedCategory redraws only the rows that change, and clicks go
 * to ClickHandler with the entry and the holder.
 */
package com.calnotro.mhdtv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * categories is the full list. filteredCategories holds the entries shown, those with count
 * above zero, and adapter positions index into it.
 */
public final class SportCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so counts changed through another reference show
     * up only after refreshFilter runs.
     */
    public final ArrayList categories;

    public final ArrayList filteredCategories;

    /**
     * Compared case-insensitively, and starts as "ALL".
     */
    public String selectedCategory = "ALL";

    public final ChannelListCallbacks listener;

    public SportCategoryAdapter(ArrayList categories, ChannelListCallbacks listener) {
        this.categories = categories;
        this.filteredCategories = new ArrayList();
        this.listener = listener;
        // Fills filteredCategories at once so that getItemCount is correct before any update.
        refreshFilter();
    }

    /**
     * Searches only the filtered list, so a null name or a hidden category gives -1.
     */
    public final int indexOfCategory(String categoryName) {
        if (categoryName == null) {
            return -1;
        }
        for (int i = 0; i < filteredCategories.size(); i++) {
            // Matches ignoring case and returns the first hit; for example, football finds
            // Football at its filtered position.
            if (((ServerEntry) filteredCategories.get(i)).name.equalsIgnoreCase(categoryName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder's views are looked up once here and stored in its fields, so binding needs no
        // lookups.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_filter, viewGroup, false);
        SportCategoryViewHolder viewHolder = new SportCategoryViewHolder(inflate);
        viewHolder.icon = (ImageView) inflate.findViewById(R.id.iv_category_icon);
        viewHolder.name = (TextView) inflate.findViewById(R.id.tv_category_name);
        viewHolder.count = (TextView) inflate.findViewById(R.id.tv_category_count);
        return viewHolder;
    }

    // Shows only the categories that have at least one item
    public final void refreshFilter() {
        // The list is cleared and refilled in place, then the whole list is redrawn, since
        // positions shift when entries appear or vanish.
        this.filteredCategories.clear();
        Iterator it = this.categories.iterator();
        while (it.hasNext()) {
            ServerEntry serverEntry = (ServerEntry) it.next();
            // Categories with a zero or negative count are hidden.
            if (serverEntry.count > 0) {
                this.filteredCategories.add(serverEntry);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedCategory(String selectedCategory) {
        // A null name, or one equal to the current selection ignoring case, does nothing.
        // Otherwise only the old and new rows are redrawn, and either is skipped when not shown.
        if (selectedCategory == null || this.selectedCategory.equalsIgnoreCase(selectedCategory)) {
            return;
        }
        // The field changes before the lookups, so the redrawn rows bind against the new
        // selection. For example, going from Football to Cricket redraws the Football row and the
        // Cricket row, each only if it is shown.
        String oldCategory = this.selectedCategory;
        this.selectedCategory = selectedCategory;
        int oldIndex = indexOfCategory(oldCategory);
        int newIndex = indexOfCategory(this.selectedCategory);
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        if (newIndex != -1) {
            notifyItemChanged(newIndex);
        }
    }

    /**
     * Only the first entry with a case-insensitive name match is updated. An unknown name changes
     * nothing but still refilters. A count of 0 hides the category.
     */
    public final void updateCount(String categoryName, long count) {
        Iterator it = this.categories.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ServerEntry serverEntry = (ServerEntry) it.next();
            // For example, updateCount("cricket", 0) zeroes Cricket's count and the refilter drops
            // it; if Cricket was selected, selectedCategory keeps its value.
            if (serverEntry.name.equalsIgnoreCase(categoryName)) {
                serverEntry.count = count;
                break;
            }
        }
        refreshFilter();
    }

    @Override
    public int getItemCount() {
        return this.filteredCategories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SportCategoryViewHolder viewHolder = (SportCategoryViewHolder) holder;
        // position indexes filteredCategories, not categories, so it is valid only as of the last
        // refreshFilter.
        ServerEntry region = (ServerEntry) this.filteredCategories.get(position);
        // The selection test ignores case, as indexOfCategory does.
        final boolean equalsIgnoreCase = region.name.equalsIgnoreCase(this.selectedCategory);
        final ImageView iconView = viewHolder.icon;
        final View itemView = viewHolder.itemView;
        iconView.setImageResource(region.iconRes);
        final TextView nameView = viewHolder.name;
        nameView.setText(region.label);
        viewHolder.count.setText(String.valueOf(region.count));
        if (equalsIgnoreCase) {
            // Only the selected row shows its name; the others set it to GONE so it takes no room.
            nameView.setVisibility(View.VISIBLE);
            // The name is measured with unspecified width (mode 0) and exactly the item's height
            // (1073741824 is MeasureSpec.EXACTLY).
            nameView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(itemView.getHeight(), 1073741824));
        } else {
            nameView.setVisibility(View.GONE);
        }
        // Background and icon tint are set on every bind, in both branches, because recycled
        // holders keep the previous row's look.
        itemView.setBackgroundResource(equalsIgnoreCase ? R.drawable.bg_icon_selected : R.drawable.bg_icon_unselected);
        // -1 is opaque white. Unselected icons get a partly transparent white tint.
        iconView.setColorFilter(equalsIgnoreCase ? -1 : Color.parseColor("#B8FFFFFF"));
        nameView.setTextColor(-1);
        // A new ClickHandler is made on each bind so that it always carries this row's entry and
        // holder.
        itemView.setOnClickListener(new ClickHandler(this, region, viewHolder, 0));
        // Posted to the view's message queue, so it runs after this bind returns.
        itemView.post(new LayoutRequestRunnable(viewHolder, 0));
    }
}
