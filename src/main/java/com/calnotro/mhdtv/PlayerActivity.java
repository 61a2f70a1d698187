/*
 * Plays a stream in a landscape, immersive player screen, choosing a Media3 source type from
 * markers in the link and from options after '|' separators: headers, a user agent, or a ClearKey
 * kid:key pair. onCreate reads intent extras and builds the player, then either resolves a command
 * on a background thread or calls playLink, which may first go through a Volley fetch before
 * loadUrl builds and starts the source. Every load arms a 25-second watchdog on
 * autoAdvanceHandler, and playNextLink steps currentIndex around allLinks. onStop releases the
 * player unless in picture-in-picture, and onResume rebuilds it from currentUrl. Track dialogs are
 * filled from the current Tracks and marked against the player's selection overrides.
 */
package com.calnotro.mhdtv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.DefaultExtractorsFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.UnmodifiableListIterator;
import okhttp3.OkHttpClient;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.TaskRunnable;
import tasks.TitleRunnable;

/**
 * Most fields are public because the separate listener, callback and runnable classes built with
 * this activity read and change them, so this state is shared with those objects rather than owned
 * by one method.
 */
public class PlayerActivity extends AppCompatActivity {

    // --- Variables ---
    public ExoPlayer player;
    public PlayerView playerView;
    public ProgressBar loadingIndicator;
    /**
     * Kept as a field so initializePlayer's size and bitrate cap and the track dialogs work on the
     * same selector the player uses.
     */
    public DefaultTrackSelector trackSelector;
    public StreamLinkAdapter streamLinkAdapter;
    public ImageButton playPauseButton;
    public ImageView fullscreenButton;

    // --- Link Management ---
    public ArrayList<String> allLinks;
    /**
     * currentUrl holds the last direct link handed to loadUrl, and onResume replays it after a
     * release; command holds the CMD extra.
     */
    public String currentUrl, matchTitle, matchSubtitle, command;
    public static final int DEFAULT_INDEX = 0;
    /**
     * playLink resets this to 0 on every call unless retryActive is set, so one retry cycle keeps
     * its count across reloads.
     */
    public int retryCount = 0;
    public int currentIndex = DEFAULT_INDEX;
    /**
     * Cleared at the start of every playLink call.
     */
    public boolean loadCancelled = false;
    public boolean retryActive = false;

    // --- Handlers ---
    public final Handler autoAdvanceHandler = new Handler(Looper.getMainLooper());
    /**
     * Its hideRunnable is removed in onDestroy together with the watchdog, so neither fires after
     * the activity is gone.
     */
    public final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * Applied to playerView each time a player is built, so a mode picked before a release
     * survives the rebuild in onResume.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;


    // --- Gestures & Audio ---
    public GestureDetector gestureDetector;
    /**
     * Stream volume runs in whole steps from 0 to maxVolume; currentVolume starts at the music
     * stream's level read in onCreate.
     */
    public AudioManager audioManager;
    public int maxVolume;
    public float currentVolume = 0;
    public float lastBrightness = -1f;

    // --- UI Overlay ---
    public LinearLayout feedbackOverlay;
    public ImageView feedbackIcon;
    public ProgressBar feedbackProgress;
    public TextView feedbackPercentage;
    /**
     * Built without a looper, so it binds to the looper of the thread that constructs the
     * activity.
     */
    public final Handler overlayHandler = new Handler();
    /**
     * Replaced on every gesture update; the old one is removed first, so only the newest hide is
     * ever pending.
     */
    public PlayerUiRunnable hideOverlayTask;

    /**
     * Set when onStop runs during picture-in-picture and cleared in onStart; if still set when
     * picture-in-picture ends, the screen finishes.
     */
    public boolean stoppedInPip = false;

    public float initialBrightness = -1f;

    // Window brightness 0..1 set by the swipe gesture; -1 = not set yet
    public float brightness = -1f;
    // Volume level kept by the mute button so that unmute can restore it
    public float savedVolume = 0;

    /**
     * Shows a dialog that back and outside taps cannot close, so the OK button is the only way on;
     * its listener receives the button, progress bar, message view and the dialog itself.
     */
    public static void showAlertDialog(PlayerActivity ctx) {
        Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialog_custom_alert);
        dialog.setCancelable(false);

        // Transparent window background so the layout's own shape shows
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvMsg = dialog.findViewById(R.id.dialog_message);
        ProgressBar pb = dialog.findViewById(R.id.dialog_progress);
        Button btnOk = dialog.findViewById(R.id.btn_dialog_ok);

        // ConnectionCheckClick gets mode 2 and all the dialog's views, so it can change them while
        // it acts.
        btnOk.setOnClickListener(new ConnectionCheckClick(ctx, btnOk, pb, tvMsg, dialog, 2));

