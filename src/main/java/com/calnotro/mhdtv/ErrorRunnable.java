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

  /**
   * This runnable touches views and shows toasts, so it must run on the main thread.
   * requireContext throws if the fragment is detached.
   */
  @Override
  public void run() {
    switch (kind) {
      case 0:
        ChannelsFragment fragment2 = fragment;
        fragment2.hideShimmer();
        fragment2.channelRecycler.setVisibility(View.VISIBLE);
        Toast.makeText(fragment2.requireContext(), "Failed to load channels", 0).show();
        return;
      // Stops the swipe-refresh spinner, which kind 0 leaves unchanged.
      default:
        ChannelsFragment fragment3 = fragment;
        fragment3.hideShimmer();
        fragment3.swipeRefresh.setRefreshing(false);
        Toast.makeText(fragment3.requireContext(), "Error connecting to server", 0).show();
        return;
    }
  }
}
