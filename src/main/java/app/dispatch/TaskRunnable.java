/*
 * Runs one of three jobs picked by kind; each job casts target and payload to the types that kind
 * expects. Network and parsing work happens on whichever thread calls run(), and every change to
 * views is posted with runOnUiThread. Kind 11 resolves a portal command through portalGet, then
 * hands the resulting URL to the player. Kind 6 parses a playlist and rebuilds the fragment's
 * channel and category lists. Kind 7 replaces a custom playlist, then saves, regroups and filters
 * it.
 */
package app.dispatch;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.playlist.M3uParser;

import com.calnotro.mhdtv.CategoryItem;
import com.calnotro.mhdtv.ChannelItem;
import com.calnotro.mhdtv.ChannelsFragment;
import com.calnotro.mhdtv.CustomPlaylistFragment;
import com.calnotro.mhdtv.ErrorRunnable;
import com.calnotro.mhdtv.PlayerActivity;
import com.calnotro.mhdtv.PlaylistModel;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Background and UI-thread tasks. kind 6: load a playlist's M3U into ChannelsFragment (on its
 * executor); kind 7: show a loaded custom playlist (UI thread); kind 11: resolve a Stalker portal
 * cmd into a playable URL for PlayerActivity (own thread).
 */
public final class TaskRunnable implements Runnable {
    /**
     * This string is sent as User-Agent on every portalGet request.
     */
    public static final String MAG_USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG270 stbapp ver: 4 rev: 1812 Safari/533.3";

    public final Object target;
    public final int kind;
    /**
     * The payload type depends on kind. For 6 it is a playlist URL String, for 7 a List of
     * PlaylistModel, and for 11 a portal cmd String. A mismatched pair fails with a
     * ClassCastException in run().
     */
    public final Object payload;

    public TaskRunnable(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 6: {
                ChannelsFragment fragment = (ChannelsFragment) target;
                try {
                    ArrayList<ChannelItem> list = M3uParser.parsePlaylist(ChannelsFragment.readUrl((String) payload));
                    // A cancelled load (a newer tap, or the fragment going away) drops its result.
                    Activity activity = fragment.getActivity();
                    // An interrupted or detached load ends silently here; it shows neither
                    // channels nor an error.
                    if (Thread.currentThread().isInterrupted() || activity == null) return;
                    // An empty playlist takes the same error path as a failed download.
                    if (list.isEmpty()) throw new IOException("No channels in the playlist");
                    activity.runOnUiThread(() -> {
                        // The fragment may be detached between posting and running, so the UI work
                        // is skipped when it is no longer added.
                        if (!fragment.isAdded()) return;
                        fragment.hideShimmer();
                        fragment.channelItems.clear();
                        fragment.channelItems.addAll(list);
                        // "ALL" first, then each category once (ignoring case) in playlist order.
                        fragment.categories.clear();
                        // Each CategoryItem takes the current list size as its index. Example:
                        // categories Sports, sports and News give ALL(0), Sports(1) and News(2),
                        // and the first spelling seen is kept.
                        fragment.categories.add(new CategoryItem(0, "ALL", "ALL", ""));
                        HashSet<String> seen = new HashSet<>();
                        for (ChannelItem item : list) {
                            String category = item.getCategory();
                            if (seen.add(category.toLowerCase(Locale.ROOT))) {
                                fragment.categories.add(new CategoryItem(fragment.categories.size(), category, category, ""));
                            }
                        }
                        // The selection is reset to ALL before applyFilter runs, so the new list
                        // is first shown unfiltered.
                        fragment.categoryAdapter.selectedIndex = 0;
                        fragment.categoryAdapter.notifyDataSetChanged();
                        fragment.selectedCategory = "ALL";
                        fragment.loaded = true;
                        fragment.applyFilter();
                    });
                } catch (IOException e) {
                    Activity activity = fragment.getActivity();
                    // The error runnable is posted only while the activity still exists and the
                    // load was not cancelled.
                    if (activity != null && !Thread.currentThread().isInterrupted()) {
                        activity.runOnUiThread(new ErrorRunnable(fragment, 0));
                    }
                }
                return;
            }
            case 7: {
                CustomPlaylistFragment fragment = (CustomPlaylistFragment) target;
                List<PlaylistModel> list = (List<PlaylistModel>) payload;
                // The progress dialog is dismissed before either branch, so it closes whether or
                // not channels were found.
                fragment.progressDialog.dismiss();
                // An empty result leaves the existing playlist untouched.
                if (list.isEmpty()) {
                    fragment.showMessageOnUi(android.R.drawable.ic_dialog_info, "No Channels",
                            "No playable channels were found in this playlist.");
                    return;
                }
                // The playlist is replaced first, then saved and regrouped, so the groups and
                // filters are built from the new contents.
                fragment.playlist.clear();
                fragment.playlist.addAll(list);
                fragment.savePlaylist();
                fragment.rebuildGroups();
                fragment.applyFilters();
                return;
            }
            case 11: {
                PlayerActivity activity = (PlayerActivity) target;
                try {
                    // The cmd is URL-encoded because it may hold spaces and other reserved
                    // characters; a space, for example, becomes a plus sign.
                    String api = activity.stalkerBaseUrl + "server/load.php?type=itv&action=create_link&cmd="
                            + URLEncoder.encode((String) payload, "UTF-8") + "&JsHttpRequest=1-xml";
                    // getString throws when the response has no cmd field. Like any HTTP or portal
                    // error, this lands in the catch below.
                    String cmd = portalGet(api, activity.stalkerMac, activity.stalkerToken).getString("cmd").trim();
                    // The portal answers "ffmpeg <url>" (or "ffrt <url>"); the player needs the url.
                    String url = cmd.replaceFirst("^(ffmpeg|ffrt) ", "").trim();
                    activity.runOnUiThread(() -> {
                        if (activity.loadingIndicator != null) activity.loadingIndicator.setVisibility(View.GONE);
                        // currentUrl is set to the resolved URL before loading, so a later retry
                        // replays that URL and not the portal cmd.
                        activity.currentUrl = url;
                        activity.loadUrl(url);
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(() -> {
                        if (activity.loadingIndicator != null) activity.loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(activity, "Could not open the portal channel: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // The player moves on to the next link only when more than one link
                        // exists; with a single link, the toast is the only outcome.
                        if (activity.allLinks != null && activity.allLinks.size() > 1) PlayerActivity.playNextLink(activity);
                    });
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * GET from a Stalker portal's load.php as a MAG box (Cookie mac, and the bearer token once the
     * handshake gave one). Returns the "js" object; a portal error or HTTP error throws.
     */
    public static JSONObject portalGet(String url, String mac, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("User-Agent", MAG_USER_AGENT);
        conn.setRequestProperty("Cookie", "mac=" + mac);
        // Before the handshake the token is null, and no Authorization header is sent.
        if (token != null) conn.setRequestProperty("Authorization", "Bearer " + token);
        StringBuilder body = new StringBuilder();
        try {
            int code = conn.getResponseCode();
            // A status of 400 or above throws before the body is read. The finally block still
            // disconnects.
            if (code >= 400) throw new IOException("HTTP " + code);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) body.append(line);
            }
        } finally {
            conn.disconnect();
        }
        // Parsing throws when the body is not JSON or has no "js" object.
        JSONObject js = new JSONObject(body.toString()).getJSONObject("js");
        // A portal-level error inside a successful HTTP response is turned into an IOException
        // carrying the portal's message.
        if (js.has("error")) throw new IOException(js.getString("error"));
        return js;
    }
}
