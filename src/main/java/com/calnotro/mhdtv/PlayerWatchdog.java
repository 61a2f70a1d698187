/*
 * One Runnable whose kind, fixed at construction, chooses between the 25-second link check and the
 * auto-hide of the bars.
 */
package com.calnotro.mhdtv;

import androidx.media3.common.Player;

/**
 * Kind 0: posted 25 s after each load; when the stream still does not play, go to the next link.
 * Kind 1: auto-hide of the system bars and the controller.
 */
public final class PlayerWatchdog implements Runnable {

    public final PlayerActivity activity;
    public final int kind;

    public PlayerWatchdog(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlayerActivity a = activity;
        if (kind == 0) {
            // Either a ready state or active playback counts as working, so a stream that is ready
            // but paused is not skipped.
            if (a.player != null && (a.player.getPlaybackState() == Player.STATE_READY || a.player.isPlaying())) {
                return;
            }
            PlayerActivity.playNextLink(a);
        } else {
            a.hideSystemUi();
            if (a.playerView != null) a.playerView.hideController();
        }
    }
}
