/*
 * Shows a long toast on the run activity's activeContext saying a parameter is missing, prefixed
 * by what MessageFormatter.appendLabel writes for sp_setMusicVolume and the ': ' separator.
 */
package app.quicktile.ui;

import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

import util.MessageFormatter;

public final class ParameterMissingToast implements Runnable {
    public final QuickTileRun activity;

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        MessageFormatter.appendLabel(activity, R.string.sp_setMusicVolume, sb, ": ");
        sb.append(activity.activeContext.getString(R.string.parameter_missing));
        Toast.makeText(activity.activeContext, sb.toString(), Toast.LENGTH_LONG).show();
    }

    public ParameterMissingToast(QuickTileRun activity) {
        this.activity = activity;
    }
}
