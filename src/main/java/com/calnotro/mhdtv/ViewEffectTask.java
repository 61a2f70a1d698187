/*
 * Ends a press animation by scaling the view back to its normal size.
 */
package com.calnotro.mhdtv;

import android.view.View;

/** End action of a press animation: kind 0 scales the view back to its normal size. */
public final class ViewEffectTask implements Runnable {

    public final View view;
    public final int kind;

    public ViewEffectTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The view returns to scale 1 on both axes over 100 ms.
        view.animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
    }
}
