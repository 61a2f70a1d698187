/*
 * Maps a fixed kind number to one action. Kinds 0 to 4 each pass a new fragment and its tag to
 * showFragment, so a screen is rebuilt from scratch on every tap.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * MainActivity's clicks: kinds 0-4 show the five screens of the nav bar, 5 opens the search bar,
 * 6 closes and clears it.
 */
public final class MainNavClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainNavClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Every case returns, so nothing falls through; default handles kind 6 and any other
        // number by clearing the search.
        switch (kind) {
            case 0:
                activity.showFragment(new HomeFragment(), "HomeFragment");
                return;
            case 1:
                activity.showFragment(new HighlightFragment(), "HighlightFragment");
                return;
            case 2:
                activity.showFragment(new ChannelsFragment(), "ChannelsFragment");
                return;
            case 3:
                activity.showFragment(new CustomPlaylistFragment(), "Custom_Playlist");
                return;
            case 4:
                activity.showFragment(new SettingsFragment(), "SettingsFragment");
                return;
            case 5:
                activity.searchBar.setVisibility(View.VISIBLE);
                activity.searchButton.setVisibility(View.GONE);
                // The input gets focus before showSoftInput because the keyboard opens for the
                // focused view; a null manager just skips the keyboard.
                activity.searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            default:
                activity.clearSearch();
        }
    }
}
