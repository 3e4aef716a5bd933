package app.quicktile.ui;

import android.content.DialogInterface;

/**
 * Closes the brightness fragment's dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final BrightnessDialogFragment dialog;
    public DismissClickListener(BrightnessDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Dismisses through the fragment's dialog field, not di, so that field must be set before
        // a click.
        dialog.dialog.dismiss();
    }
}
