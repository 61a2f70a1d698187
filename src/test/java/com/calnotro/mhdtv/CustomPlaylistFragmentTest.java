/*
 * Drives the Playlists screen, where the user adds an M3U URL or a MAC portal through a dialog and
 * then browses the result. Each test starts a stub, opens MainActivity on the screen, fills the
 * add dialog and waits until the fragment's progressDialog closes before reading the channel grid
 * and group chips. The grid and tap helpers reuse ChannelsFragmentTest.cards and tap, so both
 * screens are read the same way. openPlaylists can run twice in a test; the second run starts a
 * fresh activity to show what the app keeps for the next start.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import mhdtvstub.StubServer;

/** Issue 6, the Playlists screen: the user's own M3U or MAC-portal playlist. */
@RunWith(RobolectricTestRunner.class)
public class CustomPlaylistFragmentTest {
    private StubServer stub;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CustomPlaylistFragment fragment;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        TestSupport.pointAt(RuntimeEnvironment.getApplication(), stub);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.close();
        stub.stop();
    }

    private void openPlaylists() {
        // The earlier activity is closed first, so the second open shows only what was saved, not
        // state left in memory.
        if (controller != null) controller.close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The Playlists screen opens from the nav_quiz button and is found under the tag
        // Custom_Playlist.
        activity.findViewById(R.id.nav_quiz).performClick();
        TestSupport.waitFor("the Playlists screen", () ->
                (fragment = (CustomPlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("Custom_Playlist")) != null
                        && fragment.getView() != null);
    }

    private AlertDialog openAddDialog() {
        activity.findViewById(R.id.btn_add_playlist).performClick();
        // The add dialog is the framework AlertDialog, unlike the androidx one used for the error
        // later.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private List<String> grid() {
        return ChannelsFragmentTest.cards(activity.findViewById(R.id.rv_playlist_channels), R.id.channel_name);
    }

    private void tap(int list, int id, String name) {
        ChannelsFragmentTest.tap(activity.findViewById(list), id, name);
    }

    private void addM3u(String url) {
        AlertDialog dialog = openAddDialog();
        type(dialog, R.id.etDialogUrl, url);
        dialog.findViewById(R.id.btnAddPlaylist).performClick();
        // A valid URL closes the add dialog at once and hands over to the progress dialog, which
        // stays up until the load ends, whether it succeeds or fails.
        assertFalse(dialog.isShowing());
        assertTrue(fragment.progressDialog.isShowing());
        TestSupport.waitFor("the load to end", () -> !fragment.progressDialog.isShowing());
    }

    @Test
    public void theAddDialogShowsThePortalFieldsOnlyForThePortalType() {
        openPlaylists();
        AlertDialog dialog = openAddDialog();
        // The dialog is built on the CustomAlertDialog theme, checked through its
        // ContextThemeWrapper.
        assertEquals(R.style.CustomAlertDialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        int[] portalFields = {R.id.etDialogMac, R.id.etDialogDeviceId, R.id.etDialogSerial};
        // MAC, device ID and serial show only while the portal radio button is checked; they are
        // hidden at first and again after switching back to M3U.
        for (int id : portalFields) assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        dialog.findViewById(R.id.rbPortal).performClick();
        for (int id : portalFields) assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        dialog.findViewById(R.id.rbM3u).performClick();
        for (int id : portalFields) assertEquals(View.GONE, dialog.findViewById(id).getVisibility());

        // A non-http(s) scheme is rejected: the dialog stays open and the URL field carries the
        // error.
        type(dialog, R.id.etDialogUrl, "ftp://example/list.m3u");
        dialog.findViewById(R.id.btnAddPlaylist).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Enter an http(s) URL", ((EditText) dialog.findViewById(R.id.etDialogUrl)).getError().toString());
    }

    @Test
    public void anM3uUrlBecomesAGroupedSearchablePlaylistKeptForTheNextStart() {
        openPlaylists();
        addM3u(stub.base() + "/m3u/sports.m3u");
        List<String> all = Arrays.asList("Sports One HD", "Sports Two", "Sports Three DASH", "Cricket Cam", "Sports Four Pipe");
        assertEquals(all, grid());
        assertEquals(Arrays.asList("ALL", "Sports", "Sports, Live", "Cricket"),
                ChannelsFragmentTest.cards(activity.findViewById(R.id.rv_playlist_groups), R.id.category_name));
        tap(R.id.rv_playlist_groups, R.id.category_name, "Sports");
        // The Sports group holds three of the five channels; "Sports Two" and "Cricket Cam" are
        // elsewhere.
        assertEquals(Arrays.asList("Sports One HD", "Sports Three DASH", "Sports Four Pipe"), grid());
        ((EditText) activity.findViewById(R.id.et_search)).setText("four");
        assertEquals(Arrays.asList("Sports Four Pipe"), grid());
        ((EditText) activity.findViewById(R.id.et_search)).setText("cam");
        assertEquals("Channels Not Found", ((TextView) activity.findViewById(R.id.tv_playlist_empty)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        tap(R.id.rv_playlist_groups, R.id.category_name, "ALL");

        tap(R.id.rv_playlist_channels, R.id.channel_name, "Sports Four Pipe");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The link carries the entry's User-Agent and Referer after '|', and the player gets the
        // channel name as its title.
        assertEquals(stub.base() + "/media/hls/index.m3u8|User-Agent=MHDTV-Player/1.0&Referer=" + stub.base() + "/",
                player.getStringExtra("STREAM_LINK"));
        assertEquals("Sports Four Pipe", player.getStringExtra("MATCH_TITLE"));

        // Reopening in a new activity shows the same five channels without adding anything, so the
        // playlist was stored.
        openPlaylists();
        assertEquals(all, grid());

        // A skipped rtmp entry does not lend its group to the next channel.
        addM3u(stub.base() + "/m3u/mixed.m3u");
        // Adding a second M3U replaces the first playlist.
        assertEquals(Arrays.asList("Plain Channel"), grid());
        assertEquals(Arrays.asList("ALL", "Uncategorized"),
                ChannelsFragmentTest.cards(activity.findViewById(R.id.rv_playlist_groups), R.id.category_name));
    }

    @Test
    public void anM3uThatCannotBeLoadedShowsConnectionError() {
        openPlaylists();
        // addM3u still returns normally here, since the progress dialog closes on failure too; the
        // error dialog is awaited separately.
        addM3u(stub.base() + "/m3u/missing.m3u");
        TestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        // The title is read through the androidx alertTitle id because this dialog is the androidx
        // AlertDialog.
        assertEquals("Connection Error", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(grid().isEmpty());
    }

    @Test
    public void aMacPortalLogsInAndItsChannelsPlayThroughCreateLink() {
        openPlaylists();
        AlertDialog dialog = openAddDialog();
        dialog.findViewById(R.id.rbPortal).performClick();
        type(dialog, R.id.etDialogUrl, stub.base() + "/stalker_portal/c/");
        type(dialog, R.id.etDialogMac, "00:1A:79:12:34:56");
        type(dialog, R.id.etDialogDeviceId, "DEV1");
        type(dialog, R.id.etDialogSerial, "SN1");
        dialog.findViewById(R.id.btnAddPlaylist).performClick();
        TestSupport.waitFor("the portal's channels", () -> !fragment.progressDialog.isShowing());
        assertEquals(Arrays.asList("Stalker Sports 1", "Stalker Sports 2", "Stalker News"), grid());
        SharedPreferences prefs = TestSupport.prefs(activity, "IPTV_FINAL_PREFS");
        // The portal's base URL is stored without the trailing "c/" the user typed, next to the
        // MAC and a token the stub issued.
        assertEquals(stub.base() + "/stalker_portal/", prefs.getString("stalker_base_url", ""));
        assertEquals("00:1A:79:12:34:56", prefs.getString("stalker_mac", ""));
        assertTrue(stub.tokens().contains(prefs.getString("stalker_token", "")));

        tap(R.id.rv_playlist_channels, R.id.channel_name, "Stalker Sports 2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A portal channel starts the player with the command string from the portal, not a
        // playable URL.
        assertEquals("ffrt http://localhost/ch/2", intent.getStringExtra("STREAM_LINK"));
        // try-with-resources closes the player activity's controller when the block ends.
        try (ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup()) {
            String played = stub.base() + "/media/dash/manifest.mpd";
            // PlayerActivity resolves the command through the portal and then plays the DASH
            // manifest the stub returns.
            TestSupport.waitFor("the resolved link to play", () -> played.equals(player.get().currentUrl));
            assertEquals(played, player.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
            // Three load.php calls in all, counting those made while adding the portal and the one
            // made to resolve the link.
            assertEquals(3, stub.requestCount("/stalker_portal/server/load.php"));
        }
    }
}
