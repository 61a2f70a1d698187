/*
 * Handles the two ad-screen buttons, with mode choosing the button. In mode 0, if the ad was
 * already watched the player launches at once; otherwise the button is locked, a fresh
 * AdCountDownTimer starts over adDurationMs and the ad opens in the browser. Any other mode
 * cancels the countdown and finishes the activity.
 */
package com.calnotro.mhdtv;

import android.os.CountDownTimer;
import android.view.View;

public final class AdButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final AdActivity activity;
    public AdButtonClickListener(AdActivity activity, int mode) { this.activity = activity; this.mode = mode; }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: // Watch / continue
                if (activity.adWatched) {
                    activity.launchPlayer();
                    return;
                }
                // adOpenPending stays true from here, so repeat taps during a running wait do
                // nothing.
                if (activity.adOpenPending) return;

                activity.adOpenPending = true;
                activity.watchAdButton.setEnabled(false);
                activity.watchAdButton.setAlpha(0.55f);
                activity.watchAdButton.setText("⏳  AD LOADING...");
                activity.statusText.setText("Please keep the ad open");
                activity.adMessageText.setText("Please wait until the advertisement is completed.");

                // The old timer is cancelled first so two countdowns never write to the same
                // views.
                if (activity.countDownTimer != null) activity.countDownTimer.cancel();
                activity.countDownTimer = new AdCountDownTimer(activity, activity.adDurationMs);
                activity.countDownTimer.start();

                activity.openAdInBrowser();
                break;
            default: // Close
                if (activity.countDownTimer != null) activity.countDownTimer.cancel();
                activity.finish();
                break;
        }
    }
}
