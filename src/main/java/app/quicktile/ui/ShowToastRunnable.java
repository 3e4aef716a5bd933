/*
 * Runnable that shows the stored message as a long toast centered on screen, using the activity's
 * activeContext.
 */
package app.quicktile.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;

/** Helper to display a centered long toast with the given message. */
public final class ShowToastRunnable implements Runnable {

    public final QuickTileRun activity;
    public final String message;

    public ShowToastRunnable(QuickTileRun activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast toast = Toast.makeText(activity.activeContext, "" + message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
