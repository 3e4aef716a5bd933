/*
 * Opens navigation to a stored address after calling quickTile.waitSeconds. An empty address opens
 * the maps app's destination screen instead. Every failure is only printed.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.net.Uri;

import com.norvato.quicktile.QuickTileRun;

public final class NavigateToAddressTask implements Runnable {
    public final QuickTileRun quickTile;
    public final String address;

    @Override
    public final void run() {
        try {
            quickTile.waitSeconds("500");
            if (!"".equals(address)) {
                // Uri.encode escapes spaces and reserved characters, so the whole address stays a
                // single q value.
                final Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:///?q=" + Uri.encode(address)));
                navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                quickTile.activeContext.startActivity(navigation);
            } else {
                try {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    // Targets that activity by explicit package and class name, so starting it
                    // fails into the inner catch when that app is not installed.
                    i.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    quickTile.activeContext.startActivity(i);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public NavigateToAddressTask(QuickTileRun quickTile, String address) {
        this.quickTile = quickTile;
        this.address = address;
    }
}
