/*
 * Cancel-button handler that dismisses the OpenMediaDialog's AlertDialog, a field that is set only
 * once onCreateDialog has built it.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final OpenMediaDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.dialog.dismiss();
    }

    public DismissDialogListener(OpenMediaDialog dialog) {
        this.dialog = dialog;
    }
}
