/*
 * Reacts to the player's state and errors by changing fields on PlayerActivity and calling its
 * load, next-link and error methods.
 */
package com.calnotro.mhdtv;

import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/** Playback state of {@link PlayerActivity}: loading spinner, auto-advance cancel, retry and next link on errors. */
public final class PlayerEventListener implements Player.Listener {

    public final PlayerActivity activity;

    public PlayerEventListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        PlayerActivity a = activity;
        if (a.loadingIndicator != null) {
            // The spinner shows only while buffering; any other state hides it.
            a.loadingIndicator.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        }
        if (state == Player.STATE_READY) {
            // The stream plays: no switch to the next link after 25 s
            a.cancelAutoAdvance();
            a.retryCount = 0;
            a.retryActive = false;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        PlayerActivity a = activity;
        if (a.loadingIndicator != null) a.loadingIndicator.setVisibility(View.GONE);
        // Without a network there is no retry and no link switch: the watchdog is cancelled and
        // the alert is shown.
        if (!a.isNetworkAvailable()) {
            a.cancelAutoAdvance();
            PlayerActivity.showAlertDialog(a);
            return;
        }
        // retryCount allows one reload until the next success. On the first error it goes from 0
        // to 1 and the link reloads; a second error moves on. STATE_READY resets it to 0.
        if (a.retryCount < 1 && a.currentUrl != null) {
            // One retry of the same link
            a.retryCount++;
            a.retryActive = true;
            a.loadUrl(a.currentUrl);
            return;
        }
        a.retryActive = false;
        // With more than one link the next one is tried; otherwise the error is final.
        if (a.allLinks != null && a.allLinks.size() > 1) {
            PlayerActivity.playNextLink(a);
        } else {
            a.cancelAutoAdvance();
            a.showError("Stream not available");
        }
    }
}
