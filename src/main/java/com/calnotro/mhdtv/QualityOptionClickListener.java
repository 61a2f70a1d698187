package com.calnotro.mhdtv;

import androidx.media3.common.Tracks;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Switches the track-type tab in the player's track dialog and rebuilds the option list. */
public final class QualityOptionClickListener implements View.OnClickListener {

    public final PlayerActivity activity;
    /**
     * selectedType is a one-element array shared with the dialog, so other holders of the same array
     * see the type written here.
     */
    public final int[] selectedType;
    public final int trackType;
    public final int[] typeVals;
    public final TextView[] labels;
    public final LinearLayout container;
    public final Dialog dialog;
    public final Tracks main;

    public QualityOptionClickListener(PlayerActivity activity, int[] selectedType, int trackType, int[] typeVals,
                                      TextView[] labels, LinearLayout container, Dialog dialog, Tracks main) {
        this.activity = activity;
        this.selectedType = selectedType;
        this.trackType = trackType;
        this.typeVals = typeVals;
        this.labels = labels;
        this.container = container;
        this.dialog = dialog;
        this.main = main;
    }

    @Override
    public final void onClick(View v) {
        selectedType[0] = trackType;

        // Assumes exactly three tabs: typeVals and labels need at least three entries. Each tab's
        // colour and state follow whether its type equals the chosen one.
        for (int i = 0; i < 3; i++) {
            boolean sel = (typeVals[i] == selectedType[0]);
            labels[i].setTextColor(sel ? Color.parseColor("#00E5FF") : Color.parseColor("#888888"));
            PlayerActivity.setTabSelected(labels[i], sel);
        }

        // Old options are removed before populateTrackOptions adds the ones for the new type, so
        // two lists never stack.
        container.removeAllViews();

        int selected = selectedType[0];

        PlayerActivity a = activity;
        a.populateTrackOptions(container, selected, dialog, main);
    }
}
