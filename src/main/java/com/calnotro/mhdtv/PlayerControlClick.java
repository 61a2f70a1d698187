/*
 * Click handler for the player controls, which all act on PlayerActivity's fields according to
 * kind: close, play/pause, resize mode, picture-in-picture, the track-selection dialog and the
 * screen orientation. The track dialog builds its layout in code: a tab row, a divider and an
 * option list, with QualityOptionClickListener switching tabs and populateTrackOptions filling the
 * options.
 */
package com.calnotro.mhdtv;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dispatch.PlatformApi;

public final class PlayerControlClick implements View.OnClickListener {
  public final int kind;
  public final PlayerActivity activity;

  public PlayerControlClick(PlayerActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        activity.finish();
        return;
      case 1:
        ExoPlayer player = activity.player;
        if (player != null) {
          // Toggling playWhenReady flips between playing and paused without changing the playback
          // state.
          if (player.getPlayWhenReady()) {
            activity.player.setPlayWhenReady(false);
            return;
          } else {
            activity.player.setPlayWhenReady(true);
            return;
          }
        }
        return;
      case 2:
        if (activity.playerView != null) {
          // Cycles 0 to 3 to 4 and back to 0, showing "Fit", "Fill" and "Zoom"; any other stored
          // value resets to 0.
          int currentMode = activity.resizeMode;
          if (currentMode == 0) {
            activity.resizeMode = 3;
            activity.showMessage("Fill");
          } else if (currentMode == 3) {
            activity.resizeMode = 4;
            activity.showMessage("Zoom");
          } else {
            activity.resizeMode = 0;
            activity.showMessage("Fit");
          }
          activity.playerView.setResizeMode(activity.resizeMode);
          // The fullscreen button gets the exit icon whatever mode was chosen.
          if (activity.fullscreenButton != null) {
            activity.fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
          }
        }
        return;
      case 3:
        // Below Android 8.0 there is no PiP API, so only a toast is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          Toast.makeText(activity, "PiP requires Android 8.0+", 0).show();
          return;
        }
        try {
          CompatUtils.prepareWindow();
          android.app.PictureInPictureParams.Builder pipBuilder = CompatUtils.newPipParamsBuilder();
          PictureInPictureParams.Builder builder =
              pipBuilder.setAspectRatio(new Rational(16, 9));
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { PlatformApi.disableAutoEnter(PlatformApi.setSeamlessResizeEnabled(builder)); }
          CompatUtils.enterPip(activity, builder.build());
          return;
        } catch (Exception e) {
          Toast.makeText(activity, "PiP not supported", 0).show();
          return;
        }
      case 4:
        PlayerActivity playerActivity = activity;
        ExoPlayer currentPlayer = playerActivity.player;
        // The dialog opens only when ready or buffering. With no player or any other state, a
        // wait message is shown.
        if (currentPlayer == null
            || (currentPlayer.getPlaybackState() != Player.STATE_READY && playerActivity.player.getPlaybackState() != Player.STATE_BUFFERING)) {
          playerActivity.showMessage("Please wait for the stream to load.");
          return;
        }
        ExoPlayer readyPlayer = playerActivity.player;
        // Without a track selector nothing opens, and the tap does nothing.
        if (readyPlayer != null && playerActivity.trackSelector != null) {
          // The tracks are read once here; the tabs and options all use this snapshot, so track
          // changes after opening are not shown.
          Tracks tracks = readyPlayer.getCurrentTracks();
          Dialog dialog = new Dialog(playerActivity);
          dialog.requestWindowFeature(1);
          LinearLayout container = new LinearLayout(playerActivity);
          container.setOrientation(1);
          container.setPadding(0, 0, 0, 8);
          GradientDrawable background = new GradientBackground();
          background.setColor(Color.parseColor("#F01A1C1E"));
          background.setCornerRadius(20.0f);
          background.setStroke(1, Color.parseColor("#33FFFFFF"));
          container.setBackground(background);
          LinearLayout tabRow = new LinearLayout(playerActivity);
          tabRow.setOrientation(0);
          // Parallel arrays indexed by tab: Video is track type 2, Audio is 1 and Subtitle is 3.
          String[] tabTitles = {"Video", "Audio", "Subtitle"};
          int[] trackTypes = {2, 1, 3};
          TextView[] tabViews = new TextView[3];
          // A one-element array shared by every tab listener, starting on type 2, the Video tab.
          int[] selectedType = {2};
          LinearLayout optionList = new LinearLayout(playerActivity);
          optionList.setOrientation(1);
          optionList.setPadding(0, 4, 0, 4);
          for (int i = 0; i < 3; i++) {
            // A final copy for each tab, passed to that tab's listener.
            final int trackType = trackTypes[i];
            String title = tabTitles[i];
            TextView textView = new TextView(playerActivity);
            textView.setText(title);
            textView.setTextSize(12.0f);
            textView.setGravity(17);
            textView.setPadding(0, 18, 0, 14);
            textView.setTypeface(null, 1);
            // Zero width with weight 1 splits the row evenly among the three tabs.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            textView.setOnClickListener(
                new QualityOptionClickListener(playerActivity, selectedType, trackType, trackTypes, tabViews, optionList, dialog, tracks));
            tabViews[i] = textView;
            tabRow.addView(textView);
          }
          // The initial styling marks the Video tab selected, matching selectedType and the
          // options filled below.
          for (int i = 0; i < 3; i++) {
            boolean selected = trackTypes[i] == 2;
            tabViews[i].setTextColor(selected ? Color.parseColor("#00E5FF") : Color.parseColor("#888888"));
            PlayerActivity.setTabSelected(tabViews[i], selected);
          }
          View divider = new View(playerActivity);
          divider.setBackgroundColor(Color.parseColor("#33FFFFFF"));
          divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
          container.addView(tabRow);
          container.addView(divider);
          container.addView(optionList);
          // The list starts with type 2 options so the dialog opens on the Video tab.
          playerActivity.populateTrackOptions(optionList, 2, dialog, tracks);
          dialog.setContentView(container);
          // The window may be null; the transparent background lets the rounded container show,
          // and the width is half the screen, for example 960 px on a 1920 px display.
          if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.gravity = 8388629;
            attributes.width = (int) (playerActivity.getResources().getDisplayMetrics().widthPixels * 0.5f);
            attributes.height = -2;
            attributes.x = 16;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().clearFlags(2);
          }
          dialog.show();
          return;
        }
        return;
      default:
        // Requests 0 when the current configuration orientation is 1, and 1 otherwise.
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == 1 ? 0 : 1);
        return;
    }
  }
}
