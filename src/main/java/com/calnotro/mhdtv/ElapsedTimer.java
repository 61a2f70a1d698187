package com.calnotro.mhdtv;

import android.os.CountDownTimer;
import android.widget.TextView;

public final class ElapsedTimer extends CountDownTimer {
    public final TextView timeView;
    public final long[] elapsed;

    public ElapsedTimer(MatchAdapter2 adapter, long[] elapsed, TextView timeView) {
        // The duration is Long.MAX_VALUE / 2, so the countdown never ends in practice and adding
        // it to the clock cannot overflow.
        super(4611686018427387903L, 1000);
        this.elapsed = elapsed;
        this.timeView = timeView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // elapsed is a shared one-element array, changed in place one second per tick.
        elapsed[0] += 1000;
        MatchAdapter2.showElapsedTime(timeView, elapsed[0]);
    }

    @Override
    public void onFinish() {}
}
