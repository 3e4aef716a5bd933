/*
 * Dialog click handler that dismisses the tile object's first-start dialog and then calls finish
 * on that object, whichever button was clicked.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

import com.norvato.quicktile.QuickTile;

public final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    public final QuickTile tile;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        tile.firstStartDialog.dismiss();
        tile.finish();
    }

    public DismissAndFinishListener(QuickTile tile) {
        this.tile = tile;
    }
}
