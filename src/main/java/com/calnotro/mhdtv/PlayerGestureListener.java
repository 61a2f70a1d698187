/*
 * Turns touch gestures on the player into playback, brightness and volume changes on
 * PlayerActivity. A double tap toggles playWhenReady. A vertical drag that starts in the left 35%
 * of the player view changes window brightness, one in the right 35% changes music volume, and the
 * middle 30% is ignored. Each change is shown through showGestureFeedback as a percentage.
 */
package com.calnotro.mhdtv;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PlayerActivity activity;

    public PlayerGestureListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.player != null) {
            if (activity.player.getPlayWhenReady()) {
                activity.player.setPlayWhenReady(false);
            } else {
                activity.player.setPlayWhenReady(true);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float dX, float dY) {
        // Check 1: Kia vertical drag zyada hai horizontal se?
        if (Math.abs(dY) <= Math.abs(dX)) return false;

        // Scroll distance is the old position minus the new one, so dragging up gives a positive
        // dY and raises the level; dividing by 1.5 damps it.
        float v = dY / 1.5f;

        // On API 33+ the first event can be null
        if (down == null) return false;

        // Left part of the screen controls brightness
        if (down.getX() < (activity.playerView.getWidth() * 0.35f)) {
            android.view.WindowManager.LayoutParams l = activity.getWindow().getAttributes();

            // A negative value means no brightness set yet, so start from the middle
            if (activity.brightness < 0.0f) {
                activity.brightness = 0.5f;
            }

            // Example: on a 1,000 px tall view, a 300 px upward drag gives v = 200 and adds 0.2,
            // clamped to 0..1.
            activity.brightness = Math.max(0f, Math.min(1f, activity.brightness + (v / activity.playerView.getHeight())));

            l.screenBrightness = activity.brightness;
            activity.getWindow().setAttributes(l);

            int b = (int) (activity.brightness * 100f);
            activity.showGestureFeedback(b, true); // true = brightness

        } else if (down.getX() > (activity.playerView.getWidth() * 0.65f)) {
            // Right part of the screen controls volume
            activity.currentVolume = Math.max(0f, Math.min(activity.maxVolume, activity.currentVolume + (v / activity.playerView.getHeight()) * activity.maxVolume));
            // The volume is kept as a float so small steps add up; the cast truncates, so 7.9 sets
            // level 7.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) activity.currentVolume, 0);

            ImageView muteBtn = activity.playerView.findViewById(R.id.btn_volume_mute);
            if (muteBtn != null) {
                int volIcon = activity.currentVolume == 0 ? R.drawable.ic_volume_mute :
                        activity.currentVolume < activity.maxVolume * 0.5f ? R.drawable.ic_volume_down : R.drawable.ic_volume_up;
                muteBtn.setImageResource(volIcon);
            }

            int volPerc = (int) ((activity.currentVolume / activity.maxVolume) * 100f);
            activity.showGestureFeedback(volPerc, false); // false = volume
        }
        return true;
    }
}
