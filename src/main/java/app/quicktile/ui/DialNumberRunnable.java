/*
 * Opens the dialer with the stored number filled in, using ACTION_DIAL, which shows the number but
 * places no call. Uri.encode escapes characters such as '#' that would break the tel: URI, and any
 * failure only prints a stack trace.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.net.Uri;

import com.norvato.quicktile.QuickTileRun;

public final class DialNumberRunnable implements Runnable {
    public final QuickTileRun activity;
    public final String number;

    public DialNumberRunnable(QuickTileRun activity, String number) {
        this.activity = activity;
        this.number = number;
    }
    @Override
    public void run() {
        try {
            String ph = "tel:" + Uri.encode(number);
            Intent ciao = new Intent(Intent.ACTION_DIAL, Uri.parse(ph));
            ciao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.activeContext.startActivity(ciao);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
