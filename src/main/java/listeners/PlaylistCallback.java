/*
 * Handles the replies of the two encrypted list feeds. It decrypts each body, parses it as a JSON
 * array and hands the result to the owning fragment. Kind 5 builds ChannelItem rows for
 * ChannelsFragment. Any other kind builds MatchItem entries, with their stream links, for
 * HomeFragment. A reply that cannot be decrypted or parsed gives the channel screen an empty list.
 * The home screen treats it as a failed request.
 */
package listeners;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnotro.mhdtv.ChannelItem;
import com.calnotro.mhdtv.MatchLink;
import com.calnotro.mhdtv.ChannelListCallbacks;
import com.calnotro.mhdtv.ChannelsFragment;
import com.calnotro.mhdtv.HomeFragment;
import com.calnotro.mhdtv.MatchItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import crypto.CryptoUtil;

/**
 * Reply of the encrypted list feeds. The body is decrypted with the password, then read as a JSON
 * array. Kind 5: the playlists of ChannelsFragment. Kind 6: the matches of HomeFragment.
 */
public final class PlaylistCallback implements Response.Listener<String> {

    /**
     * Only 5 is tested, and every other value takes the match branch.
     */
    public final int kind;
    /**
     * Typed as Object and cast per kind, so it must be the fragment type that matches kind.
     */
    public final Object owner;
    public final String password;

    public PlaylistCallback(int kind, Object owner, String password) {
        this.kind = kind;
        this.owner = owner;
        this.password = password;
    }

    /** The string at key, or null when the key is missing or JSON null. */
    public static String str(JSONObject o, String key) {
        // isNull is checked first, so JSON null and a missing key both give Java null rather than
        // a string.
        return o.isNull(key) ? null : o.optString(key);
    }

    @Override
    public void onResponse(String body) {
        switch (kind) {
            case 5: {
                ChannelsFragment f = (ChannelsFragment) owner;
                // A reply that arrives after the fragment is detached is dropped, before any of
                // its views are touched.
                if (!f.isAdded()) return;
                ArrayList<ChannelItem> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(CryptoUtil.decrypt(body.trim(), password));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        list.add(new ChannelItem(str(o, "id"), str(o, "name"), str(o, "logo"), str(o, "category"), str(o, "url")));
                    }
                } catch (Exception e) {
                    // A failure on any element discards the rows already read, so a partly parsed
                    // list is never shown.
                    list.clear();
                }
                // The shimmer and the refresh spinner are stopped on both the empty path and the
                // list path.
                f.hideShimmer();
                f.swipeRefresh.setRefreshing(false);
                if (list.isEmpty()) {
                    // No playlists (or a body that could not be read): the no-data state, as
                    // ChannelsFragment.applyFilter shows it.
                    f.channelRecycler.setVisibility(View.GONE);
                    if (f.noDataLayout != null) {
                        if (f.noDataText != null) f.noDataText.setText("Channels Not Found");
                        f.noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(f.requireContext(), "Channels Not Found", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                f.showChannels(list);
                return;
            }
            default: {
                HomeFragment f = (HomeFragment) owner;
                // getView is checked as well as isAdded, because the code below touches the
                // fragment's views.
                if (!f.isAdded() || f.getView() == null) return;
                ArrayList<MatchItem> matches = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(CryptoUtil.decrypt(body.trim(), password));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        ArrayList<MatchLink> links = new ArrayList<>();
                        JSONArray linkArray = o.optJSONArray("stream_links");
                        // A match without a stream_links array gets an empty link list.
                        for (int j = 0; linkArray != null && j < linkArray.length(); j++) {
                            JSONObject l = linkArray.getJSONObject(j);
                            MatchLink link = new MatchLink();
                            link.name = str(l, "name");
                            link.streamUrl = str(l, "url");
                            links.add(link);
                        }
                        // A missing is_active reads as 0.
                        matches.add(new MatchItem(str(o, "id"), str(o, "category"), str(o, "match_name"),
                                str(o, "team1_name"), str(o, "team1_logo"), str(o, "team2_name"), str(o, "team2_logo"),
                                str(o, "start_time"), str(o, "status"), str(o, "state"), str(o, "source"),
                                o.optInt("is_active", 0), links));
                    }
                } catch (Exception e) {
                    // An unreadable body is handled as a failed request: the old list or the
                    // no-data view stays, with a toast.
                    new ChannelListCallbacks(f).onErrorResponse(new VolleyError(e));
                    // Returning here leaves allMatches unchanged.
                    return;
                }
                // The list object is kept and its contents replaced, so code that holds allMatches
                // sees the new matches.
                f.allMatches.clear();
                f.allMatches.addAll(matches);
                // Counts are updated from the full list before it is narrowed by the current
                // filter.
                f.updateCategoryCounts();
                f.filterMatches(f.selectedFilter);
                f.hideShimmer();
                f.swipeRefreshLayout.setRefreshing(false);
                // filterMatches has shown the list or the no-data view. The live states are
                // checked now and then every 30 s while the screen is resumed.
                if (f.isResumed()) f.refreshRunnable.run();
            }
        }
    }
}
