/*
 * Highlights a navigation item on focus: it scales the item to 1.15 over 200 ms, sets a focus
 * background, and tells MainActivity which position is now selected. On losing focus, it scales
 * the item back to 1.0 and makes the background transparent.
 */
package com.calnotro.mhdtv;

import android.graphics.Color;
import android.view.View;

public final class NavFocusListener implements View.OnFocusChangeListener {

    public final MainActivity activity;
    public final int position;

    public NavFocusListener(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate()
                    .scaleX(1.15f)
                    .scaleY(1.15f)
                    .setDuration(200L)
                    .start();

            v.setBackgroundResource(R.drawable.nav_item_focus_bg);
                activity.updateNavSelection(position);

        } else {

            v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200L)
                    .start();

            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
