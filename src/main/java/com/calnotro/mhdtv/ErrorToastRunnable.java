package com.calnotro.mhdtv;

import android.widget.Toast;

/**
 * Reports a failed load to a HighlightFragment. Kind 0 is a network error, 1 a server error, and
 * any other kind a data failure.
 */
public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final HighlightCallback owner;

    public ErrorToastRunnable(HighlightCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                HighlightFragment fragment = owner.fragment;
                fragment.showContent();
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), "Network Error: ", Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                fragment = owner.fragment;
                // Server errors change the screen only while isAdded() is true. Otherwise the
                // loading state stays as it is.
                if (fragment.isAdded()) {
                    fragment.showContent();
                    if (fragment.getContext() != null) {
                        Toast.makeText(fragment.getContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            default:
                fragment = owner.fragment;
                fragment.showContent();
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), "Failed to load data", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
