/*
 * Re-checks connectivity on the thread that runs it, then either closes the dialog and retries the
 * owner's work, or resets the dialog for another attempt. The kind value decides how owner is
 * cast, so kind and owner must match. Only the online branches return early; every offline case
 * falls through to the shared reset.
 */
package com.calnotro.mhdtv;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Runs 1.5 s after a "check connection" click (ConnectionCheckClick). Online: closes the dialog and
 * retries: kind 1 reloads Home's matches, kind 2 restarts MainActivity's start-up, kind 3 replays
 * the player's current link. Still offline: shows the button again with a message.
 */
public final class BackgroundTask implements Runnable {
    public final Object owner;
    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final Button button;
    public final TextView message;
    public final int kind;

    public BackgroundTask(Object owner, Dialog dialog, ProgressBar progressBar, Button button, TextView message, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.button = button;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                HomeFragment homeFragment = (HomeFragment) owner;
                if (homeFragment.isNetworkAvailable()) {
                    dialog.dismiss();
                    homeFragment.fetchMatches();
                    return;
                }
                break;
            case 2:
                MainActivity mainActivity = (MainActivity) owner;
                if (mainActivity.isNetworkAvailable()) {
                    dialog.dismiss();
                    // onCreate runs again online: join dialog and update check.
                    mainActivity.recreate();
                    return;
                }
                break;
            // The default branch covers kind 3 and every other value, so any unknown kind is
            // treated as the player.
            default:
                PlayerActivity playerActivity = (PlayerActivity) owner;
                if (playerActivity.isNetworkAvailable()) {
                    dialog.dismiss();
                    // With no current link, the dialog just closes and nothing is replayed.
                    if (!TextUtils.isEmpty(playerActivity.currentUrl)) {
                        playerActivity.playLink(playerActivity.currentUrl);
                    }
                    return;
                }
                break;
        }
        // Still offline: let the user try again.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        button.setVisibility(View.VISIBLE);
        message.setText("No internet connection. Please check your network and try again.");
    }
}
