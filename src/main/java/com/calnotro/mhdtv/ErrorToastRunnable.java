package com.calnotro.mhdtv;

import android.widget.Toast;

import com.google.android.gms.internal.measurement.h4_2;

/**
 * Reports a failed load to a HighlightFragment. Kind 0 is a network error, 1 a server error, and
 * any other kind a data failure. owner.u must hold a HighlightFragment or the cast throws.
 */
public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final h4_2 owner;

    public ErrorToastRunnable(h4_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                HighlightFragment fragment = (HighlightFragment) owner.u;
                fragment.showContent();
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), "Network Error: ", Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                fragment = (HighlightFragment) owner.u;
                // Server errors change the screen only while l() is true. Otherwise the loading
                // state stays as it is.
                if (fragment.isAdded()) {
                    fragment.showContent();
                    if (fragment.getContext() != null) {
                        Toast.makeText(fragment.getContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            default:
                fragment = (HighlightFragment) owner.u;
                fragment.showContent();
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), "Failed to load data", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
