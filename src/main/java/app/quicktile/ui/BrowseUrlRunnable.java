/*
 * Opens the stored URL in whatever app handles ACTION_VIEW for it, using the activity's current
 * context. FLAG_ACTIVITY_NEW_TASK lets the start succeed when that context is not an activity. Any
 * failure, such as no handler for the URI, is only logged at debug level.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norvato.quicktile.QuickTileRun;

public final class BrowseUrlRunnable implements Runnable {
    public final QuickTileRun activity;
    public final String url;

    public BrowseUrlRunnable(QuickTileRun activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void run() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.activeContext.startActivity(intent);
        } catch (Exception e) {
            Log.d("Browsing error", e.getMessage(), e);
        }
    }
}
