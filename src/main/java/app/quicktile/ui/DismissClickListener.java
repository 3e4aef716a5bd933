package app.quicktile.ui;

import android.content.DialogInterface;

/**
 * Closes the brightness fragment's dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final BrightnessDialogFragment fragment;
    public DismissClickListener(BrightnessDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses through the fragment's dialog field, not the dialog argument, so that field
        // must be set before a click.
        fragment.dialog.dismiss();
    }
}
