/*
 * Blocks the calling thread for delay milliseconds, then, only for update type 5, passes the
 * "status" value for linkedMode to updateSyncTile.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService_Tile7;

import java.util.HashMap;

public final class Tile7StatusRunnable implements Runnable {
    public final int delay;
    public final int statusType;
    public final QuickTileService_Tile7 tile;

    public Tile7StatusRunnable(QuickTileService_Tile7 service, int delayTime, int updateType) {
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
            HashMap<String, String> status = tile.dataSource.getStatus(tile.linkedMode);
            tile.updateSyncTile(Integer.valueOf(status.get("status")));
        }
    }
}
