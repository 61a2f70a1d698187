/*
 * Downloads an update APK from the Download_url extra and installs it. The button's click listener
 * calls startDownload(). The download runs on a worker thread and writes to apkFile(). It posts
 * progress and a final status back to the UI thread through runnables. Installing reads the same
 * file through the FileProvider. When no per-app install screen can be opened, the security
 * settings screen is opened under request code 102, and onActivityResult checks the permission
 * before installing.
 */
package com.calnotro.mhdtv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.dispatch.ClickActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK named by the Download_url extra and installs it. The button's
 * listener (ClickActionListener 10) asks for the permissions it needs, then calls startDownload();
 * once the button reads INSTALL it calls installApk(). Back asks whether to leave the app.
 */
public class UpdateActivity extends AppCompatActivity {
    public Button updateButton;
    public ProgressBar progressBar;
    public TextView statusText;
    public String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        updateButton = findViewById(R.id.btn_update);
        progressBar = findViewById(R.id.progress_update);
        statusText = findViewById(R.id.tv_update_status);
        TextView versionText = findViewById(R.id.tv_update_version);

        // Both extras may be absent. A missing version is shown as N/A.
        downloadUrl = getIntent().getStringExtra("Download_url");
        String latestVersion = getIntent().getStringExtra("latestversion");
        versionText.setText("Latest version: " + (latestVersion != null ? latestVersion : "N/A"));
        statusText.setText("Tap UPDATE to download the new version.");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        updateButton.setText("UPDATE");
        // Kind 10 of ClickActionListener handles this activity's update button.
        updateButton.setOnClickListener(new ClickActionListener(10, this));
    }

    /** The APK goes to the app's external files folder, or its internal one when there is none. */
    public File apkFile() {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // internal folder is used instead. Both startDownload and installApk resolve the file
        // here, so they agree on the path.
        if (dir == null) dir = getFilesDir();
        return new File(dir, "update.apk");
    }

    /**
     * Downloads on a background thread, posting the percent (DispatchRunnable 0) as it goes and
     * then UpdateStatusRunnable 0 (done) or 1 (failed).
     */
    public void startDownload() {
        // Disabling the button keeps a second download from starting while this one writes the
        // same file.
        updateButton.setEnabled(false);
        statusText.setText("Downloading...");
        progressBar.setProgress(0);
        // The URL and target file are read on the UI thread before the worker starts.
        final String url = downloadUrl;
        final File file = apkFile();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and each read give up after 15 seconds of no progress. The exception
                // goes to the catch below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                // Any status outside 200–299 is thrown as an IOException. The catch then deletes
                // the file and posts the failure status.
                if (code < 200 || code > 299) throw new IOException("HTTP " + code);
                // This is -1 when the server sends no length. Then no percent is posted, and the
                // bar stays where it is until the end.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Starting at -1 makes the first computed percent, even 0, differ from it, so
                    // that one is always posted.
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            // The multiplication is done in long. For 4096 bytes of 8192, the
                            // percent is 4096 * 100 / 8192 = 50.
                            int percent = (int) (done * 100 / total);
                            // A percent is posted only when it changes, so there are at most 101
                            // UI posts however many chunks are read.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                runOnUiThread(new DispatchRunnable(percent, 0, this));
                            }
                        }
                    }
                }
                // This runs only after both streams are closed by try-with-resources, so the file
                // is complete when success is shown.
                runOnUiThread(new UpdateStatusRunnable(this, 0));
            } catch (Exception e) {
                // Deleting the partial file means installApk's exists check fails afterwards,
                // instead of handing the installer a truncated APK.
                file.delete();
                runOnUiThread(new UpdateStatusRunnable(this, 1));
            } finally {
                // The connection is released on success and on failure.
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    /** Hands the downloaded APK to the package installer through the app's FileProvider. */
    public void installApk() {
        File file = apkFile();
        if (!file.exists()) {
            Toast.makeText(this, "Update file not found. Download it again.", Toast.LENGTH_LONG).show();
            // The button text becomes RETRY, so the next tap starts over.
            updateButton.setText("RETRY");
            return;
        }
        // The authority string must match the provider declared for this app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, "com.calnotro.mhdtv.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK starts the installer in
        // its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No installer found.", Toast.LENGTH_LONG).show();
        }
    }

    /** Fallback when the per-app "install unknown apps" screen cannot be opened. */
    public void openInstallSettings() {
        try {
            // Request code 102 is the one onActivityResult checks when the user returns from
            // settings.
            startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 102);
        } catch (Exception e) {
            Toast.makeText(this, "Please allow installing unknown apps in Settings.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 = storage (below API 29), 103 = notifications (API 33+): the download goes on either way.
        if (requestCode == 100 || requestCode == 103) {
            startDownload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            // Before Android O there is no per-app install permission to check, so installApk is
            // called directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                Toast.makeText(this, "Install permission not granted.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exit is handled by DialogExitClick kind 3. Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Exit the app without updating?")
                .setPositiveButton("Exit", new DialogExitClick(3, this))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
