package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

// shows toast, that parameter for the alarm volume is missing
public final class QuickTileVolumeToast
        implements java.lang.Runnable {

    public final QuickTileRun runner;

    public QuickTileVolumeToast(QuickTileRun runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        // The toast uses the runner's active context, while the label itself is formatted through
        // the runner.
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(this.runner, R.string.sp_setALarmVolume, builder,": ");
        // Text reads as the alarm volume label, ": ", then the missing-parameter message.
        Toast.makeText(this.runner.activeContext, builder.append(this.runner.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG).show();
    }
}
