/*
 * Shows a long toast made of the ringer label, the ": " separator and the parameter-missing text.
 * The toast is pinned to the bottom of the screen.
 */
package app.quicktile.ui;

import android.view.Gravity;
import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

public final class RingerToastRunnable implements Runnable {
    public final QuickTileRun activity;

    public RingerToastRunnable(QuickTileRun activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        QuickTileRun context = activity.activeContext;
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(activity, R.string.sp_Ringer, builder, ": ");
        Toast toast = Toast.makeText(context, builder.append(activity.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG);
        // Gravity.BOTTOM with zero offsets places the toast at the bottom edge, centred
        // horizontally.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }
}
