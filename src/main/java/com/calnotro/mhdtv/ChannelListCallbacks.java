package com.calnotro.mhdtv;

import android.widget.Toast;

public final class ChannelListCallbacks implements SearchQueryListener, f5.o_2 {

    public final HomeFragment fragment;

    public ChannelListCallbacks(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void a(f5.r_2 error) {
        HomeFragment homeFragment = this.fragment;
        // Nothing happens unless l() holds and the fragment has an activity. When it does, the
        // refresh spinner stops and a short toast (duration 0) is shown.
        if (homeFragment.l()) {
            if (homeFragment.getActivity() == null) {
                return;
            }
            homeFragment.R();
            homeFragment.swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(homeFragment.G(), "Connection Error", 0).show();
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
