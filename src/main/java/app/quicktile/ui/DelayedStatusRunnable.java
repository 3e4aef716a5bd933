/*
 * Runnable that blocks its own thread for delayMillis and then, only when action is 5, asks the
 * service's status provider for the status of service.cycle and refreshes the sync tile with it.
 * Because it waits inside run, running it on the UI thread would freeze that thread for the whole
 * delay.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService;

import java.util.HashMap;

/** Helper to wait so many milliseconds and then update the status ui. */
public final class DelayedStatusRunnable implements Runnable {

    public final QuickTileService service;
    public final int delayMillis;
    public final int action;

    public DelayedStatusRunnable(QuickTileService service, int delayMillis, int action) {
        this.service = service;
        this.delayMillis = delayMillis;
        this.action = action;
    }

    @Override
    public void run() {
        // The deadline is fixed once, so early or interrupted wake-ups only wait out the rest;
        // Math.max keeps the timeout at 1 ms or more, since wait(0) waits with no limit.
        long endTime = System.currentTimeMillis() + delayMillis;
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    wait(Math.max(1, endTime - System.currentTimeMillis()));
                } catch (Exception e) {
                    // waiting might be interrupted, retry
                }
            }
        }
        if (action == 5) {
            HashMap<String, String> status = service.statusProvider.getStatus(service.cycle);
            // The "status" entry is parsed as an integer; a missing or non-numeric value throws
            // here.
            service.updateSyncTile(Integer.valueOf(status.get("status")));
        }
    }
}
