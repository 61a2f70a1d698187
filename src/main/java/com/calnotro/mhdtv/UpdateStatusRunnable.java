/*
 * Shows how an update download ended on UpdateActivity: kind 0 reports success, fills the progress
 * bar and turns the button into INSTALL, while any other kind reports failure with a long toast
 * and turns it into RETRY. Both re-enable the button.
 */
package com.calnotro.mhdtv;

import android.widget.Toast;

public final class UpdateStatusRunnable implements Runnable {
    public final UpdateActivity activity;
    public final int kind;

    public UpdateStatusRunnable(UpdateActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.statusText.setText("Download Completed! Tap INSTALL to update.");
                activity.updateButton.setEnabled(true);
                activity.updateButton.setText("INSTALL");
                activity.progressBar.setProgress(100);
                return;
            default:
                activity.statusText.setText("Download Failed!");
                activity.updateButton.setEnabled(true);
                activity.updateButton.setText("RETRY");
                Toast.makeText(activity, "Download Failed!", Toast.LENGTH_LONG).show();
        }
    }
}
