/*
 * Caches every view of one match card that MatchAdapter reads or writes on bind, so binding a
 * recycled card needs no layout lookups; playButton is kept as a plain View with no cast.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * View fields stay null until MatchAdapter.onCreateViewHolder fills them from item_match_card.
 */
public final class MatchViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
  // views
  public View playButton;
  public TextView matchInfo;
  public TextView iconText;
  public ImageView team1Logo;
  public TextView team1Name;
  public ImageView team2Logo;
  public TextView team2Name;
  public LottieAnimationView liveIcon;
  public TextView matchTime;
  public TextView matchStatus;

  public MatchViewHolder(View view) {
    super(view);
  }
}
