/*
 * Shows a long toast on the owner's activeContext: the music-volume label from
 * MessageFormatter.appendLabel with ": ", then the parameter-missing text. Toast needs a Looper
 * thread to run on.
 */
package app.quicktile.ui;

import android.widget.Toast;

import util.MessageFormatter;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

public final class MusicVolumeWarning implements Runnable {
    public final QuickTileRun owner;

    public MusicVolumeWarning(QuickTileRun quickTileRun) {
        owner = quickTileRun;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        MessageFormatter.appendLabel(owner, R.string.sp_setMusicVolume, builder, ": ");
        Toast.makeText(owner.activeContext, builder.append(owner.activeContext.getString(R.string.parameter_missing)).toString(), Toast.LENGTH_LONG).show();
    }
}
