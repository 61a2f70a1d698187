/*
 * Tests MainActivity's shell: join and update dialogs driven by AppPrefs, the forced update, the
 * notification permission and topic subscription, the security exit dialog, nav switching and
 * colours, D-pad focus highlighting, the shared search bar, the marquee note and the offline retry
 * dialog. Each test prepares prefs or device state, then calls start(), which builds a fresh
 * activity and stores it in a for the helpers. Dialogs are found through ShadowDialog, and timed
 * steps run by idling the main looper.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import mhdtvstub.StubServer;

/** The main shell as a user meets it: start-up dialogs, update check, nav bar, D-pad, search. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * Text colour of the selected nav label; all the other labels are Color.WHITE.
     */
    private static final int ACTIVE = 0xFF00C8FF;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer stub;
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        TestSupport.pointAt(ctx, stub);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        if (c != null) c.close();
        stub.stop();
    }

    /**
     * Closes any earlier activity first, so dialogs and started intents are read from the newest
     * one.
     */
    private MainActivity start() {
        if (c != null) c.close();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        return a = c.get();
    }

    /**
     * Runs main-looper tasks that fall due within ms; idle(0) runs only those due now, such as a
     * committed fragment transaction.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes the first showing dialog that contains the view. Dismissed ones are skipped, and null
     * means none appeared, which is what assertNull checks.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private int colour(int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Writes AppPrefs; "+n" stands for the installed version code plus n. */
    private void prefs(String... kv) throws Exception {
        // Version codes are relative to the installed one, so the tests hold for any build. For
        // example, with installed 12, "+1" is stored as "13".
        long installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).getLongVersionCode();
        SharedPreferences.Editor e = TestSupport.prefs(ctx, "AppPrefs").edit();
        // Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException.
        // Every value is stored as a string, numbers included.
        for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1].startsWith("+") ? "" + (installed + Integer.parseInt(kv[i + 1].substring(1))) : kv[i + 1]);
        e.commit();
    }

    /**
     * Each click puts the tagged fragment into the container. Settings hides the top section, only
     * Home shows the marquee and header image, and only the clicked label turns ACTIVE.
     */
    @Test
    public void navItemsSwitchScreensTopBarAndColours() {
        int[] navs = {R.id.nav_home, R.id.nav_Highlisht, R.id.nav_categories, R.id.nav_quiz, R.id.nav_settings};
        int[] labels = {R.id.nav_home_text, R.id.nav_text_Highlisht, R.id.nav_text, R.id.nav_text_quiz, R.id.nav_settings_text};
        String[] tags = {"HomeFragment", "HighlightFragment", "ChannelsFragment", "Custom_Playlist", "SettingsFragment"};
        String[] types = {"HomeFragment", "HighlightFragment", "ChannelsFragment", "CustomPlaylistFragment", "SettingsFragment"};
        // null where the header title is not checked.
        String[] titles = {null, "Highlights", "Categories", "Playlists", null};
        // Touch mode is set before start, the opposite of the D-pad test, which drives the
        // highlight through focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        start();
        // Going from Settings back to Home makes the first click change screens, since start()
        // already shows Home.
        for (int i = 4; i >= 0; i--) {
            a.findViewById(navs[i]).performClick();
            idle(0);
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(tags[i], f.getTag());
            assertEquals(types[i], f.getClass().getSimpleName());
            assertEquals(i == 4 ? View.GONE : View.VISIBLE, a.findViewById(R.id.top_section).getVisibility());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.marquee_notice).getVisibility());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.heaaderimagge).getVisibility());
            if (titles[i] != null) assertEquals(titles[i], text(a.findViewById(R.id.heaadername)));
            for (int j = 0; j < 5; j++) assertEquals(j == i ? ACTIVE : Color.WHITE, colour(labels[j]));
        }
    }

    /**
     * Out of touch mode, focus alone moves the highlight. The focused item gets the ACTIVE label
     * and a 1.15 scale, and loses both when focus moves on.
     */
    @Test
    public void dpadFocusMovesTheNavHighlight() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        start();
        View highlights = a.findViewById(R.id.nav_Highlisht);
        assertTrue(highlights.requestFocus());
        // 300 ms lets the scale animation finish before getScaleX is read.
        idle(300);
        assertEquals(ACTIVE, colour(R.id.nav_text_Highlisht));
        assertEquals(Color.WHITE, colour(R.id.nav_home_text));
        assertEquals(1.15f, highlights.getScaleX(), 0.001f);
        // D-pad right: the focus finder's next item takes the focus and the highlight.
        View right = highlights.focusSearch(View.FOCUS_RIGHT);
        assertEquals(R.id.nav_categories, right.getId());
        right.requestFocus();
        idle(300);
        assertEquals(ACTIVE, colour(R.id.nav_text));
        assertEquals(1.0f, highlights.getScaleX(), 0.001f);
    }

    /**
     * The query is trimmed and matched without regard to case, so " CHELSEA " leaves only the
     * Arsenal and Chelsea match. Close clears the field, hides the bar and restores all five.
     * After a screen switch, the same field feeds HighlightFragment.searchQuery.
     */
    @Test
    public void searchBarFeedsTheShownScreenAndCloseClearsIt() {
        start();
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        TestSupport.waitFor("matches", () -> home.filteredMatches != null && home.filteredMatches.size() == 5);
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_bar_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_search).getVisibility());
        EditText input = a.findViewById(R.id.et_search);
        // setText fires the text listener at once, so the list is already filtered without idling.
        input.setText(" CHELSEA ");
        assertEquals(1, home.filteredMatches.size());
        assertEquals("Arsenal", home.filteredMatches.get(0).getTeam1Name());
        a.findViewById(R.id.btn_close_search).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.search_bar_layout).getVisibility());
        assertEquals(5, home.filteredMatches.size());
        // The next screen takes the queries over.
        a.findViewById(R.id.nav_Highlisht).performClick();
        idle(0);
        a.findViewById(R.id.btn_search).performClick();
        input.setText("lakers");
        assertEquals("lakers", ((HighlightFragment) a.getSupportFragmentManager().findFragmentByTag("HighlightFragment")).searchQuery);
    }

    @Test
    public void securityGateBlocksTheAppWithAnExitDialog() {
        ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Cleared first, so that only subscriptions made by this start are counted.
        FirebaseMessaging.getInstance().topics.clear();
        start();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App cannot run due to: Debuggable build", text(d.findViewById(android.R.id.message)));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    /**
     * With the permission denied, start asks for it once with request code 101 and subscribes the
     * topic.
     */
    @Test
    public void startAsksNotificationPermissionOnceAndSubscribesTheTopic() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FirebaseMessaging.getInstance().topics.clear();
        ShadowActivity.PermissionsRequest r = shadowOf(start()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, r.requestedPermissions);
        assertEquals(101, r.requestCode);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("playkcvus02"));
        // A second start makes no request, so the app remembers having asked.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    /**
     * latest_version one above installed shows the update dialog, with the version name prefixed
     * by v and the note, next to the join dialog. Later and Not now launch nothing. On the next
     * start, join opens the stub's URL and update opens UpdateActivity with the download URL and
     * version name.
     */
    @Test
    public void joinAndUpdateDialogsOpenTheirTargetsOrDismiss() throws Exception {
        prefs("latest_version", "+1", "version_name", "9.1", "note", "Bug fixes");
        start();
        Dialog join = dialogWith(R.id.btnJoinTelegram), update = dialogWith(R.id.btn_update);
        assertEquals("v9.1", text(update.findViewById(R.id.tv_latest_version)));
        assertEquals("Bug fixes", text(update.findViewById(R.id.notes)));
        join.findViewById(R.id.btnLater).performClick();
        update.findViewById(R.id.btn_not_now).performClick();
        assertFalse(join.isShowing() || update.isShowing());
        assertNull(next());
        // Dismissing does not stop both dialogs from showing again on the next start.
        start();
        join = dialogWith(R.id.btnJoinTelegram);
        update = dialogWith(R.id.btn_update);
        join.findViewById(R.id.btnJoinTelegram).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(stub.base() + "/telegram", i.getDataString());
        update.findViewById(R.id.btn_update).performClick();
        assertFalse(join.isShowing() || update.isShowing());
        i = next();
        assertEquals(UpdateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(stub.base() + "/update.apk", i.getStringExtra("Download_url"));
        assertEquals("9.1", i.getStringExtra("latestversion"));
    }

    /**
     * required_version above installed opens UpdateActivity at once with no dialog. Equal codes,
     * or a non-numeric required_version, launch nothing and show no dialog even with
     * latest_version five higher.
     */
    @Test
    public void requiredVersionOpensUpdateAtOnceAndOnlyHigherCodesCount() throws Exception {
        prefs("required_version", "+1", "latest_version", "+1", "version_name", "9.0");
        start();
        assertEquals(UpdateActivity.class.getName(), next().getComponent().getClassName());
        assertNull(dialogWith(R.id.btn_update));
        // Equal codes, or a required_version that is no number (the latest is then never read).
        for (String[] v : new String[][] {{"+0", "+0"}, {"abc", "+5"}}) {
            // Each pass overwrites both keys; the prefs persist across starts.
            prefs("required_version", v[0], "latest_version", v[1]);
            start();
            assertNull(next());
            assertNull(dialogWith(R.id.btn_update));
        }
    }

    /**
     * The note becomes the marquee text, and a tap opens the update URL in a VIEW intent.
     */
    @Test
    public void marqueeShowsTheNoteAndOpensTheUrl() throws Exception {
        prefs("note", "Faster player start");
        TextView marquee = start().findViewById(R.id.marquee_notice);
        assertEquals("Faster player start", text(marquee));
        marquee.performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(stub.base() + "/update.apk", i.getDataString());
    }

    /**
     * Offline at start, the join dialog is withheld and the offline dialog's retry belongs to the
     * activity. A retry while offline keeps the dialog up with a No internet message. Once online,
     * a retry closes it and restarts the activity, after which the join dialog shows.
     */
    @Test
    public void offlineDialogRetriesUntilOnlineThenStartsAgain() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        start();
        assertNull(dialogWith(R.id.btnJoinTelegram));
        // Taken as the first shown dialog, which is the offline one here since the join dialog is
        // withheld.
        Dialog offline = ShadowDialog.getShownDialogs().get(0);
        View retry = offline.findViewById(R.id.btn_dialog_ok);
        assertSame(a, ((ConnectionCheckClick) shadowOf(retry).getOnClickListener()).owner);
        retry.performClick();
        assertEquals("Checking connection...", text(offline.findViewById(R.id.dialog_message)));
        idle(1500);
        assertTrue(offline.isShowing());
        assertTrue(text(offline.findViewById(R.id.dialog_message)).startsWith("No internet connection"));
        TestSupport.online(ctx);
        retry.performClick();
        idle(1500);
        assertFalse(offline.isShowing());
        // c.get() now returns a different instance, showing that the activity was recreated rather
        // than resumed.
        assertNotSame(a, c.get());
        assertNotNull(dialogWith(R.id.btnJoinTelegram));
    }
}
