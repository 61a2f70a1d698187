/*
 * Runs admin actions on one match through the shared Volley queue. Both buttons go through
 * MatchManagerClickListener to sendAction. sendAction builds a GET URL from the stored admin
 * address, the action and the encoded match id, then adds the password header by overriding
 * getHeaders.
 */
package com.calnotro.mhdtv;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Admin screen for one match (intent extra "match_id"): Delete removes it, Edit links replaces its
 * first link with the one typed in. Both go to the admin endpoint (AppConfig "admin_url"), whose
 * answer MatchManagerCallbacks toasts; the screen closes on success. The admin password comes with
 * the intent (extra "admin_pass") and goes in a header, never in the URL.
 */
public class MatchManagerActivity extends AppCompatActivity {
    public String matchId;
    public EditText linkInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_manager);
        matchId = getIntent().getStringExtra("match_id");
        ((TextView) findViewById(R.id.tv_match_id)).setText("Match ID: " + matchId);
        linkInput = findViewById(R.id.et_new_link);
        findViewById(R.id.btn_delete_match).setOnClickListener(new MatchManagerClickListener(this, 0));
        findViewById(R.id.btn_edit_links).setOnClickListener(new MatchManagerClickListener(this, 1));
    }

    /** Sends action ("delete" or "edit_links") for this match; edit_links carries the new link. */
    public void sendAction(String action) {
        // A missing extra becomes an empty string, so the header is always sent, even when it is
        // empty.
        String pass = Objects.toString(getIntent().getStringExtra("admin_pass"), "");
        // admin_url is one of the AppConfig keys that SplashActivity stores; the literal is used
        // only when that key is absent.
        String url = getSharedPreferences("AppConfig", MODE_PRIVATE)
                .getString("admin_url", "https://api.example/events/match_controller.php")
                + "?action=" + action + "&id=" + Uri.encode(matchId);
        if (action.equals("edit_links")) {
            String link = linkInput.getText().toString().trim();
            // An empty link stops here with a toast, before any request is made.
            if (link.isEmpty()) {
                Toast.makeText(this, "Enter the new link.", Toast.LENGTH_SHORT).show();
                return;
            }
            url = url + "&manual_link_1=" + Uri.encode(link);
        }
        MatchManagerCallbacks callbacks = new MatchManagerCallbacks(this);
        // One MatchManagerCallbacks object serves as both the success listener and the error
        // listener. The JSON body is null, so the request carries only the URL and the header.
        MyApp.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, callbacks, callbacks) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("X-Admin-Pass", pass);
            }
        });
    }
}