        dialog.show();
    }

    /**
     * Steps to the next link with wraparound: with 3 links and currentIndex 2 the next index is 0,
     * and with one link it stays 0 and replays that link.
     */
    public static void playNextLink(PlayerActivity ctx) {
        // After onStop released the player, nothing moves on (and no watchdog is posted again).
        if (ctx.releasedInBackground()) return;
        // With a null or empty list nothing is played and no new watchdog is armed here.
        if (ctx.allLinks != null && !ctx.allLinks.isEmpty()) {

            // Simple increment logic with wraparound
            if (ctx.currentIndex < ctx.allLinks.size() - 1) {
                ctx.currentIndex++;
            } else {
                ctx.currentIndex = 0; // Wrap around to the first link
            }

            // Sync Adapter
            if (ctx.streamLinkAdapter != null) {
                // The adapter's highlight is set directly and the whole list redrawn, so the
                // highlighted row follows currentIndex.
                ctx.streamLinkAdapter.selectedIndex = ctx.currentIndex;
                ctx.streamLinkAdapter.notifyDataSetChanged();
            }

            // Play the target URL
            ctx.playLink(ctx.allLinks.get(ctx.currentIndex));

            // Timer restart karein agle link par jane ke baad
            ctx.cancelAutoAdvance();
            // loadUrl may already have armed the watchdog; cancelling first keeps a single pending
            // 25-second timer, now counted from this moment.
            ctx.autoAdvanceHandler.postDelayed(ctx.autoAdvanceRunnable, 25000);
        }
    }


    // ============================================================
    // LICENSE & DATA SOURCE HELPERS
    // ============================================================

    public static String buildClearKeyJson(String kidHex, String keyHex) {
        // Builds a ClearKey license response in JSON Web Key form with one symmetric ('oct') key,
        // both k and kid given as unpadded URL-safe Base64. Example: kid hex '0a0b' becomes bytes
        // 0x0A 0x0B, which encode to 'Cgs'.
        return "{\"keys\":[{\"kty\":\"oct\",\"k\":\"" + hexToBase64(keyHex) + "\",\"kid\":\"" + hexToBase64(kidHex) + "\"}],\"type\":\"temporary\"}";
    }

    /**
     * LocalMediaDrmCallback answers every key request with these same bytes and sends nothing over
     * the network, so a license URI on the media item is never fetched when this manager is used.
     */
    public static DefaultDrmSessionManager createDrmManager(String jsonLicense) {
        byte[] bytes = jsonLicense.getBytes();
        LocalMediaDrmCallback callback = new LocalMediaDrmCallback(bytes);
        return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(callback);
    }

    /**
     * Returns an OkHttp factory whose default request headers come from the text after the first
     * '|' in the URI; the URI itself is left as is, so callers must cut that suffix off before
     * building the media item.
     */
    public static OkHttpDataSource.Factory createHttpDataSourceFactory(Uri uri, String userAgent) {
        // 1. TLS with the platform certificate and host name checks
        OkHttpClient okHttpClient;
        try {
            // Any exception while building the TLS setup falls back to a default OkHttpClient, so
            // a factory is always returned.
            javax.net.ssl.TrustManager[] trustManagers = new javax.net.ssl.TrustManager[]{
                    new PlatformTrustManager()
            };
            javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());

            javax.net.ssl.SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // The same trust manager object is given to the socket factory and to OkHttp, which
            // expects the two to belong together.
            javax.net.ssl.X509TrustManager trustManager = (javax.net.ssl.X509TrustManager) trustManagers[0];
            okHttpClient = new OkHttpClient.Builder().sslSocketFactory(socketFactory, trustManager).hostnameVerifier(new PlatformHostnameVerifier()).build();
        } catch (Exception e) {
            okHttpClient = new OkHttpClient();
        }

        // 2. Header Processing
        String finalUserAgent = userAgent;
        HashMap<String, String> finalHeadersMap = new HashMap<>();
        String urlStr = uri.toString();

        // Example: 'a.mpd|User-Agent=Foo%2F1&Referer=r' gives headers User-Agent 'Foo/1' and
        // Referer 'r', and 'Foo/1' replaces the caller's agent.
        if (urlStr.contains("|")) {
            // Segment 0 is the URL itself; headers follow from segment 1
            for (int i = 1; i < urlStr.split("\\|").length; i++) {
                // Each segment after the first is split on '&'; a segment with no '=' in it, such
                // as a kid:key pair, adds no header.
                String[] parts = urlStr.split("\\|")[i].split("&");
                for (String p : parts) {
                    // Limit 2 keeps every '=' after the first inside the value, as in Base64
                    // tokens that end with '='.
                    String[] kv = p.split("=", 2);
                    if (kv.length == 2) {
                        try {
                            // URLDecoder handles special characters in tokens like %2B or %3D
                            String value = java.net.URLDecoder.decode(kv[1].trim(), "UTF-8");
                            // A later entry with the same name overwrites the earlier one in the
                            // map.
                            finalHeadersMap.put(kv[0].trim(), value);
                            if (kv[0].trim().equalsIgnoreCase("User-Agent")) {
                                finalUserAgent = value;
                            }
                        } catch (Exception e) {
                            // When decoding throws, for example on a broken '%' escape, the raw
                            // trimmed value is stored instead.
                            finalHeadersMap.put(kv[0].trim(), kv[1].trim());
                        }
                    }
                }
            }
        }

        // 3. Build and Attach
        OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(okHttpClient);
        // Stays the caller's agent when the URL carries no User-Agent entry.
        factory.setUserAgent(finalUserAgent);

        // Parsed headers har request ke saath jayenge
        factory.setDefaultRequestProperties(finalHeadersMap);

        return factory;
    }

    /**
     * An odd-length input gets a leading '0', so 'abc' is read as bytes 0x0A 0xBC; each pair of
     * characters then forms one byte, high nibble first.
     */
    public static String hexToBase64(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            // Character.digit gives 0 to 15 per hex digit; the first shifted left by 4 plus the
            // second gives 0 to 255, stored as a signed byte.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        // फॉर्मेट: Base64 URL सेफ, बिना पैडिंग और बिना रैप
        return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }

    // ============================================================
    // TAB STYLING
    // ============================================================

    public static void setTabSelected(TextView tab, boolean selected) {
        // A selected tab ends up with a 4 px accent line on its bottom edge and 11 px bottom
        // padding; an unselected tab loses its background and gets 14 px.
        if (selected) {
            GradientDrawable drawable = new TabIndicatorDrawable();
            drawable.setColor(0);
            drawable.setStroke(0, 0);
            tab.setBackground(drawable);
            tab.setPadding(0, 18, 0, 11);
            int accent = Color.parseColor("#00E5FF");
            GradientDrawable line = new GradientDrawable();
            line.setColor(accent);
            // A bottom-gravity layer 4 px high draws the thin accent line at the bottom edge
            LayerDrawable layered = new LayerDrawable(new Drawable[]{line});
            layered.setLayerGravity(0, android.view.Gravity.BOTTOM);
            layered.setLayerHeight(0, 4);
            // This replaces the background set a few lines above, so only the layered drawable
            // with the accent line is shown.
            tab.setBackground(layered);
            return;
        }
        tab.setBackground(null);
        tab.setPadding(0, 18, 0, 14);
    }

    // ============================================================
    // INITIALIZATION & SETUP
    // ============================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets up the window, reads the views and extras, builds the player and starts the first
        // link, then wires the link list and the mute, lock and unlock buttons.
        super.onCreate(savedInstanceState);

        // Orientation is locked to landscape before the layout is set, and the window keeps the
        // screen on while it is visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // 1. Edge-to-Edge Setup (Android 11+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later content is drawn under the system bars rather than inset from
            // them.
            getWindow().setDecorFitsSystemWindows(false);
        }

        setContentView(R.layout.activity_player);

        // 2. Modern WindowInsets Controller (Combined Logic)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // Status bar aur Navigation bar dono ko hide karein
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // Bars hidden this way show briefly after a swipe from the edge and then hide
                // again.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Purane versions (Android 10 tak)
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // 3. Display Cutout Handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the video reach into a display cutout on the short edges, which are the sides
            // in landscape.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // View Initialization
        getSharedPreferences("AppConfig", MODE_PRIVATE).getString("ad_link", "https://promo.example");

        playerView = findViewById(R.id.player_view);
        loadingIndicator = findViewById(R.id.loading_indicator);
        ConstraintLayout rootLayout = findViewById(R.id.root_layout);
        feedbackOverlay = findViewById(R.id.gesture_feedback_overlay);
        feedbackIcon = findViewById(R.id.feedback_icon);
        feedbackProgress = findViewById(R.id.feedback_progress_bar);
        feedbackPercentage = findViewById(R.id.feedback_percentage);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // currentVolume starts at the music stream's present level so the first volume swipe moves
        // from where the device already is.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        hideSystemUi();

        // Get Data from Intent
        matchTitle = getIntent().getStringExtra("MATCH_TITLE");
        // MATCH_TITLE and MATCH_TITLE2 feed the overlay titles, STREAM_LINK is the first link, CMD
        // a command resolved in the background, and ALL_LINKS the rotation list.
        matchSubtitle = getIntent().getStringExtra("MATCH_TITLE2");
        String streamLink = getIntent().getStringExtra("STREAM_LINK");
        command = getIntent().getStringExtra("CMD");
        allLinks = getIntent().getStringArrayListExtra("ALL_LINKS");

        if (allLinks != null && streamLink != null) {
            // indexOf returns -1 when the link is not in the list, and Math.max turns that into 0.
            // Example: links [a, b, c] with STREAM_LINK 'b' give index 1, while 'z' gives 0.
            currentIndex = Math.max(0, allLinks.indexOf(streamLink));
        }


        // The three portal fields become empty strings when nothing is saved under these keys.
        SharedPreferences stalkerPrefs = getSharedPreferences("IPTV_FINAL_PREFS", MODE_PRIVATE);
        this.stalkerBaseUrl = stalkerPrefs.getString("stalker_base_url", "");
        this.stalkerMac = stalkerPrefs.getString("stalker_mac", "");
        this.stalkerToken = stalkerPrefs.getString("stalker_token", "");


        // --- SMART LINK PLAYER LOGIC ---
        initializePlayer();
        // initializePlayer has just run because loadUrl returns at once while player is null. CMD
        // wins over STREAM_LINK: with both present only the command is resolved here.
        if (!TextUtils.isEmpty(command)) {
            resolveLinkAsync(command);
        } else if (!TextUtils.isEmpty(streamLink)) {
            playLink(streamLink);
        }
        // The lists are read again together with ALL_NAMES, and the link list and its adapter are
        // set up only when both lists exist.
        ArrayList<String> allLinks = getIntent().getStringArrayListExtra("ALL_LINKS");
        ArrayList<String> allNames = getIntent().getStringArrayListExtra("ALL_NAMES");
        String currentLink = getIntent().getStringExtra("STREAM_LINK");
        if (allLinks != null && allNames != null) {
            this.allLinks = allLinks;
        // Layout me RecyclerView dhundein (Link LIST)
           RecyclerView rv = playerView.findViewById(R.id.rv_stream_links);

            // Adapter setup
            if (rv != null) {
                // 2. Adapter ko initialize karein
                streamLinkAdapter = new StreamLinkAdapter(allLinks, allNames, new PlayerCallbacks(this, 2), currentLink);

                // 3. RecyclerView setup
               rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
               // The horizontal list shows links and names; the adapter gets PlayerCallbacks in
               // mode 2 and the starting link, and its selectedIndex is then scrolled into view.
               rv.setAdapter(streamLinkAdapter);

             // 4. Selected link par auto-scroll karein
              rv.scrollToPosition(this.streamLinkAdapter.selectedIndex);
           }
         }

        // Mute and lock are looked up inside playerView, unlock in the activity layout; each
        // listener is set only when its view is found.
        ImageView btnMute = playerView.findViewById(R.id.btn_volume_mute);
        ImageView btnLock = playerView.findViewById(R.id.btn_lock_controls);
        ImageView btnUnlock = findViewById(R.id.btn_unlock_controls);
        if (btnUnlock != null) {
            btnUnlock.setVisibility(View.GONE); // Default mein chupa rahega
        }

        // Handling Volume Toggle
        if (btnMute != null) {
            // One listener class serves mute (mode 0) and lock (mode 1); the lock listener is
            // handed the unlock button, not itself.
            btnMute.setOnClickListener(new VolumeControlClickListener(this, btnMute, 0));
        }

        // Handling Lock Logic
        if (btnLock != null) {
            btnLock.setOnClickListener(new VolumeControlClickListener(this, btnUnlock, 1));
        }
        if (btnUnlock != null) {
            // ClickHandler in mode 2 receives both the lock and the unlock button.
            btnUnlock.setOnClickListener(new ClickHandler(this, btnLock, btnUnlock, 2));
        }

    }

    // ============================================================
    // LIFECYCLE MANAGEMENT
    // ============================================================

    @Override
    public final void onDestroy() {
        // Pending watchdog and hide callbacks are removed before the release, so neither runs
        // after this point with a released player.
        super.onDestroy();
        cancelAutoAdvance();
        hideHandler.removeCallbacks(hideRunnable);
        releasePlayer();
    }

    @Override
    public final void onPause() {
        // Outside picture-in-picture the player is only paused here; onStop decides whether it is
        // released, and onResume resumes it.
        super.onPause();
        // PiP mode mein playback chalta rahe
        if (!isInPictureInPictureMode()) {
            if (player != null) player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPiP) {
        // On API 26 and later, picture-in-picture shows only the video: controls and loader are
        // hidden, and they return when the window expands.
        super.onPictureInPictureModeChanged(isInPiP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isInPiP) {
                // PiP Mode: Sirf Video dikhayein, Controls hide karein
                playerView.setUseController(false);
                loadingIndicator.setVisibility(View.GONE);
            } else {
                // Wapas Normal mode
                playerView.setUseController(true);

                // UI Bars hide karein
                hideSystemUi();

                // PiP ke dauraan activity stop ho chuki thi
                if (stoppedInPip) {
                    // A stop during picture-in-picture with no onStart after it means the small
                    // window was dismissed, not expanded, so the screen closes instead of coming
                    // back.
                    finish();
                }
            }
        }
    }

    @Override
    public final void onStart() {
        // Running onStart again, for example when the screen turns back on during
        // picture-in-picture, clears the flag so a later expand keeps the player open.
        super.onStart();
        // Started again, e.g. the screen turned back on in PiP: expanding must not close the player.
        stoppedInPip = false;
    }

    @Override
    public final void onResume() {
        // Two cases: after an onStop release the player is rebuilt and currentUrl replayed, while
        // a player kept through onPause is just resumed.
        super.onResume();

        // 1. Agar player release ho chuka hai aur pichla URL maujood hai
        if (player == null && !TextUtils.isEmpty(currentUrl)) {
            // initializePlayer must come before loadUrl, which does nothing while player is null;
            // loadUrl also arms the 25-second watchdog again.
            initializePlayer();
            loadUrl(currentUrl);
        }
        // 2. Normal App Switch (Jo already chal raha hai)
        else if (player != null) {
            // Only the play flag is set; the loaded source and position stay as they were.
            player.setPlayWhenReady(true);
        }

        // UI Bars hide karein
        hideSystemUi();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (isInPictureInPictureMode()) {
            // In picture-in-picture the player keeps running, and the flag tells the mode-change
            // callback to finish the screen if the window is dismissed.
            stoppedInPip = true;
        } else {
            // onResume loads the link again, which starts the watchdog again.
            cancelAutoAdvance();
            // The watchdog is cancelled first so it cannot fire while released; player becomes
            // null, which releasedInBackground and onResume rely on.
            releasePlayer();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever focus returns, for example after a dialog closes or after
        // a swipe showed them briefly.
        if (hasFocus) hideSystemUi();
    }

    // ============================================================
    // PLAYER CORE LOGIC
    // ============================================================

    public final void initializePlayer() {
        // Returns at once when a player exists, so calls from onCreate, onResume and playLink
        // build only one player.
        if (player != null) return;

        try {
            trackSelector = new DefaultTrackSelector(this);
            // Caps the automatic choice at 1920x1080 and 8,000,000 bit/s, so a higher rendition is
            // not picked by adaptive selection.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(1920, 1080).setMaxVideoBitrate(8000000));

            // Buffer settings
            int bufferForPlaybackMs = 2500; // 2.5 seconds starting buffer
            int bufferForPlaybackAfterRebufferMs = 5000;   // 5 seconds rebuffer buffer
            int minBufferMs = 15000; // 15 seconds kitna safety minimum rakhe
            int maxBufferMs = 60000; // Zyada se zyada itna buffer bhar ke rakhe

            // Playback starts once 2.5 s is buffered, or 5 s after a stall; loading keeps at least
            // 15 s ahead and stops at 60 s, with these time limits taking priority over the byte
            // budget.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).setPrioritizeTimeOverSizeThresholds(true).build();

            String setupKey = "player_renderer";
            String defaultValue = "default";

            SharedPreferences appPrefs = getSharedPreferences("UserSettings", MODE_PRIVATE);

            // Active Renderer fetch karein
            String savedRenderer = appPrefs.getString(setupKey, defaultValue);
            int mode;


            // Maps the saved renderer setting to Media3's extension renderer mode: 'hw' gives 1
            // (on), 'sw' gives 0 (off), and anything else, including the default, gives 2 (prefer
            // extensions).
            switch (savedRenderer) {
                case "hw":
                    mode = 1;
                    break;
                case "sw":
                    mode = 0;
                    break;
                default:
                    mode = 2;
                    break;
            }

            this.player = new ExoPlayer.Builder(this).setRenderersFactory(new DefaultRenderersFactory(this).setExtensionRendererMode(mode)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            if (playerView != null) {
                playerView.setPlayer(player);
                // The kept resizeMode is applied on every new binding, so a rebuilt player keeps
                // the user's zoom choice.
                playerView.setResizeMode(resizeMode);
            } else {
                // Without a player view there is nothing to render into, so the activity finishes.
                finish();
                return;
            }
            // A listener is added once per player object, and a new object is built after every
            // release, so listeners do not pile up on one player.
            this.player.addListener(new PlayerEventListener(this));
            setupControls();

        } catch (Exception e) {
            // Any error while building is shown and the screen finishes; player may stay null, and
            // loadUrl then returns early.
            Toast.makeText(this, "Player init error: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * True only when the active network uses Wi-Fi, cellular or Ethernet and the system has
     * validated its internet access; no manager, no active network or no capabilities give false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) return false;

        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        return caps != null &&
                (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }


    public final void loadUrl(String urlToPlay) {
        // Keys and headers after '|' are not logged
        Log.d("PlayerActivity", "Loading URL: " + (urlToPlay == null ? null : urlToPlay.split("\\|")[0]));

        // Returns without arming the watchdog when there is no player or no URL.
        if (player == null || TextUtils.isEmpty(urlToPlay)) return;

        // --- DYNAMIC CONSTANTS FETCH ---
        SharedPreferences appConfig = getSharedPreferences("AppConfig", MODE_PRIVATE);

        // Defaults are used when the AppConfig keys are missing; the list is comma-separated and
        // each entry is trimmed before it is matched.
        String domainsString = appConfig.getString("blocked_domains", "rkdyiptv,ranapk");
        String pathpre = appConfig.getString("path_keyword", "/play.php");
        String[] blockedDomains = domainsString.split(",");
        boolean isSpecialLink = false;
        for (String domain : blockedDomains) {
            // A link is special only if it holds both a listed entry and the path keyword, each
            // matched as a plain substring anywhere in the URL.
            if (urlToPlay.contains(domain.trim()) && urlToPlay.contains(pathpre)) {
                isSpecialLink = true;
                break;
            }
        }


        // Source Selection
        MediaSource mediaSource;
        Uri souceUri = Uri.parse(urlToPlay);
        // All type checks below are substring matches on the lowercased whole string, query and
        // '|' options included, and the first matching branch wins.
        String lowerUrl = urlToPlay.toLowerCase();

        // 1. Special links (non-MPD)
        if (isSpecialLink && !lowerUrl.contains(".mpd") ) {
             // Special links go through buildMediaSource, except DASH ones, which the next branch
             // takes.
             mediaSource = buildMediaSource(souceUri);

        } else if (lowerUrl.contains(".mpd")) {
            // 2. DASH (optional ClearKey)

            // SMART HEADER PARSING
            final String STD_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36";

            // Defaults: the whole string as the URI, a desktop browser agent, and no key.
            Uri finalMpdUri = souceUri;
            String mpdUa = STD_UA;
            String mpdKey = null;

            String rawUrl = souceUri.toString();
            if (rawUrl.contains("|")) {
                String[] parts = rawUrl.split("\\|");
                finalMpdUri = Uri.parse(parts[0]);

                for (int i = 1; i < parts.length; i++) {
                    String p = parts[i].trim();
                    // A segment made only of two hex runs joined by ':' is taken as a ClearKey
                    // kid:key pair; if several match, the last one wins.
                    if (p.matches("[0-9a-fA-F]+:[0-9a-fA-F]+")) {
                        mpdKey = p;
                    }
                    if (p.toLowerCase().startsWith("user-agent=")) {
                        // 'user-agent=' is 11 characters long, so substring(11) is the raw value;
                        // the prefix is matched without regard to case.
                        mpdUa = p.substring(11);
                    }
                }
            }

            // The full string, '|' options included, goes to the factory so it can turn them into
            // headers, while the media item below uses only finalMpdUri.
            OkHttpDataSource.Factory okHttpFactory = createHttpDataSourceFactory(souceUri, mpdUa);

            mediaSource = null;
            if (mpdKey != null) {
                try {
                    // Example: '0a0b:0c0d' splits into kid '0a0b' and key '0c0d'.
                    String[] ids = mpdKey.split(":");
                    String kidHex = ids[0].trim();
                    String keyHex = ids[1].trim();

                    // Native JSON License generate karein
                    DefaultDrmSessionManager drmManager = createDrmManager(buildClearKeyJson(kidHex, keyHex));

                    // Media Item strictly configure karein
                    MediaItem mediaItem = new MediaItem.Builder().setUri(finalMpdUri).setMimeType(MimeTypes.APPLICATION_MPD).setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).setLicenseUri("https://clearkey/").build()).build();

                    // The provider hands the local ClearKey manager to every item, so licence
                    // requests are answered from the JSON built above, not from the licence URI
                    // set on the item.
                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(okHttpFactory);
                    dashFactory.setDrmSessionManagerProvider(item -> drmManager);

                    mediaSource = dashFactory.createMediaSource(mediaItem);
                } catch (Exception e) {
                    // On any failure mediaSource stays null, and the unencrypted DASH path below
                    // is used instead.
                    Log.e("PlayerActivity", "DRM Error: " + e.getMessage());
                }
            }
            if (mediaSource == null) {
                // Key na ho ya DRM setup fail ho to bina DRM ke DASH
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(okHttpFactory);
                mediaSource = dashFactory.createMediaSource(new MediaItem.Builder().setUri(finalMpdUri).setMimeType(MimeTypes.APPLICATION_MPD).build());
            }
        }

        // 3. HLS Stream
        else if (lowerUrl.contains(".m3u8") || lowerUrl.contains(".m3u")) {
            // HLS playlists, plain .m3u included, go through buildMediaSource, which picks HLS
            // here because the string holds no '.mpd'.
            mediaSource = buildMediaSource(souceUri);
        }

// 4. Progressive Streams (MKV, MP4, TS)
        else if (lowerUrl.contains(".ts") || lowerUrl.contains(".mp4") || lowerUrl.contains(".mkv")) {
            // Tested after HLS, so a URL with both '.m3u8' and '.ts' in it is played as HLS.
            mediaSource = buildProgressiveSource(souceUri);
        }

        // 5. Others
        else {
            // Anything not recognised above also reaches buildMediaSource, which treats it as HLS
            // because it holds no '.mpd'.
            mediaSource = buildMediaSource(souceUri);
        }

        // Player Apply: playlist ko is ek source se replace karein
        player.setMediaSource(mediaSource);
        // setMediaSource replaces whatever was queued, so switching links never grows a playlist;
        // prepare starts loading and playWhenReady starts playback once buffered.
        player.prepare();
        player.setPlayWhenReady(true);

        cancelAutoAdvance();
        // Every load arms one fresh 25-second watchdog, with any earlier one removed first.
        autoAdvanceHandler.postDelayed(autoAdvanceRunnable, 25000);
    }

    /**
     * Parses the '|' options itself: a kid:key segment becomes the ClearKey pair, and other
     * segments with '=' are split on '&' into headers, User-Agent being taken out as the agent.
     * Unlike createHttpDataSourceFactory, values are not URL-decoded here.
     */
    public final MediaSource buildMediaSource(Uri root) {
        String mpdUrl = root.toString();
        HashMap<String, String> headers = new HashMap<>();
        String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36";
        Uri finalUri = root;
        String clearKey = null;

        // 1. Syntax Parsing
        if (mpdUrl.contains("|")) {
            String[] parts = mpdUrl.split("\\|");
            finalUri = Uri.parse(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i].trim();
                if (p.matches("[0-9a-fA-F]+:[0-9a-fA-F]+")) {
                    clearKey = p;
                } else if (p.contains("=")) {
                    String[] pairs = p.split("&");
                    for (String pair : pairs) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2) {
                            String key = kv[0].trim();
                            String val = kv[1].trim();
                            // User-Agent goes only to the factory's agent setting and is never put
                            // into the header map.
                            if (key.equalsIgnoreCase("User-Agent")) userAgent = val;
                            else headers.put(key, val);
                        }
                    }
                }
            }
        }

        // Cross-protocol redirects are followed, so a hop between http and https does not fail the
        // load.
        DefaultHttpDataSource.Factory f = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true);
        if (!headers.isEmpty()) f.setDefaultRequestProperties(headers);
        // DefaultDataSource serves local schemes such as file and content itself and uses f for
        // http and https.
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(this, f);


        // 2. Format Detection (DASH vs HLS)
        String mimeType = finalUri.toString().toLowerCase().contains(".mpd") ?
                "application/dash+xml" : "application/x-mpegURL";

        // 3. Media Item Construction
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(finalUri).setMimeType(mimeType);

        // Example: 'a.mpd|0a:0b|Referer=r' gives URI 'a.mpd', clearKey '0a:0b', header Referer 'r'
        // and DASH as the type.
        if (clearKey != null) {
            try {
                String[] ids = clearKey.split(":");
                String kid = ids[0].trim();
                String key = ids[1].trim();

                DefaultDrmSessionManager licenseManager = createDrmManager(buildClearKeyJson(kid, key));

                // Pass custom headers to license server
                mediaItemBuilder.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).setLicenseRequestHeaders(headers).build());

                // 4. Source Creation based on Format
                if (mimeType.equals("application/dash+xml")) {
                    // Each factory hands the same local ClearKey manager to every item it creates.
                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(factory);
                    dashFactory.setDrmSessionManagerProvider(item -> licenseManager);
                    return dashFactory.createMediaSource(mediaItemBuilder.build());
                } else {
                    HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(factory);
                    hlsFactory.setDrmSessionManagerProvider(item -> licenseManager);
                    // Chunkless preparation lets HLS prepare from the formats declared in the
                    // playlist without loading a first segment.
                    hlsFactory.setAllowChunklessPreparation(true);
                    return hlsFactory.createMediaSource(mediaItemBuilder.build());
                }
            } catch (Exception e) {
                // A DRM setup error falls through to the plain source below, so playback is still
                // tried without keys.
                Log.e("DRM Error", e.getMessage());
            }
        }

        // 5. Fallback: Without DRM
        if (mimeType.equals("application/dash+xml")) {
            return new DashMediaSource.Factory(factory).createMediaSource(mediaItemBuilder.build());
        } else {
            return new HlsMediaSource.Factory(factory).createMediaSource(mediaItemBuilder.build());
        }
    }

    /**
     * The media item uses only the part before '|', while the whole input goes to
     * createHttpDataSourceFactory so the options become request headers.
     */
    public final ProgressiveMediaSource buildProgressiveSource(Uri input) {
        // 1. Check karein ki kya URL mein '|' hai
        Uri cleanVideoUri = input.toString().contains("|")
                ? Uri.parse(input.toString().split("\\|")[0])
                : input;

        // Stays '?' if the package lookup fails.
        String versionName = "?";

        try {
            String packageName = getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // 2. Ab User-Agent template banayein
        String userAgent = "SportStreamApp/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") AndroidXMedia3/1.8.0";
        OkHttpDataSource.Factory dataSourceFactory = createHttpDataSourceFactory(input,userAgent);

        // DefaultExtractorsFactory detects the container from the data, so MKV, MP4 and TS all
        // share this one path.
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(cleanVideoUri));
    }


    /** True once onStop has released the player and the activity is not started again. */
    private boolean releasedInBackground() {
        // Needs both conditions: a null player alone also happens before the first
        // initializePlayer, and a state below STARTED alone happens in picture-in-picture, where
        // the player is kept.
        return player == null && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Sends a link one of three ways: links with 'ffrt' or 'localhost' to resolveLinkAsync,
     * fetch.php links through a Volley request, and anything else straight to loadUrl.
     */
    public final void playLink(String url) {
        loadCancelled = false;
        // During a retry the count and the watchdog are kept, so a retry cycle adds up; a fresh
        // call resets both.
        if (!retryActive) {
            retryCount = 0;
            cancelAutoAdvance();
        }

        // A fetch.php reply that comes after onStop starts no player: onResume loads currentUrl.
        if (releasedInBackground()) return;
        // Builds a player when this runs after a release while the activity is started again.
        if (player == null) initializePlayer();

        // These links are resolved in the background instead of played, and currentUrl is not
        // changed for them.
        if (url.contains("ffrt") || url.contains("localhost")) {
           resolveLinkAsync(url);

            return;
        }
        if (!url.contains("fetch.php")) {
            // Stored before loading so onResume can replay exactly this link after a release.
            currentUrl = url;
            loadUrl(currentUrl);
            return;
        }

        View loader = loadingIndicator;
        if (loader != null) loader.setVisibility(View.VISIBLE);

        // The 'name' query value is passed with the request, and the query string is cut from the
        // URL sent. Example: 'fetch.php?name=x&y=1' requests 'fetch.php' with name 'x'.
        String sourceName =  Uri.parse(url).getQueryParameter("name");
        String fetchUrl = url.split("\\?")[0]; // Clean URL
        // PlayerCallbacks in modes 0 and 1 are passed as the success and error handlers.
        FetchLinkRequest stringRequest = new FetchLinkRequest(fetchUrl, new PlayerCallbacks(this, 0), new PlayerCallbacks(this, 1), sourceName);

        // Each attempt waits up to 10 s, with Volley's default retry count and backoff factor.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every fetch.
        Volley.newRequestQueue(PlayerActivity.this).add(stringRequest);
    }


    /**
     * A second call does nothing, because player is null after the first.
     */
    public final void releasePlayer() {
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.release();

            // Nulling the field is what onResume, initializePlayer and releasedInBackground read
            // as released.
            player = null;

        }
    }

    // ============================================================
    // STALKER API & ASYNC TOKEN
    // ============================================================

    public final void resolveLinkAsync(String rawCmd) {
        // Shows the loader and runs TaskRunnable in mode 11 with the raw command on a new thread;
        // every call starts its own thread.
        View loader = loadingIndicator;
        if (loader != null) loader.setVisibility(View.VISIBLE);

        new Thread(new TaskRunnable(this, 11, rawCmd)).start();

    }
    /**
     * Filled from IPTV_FINAL_PREFS in onCreate, with empty strings when nothing is saved.
     */
    public String stalkerBaseUrl, stalkerMac, stalkerToken;



    // ============================================================
    // UI & HELPERS
    // ============================================================

    public final void hideSystemUi() {
        // API 30 and later hide all system bars through the insets controller; older releases use
        // the immersive-sticky visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Ye wala Old settings hain (Android 10 se neeche ke liye)
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupControls() {
        // The gesture detector and the touch listener in mode 0 are set up again each time a
        // player is built.
        gestureDetector = new GestureDetector(this, new PlayerGestureListener(this));
        playerView.setOnTouchListener(new PlayerTouchListener(0, this));

        // --- UI Element Mapping ---
        TextView titleEx = playerView.findViewById(R.id.exo_title);
        TextView matchView = playerView.findViewById(R.id.overlayStatus);
        ImageView backBtn = playerView.findViewById(R.id.exo_back);
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen);
        playPauseButton = playerView.findViewById(R.id.exo_play_pause);
        ImageView qualityBtn = playerView.findViewById(R.id.quality_selection_button);
        ImageView orgBtn = playerView.findViewById(R.id.exo_org);
        ImageView pipBtn = playerView.findViewById(R.id.btnUnlockPlayer);

       // Match Titles
       if (titleEx != null) {
            if (matchTitle != null) {
                titleEx.setText(matchTitle);
            }
        }
        if (matchView != null) {
            if (matchSubtitle != null) {
                matchView.setText(matchSubtitle);

            }
        }

        // --- Interaction Logic  ---

        if (backBtn != null) {
            // PlayerControlClick modes follow the views: 0 back, 1 play/pause, 2 fullscreen, 3 the
            // btnUnlockPlayer view, 4 quality, 5 exo_org.
            backBtn.setOnClickListener(new PlayerControlClick(this, 0));
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new PlayerControlClick(this, 1));
        }


        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new PlayerControlClick(this, 2));

        }
        fullscreenButton.setVisibility(View.VISIBLE);

        if (pipBtn != null) {
            pipBtn.setOnClickListener(new PlayerControlClick(this, 3));
        }

        if (qualityBtn != null) {
            qualityBtn.setOnClickListener(new PlayerControlClick(this, 4));
        }
        if (orgBtn != null) {
            orgBtn.setOnClickListener(new PlayerControlClick(this, 5));
        }
        if (fullscreenButton!= null ) {
            // The fullscreen button starts with the exit-fullscreen icon.
            fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);

        }
    }


    // ============================================================
    // FEEDBACK OVERLAY
    // ============================================================

    public final void showGestureFeedback(int percent, boolean isBrightness) {
        // Repeated calls during a swipe remove the pending hide, so the overlay stays up until 1.2
        // s after the last update.
        if (hideOverlayTask != null) {
            overlayHandler.removeCallbacks(hideOverlayTask);
        }
        feedbackOverlay.animate().alpha(1f).setDuration(200).start();
        feedbackOverlay.setVisibility(View.VISIBLE);
        feedbackProgress.setProgress(percent);
        feedbackPercentage.setText(percent + "%");

        int icon;
        // Brightness above 50 shows the high sun; volume 0 shows mute, 1 to 49 down, 50 and more
        // up. Example: percent 50 gives the up icon for volume but the low sun for brightness.
        if (isBrightness) {
            icon = percent > 50 ? R.drawable.ic_sun_high : R.drawable.ic_sun_low;
        } else if (percent == 0) {
            icon = R.drawable.ic_volume_mute;
        } else if (percent < 50) {
            icon = R.drawable.ic_volume_down;
        } else {
            icon = R.drawable.ic_volume_up;
        }
        feedbackIcon.setImageResource(icon);

        // Overlay thodi der baad chhup jayega
        hideOverlayTask = new PlayerUiRunnable(this, 0);
        overlayHandler.postDelayed(hideOverlayTask, 1200);
    }


    /**
     * Without a title view the text becomes a toast. Otherwise it follows the match title, for
     * example 'Final | Reconnecting', and TitleRunnable in mode 3 is posted to run 3 s later with
     * that combined text.
     */
    public final void showMessage(String title) {
        TextView titleView = playerView.findViewById(R.id.exo_title);
        if (titleView == null) {
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
            return;
        }
        // SMART LOGIC: Pehle se matchTitle hai toh combine karein, varna direct title dikhayein
        String headerPart = (matchTitle != null) ? matchTitle + " | " : "";
        String finalDisplayText = headerPart + title;

        titleView.setText(finalDisplayText);

        playerView.postDelayed(new TitleRunnable(this, titleView, finalDisplayText, 3), 3000);
    }

    public final void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    // ============================================================
    // WATCHDOG / AUTO-ADVANCE SYSTEM
    // ============================================================
    // 25 second baad agle link par jata hai
    public final PlayerWatchdog autoAdvanceRunnable = new PlayerWatchdog(this, 0);

    // ============================================================
