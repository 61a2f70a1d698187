/*
 * Fetches the remote config once through the shared Volley queue. onConfigLoaded writes it to
 * preferences and then opens MainActivity. Any failure ends in showErrorDialog, with no retry.
 */
package com.calnotro.mhdtv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The launcher. Loads the remote config from the config_url resource and stores every key of its
 * "AppPrefs" and "AppConfig" objects as a String into the SharedPreferences file of that name,
 * then opens MainActivity. If the config cannot be loaded, a dialog offers Exit.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String[] PREF_FILES = {"AppPrefs", "AppConfig"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.config_url),
                this::onConfigLoaded, error -> showErrorDialog("Could not reach the server."));
        // The tag lets onDestroy cancel this request, so a late reply does not reach a destroyed
        // activity.
        request.setTag("SplashActivity");
        MyApp.getInstance().getRequestQueue().add(request);
    }

    public final void onConfigLoaded(String body) {
        try {
            JSONObject config = new JSONObject(body);
            for (String name : PREF_FILES) {
                // getJSONObject throws when either object is missing. The files are applied in
                // order, so a missing AppConfig still leaves AppPrefs written.
                JSONObject values = config.getJSONObject(name);
                SharedPreferences.Editor editor = getSharedPreferences(name, MODE_PRIVATE).edit();
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns numbers and booleans into their text form, so every value is
                    // stored as a String.
                    editor.putString(key, values.getString(key));
                }
                editor.apply();
            }
        } catch (JSONException e) {
            Log.e("SplashActivity", "Bad config", e);
            showErrorDialog("The server sent an invalid configuration.");
            return;
        }
        // MainActivity opens only after both files are written, and finish removes the splash from
        // the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The dialog cannot be cancelled, so Exit is the only way out of it.
     */
    public final void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Connection Error")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogExitClick(2, this))
                .show();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().getRequestQueue().cancelAll("SplashActivity");
        super.onDestroy();
    }
}
