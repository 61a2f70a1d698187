package com.calnotro.mhdtv;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChannelListCallbacks implements SearchQueryListener, Response.ErrorListener {

    public final HomeFragment fragment;

    public ChannelListCallbacks(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HomeFragment homeFragment = this.fragment;
        // Nothing happens unless isAdded() holds and the fragment has an activity. When it does, the
        // refresh spinner stops and a short toast is shown.
        if (homeFragment.isAdded()) {
            if (homeFragment.getActivity() == null) {
                return;
            }
            homeFragment.hideShimmer();
            homeFragment.swipeRefreshLayout.setRefreshing(false);
            // The list that was shown before the request comes back, or the no-data view when
            // there is none, so the screen is not left blank.
            boolean empty = homeFragment.filteredMatches.isEmpty();
            homeFragment.matchListRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
            homeFragment.noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            Toast.makeText(homeFragment.requireContext(), "Connection Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onQueryChanged(String str) {
        // A null query becomes empty. The trimmed query is then applied together with the current
        // filter.
        if (str != null) {
            str = str.trim();
        } else {
            str = "";
        }
        HomeFragment homeFragment = this.fragment;
        homeFragment.searchQuery = str;
        homeFragment.filterMatches(homeFragment.selectedFilter);
    }
}
