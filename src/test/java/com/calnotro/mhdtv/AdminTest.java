/*
 * Robolectric tests of the admin screens against a stub server, whose match store each test
 * inspects directly. Event_Add submits a new event, and MatchManagerActivity replaces links or
 * deletes a match. Each screen reports through a toast, which the tests wait for because requests
 * finish asynchronously. A screen finishes on success and stays open on a refusal. The last test
 * also counts requests to show that a refused form sends nothing.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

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
public class AdminTest {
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

    private Map<String, Object> match(String id) {
        // Ids are compared as strings, so a stored number and a string id both match.
        for (Map<String, Object> m : stub.matches()) if (id.equals(String.valueOf(m.get("id")))) return m;
        return null;
    }

    /**
     * The password travels as an intent extra. A null extra is allowed and is refused by the
     * server.
     */
    private MatchManagerActivity manager(String id, String pass) {
        return Robolectric.buildActivity(MatchManagerActivity.class, new Intent(app, MatchManagerActivity.class)
                .putExtra("match_id", id).putExtra("admin_pass", pass)).setup().get();
    }

    private Event_Add form() {
        return Robolectric.buildActivity(Event_Add.class, new Intent(app, Event_Add.class).putExtra("admin_pass", "YOUR_PASSWORD")).setup().get();
    }

    private static void waitForToast(String text) {
        // The request completes asynchronously, so the test polls until the latest toast has this
        // text.
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFormAddsAnEventToTheMatchList() {
        int before = stub.matches().size();
        Event_Add form = form();
        form.categoryInput.setText("Football");
        form.eventNameInput.setText("Club Friendly");
        form.team1NameInput.setText("Ajax");
        form.team2NameInput.setText("Porto");
        form.startTimeInput.setText("2030-01-02 18:00:00");
        form.manualLink1Input.setText(stub.base() + "/media/hls/index.m3u8");
        // Spinner position 1 is expected to store the status LIVE.
        form.statusSpinner.setSelection(1);
        form.submitButton.performClick();
        waitForToast("SUCCESS: Event added");
        // A successful submit clears the form.
        assertEquals("", form.team1NameInput.getText().toString());

        List<Map<String, Object>> after = stub.matches();
        assertEquals(before + 1, after.size());
        // The new event is appended at the end of the stub's list.
        Map<String, Object> added = after.get(after.size() - 1);
        assertEquals("Ajax", added.get("team1_name"));
        assertEquals("LIVE", added.get("status"));
        assertEquals(stub.base() + "/media/hls/index.m3u8", ((List<Map<String, Object>>) added.get("stream_links")).get(0).get("url"));
    }

    @Test
    public void theMatchManagerEditsLinksAndDeletesAMatchThenCloses() {
        String link = stub.base() + "/media/dash/manifest.mpd";
        // The second link is kept, to check that an edit changes only the first link.
        Object second = ((List<Map<String, Object>>) match("1").get("stream_links")).get(1);
        MatchManagerActivity edit = manager("1", "YOUR_PASSWORD");
        edit.linkInput.setText(link);
        edit.findViewById(R.id.btn_edit_links).performClick();
        waitForToast("SUCCESS: Links updated");
        assertTrue(edit.isFinishing());
        List<Map<String, Object>> links = (List<Map<String, Object>>) match("1").get("stream_links");
        assertEquals(link, links.get(0).get("url"));
        assertEquals(second, links.get(1));

        MatchManagerActivity delete = manager("1", "YOUR_PASSWORD");
        delete.findViewById(R.id.btn_delete_match).performClick();
        waitForToast("SUCCESS: Event deleted");
        assertTrue(delete.isFinishing());
        // After the delete, the id no longer resolves.
        assertEquals(null, match("1"));
    }

    @Test
    public void refusedActionsChangeNothing() {
        // An empty required field is refused on the form, before any request.
        Event_Add form = form();
        form.categoryInput.setText("Football");
        form.submitButton.performClick();
        assertEquals("Please fill all required fields (Category, Event Name, Teams, Start Time, Link 1).",
                ShadowToast.getTextOfLatestToast());
        // The server refuses a match it does not have; the screen stays open.
        int before = stub.matches().size();
        MatchManagerActivity m = manager("999", "YOUR_PASSWORD");
        m.findViewById(R.id.btn_delete_match).performClick();
        waitForToast("ERROR: Event not found: 999");
        assertFalse(m.isFinishing());
        // The app holds no admin password: opened without one, the screen is refused.
        MatchManagerActivity none = manager("1", null);
        none.findViewById(R.id.btn_delete_match).performClick();
        waitForToast("ERROR: Invalid password");
        assertFalse(none.isFinishing());
        assertEquals(before, stub.matches().size());
        // Two requests reach the controller: the delete of 999 and the one without a password. The
        // empty form sent none, and the store size is unchanged.
        assertEquals(2, stub.requestCount("/events/match_controller.php"));
    }
}
