/*
 * Applies a stored int to a target when run; kind 0 sets the UpdateActivity progress bar to value,
 * and every other kind does nothing.
 */
package com.calnotro.mhdtv;

public final class DispatchRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public DispatchRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((UpdateActivity) target).progressBar.setProgress(value);
                return;
        }
    }
}
