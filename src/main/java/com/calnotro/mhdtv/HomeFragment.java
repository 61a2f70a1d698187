/*
 * Shows the home list of sports matches, fetching them with a Volley POST and narrowing them by a
 * time-based filter, a sport category and a search text. filterMatches rebuilds filteredMatches
 * from allMatches and pushes the change to the list adapter through a DiffUtil diff.
 * updateLiveStates, run every 30 seconds by refreshRunnable on the main-thread handler, promotes
 * matches whose start time has passed or whose status shows a score. The lists, the handler and
 * the request queue are created in onViewCreated, so the refresh and filter paths need it to have
 * run first. The loop stops in onPause and onDestroy, and tagged requests are cancelled in
 * onDestroy.
 */
package com.calnotro.mhdtv;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("FieldCanBeLocal")
public class HomeFragment extends Fragment {

    /**
     * Bound in onCreateView, so they are null until the view has been inflated.
     */
    public RecyclerView matchListRecycler, categoryFilterRecycler, eventFilterRecycler;
    /**
     * allMatches holds every loaded match and is read by filterMatches and updateCategoryCounts;
     * filteredMatches is the list given to the adapter, and filterMatches replaces its contents in
     * place rather than assigning a new list.
     */
    public ArrayList<MatchItem> filteredMatches, allMatches;

    /**
     * Empty means no search; otherwise it is matched case-insensitively as a substring of the
     * match name or either team name.
     */
    public String searchQuery = "";
    /**
     * Must be "ALL", "OTHERS" or one of the sport codes built in onViewCreated.
     */
    public String selectedCategory = "ALL";
    /**
     * filterMatches handles FAVORITE, LIVE, UPCOMING, PAUSED and RECENT; any other value, such as
     * ALL, keeps every match.
     */
    public String selectedFilter = "RECENT";
    /**
     * True only until the first filterMatches call, which uses it to fall back from an empty
     * RECENT list to UPCOMING once.
     */
    public boolean initialLoad = true;

    public MatchAdapter2 matchAdapter;
    public View noDataLayout;
    public LottieAnimationView noDataAnimation;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ShimmerFrameLayout shimmerLayout;
    public SportCategoryAdapter categoryAdapter;
    /**
     * Created in onViewCreated; requests it sends carry the tag that onDestroy cancels.
     */
    public RequestQueue requestQueue;
    public ChannelListCallbacks searchListener;

    /**
     * Built with the no-argument constructor in onViewCreated, so it posts to the main thread; it
     * stays null before that, which is why the lifecycle methods check it.
     */
    public Handler handler;
    /**
     * Set true in onAttach and false in onDetach.
     */
    public boolean attached = false;


