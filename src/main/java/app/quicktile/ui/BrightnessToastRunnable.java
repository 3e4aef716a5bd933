/*
 * Shows a long toast made of the brightness label from MessageFormatter.appendLabel, the ": "
 * separator and the parameter-missing text. The toast uses activeContext as read when run, not
 * when constructed.
 */
package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

public final class BrightnessToastRunnable implements Runnable {
    public final QuickTileRun activity;

    public BrightnessToastRunnable(QuickTileRun activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        QuickTileRun context = activity.activeContext;
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(activity, R.string.sp_brightness, builder, ": ");
        Toast.makeText(context, builder.append(activity.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG).show();
    }
}
