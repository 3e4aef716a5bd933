package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

// shows toast, that parameter for display timeout missing
public final class DisplayTimeoutToast
        implements java.lang.Runnable {

    public final QuickTileRun runner;

    public DisplayTimeoutToast(QuickTileRun paramSettingsContext)
    {
        this.runner = paramSettingsContext;
    }

    @Override
    public final void run()
    {
        QuickTileRun quicktilerun = this.runner.activeContext;
        StringBuilder localStringBuilder = new StringBuilder();
        MessageFormatter.appendLabel(this.runner, R.string.sp_displaytimeout, localStringBuilder, ": ");
        // Shows the display timeout label, ": " and the missing-parameter text for a long duration
        // (1 is Toast.LENGTH_LONG).
        Toast.makeText(quicktilerun, localStringBuilder.append(this.runner.activeContext.getString(R.string.parameter_missing)).toString(), 1).show();
    }
}
