/*
 * A Volley StringRequest whose getParams returns a new empty map on each call, so a POST carries
 * no form fields; the constructor passes everything to StringRequest.
 */
package com.calnotro.mhdtv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** String request that sends an empty parameter map. */
public final class EmptyParamsRequest extends StringRequest {

    public EmptyParamsRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
