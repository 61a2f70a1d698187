package com.calnotro.mhdtv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import crypto.CryptoUtil;

/**
 * Volley callbacks for the stream request of {@link PlayerActivity} (kind 0 reply, kind 1 error); kind 2 only carries the activity for the link chooser.
 */
public final class PlayerCallbacks implements Response.Listener<String>, Response.ErrorListener {

    public final int kind;
    public final PlayerActivity activity;

    public PlayerCallbacks(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Hides the loading view before the toast so the spinner does not stay over the player after a
     * failed request.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        PlayerActivity a = activity;
        if (a.loadingIndicator != null) a.loadingIndicator.setVisibility(View.GONE);
        String msg = "Server Error";
        Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResponse(String response) {
        PlayerActivity a = activity;
        // The loading view is hidden before decryption, so it goes away even when decryption or
        // parsing fails.
        if (a.loadingIndicator != null) a.loadingIndicator.setVisibility(View.GONE);
        try {
            // The body is trimmed first, so whitespace or newlines around the payload are not
            // passed to the decryptor.
            String d = CryptoUtil.decrypt(response.trim(), "your_secret_password");
            JSONObject json = new JSONObject(d);
            String status = json.getString("status");
            // Playback starts only when status is exactly "success". Any other status does
            // nothing. A missing "status" or "url" key throws and is reported like a decryption
            // failure.
            if ("success".equals(status)) {
                String url = json.getString("url");
                // currentUrl is set before playLink runs, so it already holds the new URL during
                // that call.
                a.currentUrl = url;
                a.playLink(url);
            }
        } catch (Exception e) {
            // A body that fails to decrypt or parse is reported as the failed request is.
            onErrorResponse(new VolleyError(e));
        }
    }
}
