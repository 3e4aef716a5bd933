/*
 * Dialog button listener whose onClick ignores the dialog and button index.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
