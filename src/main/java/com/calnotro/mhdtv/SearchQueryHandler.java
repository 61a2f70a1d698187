package com.calnotro.mhdtv;

/**
 * Stores the query and refilters the fragment; h() reloads the matches.
 */
public final class SearchQueryHandler implements SearchQueryListener, m4.j_2 {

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
    public void h() {
        target.loadMatches(); // refresh support
    }
}
