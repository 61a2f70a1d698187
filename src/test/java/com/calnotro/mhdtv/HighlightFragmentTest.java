/*
 * Drives the Highlights tab of MainActivity against a stub server. One test loads the list,
 * searches, refreshes and taps the first card to check every extra the player intent carries. The
 * other points the highlight_url preference at three failing sources in turn and checks that each
 * failure shows its own toast and leaves the screen out of its loading state. The static
 * openHighlights, card and pullToRefresh helpers are written for reuse by other tests.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mhdtvstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HighlightFragmentTest {
    private StubServer stub;
    private Context app;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        TestSupport.pointAt(app, stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** MainActivity on the Highlights tab, as the user opens it. */
    static HighlightFragment openHighlights(MainActivity a) {
        // The button id is nav_Highlisht exactly as the layout names it.
        a.findViewById(R.id.nav_Highlisht).performClick();
        TestSupport.waitFor("highlights", () -> a.getSupportFragmentManager().findFragmentByTag("HighlightFragment") != null);
        return (HighlightFragment) a.getSupportFragmentManager().findFragmentByTag("HighlightFragment");
    }

    /** The card at position after a layout pass. */
    static View card(RecyclerView list, int position) {
        // Only positions that fit in the 1080 by 1920 layout get a view holder; for a position
        // past that, findViewHolderForAdapterPosition returns null and the call below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on before the private listener runs, so the test can later wait
        // for it to go off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void highlightsLoadSearchRefreshAndATapPlaysEveryLink() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        HighlightFragment h = openHighlights(a);
        RecyclerView list = h.getView().findViewById(R.id.match_list_recycler_view);
        TestSupport.waitFor("the events", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, h.shimmerView.getVisibility());
        View first = card(list, 0);
        // A card's info line joins the competition and the teams with " | ".
        assertEquals("Premier League | Liverpool VS Manchester City",
                ((TextView) first.findViewById(R.id.match_info)).getText().toString());
        assertEquals("Highlight", ((TextView) first.findViewById(R.id.icon_text)).getText().toString());
        // A time other than N/A shows the event's time was read.
        assertNotEquals("N/A", ((TextView) first.findViewById(R.id.match_time)).getText().toString());

        a.findViewById(R.id.btn_search).performClick();
        ((TextView) a.findViewById(R.id.et_search)).setText("nug");
        // Only one of the three events matches "nug"; closing the search restores all three.
        assertEquals(1, list.getAdapter().getItemCount());
        a.findViewById(R.id.btn_close_search).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        pullToRefresh(h.swipeRefresh);
        // Two highlight requests, the first load plus the refresh, and a spinner that has stopped
        // mean the reload is done.
        TestSupport.waitFor("the reload", () -> stub.requestCount("/highlights") == 2 && !h.swipeRefresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());

        card(list, 0).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The card's title is split into MATCH_TITLE and MATCH_TITLE2, and STREAM_LINK is the
        // first of ALL_LINKS, whose names come in the same order in ALL_NAMES.
        assertEquals("Premier League", player.getStringExtra("MATCH_TITLE"));
        assertEquals("Liverpool VS Manchester City", player.getStringExtra("MATCH_TITLE2"));
        assertEquals(stub.base() + "/media/clip.mp4", player.getStringExtra("STREAM_LINK"));
        assertEquals(Arrays.asList(stub.base() + "/media/clip.mp4", stub.base() + "/media/hls/index.m3u8"),
                player.getStringArrayListExtra("ALL_LINKS"));
        assertEquals(Arrays.asList("Full Highlights", "Goals"), player.getStringArrayListExtra("ALL_NAMES"));
    }

    @Test
    public void aFailedLoadEndsTheLoadingStateWithTheToastOfItsKind() throws Exception {
        String[][] cases = {
                {stub.base() + "/no-such-list", "Server Error!"},          // kind 1: a non-2xx answer
                {"http://127.0.0.1:1/highlights", "Network Error: "},      // kind 0: no connection
                {stub.base() + "/config", "Failed to load data"},          // kind 2: a body that does not decrypt
        };
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        HighlightFragment h = null;
        // One activity serves every case: the first case opens the tab and the later ones refresh
        // it, so each also checks recovery after an earlier failure.
        for (String[] c : cases) {
            TestSupport.prefs(app, "AppPrefs").edit().putString("highlight_url", c[0]).commit();
            // Clearing toasts first means the latest toast can only come from this case's load.
            ShadowToast.reset();
            if (h == null) h = openHighlights(a);
            else pullToRefresh(h.swipeRefresh);
            TestSupport.waitFor(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, h.shimmerView.getVisibility());
            assertEquals(View.VISIBLE, h.matchList.getVisibility());
            assertFalse(h.swipeRefresh.isRefreshing());
            // After a failure the shimmer is hidden, the list is visible but empty and the spinner
            // is off.
            assertEquals(0, h.matchList.getAdapter().getItemCount());
        }
    }
}
