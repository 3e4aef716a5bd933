/*
 * Runnable that blocks its own thread for delayMillis. Then, only if action is 5, it parses the
 * "status" entry of the status map as an integer and passes it to updateSyncTile.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService_Tile3;

import java.util.HashMap;

public final class DelayedTile3StatusRefresh implements Runnable {
    public final QuickTileService_Tile3 tileService;
    public final int delayMillis;
    public final int action;

    @Override
    public final void run() {
        long endTime = System.currentTimeMillis() + delayMillis;
        // Interrupts and early wakeups are ignored and the remaining time is recomputed, so the
        // wait ends only at endTime. For example, 2000 ms with a wakeup at 1990 ms waits about 10
        // ms more.
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    // Math.max avoids wait(0), which would block until notified.
                    wait(Math.max(1, endTime - System.currentTimeMillis()));
                } catch (Exception e) {
                }
            }
        }
        if (this.action == 5) {
            HashMap<String, String> result = tileService.statusProvider.getStatus(tileService.mode);
            tileService.updateSyncTile(Integer.valueOf(result.get("status")));
        }
    }

    public DelayedTile3StatusRefresh(QuickTileService_Tile3 tile, int delayMillis, int action) {
        tileService = tile;
        this.delayMillis = delayMillis;
        this.action = action;
    }
}
