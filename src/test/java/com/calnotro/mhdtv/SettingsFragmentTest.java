/*
 * Drives the settings screen inside MainActivity against a StubServer on a free port. setUp points
 * the app's prefs at the stub, opens the settings tab and waits for its views. Each test then
 * clicks one control and checks the toast, saved preference, started intent or dialog that
 * follows, all read back through Robolectric shadows.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mhdtvstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private StubServer stub;
    private Context app;
    private MainActivity a;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        TestSupport.pointAt(app, stub);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity MainActivity started while launching, so the intents checked later
        // come only from the tests' own clicks.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        a.findViewById(R.id.nav_settings).performClick();
        // The settings views exist only once the fragment transaction has run on the main looper,
        // which waitFor idles, so they are polled for rather than read at once.
        TestSupport.waitFor("settings", () -> a.findViewById(R.id.tv_app_version) != null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private TextView text(int id) { return a.findViewById(id); }

    @Test
    public void versionLineAndThePickersHighlightSaveAndToast() {
        String version = text(R.id.tv_app_version).getText().toString();
        // The word Version, then a digit, then only digits or dots, as in "Version 1.0.3".
        assertTrue(version, version.matches("Version [0-9][0-9.]*"));
        assertEquals("AUTO", text(R.id.tv_quality_selected).getText().toString());
        assertEquals("DEFAULT", text(R.id.tv_renderer_selected).getText().toString());

        // Each picker click both toasts and writes its choice, lowercased, into UserSettings, as
        // the two checks below confirm.
        text(R.id.btn_quality_high).performClick();
        assertEquals("Quality: HIGH", ShadowToast.getTextOfLatestToast());
        text(R.id.btn_renderer_sw).performClick();
        assertEquals("Renderer: SW", ShadowToast.getTextOfLatestToast());
        assertEquals("high", TestSupport.prefs(app, "UserSettings").getString("video_quality", null));
        assertEquals("sw", TestSupport.prefs(app, "UserSettings").getString("player_renderer", null));

        // Reopened, the screen shows the saved choices, highlighted, without a new toast.
        a.findViewById(R.id.nav_home).performClick();
        TestSupport.waitFor("home", () -> a.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        // Cleared here so the final null check proves that reopening the screen raises no toast of
        // its own.
        ShadowToast.reset();
        a.findViewById(R.id.nav_settings).performClick();
        TestSupport.waitFor("settings again", () -> a.findViewById(R.id.tv_quality_selected) != null);
        assertEquals("HIGH", text(R.id.tv_quality_selected).getText().toString());
        assertEquals("SW", text(R.id.tv_renderer_selected).getText().toString());
        // The chosen button is drawn white and an unchosen one in the grey #8B949E.
        assertEquals(Color.WHITE, text(R.id.btn_quality_high).getCurrentTextColor());
        assertEquals(Color.parseColor("#8B949E"), text(R.id.btn_quality_auto).getCurrentTextColor());
        assertEquals(Color.WHITE, text(R.id.btn_renderer_sw).getCurrentTextColor());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdatesToastsAndRunsTheUpdateCheck() {
        // A required_version of 99 is above the app's version, so the check must open
        // UpdateActivity with Download_url taken from the url pref that pointAt set.
        TestSupport.prefs(app, "AppPrefs").edit().putString("required_version", "99").commit();
        a.findViewById(R.id.card_check_update).performClick();
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
        Intent update = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(stub.base() + "/update.apk", update.getStringExtra("Download_url"));
    }

    @Test
    public void telegramWebsiteAndShareOpenTheirIntents() {
        a.findViewById(R.id.btn_telegram).performClick();
        Intent telegram = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertTrue(telegram.getDataString().startsWith("https://t.me/"));

        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser, so the SEND intent is the one wrapped in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + app.getPackageName()));

        // With no app to open it, the website link is refused with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves throws, so the click
        // must catch it, toast and leave no started activity.
        a.findViewById(R.id.website).performClick();
        assertEquals("Cannot open link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void copyrightShowsItsDialogAndItsButtonClosesIt() {
        a.findViewById(R.id.copyright).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnCloseCopyright).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void exitAsksThenClosesTheAppAndCancelKeepsIt() {
        a.findViewById(R.id.exit).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Button handlers and the dismissal run through the main looper, so it is idled before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button finishes the activity; the negative one above left it running.
        assertTrue(a.isFinishing());
    }
}
