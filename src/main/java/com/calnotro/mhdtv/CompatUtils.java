/*
 * Static wrappers for platform calls that exist only on newer API levels: building and entering
 * picture-in-picture, creating a notification channel, building an audio focus request and setting
 * a configuration's color mode; callers check the SDK level first.
 */
package com.calnotro.mhdtv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;

public abstract class CompatUtils {
  public static PictureInPictureParams.Builder newPipParamsBuilder() {
    return new PictureInPictureParams.Builder();
  }

  /**
   * Does nothing; it is called before the PiP parameters are built.
   */
  public static void prepareWindow() {}

  public static void setColorMode(Configuration configuration, int mode) {
    configuration.colorMode = mode;
  }

  public static void enterPip(PlayerActivity activity, PictureInPictureParams params) {
    activity.enterPictureInPictureMode(params);
  }

  public static NotificationChannel createAlertChannel() {
    // High-importance channel with id "match_alerts_with_sound"; it still has to be registered
    // with NotificationManager.
    return new NotificationChannel("match_alerts_with_sound", "Match Alerts", NotificationManager.IMPORTANCE_HIGH);
  }

  public static AudioFocusRequest.Builder newAudioFocusBuilder(int focusGain) {
    return new AudioFocusRequest.Builder(focusGain);
  }

  public static AudioFocusRequest.Builder disablePauseWhenDucked(AudioFocusRequest.Builder builder) {
    // Returns the same builder, so calls can be chained.
    return builder.setWillPauseWhenDucked(false);
  }
}
