package com.calnotro.mhdtv;

import android.os.Looper;
import android.view.View;

import app.dispatch.TaskRunnable;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runs one deferred action chosen by kind. target must have the type that kind casts to, or run
 * throws ClassCastException.
 */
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
        int kind = this.kind;
        boolean flag = false;
        int value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((UpdateActivity) target).progressBar.setProgress(value);
                return;
        }
    }
}
