package app.quicktile.ui;

import android.content.DialogInterface;

// Cancel button listener to dismiss the dialog.
public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final WaitTimeDialogFragment parent;

    public DismissClickListener2(final WaitTimeDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // Closes the wait time dialog without saving anything.
        parent.dialog.dismiss();
    }
}
