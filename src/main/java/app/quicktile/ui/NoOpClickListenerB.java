/*
 * Dialog click listener that ignores both arguments, leaving the button with only AlertDialog's
 * default dismiss.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

// Click listener that does nothing.
public final class NoOpClickListenerB implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        return;
    }
}
