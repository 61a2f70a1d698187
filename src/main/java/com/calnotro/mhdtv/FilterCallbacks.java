/*
 * Forwards category and search events to a CustomPlaylistFragment: each stores the new value, with
 * a null query turned into "" and others trimmed, then calls applyFilters.
 */
package com.calnotro.mhdtv;

public final class FilterCallbacks implements SearchQueryListener, CategorySelectListener {

    public final CustomPlaylistFragment f;

    public FilterCallbacks(CustomPlaylistFragment f) {
        this.f = f;
    }

    @Override
    public void onCategorySelected(String category) {
        CustomPlaylistFragment f = this.f;
        f.selectedCategory = category;
        f.applyFilters();
    }

    @Override
    public void onQueryChanged(String query) {
        CustomPlaylistFragment f = this.f;
        String q = (query == null) ? "" : query.trim();
        f.searchQuery = q;
        f.applyFilters();
    }

}