    /**
     * Promotes matches to live in place and redraws only if something changed. For each match,
     * state LIVE, ONGOING or PAUSED is left alone, and a status containing PAUSED sets state
     * PAUSED. Otherwise the match becomes state ONGOING with status LIVE once its start time is
     * reached or its status looks like a score.
     */
    public static void updateLiveStates(HomeFragment fragment) {
        boolean changed = false;
        long now = System.currentTimeMillis();
        // A new formatter per call avoids sharing one SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        for (MatchItem match : fragment.allMatches) {
            // Any exception, such as an unparsable start time, skips only this match and the loop
            // goes on.
            try {
                String state = (match.getState() != null) ? match.getState().toUpperCase(Locale.US) : "";
                String status = (match.getStatus() != null) ? match.getStatus().toUpperCase(Locale.US) : "";

                if (state.equals("LIVE") || state.equals("ONGOING") || state.equals("PAUSED")) {
                    continue;
                }

                if (status.contains("PAUSED")) {
                    match.setState("PAUSED");
                    changed = true;
                    continue;
                }

                boolean isTimeReached = false;
                if (match.getStartTime() != null && !match.getStartTime().isEmpty()) {
                    // The format reads start times in Asia/Dhaka, as the server writes them, not in the device's
                    // default zone.
                    Date startDate = sdf.parse(match.getStartTime());
                    if (startDate != null && now >= startDate.getTime()) {
                        isTimeReached = true;
                    }
                }

                // Needs two digit runs joined by -, –, / or : with optional spaces: "2 - 1" or
                // "145/3" qualify, while "90'" has a digit but no separator and does not.
                boolean hasScore = !status.isEmpty() && status.matches(".*\\d+.*") && status.matches(".*\\d+\\s*[-–/:]\\s*\\d+.*");

                if (isTimeReached || hasScore) {
                    match.setState("ONGOING");
                    match.setStatus("LIVE");
                    changed = true;
                }
            } catch (Exception ignored) {
            }
        }
        // requireActivity throws when the fragment is not added, so the UI task is posted only
        // while it is attached to an activity.
        if (changed && fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new tasks.UiTask(13, fragment));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-runs the FAVORITE filter on return, so the list reflects the favourites currently
        // saved in preferences.
        if (selectedFilter.equalsIgnoreCase("FAVORITE")) filterMatches("FAVORITE");
        // Runs refreshRunnable at once only when matches exist and onViewCreated has created the
        // handler.
        if (!allMatches.isEmpty() && handler != null) refreshRunnable.run();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the pending run stops the 30-second loop while the fragment is paused.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    public final Runnable refreshRunnable = () -> {
        // Auto-refresh loop: promotes live states, then runs again in 30 s. A pending run is
        // dropped first, so starting it again never makes two loops.
        handler.removeCallbacks(this.refreshRunnable);
        updateLiveStates(this);
        handler.postDelayed(this.refreshRunnable, 30000L);
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        matchListRecycler = view.findViewById(R.id.match_list_recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noDataLayout = view.findViewById(R.id.layout_no_data);
        noDataAnimation = view.findViewById(R.id.lottie_no_data);
        shimmerLayout = view.findViewById(R.id.shimmer_view_container);

        eventFilterRecycler = view.findViewById(R.id.rv_event_filter);
        categoryFilterRecycler = view.findViewById(R.id.rv_category_filter);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // These must be created before the adapter, which is built around filteredMatches, and
        // before any refresh or filter call that reads them.
        requestQueue = Volley.newRequestQueue(requireContext());
        filteredMatches = new ArrayList<>();
        allMatches = new ArrayList<>();
        handler = new Handler();

        // Ensure matchAdapter has the MainActivity listener
        if (requireContext() instanceof MainActivity) {
            matchAdapter = new MatchAdapter2((MainActivity) requireContext(), filteredMatches, new ArrayList());
        } else {
            matchAdapter = new MatchAdapter2(requireContext(), filteredMatches, new ArrayList());
        }

        // Any result other than "SAFE" shows a non-cancelable dialog with the result in its
        // message and skips the whole list setup below, including the first fetch.
        String securityResult = AppSecurity.a(requireContext());
        if (!securityResult.equals("SAFE")){
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle("Security Alert");
            builder.setMessage("App cannot run due to: " + securityResult);
            builder.setCancelable(false);
            builder.setPositiveButton("Exit", new DialogFinishListener(this, 0));
            builder.show();
        } else if (getContext() != null) {
            // Two grid columns in landscape and one in portrait.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            matchListRecycler.setLayoutManager(new GridLayoutManager(requireContext(), isLandscape ? 2 : 1));

            if (requireContext() instanceof MainActivity) matchAdapter = new MatchAdapter2((MainActivity) requireContext(), filteredMatches, new ArrayList());
            else matchAdapter = new MatchAdapter2(requireContext(), filteredMatches, new ArrayList());

            matchListRecycler.setAdapter(matchAdapter);

            categoryFilterRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
            // The codes here must match the strings that filterMatches, updateCategoryCounts and
            // isKnownSport compare against, or a chip will match nothing.
            ArrayList categoryItems = new ArrayList();
            categoryItems.add(new ServerEntry(R.drawable.allicons, "ALL", "All"));
            categoryItems.add(new ServerEntry(R.drawable.cricket01, "CRICKET", "Cricket"));
            categoryItems.add(new ServerEntry(R.drawable.footballicons, "FOOTBALL", "Football"));
            categoryItems.add(new ServerEntry(R.drawable.basketballicon, "BASKETBALL", "Basketball"));
            categoryItems.add(new ServerEntry(R.drawable.tennisicon, "TENNIS", "Tennis"));
            categoryItems.add(new ServerEntry(R.drawable.hockeyicon, "HOCKEY", "Hockey"));
            categoryItems.add(new ServerEntry(R.drawable.baseballicon, "BASEBALL", "Baseball"));
            categoryItems.add(new ServerEntry(R.drawable.boxing, "BOXING", "Boxing"));
            categoryItems.add(new ServerEntry(R.drawable.mmaicon, "MMA", "MMA"));
            categoryItems.add(new ServerEntry(R.drawable.race02, "MOTORSPORT", "Motorsport"));
            categoryItems.add(new ServerEntry(R.drawable.rugbyicon, "RUGBY", "Rugby"));
            categoryItems.add(new ServerEntry(R.drawable.golficon, "GOLF", "Golf"));
            categoryItems.add(new ServerEntry(R.drawable.volleyballicon, "VOLLEYBALL", "Volleyball"));
            categoryItems.add(new ServerEntry(R.drawable.tabletennisicon, "TABLE TENNIS", "Table Tennis"));
            categoryItems.add(new ServerEntry(R.drawable.dartsicon, "DARTS", "Darts"));
            categoryItems.add(new ServerEntry(R.drawable.badmintonicon, "BADMINTON", "Badminton"));
            categoryItems.add(new ServerEntry(R.drawable.cyclingicon, "CYCLING", "Cycling"));
            categoryItems.add(new ServerEntry(R.drawable.wrestlingicon, "WRESTLING", "Wrestling"));
            categoryItems.add(new ServerEntry(R.drawable.othersicon, "OTHERS", "Others"));

            categoryAdapter = new SportCategoryAdapter(categoryItems, new ChannelListCallbacks(this));
            categoryFilterRecycler.setAdapter(categoryAdapter);
            // Selects ALL, which agrees with the field's initial value.
            categoryAdapter.setSelectedCategory("ALL");
            swipeRefreshLayout.setOnRefreshListener(new callbacks.RefreshListener(this));

            // The chips offer RECENT, LIVE, UPCOMING and ALL; the highlighted chip is taken from
            // selectedFilter.
            List<String> filters = Arrays.asList("RECENT", "LIVE", "UPCOMING", "ALL");
            FilterAdapter filterAdapter = new FilterAdapter(filters, new ChannelListCallbacks(this));
            eventFilterRecycler.setFocusable(true);
            eventFilterRecycler.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            eventFilterRecycler.setAdapter(filterAdapter);
            filterAdapter.setSelectedFilter(selectedFilter);

            fetchMatches();
        }

        // Registered even when the security check failed, so the activity's search box talks to
        // this fragment; onDestroyView removes it again.
        searchListener = new ChannelListCallbacks(this);
        ((MainActivity) requireActivity()).setUniversalSearchListener(searchListener);
    }

    public final void fetchMatches() {
        // A detached fragment has no context to read preferences or show dialogs, so nothing is
        // done.
        if (getContext() == null) return;

        // Offline: stops the refresh spinner and the shimmer, then shows a non-cancelable dialog
        // whose OK button is handled by ConnectionCheckClick.
        if (!isNetworkAvailable()) {
            swipeRefreshLayout.setRefreshing(false);
            hideShimmer();
            if (getContext() != null) {
                Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.dialog_custom_alert);
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
                ProgressBar dialogProgress = dialog.findViewById(R.id.dialog_progress);
                Button btnOk = dialog.findViewById(R.id.btn_dialog_ok);

                btnOk.setOnClickListener(new ConnectionCheckClick(this, btnOk, dialogProgress, dialogMessage, dialog, 0));

                dialog.show();
            }

            // Already loaded matches stay on screen offline; the empty view shows only when there
            // is nothing to show.
            if (allMatches.isEmpty()) {
                matchListRecycler.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            return;
        }


        // Repeated on every fetch, including swipe refreshes, with the same blocking dialog on
        // failure.
        String securityResult = AppSecurity.a(requireContext());
        if (!securityResult.equals("SAFE")){
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle("Security Alert");
            builder.setMessage("App cannot run due to: " + securityResult);
            builder.setCancelable(false);
            builder.setPositiveButton("Exit", new DialogFinishListener(this, 1));
            builder.show();
            return;
        }

        // Shows the spinner and the shimmer and hides both the list and the empty view until a
        // response arrives.
        swipeRefreshLayout.setRefreshing(true);

        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        }

        matchListRecycler.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        String password = new SecurityHelper().getAppPassword();

        // The URL is read from the AppPrefs preferences key get_match_url, with a fixed fallback
        // when none is stored; the response and error go to the two listener objects.
        MatchRequest request = new MatchRequest(
                Request.Method.POST,
                getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("get_match_url", "https://error.com"),
                new listeners.PlaylistCallback(6, this, password),
                new ChannelListCallbacks(this)
        );
        // The tag must stay equal to the string passed to requestQueue.cancelAll in onDestroy, or
        // in-flight requests will not be cancelled.
        request.setTag("HomeFragment");
        requestQueue.add(request);
    }

