package app.quicktile.ui;

import android.content.DialogInterface;

/**
 * Button listener that does nothing; AlertDialog still closes the dialog after the click.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
