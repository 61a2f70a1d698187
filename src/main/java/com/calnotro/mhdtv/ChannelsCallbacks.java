package com.calnotro.mhdtv;

/**
 * Search, category, request-error and refresh callbacks for {@link ChannelsFragment}.
 */
public final class ChannelsCallbacks implements
        SearchQueryListener,
        CategorySelectListener,
        f5.o_2,
        m4.j_2 {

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
    public void onSearchQueryChanged(String query) {
        ChannelsFragment f = this.f;

        // A null query becomes empty and surrounding spaces are dropped, so a blank search shows
        // every channel in the selected category.
        String q = (query == null) ? "" : query.trim();
        f.searchQuery = q;
        f.applyFilter();
    }

    @Override
    public void a(f5.r_2 error) {
        ChannelsFragment f = this.f;
        // When f.l() is false the error is dropped without touching the UI.
        if (!f.l()) return;

        f.F().runOnUiThread(new ErrorRunnable(f, 1));
    }

    @Override
    public void h() {
        ChannelsFragment f = this.f;
        // Once channels are loaded, a pull-to-refresh only stops the spinner. Before that, it
        // retries with loadChannels(false).
        if (f.loaded) {
            f.swipeRefresh.setRefreshing(false);
        } else {
            f.loadChannels(false);
        }
    }
}
