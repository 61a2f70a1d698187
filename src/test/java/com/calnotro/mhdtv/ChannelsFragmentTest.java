/*
 * Drives the Categories screen of MainActivity against a fresh stub server for each test. The flow
 * is: open the tab, wait for the two playlist cards, tap one to load its channels, then filter
 * them with chips and the search box or tap a channel. Assertions read the stub's request counts,
 * Robolectric's latest dialog, toast and started intent, and fields of ChannelsFragment such as
 * loaded and shimmerLayout. The static helpers network, cards and tap are shared with the other
 * screen tests, so changing their layout sizes or return order affects those tests too.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import mhdtvstub.StubServer;

/** Issue 5, the Categories screen: playlists from the stub, then a playlist's M3U channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {
    private StubServer stub;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ChannelsFragment fragment;

    @Before
    public void setUp() {
        // Port 0 rather than the fixed default; every URL the tests expect is built from
        // stub.base().
        stub = StubServer.start(0);
        TestSupport.pointAt(RuntimeEnvironment.getApplication(), stub);
        // Each test starts with a validated network; the offline test overrides this before it
        // opens the screen.
        network(true);
    }

    /** A Wi-Fi network with internet, validated or not (ChannelsFragment asks for both). */
    static void network(boolean validated) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are set on the active network, which is the one whose state the screen
        // reads.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    @After
    public void tearDown() {
        // controller stays null in a test that fails before opening the activity, hence the check.
        if (controller != null) controller.close();
        stub.stop();
    }

    private void openCategories() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.nav_categories).performClick();
        // The lambda also stores the fragment in the field, and waiting for getView() ensures its
        // views exist before any test looks them up.
        TestSupport.waitFor("the Categories screen", () ->
                (fragment = (ChannelsFragment) activity.getSupportFragmentManager().findFragmentByTag("ChannelsFragment")) != null
                        && fragment.getView() != null);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.channel_list_recycler_view);
    }

    /** The names on the cards of the grid, read from the cards the RecyclerView laid out. */
    static List<String> cards(RecyclerView rv, int id) {
        // A 20000-pixel-tall exact layout is meant to fit every card, so the children match the
        // adapter's items in order; cards past that height would be missing from the list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        // A hidden list counts as showing no cards, which is how the empty-search case yields an
        // empty list.
        if (rv.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    static void tap(RecyclerView rv, int id, String name) {
        // The index among the laid-out children is also the child to click, because cards() just
        // laid them out in adapter order.
        int i = cards(rv, id).indexOf(name);
        assertTrue(name + " is on screen", i >= 0);
        rv.getChildAt(i).performClick();
    }

    private void waitForPlaylists() {
        // The stub's playlist list has two entries, so a count of two means the load finished.
        TestSupport.waitFor("the playlists", () -> cards(grid(), R.id.channel_name).size() == 2);
    }

    private void openSportsPlaylist() {
        waitForPlaylists();
        tap(grid(), R.id.channel_name, "Sports Channels");
        // loaded is the fragment's own flag for a playlist's channels being shown; back and a
        // failed M3U load both leave it false.
        TestSupport.waitFor("the playlist's channels", () -> fragment.loaded);
    }

    /** What a pull on the list does: the SwipeRefreshLayout calls its refresh listener. */
    private SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is held only in this private field, so reading it by reflection and
        // calling onRefresh runs the screen's handler without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    @Test
    public void showsThePlaylistsFromTheStubAndPullToRefreshLoadsThemAgain() throws Exception {
        openCategories();
        waitForPlaylists();
        assertEquals(Arrays.asList("Sports Channels", "News Channels"), cards(grid(), R.id.channel_name));
        assertEquals(View.GONE, fragment.shimmerLayout.getVisibility());
        assertEquals(1, stub.requestCount("/playlists"));

        SwipeRefreshLayout swipe = pullToRefresh();
        // The helper never calls setRefreshing itself, so this checks that the screen's own
        // handler turns the spinner on.
        assertTrue(swipe.isRefreshing());
        TestSupport.waitFor("the refreshed playlists", () -> !swipe.isRefreshing());
        // One request from opening the screen plus one from the refresh gives two.
        assertEquals(2, stub.requestCount("/playlists"));
        assertEquals(2, cards(grid(), R.id.channel_name).size());
    }

    @Test
    public void offlineShowsTheDialogWhoseButtonRetries() {
        // Internet without validation counts as offline, so the dialog appears and no playlist
        // request is made.
        network(false);
        openCategories();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, stub.requestCount("/playlists"));

        // The network comes back before the button is pressed, so the retry it triggers succeeds.
        network(true);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        waitForPlaylists();
    }

    @Test
    public void aTamperedAppGetsTheSecurityAlertInsteadOfTheScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Setting the debuggable flag on the live ApplicationInfo before the tab opens makes the
        // screen refuse to load, with zero playlist requests.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        activity.findViewById(R.id.nav_categories).performClick();
        TestSupport.waitFor("the security alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App cannot run due to: Debuggable build",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, stub.requestCount("/playlists"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("Exit to close the app", activity::isFinishing);
    }

    @Test
    public void aPlaylistShowsItsChannelsFilteredByChipsAndSearch() {
        openCategories();
        openSportsPlaylist();
        RecyclerView chips = activity.findViewById(R.id.categories_recycler_view);
        // ALL comes first, then the playlist's groups.
        assertEquals(Arrays.asList("ALL", "Sports", "Sports, Live", "Cricket"), cards(chips, R.id.category_name));
        assertEquals(Arrays.asList("Sports One HD", "Sports Two", "Sports Three DASH", "Cricket Cam", "Sports Four Pipe"),
                cards(grid(), R.id.channel_name));
        assertEquals(View.GONE, fragment.shimmerLayout.getVisibility());

        tap(chips, R.id.category_name, "Cricket");
        assertEquals(Arrays.asList("Cricket Cam"), cards(grid(), R.id.channel_name));
        tap(chips, R.id.category_name, "ALL");
        // With the leading and trailing spaces trimmed and case ignored, "sports t" matches
        // "Sports Two" and "Sports Three DASH" but not "Sports One HD" or "Sports Four Pipe".
        search("  sports T ");
        assertEquals(Arrays.asList("Sports Two", "Sports Three DASH"), cards(grid(), R.id.channel_name));
        // The chip and the search combine: only "Sports Three DASH" is in both the Sports group
        // and the search result.
        tap(chips, R.id.category_name, "Sports");
        assertEquals(Arrays.asList("Sports Three DASH"), cards(grid(), R.id.channel_name));
        search("no such channel");
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals("Channels Not Found", ((TextView) activity.findViewById(R.id.tv_no_data)).getText().toString());
    }

    @Test
    public void aServerThatStopsAnsweringGivesTheErrorsOfTheM3uAndOfThePlaylists() throws Exception {
        openCategories();
        waitForPlaylists();
        // With the server stopped after the playlists loaded, the M3U request fails while the
        // playlist cards stay on screen.
        stub.stop();
        tap(grid(), R.id.channel_name, "News Channels");
        TestSupport.waitFor("the M3U error", () -> "Failed to load channels".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fragment.loaded);
        assertEquals(View.GONE, fragment.shimmerLayout.getVisibility());
        assertEquals(Arrays.asList("Sports Channels", "News Channels"), cards(grid(), R.id.channel_name));

        SwipeRefreshLayout swipe = pullToRefresh();
        TestSupport.waitFor("the playlists error", () -> "Error connecting to server".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        // A new stub, so tearDown stops a server this test started rather than the one already
        // stopped.
        stub = StubServer.start(0);
    }

    @Test
    public void backLeavesTheChannelsForThePlaylistsThenLeavesTheApp() {
        openCategories();
        openSportsPlaylist();
        // The first back press leaves the channels: loaded resets, the chips empty and the
        // playlists are requested a second time, while the activity stays open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(fragment.loaded);
        assertEquals(0, cards(activity.findViewById(R.id.categories_recycler_view), R.id.category_name).size());
        waitForPlaylists();
        assertEquals(2, stub.requestCount("/playlists"));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelOpensThePlayerWithItsLinkOrFirstTheAdGate() {
        openCategories();
        openSportsPlaylist();
        String base = stub.base();
        tap(grid(), R.id.channel_name, "Sports Three DASH");
        // getNextStartedActivity removes the intent it returns, so each tap below is read on its
        // own.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // STREAM_LINK is the channel's URL, then a '|' and the extra part the screen appends; for
        // this DASH entry it is the string below exactly.
        assertEquals(base + "/media/dash/manifest.mpd|0123456789abcdef0123456789abcdef:fedcba9876543210fedcba9876543210",
                player.getStringExtra("STREAM_LINK"));
        assertEquals("Sports Three DASH", player.getStringExtra("MATCH_TITLE"));
        tap(grid(), R.id.channel_name, "Cricket Cam");
        // Header values are appended after '|' as name=value pairs joined by '&'.
        assertEquals(base + "/media/clip.mp4|User-Agent=MHDTV-Player/1.0&Referer=" + base + "/&Cookie=session=stub123",
                shadowOf(activity).getNextStartedActivity().getStringExtra("STREAM_LINK"));

        // Once AppPrefs holds a rewardAdUrl, a channel tap opens AdActivity first, with the plain
        // stream URL under the lower-case stream_link extra.
        TestSupport.prefs(activity, "AppPrefs").edit().putString("rewardAdUrl", base + "/ad").commit();
        tap(grid(), R.id.channel_name, "Sports One HD");
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertNotNull(ad);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(base + "/media/hls/index.m3u8", ad.getStringExtra("stream_link"));
    }
}
