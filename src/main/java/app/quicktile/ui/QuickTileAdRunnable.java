package app.quicktile.ui;

import com.norvato.quicktile.QuickTile;

// runnable that updates the drawer of the QuickTile
public final class QuickTileAdRunnable
        implements java.lang.Runnable {

    public final QuickTile tile;

    public QuickTileAdRunnable(QuickTile tile)
    {
        this.tile = tile;
    }

    /**
     * Refreshes the tile's drawer when run; run it on the UI thread, since the drawer is view
     * state.
     */
    @Override
    public final void run()
    {
        this.tile.updateDrawer();
    }
}
