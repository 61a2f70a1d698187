/*
 * Handles taps for channel lists, event and match lists, the player's stream-link list and two
 * link dialogs, choosing the branch by kind and casting target and payload to the types that
 * branch expects. Channel, event and match taps share one pattern: read "rewardAdUrl" from the
 * "AppPrefs" preferences, and if it is non-empty and AdActivity.shouldShowAd agrees, hand the
 * title and link lists to AdActivity.start; otherwise start PlayerActivity with the same data as
 * extras. Passing a target or payload of the wrong type for the kind throws ClassCastException
 * when clicked.
 */
package com.calnotro.mhdtv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.dispatch.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public final class ClickHandler2 implements View.OnClickListener {
  /**
   * Kinds 0 to 5 pick a case; any other value runs the default match-item branch.
   */
  public final int kind;
  /**
   * Depending on kind, this is an adapter, a ChannelsFragment or a MainActivity.
   */
  public final Object target;
  public final Object payload;

  public ClickHandler2(Object target, int kind, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        ChannelItemAdapter adapter = (ChannelItemAdapter) target;
        ChannelItem item = (ChannelItem) payload;
        ChannelsFragment fragment = adapter.fragment;
        // While the fragment is not loaded, a channel tap does not open the player; it reloads the
        // fragment with the item's stream URL through TaskRunnable kind 6.
        if (!fragment.loaded) {
          String streamUrl = item.getStreamUrl();
          Future<?> pending = fragment.loadTask;
          // Any earlier unfinished load is cancelled with interruption, so only the new submission
          // updates the list.
          if (pending != null && !pending.isDone()) {
            fragment.loadTask.cancel(true);
          }
          if (fragment.shimmerLayout != null) {
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
          }
          fragment.channelRecycler.setVisibility(View.GONE);
          if (fragment.noDataLayout != null) {
            fragment.noDataLayout.setVisibility(View.GONE);
          }
          // The future is kept on the fragment so the next tap can cancel it.
          fragment.loadTask =
              fragment.executor.submit(new TaskRunnable(fragment, 6, streamUrl));
          return;
        }
        // The empty default means a missing key turns the ad path off.
        String rewardAdUrl =
            fragment
                .getContext()
                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .getString("rewardAdUrl", "");
        if (!android.text.TextUtils.isEmpty(rewardAdUrl)
            && AdActivity.shouldShowAd(fragment.requireContext())) {
          ArrayList<String> linkList = new ArrayList<>();
          ArrayList<String> linkNameList = new ArrayList<>();
          // Single-entry lists, and the item name serves as both title and subtitle.
          linkList.add(item.getStreamUrl());
          linkNameList.add(item.getName());
          AdActivity.start(
              fragment.requireContext(),
              rewardAdUrl,
              item.getName(),
              item.getName(),
              item.getStreamUrl(),
              linkList,
              linkNameList);
          return;
        }
        Intent intent = new Intent(fragment.requireContext(), PlayerActivity.class);
        intent.putExtra("STREAM_LINK", item.getStreamUrl());
        intent.putExtra("MATCH_TITLE", item.getName());
        intent.putExtra("MATCH_TITLE2", item.getName());
        fragment.requireContext().startActivity(intent);
        return;
      case 1:
        ChannelsFragment fragment2 = (ChannelsFragment) target;
        ((Dialog) payload).dismiss();
        fragment2.loadChannels(true);
        return;
      case 2:
        MatchAdapter adapter2 = (MatchAdapter) target;
        EventInfo eventInfo = (EventInfo) payload;
        Context context = adapter2.context;
        String rewardAdUrl2 =
            context
                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .getString("rewardAdUrl", "");
        boolean shouldShowAd =
            !android.text.TextUtils.isEmpty(rewardAdUrl2) && AdActivity.shouldShowAd(context);
        // Builds parallel lists with the same index in each, skipping null entries and empty links
        // and naming unnamed links "Highlight Link"; for example, [("HD","u1"), null, (null,"u2"),
        // ("x","")] gives names ["HD","Highlight Link"] and links ["u1","u2"].
        List<StreamLink> streamLinks = eventInfo.getStreamLinks();
        ArrayList<String> eventLinkNames = new ArrayList<>();
        ArrayList<String> eventLinks = new ArrayList<>();
        if (streamLinks != null) {
          for (StreamLink streamLink : streamLinks) {
            if (streamLink != null && !TextUtils.isEmpty(streamLink.getLink())) {
              eventLinkNames.add(
                  streamLink.getLinkName() != null ? streamLink.getLinkName() : "Highlight Link");
              eventLinks.add(streamLink.getLink());
            }
          }
        }
        String eventName = eventInfo.getEventName();
        String teamsTitle = eventInfo.getTeam1() + " VS " + eventInfo.getTeam2();
        if (shouldShowAd) {
          // With no usable link the ad gets an empty first link, and it receives copies of both
          // lists.
          String firstLink = !eventLinks.isEmpty() ? eventLinks.get(0) : "";
          AdActivity.start(
              adapter2.context,
              rewardAdUrl2,
              eventName,
              teamsTitle,
              firstLink,
              new ArrayList<>(eventLinks),
              new ArrayList<>(eventLinkNames));
          return;
        }
        Intent intent2 = new Intent(context, PlayerActivity.class);
        intent2.putExtra("MATCH_TITLE", eventInfo.getEventName());
        intent2.putExtra("MATCH_TITLE2", eventInfo.getTeam1() + " VS " + eventInfo.getTeam2());
        // With no usable link, STREAM_LINK, ALL_LINKS and ALL_NAMES are left out entirely.
        if (!eventLinks.isEmpty()) {
          intent2.putExtra("STREAM_LINK", eventLinks.get(0));
          intent2.putStringArrayListExtra("ALL_LINKS", new ArrayList<String>(eventLinks));
          intent2.putStringArrayListExtra("ALL_NAMES", new ArrayList<String>(eventLinkNames));
        }
        // These flags reuse a PlayerActivity already on top of the task instead of stacking a new
        // one.
        intent2.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent2);
        return;
      case 3:
        StreamLinkAdapter adapter3 = (StreamLinkAdapter) target;
        StreamLinkViewHolder holder = (StreamLinkViewHolder) payload;
        int adapterPosition = holder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, returned when the holder is not bound to a position, so
        // the tap is ignored.
        if (adapterPosition == -1) {
          return;
        }
        // Both the old and the new rows are notified so each redraws its highlight; tapping the
        // selected row notifies it twice.
        int oldSelectedIndex = adapter3.selectedIndex;
        adapter3.selectedIndex = adapterPosition;
        adapter3.notifyItemChanged(oldSelectedIndex);
        adapter3.notifyItemChanged(adapter3.selectedIndex);
        // Cancelling first, with the listener cleared, lets rapid taps restart from the current
        // scale; the view shrinks to 0.92 over 100 ms, then runs ViewEffectTask kind 0.
        view.animate().setListener(null).cancel();
        view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(100L)
            .withEndAction(new ViewEffectTask(view, 0)).start();
        PlayerCallbacks listener = adapter3.listener;
        String selectedLink = (String) adapter3.links.get(adapterPosition);
        PlayerActivity playerActivity = listener.activity;
        // The selection highlight has already moved even when the link is empty; only playback is
        // skipped.
        if (TextUtils.isEmpty(selectedLink)) {
          return;
        }
        // The index is stored and retryActive cleared before playLink starts the chosen link.
        playerActivity.currentIndex = adapterPosition;
        playerActivity.retryActive = false;
        playerActivity.playLink(selectedLink);
        return;
      case 4:
        MainActivity mainActivity = (MainActivity) target;
        Dialog dialog = (Dialog) payload;
        try {
          // A missing key falls back to the shown default URL; any exception from parsing or
          // starting the view intent is swallowed, and the dialog is dismissed either way.
          String telegramUrl =
              mainActivity
                  .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                  .getString("telegram", "https://error.com");
          Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(telegramUrl));
          mainActivity.startActivity(intent3);
        } catch (Exception ignored) {}
        dialog.dismiss();
        return;
      case 5:
        MainActivity mainActivity2 = (MainActivity) target;
        // The payload is the URL itself; a failure to open it is only logged.
        String link = (String) payload;
        try {
          Intent intent4 = new Intent("android.intent.action.VIEW", Uri.parse(link));
          mainActivity2.startActivity(intent4);
          return;
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      default:
        // Any kind outside 0 to 5 lands here.
        MatchAdapter2 adapter4 = (MatchAdapter2) target;
        MatchItem matchItem = (MatchItem) payload;
        Context context2 = adapter4.context;
        String rewardAdUrl3 =
            context2
                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .getString("rewardAdUrl", "");
        boolean showAd = !TextUtils.isEmpty(rewardAdUrl3) && AdActivity.shouldShowAd(context2);
        List<MatchLink> links = matchItem.getStreamLinks();
        ArrayList<String> matchLinkNames = new ArrayList<>();
        ArrayList<String> matchLinks = new ArrayList<>();
        if (links != null) {
          for (MatchLink matchLink : links) {
            if (matchLink == null) {
              continue;
            }
            String url = matchLink.getUrl();
            if (TextUtils.isEmpty(url)) {
              continue;
            }
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                || MatchAdapter2.DIGITS_PATTERN.matcher(url).matches()) {
              matchLinkNames.add(matchLink.getName());
              matchLinks.add(url);
              continue;
            }
            String realUrl = (String) adapter4.channelUrls.get(url.toUpperCase(Locale.getDefault()).trim());
            if (realUrl != null) {
              matchLinkNames.add(matchLink.getName() + " (" + url + ")");
              matchLinks.add(realUrl);
            }
          }
        }
        if (showAd) {
          String firstLink2 = matchLinks.isEmpty() ? "" : matchLinks.get(0);
          AdActivity.start(
              adapter4.context,
              rewardAdUrl3,
              matchItem.getMatchName(),
              matchItem.getTeam1Name() + " VS " + matchItem.getTeam2Name(),
              firstLink2,
              new ArrayList<>(matchLinks),
              new ArrayList<>(matchLinkNames));
          return;
        }
        Intent intent5 = new Intent(context2, PlayerActivity.class);
        intent5.putExtra("MATCH_TITLE", matchItem.getMatchName());
        if (!matchLinks.isEmpty()) {
          intent5.putExtra("STREAM_LINK", matchLinks.get(0));
          intent5.putStringArrayListExtra("ALL_LINKS", new ArrayList<>(matchLinks));
          intent5.putStringArrayListExtra("ALL_NAMES", new ArrayList<>(matchLinkNames));
        }
        // This branch sets START_IN_PIP to false and, unlike the event branch, sends no
        // MATCH_TITLE2.
        intent5.putExtra("START_IN_PIP", false);
        intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context2.startActivity(intent5);
        return;
    }
  }
}
