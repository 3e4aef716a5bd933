/*
 * Click listener bound to a WaitTimeDialogFragment that dismisses the fragment's own dialog field,
 * not the DialogInterface passed in, whatever button index arrives.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

// Cancel button listener to dismiss the dialog.
public final class DismissWaitTimeDialogListener implements DialogInterface.OnClickListener {
    /**
     * The fragment's dialog field must be set before any click arrives, or the dismiss call throws
     * NullPointerException.
     */
    public final WaitTimeDialogFragment parent;

    public DismissWaitTimeDialogListener(final WaitTimeDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // Closes the wait time dialog without saving anything.
        parent.dialog.dismiss();
    }
}
