/*
 * Starts another app from a stored string. A value beginning with "#Intent" is parsed as a full
 * intent URI and launched in a new task. Any other value is treated as a package name and launched
 * through the package manager's launch intent. Failures are printed and reported to the user as a
 * long toast. The toast is posted to the main looper, so it shows on the UI thread whatever thread
 * runs the task.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import util.MessageFormatter;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

import java.net.URISyntaxException;

/**
 * Implements function to launch an app specified by package name.
 */
public final class LaunchAppTask implements Runnable {
    public final QuickTileRun quickTile;
    public final String appName;

    @Override
    public final void run() {
        Intent appToLaunch;
        Handler handler;
        if (appName.startsWith("#Intent")) {
            Intent i = null;
            try {
                i = Intent.parseUri(appName, 0);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            try {
                quickTile.activeContext.startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
                handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(quickTile.activeContext, quickTile.getString(R.string.error_launch_app),
                                Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            try {
                // getLaunchIntentForPackage returns null for an unknown package or one without a
                // launcher entry. The toString() call below then throws, so that case also ends in
                // the toast.
                appToLaunch = quickTile.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(appName);
                Log.v("QuickTile", appToLaunch.toString());
                quickTile.activeContext.startActivity(appToLaunch);

            } catch (Exception e) {
                e.printStackTrace();
                handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        QuickTileRun context = quickTile.activeContext;
                        StringBuilder message = new StringBuilder();
                        // This toast names the package: the error text, then " (", the app name
                        // and ")".
                        MessageFormatter.appendLabel(quickTile, R.string.error_launch_app, message, " (");
                        Toast.makeText(context,
                                message.append(appName).append(")").toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }

    }

    public LaunchAppTask(final QuickTileRun quickTile, String appName) {
        this.quickTile = quickTile;
        this.appName = appName;
    }
}
