/*
 * Handles two PlayerActivity buttons chosen by kind. The mute toggle keeps the pre-mute level in
 * savedVolume and the current one in currentVolume, and it sets STREAM_MUSIC directly with no
 * flags. The lock branch shows the icon and turns off the player's controller.
 */
package com.calnotro.mhdtv;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Player click handler: kind 0 toggles mute, any other kind locks the player controls.
 */
public final class VolumeControlClickListener implements View.OnClickListener {

    public final int kind;
    public final PlayerActivity activity;
    public final ImageView icon;

    public VolumeControlClickListener(PlayerActivity activity, ImageView icon, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public final void onClick(View v) {
        int k = kind;
        ImageView ic = icon;
        PlayerActivity a = activity;

                switch (k) {
                    case 0:
                        // Muting saves the current level in savedVolume and then drops the stream
                        // and currentVolume to 0.
                        if (a.currentVolume > 0) {
                            a.savedVolume = a.currentVolume;
                            a.currentVolume = 0;
                            a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            ic.setImageResource(R.drawable.ic_volume_mute);
                            a.showGestureFeedback(0, false);
                        } else {
                            // Unmuting restores savedVolume only when it is above 0; otherwise
                            // currentVolume stays 0 and the stream stays silent.
                            if (a.savedVolume > 0) {
                                a.currentVolume = a.savedVolume;
                            }
                            a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) a.currentVolume, 0);
                            int res;
                            // The icon switches at half the maximum: with maxVolume 15, a level of
                            // 8 is at least 7.5 and shows the up icon, while 7 shows the down
                            // icon.
                            if (a.currentVolume >= a.maxVolume * 0.5f) {
                                res = R.drawable.ic_volume_up;
                            } else {
                                res = R.drawable.ic_volume_down;
                            }
                            ic.setImageResource(res);
                            // The percentage truncates: a level of 8 out of 15 gives 53.33, shown
                            // as 53.
                            int vol = (int) ((a.currentVolume / a.maxVolume) * 100);
                            a.showGestureFeedback(vol, false);
                        }
                        break;
                    default:
                        // The icon may be null here; it is only made visible when present.
                        if (ic != null) {
                            ic.setVisibility(View.VISIBLE);
                        }
                        // With setUseController(false) the player view no longer shows its
                        // controls.
                        a.playerView.setUseController(false);
                        Toast.makeText(a, "Controls Locked", Toast.LENGTH_SHORT).show();
                        break;
                }
    }
}