    /**
     * Rebuilds filteredMatches from allMatches by applying the filter type, then the search text,
     * then selectedCategory, and sorts the result with MatchComparator. It records filterType in
     * selectedFilter and highlights it in the filter chips.
     */
    public final void filterMatches(final String filterType) {
        this.selectedFilter = filterType;

        if (eventFilterRecycler.getAdapter() != null) {
            ((FilterAdapter) eventFilterRecycler.getAdapter()).setSelectedFilter(filterType);
        }

        // Built separately so the diff below can compare it with the current contents of
        // filteredMatches.
        final ArrayList newFiltered = new ArrayList();

        // Favourites are a JSON string list in preferences; with none saved the list is empty and
        // the FAVORITE filter shows nothing.
        SharedPreferences prefs = requireContext().getSharedPreferences("SportsPulsePrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("fav_list", null);
        java.util.List<String> favList = new ArrayList();
        if (json != null) {
            favList = new Gson().fromJson(json, new StringListType().getType());
        }

        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        for (MatchItem match : allMatches) {

            String matchState = match.getState() != null ? match.getState().toUpperCase(Locale.US).trim() : "";
            String matchStatus = match.getStatus() != null ? match.getStatus().toUpperCase(Locale.US).trim() : "";
            // Any digit counts here, so a status of "90'" is treated as live, a wider rule than
            // the score test in updateLiveStates.
            boolean isLiveByLabel = matchStatus.contains("LIVE") || matchStatus.matches(".*\\d+.*");

            boolean isActive = false;

            // A match whose getIsActive() is 2 and whose status looks live passes every filter
            // except FAVORITE, even UPCOMING.
            if (match.getIsActive() == 2 && isLiveByLabel && !filterType.equalsIgnoreCase("FAVORITE")) {
                isActive = true;
            } else if (filterType.equalsIgnoreCase("FAVORITE")) {
                boolean isFav = false;
                for (String favKey : favList) {
                    // A favourite key matches either team name exactly or the pair written as
                    // "Team1 vs Team2".
                    if (match.getTeam1Name().equals(favKey) || match.getTeam2Name().equals(favKey) || (match.getTeam1Name() + " vs " + match.getTeam2Name()).equals(favKey)) {
                        isFav = true;
                        break;
                    }
                }
                if (isFav) isActive = true;
            } else if (filterType.equalsIgnoreCase("LIVE")) {
                if (isLiveByLabel) isActive = true;
            } else if (filterType.equalsIgnoreCase("UPCOMING")) {
                // The live-label check comes first, so a TIMED match whose status already shows a
                // score is not listed as upcoming.
                if (!isLiveByLabel && (matchState.equals("TIMED") || matchState.equals("UPCOMING"))) isActive = true;
            } else if (filterType.equalsIgnoreCase("PAUSED")) {
                if (matchStatus.contains("PAUSED") || matchState.equals("PAUSED")) isActive = true;
            } else if (!filterType.equalsIgnoreCase("RECENT") || isLiveByLabel) {
                isActive = true;
            } else {
                // RECENT: matches starting within the next two hours
                boolean isFuture = false;
                try {
                    Date matchDate = sdf.parse(match.getStartTime());
                    // Keeps starts after now and at most 7,200,000 ms ahead: at 18:00 Asia/Dhaka
                    // time a 19:30 start is kept, while 20:30 and 17:00 are not; a start time that
                    // fails to parse drops the match.
                    if (matchDate != null && matchDate.getTime() > now && matchDate.getTime() <= now + (2 * 60 * 60 * 1000)) isFuture = true;
                } catch (Exception ignored) {}
                if (isFuture) isActive = true;
            }

            boolean matchesSearch = true;
            // The query is matched case-insensitively against the match name and both team names;
            // a null field simply does not match.
            if (!searchQuery.isEmpty()) {
                String query = searchQuery.toLowerCase(Locale.US);
                boolean nameMatch = match.getMatchName() != null && match.getMatchName().toLowerCase(Locale.US).contains(query);
                boolean team1Match = match.getTeam1Name() != null && match.getTeam1Name().toLowerCase(Locale.US).contains(query);
                boolean team2Match = match.getTeam2Name() != null && match.getTeam2Name().toLowerCase(Locale.US).contains(query);

                if (!nameMatch && !team1Match && !team2Match) matchesSearch = false;
            }

            if (isActive && matchesSearch) {
                String currentCat = match.getCategory() != null ? match.getCategory().toUpperCase(Locale.US).trim() : "";
                // OTHERS keeps categories that isKnownSport rejects, an empty category included,
                // and any other code keeps categories containing it.
                if ("ALL".equals(selectedCategory)) {
                    newFiltered.add(match);
                } else if ("OTHERS".equals(selectedCategory)) {
                    if (!isKnownSport(currentCat)) newFiltered.add(match);
                } else if (currentCat.contains(selectedCategory) && !("TENNIS".equals(selectedCategory) && currentCat.contains("TABLE TENNIS"))) {
                    newFiltered.add(match);
                }
            }
        }

        // initialLoad is cleared before the recursive call, so the fallback to UPCOMING happens
        // once and cannot loop.
        if (initialLoad && filterType.equalsIgnoreCase("RECENT") && newFiltered.isEmpty()) {
            initialLoad = false;
            filterMatches("UPCOMING");
            return;
        }
        initialLoad = false;

        // Sorting happens before the diff so that moves between the old and new orders are
        // dispatched too.
        Collections.sort(newFiltered, new MatchComparator());

        // The old list is copied before filteredMatches is cleared, because the diff must compare
        // the previous contents with the new ones.
        MatchDiffCallback diffCallback = new MatchDiffCallback(new ArrayList(filteredMatches), newFiltered);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        filteredMatches.clear();
        filteredMatches.addAll(newFiltered);

        if (matchAdapter != null) {
            AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(matchAdapter);
            diffResult.dispatchUpdatesTo(updateCallback);
        }

        // An empty result hides the list and plays the empty-state animation; otherwise the
        // animation is cancelled.
        if (newFiltered.isEmpty()) {
            matchListRecycler.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            // Ensure Lottie starts
            noDataAnimation.playAnimation();
        } else {
            matchListRecycler.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            noDataAnimation.cancelAnimation();
        }

        // Re-highlights the current category chip after each filtering pass.
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedCategory(selectedCategory);
        }
    }

