package com.calnotro.mhdtv;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dispatch.ClickActionListener;
import app.dispatch.UpdateClickListener;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int DEFAULT_NAV_INDEX = 0;

    // --- Views ---
    public TextView marqueeNotice;
    public View homeNav, highlightNav, categoriesNav, playlistNav, settingsNav;
    public ImageView headerImage;
    public TextView headerName;

    //  Search UI
    public ImageView searchButton;
    public LinearLayout searchBar;
    public EditText searchInput;
    public ImageView closeSearchButton;
    public SearchQueryListener universalSearchListener;

    // --- Network requests ---
    public com.android.volley.RequestQueue requestQueue;


    // ---------------------------
    // 🕒 Utility: Format start_time to human-readable format
    // ---------------------------
    public static String formatStartTime(String rawStartTime) {
        // Null or empty input gives "TBD", while unparseable text gives "N/A", so callers can tell
        // a missing time from a bad one.
        if (rawStartTime == null || rawStartTime.isEmpty()) return "TBD";

        try {
            // API format: YYYY-MM-DD HH:MM:SS (Bangladesh Time Zone Ashe)
            SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The input is taken as Asia/Dhaka wall-clock time whatever the device zone. For
            // example, 10:00:00 in Dhaka (UTC+6) shows as 04:00 AM on a UTC device.
            apiFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

            Date matchTimeDate = apiFormat.parse(rawStartTime);
            // parse(String) signals failure by throwing, which is handled below. It also ignores
            // trailing text after a valid timestamp.
            if (matchTimeDate == null) return "N/A";

            // Device Default Time Zone (System er Time Zone)
            TimeZone deviceTimeZone = TimeZone.getDefault();

            // Today and tomorrow are judged in the device zone. A 23:30 Dhaka start is 02:30 the
            // next day on a UTC+9 device and reads "Tomorrow" there.
            Calendar matchCal = Calendar.getInstance(deviceTimeZone);
            matchCal.setTime(matchTimeDate);

            Calendar todayCal = Calendar.getInstance(deviceTimeZone);
            Calendar tomorrowCal = Calendar.getInstance(deviceTimeZone);
            // Adding a day on the last day of a year moves to day 1 of the next year, which is why
            // YEAR is compared as well as DAY_OF_YEAR.
            tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);

            boolean isToday = matchCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                    matchCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR);

            boolean isTomorrow = matchCal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR) &&
                    matchCal.get(Calendar.DAY_OF_YEAR) == tomorrowCal.get(Calendar.DAY_OF_YEAR);

            // 24 Ghontader Somoy Theke 12 Ghonta/AM-PM Format-e Nisse
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            // Device Time Zone Set kora, jate device er local time dekhay
            timeFormat.setTimeZone(deviceTimeZone);
            String formattedTime = timeFormat.format(matchTimeDate);

            // Today and tomorrow labels put a newline before the time, so the view must allow two
            // lines. Other dates return a single line.
            if (isToday) {
                return "Today\n" + formattedTime;
            } else if (isTomorrow) {
                return "Tomorrow\n" + formattedTime;
            } else {
                // Date and AM/PM sob thakbe
                SimpleDateFormat fullFormat = new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault());
                fullFormat.setTimeZone(deviceTimeZone);
                return fullFormat.format(matchTimeDate);
            }

        } catch (ParseException e) {
            Log.e("MainActivity", "Error parsing date: " + rawStartTime, e);
            return "N/A";
        }
    }


    // ---------------------------
    // 🔁 Auto Refresh Runnable
    // ---------------------------
    // Posted in onResume, removed in onPause and onDestroy
    public final Handler handler = new Handler();
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    // ---------------------------
    // 🔄 Update Check
    // ---------------------------
    public final void checkForUpdate() {
        //  Anti-Tamper Check ($isSafe)
        String $isSafe = AppSecurity.getSecurityStatus(this);

        // Any status other than exactly "SAFE" shows a non-cancelable dialog with the status text
        // and returns before any preference is read.
        if (!$isSafe.equals("SAFE")) {
            // Security Threat Detected
            // Anupoyojon Manipulation dilo app ta bondo hoye jabe.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Security Alert")
                    .setMessage("App cannot run due to: " + $isSafe)
                    .setCancelable(false)
                    .setPositiveButton("Exit App", new ExitDialogListener(this, 2))
                    .show();
            return;
        }

        String latestVersion;
        String updateUrl;
        String note;
        int latestVersionCode = 0;
        int requiredVersionCode = 0;
        int currentVersionCode = 0;

        // Update data is read from "AppPrefs". With nothing stored, required "0" and latest "1"
        // trigger neither prompt for any installed version code of 1 or more.
        String required_version= getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("required_version", "0");


        // ===lastest version update====================
        String remoteVersion = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("latest_version", "1");
        latestVersion= getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("version_name", "1.0");
        updateUrl = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("url", "");
        note = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("note", "");
        Log.d("version", "Latest: " + remoteVersion + " | URL: " + updateUrl);




        // -----------------------------
        // Current installed version
        // -----------------------------

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // On P and later the value is cast down to int. Below P the int versionCode is
                    // read directly. If the lookup throws, currentVersionCode stays 0.
                    currentVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
             // Both values are parsed in one try. If required_version is not a number, remote is
             // never parsed and both codes stay 0, so neither update prompt shows.
             requiredVersionCode=Integer.parseInt(required_version);
             latestVersionCode=Integer.parseInt(remoteVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (marqueeNotice != null) {
            marqueeNotice.setText(note);
            marqueeNotice.setSelected(true); // Important for marquee animation

            // Set click listener to open update URL
            if (!updateUrl.isEmpty()) {
                marqueeNotice.setFocusable(true);
                marqueeNotice.setClickable(true);
                marqueeNotice.setOnClickListener(new ClickHandler2(this, 5, updateUrl));
            }
        }


        // ---------------------------
        // 🚀 Must update
        // ---------------------------
        if (currentVersionCode < requiredVersionCode) {
            Intent i = new Intent(MainActivity.this, UpdateActivity.class);
            // Extra keys are case-sensitive strings and must match what UpdateActivity reads.
            i.putExtra("Download_url", updateUrl);
            i.putExtra("latestversion", latestVersion);
            startActivity(i);
        }
        // ---------------------------
        // 🔔 New version available
        // ---------------------------
        else if (currentVersionCode < latestVersionCode) {
            // The dialog is not cancelable, so only the two buttons close it.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
            View view = LayoutInflater.from(MainActivity.this)
                    .inflate(R.layout.layout_update_dialog, null);
            builder.setView(view);

            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            TextView latversion = view.findViewById(R.id.tv_latest_version);
            TextView notes = view.findViewById(R.id.notes);
            Button btnUpdate = view.findViewById(R.id.btn_update);
            Button btnNotNow = view.findViewById(R.id.btn_not_now);
            notes.setText(note);
            latversion.setText("v" + latestVersion);
            btnUpdate.setOnClickListener(new UpdateClickListener(this, updateUrl, latestVersion, dialog, 1));

            btnNotNow.setOnClickListener(new ClickActionListener(9, dialog));

            dialog.show();

            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.8f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    // ---------------------------
    // 🚀 Lifecycle
    // ---------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.EdgeToEdge.enable(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        setContentView(R.layout.activity_main);

        // Anti-Tamper Security Check ($isSafe)
        String $isSafe = AppSecurity.getSecurityStatus(this);
        // A blocked status returns before permissions, topic, views and listeners are set up, so
        // every view field stays null. onDestroy's null check on requestQueue covers this
        // path. getSecurityStatus must return non-null, or equals throws.
        if (!$isSafe.equals("SAFE")) {
            // Security Threat Detected: Block app functionality
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Security Alert")
                    .setMessage("App cannot run due to: " + $isSafe)
                    .setCancelable(false)
                    .setPositiveButton("Exit App", new ExitDialogListener(this, 0))
                    .show();
            return;
        }
        // ✅ Android 13+ এর জন্য Notification Permission Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag is written before the request, so the prompt is asked at most once from
            // here. A denial or dismissal is never re-asked even if permission stays ungranted.
            SharedPreferences $prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
            boolean $requested = $prefs.getBoolean("permission_requested", false);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!$requested) {
                    $prefs.edit().putBoolean("permission_requested", true).apply();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        }

        // ----------------------------------------------------
        //  FCM Topic Subscribe
        // ----------------------------------------------------
        final String ADMIN_TOPIC_NAME = "playkcvus02";
        // This runs on every onCreate that passes the status check.
        FirebaseMessaging.getInstance().subscribeToTopic(ADMIN_TOPIC_NAME)
                .addOnSuccessListener(unused -> Log.d("FCM", "Subscribed to topic " + ADMIN_TOPIC_NAME));

        View root = findViewById(R.id.main_container);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        // Initialize the request queue
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        // UI elements
        marqueeNotice = findViewById(R.id.marquee_notice);
        // These five views are used without null checks below, so each id must exist in
        // activity_main.
        homeNav = findViewById(R.id.nav_home);
        highlightNav = findViewById(R.id.nav_Highlisht);
        categoriesNav = findViewById(R.id.nav_categories);
        playlistNav = findViewById(R.id.nav_quiz);
        settingsNav = findViewById(R.id.nav_settings);

        headerImage = findViewById(R.id.heaaderimagge);
        headerName = findViewById(R.id.heaadername);

        //  Search UI initialization
        searchBar = findViewById(R.id.search_bar_layout);
        searchInput = findViewById(R.id.et_search);
        closeSearchButton = findViewById(R.id.btn_close_search);
        searchButton = findViewById(R.id.btn_search);

        // ক্লিক লিসেনারগুলো সেট করা (Optional, but good for user interaction)
        if (searchInput != null && closeSearchButton != null && searchBar != null) {

            // 🌟 সার্চ বাটন ক্লিক করার জন্য লিসেনার যোগ করা 🌟
            if (searchButton != null) {
                searchButton.setOnClickListener(new MainNavClickListener(this, 5));
            }

            // ইউজার যখন টাইপ করবে
            searchInput.addTextChangedListener(new SearchTextWatcher(this));

            // ক্লোজ বাটনের লিসেনার
            closeSearchButton.setOnClickListener(new MainNavClickListener(this, 6));
        }

        // Listeners
        homeNav.setOnClickListener(new MainNavClickListener(this, 0));
        highlightNav.setOnClickListener(new MainNavClickListener(this, 1));
        categoriesNav.setOnClickListener(new MainNavClickListener(this, 2));
        playlistNav.setOnClickListener(new MainNavClickListener(this, 3));
        settingsNav.setOnClickListener(new MainNavClickListener(this, 4));


        // ---- Enable D-pad / Remote focus for navigation items ----
        View[] navItems = { homeNav, highlightNav, categoriesNav, playlistNav, settingsNav };

        // The index i passed to NavFocusListener follows array order, which matches the nav index
        // order used in showFragment.
        for (int i = 0; i < navItems.length; i++) {
            View item = navItems[i];
            item.setFocusable(true);
            item.setClickable(true);

            // Focus change listener for D-pad navigation
            item.setOnFocusChangeListener(new NavFocusListener(this, i));
        }

        // Home is added only when the container is empty, so a fragment restored after recreation
        // is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showFragment(new HomeFragment(), "HomeFragment");
        }

        // Network check
        if (!isNetworkAvailable()) {
            // The offline path returns early, skipping the join dialog and the update check for
            // this onCreate.
            Dialog loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_custom_alert);
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );
            }

            TextView title = loadingDialog.findViewById(R.id.dialog_title);
            TextView message = loadingDialog.findViewById(R.id.dialog_message);
            ProgressBar progress = loadingDialog.findViewById(R.id.dialog_progress);
            Button btnOk = loadingDialog.findViewById(R.id.btn_dialog_ok);

            btnOk.setOnClickListener(new ConnectionCheckClick(this, btnOk, progress, message, loadingDialog, 1));

            loadingDialog.show();
            return;
        }
        // --- SHOW YOUR CUSTOM DIALOG SAFELY ---
        // Check if Activity is valid to avoid crashes if it's already closing
        if (!isFinishing() && !isDestroyed()) {
            try {
                // Initialize the dialog
                Dialog customDialog = new Dialog(this);
                // IMPORTANT: Request NO TITLE before setting content
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_telegram_join);

                if (customDialog.getWindow() != null) {
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                // Set dialog to be cancelable or not
                customDialog.setCancelable(false);

                // Find buttons and set listeners
                View btnJoin = customDialog.findViewById(R.id.btnJoinTelegram);
                View btnLater = customDialog.findViewById(R.id.btnLater);

                if (btnJoin != null) {
                    btnJoin.setOnClickListener(new ClickHandler2(this, 4, customDialog));
                }
                if (btnLater != null) {
                    btnLater.setOnClickListener(new DialogDismissListener(customDialog, 0));
                }

                // Show the dialog
                customDialog.show();
            } catch (Exception e) {
                Log.e("DialogError", "Error showing dialog: " + e.getMessage());
            }
        }

        // The update check runs last, so its dialog or UpdateActivity appears over the join
        // dialog.
        checkForUpdate();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Auto-refresh chalu
        handler.post(refreshRunnable);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Auto-refresh bondho
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public final void onDestroy() {
        // Request queue cleanup
        if (requestQueue != null) {
            requestQueue.cancelAll("MainActivity");
        }

        // Auto-refresh cleanup
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }

    // --- Fragment Management ---
    public final void showFragment(Fragment fragment, String tag) {


        // যখনই ফ্রাগমেন্ট পরিবর্তন হবে, এই মেথডটি আগে কল হবে
        clearSearch();

        FragmentManager fm = getSupportFragmentManager();

        // --- Skip if the fragment is already visible ---
        Fragment existing = fm.findFragmentById(R.id.fragment_container);
        // Only the tag is compared. When it matches, the passed fragment instance is dropped
        // unused.
        if (existing != null && tag.equals(existing.getTag())) {
            Log.d("MainActivity", "Fragment already visible: " + tag);
            return;
        }

        // --- Transaction ---
        FragmentTransaction transaction = fm.beginTransaction();

        // replace is not added to the back stack, so fragments shown here never give onBackPressed
        // anything to pop.
        transaction.replace(R.id.fragment_container, fragment, tag);

        // --- Commit ---
        transaction.commit();

        // --- UI Updates (Top Bar) ---
        if (headerImage != null && headerName != null && marqueeNotice != null) {
            View topBar = findViewById(R.id.top_section);
            if (topBar != null) {

                // ✅ প্রথমে সার্চ বার ও স্ট্যাটিক ভিউ হাইড করা
                marqueeNotice.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                if (searchBar != null) {
                    searchBar.setVisibility(View.GONE); // ডিফল্টভাবে সার্চ বার লুকানো
                }

                 // Tags here and in the nav mapping below must match the strings callers pass.
                 // "Custom_Playlist" maps to index 3, the playlistNav slot.
                 if ("SettingsFragment".equals(tag)) {
                    topBar.setVisibility(View.GONE);
                    headerImage.setVisibility(View.GONE);
                    headerName.setVisibility(View.GONE);
                     // Hide the universal search button
                     if (searchButton != null) {
                         searchButton.setVisibility(View.GONE);
                     }
                } else if ("HighlightFragment".equals(tag)) {
                    // Highlights Name
                    headerName.setText("Highlights");
                    headerName.setVisibility(View.VISIBLE);
                    headerImage.setVisibility(View.GONE);
                     // Show the universal search button
                     if (searchButton != null) {
                         searchButton.setVisibility(View.VISIBLE);
                     }
                } else if ("ChannelsFragment".equals(tag)) {
                    // Categories Name
                    headerName.setText("Categories");
                    headerName.setVisibility(View.VISIBLE);
                    headerImage.setVisibility(View.GONE);
                    // Show the universal search button
                    if (searchButton != null) {
                        searchButton.setVisibility(View.VISIBLE);
                    }
                } else if ("Custom_Playlist".equals(tag)) {
                    // Playlists Name
                    headerName.setText("Playlists");
                    headerName.setVisibility(View.VISIBLE);
                    headerImage.setVisibility(View.GONE);
                    // Show the universal search button
                    if (searchButton != null) {
                        searchButton.setVisibility(View.VISIBLE);
                    }
                }else {
                    // All other fragments (Home etc.)
                    marqueeNotice.setVisibility(View.VISIBLE);
                    headerName.setVisibility(View.GONE);
                    headerImage.setVisibility(View.VISIBLE);
                    // Show the universal search button
                    if (searchButton != null) {
                        searchButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        Log.d("MainActivity", "Fragment loaded: " + tag);

        // Nav Color Update
        int $navIndex;

            // Unknown tags highlight Home through DEFAULT_NAV_INDEX.
            if ("HomeFragment".equals(tag)) $navIndex = 0;
            else if ("HighlightFragment".equals(tag)) $navIndex = 1;
            else if ("ChannelsFragment".equals(tag)) $navIndex = 2;
            else if ("Custom_Playlist".equals(tag)) $navIndex = 3;
            else if ("SettingsFragment".equals(tag)) $navIndex = 4;
            else $navIndex = DEFAULT_NAV_INDEX;

        updateNavSelection($navIndex);
    }




    /**
     * An index outside 0–4 leaves all five items white. icons and texts must keep the same order
     * and length, since texts is indexed by icons.length.
     */
    public final void updateNavSelection(int index) {
        int activeColor = Color.parseColor("#00C8FF");
        int inactiveColor = Color.parseColor("#FFFFFF");

        // Each id must exist inside its nav view, or the loop below throws on a null element.
        ImageView[] icons = new ImageView[]{
                homeNav.findViewById(R.id.nav_icon),           // Home Icon ID
                highlightNav.findViewById(R.id.nav_Highlisht_icon),   // Highlisht Icon ID
                categoriesNav.findViewById(R.id.nav_all_icon), // Categories Icon ID
                playlistNav.findViewById(R.id.nav_quiz_icon),  // Playlist Icon ID
                settingsNav.findViewById(R.id.nav_settings_icon) // Settings Icon ID
        };

        TextView[] texts = new TextView[]{
                homeNav.findViewById(R.id.nav_home_text),       // Home Text ID
                highlightNav.findViewById(R.id.nav_text_Highlisht), // Highlisht Text ID
                categoriesNav.findViewById(R.id.nav_text),     // Categories Text ID
                playlistNav.findViewById(R.id.nav_text_quiz),   // Playlist Text ID
                settingsNav.findViewById(R.id.nav_settings_text) // Settings Text ID
        };

        for (int i = 0; i < icons.length; i++) {
            // .SRC_IN mode use kora hoyeche
            icons[i].setColorFilter(i == index ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
            texts[i].setTextColor(i == index ? activeColor : inactiveColor);
        }
    }

    @Override
    public final void onBackPressed() {
        // Step 1: চেক করুন Back Stack এ রেজিস্টার করা কোনো Fragment আছে কি না।
        // যদি Fragment থাকে, তাহলে Back Stack থেকে পেছনে যাওয়া হবে।
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            // Step 2: Back Stack এ Fragment থাকলে, শুধু Fragment Transaction pop করা হবে।
            // FragmentManager's built-in method to simply remove the last transaction
            getSupportFragmentManager().popBackStack();

            return; // Fragment pop করা হয়েছে, এখন অন্য কিছু করার নেই।
        }

        // Step 3: Back Stack খালি থাকলে সিস্টেমের স্বাভাবিক Back আচরণ
        super.onBackPressed();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager $cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ($cm != null) {
            // 1. getActiveNetwork() API 23+ এ কাজ করে, এটি বর্তমান সক্রিয় নেটওয়ার্ক তুলে আনে।
            Network $activeNetwork = $cm.getActiveNetwork();

            if ($activeNetwork == null) {
                return false;
            }

            // 2. NetworkCapabilities বা নেটওয়ার্কের ক্ষমতাগুলো দেখে নেওয়া
            NetworkCapabilities $capabilities =
                    $cm.getNetworkCapabilities($activeNetwork);

            // VALIDATED means the system confirmed internet reachability. A connected network
            // without working internet, such as a captive portal, returns false.
            if ($capabilities != null) {
                // 3. চেক করা যে নেটওয়ার্কটি কি WiFi, Cellular, বা Ethernet (LAN) কিনা
                boolean $hasTransport =
                        $capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                $capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                $capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

                // 4. সবচেয়ে গুরুত্বপূর্ণ চেক: ইন্টারনেট অ্যাক্সেস যাচাই করা আছে কিনা
                boolean $isInternet =
                        $capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                // 5. চূড়ান্ত ফলাফল (যদি ট্রান্সপোর্ট থাকে এবং ইন্টারনেট অ্যাক্সেস থাকে)
                return $hasTransport && $isInternet;
            }
        }
        return false;
    }

    /**
     * সক্রিয় ফ্রাগমেন্টের সার্চ লিসেনার সেট করা।
     */
    public void setUniversalSearchListener(SearchQueryListener universalSearchListener) {
        // Replaces any earlier listener, so only the last registered fragment gets queries.
        this.universalSearchListener = universalSearchListener;
    }

    // --- Universal Search Control Logic ---
    public final void clearSearch() {
        // setText("") also fires the TextWatcher added in onCreate, so the listener may get an
        // empty query from there as well as below.
        if (searchBar != null && searchInput != null) {
            searchInput.setText("");
            searchBar.setVisibility(View.GONE);
            if (searchButton != null) {
                searchButton.setVisibility(View.VISIBLE); // Search button ti fire ano
            }
            // কিবোর্ড হাইড করা
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }

            // ক্লিয়ার করা অবস্থায় ActiveFragment কে ডেটা রিসেট করতে বলা
            if (universalSearchListener != null) {
                universalSearchListener.onQueryChanged("");
            }
        }
    }

}
