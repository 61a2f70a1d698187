/*
 * Error handler run after a channel request fails, which hides the shimmer and shows a short
 * toast.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.Toast;

public final class ErrorRunnable implements Runnable {
  public final int kind;
  public final ChannelsFragment fragment;

  public ErrorRunnable(ChannelsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        // Kind 0 shows the list again; any other kind stops the swipe-refresh spinner instead.
        fragment.hideShimmer();
        fragment.channelRecycler.setVisibility(View.VISIBLE);
        // requireContext throws if the fragment is no longer attached when this runs.
        Toast.makeText(fragment.requireContext(), "Failed to load channels", Toast.LENGTH_SHORT).show();
        return;
      default:
        fragment.hideShimmer();
        fragment.swipeRefresh.setRefreshing(false);
        Toast.makeText(fragment.requireContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
        return;
    }
  }
}
