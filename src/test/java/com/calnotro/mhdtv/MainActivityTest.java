/*
 * Starts MainActivity normally against a StubServer and checks that the five nav items are visible
 * and that the Home fragment's match list fills with at least one item.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mhdtvstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer stub;

    @Before
    public void setUp() {
        stub = StubServer.start(0);
        TestSupport.pointAt(RuntimeEnvironment.getApplication(), stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void startsPastTheSecurityGateOnTheHomeScreenWithFiveNavItems() {
        // try-with-resources closes the controller even when an assertion fails, so the activity
        // does not outlive the test.
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            for (int id : new int[] {R.id.nav_home, R.id.nav_Highlisht, R.id.nav_categories, R.id.nav_quiz, R.id.nav_settings}) {
                assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
            }
            // Both the fragment and the filled adapter are polled for. The list fills only after
            // the background fetch, so an immediate read could see zero items.
            TestSupport.waitFor("home fragment", () -> a.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
            RecyclerView list = a.findViewById(R.id.match_list_recycler_view);
            TestSupport.waitFor("matches", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
    }
}
