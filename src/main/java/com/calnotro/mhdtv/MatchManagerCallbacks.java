/*
 * Receives a Volley JSON reply or error for a MatchManagerActivity and reports the outcome in a
 * long toast. The activity is closed only on success.
 */
package com.calnotro.mhdtv;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class MatchManagerCallbacks implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final MatchManagerActivity activity;

    public MatchManagerCallbacks(MatchManagerActivity matchManagerActivity) {
        this.activity = matchManagerActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("MatchManagerActivity", "Volley Error: " + error.getMessage());
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, "Network Error or Server Unreachable.", 1).show();
    }

    @Override
    public void onResponse(JSONObject json) {
        try {
            // Both keys are required: a missing status or message makes getString throw, and the
            // catch below reports it. Only an exact lowercase success closes the activity. A reply
            // with status success and message Saved shows SUCCESS: Saved, then finishes.
            String status = json.getString("status");
            String message = json.getString("message");
            Toast.makeText(activity, status.toUpperCase() + ": " + message, 1).show();
            if (status.equals("success")) {
                activity.finish();
            }
        } catch (Exception e) {
            Log.e("MatchManagerActivity", "JSON Parsing error: " + e.getMessage());
            Toast.makeText(activity, "Response Error: " + e.getMessage(), 1).show();
        }
    }
}
