/*
 * Retry handler for connection-check dialogs in three hosts: it hides the button, shows the
 * progress bar, shows a status message and, after 1.5 seconds, runs BackgroundTask with the same
 * views and dialog. The task's kind follows the host: 1 for HomeFragment, 2 for MainActivity and 3
 * for PlayerActivity. The no-argument Handler posts to the looper of the thread that handles the
 * click, so the task runs on that same thread.
 */
package com.calnotro.mhdtv;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ConnectionCheckClick implements View.OnClickListener {
  /**
   * 0 means HomeFragment, 1 MainActivity, any other value PlayerActivity; owner must have that
   * type.
   */
  public final int kind;
  public final Object owner;
  public final Button button;
  public final ProgressBar progressBar;
  public final TextView statusText;
  public final Dialog dialog;

  public ConnectionCheckClick(
      Object owner, Button button, ProgressBar progressBar, TextView statusText, Dialog dialog, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.button = button;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        HomeFragment homeFragment = (HomeFragment) owner;
        // Hiding the button stops repeat taps during the 1.5-second wait.
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("Verifying connection...");
        new Handler()
            .postDelayed(
                new BackgroundTask(homeFragment, dialog, progressBar, button, statusText, 1),
                1500L);
        return;
      case 1:
        MainActivity mainActivity = (MainActivity) owner;
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("Checking connection...");
        new Handler()
            .postDelayed(
                new BackgroundTask(mainActivity, dialog, progressBar, button, statusText, 2),
                1500L);
        return;
      default:
        PlayerActivity playerActivity = (PlayerActivity) owner;
        button.setVisibility(View.GONE);
        // Only the player host's dialog may have no progress bar, and the null is passed on to
        // BackgroundTask as it is.
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
        statusText.setText("Checking connection...");
        new Handler()
            .postDelayed(
                new BackgroundTask(playerActivity, dialog, progressBar, button, statusText, 3),
                1500L);
    }
  }
}
