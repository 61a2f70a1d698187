/*
 * Tests, under Robolectric, the rules Home applies to a match list: tab and search filtering,
 * sport chips with their counts, promotion of started matches to live, MatchComparator ordering,
 * and start-time and countdown text. setUp builds MainActivity with the device offline and takes
 * HomeFragment by its tag. Each test then fills allMatches by hand and drives the fragment's
 * methods directly. dhaka and m build matches whose start times are relative to now, written in
 * the stub server's zone and format. filter runs a tab and returns the ids in their final order,
 * so every expected list also checks the sorting.
 */
package com.calnotro.mhdtv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mhdtvstub.StubServer;

/** The rules under the Home screen: filters, chips, live promotion, sorting, time formatting. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {
    private ActivityController<MainActivity> c;
    private HomeFragment h;

    /** Home offline, so nothing is fetched: the rules run on the matches a test gives it. */
    @Before
    public void setUp() {
        // Giving the active network an empty capability set makes the app see no connection.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        c = Robolectric.buildActivity(MainActivity.class).setup();
        h = (HomeFragment) c.get().getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Set after setup, before any test adds matches to allMatches.
        h.initialLoad = false;
    }

    @After
    public void tearDown() {
        c.close();
    }

    /**
     * Gives a start time as the server would send it. For example, dhaka(-60) is one hour ago, in
     * StubServer.DHAKA, formatted with StubServer.TIME.
     */
    private static String dhaka(long minutesFromNow) {
        return ZonedDateTime.now(StubServer.DHAKA).plusMinutes(minutesFromNow).format(StubServer.TIME);
    }

    /**
     * Team names come out as "Team<id>A" and "Team<id>B", so a search can hit exactly one match. A
     * null start stands for an unknown time.
     */
    private static MatchItem m(String id, String category, String status, String state, int active, String start) {
        return new MatchItem(id, category, "Match " + id, "Team" + id + "A", null, "Team" + id + "B", null, start, status, state, "auto", active, null);
    }

    /**
     * Returns the ids in the order filterMatches left in filteredMatches, so the assertions also
     * pin the sort order.
     */
    private List<String> filter(String tab) {
        h.filterMatches(tab);
        List<String> out = new ArrayList<>();
        for (MatchItem x : h.filteredMatches) out.add(x.getId());
        return out;
    }

    @Test
    public void tabsSearchAndSportFilters() {
        h.allMatches.addAll(asList(
                m("1", "Cricket", "Day 3", "ONGOING", 1, dhaka(-300)),
                m("2", "Football", "2 - 1", "LIVE", 2, dhaka(-60)),
                m("3", "Tennis", "", "UPCOMING", 1, dhaka(60)),
                m("4", "Golf", "", "TIMED", 1, dhaka(180)),
                m("5", "Rugby", "", "UPCOMING", 1, dhaka(-1)),
                m("6", "Kabaddi", "PAUSED", "PAUSED", 1, dhaka(-30))));
        // Match 2 (a score) comes before match 1 (ONGOING, "Day 3"). Paused match 6 and the
        // not-started matches stay off LIVE.
        assertEquals(asList("2", "1"), filter("LIVE"));
        // RECENT adds match 3, which starts in 60 minutes. It leaves out match 4 (180 minutes),
        // match 5 (one minute past) and paused match 6.
        assertEquals(asList("2", "1", "3"), filter("RECENT"));
        // UPCOMING holds 2, 5, 3 and 4 in this order. Ongoing match 1 and paused match 6 are
        // absent.
        assertEquals(asList("2", "5", "3", "4"), filter("UPCOMING"));
        // The lower-case query still finds "Team3B", so the search ignores case and also looks at
        // the second team.
        h.searchQuery = "team3b";
        assertEquals(asList("3"), filter("ALL"));
        h.searchQuery = "";
        // Of these six sports, only Kabaddi falls into OTHERS.
        h.selectedCategory = "OTHERS";
        assertEquals(asList("6"), filter("ALL"));
    }

    @Test
    public void chipCountsAndOthers() {
        h.allMatches.addAll(asList(m("1", "American Football", "", "UPCOMING", 1, null),
                m("2", "mma event", "", "UPCOMING", 1, null), m("3", "Kabaddi", "", "UPCOMING", 1, null),
                m("4", null, "", "UPCOMING", 1, null), m("5", "  ", "", "UPCOMING", 1, null),
                m("6", "Table Tennis", "", "UPCOMING", 1, null), m("7", "Tennis", "", "UPCOMING", 1, null)));
        // Expected chips: ALL counts all 7. "American Football" counts as FOOTBALL and "mma event"
        // as MMA. Kabaddi, the null category and the blank category make OTHERS=3. "Table Tennis"
        // is its own chip, apart from TENNIS.
        h.updateCategoryCounts();
        List<String> chips = new ArrayList<>();
        // The adapter's list holds ServerEntry objects, so each one is cast to read its name and
        // count.
        for (Object o : h.categoryAdapter.filteredCategories) chips.add(((ServerEntry) o).name + "=" + ((ServerEntry) o).count);
        assertEquals(asList("ALL=7", "FOOTBALL=1", "TENNIS=1", "MMA=1", "TABLE TENNIS=1", "OTHERS=3"), chips);
        h.selectedCategory = "TENNIS";
        // The TENNIS chip matches "Tennis" only, not "Table Tennis".
        assertEquals(asList("7"), filter("ALL"));
    }

    @Test
    public void liveStatesArePromotedNeverDemoted() {
        h.allMatches.addAll(asList(
                m("1", "Golf", "", "UPCOMING", 1, dhaka(-5)),
                m("2", "Football", "2 - 1", "TIMED", 1, dhaka(60)),
                m("3", "Cricket", "Over 12", "UPCOMING", 1, dhaka(60)),
                m("4", "Tennis", "paused", "TIMED", 1, dhaka(60)),
                m("5", "Rugby", "", "LIVE", 1, dhaka(-5)),
                m("6", "Darts", "", "UPCOMING", 1, null)));
        // Any digit reads as live on the tabs; only a score promotes.
        assertEquals(asList("2", "3"), filter("LIVE"));
        // Expected results: match 1 (start 5 minutes past) and match 2 (score "2 - 1") become
        // ONGOING/LIVE. "Over 12" stays UPCOMING. "paused" gives PAUSED. Match 5 keeps LIVE, and
        // match 6, with no start time, stays UPCOMING.
        HomeFragment.updateLiveStates(h);
        List<String> states = new ArrayList<>();
        List<String> live = new ArrayList<>();
        for (MatchItem x : h.allMatches) states.add(x.getState() + "/" + x.getStatus());
        // filteredMatches is read without calling filter, so its contents come from the refilter
        // that updateLiveStates triggers.
        for (MatchItem x : h.filteredMatches) live.add(x.getId());
        assertEquals(asList("ONGOING/LIVE", "ONGOING/LIVE", "UPCOMING/Over 12", "PAUSED/paused", "LIVE/", "UPCOMING/"), states);
        // The UI task filtered again: the promoted matches are on the LIVE tab.
        assertEquals(asList("1", "2", "3"), live);
    }

    @Test
    public void sortPutsHotLiveFirstAndUnknownTimesLast() {
        // "none" has no start time and "bad" has one that does not parse. Both must sort after
        // every dated match.
        List<MatchItem> list = new ArrayList<>(asList(
                m("late", "", "", "UPCOMING", 1, dhaka(90)), m("none", "", "", "UPCOMING", 1, null),
                m("live", "", "LIVE", "LIVE", 1, dhaka(-10)), m("bad", "", "", "UPCOMING", 1, "soon"),
                m("hot", "", "1 - 0", "LIVE", 2, dhaka(-20)), m("early", "", "", "UPCOMING", 1, dhaka(30))));
        Collections.sort(list, new MatchComparator());
        List<String> order = new ArrayList<>();
        for (MatchItem x : list) order.add(x.getId());
        // Only the first four places are fixed. The relative order of "none" and "bad" is left
        // open.
        assertEquals(asList("hot", "live", "early", "late"), order.subList(0, 4));
        // A long mixed list keeps the comparator's contract (no IllegalArgumentException).
        List<MatchItem> many = new ArrayList<>();
        // Mixes null starts (every third i), LIVE status (every seventh), active 2 (every
        // eleventh) and starts spread from -250 to +249 minutes. For example, i=1 gives 37-250 =
        // -213 minutes.
        for (int i = 0; i < 200; i++) many.add(m("" + i, "", i % 7 == 0 ? "LIVE" : "", "UPCOMING", i % 11 == 0 ? 2 : 1, i % 3 == 0 ? null : dhaka((i * 37) % 500 - 250)));
        Collections.sort(many, new MatchComparator());
    }

    @Test
    public void startTimesFormatInTheDeviceZone() {
        // The default zone and locale are process-wide, so they are saved here and restored in
        // finally for the other tests.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            Locale.setDefault(Locale.US);
            assertEquals("TBD", MainActivity.formatStartTime(null));
            assertEquals("TBD", MainActivity.formatStartTime(""));
            assertEquals("N/A", MainActivity.formatStartTime("tonight"));
            // The server time is six hours ahead of UTC, so 10:00 there prints as 04:00 AM in the
            // UTC device zone. A date that is not today or tomorrow uses the "dd MMM, hh:mm a"
            // form.
            assertEquals("02 Jan, 04:00 AM", MainActivity.formatStartTime("2030-01-02 10:00:00"));
            // Today's noon in UTC, sent in server time, must read back as noon in the device zone
            // under the "Today" label.
            ZonedDateTime noon = ZonedDateTime.now(ZoneOffset.UTC).withHour(12).withMinute(0).withSecond(0);
            assertEquals("Today\n12:00 PM", MainActivity.formatStartTime(noon.withZoneSameInstant(StubServer.DHAKA).format(StubServer.TIME)));
            assertEquals("Tomorrow\n12:00 PM", MainActivity.formatStartTime(noon.plusDays(1).withZoneSameInstant(StubServer.DHAKA).format(StubServer.TIME)));
            TextView t = new TextView(RuntimeEnvironment.getApplication());
            // 3599000 ms is 59 min 59 s, which shows as minutes and seconds under "START IN".
            MatchAdapter2.showStartCountdown(t, 3599000);
            assertEquals("START IN\n59:59", t.getText().toString());
            // 3725000 ms is 1 h 2 min 5 s. The shorter 125000 ms (2 min 5 s) below drops the hours
            // field.
            MatchAdapter2.showElapsedTime(t, 3725000);
            assertEquals("01:02:05", t.getText().toString());
            MatchAdapter2.showElapsedTime(t, 125000);
            assertEquals("02:05", t.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
