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

public class PlayerActivity extends h.k_2 {

    // --- Variables ---
    public w1.y_2 player;
    public PlayerView playerView;
    public ProgressBar loadingIndicator;
    public l2.q_2 renderersFactory ;
    public StreamLinkAdapter streamLinkAdapter;
    public ImageButton playPauseButton;
    public ImageView fullscreenButton;

    // --- Link Management ---
    public ArrayList<String> allLinks;
    public String currentUrl, matchTitle, matchSubtitle, command;
    public static final int DEFAULT_INDEX = 0;
    public int retryCount = 0;
    public int currentIndex = DEFAULT_INDEX;
    public boolean loadCancelled = false;
    public boolean retryActive = false;

    // --- Handlers ---
    public final Handler autoAdvanceHandler = new Handler(Looper.getMainLooper());
    public final Handler hideHandler = new Handler(Looper.getMainLooper());
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;


    // --- Gestures & Audio ---
    public GestureDetector gestureDetector;
    public AudioManager audioManager;
    public int maxVolume;
    public float currentVolume = 0;
    public float lastBrightness = -1f;

    // --- UI Overlay ---
    public LinearLayout feedbackOverlay;
    public ImageView feedbackIcon;
    public ProgressBar feedbackProgress;
    public TextView feedbackPercentage;
    public final Handler overlayHandler = new Handler();
    public PlayerUiRunnable hideOverlayTask;

    public boolean stoppedInPip = false;

    public float initialBrightness = -1f;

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

        btnOk.setOnClickListener(new ConnectionCheckClick(ctx, btnOk, pb, tvMsg, dialog, 2));

