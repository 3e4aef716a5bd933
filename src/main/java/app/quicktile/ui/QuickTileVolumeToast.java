package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

// shows toast, that parameter for the alarm volume is missing
public final class QuickTileVolumeToast
        implements java.lang.Runnable {

    public final QuickTileRun runner;

    public QuickTileVolumeToast(QuickTileRun paramSettingsContext) {
        this.runner = paramSettingsContext;
    }

    @Override
    public final void run() {
        // The toast uses the runner's active context, while the label itself is formatted through
        // the runner.
        QuickTileRun quicktilerun = this.runner.activeContext;
        StringBuilder localStringBuilder = new StringBuilder();
        MessageFormatter.appendLabel(this.runner, R.string.sp_setALarmVolume, localStringBuilder,": ");
        // Text reads as the alarm volume label, ": ", then the missing-parameter message; duration
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(quicktilerun, localStringBuilder.append(this.runner.activeContext.getString(R.string.parameter_missing)).toString(), 1).show();
    }
}
