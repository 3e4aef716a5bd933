/*
 * Runnable that blocks for delayMillis and then, only when action is 5, fetches the status for
 * tile.cycleMode from the tile's status provider and updates the sync tile from it. Other actions
 * end after the wait with no effect.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService_Tile2;

import java.util.HashMap;

/** Helper for waiting a specific number of milliseconds before updating the Tile 2 status icon. */
public final class DelayedStatusRunnableTile2 implements Runnable {

    public final QuickTileService_Tile2 tile;
    public final int delayMillis;
    public final int action;

    public DelayedStatusRunnableTile2(QuickTileService_Tile2 tile, int delayMillis, int action) {
        this.tile = tile;
        this.delayMillis = delayMillis;
        this.action = action;
    }

    @Override
    public void run() {
        // Fixing the deadline before the loop keeps the total delay at delayMillis even if the
        // wait is interrupted; the 1 ms floor avoids wait(0), which has no time limit.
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
            HashMap<String, String> status = tile.statusProvider.getStatus(tile.cycleMode);
            // Throws if the map has no numeric "status" entry.
            tile.updateSyncTile(Integer.valueOf(status.get("status")));
        }
    }
}
