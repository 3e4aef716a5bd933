/*
 * Runnable that opens the home screen by starting an ACTION_MAIN intent in CATEGORY_HOME through
 * the activeContext of the given QuickTileRun.
 */
package app.quicktile.ui;

import android.content.Intent;

import com.norvato.quicktile.QuickTileRun;

/** Goes to the home screen. */
public final class HomeRunnable implements Runnable {
    public final QuickTileRun activity;

    public HomeRunnable(QuickTileRun activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when activeContext is not an Activity, because starting an activity
        // from such a context without it throws.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.activeContext.startActivity(home);
    }
}
