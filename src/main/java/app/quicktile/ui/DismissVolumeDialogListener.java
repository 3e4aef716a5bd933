package app.quicktile.ui;

import android.content.DialogInterface;

/* touches on close/cancel should dismiss dialog
 */
public final class DismissVolumeDialogListener implements DialogInterface.OnClickListener {

    public final VolumeDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the fragment's stored dialog, which is set only after onCreateDialog() has returned.
        fragment.dialog.dismiss();
    }

    public DismissVolumeDialogListener(VolumeDialogFragment vdf) {
        super();
        this.fragment = vdf;
    }
}
