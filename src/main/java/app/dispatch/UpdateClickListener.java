/*
 * Handles the Update button of a dialog. It closes the dialog first, then starts UpdateActivity
 * with the download URL and the version name as intent extras. All values are fixed at
 * construction and read only when the button is clicked.
 */
package app.dispatch;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calnotro.mhdtv.MainActivity;
import com.calnotro.mhdtv.UpdateActivity;

/**
 * The "Update" button of MainActivity's update dialog (kind 1): closes the dialog and opens
 * UpdateActivity with the download URL and the version name, as the forced update does.
 */
public final class UpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final String version;
    public final Dialog dialog;
    public final int kind;

    public UpdateClickListener(MainActivity activity, String url, String version, Dialog dialog, int kind) {
        this.activity = activity;
        this.url = url;
        this.version = version;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the new screen starts, so it is already closed when the
        // user comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra("Download_url", url);
        intent.putExtra("latestversion", version);
        activity.startActivity(intent);
    }
}