        dialog.show();
    }

    public static void playNextLink(PlayerActivity ctx) {
        if (ctx.allLinks != null && !ctx.allLinks.isEmpty()) {

            // Simple increment logic with wraparound
            if (ctx.currentIndex < ctx.allLinks.size() - 1) {
                ctx.currentIndex++;
            } else {
                ctx.currentIndex = 0; // Wrap around to the first link
            }

            // Sync Adapter
            if (ctx.streamLinkAdapter != null) {
                ctx.streamLinkAdapter.selectedIndex = ctx.currentIndex;
                ctx.streamLinkAdapter.b();
            }

            // Play the target URL
            ctx.playLink(ctx.allLinks.get(ctx.currentIndex));

            // Timer restart karein agle link par jane ke baad
            ctx.cancelAutoAdvance();
            ctx.autoAdvanceHandler.postDelayed(ctx.autoAdvanceRunnable, 25000);
        }
    }


    // ============================================================
    // LICENSE & DATA SOURCE HELPERS
    // ============================================================

    public static String buildClearKeyJson(String kidHex, String keyHex) {
        return "{\"keys\":[{\"kty\":\"oct\",\"k\":\"" + hexToBase64(keyHex) + "\",\"kid\":\"" + hexToBase64(kidHex) + "\"}],\"type\":\"temporary\"}";
    }

    public static b2.h_2 createDrmManager(String jsonLicense) {
        byte[] bytes = jsonLicense.getBytes();
        LocalLicenseCallback callback = new LocalLicenseCallback(bytes);
        HashMap<String, String> emptyHeaders = new HashMap<>();
        int[] emptyModes = new int[0];


        t9.c_2 connectorConfig = new t9.c_2(15);

        return new b2.h_2(
                o1.g_2.c,
                callback,
                emptyHeaders,
                emptyModes,
                true,
                connectorConfig
        );
    }

    public static q0.j_2 createHttpDataSourceFactory(Uri urls, String tokenn) {
        // 1. SSL Bypass & Insecure Setup
        bd.s_2 okHttpClient;
        try {
            javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[]{
                    new TrustAllCertificatesManager()
            };
            javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            bd.r_2 builder = new bd.r_2();
            builder.h = true;
            builder.i = true;
            javax.net.ssl.SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            javax.net.ssl.X509TrustManager trustManager = (javax.net.ssl.X509TrustManager) trustAllCerts[0];
            if (socketFactory.equals(builder.n)) {
                trustManager.equals(builder.o);
            }
            builder.n = socketFactory;
            builder.t = jd.n_2.a.b(trustManager);
            builder.o = trustManager;
            builder.r =  new AcceptAllHostnameVerifier();

            okHttpClient = new bd.s_2(builder);
        } catch (Exception e) {
            bd.r_2 builder = new bd.r_2();
            builder.h = true;
            builder.i = true;
            okHttpClient = new bd.s_2(builder);
        }

        // 2. Header Processing
        String finalUserAgent = tokenn;
        HashMap<String, String> finalHeadersMap = new HashMap<>();
        String urlStr = urls.toString();

        if (urlStr.contains("|")) {
            // Segment 0 is the URL itself; headers follow from segment 1
            for (int i = 1; i < urlStr.split("\\|").length; i++) {
                String[] parts = urlStr.split("\\|")[i].split("&");
                for (String p : parts) {
                    String[] kv = p.split("=", 2);
                    if (kv.length == 2) {
                        try {
                            // URLDecoder handles special characters in tokens like %2B or %3D
                            String value = java.net.URLDecoder.decode(kv[1].trim(), "UTF-8");
                            finalHeadersMap.put(kv[0].trim(), value);
                            if (kv[0].trim().equalsIgnoreCase("User-Agent")) {
                                finalUserAgent = value;
                            }
                        } catch (Exception e) {
                            finalHeadersMap.put(kv[0].trim(), kv[1].trim());
                        }
                    }
                }
            }
        }

        // 3. Build and Attach
        q0.j_2 factory = new q0.j_2(okHttpClient);
        factory.v = finalUserAgent;

        // Parsed headers har request ke saath jayenge
        ((r6.g_2) factory.t).r(finalHeadersMap);

        return factory;
    }

    public static String hexToBase64(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        // फॉर्मेट: Base64 URL सेफ, बिना पैडिंग और बिना रैप
        return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }

    // ============================================================
    // TAB STYLING
    // ============================================================

    public static void styleTab(TextView tab, boolean selected) {
        if (selected) {
            GradientDrawable drawable = new TabIndicatorDrawable();
            drawable.setColor(0);
            drawable.setStroke(0, 0);
            tab.setBackground(drawable);
            tab.setPadding(0, 18, 0, 11);
            int accent = Color.parseColor("#00E5FF");
            GradientDrawable line = new GradientDrawable();
            line.setColor(accent);
            // Large top inset leaves only a thin accent line at the bottom edge
            LayerDrawable layered = new LayerDrawable(new Drawable[]{line});
            layered.setLayerInset(0, 0, 10000, 0, 0);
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
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null) getSupportActionBar().f();

        // 1. Edge-to-Edge Setup (Android 11+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            c4.a_2.p(getWindow());
        }

        setContentView(R.layout.activity_player);

        // 2. Modern WindowInsets Controller (Combined Logic)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // Status bar aur Navigation bar dono ko hide karein
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                q0.l1_2.C(controller);
            }
        } else {
            // Purane versions (Android 10 tak)
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // 3. Display Cutout Handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            androidx.emoji2.text.b_2.t(getWindow().getAttributes());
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
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        hideSystemUi();

        // Get Data from Intent
        matchTitle = getIntent().getStringExtra("MATCH_TITLE");
        matchSubtitle = getIntent().getStringExtra("MATCH_TITLE2");
        String streamLink = getIntent().getStringExtra("STREAM_LINK");
        command = getIntent().getStringExtra("CMD");
        allLinks = getIntent().getStringArrayListExtra("ALL_LINKS");

        if (allLinks != null && streamLink != null) {
            currentIndex = Math.max(0, allLinks.indexOf(streamLink));
        }


        SharedPreferences stalkerPrefs = getSharedPreferences("IPTV_FINAL_PREFS", MODE_PRIVATE);
        this.stalkerBaseUrl = stalkerPrefs.getString("stalker_base_url", "");
        this.stalkerMac = stalkerPrefs.getString("stalker_mac", "");
        this.stalkerToken = stalkerPrefs.getString("stalker_token", "");


        // --- SMART LINK PLAYER LOGIC ---
        initializePlayer();
        if (!TextUtils.isEmpty(command)) {
            resolveLinkAsync(command);
        } else if (!TextUtils.isEmpty(streamLink)) {
            playLink(streamLink);
        }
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
               rv.setAdapter(streamLinkAdapter);

             // 4. Selected link par auto-scroll karein
              rv.e0(this.streamLinkAdapter.selectedIndex);
           }
         }

        ImageView btnMute = playerView.findViewById(R.id.btn_volume_mute);
        ImageView btnLock = playerView.findViewById(R.id.btn_lock_controls);
        ImageView btnUnlock = findViewById(R.id.btn_unlock_controls);
        if (btnUnlock != null) {
            btnUnlock.setVisibility(View.GONE); // Default mein chupa rahega
        }

        // Handling Volume Toggle
        if (btnMute != null) {
            btnMute.setOnClickListener(new VolumeControlClickListener(this, btnMute, 0));
        }

        // Handling Lock Logic
        if (btnLock != null) {
            btnLock.setOnClickListener(new VolumeControlClickListener(this, btnUnlock, 1));
        }
        if (btnUnlock != null) {
            btnUnlock.setOnClickListener(new ClickHandler(this, btnLock, btnUnlock, 2));
        }

    }

    // ============================================================
    // LIFECYCLE MANAGEMENT
    // ============================================================

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelAutoAdvance();
        hideHandler.removeCallbacks(hideRunnable);
        releasePlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // PiP mode mein playback chalta rahe
        if (!isInPictureInPictureMode()) {
            if (player != null) player.H(false);
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPiP) {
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
                    finish();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 1. Agar player release ho chuka hai aur pichla URL maujood hai
        if (player == null && !TextUtils.isEmpty(currentUrl)) {
            initializePlayer();
            loadUrl(currentUrl);
        }
        // 2. Normal App Switch (Jo already chal raha hai)
        else if (player != null) {
            player.H(true);
        }

        // UI Bars hide karein
        hideSystemUi();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (isInPictureInPictureMode()) {
            stoppedInPip = true;
        } else {
            releasePlayer();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUi();
    }

    // ============================================================
    // PLAYER CORE LOGIC
    // ============================================================

    public final void initializePlayer() {
        if (player != null) return;

        try {
            renderersFactory = new l2.q_2(this);
            l2.i selectionBuilder = new l2.i();
            selectionBuilder.a = 1920; // Max video width
            selectionBuilder.b = 1080; // Max video height (1080p)
            selectionBuilder.d = 8000000; // Max video bitrate
            renderersFactory.h(new l2.j_2(selectionBuilder));

            // Buffer settings
            int mb2_5 = 2500; // 2.5 seconds starting buffer
            int mb5 = 5000;   // 5 seconds rebuffer buffer
            int mb15 = 15000; // 15 seconds kitna safety minimum rakhe
            int mb60 = 60000; // Zyada se zyada itna buffer bhar ke rakhe

            w1.i.a(mb2_5, 0, "bufferForPlaybackMs", "0");
            w1.i.a(mb5, 0, "bufferForPlaybackAfterRebufferMs", "0");
            w1.i.a(mb15, mb2_5, "minBufferMs", "bufferForPlaybackMs");
            w1.i.a(mb15, mb5, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            w1.i.a(mb60, mb15, "maxBufferMs", "minBufferMs");
            w1.i loadControl = new w1.i(
                        new m2.d_2(), mb15, mb60, mb2_5, mb5,true
                );

            String setupKey = "player_renderer";
            String defaultValue = "default";

            SharedPreferences appPrefs = getSharedPreferences("UserSettings", MODE_PRIVATE);

            // Active Renderer fetch karein
            String savedRenderer = appPrefs.getString(setupKey, defaultValue);
            int mode;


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

            w1.j_2 decoderProvider = new w1.j_2(this);
            decoderProvider.c = mode;

            w1.m_2 playerBuilder = new w1.m_2(this);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.c = new c.x_2(22, decoderProvider);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.e = new c.x_2(21, renderersFactory);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.f = new c.x_2(20, loadControl);
            r1.a_2.j(!playerBuilder.v);
            playerBuilder.v = true;
            this.player = new w1.y_2(playerBuilder);

            if (playerView != null) {
                playerView.setPlayer(player);
                playerView.setResizeMode(resizeMode);
            } else {
                finish();
                return;
            }
            this.player.m.a(new PlayerEventListener(this));
            setupControls();

        } catch (Exception e) {
            Toast.makeText(this, "Player init error: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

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

        if (player == null || TextUtils.isEmpty(urlToPlay)) return;

        // --- DYNAMIC CONSTANTS FETCH ---
        SharedPreferences AppPrefs = getSharedPreferences("AppConfig", MODE_PRIVATE);

        String domainsString = AppPrefs.getString("blocked_domains", "rkdyiptv,ranapk");
        String pathpre = AppPrefs.getString("path_keyword", "/play.php");
        String[] blockedDomains = domainsString.split(",");
        boolean isSpecialLink = false;
        for (String domain : blockedDomains) {
            if (urlToPlay.contains(domain.trim()) && urlToPlay.contains(pathpre)) {
                isSpecialLink = true;
                break;
            }
        }


        // Source Selection
        i2.a_2 mediaSource;
        Uri souceUri = Uri.parse(urlToPlay);
        String lowerUrl = urlToPlay.toLowerCase();

        // 1. Special links (non-MPD)
        if (isSpecialLink && !lowerUrl.contains(".mpd") ) {
             mediaSource = buildMediaSource(souceUri);

        } else if (lowerUrl.contains(".mpd")) {
            // 2. DASH (optional ClearKey)

            // SMART HEADER PARSING
            final String STD_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36";

            Uri finalMpdUri = souceUri;
            String mpdUa = STD_UA;
            String mpdKey = null;

            String rawUrl = souceUri.toString();
            if (rawUrl.contains("|")) {
                String[] parts = rawUrl.split("\\|");
                finalMpdUri = Uri.parse(parts[0]);

                for (int i = 1; i < parts.length; i++) {
                    String p = parts[i].trim();
                    if (p.matches("[0-9a-fA-F]+:[0-9a-fA-F]+")) {
                        mpdKey = p;
                    }
                    if (p.toLowerCase().startsWith("user-agent=")) {
                        mpdUa = p.substring(11);
                    }
                }
            }

            q0.j_2 okHttpFactory = createHttpDataSourceFactory(souceUri, mpdUa);

            mediaSource = null;
            if (mpdKey != null) {
                try {
                    String[] ids = mpdKey.split(":");
                    String kidHex = ids[0].trim();
                    String keyHex = ids[1].trim();

                    // Native JSON License generate karein
                    b2.h_2 drmManager = createDrmManager(buildClearKeyJson(kidHex, keyHex));

                    // Media Item strictly configure karein
                    o1.t_2 mediaItemBuilder = new o1.t_2();
                    mediaItemBuilder.a = finalMpdUri;
                    mediaItemBuilder.b = "application/dash+xml";
                    kb.d_2 drmBuilder = new kb.d_2(o1.g_2.c);
                    drmBuilder.v = Uri.parse("https://clearkey/");
                    mediaItemBuilder.b(new o1.w_2(drmBuilder));
                    o1.b0_2 mediaItem = mediaItemBuilder.a();

                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(okHttpFactory);
                    dashFactory.c = new c.x_2(3, drmManager);

                    mediaSource = dashFactory.a(mediaItem);
                } catch (Exception e) {
                    Log.e("PlayerActivity", "DRM Error: " + e.getMessage());
                }
            }
            if (mediaSource == null) {
                // Key na ho ya DRM setup fail ho to bina DRM ke DASH
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(okHttpFactory);
                o1.c1_2 clippingBuilder = new o1.c1_2();
                kb.d_2 drmBuilder = new kb.d_2(1);
                List streamKeys = Collections.EMPTY_LIST;
                d9.s0_2 subtitleConfigs = d9.s0_2.w;
                a2.t_2 liveBuilder = new a2.t_2();
                o1.z_2 requestMetadata = o1.z_2.a;
                r1.a_2.j(drmBuilder.v == null || drmBuilder.u != null);
                o1.y_2 localConfig = finalMpdUri != null
                        ? new o1.y_2(finalMpdUri, "application/dash+xml", drmBuilder.u != null ? new o1.w_2(drmBuilder) : null,
                        streamKeys, subtitleConfigs, -9223372036854775807L) : null;
                mediaSource = dashFactory.a(new o1.b0_2("", new o1.v_2(clippingBuilder), localConfig,
                        new o1.x_2(liveBuilder), o1.e0_2.B, requestMetadata));
            }
        }

        // 3. HLS Stream
        else if (lowerUrl.contains(".m3u8") || lowerUrl.contains(".m3u")) {
            mediaSource = buildMediaSource(souceUri);
        }

// 4. Progressive Streams (MKV, MP4, TS)
        else if (lowerUrl.contains(".ts") || lowerUrl.contains(".mp4") || lowerUrl.contains(".mkv")) {
            mediaSource = buildProgressiveSource(souceUri);
        }

        // 5. Others
        else {
            mediaSource = buildMediaSource(souceUri);
        }

        // Player Apply: playlist ko is ek source se replace karein
        w1.y_2 exoPlayer = player;
        exoPlayer.Q();
        List sources = Collections.singletonList(mediaSource);
        exoPlayer.Q();
        exoPlayer.Q();
        exoPlayer.l(exoPlayer.i0);
        exoPlayer.h();
        exoPlayer.H++;
        ArrayList holders = exoPlayer.p;
        if (!holders.isEmpty()) {
            int size = holders.size();
            for (int i = size - 1; i >= 0; i--) {
                holders.remove(i);
            }
            i2.q0_2 shuffleOrder = exoPlayer.O;
            int[] oldIndices = shuffleOrder.b;
            int[] newIndices = new int[oldIndices.length - size];
            int removed = 0;
            for (int i = 0; i < oldIndices.length; i++) {
                int index = oldIndices[i];
                if (index >= 0 && index < size) {
                    removed++;
                } else {
                    int target = i - removed;
                    if (index >= 0) {
                        index -= size;
                    }
                    newIndices[target] = index;
                }
            }
            exoPlayer.O = new i2.q0_2(newIndices, new Random(shuffleOrder.a.nextLong()));
        }
        ArrayList holderList = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            w1.u0_2 holder = new w1.u0_2((i2.a_2) sources.get(i), exoPlayer.q);
            holderList.add(holder);
            holders.add(i, new w1.x_2(holder.b, holder.a));
        }
        exoPlayer.O = exoPlayer.O.a(holderList.size());
        w1.y0_2 timeline = new w1.y0_2(holders, exoPlayer.O);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new o1.r_2();
        }
        int startIndex = timeline.a(exoPlayer.G);
        w1.v0_2 maskedInfo = exoPlayer.v(exoPlayer.i0, timeline, exoPlayer.w(timeline, startIndex, -9223372036854775807L));
        int playbackState = maskedInfo.e;
        if (startIndex != -1 && playbackState != 1) {
            if (!timeline.p() && startIndex < windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }
        w1.v0_2 newInfo = w1.y_2.u(maskedInfo, playbackState);
        w1.e0_2 internalPlayer = exoPlayer.l;
        long startPositionMs = r1.y_2.K(-9223372036854775807L);
        i2.q0_2 currentShuffleOrder = exoPlayer.O;
        internalPlayer.z.a(17, new w1.b0_2(holderList, currentShuffleOrder, startIndex, startPositionMs)).b();
        exoPlayer.O(newInfo, 0, !exoPlayer.i0.b.a.equals(newInfo.b.a) && !exoPlayer.i0.a.p(), 4, exoPlayer.i(newInfo), -1, false);
        player.y();
        player.H(true);

        cancelAutoAdvance();
        autoAdvanceHandler.postDelayed(autoAdvanceRunnable, 25000);
    }

    public final i2.a_2 buildMediaSource(Uri root) {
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
                            if (key.equalsIgnoreCase("User-Agent")) userAgent = val;
                            else headers.put(key, val);
                        }
                    }
                }
            }
        }

        i4.k_2 f = new i4.k_2(2);
        f.w = userAgent;
        f.u = true;

        if (!headers.isEmpty()) ((r6.g_2) f.v).r(headers);
        r6.g_2 factory = new r6.g_2(this, f);


        // 2. Format Detection (DASH vs HLS)
        String mimeType = finalUri.toString().toLowerCase().contains(".mpd") ?
                "application/dash+xml" : "application/x-mpegURL";

        // 3. Media Item Construction
        o1.t_2 mediaItemBuilder = new o1.t_2();
        mediaItemBuilder.a = finalUri;
        mediaItemBuilder.b = mimeType;

        if (clearKey != null) {
            try {
                String[] ids = clearKey.split(":");
                String kid = ids[0].trim();
                String key = ids[1].trim();

                b2.h_2 licenseManager = createDrmManager(buildClearKeyJson(kid, key));

                // Pass custom headers to license server
                kb.d_2 drmBuilder = new kb.d_2(o1.g_2.c);
                drmBuilder.w = d9.x0_2.a(headers);
                mediaItemBuilder.b(new o1.w_2(drmBuilder));

                // 4. Source Creation based on Format
                if (mimeType.equals("application/dash+xml")) {
                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(factory);
                    dashFactory.c = new c.x_2(3, licenseManager);
                    return dashFactory.a(mediaItemBuilder.a());
                } else {
                    HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(factory);
                    hlsFactory.g = new c.x_2(3, licenseManager);
                    hlsFactory.i = true;
                    return hlsFactory.a(mediaItemBuilder.a());
                }
            } catch (Exception e) {
                Log.e("DRM Error", e.getMessage());
            }
        }

        // 5. Fallback: Without DRM
        if (mimeType.equals("application/dash+xml")) {
            return new DashMediaSource.Factory(factory).a(mediaItemBuilder.a());
        } else {
            return new HlsMediaSource.Factory(factory).a(mediaItemBuilder.a());
        }
    }

    public final i2.h0_2 buildProgressiveSource(Uri input) {
        // 1. Check karein ki kya URL mein '|' hai
        Uri cleanVideoUri = input.toString().contains("|")
                ? Uri.parse(input.toString().split("\\|")[0])
                : input;

        String versionName = "?";

        try {
            String packageName = getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // 2. Ab User-Agent template banayein
        String tkn1 = "SportStreamApp/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") AndroidXMedia3/1.8.0";
        q0.j_2 insecureFactory = createHttpDataSourceFactory(input,tkn1);

        // 3. Extractors
        q2.l_2 forceAvcExtractor = new q2.l_2();
        c.x_2 extractorsFactoryProvider=
                new c.x_2(5, forceAvcExtractor);
        Object drmLock = new Object();
        t9.c_2 loadErrorPolicy = new t9.c_2(15);

        // 4. Build Media Item
        o1.c1_2 clippingBuilder = new o1.c1_2();
        kb.d_2 drmBuilder = new kb.d_2(1);
        List streamKeys = Collections.EMPTY_LIST;
        d9.s0_2 subtitleConfigs = d9.s0_2.w;
        a2.t_2 liveBuilder = new a2.t_2();
        o1.z_2 requestMetadata = o1.z_2.a;
        r1.a_2.j(drmBuilder.v == null || drmBuilder.u != null);
        o1.y_2 localConfig = cleanVideoUri != null
                ? new o1.y_2(cleanVideoUri, null, drmBuilder.u != null ? new o1.w_2(drmBuilder) : null,
                streamKeys, subtitleConfigs, -9223372036854775807L) : null;
        o1.b0_2 mediaItem = new o1.b0_2("", new o1.v_2(clippingBuilder), localConfig,
                new o1.x_2(liveBuilder), o1.e0_2.B, requestMetadata);

        // 5. DRM session manager (none unless the item has a DRM config)
        b2.r_2 drmSessionManager = null;
        o1.w_2 drmConfig = mediaItem.b.c;
        if (drmConfig == null) {
            drmSessionManager = b2.r_2.a;
        } else {
            synchronized (drmLock) {
                if (!drmConfig.equals(null)) {
                    drmSessionManager = a2.u_2.m(drmConfig);
                }
            }
        }

        return new i2.h0_2(mediaItem, insecureFactory, extractorsFactoryProvider, drmSessionManager, loadErrorPolicy);
    }


    public final void playLink(String url) {
        loadCancelled = false;
        if (!retryActive) {
            retryCount = 0;
            cancelAutoAdvance();
        }

        if (player == null) initializePlayer();

        if (url.contains("ffrt") || url.contains("localhost")) {
           resolveLinkAsync(url);

            return;
        }
        if (!url.contains("fetch.php")) {
            currentUrl = url;
            loadUrl(currentUrl);
            return;
        }

        View loader = loadingIndicator;
        if (loader != null) loader.setVisibility(View.VISIBLE);

        String sourceName =  Uri.parse(url).getQueryParameter("name");
        String fetchUrl = url.split("\\?")[0]; // Clean URL
        FetchLinkRequest stringRequest = new FetchLinkRequest(fetchUrl, new PlayerCallbacks(this, 0), new PlayerCallbacks(this, 1), sourceName);

        stringRequest.D = new f5.e_2(10000);
        i7.h_2.o(PlayerActivity.this).a(stringRequest);
    }


    public final void releasePlayer() {
        w1.y_2 exoPlayer = player;
        if (exoPlayer != null) {
            StringBuilder releaseLog = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [AndroidXMedia3/1.8.0] [")
                    .append(r1.y_2.a_3).append("] [");
            String registeredModules;
            synchronized (o1.c0_2.class) {
                registeredModules = o1.c0_2.b;
            }
            r1.a_2.t("ExoPlayerImpl", releaseLog.append(registeredModules).append("]").toString());
            exoPlayer.Q();
            exoPlayer.A.h();
            exoPlayer.B.a(false);
            exoPlayer.C.a(false);

            // Internal playback thread ko release karein
            w1.e0_2 internalPlayer = exoPlayer.l;
            boolean released;
            if (!internalPlayer.Z && internalPlayer.B.getThread().isAlive()) {
                internalPlayer.Z = true;
                r1.e_2 condition = new r1.e_2(internalPlayer.H);
                internalPlayer.z.a(7, condition).b();
                released = condition.b(internalPlayer.M);
            } else {
                released = true;
            }
            if (!released) {
                exoPlayer.m.e(10, new q1.c_2(23));
            }
            exoPlayer.m.d();
            exoPlayer.j.a.removeCallbacksAndMessages(null);

            // Bandwidth meter se analytics listener hatayein
            m2.f bandwidthMeter = exoPlayer.t;
            x1.e_2 analytics = exoPlayer.r;
            CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) bandwidthMeter.c.s;
            for (m2.c_2 entry : (CopyOnWriteArrayList<m2.c_2>) meterListeners) {
                if (entry.b == analytics) {
                    entry.c = true;
                    meterListeners.remove(entry);
                }
            }

            // Playback info ko idle state par reset karein
            w1.v0_2 playbackInfo = exoPlayer.i0;
            if (playbackInfo.p) {
                exoPlayer.i0 = playbackInfo.a();
            }
            w1.v0_2 idleInfo = w1.y_2.u(exoPlayer.i0, 1);
            exoPlayer.i0 = idleInfo;
            w1.v0_2 resetInfo = idleInfo.c(idleInfo.b);
            exoPlayer.i0 = resetInfo;
            resetInfo.q = resetInfo.s;
            exoPlayer.i0.r = 0L;

            x1.e_2 analyticsCollector = exoPlayer.r;
            r1.v_2 analyticsHandler = analyticsCollector.z;
            r1.a_2.k(analyticsHandler);
            analyticsHandler.c(new w1.r_2(2, analyticsCollector));
            exoPlayer.A();
            Surface surface = exoPlayer.T;
            if (surface != null) {
                surface.release();
                exoPlayer.T = null;
            }
            exoPlayer.c0 = q1.d_2.c;

            player = null;

        }
    }

    // ============================================================
    // STALKER API & ASYNC TOKEN
    // ============================================================

    public final void resolveLinkAsync(String rawCmd) {
        View loader = loadingIndicator;
        if (loader != null) loader.setVisibility(View.VISIBLE);

        new Thread(new TaskRunnable(this, 11, rawCmd)).start();

    }
    public String stalkerBaseUrl, stalkerMac, stalkerToken;



    // ============================================================
    // UI & HELPERS
    // ============================================================

    public final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                q0.l1_2.C(controller);
            }
        } else {
            // Ye wala Old settings hain (Android 10 se neeche ke liye)
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupControls() {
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
        ImageView unLock = playerView.findViewById(R.id.btnUnlockPlayer);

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
            backBtn.setOnClickListener(new PlayerControlClick(this, 0));
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new PlayerControlClick(this, 1));
        }


        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new PlayerControlClick(this, 2));

        }
        fullscreenButton.setVisibility(View.VISIBLE);

        if (unLock != null) {
            unLock.setOnClickListener(new PlayerControlClick(this, 3));
        }

        if (qualityBtn != null) {
            qualityBtn.setOnClickListener(new PlayerControlClick(this, 4));
        }
        if (orgBtn != null) {
            orgBtn.setOnClickListener(new PlayerControlClick(this, 5));
        }
        if (fullscreenButton!= null ) {
            fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);

        }
    }


    // ============================================================
    // FEEDBACK OVERLAY
    // ============================================================

    public final void showGestureFeedback(int percent, boolean isBrightness) {
        if (hideOverlayTask != null) {
            overlayHandler.removeCallbacks(hideOverlayTask);
        }
        feedbackOverlay.animate().alpha(1f).setDuration(200).start();
        feedbackOverlay.setVisibility(View.VISIBLE);
        feedbackProgress.setProgress(percent);
        feedbackPercentage.setText(percent + "%");

        int icon;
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


    public final void showTitle(String title) {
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


    // ============================================================
    // WATCHDOG / AUTO-ADVANCE SYSTEM
    // ============================================================
    // 25 second baad agle link par jata hai
    public final PlayerWatchdog autoAdvanceRunnable = new PlayerWatchdog(this, 0);

    // ============================================================
// FULLSCREEN AUTO-HIDE LOGIC
// ============================================================
    public final PlayerWatchdog hideRunnable = new PlayerWatchdog(this, 1);


  public final void cancelAutoAdvance() {
       autoAdvanceHandler.removeCallbacks(autoAdvanceRunnable);
 }

    // ============================================================
    // QUALITY / AUDIO / SUBTITLE DIALOGS
    // ============================================================

    public final int findTrackGroupIndex(int type) {
        if (player != null) {
            for (int i = 0; ; i++) {
                player.Q();
                if (i >= player.g.length) return 0;
                player.Q();
                if (player.g[i].t == type) return i;
            }
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    public final void addTrackOption(LinearLayout container, String title, String badge, o1.w0_2 option, int renderType, Dialog dialog) {

        View itemView = getLayoutInflater().inflate(R.layout.item_quality_row, null);
        TextView tvTitle = itemView.findViewById(R.id.quality_text);
        itemView.findViewById(R.id.quality_icon).setVisibility(View.GONE);

        String accentHex = "#00E5FF"; // Default Cyan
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

        w1.y_2 validPlayer = this.player;
        if (validPlayer != null) {
            o1.z0 selectionParams = validPlayer.p();
            if (renderType == 3 && option == null) isSelected = selectionParams.t.contains(3);
            else if (option == null) {
                // "Auto" tabhi selected hai jab is type ka koi override na ho aur type disabled na ho
                boolean hasOverride = false;
                d9.z_2 overrides = ((d9.b0_2) selectionParams.s.values()).listIterator(0);
                while (overrides.hasNext()) {
                    String m = ((o1.w0_2) overrides.next()).a.d[0].n;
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
                isSelected = !hasOverride && !selectionParams.t.contains(renderType);
            } else {
                int tIdx = option.b.isEmpty() ? 0 : (Integer) option.b.get(0);
                o1.q_2 t = option.a.d[tIdx];
                d9.z_2 overrides = ((d9.b0_2) selectionParams.s.values()).listIterator(0);
                while (overrides.hasNext()) {
                    o1.w0_2 singleOption = (o1.w0_2) overrides.next();
                    int cIdx = singleOption.b.isEmpty() ? 0 : (Integer) singleOption.b.get(0);
                    o1.q_2 c = singleOption.a.d[cIdx];
                    if (renderType == 2) {
                        if (t.v_3 > 0 && t.v_3 == c.v_3) { isSelected = true; break; }
                    } else if (renderType == 1) {
                        if (Objects.equals(t.d, c.d) && t.F == c.F) { isSelected = true; break; }
                    } else {
                        if (Objects.equals(t.d, c.d) && t.e == c.e) { isSelected = true; break; }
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
        itemView.setOnClickListener(new QualityOptionListener(this,renderType,option,dialog));

        container.addView(itemView);
    }

    public final void populateTrackOptions(LinearLayout container, int renderType, Dialog dialog, o1.b1_2 tracks) {

        if (renderType == 2) {
            // Video

            addTrackOption(container, "Auto", "A", null, 2, dialog);
            HashSet<String> addedLabels = new HashSet<>();

            d9.z_2 groups = tracks.a.listIterator(0);
            while (groups.hasNext()) {
                o1.a1_2 group = (o1.a1_2) groups.next();
                if (group.b.c != 2) continue;

                for (int i = 0; i < group.a; i++) {
                    if (group.b(i)) {
                        o1.q_2 format = group.a(i);

                        String label;
                        int h = format.v_3;

                        if (h >= 2160) label = "4K  · Cinema Ultra";
                        else if (h >= 1440) label = "2K  · Crystal Clear";
                        else if (h >= 1080) label = "FHD · Full HD";
                        else if (h >= 720) label = "HD  · High Quality";
                        else if (h >= 480) label = "SD  · Standard";
                        else label = "LQ  · Data Saver";

                        // Duplicate labels skip karein
                        if (h > 0 && addedLabels.add(label)) {
                            o1.w0_2 qO = new o1.w0_2(group.b, d9.b0_2.v(i));
                            addTrackOption(container, label, format.v_3 + "p", qO, 2, dialog);
                        }
                    }
                }
            }
        } else if (renderType == 1) {
            // Audio

            addTrackOption(container, "Auto", "A", null, 1, dialog);

            int index = 1; // Used for the Left Circle Badge fallback numbering
            d9.z_2 groups = tracks.a.listIterator(0);
            while (groups.hasNext()) {
                o1.a1_2 group = (o1.a1_2) groups.next();
                if (group.b.c != 1) continue;

                for (int i = 0; i < group.a; i++) {
                    if (group.b(i)) {
                        o1.q_2 format = group.a(i);

                        // 1. Get Language - If Audio has no language, we fallback to "Track 1", "Track 2"
                        String lang = format.d != null
                                ? new java.util.Locale(format.d).getDisplayLanguage()
                                : "Track " + index;

                        // 2. Channel Detective Integration: 5.1, 7.1 or ch
                        int ch = format.F;
                        String chInfo = "";
                        if (ch > 0) {
                            if (ch == 6) chInfo = "5.1";
                            else if (ch == 8) chInfo = "7.1";
                            else chInfo = ch + "ch";
                        }

                        // 3. Codec Info: Get codec name (AAC, AC3, etc.)
                        String codec = format.n != null ? format.n.replace("audio/", "").toUpperCase(java.util.Locale.US) : "";

                        // 4. Combined Title Generation: e.g., Hindi · 5.1 · AC3
                        String title = lang + (chInfo.isEmpty() ? "" : "  · " + chInfo) + (codec.isEmpty() ? "" : "  · " + codec);
                        o1.w0_2 qO = new o1.w0_2(group.b, d9.b0_2.v(i));
                        addTrackOption(container, title, String.valueOf(index), qO, 1, dialog);
                        index++;
                    }
                }
            }

        } else {
            // Subtitles

            addTrackOption(container, "Off", "✕", null, 3, dialog);

            int index = 1; // Numbering fallback
            d9.z_2 groups = tracks.a.listIterator(0);
            while (groups.hasNext()) {
                o1.a1_2 group = (o1.a1_2) groups.next();
                if (group.b.c != 3) continue;

                for (int i = 0; i < group.a; i++) {
                    if (group.b(i)) {
                        o1.q_2 format = group.a(i);

                        // 1. Language detection - fallback to "Track 1"
                        String lang = format.d != null
                                ? new java.util.Locale(format.d).getDisplayLanguage()
                                : "Track " + index;

                        // 2. Flag Detective: Forced (selection flag 2) and SDH (role flag 0x400) check
                        boolean isForced = (format.e & 2) != 0;
                        boolean isSdh = (format.f & 0x400) != 0;

                        // 3. Branding: Language · Forced / Language · SDH
                        String title = lang + (isForced ? "  · Forced" : (isSdh ? "  · SDH" : ""));
                        o1.w0_2 qualityOptionNull = new o1.w0_2(group.b, d9.b0_2.v(i));
                        addTrackOption(container, title, String.valueOf(index), qualityOptionNull, 3, dialog);
                        index++;
                    }
                }
            }
        }
    }
   }
