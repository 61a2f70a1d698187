/*
 * Helpers shared by the Robolectric tests. online fakes a connected network through shadows;
 * pointAt writes the server URLs a finished launch would have stored; waitFor lets background
 * threads and the main looper progress until a condition holds. pointAt calls online itself, so a
 * test that uses it needs nothing more before starting an activity.
 */
package com.calnotro.mhdtv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import mhdtvstub.StubServer;

/** Shared by the tests: the prefs that SplashActivity would write, and waiting on the main looper. */
final class TestSupport {
    private TestSupport() {}

    /** Gives the device a validated Wi-Fi network, as the app's online checks ask. */
    static void online(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever getActiveNetwork returns, so a check of the
        // active network sees validated Wi-Fi with internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** Points the app's AppPrefs and AppConfig at the stub, as SplashActivity does from /config. */
    static void pointAt(Context ctx, StubServer stub) {
        online(ctx);
        String b = stub.base();
        // commit writes synchronously, so nothing is still pending when a test starts an activity
        // right afterwards.
        ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("get_match_url", b + "/matches")
                .putString("playlists_url", b + "/playlists")
                .putString("highlight_url", b + "/highlights")
                .putString("telegram", b + "/telegram")
                .putString("url", b + "/update.apk")
                .commit();
        ctx.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
                .putString("admin_url", b + "/events/match_controller.php").commit();
    }

    /** Runs the main looper until the condition holds, while network threads do their work. */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second deadline; each round idles the main looper, tests the condition, then sleeps
        // 25 ms so network threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the deadline passes with the condition still false; the label says
        // what was awaited.
        fail("timed out waiting for " + what);
    }

    static SharedPreferences prefs(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
