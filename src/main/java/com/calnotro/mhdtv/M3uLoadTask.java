/*
 * Runnable with two roles chosen by kind. Kind 0 does blocking network I/O, so on Android it must
 * run off the UI thread. It downloads an M3U playlist over HTTP and pairs each #EXTINF header with
 * the following http line to build PlaylistModel entries. It then posts the list to the fragment's
 * UI thread through TaskRunnable with code 7. On any exception it instead posts a new M3uLoadTask
 * of kind 1, which dismisses the progress dialog and shows the error text; both posts are skipped
 * when the fragment has no activity.
 */
package com.calnotro.mhdtv;

import android.util.Log;

import app.dispatch.TaskRunnable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class M3uLoadTask implements Runnable {

    // Kind 0 downloads and parses the playlist at url; any other kind shows url as an error message.
    public final int kind;
    /**
     * Fragment whose activity receives the posted results and whose progress dialog is dismissed
     * in the error branch.
     */
    public final CustomPlaylistFragment owner;
    public final String url;

    public M3uLoadTask(CustomPlaylistFragment fragment, String url, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CustomPlaylistFragment owner = this.owner;
                String url = this.url;
                try {
                    URL url2 = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                    HttpURLConnection conn = connection;
                    // Request headers have to be set before getInputStream opens the connection.
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG270 stbapp ver: 4 rev: 1812 Safari/533.3");
                    // Only the connect phase is limited to 15 seconds; no read timeout is set, so
                    // a stalled stream blocks until it ends or fails.
                    conn.setConnectTimeout(15000);

                    try {
                        // try-with-resources closes the reader before the finally block
                        // disconnects the connection.
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                            BufferedReader br = reader;
                            List<PlaylistModel> list = new ArrayList<>();

                            // Values parsed from the latest #EXTINF line are held here until the
                            // next http line consumes them.
                            String currentName = "";
                            String currentLogo = "";
                            String currentGroup = "";

                            while (true) {
                                String line = br.readLine();
                                if (line != null) {
                                    line = line.trim();

                                    if (line.startsWith("#EXTINF:")) {
                                        // Each entry starts with fresh values, even after a skipped non-http URL.
                                        currentName = ""; currentLogo = ""; currentGroup = "";
                                        if (line.contains(",")) {
                                            // The name is the text after the last comma, for
                                            // example #EXTINF:-1 tvg-logo="a.png",News 24 yields
                                            // News 24.
                                            currentName = line.substring(line.lastIndexOf(",") + 1).trim();
                                        }

                                        // Extract Logo URL
                                        if (line.contains("tvg-logo=\"")) {
                                            // 10 is the length of tvg-logo=" so startIdx lands on
                                            // the value's first character. A missing closing quote
                                            // (endIdx -1) or an empty value (endIdx equal to
                                            // startIdx) leaves the logo empty.
                                            int startIdx = line.indexOf("tvg-logo=\"") + 10;
                                            int endIdx = line.indexOf("\"", startIdx);
                                            if (endIdx > startIdx) {
                                                currentLogo = line.substring(startIdx, endIdx);
                                            }
                                        }

                                        // Extract Group Name from #EXTINF
                                        if (line.contains("group-title=\"")) {
                                            // 13 is the length of group-title=" and the same
                                            // bounds check as for the logo applies.
                                            int startIdx = line.indexOf("group-title=\"") + 13;
                                            int endIdx = line.indexOf("\"", startIdx);
                                            if (endIdx > startIdx) {
                                                currentGroup = line.substring(startIdx, endIdx);
                                            }
                                        }

                                    } else if (line.startsWith("http")) {
                                        // Reached for lines starting with http, which includes
                                        // https; other lines such as #EXTM3U or blanks are
                                        // ignored. A URL with no preceding #EXTINF gets the
                                        // default name Channel.
                                        if (currentName.isEmpty()) currentName = "Channel";

                                        // Fallback safely if group-title is missing
                                        if (currentGroup.isEmpty()) currentGroup = "Uncategorized";

                                        // Pass the group to the model
                                        list.add(new PlaylistModel(currentName, line, currentLogo, currentGroup));

                                        // Each entry starts with fresh values
                                        currentName = "";
                                        // Clearing these after each URL stops a later URL without
                                        // its own #EXTINF from reusing this channel's name, logo
                                        // or group.
                                        currentLogo = "";
                                        currentGroup = "";
                                    }
                                } else {
                                    break; // End of file reached
                                }
                            }

                            // The fragment may have been detached during the download; with no
                            // activity the parsed list is dropped.
                            if (owner.getActivity() != null) {
                                // TaskRunnable with code 7 hands the list to the fragment on the
                                // UI thread.
                                owner.getActivity().runOnUiThread(new TaskRunnable(owner, 7, list));
                            }
                        }
                    } finally {
                        // Runs even when reading throws, so the connection is released before the
                        // catch posts the error.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // The same fixed text is shown for every exception, whatever its cause; the
                    // exception message goes only to the log.
                    String displayError = "M3U Failed: File too large or connection error";
                    Log.e("STALKER_DEBUG", "M3U Error: " + e.getMessage());
                    if (owner.getActivity() != null) {
                        // Kind 1 reuses this class to run the default branch on the UI thread,
                        // with displayError carried in url.
                        owner.getActivity().runOnUiThread(new M3uLoadTask(owner, displayError, 1));
                    }
                }
                return;
            default:
                CustomPlaylistFragment fragment = this.owner;
                // progressDialog is dereferenced without a check, so it must already be set when
                // an error is posted.
                fragment.progressDialog.dismiss();
                fragment.showMessageOnUi(android.R.drawable.ic_dialog_alert, "Connection Error", this.url);
                return;
        }
    }
}
