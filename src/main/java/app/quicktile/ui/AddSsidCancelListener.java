/*
 * Dismisses the add-SSID dialog on cancel, using the AlertDialog that the fragment saved in its
 * dialog field during onCreateDialog.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

//cancel Save ssid / password
public final class AddSsidCancelListener
        implements android.content.DialogInterface.OnClickListener {

    public final AddSsidDialogFragment fragment;

    public AddSsidCancelListener(AddSsidDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.dialog.dismiss();
    }
}
