/*
 * Re-applies the home screen's current filter and refreshes the shown cards' status after a
 * live-state change.
 */
package tasks;

import com.calnotro.mhdtv.HomeFragment;

/**
 * Kind 13, run on the UI thread after HomeFragment.updateLiveStates changed the state of a match:
 * filters the list again with the current filter, and redraws the status of the cards shown.
 */
public final class UiTask implements Runnable {

    public final int kind;
    public final HomeFragment fragment;

    public UiTask(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The task may run after the fragment's view is gone. It then does nothing.
        if (!fragment.isAdded() || fragment.getView() == null) return;
        fragment.filterMatches(fragment.selectedFilter);
        // The promoted matches are the same objects as before, so the diff sees no change: the
        // cards are told to redraw their status and time.
        fragment.matchAdapter.notifyItemRangeChanged(0, fragment.filteredMatches.size(), "STATUS_UPDATE");
    }
}
