/*
 * Binds a list of MatchItem objects to match cards in a RecyclerView and keeps a running clock on
 * each card. Each full bind turns the category into a sport label, loads both team logos through
 * Glide, and passes status, state and start time to updateStatus. updateStatus picks a paused,
 * live or upcoming display and may start a per-match CountDownTimer. Running timers sit in two
 * maps keyed by match id, one for start countdowns and one for elapsed clocks. Binding and
 * recycling cancel the timers tied to a match or holder first, so a new timer replaces the old one
 * rather than running beside it.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class MatchAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final Pattern DIGITS_PATTERN = Pattern.compile("^\\d+$");
    /**
     * Held by reference, not copied, so getItemCount and bindMatch always read the caller's
     * current list.
     */
    public final List matches;
    /**
     * Maps each channel name, upper-cased in the default locale and then trimmed, to its stream
     * URL. A later channel with the same key replaces an earlier one.
     */
    public final HashMap channelUrls;

    public final Context context;
    public final MainActivity activity;

    /**
     * Match id to its running start countdown. updateStatus fills it and cancelTimers empties it.
     */
    public final HashMap startTimers = new HashMap();

    /**
     * Match id to its running elapsed-time clock, kept the same way as startTimers.
     */
    public final HashMap elapsedTimers = new HashMap();

    public MatchAdapter2(Context context, ArrayList matches, ArrayList channels) {
        this.context = context;
        // The cast means the adapter can only be built with a MainActivity context; any other
        // context throws ClassCastException here.
        this.activity = (MainActivity) context;
        this.matches = matches;
        this.channelUrls = new HashMap();

        this.channelUrls.clear();
        for (Object o : channels) {
            ChannelItem channel = (ChannelItem) o;
            // Null channels and channels without a name are skipped, so they never get a key.
            if (channel != null && channel.getName() != null) {
                channelUrls.put(channel.getName().toUpperCase(Locale.getDefault()).trim(), channel.getStreamUrl());
            }
        }

        // With stable ids taken from getItemId, RecyclerView can pair holders with items across
        // notify calls instead of by position alone.
        setHasStableIds(true);
    }

    // --- Helper Methods ---

    public static long parseStartTime(String timeString) {
        // Returns epoch milliseconds, or -1 for null, blank or unparseable input. A plain integer
        // is read as epoch seconds, so "90" gives 90000. Any other text must match yyyy-MM-dd
        // HH:mm:ss and is read in the Asia/Dhaka zone, not the device's zone.
        if (timeString == null || timeString.trim().isEmpty()) return -1;
        String raw = timeString.trim();
        try {
            return Long.parseLong(raw) * 1000L;
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                Date date = sdf.parse(raw);
                return date != null ? date.getTime() : -1;
            } catch (Exception ex) {
                return -1;
            }
        }
    }

    /**
     * Returns a card to its resting look. The running scale animation is cancelled first so it
     * cannot overwrite the scale of 1 set next. A null card is ignored.
     */
    public static void resetCardStyle(MaterialCardView cardToReset) {
        if (cardToReset == null) return;
        cardToReset.animate().cancel();
        cardToReset.setScaleX(1.0f);
        cardToReset.setScaleY(1.0f);
        cardToReset.setElevation(8.0f);
        cardToReset.setStrokeColor(Color.parseColor("#263A5A"));
        cardToReset.setStrokeWidth(1);
        cardToReset.clearFocus();
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms shows START IN, then 02:05. The one-hour limit
     * in updateStatus keeps this at most 60:00.
     */
    public static void showStartCountdown(TextView timeTextView, long timeLeftMillis) {
        long minutes = (timeLeftMillis / 1000) / 60;
        long seconds = (timeLeftMillis / 1000) % 60;
        String displayTime = String.format(Locale.getDefault(), "START IN\n%02d:%02d", minutes, seconds);
        timeTextView.setText(displayTime);
    }

    /**
     * Hours appear only when there is at least one: 3725000 ms gives 01:02:05, while 65000 ms
     * gives 01:05.
     */
    public static void showElapsedTime(TextView timeTextView, long elapsedMillis) {
        long totalSeconds = elapsedMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        String displayTime;
        if (hours > 0) {
            displayTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            displayTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
        timeTextView.setText(displayTime);
    }

    @Override
    public final long getItemId(int position) {
        // The digits of the match id become the item id, so an id such as m42x yields 42. A null
        // item or id, an id with no digits, or digits too long for a long all fall back to the
        // adapter position.
        try {
            String cleanId = ((MatchItem) matches.get(position)).getId().replaceAll("[^0-9]", "");
            if (!cleanId.isEmpty()) return Long.parseLong(cleanId);
        } catch (Exception e) {
            // fall back to the position below
        }
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_match_card, parent, false);
        MatchViewHolder2 holder = new MatchViewHolder2(itemView);
        
        holder.eventNameText = (TextView) itemView.findViewById(R.id.match_info);
        holder.matchStatusText = (TextView) itemView.findViewById(R.id.match_status);
        holder.team1NameText = (TextView) itemView.findViewById(R.id.team1_name);
        holder.hotTagText = (TextView) itemView.findViewById(R.id.hot_tag);
        holder.team2NameText = (TextView) itemView.findViewById(R.id.team2_name);
        holder.timeText = (TextView) itemView.findViewById(R.id.match_time);
        holder.team1Logo = (ImageView) itemView.findViewById(R.id.team1_logo);
        holder.team2Logo = (ImageView) itemView.findViewById(R.id.team2_logo);
        holder.matchCard = (MaterialCardView) itemView.findViewById(R.id.play);
        
        holder.liveAnimation = (LottieAnimationView) itemView.findViewById(R.id.statuslive);
        holder.sportText = (TextView) itemView.findViewById(R.id.icon_text);

        // Selecting a TextView is what lets a marquee ellipsize scroll, if the layout sets one.
        holder.team1NameText.setSelected(true);
        holder.team2NameText.setSelected(true);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A plain bind is treated as a bind with no payloads, so it takes the full path in
        // bindMatch.
        bindMatch((MatchViewHolder2) holder, position, Collections.emptyList());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payloads passed to notifyItemChanged arrive here. A STATUS_UPDATE payload takes the
        // short path.
        bindMatch((MatchViewHolder2) holder, position, payloads);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        MatchViewHolder2 h = (MatchViewHolder2) holder;
        // The holder keeps the id of the match it shows, so its timers stop here even when the
        // match has left the list.
        cancelHolderTimers(h);
        // The card may still be scaled or styled from focus, so it is reset before the view is
        // reused.
        resetCardStyle(h.matchCard);
    }

    /**
     * Cancels the timers of the match this holder last showed, but only those that still write
     * into this holder's time view: after a change animation the same match may run its timer in
     * another holder.
     */
    public final void cancelHolderTimers(MatchViewHolder2 h) {
        // A holder that has never been bound has no match id, and so no timers to stop.
        if (h.matchId == null) return;
        Object start = startTimers.get(h.matchId);
        Object elapsed = elapsedTimers.get(h.matchId);
        if ((start instanceof StartCountdownTimer && ((StartCountdownTimer) start).label == h.timeText)
                || (elapsed instanceof ElapsedTimer && ((ElapsedTimer) elapsed).timeView == h.timeText)) {
            cancelTimers(h.matchId);
        }
    }

    /**
     * Stops and forgets both kinds of timer for one match. A match with no entry is left alone, so
     * a second call does nothing.
     */
    public final void cancelTimers(String matchId) {
        if (startTimers.containsKey(matchId)) {
            CountDownTimer timer = (CountDownTimer) startTimers.get(matchId);
            if (timer != null) { timer.cancel(); startTimers.remove(matchId); }
        }
        if (elapsedTimers.containsKey(matchId)) {
            CountDownTimer timer = (CountDownTimer) elapsedTimers.get(matchId);
            if (timer != null) { timer.cancel(); elapsedTimers.remove(matchId); }
        }
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    public final void bindMatch(MatchViewHolder2 holder, int position, List payloads) {
        // position must be within the current list; get throws otherwise.
        MatchItem item = (MatchItem) matches.get(position);
        String matchId = item.getId();
        // A holder rebound to another match first stops the timers of the match it showed.
        cancelHolderTimers(holder);
        // Stored after the cancel so the next recycle or rebind can find this match's timers.
        holder.matchId = matchId;

        // A status-only update refreshes just the status and time views, the hot tag and the click
        if (!payloads.isEmpty() && payloads.contains("STATUS_UPDATE")) {
            // updateStatus only puts new timers into the maps. An old timer left running would
            // lose its map entry and keep ticking with no way to cancel it.
            cancelTimers(matchId);
            updateStatus(holder.matchStatusText, holder.liveAnimation, item.getStatus(),
                    holder.timeText, item.getState(),
                    item.getStartTime(), matchId);

            // Only an isActive value of 2 shows the hot tag. Every other value hides it, including
            // on reused views.
            holder.hotTagText.setVisibility(item.getIsActive() == 2 ? View.VISIBLE : View.GONE);
            // The click must act on this reply's item, which may carry new links.
            holder.matchCard.setOnClickListener(new ClickHandler2(this, 6, item));
            return;
        }

        // The full bind also clears this match's timers before updateStatus may start new ones.
        cancelTimers(matchId);

        MaterialCardView cardToReset = holder.matchCard;
        TextView team2TextView = holder.team2NameText;
        TextView team1TextView = holder.team1NameText;
        TextView hotTagTextView = holder.hotTagText;
        TextView eventNameTextView = holder.eventNameText;

        // A recycled card may keep the focus scale and stroke from the match it showed before.
        resetCardStyle(cardToReset);

        // --- Normalize the category into a display label ---
        String sportType = (item.getCategory() != null) ? item.getCategory().trim() : "";
        String sportTypeLower = sportType.toLowerCase(Locale.getDefault());

        // The checks run top to bottom and the first match wins. Tennis excludes table tennis, so
        // "Table Tennis Open" falls through to the Table Tennis label. Matching is by substring,
        // so "Ice Hockey" becomes Hockey. A category that matches nothing keeps its trimmed text,
        // and a null category shows as empty.
        if (sportTypeLower.contains("cricket")) sportType = "Cricket";
        else if (sportTypeLower.contains("football") || sportTypeLower.contains("soccer")) sportType = "Football";
        else if (sportTypeLower.contains("tennis") && !sportTypeLower.contains("table tennis")) sportType = "Tennis";
        else if (sportTypeLower.contains("basketball")) sportType = "Basketball";
        else if (sportTypeLower.contains("badminton")) sportType = "Badminton";
        else if (sportTypeLower.contains("boxing") || sportTypeLower.contains("mma") || sportTypeLower.contains("ufc") || sportTypeLower.contains("combat")) sportType = "Boxing";
        else if (sportTypeLower.contains("racing") || sportTypeLower.contains("f1") || sportTypeLower.contains("motogp") || sportTypeLower.contains("motor")) sportType = "Racing";
        else if (sportTypeLower.contains("wrestling") || sportTypeLower.contains("wwe")) sportType = "Wrestling";
        else if (sportTypeLower.contains("golf")) sportType = "Golf";
        else if (sportTypeLower.contains("hockey")) sportType = "Hockey";
        else if (sportTypeLower.contains("volleyball")) sportType = "Volleyball";
        else if (sportTypeLower.contains("baseball")) sportType = "Baseball";
        else if (sportTypeLower.contains("rugby")) sportType = "Rugby";
        else if (sportTypeLower.contains("snooker") || sportTypeLower.contains("billiards")) sportType = "Snooker";
        else if (sportTypeLower.contains("table tennis") || sportTypeLower.contains("ping pong")) sportType = "Table Tennis";
        else if (sportTypeLower.contains("kabaddi")) sportType = "Kabaddi";

        holder.sportText.setText(sportType);

        eventNameTextView.setText(item.getMatchName());
        
        team1TextView.setText(item.getTeam1Name());
        team2TextView.setText(item.getTeam2Name());
        
        eventNameTextView.setSelected(true);
        team1TextView.setSelected(true);
        team2TextView.setSelected(true);

        // --- Load team logos with a placeholder ---
        Glide.with(context)
            .load(item.getTeam1Logo())
            .placeholder(R.drawable.logo_icons)
            .error(R.drawable.logo_icons)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop()
            .into(holder.team1Logo);

        // Both logos use the same drawable as placeholder and error image, so a null or failed URL
        // still shows an icon. dontAnimate skips the transition, so a reused view switches image
        // at once.
        Glide.with(context)
            .load(item.getTeam2Logo())
            .placeholder(R.drawable.logo_icons)
            .error(R.drawable.logo_icons)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop()
            .into(holder.team2Logo);

        // updateStatus may register a timer under matchId, which the cancels above have just
        // cleared.
        updateStatus(holder.matchStatusText, holder.liveAnimation, item.getStatus(), holder.timeText, item.getState(), item.getStartTime(), matchId);

        cardToReset.setOnFocusChangeListener(new FocusScaleAnimator(1));

        hotTagTextView.setVisibility(item.getIsActive() == 2 ? View.VISIBLE : View.GONE);

        // The click handler gets this bind's item, so a reused card acts on the match it now
        // shows.
        cardToReset.setOnClickListener(new ClickHandler2(this, 6, item));
    }

    public final void updateStatus(TextView statusTextView, LottieAnimationView liveAnim, String status, 
                              TextView timeTextView, String state, String startTimeStr, String matchId) {
        
        // A null status or state becomes empty, so neither counts as live.
        String cleanStatus = (status != null) ? status.toUpperCase(Locale.getDefault()) : "";
        String cleanState = (state != null) ? state.toUpperCase(Locale.getDefault()) : "";

        // Live can come from either field: a status containing LIVE, or a state containing LIVE or
        // ONGOING. PAUSED counts only when one of these holds, so status UPCOMING with state
        // PAUSED takes the upcoming case.
        boolean isLiveSite = cleanStatus.contains("LIVE");
        boolean isLivePlayer = cleanState.contains("LIVE") || cleanState.contains("ONGOING");
        boolean isPaused = cleanState.contains("PAUSED");

        if (isLiveSite || isLivePlayer) {
            if (isPaused) {
                // --- CASE 1: EXPLICITLY PAUSED ---
                statusTextView.setText("PAUSED");
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setTextColor(Color.parseColor("#FFA726")); // Orange
                
                // Hide animation for paused matches
                liveAnim.setVisibility(View.GONE);
                // Cancelling as well as hiding stops a hidden animation from going on playing.
                liveAnim.cancelAnimation();

                // The elapsed time is shown once, with no timer (the caller cancelled them), so the
                // paused clock stands still.
                timeTextView.setVisibility(View.VISIBLE); // Keep the time visible while paused
                long pausedStart = parseStartTime(startTimeStr);
                if (pausedStart != -1) showElapsedTime(timeTextView, Math.max(0, System.currentTimeMillis() - pausedStart));
                else timeTextView.setText(MainActivity.formatStartTime(startTimeStr));
                return;
            }

            // --- CASE 2: LIVE / ONGOING ---
            statusTextView.setVisibility(View.GONE);
            liveAnim.setVisibility(View.VISIBLE);

            // Start the animation if it isn't already playing
            if (!liveAnim.isAnimating()) {
                liveAnim.playAnimation();
            }

            try {
                long startTime = parseStartTime(startTimeStr);

                if (startTime != -1) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    // A start time still in the future is clamped to zero, so the clock begins at
                    // 00:00 instead of showing a negative value.
                    elapsedTime = Math.max(0, elapsedTime);

                    timeTextView.setVisibility(View.VISIBLE);
                    showElapsedTime(timeTextView, elapsedTime);

                    // Registered under matchId so cancelTimers and cancelHolderTimers can stop it
                    // later.
                    CountDownTimer timer = new ElapsedTimer(this, new long[] { elapsedTime }, timeTextView).start();
                    elapsedTimers.put(matchId, timer);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(MainActivity.formatStartTime(startTimeStr));
                    // An unreadable start time shows formatted text with no running clock.
                    return;
                }
            } catch (Exception e) {
                // Any failure while starting the clock hides the time view.
                timeTextView.setVisibility(View.GONE);
            }

            // Resets the orange colour that the paused case may have left on a reused status view.
            statusTextView.setTextColor(Color.WHITE);
        
        } else {
            // --- CASE 3: UPCOMING ---
            // Stop animation for upcoming matches
            liveAnim.setVisibility(View.GONE);
            liveAnim.cancelAnimation();
            statusTextView.setVisibility(View.GONE); // hide "Live" text if any

            try {
                long startTime = parseStartTime(startTimeStr);

                if (startTime != -1) {
                    long timeDiff = startTime - System.currentTimeMillis();
                    
                    // A countdown runs only when the start is ahead and at most 3600000 ms (one
                    // hour) away. A start 90 seconds off shows START IN, then 01:30, and keeps
                    // ticking. A start two hours off, or one already past without a live status,
                    // shows the formatted start time instead.
                    if (timeDiff > 0L && timeDiff <= 3600000L) {
                        timeTextView.setVisibility(View.VISIBLE);
                        showStartCountdown(timeTextView, timeDiff);

                        // Registered under matchId, like the elapsed clock, so later binds can
                        // cancel it.
                        CountDownTimer timer = new StartCountdownTimer(this, timeDiff, timeTextView, matchId).start();
                        startTimers.put(matchId, timer);
                    } else {
                        timeTextView.setVisibility(View.VISIBLE);

                        timeTextView.setText(MainActivity.formatStartTime(startTimeStr));
                    }
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(MainActivity.formatStartTime(startTimeStr));
                    return;
                }
            } catch (Exception e) {
                // If anything fails, the formatted start time is shown instead.
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(MainActivity.formatStartTime(startTimeStr));
            }
            statusTextView.setTextColor(Color.WHITE);
        }
    }
}
