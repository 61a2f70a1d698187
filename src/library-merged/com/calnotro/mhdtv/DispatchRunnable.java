/*
 * Defers one call per instance to whatever thread runs it, passing the stored int to the target
 * kind selects. The target can be a value handler, an audio focus listener, a side sheet's t, an
 * analytics collector or a player listener queue. The queue branch must run on that queue
 * handler's looper, or the state check fails.
 */
package com.calnotro.mhdtv;

// Library part of com/calnotro/mhdtv/DispatchRunnable (merged by the minifier; not compiled): the
// (PlayerCore, int, boolean) constructor and cases 1-4 and default (media3 / Material lambdas).

import android.os.Looper;
import android.view.View;

import app.dispatch.TaskRunnable;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runs one deferred action chosen by kind. target must have the type that kind casts to, or run
 * throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * This constructor always selects kind 4, and the boolean is ignored.
     */
    public DispatchRunnable(player.PlayerCore target, int value, boolean unused) {
        this.kind = 4;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        int kind = this.kind;
        boolean flag = false;
        int value = this.value;
        Object target = this.target;
        switch (kind) {
            case 1:
                ((handlers.ValueHandler) target).onValue(value);
                return;
            case 2:
                ((audio.FocusRequest) target).listener.onAudioFocusChange(value);
                return;
            case 3:
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                // The view reference may already be cleared, in which case nothing is done.
                View view = (View) behavior.p.get();
                if (view != null) {
                    // The live view is passed as well as the value. The final argument is always
                    // false here.
                    behavior.t(view, value, false);
                }
                return;
            case 4:
                player.PlayerCore holder = (player.PlayerCore) target;
                analytics.AnalyticsCollector collector = holder.analytics;
                // value indexes rendererSlots, so an out-of-range value throws before any event is
                // dispatched.
                int trackIndex = ((player.TrackRenderer) holder.rendererSlots[value].renderer).trackIndex;
                // The event is stamped with the collector's current eventTime at the moment run
                // executes, not when the runnable was created.
                collector.dispatchEvent(collector.eventTime(), 1033, new analytics.EventAction(5));
                return;
            default:
                player.PlayerHolder controller = ((media.PlayerCallback) target).holder;
                String tag = playback.PlayerConstants.TAG;
                core.ListenerQueue queue = controller.engine.listeners;
                // The event is built before the thread check, so a failed check still leaves it
                // unused.
                events.IntEvent callback = new events.IntEvent(value, 4);
                // Must run on the looper of the queue's handler, because checkState gets false
                // otherwise. The pending count is raised before the task is enqueued.
                playback.Checks.checkState(Looper.myLooper() == ((playback.HandlerWrapper) queue.looperHandler).handler.getLooper() ? true : flag);
                queue.pendingCount++;
                queue.enqueue(new TaskRunnable(queue, 25, callback));
                Integer cached = (Integer) queue.lastValue;
                // update receives the new value only after the task is queued.
                queue.update(value);
        }
    }
}
