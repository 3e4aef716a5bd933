/*
 * Runnable that shows a long toast at the bottom edge, reading as the auto-rotate label followed
 * by the missing-parameter text.
 */
package app.quicktile.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

import util.MessageFormatter;

public final class AutoRotateMissingParamToast implements Runnable {
    public final QuickTileRun quickTile;

    @Override
    public final void run() {
        QuickTileRun run = quickTile.activeContext;
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(quickTile, R.string.sp_auto_rotate, builder, ": ");
        // appendLabel fills the builder first, with ": " as the separator, and then the
        // missing-parameter string is appended. Toast.makeText needs a thread with a Looper.
        Toast toast = Toast.makeText(run, builder.append(quickTile.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public AutoRotateMissingParamToast(QuickTileRun run) {
        quickTile = run;
    }
}
