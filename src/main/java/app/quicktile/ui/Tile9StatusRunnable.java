/*
 * Blocks the calling thread for delay milliseconds, then, only for update type 5, passes the
 * "status" value for cycleMode to updateSyncTile.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService_Tile9;

import java.util.HashMap;

public final class Tile9StatusRunnable implements Runnable {
    public final int delay;
    public final int statusType;
    public final QuickTileService_Tile9 tile;

    public Tile9StatusRunnable(QuickTileService_Tile9 service, int delayTime, int updateType) {
        delay   = delayTime;
        statusType = updateType;
        tile = service;
    }

    @Override
    public void run() {
        long waitUntil = System.currentTimeMillis() + delay;
        // wait can return early, so the loop waits again until the deadline. Math.max avoids
        // wait(0), which would block until notified, and a zero or negative delay skips waiting.
        for (; System.currentTimeMillis() < waitUntil; ) {
            synchronized (this) {
                try {
                    this.wait(Math.max(1, waitUntil - System.currentTimeMillis()));
                } catch (Exception e) {
                }
            }
        }
        if (statusType == 5) {
            HashMap<String, String> status = tile.statusSource.getStatus(tile.cycleMode);
            tile.updateSyncTile(Integer.valueOf(status.get("status")));
        }
    }
}
