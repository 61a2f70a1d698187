/*
 * Shows channels in a grid with a horizontal category strip, driven by search, category,
 * swipe-refresh and back-press events. On view creation it stops behind a non-cancelable exit
 * dialog unless AppSecurity reports "SAFE". Otherwise it wires adapters over shownChannels and
 * categories, registers its callbacks with MainActivity and calls loadChannels(true). loadChannels
 * needs a validated internet connection and a second "SAFE" check before it POSTs to the stored
 * playlists URL, tagged so onDestroy can cancel it. ChannelsCallbacks write selectedCategory and
 * searchQuery and call applyFilter, which copies the matching channelItems into shownChannels.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import listeners.PlaylistCallback;

public class ChannelsFragment extends Fragment {

    public RecyclerView channelRecycler;

    public SwipeRefreshLayout swipeRefresh;
    public ShimmerFrameLayout shimmerLayout;
    public View noDataLayout;
    public TextView noDataText;

    public ChannelItemAdapter channelAdapter;

    /**
     * While true, applyFilter works, a back press reloads instead of leaving, and a swipe refresh
     * ends without a request; the back handler sets it back to false.
     */
    public boolean loaded = false;

    public RecyclerView categoriesRecycler;
    public CategoryAdapter categoryAdapter;

    // Master list and the filtered list shown by the adapter
    public final ArrayList<ChannelItem> allItems = new ArrayList<>();
    /**
     * The channel adapter is built over this list, so it is only changed in place with clear and
     * addAll, followed by notifyDataSetChanged.
     */
    public final ArrayList<ChannelItem> shownChannels = new ArrayList<>();
    /**
     * Source list that applyFilter reads; filtering changes only shownChannels, never this list.
     */
    public final ArrayList<ChannelItem> channelItems = new ArrayList<>();
    /**
     * Backing list of the category adapter; the back handler clears it before reloading.
     */
    public final ArrayList<CategoryItem> categories = new ArrayList<>();

    /**
     * Only the exact string "ALL" turns off the category test; any other value is compared with
     * each item's category ignoring case.
     */
    public String selectedCategory = "ALL";
    /**
     * Empty means no name filter; ChannelsCallbacks stores it already trimmed.
     */
    public String searchQuery = "";

    /**
     * Shut down with shutdownNow in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future<?> loadTask;

    // search listener registered with MainActivity
    public final ChannelsCallbacks callbacks = new ChannelsCallbacks(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);

        channelRecycler = view.findViewById(R.id.channel_list_recycler_view);

        categoriesRecycler = view.findViewById(R.id.categories_recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        noDataLayout = view.findViewById(R.id.layout_no_data);
        // The no-data layout is optional: when it is absent, noDataText stays null and applyFilter
        // falls back to a toast.
        if (noDataLayout != null) {
            noDataText = noDataLayout.findViewById(R.id.tv_no_data);
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        String status = AppSecurity.checkStatus(requireContext());

        // Any status other than exactly "SAFE" returns before the adapters, listeners and first
        // load are set up, so the screen stays empty behind the dialog.
        if (!status.equals("SAFE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle("Security Alert");
            builder.setMessage("App cannot run due to: " + status);
            builder.setCancelable(false);
            builder.setPositiveButton("Exit", new DialogFinishClick(this, 0));
            builder.show();
            return;
        }

        channelAdapter = new ChannelItemAdapter(requireContext(), shownChannels, this);
        channelRecycler.setAdapter(channelAdapter);
        // With no item animator, the frequent notifyDataSetChanged calls from filtering redraw
        // without animation.
        channelRecycler.setItemAnimator(null);

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The grid has 3 columns in landscape and 2 otherwise, read once when the view is created.
        channelRecycler.setLayoutManager(new GridLayoutManager(requireContext(), isLandscape ? 3 : 2));

        // Horizontal categories list
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // This is a separate callbacks instance. Only the callbacks field is registered for search
        // and compared by identity in onDestroyView.
        categoryAdapter = new CategoryAdapter(requireContext(), categories, new ChannelsCallbacks(this));

        categoriesRecycler.setAdapter(categoryAdapter);


        swipeRefresh.setOnRefreshListener(new ChannelsCallbacks(this));
        // Bound to the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (loaded) {
                            // Back from a playlist's channels returns to the playlist list.
                            loaded = false;
                            categories.clear();
                            categoryAdapter.notifyDataSetChanged();
                            loadChannels(true);
                        } else {
                            // Disabling first lets the dispatcher pass the press to the next
                            // callback or the activity default instead of back into this one;
                            // re-enabling keeps it active for later presses.
                            setEnabled(false);
                            requireActivity().getOnBackPressedDispatcher().onBackPressed();
                            setEnabled(true);
                        }
                    }
                }
        );
        ((MainActivity) requireActivity()).setUniversalSearchListener(callbacks);
        loadChannels(true);
    }

    @Override
    public final void onDestroyView() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) requireActivity();
            // Cleared only when it still refers to this fragment's callbacks, so a listener
            // registered meanwhile by another screen is kept.
            if (activity.universalSearchListener == this.callbacks) {
                activity.universalSearchListener = null;
            }
        }
        super.onDestroyView();
    }


    /**
     * isInitialLoad true shows the shimmer and hides the list and no-data views; false shows the
     * swipe spinner instead. The result arrives later through PlaylistCallback or the
     * ChannelsCallbacks error listener.
     */
    public final void loadChannels(boolean isInitialLoad) {

        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities actNw = cm.getNetworkCapabilities(network);
                if (actNw != null) {
                    // Counts as connected only with both the INTERNET and VALIDATED capabilities,
                    // so a network that has not passed validation, such as one behind a captive
                    // portal, is treated as offline.
                    isConnected = actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
        }

        if (!isConnected) {
            // Both loading indicators stop before the offline dialog, whichever kind of load
            // called this.
            hideShimmer();
            swipeRefresh.setRefreshing(false);

            if (getContext() == null) return;

            final Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.dialog_custom_alert);
            dialog.setCancelable(false);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            View btnOk = dialog.findViewById(R.id.btn_dialog_ok);

            btnOk.setOnClickListener(new ClickHandler2(this, 1, dialog));

            dialog.show();

            return;
        }

        // Checked again on every load, so a refresh or a back-press reload also stops on a
        // non-"SAFE" status.
        String secStatus = AppSecurity.checkStatus(requireContext());

        if (!secStatus.equals("SAFE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle("Security Alert");
            builder.setMessage("App cannot run due to: " + secStatus);
            builder.setCancelable(false);
            builder.setPositiveButton("Exit", new DialogFinishClick(this, 1));
            builder.show();
            return;
        }

        if (isInitialLoad) {
            if (shimmerLayout != null) {
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            }
            channelRecycler.setVisibility(View.GONE);
            if (noDataLayout != null) noDataLayout.setVisibility(View.GONE);
        } else {
            swipeRefresh.setRefreshing(true);
        }

        // getContext() is non-null here, because requireContext() above would already have thrown.
        SharedPreferences prefs = getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // The request URL comes from the "AppPrefs" preferences under "playlists_url", with a
        // fixed fallback when it is unset.
        String url = prefs.getString("playlists_url", "https://error.com");
        Log.d("url", url);
        SecurityHelper helper = new SecurityHelper();
        String password = helper.getAppPassword();

        // A POST with no form fields; the reply goes to a PlaylistCallback built with 5, this
        // fragment and the password, and a failure goes to a new ChannelsCallbacks.
        Request<String> request = new EmptyParamsRequest(
                Request.Method.POST, url,
                new PlaylistCallback(5, this, password),
                new ChannelsCallbacks(this));

        // onDestroy passes this same tag to the queue, so the two strings must stay identical.
        request.setTag("ChannelsFragment");
        MyApp.getInstance().getRequestQueue().add(request);
    }


    /**
     * Does nothing until loaded. Example: with searchQuery "Ne" and selectedCategory "sports", an
     * item named "Sky News" in category "Sports" is kept, since "sky news" contains "ne" and the
     * categories match ignoring case.
     */
    public final void applyFilter() {
        if (!loaded) return;

        ArrayList<ChannelItem> filtered = new ArrayList<>();

        String query = searchQuery.toLowerCase(Locale.getDefault());

        for (ChannelItem item : channelItems) {

            boolean matchesCategory = selectedCategory.equals("ALL") ||
                    selectedCategory.equalsIgnoreCase(item.getCategory());

            // Query and name are both lowercased with the device locale, so the match ignores
            // case.
            boolean matchesSearch = query.isEmpty() ||
                    item.getName().toLowerCase(Locale.getDefault()).contains(query);

            if (matchesCategory && matchesSearch) {
                filtered.add(item);
            }
        }

        // An empty result clears the shown list, hides the grid and shows "Channels Not Found", in
        // the no-data layout when there is one and otherwise as a toast.
        if (filtered.isEmpty()) {
            shownChannels.clear();
            channelAdapter.notifyDataSetChanged();
            channelRecycler.setVisibility(View.GONE);

            if (noDataLayout != null) {
                if (noDataText != null) noDataText.setText("Channels Not Found");
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(requireContext(), "Channels Not Found", Toast.LENGTH_SHORT).show();
            }
        } else {
            showChannels(filtered);
        }
    }

    // Update shownChannels and notify adapter
    public final void showChannels(ArrayList<ChannelItem> list) {

        // The given list is copied in, so the adapter never holds the caller's list.
        shownChannels.clear();
        shownChannels.addAll(list);

        channelAdapter.notifyDataSetChanged();
        channelRecycler.setVisibility(View.VISIBLE);

        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    public final void hideShimmer() {
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // shutdownNow interrupts a running task instead of waiting for it.
        executor.shutdownNow();

        // Cancels the requests tagged "ChannelsFragment", so Volley does not deliver their
        // listeners afterwards.
        if (MyApp.getInstance().getRequestQueue() != null) {
            MyApp.getInstance().getRequestQueue().cancelAll("ChannelsFragment");
        }
    }

    /**
     * Reads the whole body of a GET as text, line by line with "\n" after each, so non-empty
     * results end in a newline. Connect and read each time out after 8000 ms, and the reader uses
     * the platform default charset. getInputStream throws IOException on failure or on an HTTP
     * error status, and the connection is disconnected in every case.
     */
    public static String readUrl(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // An interrupt, for example from ExecutorService.shutdownNow, ends the loop early
                // and returns only the lines read so far.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                json.append(line).append("\n");
            }
        } finally {
            conn.disconnect();
        }
        return json.toString();
    }

}
