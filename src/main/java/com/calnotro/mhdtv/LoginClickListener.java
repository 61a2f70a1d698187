/*
 * Checks the add-playlist dialog's input, then loads the playlist on a new thread so that no
 * network call runs on the UI thread. M3U URLs go to M3uLoadTask. Portal logins run loadPortal,
 * which stores the portal base, MAC and token in IPTV_FINAL_PREFS. It then turns the channel list
 * into PlaylistModel entries and hands them to TaskRunnable kind 7 on the UI thread. Any failure
 * in loadPortal reaches the UI as M3uLoadTask kind 1 with the error text.
 */
package com.calnotro.mhdtv;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dispatch.TaskRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The Add button of the add-playlist dialog: an M3U URL is loaded by M3uLoadTask; a MAC portal is
 * logged in (handshake) and its channel list becomes the playlist, each entry's url being the cmd.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final CustomPlaylistFragment fragment;
    public final EditText urlInput;
    public final RadioGroup typeGroup;
    public final EditText macInput;
    public final EditText deviceIdInput;
    public final EditText serialInput;
    public final AlertDialog dialog;

    public LoginClickListener(CustomPlaylistFragment fragment, EditText urlInput, RadioGroup typeGroup,
            EditText macInput, EditText deviceIdInput, EditText serialInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.urlInput = urlInput;
        this.typeGroup = typeGroup;
        this.macInput = macInput;
        this.deviceIdInput = deviceIdInput;
        this.serialInput = serialInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String url = urlInput.getText().toString().trim();
        String mac = macInput.getText().toString().trim();
        boolean portal = typeGroup.getCheckedRadioButtonId() == R.id.rbPortal;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            urlInput.setError("Enter an http(s) URL");
            return;
        }
        // Only the portal type needs a MAC; device id and serial may be empty and are still sent.
        if (portal && mac.isEmpty()) {
            macInput.setError("Enter the MAC address");
            return;
        }
        dialog.dismiss();
        fragment.progressDialog.show();
        if (!portal) {
            new Thread(new M3uLoadTask(fragment, url, 0)).start();
            return;
        }
        String deviceId = deviceIdInput.getText().toString().trim();
        String serial = serialInput.getText().toString().trim();
        // The application context is taken here on the UI thread because requireContext would
        // throw if the fragment detached before the thread used it.
        Context appContext = fragment.requireContext().getApplicationContext();
        new Thread(() -> loadPortal(appContext, url, mac, deviceId, serial)).start();
    }

    /** Runs on a background thread; the result goes to the UI thread like an M3U load's. */
    public void loadPortal(Context context, String url, String mac, String deviceId, String serial) {
        try {
            // The user types the portal's client address (…/stalker_portal/c/); its API sits in
            // server/load.php beside the "c/" folder.
            String base = url.endsWith("/") ? url : url + "/";
            // For example, …/portal/c becomes …/portal/c/, and cutting the last two characters
            // leaves …/portal/, so the API is …/portal/server/load.php; a URL not ending in c/
            // keeps its path.
            if (base.endsWith("/c/")) base = base.substring(0, base.length() - 2);
            String api = base + "server/load.php";
            // The handshake is sent with a null token. Its reply must contain token, or getString
            // throws and the whole load fails.
            JSONObject handshake = TaskRunnable.portalGet(api + "?type=stb&action=handshake&mac="
                    + URLEncoder.encode(mac, "UTF-8") + "&sn=" + URLEncoder.encode(serial, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&JsHttpRequest=1-xml", mac, null);
            String token = handshake.getString("token");
            // The login is stored before the channel list is fetched, so a later failure still
            // leaves the new token saved.
            context.getSharedPreferences("IPTV_FINAL_PREFS", Context.MODE_PRIVATE).edit()
                    .putString("stalker_base_url", base)
                    .putString("stalker_mac", mac)
                    .putString("stalker_token", token)
                    .apply();

            JSONArray data = TaskRunnable.portalGet(api + "?type=itv&action=get_all_channels&JsHttpRequest=1-xml", mac, token)
                    .getJSONArray("data");
            ArrayList<PlaylistModel> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject channel = data.getJSONObject(i);
                // cmd is required, so one channel without it fails the whole load. name, logo and
                // group fall back to defaults, and tv_genre_id becomes the entry's group.
                list.add(new PlaylistModel(channel.optString("name", "Channel"), channel.getString("cmd"),
                        channel.optString("logo", ""), channel.optString("tv_genre_id", "Uncategorized")));
            }
            // The fragment may have left its activity while the thread ran; in that case the
            // result is dropped.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new TaskRunnable(fragment, 7, list));
            }
        } catch (Exception e) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new M3uLoadTask(fragment, "Portal Failed: " + e.getMessage(), 1));
            }
        }
    }
}