// FULLSCREEN AUTO-HIDE LOGIC
// ============================================================
    public final PlayerWatchdog hideRunnable = new PlayerWatchdog(this, 1);


  /**
   * Removes only pending posts of the watchdog; a run already in progress is not stopped.
   */
  public final void cancelAutoAdvance() {
       autoAdvanceHandler.removeCallbacks(autoAdvanceRunnable);
 }

    // ============================================================
    // QUALITY / AUDIO / SUBTITLE DIALOGS
    // ============================================================

    public final int findTrackGroupIndex(int type) {
        // Returns the first renderer whose type matches, for example 2 for video; it also returns
        // 0 when no renderer matches or there is no player, the same as a match at renderer 0.
        if (player != null) {
            for (int i = 0; i < player.getRendererCount(); i++) {
                if (player.getRendererType(i) == type) return i;
            }
        }
        return 0;
    }

    /**
     * Inflates one row, puts a badge chip to its left and highlights the row when the player's
     * current selection matches the option; the row's click is handed to QualityOptionListener.
     */
    @SuppressLint("SetTextI18n")
    public final void addTrackOption(LinearLayout container, String title, String badge, TrackSelectionOverride option, int renderType, Dialog dialog) {

        View itemView = getLayoutInflater().inflate(R.layout.item_quality_row, null);
        TextView tvTitle = itemView.findViewById(R.id.quality_text);
        itemView.findViewById(R.id.quality_icon).setVisibility(View.GONE);

        String accentHex = "#00E5FF"; // Default Cyan
        // Type numbers follow Media3's track types: 1 audio, 2 video, 3 text, and each type gets
        // its own accent colour.
        if (renderType == 1) accentHex = "#69F0AE"; // Green
        else if (renderType == 3) accentHex = "#FFD740"; // Yellow/Amber
        // ── Badge TextView chip ──
        TextView tvBadge = new TextView(this);
        tvBadge.setText(badge);
        tvBadge.setTextSize(9);
        tvBadge.setTypeface(null, android.graphics.Typeface.BOLD);
        tvBadge.setGravity(android.view.Gravity.CENTER);
        tvBadge.setMinWidth(40);
        tvBadge.setPadding(6, 4, 6, 4);

        LinearLayout.LayoutParams badgeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeParam.gravity = android.view.Gravity.CENTER_VERTICAL;
        tvBadge.setLayoutParams(badgeParam);

        // ── Selection Detective Logic ──
        boolean isSelected = false;

        ExoPlayer validPlayer = this.player;
        if (validPlayer != null) {
            TrackSelectionParameters selectionParams = validPlayer.getTrackSelectionParameters();
            // For subtitles a null option is the Off row, selected exactly when text tracks are
            // disabled.
            if (renderType == 3 && option == null) isSelected = selectionParams.disabledTrackTypes.contains(3);
            else if (option == null) {
                // "Auto" tabhi selected hai jab is type ka koi override na ho aur type disabled na ho
                boolean hasOverride = false;
                // An override's type is taken from the MIME type of its group's first format:
                // video/ gives 2, audio/ gives 1, text/, subrip or webvtt gives 3, and anything
                // else -1, which never matches.
                UnmodifiableListIterator<TrackSelectionOverride> overrides = selectionParams.overrides.values().asList().listIterator(0);
                while (overrides.hasNext()) {
                    String m = overrides.next().mediaTrackGroup.getFormat(0).sampleMimeType;
                    int overrideType = -1;
                    if (m != null) {
                        if (m.startsWith("video/")) overrideType = 2;
                        else if (m.startsWith("audio/")) overrideType = 1;
                        else if (m.startsWith("text/") || m.contains("subrip") || m.contains("webvtt")) overrideType = 3;
                    }
                    if (overrideType == renderType) {
                        hasOverride = true;
                        break;
                    }
                }
                isSelected = !hasOverride && !selectionParams.disabledTrackTypes.contains(renderType);
            } else {
                // An option or override with no track indices is compared through its group's
                // first format.
                int tIdx = option.trackIndices.isEmpty() ? 0 : option.trackIndices.get(0);
                Format t = option.mediaTrackGroup.getFormat(tIdx);
                UnmodifiableListIterator<TrackSelectionOverride> overrides = selectionParams.overrides.values().asList().listIterator(0);
                while (overrides.hasNext()) {
                    TrackSelectionOverride singleOption = overrides.next();
                    int cIdx = singleOption.trackIndices.isEmpty() ? 0 : singleOption.trackIndices.get(0);
                    Format c = singleOption.mediaTrackGroup.getFormat(cIdx);
                    // A row counts as chosen when any override has the same height (video), the
                    // same language and channel count (audio), or the same language and selection
                    // flags (subtitles).
                    if (renderType == 2) {
                        // Video with height 0 or less is never marked selected.
                        if (t.height > 0 && t.height == c.height) { isSelected = true; break; }
                    } else if (renderType == 1) {
                        if (Objects.equals(t.language, c.language) && t.channelCount == c.channelCount) { isSelected = true; break; }
                    } else {
                        if (Objects.equals(t.language, c.language) && t.selectionFlags == c.selectionFlags) { isSelected = true; break; }
                    }
                }
            }
        }

        // ── Dynamic Visual Styling ──
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(6f);

        if (isSelected) {
            bg.setColor(Color.parseColor(accentHex));
            tvBadge.setTextColor(Color.BLACK);
            tvTitle.setTextColor(Color.parseColor(accentHex));
            tvTitle.setText("✓  " + title);
        } else {
            bg.setColor(Color.parseColor("#2A2D2F"));
            bg.setStroke(1, Color.parseColor("#44FFFFFF"));
            tvBadge.setTextColor(Color.parseColor("#AAAAAA"));
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setText(title);
        }
        tvBadge.setBackground(bg);
        // Add badge to the row (index 0 means to the left)
        ((LinearLayout) itemView).addView(tvBadge, 0);
        // The listener gets the type, the override (null for Auto or Off) and the dialog.
        itemView.setOnClickListener(new QualityOptionListener(this,renderType,option,dialog));

        container.addView(itemView);
    }

    /**
     * Each type starts with its null row, Auto for video and audio and Off for subtitles, followed
     * by one row per supported track of that type across all groups.
     */
    public final void populateTrackOptions(LinearLayout container, int renderType, Dialog dialog, Tracks tracks) {

        if (renderType == 2) {
            // Video

            addTrackOption(container, "Auto", "A", null, 2, dialog);
            // Video rows are one per height band, not one per track: the first supported track in
            // each band wins. Example: tracks at 1080 and 1088 both map to FHD, so only the first
            // is listed, badged '1080p'.
            HashSet<String> addedLabels = new HashSet<>();

            UnmodifiableListIterator<Tracks.Group> groups = tracks.getGroups().listIterator(0);
            while (groups.hasNext()) {
                Tracks.Group group = groups.next();
                if (group.getType() != 2) continue;

                for (int i = 0; i < group.length; i++) {
                    // Tracks the device reports as unsupported are never offered.
                    if (group.isTrackSupported(i)) {
                        Format format = group.getTrackFormat(i);

                        String label;
                        int h = format.height;

                        // Bands: 2160 and up, 1440 and up, 1080 and up, 720 and up, 480 and up,
                        // else LQ. Example: 720 is HD and 719 is SD.
                        if (h >= 2160) label = "4K  · Cinema Ultra";
                        else if (h >= 1440) label = "2K  · Crystal Clear";
                        else if (h >= 1080) label = "FHD · Full HD";
                        else if (h >= 720) label = "HD  · High Quality";
                        else if (h >= 480) label = "SD  · Standard";
                        else label = "LQ  · Data Saver";

                        // Duplicate labels skip karein
                        if (h > 0 && addedLabels.add(label)) {
                            // Tracks with unknown height are skipped; the override pins the single
                            // track i of this group.
                            TrackSelectionOverride qO = new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                            addTrackOption(container, label, format.height + "p", qO, 2, dialog);
                        }
                    }
                }
            }
        } else if (renderType == 1) {
            // Audio

            addTrackOption(container, "Auto", "A", null, 1, dialog);

            // index counts only listed audio tracks, across all audio groups, and gives both the
            // badge number and the 'Track N' fallback name.
            int index = 1; // Used for the Left Circle Badge fallback numbering
            UnmodifiableListIterator<Tracks.Group> groups = tracks.getGroups().listIterator(0);
            while (groups.hasNext()) {
                Tracks.Group group = groups.next();
                if (group.getType() != 1) continue;

                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSupported(i)) {
                        Format format = group.getTrackFormat(i);

                        // 1. Get Language - If Audio has no language, we fallback to "Track 1", "Track 2"
                        String lang = format.language != null
                                ? new java.util.Locale(format.language).getDisplayLanguage()
                                : "Track " + index;

                        // 2. Channel Detective Integration: 5.1, 7.1 or ch
                        int ch = format.channelCount;
                        String chInfo = "";
                        if (ch > 0) {
                            // 6 channels show as 5.1 and 8 as 7.1, other counts as for example
                            // '2ch', and a count of 0 or less adds nothing.
                            if (ch == 6) chInfo = "5.1";
                            else if (ch == 8) chInfo = "7.1";
                            else chInfo = ch + "ch";
                        }

                        // 3. Codec Info: Get codec name (AAC, AC3, etc.)
                        String codec = format.sampleMimeType != null ? format.sampleMimeType.replace("audio/", "").toUpperCase(java.util.Locale.US) : "";

                        // 4. Combined Title Generation: e.g., Hindi · 5.1 · AC3
                        String title = lang + (chInfo.isEmpty() ? "" : "  · " + chInfo) + (codec.isEmpty() ? "" : "  · " + codec);
                        // Example title: language 'hi', 6 channels and 'audio/ac3' give 'Hindi  ·
                        // 5.1  · AC3' in an English display locale.
                        TrackSelectionOverride qO = new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                        addTrackOption(container, title, String.valueOf(index), qO, 1, dialog);
                        index++;
                    }
                }
            }

        } else {
            // Subtitles

            addTrackOption(container, "Off", "✕", null, 3, dialog);

            // Numbering counts listed subtitle tracks only and gives the badge and the 'Track N'
            // fallback name.
            int index = 1; // Numbering fallback
            UnmodifiableListIterator<Tracks.Group> groups = tracks.getGroups().listIterator(0);
            while (groups.hasNext()) {
                Tracks.Group group = groups.next();
                if (group.getType() != 3) continue;

                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSupported(i)) {
                        Format format = group.getTrackFormat(i);

                        // 1. Language detection - fallback to "Track 1"
                        String lang = format.language != null
                                ? new java.util.Locale(format.language).getDisplayLanguage()
                                : "Track " + index;

                        // 2. Flag Detective: Forced and SDH check
                        boolean isForced = (format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0;
                        // Forced wins when both flags are set; SDH here means the role flag for
                        // tracks that describe music and sound.
                        boolean isSdh = (format.roleFlags & C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0;

                        // 3. Branding: Language · Forced / Language · SDH
                        String title = lang + (isForced ? "  · Forced" : (isSdh ? "  · SDH" : ""));
                        // Each override pins one track, so picking a row selects exactly that
                        // subtitle track.
                        TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                        addTrackOption(container, title, String.valueOf(index), override, 3, dialog);
                        index++;
                    }
                }
            }
        }
    }
   }
