/*
 * Closes the app from a dialog button: onClick calls finishAffinity on the stored activity, which
 * finishes it and every activity below it in the task that shares its affinity.
 */
package com.calnotro.mhdtv;

import android.content.DialogInterface;

/**
 * The "Exit App" button of MainActivity's security alerts: kind 0 at start-up, kind 2 in the
 * update check. Both close the app.
 */
public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ExitDialogListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
}
