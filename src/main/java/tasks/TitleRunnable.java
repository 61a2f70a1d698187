/*
 * Puts the match title back in a player title view, once a temporary message shown there has had
 * its time.
 */
package tasks;

import android.widget.TextView;

import com.calnotro.mhdtv.PlayerActivity;

/** Kind 3: after a message was shown in the title view, restores the match title if the message is still there. */
public final class TitleRunnable implements Runnable {

    public final PlayerActivity activity;
    public final TextView view;
    public final String shownText;
    public final int kind;

    public TitleRunnable(PlayerActivity activity, TextView view, String shownText, int kind) {
        this.activity = activity;
        this.view = view;
        this.shownText = shownText;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The title is restored only if the view still shows the same message, so a newer message
        // set since then stays.
        if (shownText.equals(view.getText().toString())) {
            // A null match title clears the view.
            view.setText(activity.matchTitle != null ? activity.matchTitle : "");
        }
    }
}
