package com.calnotro.mhdtv;

import android.os.CountDownTimer;
import android.widget.TextView;

public final class ElapsedTimer extends CountDownTimer {
    public final TextView timeView;
    public final long[] elapsed;
    /** The match's start, as a wall-clock time: the clock is computed from it at each tick. */
    public final long startMillis;

    public ElapsedTimer(MatchAdapter2 adapter, long[] elapsed, TextView timeView) {
        // The duration is Long.MAX_VALUE / 2, so the countdown never ends in practice and adding
        // it to the clock cannot overflow.
        super(4611686018427387903L, 1000);
        this.elapsed = elapsed;
        this.timeView = timeView;
        this.startMillis = System.currentTimeMillis() - elapsed[0];
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // elapsed is a shared one-element array, recomputed from the start time at each tick.
        elapsed[0] = System.currentTimeMillis() - startMillis;
        MatchAdapter2.showElapsedTime(timeView, elapsed[0]);
    }

    @Override
    public void onFinish() {}
}
