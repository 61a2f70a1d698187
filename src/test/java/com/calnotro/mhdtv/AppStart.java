/*
 * Runs the app end to end against a local stub server and reports what the home screen shows. It
 * lets the launcher activity run until it starts its next activity, then builds MainActivity from
 * that same intent so its extras are kept. Once the match list has items, it closes any dialog on
 * top, prints every visible text and draws the window into a PNG. The finally block stops the stub
 * even when a wait or the file write fails.
 */
package com.calnotro.mhdtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mhdtvstub.StubServer;

/**
 * The start (README): the stub server on 127.0.0.1:8089 and the app as Android starts it, the launcher
 * SplashActivity, then MainActivity on the home screen. Prints the texts on screen and writes a
 * screenshot to target/start-home.png. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            TestSupport.online(RuntimeEnvironment.getApplication());
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // A one-slot array, because the lambda below may only write to an effectively final
            // variable; it keeps the intent the wait found.
            Intent[] next = new Intent[1];
            TestSupport.waitFor("SplashActivity to open the next screen",
                    () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
            System.out.println("SplashActivity stored the config and opened " + next[0].getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            TestSupport.waitFor("the matches", () -> {
                RecyclerView list = main.findViewById(R.id.match_list_recycler_view);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            });
            // A dialog over the home screen would cover the list in both the printout and the
            // screenshot, so its texts are printed and it is dismissed first.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("Dialog on top: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                ShadowDialog.getLatestDialog().dismiss();
            }
            View root = main.getWindow().getDecorView();
            // Runs what is queued on the main looper, such as the dismissal, so the texts and the
            // drawing below reflect the settled screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Home screen shows: " + texts(root));
            // The decor view's size comes from the configured qualifiers, and native graphics mode
            // makes draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory; FileOutputStream throws if the target
            // folder does not exist.
            File out = new File("target/start-home.png");
            try (FileOutputStream f = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            stub.stop();
        }
    }

    /**
     * Joins the non-empty texts of the shown views under v, each preceded by " | ", in depth-first
     * tree order.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // isShown is false when this view or any ancestor is hidden, so returning here also skips
        // every child of a hidden group.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
