/*
 * Turns an OkHttp reply for the highlights feed into either a parsed match list or an error toast.
 * onResponse reads and closes the response on the OkHttp thread. It then hands decryption and
 * parsing to the UI thread through runOnUi.
 */
package com.calnotro.mhdtv;

import android.app.Activity;

import crypto.CryptoUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The Highlights OkHttp callback.
 * Each outcome runs on the UI thread: a network failure is ErrorToastRunnable kind 0, a non-2xx
 * answer kind 1, and an encrypted body that does not decrypt or parse kind 2. A decoded body goes
 * to HighlightFragment.parseMatches. Nothing runs once the fragment has left its activity.
 */
public final class HighlightCallback implements Callback {
    public final HighlightFragment fragment;
    public final SecurityHelper helper;

    public HighlightCallback(HighlightFragment fragment, SecurityHelper helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUi(new ErrorToastRunnable(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body;
        // try-with-resources closes the response on every path, including the early return for a
        // non-2xx answer.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                runOnUi(new ErrorToastRunnable(this, 1));
                return;
            }
            // The whole body is read into a String here, before the response closes, so the UI
            // task needs nothing more from the response.
            body = r.body().string();
        } catch (IOException e) {
            // A failure while reading the body is reported like a network failure, kind 0.
            runOnUi(new ErrorToastRunnable(this, 0));
            return;
        }
        runOnUi(() -> {
            try {
                String json = CryptoUtil.decrypt(body.trim(), helper.getAppPassword());
                HighlightFragment.parseMatches(fragment, json);
            } catch (Exception e) {
                new ErrorToastRunnable(this, 2).run();
            }
        });
    }

    private void runOnUi(Runnable task) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }
}