    /**
     * Returns true only when the active network uses Wi-Fi, cellular or Ethernet and is validated;
     * no context, no connectivity service, no active network or no capabilities all give false.
     */
    public final boolean isNetworkAvailable() {
        Context context = getContext();
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                boolean hasTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                return hasTransport && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return false;
    }

    public final void hideShimmer() {
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the count on each category chip from allMatches. ALL gets the total size, and each
     * match adds to at most one sport, the first in the chain below whose code its category
     * contains. OTHERS counts matches with a null or unknown category.
     */
    public final void updateCategoryCounts() {
        if (categoryAdapter == null || allMatches == null) return;

        HashMap categoryCounts = new HashMap();
        long all = allMatches.size();
        long others = 0;

        for (MatchItem m : allMatches) {
            if (m.getCategory() == null) continue;
            String cat = m.getCategory().toUpperCase(Locale.US).trim();

            // Order matters: a category such as "CRICKET FOOTBALL" counts only for CRICKET, and
            // TABLE TENNIS is kept out of TENNIS so it reaches its own branch further down.
            if (cat.contains("CRICKET")) incrementCount("CRICKET", categoryCounts);
            else if (cat.contains("FOOTBALL")) incrementCount("FOOTBALL", categoryCounts);
            else if (cat.contains("BASKETBALL")) incrementCount("BASKETBALL", categoryCounts);
            else if (cat.contains("TENNIS") && !cat.contains("TABLE TENNIS")) incrementCount("TENNIS", categoryCounts);
            else if (cat.contains("HOCKEY")) incrementCount("HOCKEY", categoryCounts);
            else if (cat.contains("BASEBALL")) incrementCount("BASEBALL", categoryCounts);
            else if (cat.contains("BOXING")) incrementCount("BOXING", categoryCounts);
            else if (cat.contains("MMA")) incrementCount("MMA", categoryCounts);
            else if (cat.contains("MOTORSPORT")) incrementCount("MOTORSPORT", categoryCounts);
            else if (cat.contains("RUGBY")) incrementCount("RUGBY", categoryCounts);
            else if (cat.contains("GOLF")) incrementCount("GOLF", categoryCounts);
            else if (cat.contains("VOLLEYBALL")) incrementCount("VOLLEYBALL", categoryCounts);
            else if (cat.contains("TABLE TENNIS")) incrementCount("TABLE TENNIS", categoryCounts);
            else if (cat.contains("DARTS")) incrementCount("DARTS", categoryCounts);
            else if (cat.contains("BADMINTON")) incrementCount("BADMINTON", categoryCounts);
            else if (cat.contains("CYCLING")) incrementCount("CYCLING", categoryCounts);
            else if (cat.contains("WRESTLING")) incrementCount("WRESTLING", categoryCounts);
        }

        categoryAdapter.updateCount("ALL", all);
        categoryAdapter.updateCount("CRICKET", getCount("CRICKET", categoryCounts));
        categoryAdapter.updateCount("FOOTBALL", getCount("FOOTBALL", categoryCounts));
        categoryAdapter.updateCount("BASKETBALL", getCount("BASKETBALL", categoryCounts));
        categoryAdapter.updateCount("TENNIS", getCount("TENNIS", categoryCounts));
        categoryAdapter.updateCount("HOCKEY", getCount("HOCKEY", categoryCounts));
        categoryAdapter.updateCount("BASEBALL", getCount("BASEBALL", categoryCounts));
        categoryAdapter.updateCount("BOXING", getCount("BOXING", categoryCounts));
        categoryAdapter.updateCount("MMA", getCount("MMA", categoryCounts));
        categoryAdapter.updateCount("MOTORSPORT", getCount("MOTORSPORT", categoryCounts));
        categoryAdapter.updateCount("RUGBY", getCount("RUGBY", categoryCounts));
        categoryAdapter.updateCount("GOLF", getCount("GOLF", categoryCounts));
        categoryAdapter.updateCount("VOLLEYBALL", getCount("VOLLEYBALL", categoryCounts));
        categoryAdapter.updateCount("TABLE TENNIS", getCount("TABLE TENNIS", categoryCounts));
        categoryAdapter.updateCount("DARTS", getCount("DARTS", categoryCounts));
        categoryAdapter.updateCount("BADMINTON", getCount("BADMINTON", categoryCounts));
        categoryAdapter.updateCount("CYCLING", getCount("CYCLING", categoryCounts));
        categoryAdapter.updateCount("WRESTLING", getCount("WRESTLING", categoryCounts));

        // Counted in a second pass because null categories were skipped in the first one; a null
        // category counts here as OTHERS.
        for (MatchItem m : allMatches) {
            if (m.getCategory() == null || !isKnownSport(m.getCategory().toUpperCase(Locale.US).trim())) {
                others++;
            }
        }
        categoryAdapter.updateCount("OTHERS", others);
    }

    /**
     * Adds one to the Long stored under key, starting from 0 when the key is absent; the map must
     * hold only Long values or the cast fails.
     */
    public static void incrementCount(String key, HashMap map) {
        long count = 0L;
        if (map.containsKey(key)) count = (Long) map.get(key);
        map.put(key, count + 1L);
    }

    /**
     * Returns 0 for a key that was never incremented.
     */
    public static long getCount(String key, HashMap map) {
        Long count = (Long) map.get(key);
        return count != null ? count : 0L;
    }

    /**
     * Null or blank gives false; otherwise true when the upper-cased text contains any of the
     * sport codes, so "TABLE TENNIS" passes through TENNIS alone.
     */
    public static boolean isKnownSport(String cat) {
        if (cat == null || cat.trim().isEmpty()) return false;
        String temp = cat.toUpperCase(Locale.US).trim();
        return (temp.contains("CRICKET") || temp.contains("FOOTBALL") || temp.contains("BASKETBALL") || temp.contains("TENNIS") || temp.contains("HOCKEY") || temp.contains("BASEBALL") || temp.contains("BOXING") || temp.contains("MMA") || temp.contains("MOTORSPORT") || temp.contains("RUGBY") || temp.contains("GOLF") || temp.contains("VOLLEYBALL") || temp.contains("TABLE TENNIS") || temp.contains("DARTS") || temp.contains("BADMINTON") || temp.contains("CYCLING") || temp.contains("WRESTLING"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels every queued or in-flight request tagged "HomeFragment" and stops the refresh
        // loop.
        if (requestQueue != null) requestQueue.cancelAll("HomeFragment");
        if (handler != null) handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public final void onDestroyView() {
        MainActivity activity = (MainActivity) requireActivity();
        // Clears the activity's search listener only if it is still this fragment's, so one
        // installed by another fragment is kept.
        if (activity.universalSearchListener == searchListener) {
            activity.universalSearchListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared here so code reading attached sees the fragment as gone once it leaves its
        // activity.
        attached = false;
    }
}
