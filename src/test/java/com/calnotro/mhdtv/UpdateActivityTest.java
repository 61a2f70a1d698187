/*
 * Covers UpdateActivity as the forced update check opens it: a full download from the StubServer
 * with its permission and install steps, a failed download, and the exit dialog. forcedUpdate
 * launches MainActivity with a high required_version and builds UpdateActivity from the intent
 * that launch started, so the screen gets the extras it would in use. Permission answers and
 * activity results are fed in by hand through the activity and its shadow.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mhdtvstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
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

    /** The update screen as the forced update check opens it (required_version above the app's). */
    private UpdateActivity forcedUpdate() {
        // 99 is above the app's version, so launching MainActivity must start UpdateActivity, as
        // the next lines check.
        TestSupport.prefs(app, "AppPrefs").edit().putString("required_version", "99").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
    }

    @Test
    public void downloadsTheApkWithProgressThenInstallsItThroughTheFileProvider() throws Exception {
        UpdateActivity u = forcedUpdate();
        assertEquals("UPDATE", u.updateButton.getText().toString());

        // The first tap asks for notifications (103, Android 13+); the answer starts the download.
        u.updateButton.performClick();
        assertEquals(103, shadowOf(u).getLastRequestedPermission().requestCode);
        shadowOf(u.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is recorded on the shadow first, then the callback is called directly with the
        // same request code, so the activity sees a consistent answer.
        u.onRequestPermissionsResult(103, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Downloading...", u.statusText.getText().toString());
        // The download runs off the main thread, so the button label is polled until it reads
        // INSTALL.
        TestSupport.waitFor("the download", () -> "INSTALL".contentEquals(u.updateButton.getText()));
        assertEquals(100, u.progressBar.getProgress());
        assertEquals("Download Completed! Tap INSTALL to update.", u.statusText.getText().toString());
        try (InputStream served = new URL(stub.base() + "/update.apk").openStream()) {
            // The saved file must equal, byte for byte, what the stub serves at the url pref, so a
            // partial or altered write fails here.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(u.apkFile().toPath()));
        }

        // Without the "install unknown apps" grant, INSTALL opens its settings (102); coming back
        // with the grant installs.
        u.updateButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(102, settings.requestCode);
        // The install grant is set before the result is delivered, so the activity's check passes
        // when it handles request 102.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(u).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(u).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Points into the app's FileProvider under downloads, so the installer needs the read
        // grant checked next.
        assertEquals("content://com.calnotro.mhdtv.provider/downloads/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadOffersRetry() {
        // The stub answers 404 for a path it does not serve, so the download fails.
        TestSupport.prefs(app, "AppPrefs").edit().putString("url", stub.base() + "/no-such.apk").commit();
        // Granted before the tap, so the first click starts the download at once instead of asking
        // with request 103.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UpdateActivity u = forcedUpdate();
        u.updateButton.performClick();
        TestSupport.waitFor("the failure", () -> "RETRY".contentEquals(u.updateButton.getText()));
        assertEquals("Download Failed!", u.statusText.getText().toString());
        assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
        // The button stays enabled, so RETRY can be tapped.
        assertTrue(u.updateButton.isEnabled());
    }

    @Test
    public void backAsksAndExitClosesTheApp() {
        UpdateActivity u = forcedUpdate();
        // Back asks before leaving; the negative button keeps the activity open.
        u.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ask.isShowing() && !u.isFinishing());

        u.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exit ends the process with System.exit(0), which is stopped here so the test goes on.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is empty so that restoring the old manager and every other check pass;
        // only exit is blocked, with its status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // The exit handler runs during this idle, so the SecurityException comes out of idle
            // and is caught below.
            shadowOf(Looper.getMainLooper()).idle();
            fail("Exit did not end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored whatever happens, so later tests in the same JVM run under the previous
            // manager.
            System.setSecurityManager(before);
        }
        // The blocked exit aborted the handler, so this shows finish was called before
        // System.exit.
        assertTrue(u.isFinishing());
    }
}
