/*
 * Connects the swipe-to-refresh gesture to HomeFragment.fetchMatches. The listener keeps its
 * fragment reference for its whole lifetime.
 */
package callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calnotro.mhdtv.HomeFragment;

/** Pull-to-refresh on the Home screen: loads the matches again. */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final HomeFragment fragment;

    public RefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.fetchMatches();
    }
}
