package app.quicktile.ui;

import android.content.DialogInterface;

/**
 * Does nothing. Registering it only makes the dialog show a positive button.
 */
public final class PositiveNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
