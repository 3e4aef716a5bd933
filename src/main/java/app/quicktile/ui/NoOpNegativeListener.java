package app.quicktile.ui;

import android.content.DialogInterface;

/** Listener that does nothing, just closes the dialog box upon click */
public final class NoOpNegativeListener implements DialogInterface.OnClickListener {
    /**
     * AlertDialog dismisses itself after this returns, so nothing else is needed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
