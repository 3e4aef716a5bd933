/*
 * Builds an explicit ACTION_MAIN intent for one package and class and starts it in a new task
 * through quickTile.activeContext. Any exception is printed and then reported to the user by a
 * toast posted to the main thread. The parameter string only shapes that error text and never
 * affects which component is started.
 */
package app.quicktile.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import util.MessageFormatter;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

/**
 * Starts one activity of an app, given as package and class name. A failure shows the
 * launch-error toast with the raw parameter, as LaunchAppTask does.
 */
public final class LaunchActivityRunnable implements Runnable {
    public final QuickTileRun quickTile;
    public final String packageName;
    public final String className;
    public final String parameter;

    public LaunchActivityRunnable(QuickTileRun quickTile, String packageName, String className, String parameter) {
        this.quickTile = quickTile;
        this.packageName = packageName;
        this.className = className;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        try {
            // A package or class that is not installed makes startActivity throw
            // ActivityNotFoundException, which the catch below turns into the toast.
            Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, className));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            quickTile.activeContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // run may be called off the main thread, so the toast is built inside a Runnable
            // posted to a Handler on the main looper, where a Toast can be shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder message = new StringBuilder();
                    MessageFormatter.appendLabel(quickTile, R.string.error_launch_app, message, " (");
                    // After the label, the message is the parameter in parentheses, so the toast
                    // shows the raw value exactly as it was passed in.
                    Toast.makeText(quickTile.activeContext, message.append(parameter).append(")").toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
