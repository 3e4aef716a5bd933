package app.quicktile.ui;

import com.norvato.quicktile.QuickTile;

// runnable that updates the drawer of the QuickTile
public final class QuickTileStartupRunnable
        implements java.lang.Runnable {

    public final QuickTile tile;

    public QuickTileStartupRunnable(QuickTile tile) {
        this.tile = tile;
    }

    /**
     * Runs updateDrawer on whichever thread executes this Runnable, so post it to the UI thread.
     */
    @Override
    public final void run() {
        this.tile.updateDrawer();
    }
}
