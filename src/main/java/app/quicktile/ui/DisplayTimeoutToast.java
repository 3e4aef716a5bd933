package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

// shows toast, that parameter for display timeout missing
public final class DisplayTimeoutToast
        implements java.lang.Runnable {

    public final QuickTileRun runner;

    public DisplayTimeoutToast(QuickTileRun runner)
    {
        this.runner = runner;
    }

    @Override
    public final void run()
    {
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(this.runner, R.string.sp_displaytimeout, builder, ": ");
        // Shows the display timeout label, ": " and the missing-parameter text for a long duration.
        Toast.makeText(this.runner.activeContext, builder.append(this.runner.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG).show();
    }
}
