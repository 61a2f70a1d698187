package com.calnotro.mhdtv;

/**
 * Stores the query and refilters the fragment; onRefresh() reloads the matches.
 */
public final class SearchQueryHandler implements SearchQueryListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

    public final HighlightFragment target;

    public SearchQueryHandler(HighlightFragment target) {
        this.target = target;
    }

    @Override
    public void onQueryChanged(String query) {

        // Null becomes an empty query.
        String q = query == null ? "" : query.trim();

        target.searchQuery = q;
        target.filterMatches();
    }

    @Override
    public void onRefresh() {
        target.loadMatches(); // refresh support
    }
}
