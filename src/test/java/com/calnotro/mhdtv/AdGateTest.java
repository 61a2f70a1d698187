/*
 * Robolectric tests of the reward-ad gate in front of the player, run against a local stub server.
 * The first test taps a highlight and checks the ad screen. It then advances the main looper clock
 * through the countdown and checks the player intent and its extras. Last, it checks that a recent
 * full view skips the ad. The other tests check the five-minute window of AdActivity.shouldShowAd
 * and the direct path on a television.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mhdtvstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    private StubServer stub;
    private Context app;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        TestSupport.pointAt(app, stub);
        // The reward ad URL points at the stub, and the custom tab intent below is expected to
        // open this exact address.
        TestSupport.prefs(app, "AppPrefs").edit().putString("rewardAdUrl", stub.base() + "/ad").commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static Intent next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** Taps the first highlight (Premier League, two links) and returns the screen it opened. */
    private static Intent tapFirstEvent(MainActivity main, RecyclerView list) {
        // Drains intents from earlier starts, so next() returns the one this tap opens.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        HighlightFragmentTest.card(list, 0).performClick();
        return next(main);
    }

    @Test
    public void aTapWatchesTheAdForTenSecondsThenPlaysTheSameLinksAndSkipsTheAdFiveMinutes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = HighlightFragmentTest.openHighlights(main).matchList;
        // The highlight list loads asynchronously, so the test waits until all three events are
        // bound.
        TestSupport.waitFor("the events", () -> list.getAdapter().getItemCount() == 3);

        Intent gate = tapFirstEvent(main, list);
        assertEquals(AdActivity.class.getName(), gate.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, gate).setup().get();
        // The countdown starts at 10 seconds.
        assertEquals("10", ad.countdownText.getText().toString());

        ad.watchAdButton.performClick();
        Intent tab = next(ad);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(stub.base() + "/ad", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The button stays disabled while the ad runs, so the countdown cannot be started twice.
        assertFalse(ad.watchAdButton.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 of the 10 seconds, 6 remain.
        assertEquals("Ad remaining: 6 sec", ad.statusText.getText().toString());
        // No player has started before the countdown ends.
        assertEquals(null, shadowOf(ad).getNextStartedActivity());
        // 4 + 7 = 11 seconds passes the 10-second mark, so the player has started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent player = next(ad);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Premier League", player.getStringExtra("MATCH_TITLE"));
        assertEquals("Liverpool VS Manchester City", player.getStringExtra("MATCH_TITLE2"));
        assertEquals(stub.base() + "/media/clip.mp4", player.getStringExtra("STREAM_LINK"));
        // The player gets every link of the event in order, with names in the same order, and the
        // first link as the one to play.
        assertEquals(Arrays.asList(stub.base() + "/media/clip.mp4", stub.base() + "/media/hls/index.m3u8"),
                player.getStringArrayListExtra("ALL_LINKS"));
        assertEquals(Arrays.asList("Full Highlights", "Goals"), player.getStringArrayListExtra("ALL_NAMES"));
        assertTrue(ad.isFinishing());

        // Within five minutes of the full view, the next tap goes straight to the player.
        assertTrue(TestSupport.prefs(app, "AdControlPrefs").getLong("last_ad_full_view_time", 0) > 0);
        assertEquals(PlayerActivity.class.getName(), tapFirstEvent(main, list).getComponent().getClassName());
    }

    @Test
    public void theAdShowsOnlyWhenMoreThanFiveMinutesPassedSinceTheLastFullView() {
        // With no full view stored yet, the ad is shown.
        assertTrue(AdActivity.shouldShowAd(app));
        for (long ago : new long[] {0, 299_000, 301_000}) {
            TestSupport.prefs(app, "AdControlPrefs").edit()
                    .putLong("last_ad_full_view_time", System.currentTimeMillis() - ago).commit();
            // Only a gap over 300 000 ms shows the ad. 0 and 299 000 give false, and 301 000 gives
            // true.
            assertEquals("a full view " + ago + " ms ago", ago > 300_000, AdActivity.shouldShowAd(app));
        }
    }

    @Test
    public void onATelevisionTheGateGoesStraightToThePlayer() {
        UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // In television UI mode the ad screen starts the player at once, without a countdown.
        shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Intent gate = new Intent(app, AdActivity.class).putExtra("ad_url", stub.base() + "/ad")
                .putExtra("match_title", "Premier League").putExtra("stream_link", stub.base() + "/media/clip.mp4");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, gate).setup().get();
        Intent player = next(ad);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(stub.base() + "/media/clip.mp4", player.getStringExtra("STREAM_LINK"));
        assertEquals("Premier League", player.getStringExtra("MATCH_TITLE"));
        assertTrue(ad.isFinishing());
    }
}
