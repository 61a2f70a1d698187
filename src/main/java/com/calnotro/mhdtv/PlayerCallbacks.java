package com.calnotro.mhdtv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import crypto.CryptoUtil;

/**
 * Volley callbacks for the stream request of {@link PlayerActivity}; get() builds the player component chosen by kind.
 */
public final class PlayerCallbacks implements f5.p_2, f5.o_2, c9.k_2 {

    /**
     * kind picks what get() builds: 3, 4 and 5 each have their own branch, and every other value
     * gets the shared default instance.
     */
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
    public void a(f5.r_2 error) {
        PlayerActivity a = activity;
        if (a.loadingView != null) a.loadingView.setVisibility(View.GONE);
        String msg = "Server Error";
        Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new object, except the default branch, which always returns the one
     * process-wide m2.f.v.
     */
    @Override
    public Object get() {
        switch (kind) {
            case 3:
                return new w1.j_2(activity);
            case 4: {
                Context context = activity;
                new q2.l_2();
                new r6.g_2(10);
                context.getApplicationContext();
                t9.c_2 result = new t9.c_2(11);
                HashMap<Object, Object> firstMap = new HashMap<>();
                HashMap<Object, Object> secondMap = new HashMap<>();
                firstMap.clear();
                secondMap.clear();
                return result;
            }
            case 5:
                return new l2.q_2(activity);
            default: {
                Context context = activity;
                m2.f instance;
                // The null check and the assignment happen under the class lock, so concurrent
                // callers all get the same instance. It is built from the application context, so
                // it does not keep this activity alive.
                synchronized (m2.f.class) {
                    if (m2.f.v == null) {
                        Long unset = -9223372036854775807L;
                        Context applicationContext = context.getApplicationContext();
                        HashMap<Integer, Long> map = new HashMap<>(8);
                        // Only key 0 gets its own value; every other key maps to the same `unset`
                        // value.
                        map.put(0, 1000000L);
                        map.put(2, unset);
                        map.put(3, unset);
                        map.put(4, unset);
                        map.put(5, unset);
                        map.put(10, unset);
                        map.put(9, unset);
                        map.put(7, unset);
                        m2.f.v = new m2.f(applicationContext, map);
                    }
                    instance = m2.f.v;
                }
                return instance;
            }
        }
    }

    @Override
    public void c(Object o) {
        String response = (String) o;
        PlayerActivity a = activity;
        // The loading view is hidden before decryption, so it goes away even when decryption or
        // parsing fails.
        if (a.loadingView != null) a.loadingView.setVisibility(View.GONE);
        try {
            // The body is trimmed first, so whitespace or newlines around the payload are not
            // passed to the decryptor.
            String d = CryptoUtil.decrypt(response.trim(), "your_secret_password");
            JSONObject json = new JSONObject(d);
            String status = json.getString("status");
            // Playback starts only when status is exactly "success". Any other status does
            // nothing. A missing "status" or "url" key throws and is ignored like a decryption
            // failure.
            if ("success".equals(status)) {
                String url = json.getString("url");
                // streamUrl is set before playStream runs, so it already holds the new URL during
                // that call.
                a.streamUrl = url;
                a.playStream(url);
            }
        } catch (Exception e) {
            // parse failure silently ignored
        }
    }
}
