/*
 * Runs the real launch path: SplashActivity fetches its config from a StubServer on the fixed
 * port, stores it in prefs and starts MainActivity, whose home screen then loads matches from the
 * same stub. A second test starts no server there and expects the connection-error dialog. Both
 * tests wait through TestSupport.waitFor, because the network work finishes on other threads.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mhdtvstub.StubServer;

/** The launch: SplashActivity loads the config from config_url (127.0.0.1:8089), then Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The stub on the port that config_url names; another run may hold it for a moment. */
    private static StubServer stubOn8089() throws InterruptedException {
        // Makes at most 61 attempts 500 ms apart, about 30 seconds in all, before the bind failure
        // is rethrown.
        for (int i = 0; ; i++) {
            try {
                return StubServer.start(StubServer.DEFAULT_PORT);
            } catch (UncheckedIOException e) {
                if (i == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    @Test
    public void launchesThroughTheConfigIntoTheHomeScreen() throws Exception {
        StubServer stub = stubOn8089();
        TestSupport.online(ctx);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup()) {
            // The splash finishes itself once the config is handled, so isFinishing marks the end
            // of the load.
            TestSupport.waitFor("config", () -> s.get().isFinishing());
            // The stub fills its base URL into the config, so the stored URLs must start with
            // stub.base().
            assertEquals(stub.base() + "/matches", TestSupport.prefs(ctx, "AppPrefs").getString("get_match_url", null));
            assertEquals("1", TestSupport.prefs(ctx, "AppPrefs").getString("latest_version", null));
            assertEquals(stub.base() + "/events/match_controller.php", TestSupport.prefs(ctx, "AppConfig").getString("admin_url", null));
            Intent next = shadowOf(s.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // MainActivity is built from the exact intent the splash started, so it receives
            // whatever extras the splash put on it.
            try (ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup()) {
                HomeFragment home = (HomeFragment) m.get().getSupportFragmentManager().findFragmentByTag("HomeFragment");
                TestSupport.waitFor("matches", () -> home.filteredMatches != null && !home.filteredMatches.isEmpty());
                List<String> teams = new ArrayList<>();
                for (MatchItem item : home.filteredMatches) teams.add(item.getTeam1Name());
                // The expected order is the team1 names in the home list after filtering, as built
                // from the stub's match data.
                assertEquals(Arrays.asList("Arsenal", "Bangladesh", "Lakers", "Bengal Warriors", "Alcaraz"), teams);
            }
        } finally {
            // Stopped in finally so port 8089 is freed even when an assertion fails, for the next
            // test that binds it.
            stub.stop();
        }
    }

    @Test
    public void noConfigServerShowsTheExitDialog() {
        // No stub is started here, so the config request finds no server.
        try (ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup()) {
            TestSupport.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
            assertNotNull(title);
            assertEquals("Connection Error", title.getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the dialog finishes the splash without starting MainActivity.
            assertTrue(s.get().isFinishing());
            assertNull(shadowOf(s.get()).getNextStartedActivity());
        }
    }
}
