package com.calnotro.mhdtv;

import java.util.HashMap;
import java.util.Map;

/** String request that sends an empty parameter map. */
public final class EmptyParamsRequest extends g5.h_2 {

    public EmptyParamsRequest(int method, String url,
            f5.p_2 listener, f5.o_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Returns a new empty map on every call, so no form parameters are sent.
     */
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
