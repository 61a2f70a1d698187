/*
 * Shows a searchable grid of highlight matches fetched from the URL stored under highlight_url in
 * AppPrefs. onViewCreated builds the list and shows a shimmer placeholder, then loadMatches
 * enqueues an OkHttp GET whose response goes to HighlightCallback. parseMatches rebuilds
 * allMatches from a JSON array, and filterMatches copies the entries matching searchQuery into
 * matches, the list the adapter displays, before showContent swaps the shimmer for the list. A
 * search listener is registered with MainActivity while the view exists.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightFragment extends Fragment {

    public RecyclerView matchList;
    public MatchAdapter adapter;
    /**
     * The same list instance handed to the adapter; filterMatches refills it in place instead of
     * replacing it, so the adapter keeps seeing its contents.
     */
    public ArrayList<EventInfo> matches;
    public ShimmerFrameLayout shimmerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Every parsed match before filtering; searchQuery decides which of them are copied into
     * matches.
     */
    public final ArrayList<EventInfo> allMatches = new ArrayList<>();
    public String searchQuery = "";
    public final SearchQueryHandler searchListener = new SearchQueryHandler(this);

    public HighlightFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_highlight, container, false);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        matchList = view.findViewById(R.id.match_list_recycler_view);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

        int orientation = getResources().getConfiguration().orientation;
        // Two columns in landscape, one in any other orientation.
        int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;

        matchList.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
        matchList.setHasFixedSize(true);

        matches = new ArrayList<>();

        adapter = new MatchAdapter(requireContext(), matches);
        matchList.setAdapter(adapter);

        // Setup SwipeRefreshLayout
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light
        );
        swipeRefresh.setOnRefreshListener(new SearchQueryHandler(this));

        // The shimmer stays visible and the list hidden until showContent runs after a load.
        if (shimmerView != null) {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
        if (matchList != null) {
            matchList.setVisibility(View.GONE);
        }

        // Registers for the activity-wide search. onDestroyView clears it only while this listener
        // is still the registered one.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).setUniversalSearchListener(searchListener);
        }

        loadMatches();
    }

    /**
     * Static, taking the fragment it fills. allMatches is cleared before parsing; event_name,
     * event_logo, both team names, both team logos and stream_links are required, and a missing
     * one throws JSONException, leaving allMatches with only the entries read so far and skipping
     * filterMatches and showContent. match_date and match_time default to an empty string.
     */
    public static void parseMatches(HighlightFragment fragment, String body) throws JSONException {
        JSONArray jsonArray = new JSONArray(body);
        fragment.allMatches.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String eventName = jsonObject.getString("event_name");
            String eventLogo = jsonObject.getString("event_logo");
            String matchDate = jsonObject.optString("match_date", "");
            String matchTime = jsonObject.optString("match_time", "");
            String team1 = jsonObject.getString("team_1");
            String team2 = jsonObject.getString("team_2");
            String team1Logo = jsonObject.getString("team_1_logo");
            String team2Logo = jsonObject.getString("team_2_logo");

            // Each stream_links element needs link_name and link, and the links are kept in array
            // order as StreamLink objects.
            JSONArray streamLinksArray = jsonObject.getJSONArray("stream_links");
            ArrayList<StreamLink> streamLinks = new ArrayList<>();
            for (int j = 0; j < streamLinksArray.length(); j++) {
                JSONObject streamLinkObject = streamLinksArray.getJSONObject(j);
                String linkName = streamLinkObject.getString("link_name");
                String link = streamLinkObject.getString("link");
                StreamLink streamLink = new StreamLink();
                streamLink.linkName = linkName;
                streamLink.link = link;
                streamLinks.add(streamLink);
            }

            EventInfo event = new EventInfo();
            event.eventName = eventName;
            event.eventLogo = eventLogo;
            event.matchDate = matchDate;
            event.matchTime = matchTime;
            event.team1 = team1;
            event.team2 = team2;
            event.team1Logo = team1Logo;
            event.team2Logo = team2Logo;
            event.streamLinks = streamLinks;

            fragment.allMatches.add(event);
        }
        fragment.filterMatches();
        fragment.showContent();
    }

    public final void filterMatches() {
        // Returns early while no adapter exists, since matches is created together with it in
        // onViewCreated.
        if (adapter == null) return;

        ArrayList<EventInfo> filtered = new ArrayList<>();
        // Query and fields are lowercased with the default locale, making this a case-insensitive
        // substring match: a query of "Ars" keeps a match whose team1 is "Arsenal". An empty query
        // keeps every match, and a null team or event name just fails its own test.
        String query = searchQuery.toLowerCase(Locale.getDefault());

        for (EventInfo event : allMatches) {
            if (query.isEmpty() || 
                (event.getTeam1() != null && event.getTeam1().toLowerCase(Locale.getDefault()).contains(query)) ||
                (event.getTeam2() != null && event.getTeam2().toLowerCase(Locale.getDefault()).contains(query)) ||
                (event.getEventName() != null && event.getEventName().toLowerCase(Locale.getDefault()).contains(query))) {
                filtered.add(event);
            }
        }
        matches.clear();
        matches.addAll(filtered);
        // A whole-list refresh, because filtering can add or remove rows at any position.
        adapter.notifyDataSetChanged();
    }

    public final void loadMatches() {
        SecurityHelper securityHelper = new SecurityHelper();
        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Falls back to a fixed default address when the key is absent.
        String url = prefs.getString("highlight_url", "https://error.com");

        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.Request.Builder request = new okhttp3.Request.Builder();
        request.url(url);
        request.method("GET", null);
        okhttp3.Request httpRequest = request.build();
        okhttp3.Call call = client.newCall(httpRequest);
        // The request runs asynchronously, so this method returns before any response;
        // HighlightCallback handles the result.
        call.enqueue(new HighlightCallback(this, securityHelper));
    }


    /**
     * Each view is null-checked because the fields stay null until onViewCreated assigns them;
     * stopping the swipe-refresh spinner here also ends a pull-to-refresh.
     */
    public final void showContent() {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);
        }
        if (matchList != null) {
            matchList.setVisibility(View.VISIBLE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        if (shimmerView != null) shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && !isHidden()) {
            View root = getView();
            if (root != null && root.getWindowToken() != null && getView().getVisibility() == 0 && !isHidden()) {
                getActivity();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MainActivity) {
            MainActivity ma = (MainActivity) requireActivity();
            // Clears the activity's listener only while it is still this fragment's, so a listener
            // registered by another fragment in the meantime is kept.
            if (ma.universalSearchListener == searchListener) ma.universalSearchListener = null;
        }
        if (shimmerView != null) shimmerView.stopShimmer();
        super.onDestroyView();
    }
}
