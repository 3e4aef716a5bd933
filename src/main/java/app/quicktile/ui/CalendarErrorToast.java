/*
 * Runnable that, when run, shows a short toast with the calendar label followed by ": ERROR".
 */
package app.quicktile.ui;

import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

/** Runnable showing a calendar error toast. */
public final class CalendarErrorToast implements Runnable {

    /**
     * Supplies the label string and the activeContext the toast is shown in.
     */
    public final QuickTileRun activity;

    public CalendarErrorToast(QuickTileRun activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.activeContext, activity.getString(R.string.sp_Calendar) + ": ERROR", Toast.LENGTH_SHORT).show();
    }
}
