package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of one match row. The constructor only passes the root up, so every field stays null until
 * assigned elsewhere.
 */
public final class MatchViewHolder2 extends recycler.BaseViewHolder {

    public LottieAnimationView liveAnimation;
    public ImageView team1Logo;
    public ImageView team2Logo;

    public MaterialCardView matchCard;
    public TextView eventNameText;
    public TextView team1NameText;
    public TextView team2NameText;
    public TextView linkCountText;
    public TextView dateText;
    public TextView timeText;
    public TextView statusText;

    public MatchViewHolder2(View view) {
        super(view);
    }

}
