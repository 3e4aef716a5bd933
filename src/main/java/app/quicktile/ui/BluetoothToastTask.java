/*
 * Shows a long toast at the bottom of the screen made of the sp_BT label, a ": " separator from
 * MessageFormatter and the parameter_missing string.
 */
package app.quicktile.ui;

import android.view.Gravity;
import android.widget.Toast;

import util.MessageFormatter;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

public final class BluetoothToastTask implements Runnable {
    public final QuickTileRun quickTile;

    @Override
    public final void run() {
        QuickTileRun context = quickTile.activeContext;
        StringBuilder message = new StringBuilder();
        MessageFormatter.appendLabel(quickTile, R.string.sp_BT, message, ": ");
        Toast toast = Toast.makeText(context,
                message.append(quickTile.activeContext.getString(R.string.parameter_missing)).toString(),
                Toast.LENGTH_LONG);
        // Gravity.BOTTOM with zero offsets pins the toast to the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public BluetoothToastTask(QuickTileRun quickTile) {
        this.quickTile = quickTile;
    }
}
