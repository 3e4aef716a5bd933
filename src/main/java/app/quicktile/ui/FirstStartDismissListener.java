/*
 * Clears the first-start preference flag and closes the first-start dialog.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

import com.norvato.quicktile.QuickTile;

// clears the first start flag and closes the first start dialog
public final class FirstStartDismissListener
        implements android.content.DialogInterface.OnClickListener {

    public final QuickTile tile;

    public FirstStartDismissListener(QuickTile tile) {
        this.tile = tile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.tile.preferencesEditor.putBoolean("QuickTile_first_start", false);
        // commit writes synchronously, so the flag is saved before the dialog closes.
        this.tile.preferencesEditor.commit();
        this.tile.firstStartDialog.dismiss();
    }
}
