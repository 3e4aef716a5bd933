package app.quicktile.ui;

import android.content.DialogInterface;

/* touches on close/cancel should dismiss dialog
 */
public final class DismissBrightnessDialogListener implements DialogInterface.OnClickListener {

    public final BrightnessDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the fragment's stored dialog, which is set only after onCreateDialog() has returned.
        fragment.dialog.dismiss();
    }

    public DismissBrightnessDialogListener(BrightnessDialogFragment bdf) {
        super();
        this.fragment = bdf;
    }
}
