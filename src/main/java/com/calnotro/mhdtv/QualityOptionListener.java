package com.calnotro.mhdtv;

import android.app.Dialog;
import android.view.View;

/** Option row click listener in the player's track dialog. */
public final class QualityOptionListener implements View.OnClickListener {

    public final PlayerActivity activity;
    public final int typedOpt;
    public final o1.w0_2 trackOverride;
    public final Dialog dialog;

    public QualityOptionListener(PlayerActivity activity, int typedOpt, o1.w0_2 trackOverride, Dialog dialog) {
        this.activity = activity;
        this.typedOpt = typedOpt;
        this.trackOverride = trackOverride;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        PlayerActivity a = activity;
        // New parameters are built from the player's current ones, so settings for other track
        // types carry over.
        l2.j_2 params = (l2.j_2) a.player.p();
        l2.i builder = new l2.i(params);
        int trackType = typedOpt;

        // Type 3 with no override passes true to j(). Every other case passes false, and a given
        // override is added first.
        if (trackType == 3 && trackOverride == null) {
            builder.c(3);
            builder.j(a.trackTypeFor(3), true);
        } else if (trackOverride == null) {
            builder.c(trackType);
            builder.j(a.trackTypeFor(trackType), false);
        } else {
            builder.c(trackType);
            builder.a(trackOverride);
            builder.j(a.trackTypeFor(trackType), false);
        }

        // The parameters are applied before the dialog closes.
        a.player.J(new l2.j_2(builder));
        dialog.dismiss();
    }
}
