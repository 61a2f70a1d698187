/*
 * Handles the Volley result of an event-add request for the Event_Add screen, acting as both the
 * response and the error listener. A network failure is logged and shown in a toast. A reply is
 * parsed as JSON, and its status field chooses the toast prefix; the team name inputs are cleared
 * only on success. Missing fields default to status "error" and a generic message, so an empty
 * object is reported as an API error.
 */
package com.calnotro.mhdtv;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventAddResponseListener implements Response.Listener<String>, Response.ErrorListener {
    public final Event_Add activity;
    public EventAddResponseListener(Event_Add activity) { this.activity = activity; }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("EventAddActivity", "Volley Error: " + error.toString());
        String errorMessage = "Network error: " + error.getMessage();
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String status = jsonResponse.optString("status", "error");
            String message = jsonResponse.optString("message", "Unknown response.");

            // Only success clears the inputs; a warning leaves the entered team names in place.
            if (status.equals("success")) {
                String msg = "SUCCESS: " + message;
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                activity.team1NameInput.setText("");
                activity.team2NameInput.setText("");
            } else if (status.equals("warning")) {
                String msg = "WARNING: " + message;
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            } else {
                String msg = "API Error: " + message;
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.e("EventAddActivity", "JSON Parsing Error: " + e.getMessage() + " Response: " + response);
            Toast.makeText(activity, "Server Response Error. Check Logs.", Toast.LENGTH_LONG).show();
        }
    }
}
