/*
 * Shows a saved list of PlaylistModel entries as a filtered channel grid with a row of group
 * chips. onViewCreated builds both adapters first. It then restores the list from
 * SharedPreferences JSON, derives the chips with rebuildGroups and fills the grid with
 * applyFilters. The grid adapter and the chip adapter hold the very lists shownItems and groups,
 * so those lists are cleared and refilled in place and never replaced. The same FilterCallbacks
 * object goes to the chip adapter and to MainActivity's universal search, and onDestroyView
 * unregisters it from the activity.
 */
package com.calnotro.mhdtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ClickActionListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The "Playlists" screen (tag "Custom_Playlist"): the user's own M3U or MAC-portal playlist as a
 * channel grid with category chips and the universal search. The last loaded playlist is saved and
 * shown again on the next start.
 */
public class CustomPlaylistFragment extends Fragment {
    /**
     * onViewCreated reads and savePlaylist writes the JSON list under this file and key; renaming
     * either loses the list saved under the old name.
     */
    public static final String PREFS = "CustomPlaylistPrefs";
    public static final String KEY_PLAYLIST = "saved_playlist";

    // Every entry of the playlist, and the entries the grid shows after filtering.
    public final ArrayList<PlaylistModel> playlist = new ArrayList<>();
    /**
     * shownItems is handed to ChannelAdapter as its items, so applyFilters must refill this same
     * list object and then notify the adapter.
     */
    public final ArrayList<PlaylistModel> shownItems = new ArrayList<>();
    public final ArrayList<CategoryItem> groups = new ArrayList<>();

    /**
     * applyFilters is the only reader of this filter state, so setting it changes nothing on
     * screen until applyFilters runs; "ALL" matches every entry.
     */
    public String selectedCategory = "ALL";
    public String searchQuery = "";

    public Dialog progressDialog;
    public ChannelAdapter adapter;
    public CategoryAdapter categoryAdapter;
    public TextView emptyText;

    /**
     * onDestroyView compares this by identity, so one instance must serve the fragment for its
     * whole life.
     */
    public final FilterCallbacks callbacks = new FilterCallbacks(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        view.findViewById(R.id.btn_add_playlist).setOnClickListener(new ClickActionListener(7, this));
        emptyText = view.findViewById(R.id.tv_playlist_empty);

        adapter = new ChannelAdapter();
        adapter.context = context;
        adapter.items = shownItems;
        RecyclerView channelRecycler = view.findViewById(R.id.rv_playlist_channels);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The grid has two columns in portrait and three in landscape; the count is fixed when the
        // view is created.
        channelRecycler.setLayoutManager(new GridLayoutManager(context, isLandscape ? 3 : 2));
        channelRecycler.setAdapter(adapter);

        RecyclerView groupRecycler = view.findViewById(R.id.rv_playlist_groups);
        groupRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(context, groups, callbacks);
        groupRecycler.setAdapter(categoryAdapter);

        progressDialog = new Dialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        // The user cannot dismiss it with Back while a load runs; it stays until code dismisses
        // it.
        progressDialog.setCancelable(false);

        // A missing key leaves playlist empty; Gson can return null for a stored JSON null, which
        // the null check below skips.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PLAYLIST, null);
        if (json != null) {
            ArrayList<PlaylistModel> saved = new Gson().fromJson(json, new PlaylistListType().getType());
            if (saved != null) playlist.addAll(saved);
        }
        // Both calls use adapter, categoryAdapter and emptyText, so they must stay after the views
        // and adapters above are set up.
        rebuildGroups();
        applyFilters();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUniversalSearchListener(callbacks);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // The listener is cleared only while it is still this fragment's, so a newer screen
            // that registered its own keeps it.
            if (activity.universalSearchListener == callbacks) {
                activity.universalSearchListener = null;
            }
        }
        // Dismissing here keeps the dialog window from outliving the view.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroyView();
    }

    /** Saves the playlist as JSON so that it is there on the next start. */
    public void savePlaylist() {
        String json = new Gson().toJson(playlist, new PlaylistListType().getType());
        // apply writes in the background; requireContext throws once the fragment is detached, so
        // call this only while it is attached.
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PLAYLIST, json).apply();
    }

    /** "ALL" first, then each group once (ignoring case) in playlist order; selects "ALL". */
    public void rebuildGroups() {
        groups.clear();
        // The ALL chip always sits at index 0, and each new chip's id equals its index. For
        // example, groups Sports, sports, News give ALL 0, Sports 1, News 2, and the first
        // spelling wins.
        groups.add(new CategoryItem(0, "ALL", "ALL", ""));
        HashSet<String> seen = new HashSet<>();
        for (PlaylistModel item : playlist) {
            String group = item.getGroup();
            // Entries with a null group get no chip and appear only under ALL.
            if (group != null && seen.add(group.toLowerCase(Locale.ROOT))) {
                groups.add(new CategoryItem(groups.size(), group, group, ""));
            }
        }
        // Every rebuild resets the selection to ALL, so a caller that rebuilds must run
        // applyFilters afterwards to bring the grid in line.
        selectedCategory = "ALL";
        categoryAdapter.selectedIndex = 0;
        categoryAdapter.notifyDataSetChanged();
    }

    /** Shows the entries of the selected group whose name contains the search text (any case). */
    public void applyFilters() {
        String query = searchQuery.toLowerCase(Locale.getDefault());
        shownItems.clear();
        for (PlaylistModel item : playlist) {
            // A chip matches regardless of case, so selecting Sports also shows entries whose
            // group is sports.
            boolean matchesCategory = selectedCategory.equals("ALL") || selectedCategory.equalsIgnoreCase(item.getGroup());
            boolean matchesSearch = query.isEmpty() || item.getName().toLowerCase(Locale.getDefault()).contains(query);
            if (matchesCategory && matchesSearch) shownItems.add(item);
        }
        adapter.notifyDataSetChanged();
        // The text tells an empty playlist apart from a filter with no matches; it shows only when
        // nothing passes.
        emptyText.setText(playlist.isEmpty()
                ? "No playlist yet. Tap Add Playlist to load an M3U URL or a MAC portal."
                : "Channels Not Found");
        emptyText.setVisibility(shownItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shows a message dialog; safe to call from any thread. */
    public void showMessageOnUi(int iconRes, String title, String message) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // The check runs again inside the runnable because the fragment can detach between
            // posting and running.
            if (!isAdded()) return;
            new AlertDialog.Builder(requireContext())
                    .setIcon(iconRes)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        });
    }
}
