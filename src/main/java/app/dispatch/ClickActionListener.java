/*
 * Serves several screens through one click listener, with kind choosing both the action and the
 * class target is cast to. Kinds 6 and 9 dismiss a dialog, 7 builds the add-playlist dialog, 8
 * checks the event form and sends it as a Volley GET, and 10 moves an update through install or
 * download. Kinds 10 and 8 check permissions or inputs before they act. Kinds not listed in the
 * switch do nothing.
 */
package app.dispatch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotro.mhdtv.CustomPlaylistFragment;
import com.calnotro.mhdtv.EventAddResponseListener;
import com.calnotro.mhdtv.Event_Add;
import com.calnotro.mhdtv.R;
import com.calnotro.mhdtv.UpdateActivity;

import androidx.core.app.ActivityCompat;

import android.app.Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickActionListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 6:
                ((AlertDialog) this.target).dismiss();
                return;
            case 7:
                CustomPlaylistFragment customPlaylistFragment = (CustomPlaylistFragment) this.target;
                // The layout is inflated with no parent because the AlertDialog built below
                // supplies the window it lives in.
                View dialogView = customPlaylistFragment.getLayoutInflater().inflate(R.layout.dialog_add_m3u, null);
                final EditText urlInput = (EditText) dialogView.findViewById(R.id.etDialogUrl);
                final EditText macInput = (EditText) dialogView.findViewById(R.id.etDialogMac);
                final EditText deviceIdInput = (EditText) dialogView.findViewById(R.id.etDialogDeviceId);
                final EditText serialInput = (EditText) dialogView.findViewById(R.id.etDialogSerial);
                final RadioGroup typeGroup = (RadioGroup) dialogView.findViewById(R.id.rgType);
                // The three optional inputs go to the listener that the radio group calls whenever
                // the selected type changes.
                typeGroup.setOnCheckedChangeListener(new com.calnotro.mhdtv.ProtocolVisibilityListener(macInput, deviceIdInput, serialInput));
                final AlertDialog dialog = new AlertDialog.Builder(customPlaylistFragment.getContext(), R.style.CustomAlertDialog).setView(dialogView).create();
                // The dialog is created before the button is wired, so the button's listener
                // receives it along with the fragment and every input.
                dialogView.findViewById(R.id.btnAddPlaylist).setOnClickListener(new com.calnotro.mhdtv.LoginClickListener(customPlaylistFragment, urlInput, typeGroup, macInput, deviceIdInput, serialInput, dialog));
                dialog.show();
                return;
            case 8:
                Event_Add eventAdd = (Event_Add) this.target;
                // Every text field is trimmed, so input made only of spaces counts as empty. The
                // status spinner value is used as it stands.
                String category = eventAdd.categoryInput.getText().toString().trim();
                String eventName = eventAdd.eventNameInput.getText().toString().trim();
                String team1Name = eventAdd.team1NameInput.getText().toString().trim();
                String team2Name = eventAdd.team2NameInput.getText().toString().trim();
                String startTime = eventAdd.startTimeInput.getText().toString().trim();
                String matchName = eventAdd.matchNameInput.getText().toString().trim();
                String manualLink1 = eventAdd.manualLink1Input.getText().toString().trim();
                String manualLink2 = eventAdd.manualLink2Input.getText().toString().trim();
                String status = eventAdd.statusSpinner.getSelectedItem().toString();
                // Match name and link 2 are optional. Any other blank field stops the send with a
                // long toast, since duration 1 is LENGTH_LONG.
                if (category.isEmpty() || eventName.isEmpty() || team1Name.isEmpty() || team2Name.isEmpty() || startTime.isEmpty() || manualLink1.isEmpty()) {
                    Toast.makeText(eventAdd, "Please fill all required fields (Category, Event Name, Teams, Start Time, Link 1).", 1).show();
                    return;
                }
                // The admin password comes with the intent that opens the form and goes in a header.
                String pass = Objects.toString(eventAdd.getIntent().getStringExtra("admin_pass"), "");
                // The base URL comes from the AppConfig preferences and falls back to the built-in
                // default. The parameters after it are appended with "&".
                String url = eventAdd.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("admin_url", "https://api.example/events/match_controller.php") + "?action=add";
                try {
                    // URLEncoder uses form encoding, so "Team A" is sent as "Team+A".
                    url = url + "&category=" + URLEncoder.encode(category, "UTF-8");
                    url = url + "&event_name=" + URLEncoder.encode(eventName, "UTF-8");
                    url = url + "&team1_name=" + URLEncoder.encode(team1Name, "UTF-8");
                    url = url + "&team2_name=" + URLEncoder.encode(team2Name, "UTF-8");
                    url = url + "&start_time=" + URLEncoder.encode(startTime, "UTF-8");
                    url = url + "&status=" + URLEncoder.encode(status, "UTF-8");
                    if (!matchName.isEmpty()) {
                        url = url + "&match_name=" + URLEncoder.encode(matchName, "UTF-8");
                    }
                    if (!manualLink1.isEmpty()) {
                        url = url + "&manual_link_1=" + URLEncoder.encode(manualLink1, "UTF-8");
                    }
                    if (!manualLink2.isEmpty()) {
                        url = url + "&manual_link_2=" + URLEncoder.encode(manualLink2, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    // If encoding failed, the request would still go out carrying only the
                    // parameters appended before the failure.
                    Log.e("EventAddActivity", "URL Encoding Error: " + e.getMessage());
                }
                Log.d("EventAddActivity", "Sending add event request");
                // One response-listener class serves as both the success and the error callback,
                // through two separate instances.
                eventAdd.requestQueue.add(new StringRequest(Request.Method.GET, url, new EventAddResponseListener(eventAdd), new EventAddResponseListener(eventAdd)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // The header is sent on every request, with an empty value when the
                        // opening intent carried no admin_pass extra.
                        return Collections.singletonMap("X-Admin-Pass", pass);
                    }
                });
                return;
            case 9:
                ((Dialog) this.target).dismiss();
                return;
            case 10:
                UpdateActivity updateActivity = (UpdateActivity) this.target;
                // The button's text selects the phase: "INSTALL" means the APK is ready to
                // install, and any other text starts the download path.
                if ("INSTALL".contentEquals(updateActivity.updateButton.getText())) {
                    // From API 26 the app needs the unknown-sources grant. The per-package
                    // settings page is opened with request code 102, and the general install
                    // settings are used when no activity resolves or launching it throws.
                    if (Build.VERSION.SDK_INT >= 26 && !updateActivity.getPackageManager().canRequestPackageInstalls()) {
                        Toast.makeText(updateActivity, "Please enable 'Install unknown apps' permission.", 1).show();
                        try {
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                            intent.setData(Uri.parse("package:" + updateActivity.getPackageName()));
                            if (intent.resolveActivity(updateActivity.getPackageManager()) != null) {
                                updateActivity.startActivityForResult(intent, 102);
                                return;
                            } else {
                                updateActivity.openInstallSettings();
                                return;
                            }
                        } catch (ActivityNotFoundException unused) {
                            updateActivity.openInstallSettings();
                            return;
                        } catch (Exception unused2) {
                            updateActivity.openInstallSettings();
                            return;
                        }
                    }
                    updateActivity.installApk();
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 33+ a missing notification permission is requested with code 103, and
                // this click does nothing more. API 29+ downloads with no storage check. Older
                // versions need WRITE_EXTERNAL_STORAGE, requested with code 100 when it is absent.
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(updateActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(updateActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                    return;
                } else if (sdkInt >= Build.VERSION_CODES.Q) {
                    updateActivity.startDownload();
                    return;
                } else if (ActivityCompat.checkSelfPermission(updateActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    updateActivity.startDownload();
                    return;
                } else {
                    ActivityCompat.requestPermissions(updateActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return;
                }
        }
    }
}
