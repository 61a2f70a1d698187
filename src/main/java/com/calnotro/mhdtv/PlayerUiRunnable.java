/*
 * Runs one of three PlayerActivity UI steps chosen by kind. Kind 0 fades feedbackOverlay out over
 * 300 ms and then runs a kind-2 instance. Kind 1 shows "Connection Error". Any other kind hides
 * the overlay.
 */
package com.calnotro.mhdtv;

/** Delayed UI transitions of {@link PlayerActivity}. */
public final class PlayerUiRunnable implements Runnable {

    public final int kind;
    public final PlayerActivity activity;

    public PlayerUiRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int k = kind;
        PlayerActivity a = activity;
        switch (k) {
            case 0:
                a.feedbackOverlay.animate().alpha(0f).setDuration(300).withEndAction(new PlayerUiRunnable(a, 2)).start();
                break;
            case 1:
                a.showError("Connection Error");
                break;
            default:
                a.feedbackOverlay.setVisibility(android.view.View.GONE);
                break;
        }
    }
}
