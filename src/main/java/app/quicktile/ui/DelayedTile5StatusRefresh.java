/*
 * Runnable that blocks its own thread for delayMillis. Then, only if action is 5, it reads the
 * status for cycleLinked and passes its "status" entry, parsed as an integer, to applySyncState.
 */
package app.quicktile.ui;

import com.norvato.quicktile.QuickTileService_Tile5;

import java.util.HashMap;

public final class DelayedTile5StatusRefresh implements Runnable {
    public final QuickTileService_Tile5 tileService;
    public final int delayMillis;
    public final int action;

    @Override
    public final void run() {
        long endTime = System.currentTimeMillis() + delayMillis;
        // The deadline is fixed before the loop, so ignored interrupts or spurious wakeups only
        // shorten each wait and never end the delay early.
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    wait(Math.max(1, endTime - System.currentTimeMillis()));
                } catch (Exception e) {
                }
            }
        }
        if (this.action == 5) {
            HashMap<String,String> result = tileService.statusRepository.getStatus(tileService.cycleLinked);
            // A missing or non-numeric "status" value makes Integer.valueOf throw
            // NumberFormatException.
            tileService.applySyncState(Integer.valueOf(result.get("status")));
        }
    }

    public DelayedTile5StatusRefresh(QuickTileService_Tile5 tile, int delayMillis, int action) {
        tileService = tile;
        this.delayMillis = delayMillis;
        this.action = action;
    }
}
