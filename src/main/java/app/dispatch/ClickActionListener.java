package app.dispatch;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import core.PermissionCompat;

import dialog.AppDialog;

import exoplayer.ExoPlayerImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import media.Player;
import media.TrackSelectionParameters;

import network.StringRequest;

import textfield.ClearTextDelegate;
import textfield.FadingIconDelegate;
import textfield.PasswordToggleDelegate;

import trackselection.Parameters;
import trackselection.ParametersBuilder;

/**
 * kind selects both the cast of target and the action. A mismatched pair fails with
 * ClassCastException only when the view is clicked.
 */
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
            case 0:
                PlayerControlView controlView = (PlayerControlView) this.target;
                controlView.o(!controlView.I0);
                return;
            case 1:
                PlayerControlView audioControlView = ((TrackSelectionAdapter) this.target).g;
                Player audioPlayer = audioControlView.H0;
                if (audioPlayer != null && ((ExoPlayerImpl) audioPlayer).q(29)) {
                    TrackSelectionParameters audioParameters = ((ExoPlayerImpl) audioControlView.H0).p();
                    Player audioTargetPlayer = audioControlView.H0;
                    Parameters audioSelectorParameters = (Parameters) audioParameters;
                    audioSelectorParameters.getClass();
                    ParametersBuilder audioBuilder = new ParametersBuilder(audioSelectorParameters);
                    audioBuilder.c(1);
                    audioBuilder.j(1, false);
                    ((ExoPlayerImpl) audioTargetPlayer).J(audioBuilder.b());
                    audioControlView.D.e[1] = audioControlView.getResources().getString(R.string.exo_track_selection_auto);
                    audioControlView.I.dismiss();
                    return;
                }
                return;
            case 2:
                SettingViewHolder settingViewHolder = (SettingViewHolder) this.target;
                PlayerControlView settingsControlView = settingViewHolder.x;
                int bindingAdapterPosition = settingViewHolder.getBindingAdapterPosition();
                View anchorView = settingsControlView.a0;
                // Position 0 opens the speed list and 1 opens the track list. Any other position,
                // including an unbound holder, only dismisses popup I.
                if (bindingAdapterPosition == 0) {
                    PlaybackSpeedAdapter playbackSpeedAdapter = settingsControlView.E;
                    // Null check: anchor a0 must exist before e() is called.
                    anchorView.getClass();
                    settingsControlView.e(playbackSpeedAdapter, anchorView);
                    return;
                } else if (bindingAdapterPosition != 1) {
                    settingsControlView.I.dismiss();
                    return;
                } else {
                    TrackSelectionAdapter trackSelectionAdapter = settingsControlView.G;
                    anchorView.getClass();
                    settingsControlView.e(trackSelectionAdapter, anchorView);
                    return;
                }
            case 3:
                PlayerControlView textControlView = ((TrackSelectionAdapter) this.target).g;
                Player textPlayer = textControlView.H0;
                if (textPlayer != null && ((ExoPlayerImpl) textPlayer).q(29)) {
                    TrackSelectionParameters textParameters = ((ExoPlayerImpl) textControlView.H0).p();
                    Player textTargetPlayer = textControlView.H0;
                    Parameters textSelectorParameters = (Parameters) textParameters;
                    textSelectorParameters.getClass();
                    ParametersBuilder textBuilder = new ParametersBuilder(textSelectorParameters);
                    // Same flow as the audio case but for type 3 with e, g and i. No label in D.e
                    // is updated here.
                    textBuilder.c(3);
                    textBuilder.e();
                    textBuilder.g();
                    textBuilder.i();
                    ((ExoPlayerImpl) textTargetPlayer).J(textBuilder.b());
                    textControlView.I.dismiss();
                    return;
                }
                return;
            case 4:
                PlayerControlViewLayoutManager layoutManager = (PlayerControlViewLayoutManager) this.target;
                // g() always runs first. Only the overflow show and hide ids start animator q or r
                // respectively.
                layoutManager.g();
                if (view.getId() == R.id.exo_overflow_show) {
                    layoutManager.q.start();
                    return;
                } else if (view.getId() != R.id.exo_overflow_hide) {
                    return;
                } else {
                    layoutManager.r.start();
                    return;
                }
            case 5:
                ((com.google.android.material.datepicker.m_2) this.target).L();
                throw null;
            case 6:
                ((AlertDialog) this.target).dismiss();
                return;
            case 7:
                CustomPlaylistFragment customPlaylistFragment = (CustomPlaylistFragment) this.target;
                View dialogView = customPlaylistFragment.getLayoutInflater().inflate(R.layout.dialog_add_m3u, null);
                final EditText urlInput = (EditText) dialogView.findViewById(R.id.etDialogUrl);
                final EditText macInput = (EditText) dialogView.findViewById(R.id.etDialogMac);
                final EditText deviceIdInput = (EditText) dialogView.findViewById(R.id.etDialogDeviceId);
                final EditText serialInput = (EditText) dialogView.findViewById(R.id.etDialogSerial);
                final RadioGroup typeGroup = (RadioGroup) dialogView.findViewById(R.id.rgType);
                // The radio group controls the mac, device id and serial fields. The add button's
                // listener receives every input plus the dialog; this branch only shows it.
                typeGroup.setOnCheckedChangeListener(new com.calnotro.mhdtv.ProtocolVisibilityListener(macInput, deviceIdInput, serialInput));
                final AlertDialog dialog = new AlertDialog.Builder(customPlaylistFragment.getContext(), R.style.CustomAlertDialog).setView(dialogView).create();
                dialogView.findViewById(R.id.btnAddPlaylist).setOnClickListener(new com.calnotro.mhdtv.LoginClickListener(customPlaylistFragment, urlInput, typeGroup, macInput, deviceIdInput, serialInput, dialog));
                dialog.show();
                return;
            case 8:
                Event_Add eventAdd = (Event_Add) this.target;
                String category = eventAdd.categoryInput.getText().toString().trim();
                String eventName = eventAdd.eventNameInput.getText().toString().trim();
                String team1Name = eventAdd.team1NameInput.getText().toString().trim();
                String team2Name = eventAdd.team2NameInput.getText().toString().trim();
                String startTime = eventAdd.startTimeInput.getText().toString().trim();
                String matchName = eventAdd.matchNameInput.getText().toString().trim();
                String manualLink1 = eventAdd.manualLink1Input.getText().toString().trim();
                String manualLink2 = eventAdd.manualLink2Input.getText().toString().trim();
                String status = eventAdd.statusSpinner.getSelectedItem().toString();
                // Match name and link 2 are optional. The status spinner must have a selection,
                // because toString() is called on it.
                if (category.isEmpty() || eventName.isEmpty() || team1Name.isEmpty() || team2Name.isEmpty() || startTime.isEmpty() || manualLink1.isEmpty()) {
                    Toast.makeText(eventAdd, "Please fill all required fields (Category, Event Name, Teams, Start Time, Link 1).", 1).show();
                    return;
                }
                String url = "https://api.example/events/match_controller.php?pass=YOUR_PASSWORD&action=add";
                // Every value is URL-encoded as UTF-8. UTF-8 is a charset every JVM must support,
                // so the catch is not expected to run.
                try {
                    url = "https://api.example/events/match_controller.php?pass=YOUR_PASSWORD&action=add&category=" + URLEncoder.encode(category, "UTF-8");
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
                    Log.e("EventAddActivity", "URL Encoding Error: " + e.getMessage());
                }
                Log.d("EventAddActivity", "Sending add event request");
                // The same listener class is passed for both the success and the error callback.
                eventAdd.repository.add(new StringRequest(0, url, new EventAddResponseListener(eventAdd), new EventAddResponseListener(eventAdd)));
                return;
            case 9:
                ((AppDialog) this.target).dismiss();
                return;
            case 10:
                UpdateActivity updateActivity = (UpdateActivity) this.target;
                // The button text decides the path: "INSTALL" installs, and any other text starts
                // the download flow.
                if ("INSTALL".contentEquals(updateActivity.updateButton.getText())) {
                    // From API 26 each app needs the "install unknown apps" grant. Its settings
                    // screen is opened for this package with request 102, and
                    // openInstallSettings() is used when no activity resolves or starting fails.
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
                // On API 33 and up, notification permission is requested first with code 103, and
                // nothing downloads on this click. API 29 and up need no storage permission. Below
                // 29, WRITE_EXTERNAL_STORAGE is required and is requested with code 100.
                if (sdkInt >= 33 && PermissionCompat.checkSelfPermission(updateActivity, "android.permission.POST_NOTIFICATIONS") != 0) {
                    PermissionCompat.requestPermissions(updateActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 103);
                    return;
                } else if (sdkInt >= 29) {
                    updateActivity.startDownload();
                    return;
                } else if (PermissionCompat.checkSelfPermission(updateActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    updateActivity.startDownload();
                    return;
                } else {
                    PermissionCompat.requestPermissions(updateActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                    return;
                }
            case 11:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) this.target;
                EditText clearTarget = clearTextDelegate.editText;
                if (clearTarget != null) {
                    Editable text = clearTarget.getText();
                    // refreshIconState() runs even when the text is null, so the icon always
                    // matches the field.
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.refreshIconState();
                    return;
                }
                return;
            case 12:
                ((FadingIconDelegate) this.target).handleIconClick();
                return;
            default:
                PasswordToggleDelegate toggleDelegate = (PasswordToggleDelegate) this.target;
                TextView textView = toggleDelegate.editText;
                if (textView != null) {
                    // The caret position is saved before the transformation method is swapped and
                    // restored after, so toggling does not move the cursor.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentField = toggleDelegate.editText;
                    // The field counts as hidden only while a PasswordTransformationMethod is set.
                    // Hidden fields become plain text, and all others are masked.
                    boolean hidden = currentField != null && (currentField.getTransformationMethod() instanceof PasswordTransformationMethod);
                    TextView toggledField = toggleDelegate.editText;
                    if (hidden) {
                        toggledField.setTransformationMethod(null);
                    } else {
                        toggledField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        toggleDelegate.editText.setSelection(selectionEnd);
                    }
                    toggleDelegate.refreshIconState();
                    return;
                }
                return;
        }
    }
}
