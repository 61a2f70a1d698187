/*
 * Tests PlayerActivity under Robolectric, playing from a StubServer started for each test and,
 * where a test needs it, from a local Capture server that records every request. player builds the
 * intent extras that the screens write (STREAM_LINK, MATCH_TITLE, ALL_LINKS, ALL_NAMES), and start
 * brings the activity fully up. until advances the main looper in 10 ms steps while sleeping real
 * time, so the media3 player's own threads can load; advance moves only the fake clock, for timers
 * such as the 25 s link watchdog. Which link actually played is proved by stub request counts, the
 * current MediaItem and currentIndex.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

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

import app.dispatch.TaskRunnable;
import mhdtvstub.StubServer;

/** Playing a stream: PlayerActivity started with the extras the screens write, playing from the stub. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Paths the stub serves: an HLS playlist, a DASH manifest and a plain MP4 file.
     */
    private static final String HLS = "/media/hls/index.m3u8", DASH = "/media/dash/manifest.mpd", MP4 = "/media/clip.mp4";
    private StubServer stub;
    private Context app;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Done before any activity is built, so every screen in the test reads from this stub.
        TestSupport.pointAt(app, stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void chooserPlaysHlsDashClearKeyDashAndMp4AndMarksTheLink() {
        // A "|kid:key" suffix on a link asks for ClearKey DRM. The suffix is removed from the URL
        // that is played.
        String kidKey = "0123456789abcdef0123456789abcdef:fedcba9876543210fedcba9876543210";
        ArrayList<String> links = list(url(HLS), url(DASH), url(DASH) + "|" + kidKey, url(MP4));
        try (ActivityController<PlayerActivity> c = start(player(links.get(0), links, list("HD", "DASH", "DRM", "MP4")))) {
            PlayerActivity a = c.get();
            // Waits for the first segment request and a ready player, not just the playlist, so
            // the stream really played.
            until("the HLS stream ready", () -> stub.requestCount("/media/hls/seg0.ts") == 1 && ready(a));
            assertEquals(MimeTypes.APPLICATION_M3U8, item(a).mimeType);
            assertEquals(View.GONE, a.loadingIndicator.getVisibility());
            RecyclerView rv = a.playerView.findViewById(R.id.rv_stream_links);
            assertEquals(4, rv.getAdapter().getItemCount());
            // Only the playing row gets the highlight colour.
            assertMarked(a, rv, 0);

            clickRow(a, rv, 1);
            until("the DASH manifest", () -> stub.requestCount(DASH) == 1 && ready(a));
            assertEquals(MimeTypes.APPLICATION_MPD, item(a).mimeType);
            assertNull(item(a).drmConfiguration);

            // The same manifest again, now with keys: the request count rises to 2 and the item
            // carries a ClearKey scheme.
            clickRow(a, rv, 2);
            until("the ClearKey DASH manifest", () -> stub.requestCount(DASH) == 2 && ready(a));
            assertEquals(url(DASH), item(a).uri.toString());
            assertEquals(C.CLEARKEY_UUID, item(a).drmConfiguration.scheme);

            clickRow(a, rv, 3);
            until("the MP4 clip", () -> stub.requestCount(MP4) == 1 && ready(a));
            // An MP4 link gets no explicit MIME type, so the player detects the format itself.
            assertNull(item(a).mimeType);
            assertEquals(3, a.currentIndex);
            assertMarked(a, rv, 3);
        }
    }

    @Test
    public void linkHeadersReachTheServerAndAFailingLinkIsRetriedOnceThenTheNextPlays() throws Exception {
        try (Capture cap = new Capture()) {
            // Text after "|" is parsed as query-style header pairs with URL-decoding. "Dash%2F1.0"
            // reaches the server as "Dash/1.0", and "Cookie=s=1" keeps its inner "=".
            ArrayList<String> links = list(cap.url("/a.mpd") + "|User-Agent=Dash%2F1.0&Referer=http://127.0.0.1/d",
                    cap.url("/b.m3u8") + "|User-Agent=Hls/2.0&Referer=http://127.0.0.1/h", cap.url("/c.mp4") + "|Cookie=s=1");
            try (ActivityController<PlayerActivity> c = start(player(links.get(0), links, list("A", "B", "C")))) {
                // Capture answers "not media" to every request, so each link fails. Seven requests
                // show each link tried twice (one retry), then a wrap back to the first link.
                until("every link tried and the first again", () -> cap.paths.size() >= 7);
                assertEquals(list("/a.mpd", "/a.mpd", "/b.m3u8", "/b.m3u8", "/c.mp4", "/c.mp4", "/a.mpd"), new ArrayList<>(cap.paths).subList(0, 7));
                assertEquals("Dash/1.0", cap.header(0, "User-Agent"));
                assertEquals("http://127.0.0.1/d", cap.header(0, "Referer"));
                assertEquals("Hls/2.0", cap.header(2, "User-Agent"));
                assertEquals("http://127.0.0.1/h", cap.header(2, "Referer"));
                // The third link sets no User-Agent, so the app's default is sent.
                assertTrue(cap.header(4, "User-Agent").startsWith("SportStreamApp/"));
                assertEquals("s=1", cap.header(4, "Cookie"));
            }
        }
    }

    @Test
    public void after25sWithoutPlaybackTheNextLinkPlaysWrappingAround() throws Exception {
        try (Capture cap = new Capture()) {
            ArrayList<String> links = list(url(HLS), cap.url("/hang.m3u8"));
            // Playback starts on index 1, the "hang" link, which gets no reply until Capture
            // closes.
            try (ActivityController<PlayerActivity> c = start(player(links.get(1), links, list("HD", "Slow")))) {
                PlayerActivity a = c.get();
                until("the slow link requested", () -> cap.paths.size() == 1);
                assertEquals(View.VISIBLE, a.loadingIndicator.getVisibility());
                // At 24 s the watchdog has not fired. By 26 s it has moved on and wrapped from the
                // last link to index 0, and the chooser selection moved with it.
                advance(24000);
                assertEquals(1, a.currentIndex);
                advance(2000);
                assertEquals(0, a.currentIndex);
                assertEquals(0, a.streamLinkAdapter.selectedIndex);
                until("the first link ready", () -> ready(a));
                assertEquals(View.GONE, a.loadingIndicator.getVisibility());
                // Once playback is ready, 30 more seconds cause no switch and no second HLS
                // request, so the watchdog stops after a successful start.
                advance(30000);
                assertEquals(0, a.currentIndex);
                assertEquals(1, stub.requestCount(HLS));
            }
        }
    }

    @Test
    public void matchCardOpensThePlayerWithItsLinksAndFetchPhpResolves() {
        Intent next;
        try (ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView matches = m.get().findViewById(R.id.match_list_recycler_view);
            until("the matches", () -> matches.getAdapter() != null && matches.getAdapter().getItemCount() > 0
                    && matches.findViewHolderForAdapterPosition(0) != null);
            // Clicking the play button on the first card starts the player; the intent is taken
            // from the shadow rather than launched.
            matches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play).performClick();
            next = shadowOf(m.get()).getNextStartedActivity();
        }
        assertEquals(list("HD", "DASH", "Server 3"), next.getStringArrayListExtra("ALL_NAMES"));
        try (ActivityController<PlayerActivity> c = start(next)) {
            PlayerActivity a = c.get();
            until("the first link", () -> stub.requestCount(HLS) == 1);
            // Row 2 ("Server 3") is a fetch.php link. Its reply names the HLS URL, which is why
            // HLS is requested a second time and currentUrl holds the resolved URL, not the
            // fetch.php link.
            clickRow(a, a.playerView.findViewById(R.id.rv_stream_links), 2);
            until("fetch.php and the stream it names", () -> stub.requestCount("/fetch.php") == 1 && stub.requestCount(HLS) == 2 && ready(a));
            assertEquals(url(HLS), a.currentUrl);
            assertEquals(url(HLS), item(a).uri.toString());
            assertEquals(2, a.currentIndex);
            assertEquals(View.GONE, a.loadingIndicator.getVisibility());
        }
    }

    @Test
    public void portalEntryAndCmdExtraResolveThroughTheStalkerPortal() throws Exception {
        String mac = "00:1A:79:00:00:01", api = url("/stalker_portal/server/load.php");
        // The handshake is done here directly to get a real token. The token is stored in the same
        // prefs the player reads the portal base URL and MAC from.
        String token = TaskRunnable.portalGet(api + "?type=stb&action=handshake&mac=" + mac + "&JsHttpRequest=1-xml", mac, null).getString("token");
        app.getSharedPreferences("IPTV_FINAL_PREFS", Context.MODE_PRIVATE).edit().putString("stalker_base_url", url("/stalker_portal/"))
                .putString("stalker_mac", mac).putString("stalker_token", token).commit();
        // A saved playlist channel whose link is a portal command rather than a URL.
        List<PlaylistModel> saved = list(new PlaylistModel("Stalker Sports 2", "ffrt http://localhost/ch/2", "", "Sports"));
        app.getSharedPreferences(CustomPlaylistFragment.PREFS, Context.MODE_PRIVATE).edit()
                .putString(CustomPlaylistFragment.KEY_PLAYLIST, new Gson().toJson(saved)).commit();
        Intent next;
        try (ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Opens the playlist screen, whose channel list holds the saved entry.
            m.get().findViewById(R.id.nav_quiz).performClick();
            until("the saved portal channel", () -> m.get().findViewById(R.id.rv_playlist_channels) != null
                    && ((RecyclerView) m.get().findViewById(R.id.rv_playlist_channels)).findViewHolderForAdapterPosition(0) != null);
            ((RecyclerView) m.get().findViewById(R.id.rv_playlist_channels)).findViewHolderForAdapterPosition(0).itemView.performClick();
            next = shadowOf(m.get()).getNextStartedActivity();
        }
        // The raw command is handed over unchanged; resolving it is left to the player.
        assertEquals("ffrt http://localhost/ch/2", next.getStringExtra("STREAM_LINK"));
        try (ActivityController<PlayerActivity> c = start(next)) {
            // The portal's create_link for channel 2 returns the DASH URL.
            until("create_link and the DASH stream", () -> stub.requestCount(DASH) == 1);
            assertEquals(url(DASH), c.get().currentUrl);
        }
        // A bare CMD extra, with no STREAM_LINK, is resolved the same way; channel 1 maps to HLS.
        Intent cmd = new Intent(app, PlayerActivity.class).putExtra("CMD", "ffrt http://localhost/ch/1");
        try (ActivityController<PlayerActivity> c = start(cmd)) {
            until("the HLS stream of channel 1", () -> stub.requestCount(HLS) == 1 && ready(c.get()));
        }
        // the handshake, then one create_link per play
        assertEquals(3, stub.requestCount("/stalker_portal/server/load.php"));
    }

    @Test
    public void controlsActOnThePlayerAndTheViews() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A known starting volume lets the test check that unmuting restores exactly 10.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        app.getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit().putString("player_renderer", "sw").commit();
        try (ActivityController<PlayerActivity> c = start(player(url(HLS), null, null))) {
            PlayerActivity a = c.get();
            until("the stream ready", () -> ready(a));
            View controls = a.playerView;
            TextView title = controls.findViewById(R.id.exo_title);

            controls.findViewById(R.id.exo_play_pause).performClick();
            assertFalse(a.player.getPlayWhenReady());
            controls.findViewById(R.id.exo_play_pause).performClick();
            assertTrue(a.player.getPlayWhenReady());

            // Each click steps the resize mode ZOOM, FIT, FILL. The title shows the mode until 3 s
            // pass and then returns to the plain match title.
            controls.findViewById(R.id.exo_fullscreen).performClick();
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.playerView.getResizeMode());
            assertEquals("Match | Zoom", title.getText().toString());
            controls.findViewById(R.id.exo_fullscreen).performClick();
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, a.playerView.getResizeMode());
            controls.findViewById(R.id.exo_fullscreen).performClick();
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.getResizeMode());
            assertEquals("Match | Fill", title.getText().toString());
            advance(3000);
            assertEquals("Match", title.getText().toString());

            View mute = controls.findViewById(R.id.btn_volume_mute);
            mute.performClick();
            assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
            mute.performClick();
            assertEquals(10, am.getStreamVolume(AudioManager.STREAM_MUSIC));

            View unlock = a.findViewById(R.id.btn_unlock_controls);
            // Locking hides the controller and shows a separate unlock button; unlocking reverses
            // both.
            controls.findViewById(R.id.btn_lock_controls).performClick();
            assertEquals(View.VISIBLE, unlock.getVisibility());
            assertFalse(a.playerView.getUseController());
            assertEquals("Controls Locked", ShadowToast.getTextOfLatestToast());
            unlock.performClick();
            assertEquals(View.GONE, unlock.getVisibility());
            assertTrue(a.playerView.getUseController());

            // In landscape the orientation button requests 1, which is
            // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
            RuntimeEnvironment.setQualifiers("+land");
            controls.findViewById(R.id.exo_org).performClick();
            assertEquals(1, a.getRequestedOrientation());

            // This button enters picture-in-picture. Pausing while in PiP must keep playing.
            controls.findViewById(R.id.btnUnlockPlayer).performClick();
            assertTrue(a.isInPictureInPictureMode());
            c.pause();
            assertTrue(a.player.getPlayWhenReady());
            // The screen goes off and on in PiP, then the window is expanded: the player stays.
            c.stop().restart().resume();
            // Leaving PiP after the screen went off and on must not finish the activity.
            a.onPictureInPictureModeChanged(false);
            assertFalse(a.isFinishing());

            controls.findViewById(R.id.exo_back).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void inTheBackgroundThePlayerIsReleasedAndOnReturnReloads() {
        try (ActivityController<PlayerActivity> c = start(player(url(HLS), list(url(HLS), url(MP4)), list("HD", "MP4")))) {
            PlayerActivity a = c.get();
            until("the stream ready", () -> ready(a));
            // A plain pause stops playback, and stop then releases the player entirely.
            c.pause();
            assertFalse(a.player.getPlayWhenReady());
            c.stop();
            assertNull(a.player);
            // The 25 s watchdog does not start another link in the background.
            advance(26000);
            assertNull(a.player);
            // Returning to the foreground reloads the same link, giving a second HLS request, and
            // never moves on to the MP4 link.
            c.restart().resume();
            until("the link loaded again", () -> stub.requestCount(HLS) == 2 && ready(a));
            assertTrue(a.player.getPlayWhenReady());
            assertEquals(0, stub.requestCount(MP4));
        }
        // A fetch.php reply that comes after the user left starts no player (no idle before it).
        try (ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                player(url("/fetch.php?name=sports1"), null, null)).create().start().postCreate(null).resume()) {
            PlayerActivity a = c.get();
            c.pause().stop().destroy();
            // The loading indicator going away marks that the fetch.php reply was handled.
            until("the fetch.php reply", () -> a.loadingIndicator.getVisibility() == View.GONE);
            assertNull(a.player);
        }
    }

    @Test
    public void trackDialogOffersTheTracksAndSubtitleOffDisablesOnlyText() {
        try (ActivityController<PlayerActivity> c = start(player(url(HLS), null, null))) {
            PlayerActivity a = c.get();
            a.playerView.findViewById(R.id.exo_play_pause).performClick();
            until("the stream ready", () -> ready(a));
            View quality = a.playerView.findViewById(R.id.quality_selection_button);
            quality.performClick();
            // The dialog's views are read in depth-first order, so the bracketed texts give tabs
            // first, then the rows of the open tab.
            ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("[Video][Audio][Subtitle][A][✓  Auto]", texts(dialog));
            byText(dialog, "Subtitle").performClick();
            assertEquals("[Video][Audio][Subtitle][✕][Off][1][Track 1]", texts(dialog));
            // Choosing a subtitle track closes the dialog and stores exactly one track override.
            byText(dialog, "Track 1").performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, a.player.getTrackSelectionParameters().overrides.size());

            quality.performClick();
            dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            byText(dialog, "Subtitle").performClick();
            assertTrue(texts(dialog).endsWith("[Off][1][✓  Track 1]"));
            // "Off" disables only the text track type and clears the override set before.
            byText(dialog, "Off").performClick();
            assertEquals(Arrays.asList(C.TRACK_TYPE_TEXT), new ArrayList<>(a.player.getTrackSelectionParameters().disabledTrackTypes));
            assertTrue(a.player.getTrackSelectionParameters().overrides.isEmpty());

            quality.performClick();
            dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Audio still shows Auto, so turning subtitles off left the other tracks alone.
            byText(dialog, "Audio").performClick();
            assertTrue(texts(dialog).endsWith("[✓  Auto]"));
        }
    }

    @Test
    public void doubleTapAndSwipesSetPlaybackBrightnessAndVolume() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        try (ActivityController<PlayerActivity> c = start(player(url(HLS), null, null))) {
            PlayerActivity a = c.get();
            until("the stream ready", () -> ready(a));
            View v = a.playerView;
            // Two taps 120 ms apart at the same point make a double tap, which pauses playback.
            long t = SystemClock.uptimeMillis();
            touch(v, t, MotionEvent.ACTION_DOWN, 100, 200);
            touch(v, t + 50, MotionEvent.ACTION_UP, 100, 200);
            touch(v, t + 120, MotionEvent.ACTION_DOWN, 100, 200);
            touch(v, t + 170, MotionEvent.ACTION_UP, 100, 200);
            assertFalse(a.player.getPlayWhenReady());

            // An upward swipe of 150 px near the left edge raises brightness; the same swipe near
            // the right edge raises volume.
            swipe(v, t + 1000, 10, 300, -150);
            assertTrue(a.getWindow().getAttributes().screenBrightness > 0.5f);
            assertEquals(View.VISIBLE, a.feedbackOverlay.getVisibility());
            // The overlay shows the percentage as the truncated integer of the value times 100.
            assertEquals((int) (a.getWindow().getAttributes().screenBrightness * 100) + "%", a.feedbackPercentage.getText().toString());

            swipe(v, t + 2000, v.getWidth() - 10, 300, -150);
            assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
            assertEquals((int) (a.currentVolume / a.maxVolume * 100) + "%", a.feedbackPercentage.getText().toString());
            // After 1.6 s with no gesture the feedback overlay is hidden.
            advance(1600);
            assertEquals(View.GONE, a.feedbackOverlay.getVisibility());
        }
    }

    @Test
    public void offlineErrorShowsTheConnectionDialogWhoseRetryReplays() throws Exception {
        try (Capture cap = new Capture()) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The device is made offline before the player starts, so the playback error comes
            // with no connection.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            try (ActivityController<PlayerActivity> c = start(player(cap.url("/live.m3u8"), null, null))) {
                until("the connection dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                Dialog d = ShadowDialog.getLatestDialog();
                // Offline, the failing link was not retried: a single request came before the
                // dialog.
                assertEquals(1, cap.paths.size());
                TestSupport.online(app);
                d.findViewById(R.id.btn_dialog_ok).performClick();
                until("the link played again", () -> cap.paths.size() >= 2 && !d.isShowing());
                // online, the failing link gets its one retry, then the player gives up
                until("the last error", () -> "Stream not available".equals(ShadowToast.getTextOfLatestToast()));
                // Three requests in all: the offline attempt, the replay from Retry, and its one
                // online retry.
                assertEquals(3, cap.paths.size());
            }
        }
    }

    // ---- helpers ----

    private String url(String path) {
        return stub.base() + path;
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private Intent player(String link, ArrayList<String> links, ArrayList<String> names) {
        // links and names may be null, which gives a single link with no chooser list.
        return new Intent(app, PlayerActivity.class).putExtra("STREAM_LINK", link).putExtra("MATCH_TITLE", "Match")
                .putStringArrayListExtra("ALL_LINKS", links).putStringArrayListExtra("ALL_NAMES", names);
    }

    private static ActivityController<PlayerActivity> start(Intent intent) {
        // setup runs create, start, postCreate and resume, and then idles the main looper.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static boolean ready(PlayerActivity a) {
        // ">=" also accepts STATE_ENDED, so a short clip that has already finished still counts as
        // ready.
        return a.player != null && a.player.getPlaybackState() >= Player.STATE_READY;
    }

    private static MediaItem.LocalConfiguration item(PlayerActivity a) {
        return a.player.getCurrentMediaItem().localConfiguration;
    }

    private static void advance(long ms) {
        // Runs main-looper tasks that fall due within ms of fake time; nothing runs on other
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like TestSupport.waitFor, but lets the fake clock run so that the player's threads move on. */
    static void until(String what, BooleanSupplier condition) {
        // The deadline is in real time because the player's loader threads work in real time. Each
        // round gives 10 ms of fake time and then 20 ms of real sleep.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            advance(10);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The chooser row, with the controller shown as a tap would show it. */
    private static StreamLinkViewHolder row(PlayerActivity a, RecyclerView rv, int i) {
        // Idling after showing the controller lets the layout pass run before the holder is looked
        // up.
        a.playerView.showController();
        shadowOf(Looper.getMainLooper()).idle();
        return (StreamLinkViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    private static void clickRow(PlayerActivity a, RecyclerView rv, int i) {
        row(a, rv, i).itemView.performClick();
    }

    private static void assertMarked(PlayerActivity a, RecyclerView rv, int marked) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Exactly one row may carry the colour 0xFF00E5FF. A name background that is not a
            // ColorDrawable fails the cast.
            assertEquals("row " + i, i == marked, ((ColorDrawable) row(a, rv, i).name.getBackground()).getColor() == 0xFF00E5FF);
        }
    }

    private static void touch(View v, long time, int action, float x, float y) {
        // Each event uses its own time as both down time and event time, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static void swipe(View v, long t, float x, float y, float dy) {
        touch(v, t, MotionEvent.ACTION_DOWN, x, y);
        // Five moves 20 ms apart, each a fifth of dy further. From y=300 with dy=-150 they reach
        // 270, 240, 210, 180 and 150.
        for (int i = 1; i <= 5; i++) touch(v, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5);
        touch(v, t + 120, MotionEvent.ACTION_UP, x, y + dy);
    }

    private static String texts(View v) {
        // Concatenates the text of every TextView depth-first, each in brackets; other leaf views
        // add nothing.
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The clickable row or tab showing the text. */
    private static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            // A label that is not clickable itself returns its parent, the row or tab it sits in.
            return v.isClickable() ? v : (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Records each request's path and headers; answers text no parser takes ("hang" paths: nothing till close). */
    static final class Capture implements AutoCloseable {
        /**
         * Handler threads append while the test thread reads, hence the copy-on-write lists. Index
         * i of headers belongs to the request at index i of paths.
         */
        final List<String> paths = new CopyOnWriteArrayList<>();
        final List<Headers> headers = new CopyOnWriteArrayList<>();
        private final CountDownLatch closed = new CountDownLatch(1);
        private final HttpServer server;

        Capture() throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // A pooled executor keeps a hanging request from blocking the ones after it.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", ex -> {
                headers.add(ex.getRequestHeaders());
                paths.add(ex.getRequestURI().getPath());
                try {
                    // "hang" requests block until close releases the latch, so the client sees no
                    // reply at all.
                    if (ex.getRequestURI().getPath().contains("hang")) closed.await();
                    byte[] body = "not media".getBytes();
                    // A 200 status with a fixed length body that no media parser accepts, so every
                    // link fails.
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                } catch (InterruptedException ignored) {
                } finally {
                    ex.close();
                }
            });
            server.start();
        }

        String url(String path) {
            // The port is the one bound at creation, since port 0 asks for any free one.
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        String header(int request, String name) {
            // Returns the first value of that header, or null if the request did not send it.
            return headers.get(request).getFirst(name);
        }

        @Override
        public void close() {
            // Releases the blocked "hang" handlers before the server stops.
            closed.countDown();
            server.stop(0);
        }
    }
}
