/*
 * Routes ChannelsFragment events. Category picks and search text are written into the fragment's
 * filter fields, and then applyFilter runs. A failed Volley request posts an ErrorRunnable built
 * with kind 1 to the UI thread. A swipe refresh either stops the spinner or starts a new load.
 */
package com.calnotro.mhdtv;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Search, category, request-error and refresh callbacks for {@link ChannelsFragment}.
 */
public final class ChannelsCallbacks implements
        SearchQueryListener,
        CategorySelectListener,
        Response.ErrorListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final ChannelsFragment f;

    public ChannelsCallbacks(ChannelsFragment f) {
        this.f = f;
    }

    @Override
    public void onCategorySelected(String category) {
        ChannelsFragment f = this.f;
        f.selectedCategory = category;
        f.applyFilter();
    }

    @Override
    public void onQueryChanged(String query) {
        ChannelsFragment f = this.f;

        // A null query becomes "" and any other is trimmed, so "  bbc " filters as "bbc" and
        // whitespace alone clears the search.
        String q = (query == null) ? "" : query.trim();
        f.searchQuery = q;
        f.applyFilter();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ChannelsFragment f = this.f;
        // When f.isAdded() is false the error is dropped without touching the UI.
        if (!f.isAdded()) return;

        f.requireActivity().runOnUiThread(new ErrorRunnable(f, 1));
    }

    @Override
    public void onRefresh() {
        ChannelsFragment f = this.f;
        // Once channels are loaded, a refresh sends no request and only stops the spinner.
        if (f.loaded) {
            f.swipeRefresh.setRefreshing(false);
        } else {
            f.loadChannels(false);
        }
    }
}
