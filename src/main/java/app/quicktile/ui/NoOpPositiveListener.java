package app.quicktile.ui;

import android.content.DialogInterface;

/** Listener that does nothing on click */
public final class NoOpPositiveListener implements DialogInterface.OnClickListener {
    /**
     * Only there so the button is created; BroadcastDialogFragment replaces the click handling.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
