/*
 * Negative-button listener that does nothing, so a click only closes the dialog.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

public final class NegativeNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
