package app.quicktile.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvato.quicktile.QuickTileRun;

public final class OpenUrlTask implements Runnable {

    public final QuickTileRun quickTile;
    public final String url;

    @Override
    public final void run() {
        Intent browserIntent;
        // Reloads the default preferences into the shared quickTile.preferences field before
        // reading the setting.
        quickTile.preferences = PreferenceManager.getDefaultSharedPreferences(quickTile.activeContext);
        // look into Settings for http prefix disabled
        final boolean disable_HTTP_prefix = quickTile.preferences.getBoolean("disable_HTTP_prefix",false);
		try {

			if (disable_HTTP_prefix) {
				browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				quickTile.activeContext.startActivity(browserIntent);
			} else {
//check if protocol
				String urlNoPrefix = url;
				if (!urlNoPrefix.startsWith("http://") && !urlNoPrefix.startsWith("https://"))
					urlNoPrefix = "http://" + url;
				browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlNoPrefix));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				quickTile.activeContext.startActivity(browserIntent);

			}
		} catch (Exception e) {
		    Log.d("Browsing error",e.getMessage(),e);
		}
    }

    public OpenUrlTask(QuickTileRun quickTile, String url) {
        this.quickTile = quickTile;
        this.url = url;
    }
}
