/*
 * Counts down the ad wait in 100 ms ticks and writes each tick into AdActivity's countdown text,
 * progress bar and status, keeping remainingWaitMs current. When it ends, it marks the ad watched
 * and stores the completion time in the AdControlPrefs preferences. It then re-enables the watch
 * button and launches the player, unless the activity is finishing or has already launched it.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.os.CountDownTimer;

public final class AdCountDownTimer extends CountDownTimer {
    public final AdActivity activity;
    public AdCountDownTimer(AdActivity activity, long durationMs) {
        super(durationMs, 100);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        AdActivity t = activity;
        t.remainingWaitMs = 0;
        t.adWatched = true;
        t.getSharedPreferences("AdControlPrefs", Context.MODE_PRIVATE)
                .edit().putLong("last_ad_full_view_time", System.currentTimeMillis()).apply();
        t.countdownText.setText("✓");
        t.progressBar.setProgress(0);
        t.statusText.setText("Advertisement completed");
        t.adMessageText.setText("Thank you! You can continue watching now.");
        t.watchAdButton.setEnabled(true);
        t.watchAdButton.setAlpha(1.0f);
        t.watchAdButton.setText("▶  WATCH NOW");
        if (!t.isFinishing() && !t.playerLaunched) {
            t.launchPlayer();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        AdActivity t = activity;
        t.remainingWaitMs = millisUntilFinished;
        // Rounds up, so 1,200 ms left shows 2 and 200 ms shows 1, and 0 never appears before
        // onFinish.
        int seconds = (int) Math.ceil(millisUntilFinished / 1000.0);
        t.countdownText.setText(String.valueOf(seconds));
        // The value is in milliseconds, so it fits the bar only when the bar's maximum is also set
        // in milliseconds.
        t.progressBar.setProgress((int) millisUntilFinished);
        String remainingText = "Ad remaining: " + seconds + " sec";
        t.statusText.setText(remainingText);
    }
}
