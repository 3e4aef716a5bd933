/*
 * Builds the label for sp_setRingerVolume followed by the parameter_missing string, and shows the
 * result as a long toast in owner.activeContext when run.
 */
package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

/**
 * Same toast as RingerVolumeWarning: the text appended for sp_setRingerVolume, then the
 * parameter_missing string.
 */
public final class RingerVolumeRangeWarning implements Runnable {
    public final QuickTileRun owner;

    public RingerVolumeRangeWarning(QuickTileRun quickTileRun) {
        owner = quickTileRun;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        // appendLabel puts the label and the ": " separator into builder, so the parameter_missing
        // text lands right after them.
        MessageFormatter.appendLabel(owner, R.string.sp_setRingerVolume, builder, ": ");
        // Toast.makeText needs a thread with a Looper.
        Toast.makeText(owner.activeContext, builder.append(owner.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG).show();
    }
}
