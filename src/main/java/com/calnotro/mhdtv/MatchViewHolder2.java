package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of one match row. The constructor only passes the root up, so every field stays null until
 * assigned elsewhere.
 */
public final class MatchViewHolder2 extends RecyclerView.ViewHolder {

    public LottieAnimationView liveAnimation;
    public ImageView team1Logo;
    public ImageView team2Logo;

    public MaterialCardView matchCard;
    public TextView eventNameText;
    public TextView matchStatusText;
    public TextView team1NameText;
    public TextView hotTagText;
    public TextView team2NameText;
    public TextView timeText;
    public TextView sportText;
    /** Id of the match this holder shows, set at each bind; MatchAdapter2 cancels its timers by it. */
    public String matchId;

    public MatchViewHolder2(View view) {
        super(view);
    }

}
