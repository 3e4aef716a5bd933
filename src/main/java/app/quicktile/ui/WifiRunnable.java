/*
 * Carries out one Wi-Fi switch request for a QuickTileRun action. The mode string picks which
 * WifiManager call to make, and that call runs on whatever thread invokes run(). An unrecognised
 * mode changes nothing and only reports the error. The error toast is built from the activity's
 * strings.
 */
package app.quicktile.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

/**
 * Switches Wi-Fi: "0" off, "1" on, "2" toggle. Any other parameter shows the missing-parameter
 * toast.
 */
public final class WifiRunnable implements Runnable {
    /**
     * Supplies both activeContext, for the service lookup and the toast, and the string resources
     * for the error text.
     */
    public final QuickTileRun activity;
    public final String mode;

    public WifiRunnable(QuickTileRun activity, String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The service is looked up again on every run, so each run follows whatever activeContext
        // currently points to.
        WifiManager wifiManager = (WifiManager) activity.activeContext.getSystemService(Context.WIFI_SERVICE);
        switch (mode) {
            case "0":
                wifiManager.setWifiEnabled(false);
                break;
            case "1":
                wifiManager.setWifiEnabled(true);
                break;
            case "2":
                // A toggle reads the radio state at the moment of the call, so two quick runs each
                // flip from the state they see.
                wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                break;
            default:
                // run() may be called off the main thread, so the Toast is posted to the main
                // looper, where it can be created and shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activity.activeContext, activity.getString(R.string.sp_wifi) + ": "
                                + activity.getString(R.string.parameter_missing), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    }
                });
                break;
        }
    }
}
