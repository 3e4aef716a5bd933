/*
 * Dismisses the adaptive brightness dialog when its cancel button is pressed.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

// cancel button of the adaptive brightness dialog
public final class AdaptiveBrightnessCancelListener
        implements android.content.DialogInterface.OnClickListener {

    public final AdaptiveBrightnessDialogFragment fragment;

    public AdaptiveBrightnessCancelListener(AdaptiveBrightnessDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses the AlertDialog that onCreateDialog stored in the fragment's dialog field, not the
        // dialog argument passed in.
        this.fragment.dialog.dismiss();
    }
}
