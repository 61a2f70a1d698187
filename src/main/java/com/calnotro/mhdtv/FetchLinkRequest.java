/*
 * Builds a Volley POST request; Volley takes the form body from getParams, which holds at most the
 * one name given at construction.
 */
package com.calnotro.mhdtv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** POST to the fetch.php link resolver with the link's name as form parameter "name"; the reply is encrypted. */
public final class FetchLinkRequest extends StringRequest {

    public final String name;

    public FetchLinkRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String name) {
        super(Method.POST, url, listener, errorListener);
        this.name = name;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // A null name gives an empty form body instead of a null entry in the map.
        if (name != null) params.put("name", name);
        return params;
    }
}
