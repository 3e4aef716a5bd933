/*
 * Click listener with an empty body, so a button press triggers nothing extra.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {}
}
