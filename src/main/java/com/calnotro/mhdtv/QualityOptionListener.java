/*
 * Applies one choice from the track dialog. New parameters are built from the player's current
 * TrackSelectionParameters, and any override of trackType is cleared. Then type 3 is disabled, or
 * the type is re-enabled with no override, or the given override is added. The result is set on
 * the player and the dialog closes.
 */
package com.calnotro.mhdtv;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import android.app.Dialog;
import android.view.View;

/** Option row click listener in the player's track dialog. */
public final class QualityOptionListener implements View.OnClickListener {

    public final PlayerActivity activity;
    public final int trackType;
    public final TrackSelectionOverride trackOverride;
    public final Dialog dialog;

    public QualityOptionListener(PlayerActivity activity, int trackType, TrackSelectionOverride trackOverride, Dialog dialog) {
        this.activity = activity;
        this.trackType = trackType;
        this.trackOverride = trackOverride;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        PlayerActivity a = activity;
        TrackSelectionParameters params = a.player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = params.buildUpon();

        // Type 3 with no override passes true to setTrackTypeDisabled(). Every other case passes
        // false, and a given override is added first.
        if (trackType == 3 && trackOverride == null) {
            // Overrides of the type are cleared first in every branch, so at most the one chosen
            // override remains for it.
            builder.clearOverridesOfType(3);
            builder.setTrackTypeDisabled(3, true);
        } else if (trackOverride == null) {
            builder.clearOverridesOfType(trackType);
            builder.setTrackTypeDisabled(trackType, false);
        } else {
            builder.clearOverridesOfType(trackType);
            builder.addOverride(trackOverride);
            builder.setTrackTypeDisabled(trackType, false);
        }

        // The built parameters only take effect once set back on the player.
        a.player.setTrackSelectionParameters(builder.build());
        dialog.dismiss();
    }
}
