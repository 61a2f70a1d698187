/*
 * Passes all four arguments unchanged to StringRequest and adds no behaviour, so the caller
 * chooses the method, URL and listeners.
 */
package com.calnotro.mhdtv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The match feed request (HomeFragment.fetchMatches): a string request, POST with an empty body,
 * as EmptyParamsRequest sends it. PlaylistCallback kind 6 reads the encrypted reply.
 */
public final class MatchRequest extends StringRequest {

    public MatchRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
