/*
 * Drives MainActivity's Home screen under Robolectric against a StubServer, covering the match
 * list and its sport chips, the tabs, the card clocks, pull-to-refresh, launching the player, and
 * the error, security and offline paths. setUp starts the stub and points the app at it. Each test
 * then builds a fresh activity through start() and waits in loaded() for the first fetch to
 * finish. Server data is changed between loads through admin(), so a later start() or pullDown()
 * sees the new list. Timed card text is checked by idling the main looper forward instead of
 * sleeping.
 */
package com.calnotro.mhdtv;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import mhdtvstub.StubServer;

/** The Home screen against the stub (a tall screen, so every card and chip is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class HomeFragmentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer stub;
    /**
     * The activity under test. start() closes the previous one before building another, and
     * tearDown closes the last, so at most one MainActivity is alive at a time.
     */
    private ActivityController<MainActivity> c;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        // Done before any activity is built, so that the first fetch made during start() already
        // reaches this stub.
        TestSupport.pointAt(ctx, stub);
        // Granted up front, so start-up skips the notification permission request that
        // MainShellTest checks on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // c stays null in a test that never called start().
        if (c != null) c.close();
        stub.stop();
    }

    /**
     * Builds a fresh MainActivity through setup() and returns the fragment it registers under the
     * tag "HomeFragment". The fragment may still be fetching when this returns, so callers wrap it
     * in loaded() or poll themselves.
     */
    private HomeFragment start() {
        if (c != null) c.close();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        return (HomeFragment) c.get().getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    /**
     * Polls until the fetch is over: shimmer gone, spinner stopped and allMatches non-empty. An
     * empty or failed load never satisfies this, so tests that expect no data poll the spinner
     * instead.
     */
    private static HomeFragment loaded(HomeFragment h) {
        TestSupport.waitFor("matches", () -> h.shimmerLayout.getVisibility() == View.GONE
                && !h.swipeRefreshLayout.isRefreshing() && h.allMatches != null && !h.allMatches.isEmpty());
        return h;
    }

    /**
     * Reads filteredMatches, which holds the tab, chip and search selection in display order, not
     * allMatches.
     */
    private static List<String> ids(HomeFragment h) {
        List<String> out = new ArrayList<>();
        for (MatchItem m : h.filteredMatches) out.add(m.getId());
        return out;
    }

    /**
     * Idling first lets pending adapter updates and layout run. findViewHolderForAdapterPosition
     * returns null for a position that is not laid out, and the tall-screen qualifier on the class
     * keeps every row on screen.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull-down on the list, as a finger does it. */
    private static void pullDown(SwipeRefreshLayout s) throws Exception {
        // The finger goes down at y=50 and moves in 30-pixel steps from 60 to 630, since 60+30*19
        // is the last value not above 650. It lifts at 650, a 600-pixel drag that is long enough
        // to start refreshing, which the assert below checks.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int y = 60; y <= 650; y += 30) s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 650, 0));
        assertTrue(s.isRefreshing());
        // The spinner calls its listener when its animation ends on a drawn frame, which
        // Robolectric does not draw: the test makes that call.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection opens it. If that field were renamed in the library,
        // getDeclaredField would throw and every pull-down test would fail.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /**
     * Opening and closing the input stream sends the request and waits for the reply, so the
     * server change is in place before the next load. An error status from the stub surfaces here
     * as an IOException and fails the test.
     */
    private void admin(String query) throws Exception {
        URLConnection admin = new URL(stub.base() + "/events/match_controller.php?" + query).openConnection();
        admin.setRequestProperty("X-Admin-Pass", "YOUR_PASSWORD");
        admin.getInputStream().close();
    }

    /**
     * RECENT, the default tab, lists five of the six stub matches; match 6 starts tomorrow, as the
     * clock test shows. Chip counts cover all six, so ALL=6 while the list holds 5.
     */
    @Test
    public void matchListLoadsDecryptedAndSortedWithSportChips() {
        HomeFragment h = loaded(start());
        // RECENT: the hot live match, the other live ones (one paused), then the next two hours by start time.
        assertEquals(asList("1", "2", "3", "5", "4"), ids(h));
        // The adapter shows exactly filteredMatches, nothing more.
        assertEquals(5, h.matchListRecycler.getAdapter().getItemCount());
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < h.categoryAdapter.getItemCount(); i++) {
            // Each chip label is its ServerEntry name joined to the count text read from the
            // laid-out chip view.
            chips.add(((ServerEntry) h.categoryAdapter.filteredCategories.get(i)).name + "=" + text(row(h.categoryFilterRecycler, i), R.id.tv_category_count));
        }
        assertEquals(asList("ALL=6", "CRICKET=1", "FOOTBALL=2", "BASKETBALL=1", "TENNIS=1", "OTHERS=1"), chips);
        // Position 5 is OTHERS in the chip list above, and only match 5 falls into it.
        row(h.categoryFilterRecycler, 5).performClick();
        assertEquals(asList("5"), ids(h));
    }

    /**
     * Tab indices as this file uses them: 0 RECENT, 1 keeps just the live matches 1 to 3, 2
     * UPCOMING and 3 ALL.
     */
    @Test
    public void filterTabsAndTheRecentToUpcomingFallback() throws Exception {
        HomeFragment h = loaded(start());
        row(h.eventFilterRecycler, 1).performClick();
        assertEquals(asList("1", "2", "3"), ids(h));
        // Nothing live or starting soon: the first load shows UPCOMING rather than an empty RECENT.
        for (String id : new String[] {"1", "2", "3", "4", "5"}) admin("action=delete&id=" + id);
        // A new activity is needed because the fallback is a first-load rule; only match 6 is left
        // on the server.
        h = loaded(start());
        assertEquals(asList("6"), ids(h));
        // Index 2 is the UPCOMING tab that the fallback selected.
        assertEquals(2, ((FilterAdapter) h.eventFilterRecycler.getAdapter()).selectedIndex);
        // RECENT chosen by hand stays empty: the no-data view.
        row(h.eventFilterRecycler, 0).performClick();
        assertEquals(View.VISIBLE, h.noDataLayout.getVisibility());
        assertEquals(View.GONE, h.matchListRecycler.getVisibility());
    }

    /**
     * Match 5 is deleted on the server before the pull. Its absence, plus exactly one more
     * /matches request, shows that the list really came from a new fetch.
     */
    @Test
    public void pullToRefreshShowsShimmerThenTheNewList() throws Exception {
        HomeFragment h = loaded(start());
        admin("action=delete&id=5");
        int before = stub.requestCount("/matches");
        pullDown(h.swipeRefreshLayout);
        // While the request runs, the shimmer stands in for the list.
        assertEquals(View.VISIBLE, h.shimmerLayout.getVisibility());
        assertEquals(View.GONE, h.matchListRecycler.getVisibility());
        loaded(h);
        assertEquals(before + 1, stub.requestCount("/matches"));
        assertEquals(asList("1", "2", "3", "4"), ids(h));
        assertEquals(View.VISIBLE, h.matchListRecycler.getVisibility());
    }

    /**
     * Adds match 7 as Golf with status Soon and a start five minutes in the past, formatted in
     * StubServer.DHAKA with StubServer.TIME and URL-encoded for the query.
     */
    @Test
    public void autoRefreshPromotesAStartedMatchToLive() throws Exception {
        String start = ZonedDateTime.now(StubServer.DHAKA).minusMinutes(5).format(StubServer.TIME);
        admin("action=add&category=Golf&event_name=Open&team1_name=Woods&team2_name=Els&status=Soon&start_time="
                + URLEncoder.encode(start, "UTF-8"));
        HomeFragment h = loaded(start());
        // Sent as UPCOMING with a past start: promoted, so RECENT lists it as live.
        int at = ids(h).indexOf("7");
        // Promotion sets both fields. If 7 is missing from RECENT, indexOf gives -1 and get
        // throws.
        assertEquals("ONGOING", h.filteredMatches.get(at).getState());
        assertEquals("LIVE", h.filteredMatches.get(at).getStatus());
        View card = row(h.matchListRecycler, at);
        assertEquals(View.VISIBLE, card.findViewById(R.id.statuslive).getVisibility());
        // The elapsed clock reads about five minutes. The pattern takes 04 or 05 to absorb
        // rounding and test timing.
        assertTrue(text(card, R.id.match_time).matches("0[45]:\\d\\d"));
        // A refresh that brings new links with a changed status: a tap plays the new link.
        String link = stub.base() + "/media/clip.mp4";
        // manual_link_1 is the first link, so after the refresh the card's tap must carry this
        // stub-served clip.
        admin("action=edit_links&id=7&manual_link_1=" + URLEncoder.encode(link, "UTF-8"));
        pullDown(h.swipeRefreshLayout);
        loaded(h);
        row(h.matchListRecycler, ids(h).indexOf("7")).performClick();
        // No reward ad URL is set in this test, so the tap opens the player directly with the new
        // link as STREAM_LINK.
        assertEquals(link, shadowOf(c.get()).getNextStartedActivity().getStringExtra("STREAM_LINK"));
    }

    /**
     * On ALL the order is 1,2,3,5,4,6. Position 0 is the hot football match 1, position 3 is match
     * 5 counting down from about 30 minutes, and position 5 is match 6, which starts tomorrow.
     */
    @Test
    public void cardsShowCountdownElapsedClockAndStartTime() {
        HomeFragment h = loaded(start());
        row(h.eventFilterRecycler, 3).performClick();
        assertEquals(asList("1", "2", "3", "5", "4", "6"), ids(h));
        View live = row(h.matchListRecycler, 0);
        assertEquals("Football", text(live, R.id.icon_text));
        assertEquals("Premier League", text(live, R.id.match_info));
        assertEquals("Chelsea", text(live, R.id.team2_name));
        assertEquals(View.VISIBLE, live.findViewById(R.id.hot_tag).getVisibility());
        // About 35 minutes since kick-off, with one minute either side for timing.
        assertTrue(text(live, R.id.match_time).matches("3[456]:\\d\\d"));
        View soon = row(h.matchListRecycler, 3);
        String count = text(soon, R.id.match_time);
        // A countdown card shows "START IN", a newline, then mm:ss with 29 or 30 minutes left.
        assertTrue(count, count.matches("START IN\n(29|30):\\d\\d"));
        // The countdown moves with the idled main looper, so after 60 s it should be about a
        // minute lower. For example, 29:40 before and 28:40 after gives gone = 60; 59 to 62 allows
        // for tick edges.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        int gone = seconds(count) - seconds(text(soon, R.id.match_time));
        assertTrue("" + gone, gone >= 59 && gone <= 62);
        String later = text(row(h.matchListRecycler, 5), R.id.match_time);
        // A start outside the countdown window shows MainActivity.formatStartTime of the start
        // time instead of a clock.
        assertEquals(MainActivity.formatStartTime(h.filteredMatches.get(5).getStartTime()), later);
        assertTrue(later.startsWith("Tomorrow\n"));
    }

    /**
     * After match 2 is removed, the rebinding for ALL reuses its live card for match 6. That card
     * must show only match 6's start time, not a clock left over from match 2.
     */
    @Test
    public void aReusedCardShowsOnlyItsOwnMatchTime() throws Exception {
        HomeFragment h = loaded(start());
        // The live match 2 leaves the list; its card is then reused for match 6 on the ALL tab.
        admin("action=delete&id=2");
        pullDown(h.swipeRefreshLayout);
        loaded(h);
        // One second of idling lets the old card's clock tick at least once before the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(h.eventFilterRecycler, 3).performClick();
        // Three more seconds give any clock still tied to the reused card several chances to
        // overwrite its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(asList("1", "3", "5", "4", "6"), ids(h));
        // Position 4 in 1,3,5,4,6 is match 6.
        assertEquals(MainActivity.formatStartTime(h.filteredMatches.get(4).getStartTime()), text(row(h.matchListRecycler, 4), R.id.match_time));
    }

    /**
     * Match 3 is paused at 50 or 51 minutes. After 60 s of idling its text is unchanged, so a
     * paused card gets no ticking updates.
     */
    @Test
    public void aPausedCardShowsItsOwnStandingClock() {
        HomeFragment h = loaded(start());
        View paused = row(h.matchListRecycler, ids(h).indexOf("3"));
        assertEquals("PAUSED", text(paused, R.id.match_status));
        String clock = text(paused, R.id.match_time);
        assertTrue(clock, clock.matches("5[01]:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(clock, text(paused, R.id.match_time));
    }

    /**
     * Parses the mm:ss after the first newline. For example, "START IN\n29:40" gives 29*60+40 =
     * 1780. With no newline, indexOf returns -1 and the whole string is parsed.
     */
    private static int seconds(String countdown) {
        String[] mmss = countdown.substring(countdown.indexOf('\n') + 1).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /**
     * With no rewardAdUrl set, a tap opens PlayerActivity with the title, the first link as
     * STREAM_LINK, and every link and name in two index-aligned lists. Once rewardAdUrl is set, a
     * tap opens AdActivity instead, with the ad URL and the match data under lower-case keys.
     */
    @Test
    public void tappingAMatchOpensThePlayerWithAllLinksOrTheAdGate() {
        HomeFragment h = loaded(start());
        row(h.matchListRecycler, 0).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Premier League", i.getStringExtra("MATCH_TITLE"));
        String b = stub.base();
        assertEquals(b + "/media/hls/index.m3u8", i.getStringExtra("STREAM_LINK"));
        // Match 1 has three links, HLS, DASH and a fetch.php one, named HD, DASH and Server 3 in
        // the same order.
        assertEquals(asList(b + "/media/hls/index.m3u8", b + "/media/dash/manifest.mpd", b + "/fetch.php?name=sports1"),
                i.getStringArrayListExtra("ALL_LINKS"));
        assertEquals(asList("HD", "DASH", "Server 3"), i.getStringArrayListExtra("ALL_NAMES"));
        // commit() writes synchronously, so the very next click already reads the ad URL.
        TestSupport.prefs(ctx, "AppPrefs").edit().putString("rewardAdUrl", b + "/ad").commit();
        row(h.matchListRecycler, 1).performClick();
        i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(b + "/ad", i.getStringExtra("ad_url"));
        assertEquals("Bangladesh VS India", i.getStringExtra("match_title2"));
        // Match 2 carries two links.
        assertEquals(2, i.getStringArrayListExtra("all_links").size());
    }

    @Test
    public void securityAlertOnRefreshStopsTheRequest() throws Exception {
        HomeFragment h = loaded(start());
        int before = stub.requestCount("/matches");
        // Set after the first load succeeded, so only the refresh meets the check.
        ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        pullDown(h.swipeRefreshLayout);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App cannot run due to: Debuggable build", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The fetch would run off the main thread, so this wait gives any such request time to
        // reach the stub before the count is compared.
        Thread.sleep(300);
        assertEquals(before, stub.requestCount("/matches"));
        // The positive button finishes the activity; idling runs that step.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
    }

    /**
     * With the stub stopped, a refresh fails with a "Connection Error" toast and keeps the five
     * matches already shown. A new activity with nothing loaded shows the no-data view instead.
     */
    @Test
    public void aFailedRequestRestoresTheListOrTheNoDataView() throws Exception {
        HomeFragment h = loaded(start());
        stub.stop();
        pullDown(h.swipeRefreshLayout);
        // loaded() cannot mark a failure, so the end of the spinner is the signal.
        TestSupport.waitFor("error", () -> !h.swipeRefreshLayout.isRefreshing());
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, h.matchListRecycler.getVisibility());
        assertEquals(5, h.matchListRecycler.getAdapter().getItemCount());
        assertEquals(View.GONE, h.shimmerLayout.getVisibility());
        // start() closes the old activity; with the stub still stopped, this first load fails.
        HomeFragment empty = start();
        TestSupport.waitFor("error", () -> !empty.swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, empty.noDataLayout.getVisibility());
        assertEquals(View.GONE, empty.matchListRecycler.getVisibility());
    }

    /**
     * Empty NetworkCapabilities on the active network make the app see no connection. start() then
     * shows no data and offline dialogs.
     */
    @Test
    public void offlineDialogRetriesAndLoadsTheMatches() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        HomeFragment h = start();
        assertEquals(View.VISIBLE, h.noDataLayout.getVisibility());
        Dialog home = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View b = d.findViewById(R.id.btn_dialog_ok);
            // More than one dialog can be showing, so the one whose retry listener is owned by
            // this fragment is picked. If none matches, home stays null and the click below
            // throws.
            if (b != null && ((ConnectionCheckClick) shadowOf(b).getOnClickListener()).owner == h) home = d;
        }
        // Connectivity comes back before the retry, so the check passes.
        TestSupport.online(ctx);
        home.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("Verifying connection...", text(home.getWindow().getDecorView(), R.id.dialog_message));
        // After 1.5 s of idling the check is done, the dialog is closed and the match load goes
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(home.isShowing());
        assertEquals(5, ids(loaded(h)).size());
        assertEquals(View.GONE, h.noDataLayout.getVisibility());
    }
}
