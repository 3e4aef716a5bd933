/*
 * Button listener that dismisses the dialog held by the parent MinutePickerDialogFragment and
 * ignores which button was pressed and the DialogInterface it receives.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

/** Closes the alarm-in-minutes dialog without saving. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final MinutePickerDialogFragment parent;

    public CancelClickListener(MinutePickerDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.dialog.dismiss();
    }
}
