/*
 * Gates playback behind a timed advertisement. start() packs the match and stream extras into an
 * Intent, onCreate() shows a 10-second prompt, and openAdInBrowser() opens the ad URL in a Custom
 * Tab. The fields adOpenPending, adWatched and remainingWaitMs are shared state read by
 * onBackPressed() and onResume(), which either reopen the ad or hand off to launchPlayer().
 * launchPlayer() copies the same extras under upper-case keys into PlayerActivity and finishes
 * this screen. On TV devices the ad is skipped and the player starts at once, and shouldShowAd()
 * lets callers skip this screen within a five-minute cooldown.
 */
package com.calnotro.mhdtv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;

public class AdActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final String PREF_NAME = "AdControlPrefs";
    /**
     * shouldShowAd reads the last full-view time under this key, and a missing value reads as 0.
     */
    private static final String KEY_LAST_VIEW = "last_ad_full_view_time";
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static final long COOLDOWN_TIME = 5 * 60 * 1000;

    public TextView countdownText, adTitleText, adMessageText, statusText, cancelText;
    public Button watchAdButton;
    public ProgressBar progressBar;

    public AdCountDownTimer countDownTimer;
    public long adDurationMs = 10000;
    /**
     * This copies adDurationMs's initial value at construction, so the two start equal at 10000
     * ms, and later assignments to adDurationMs do not update it.
     */
    public long remainingWaitMs = adDurationMs;
    public boolean adWatched = false;
    public boolean playerLaunched = false;
    public boolean firstResume = true;
    /**
     * While true, both a back press and a return to this screen reopen the ad until adWatched is
     * set.
     */
    public boolean adOpenPending = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context. The extras set here
     * are the ones launchPlayer() later reads back.
     */
    public static void start(Context context, String adUrl, String matchTitle, String matchTitle2, String streamLink, ArrayList<String> allLinks, ArrayList<String> allNames) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("ad_url", adUrl);
        intent.putExtra("match_title", matchTitle);
        intent.putExtra("match_title2", matchTitle2);
        intent.putExtra("stream_link", streamLink);
        intent.putStringArrayListExtra("all_links", allLinks);
        intent.putStringArrayListExtra("all_names", allNames);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean shouldShowAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        long lastViewTime = prefs.getLong(KEY_LAST_VIEW, 0);
        // The comparison is strict: with the last view 300000 ms ago the result is false, and at
        // 300001 ms it is true. With nothing stored, lastViewTime is 0, so the difference is the
        // full epoch time and an ad is due.
        return (System.currentTimeMillis() - lastViewTime) > COOLDOWN_TIME;
    }

    public final void openAdInBrowser() {
        String adUrl = getIntent().getStringExtra("ad_url");

        // A null or blank URL shows a toast and returns without opening anything or changing any
        // flag.
        if (adUrl == null || adUrl.trim().isEmpty()) {
            Toast.makeText(this, "Advertisement unavailable.", Toast.LENGTH_LONG).show();
            return;
        }

        try {

            // OR-ing in 0xFF000000 forces the alpha byte to fully opaque, so for example
            // 0x00336699 becomes 0xFF336699 and the toolbar is never translucent.
            int accentColor = getColor(R.color.green_primary) | 0xFF000000;

            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(accentColor).build());
            intentBuilder.setShowTitle(true);
            intentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

            CustomTabsIntent customTabsIntent = intentBuilder.build();

            // Prefer Chrome; fall back to any browser if it cannot be started
            ((Intent) customTabsIntent.intent).setPackage("com.android.chrome");

            // If the pinned browser package is not installed, startActivity throws, and the catch
            // clears the package so the system picks any app that handles the URL.
            try {

                ((Intent) customTabsIntent.intent).setData(Uri.parse(adUrl));
                startActivity((Intent) customTabsIntent.intent, (Bundle) customTabsIntent.startAnimationBundle);

            } catch (Exception chromeException) {

                ((Intent) customTabsIntent.intent).setPackage(null);

                ((Intent) customTabsIntent.intent).setData(Uri.parse(adUrl));
                startActivity((Intent) customTabsIntent.intent, (Bundle) customTabsIntent.startAnimationBundle);
            }

        } catch (Exception e) {
            // This outer catch also covers a failure of the fallback launch, so the user sees only
            // a toast and stays on this screen.
            e.printStackTrace();
            Toast.makeText(this, "Could not open advertisement.", Toast.LENGTH_LONG).show();
        }
    }
    public final void launchPlayer() {
        // The flag makes this idempotent: onCreate, onBackPressed and onResume can all call it,
        // but only the first call starts the player.
        if (playerLaunched) return;
        playerLaunched = true;

        Intent intent = new Intent(AdActivity.this, PlayerActivity.class);
        // Extras are copied from the incoming lower-case keys to the upper-case keys
        // PlayerActivity receives, and a missing extra passes through as null.
        intent.putExtra("MATCH_TITLE", getIntent().getStringExtra("match_title"));
        intent.putExtra("MATCH_TITLE2", getIntent().getStringExtra("match_title2"));
        intent.putExtra("STREAM_LINK", getIntent().getStringExtra("stream_link"));
        intent.putStringArrayListExtra("ALL_LINKS", getIntent().getStringArrayListExtra("all_links"));
        intent.putStringArrayListExtra("ALL_NAMES", getIntent().getStringArrayListExtra("all_names"));
        intent.putExtra("START_IN_PIP", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        // Finishing removes the ad screen from the back stack, so leaving the player does not
        // return here.
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back never simply leaves this screen. Before the ad is watched it only reports the wait,
        // and afterwards it goes to the player.
        if (!adWatched) {
            // Math.ceil rounds partial seconds up: 2300 ms becomes 2.3 and then 3, so the toast
            // shows at least 1 while any time remains.
            int waitSec = (int) Math.ceil(remainingWaitMs / 1000.0);
            Toast.makeText(this, "⏳ Please wait " + waitSec + "s to continue watching.", Toast.LENGTH_SHORT).show();
            if (adOpenPending) {
                openAdInBrowser();
            }
        } else {
            launchPlayer();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No ad on TV devices: go straight to the player
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // On a TV the player starts and this screen finishes before any layout is set, so none of
        // the view fields are assigned.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            launchPlayer();
            return;
        }

        // remainingWaitMs keeps the value it got at field initialisation, so the two must be
        // changed together to keep the countdown consistent.
        adDurationMs = 10 * 1000;

        // Forces the light theme for this activity only, whatever the system night mode is.
        getDelegate().setLocalNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_ad);

        countdownText = findViewById(R.id.tv_countdown);
        adTitleText = findViewById(R.id.tv_ad_title);
        adMessageText = findViewById(R.id.tv_ad_message);
        statusText = findViewById(R.id.tv_status);
        cancelText = findViewById(R.id.tv_cancel);
        progressBar = findViewById(R.id.progress_ad);
        watchAdButton = findViewById(R.id.btn_watch_ad);

        adTitleText.setText("Watch Ad to Continue");
        // Rounds up to whole seconds, so 10000 ms gives 10.
        int seconds = (int) Math.ceil(adDurationMs / 1000.0);
        adMessageText.setText("Watch the advertisement for " + seconds + " seconds to continue watching.");

        statusText.setText("Advertisement required");
        countdownText.setText(String.valueOf(seconds));

        progressBar.setMax((int) adDurationMs);
        // Max and progress both equal the duration in ms, so the bar starts full. The int cast
        // holds while the duration is below Integer.MAX_VALUE ms.
        progressBar.setProgress((int) adDurationMs);

        watchAdButton.setEnabled(true);
        watchAdButton.setAlpha(1f);
        watchAdButton.setText("▶  WATCH AD");

        // The second constructor argument tells the shared listener class which view was tapped: 0
        // for the watch button and 1 for the cancel text.
        watchAdButton.setOnClickListener(new AdButtonClickListener(this,0));
        cancelText.setOnClickListener(new AdButtonClickListener(this,1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            // Stops the countdown if one was created, so it does not keep running after the
            // activity is gone.
            countDownTimer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Mirrors the TV check in onCreate, so no ad handling runs on TV.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return;
        }

        // The first resume follows onCreate directly rather than a return from the ad, so it is
        // skipped.
        if (firstResume) {
            firstResume = false;
            return;
        }

        // Returning from the ad: continue if it was watched long enough, else reopen it
        if (adOpenPending) {
            if (adWatched) {
                launchPlayer();
            } else {
                // Uses the same rounding as onBackPressed, and the ad is reopened each time the
                // user comes back early.
                int waitSec = (int) Math.ceil(remainingWaitMs / 1000.0);
                Toast.makeText(this, "⏳ Please wait " + waitSec + "s to continue.", Toast.LENGTH_SHORT).show();
                openAdInBrowser();
            }
        }
    }
}
