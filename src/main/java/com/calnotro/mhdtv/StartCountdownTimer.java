/*
 * Counts down to a match's start in one-second steps and keeps the owning adapter's label showing
 * the time left. When it finishes it removes its own entry from the adapter's timer map.
 */
package com.calnotro.mhdtv;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down to a match's start in one-second steps. On finish it shows 00:00 and removes its
 * own entry from owner.startTimers under key.
 */
public final class StartCountdownTimer extends CountDownTimer {
    public final String key;
    public final TextView label;
    public final MatchAdapter2 owner;

    public StartCountdownTimer(MatchAdapter2 owner, long millis, TextView label, String key) {
        // The tick interval is 1000 ms, so the label is redrawn about once per second.
        super(millis, 1000);
        this.owner = owner;
        this.label = label;
        this.key = key;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        MatchAdapter2.showStartCountdown(label, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        label.setText("00:00");
        // Removing the entry under key drops the map's reference to this finished timer.
        owner.startTimers.remove(key);
    }
}
