/*
 * Binds EventInfo entries into highlight match cards showing event and team names, a start time,
 * two team logos loaded by Glide, and a click handler. Every card is shown as a highlight, so the
 * live animation and status are hidden and the time is shown in white. The time comes from
 * matchDate, or from matchTime when matchDate is null. It goes through
 * MainActivity.formatStartTime only when the context is a MainActivity. Focus scales the card
 * through FocusScaleAnimator mode 0, and onViewRecycled resets that scale.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public final class MatchAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<MatchViewHolder> {
    public final List items;
    public final Context context;

    public MatchAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items=items;
        // Stable ids let RecyclerView keep focus and animations on the same card across updates;
        // this must run before any observer is registered.
        setHasStableIds(true);

    }

    @Override
    public final long getItemId(int position) {return position;}

    @Override
    public final MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_match_card, parent, false);
        MatchViewHolder viewHolder = new MatchViewHolder(view);

        viewHolder.playButton=view.findViewById(R.id.play);
        viewHolder.matchInfo=(TextView) view.findViewById(R.id.match_info);
        viewHolder.iconText=(TextView) view.findViewById(R.id.icon_text);
        viewHolder.team1Logo=(ImageView) view.findViewById(R.id.team1_logo);
        viewHolder.team1Name=(TextView) view.findViewById(R.id.team1_name);
        viewHolder.team2Logo=(ImageView) view.findViewById(R.id.team2_logo);
        viewHolder.team2Name=(TextView) view.findViewById(R.id.team2_name);
        viewHolder.liveIcon=(LottieAnimationView) view.findViewById(R.id.statuslive);
        viewHolder.matchTime=(TextView) view.findViewById(R.id.match_time);
        viewHolder.matchStatus=(TextView) view.findViewById(R.id.match_status);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onViewRecycled(MatchViewHolder holder) {
        MatchViewHolder viewHolder = (MatchViewHolder) holder;
        // A holder can be recycled while still enlarged by a focus animation, so the scale is
        // reset to avoid reusing it oversized.
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    @Override
    public final void onBindViewHolder(MatchViewHolder holder, int position) {
        MatchViewHolder viewHolder = (MatchViewHolder) holder;
        // Each element is cast to EventInfo; any other element type throws ClassCastException.
        EventInfo item = (EventInfo) this.items.get(position);

        TextView matchInfo = viewHolder.matchInfo;
        LottieAnimationView liveIcon = viewHolder.liveIcon;
        TextView matchTime = viewHolder.matchTime;

        String matchText = item.getEventName() + " | " + item.getTeam1() + " VS " + item.getTeam2();
        matchInfo.setText(matchText);
        viewHolder.team1Name.setText(item.getTeam1());
        viewHolder.team2Name.setText(item.getTeam2());

        // Always "Highlight" for this adapter
        viewHolder.iconText.setText("Highlight");
        
        // Format and display start time
        if (context instanceof MainActivity) {
            // Falls back to matchTime only when matchDate is null; an empty matchDate string is
            // still used.
            String rawTime = item.getMatchDate() != null ? item.getMatchDate() : item.getMatchTime();
            String formattedTime = MainActivity.formatStartTime(rawTime);
            matchTime.setText(formattedTime);
        } else {
            // Fallback
            String rawTime = item.getMatchDate() != null ? item.getMatchDate() : item.getMatchTime();
            matchTime.setText(rawTime);
        }
        
        // Hide live icon and status for highlights
        liveIcon.cancelAnimation();
        liveIcon.setVisibility(View.GONE);
        viewHolder.matchStatus.setVisibility(View.GONE); // Hide status for highlights
        matchTime.setVisibility(View.VISIBLE);
        matchTime.setTextColor(Color.WHITE);

        // Load team logos with the same placeholder and cache settings
        RequestBuilder<Drawable> requestOptions =
            Glide.with(context)
                    .load(item.getTeam1Logo())
                    .placeholder(R.drawable.logo1)
                    .error(R.drawable.logo1)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // centerCrop fills the logo view and crops any overflow, so the image is not letterboxed.
        requestOptions.centerCrop()
                .into(viewHolder.team1Logo);

        Glide.with(context)
                .load(item.getTeam2Logo())
                .placeholder(R.drawable.logo1)
                .error(R.drawable.logo1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerCrop()
                .into(viewHolder.team2Logo);

        // Mode 0 only scales, so the card's stroke and elevation are never changed by focus.
        viewHolder.itemView.setOnFocusChangeListener(new FocusScaleAnimator(0));

        viewHolder.itemView.setOnClickListener(new ClickHandler2(this, 2, item));
    }
}
