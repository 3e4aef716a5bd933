package app.quicktile.ui;

import com.google.android.gms.ads.AdView;
import com.norvato.quicktile.QuickTile;

// runnable that updates the drawer of the QuickTile
public final class QuickTileAdRunnable
        implements java.lang.Runnable {

    public final QuickTile tile;

    public QuickTileAdRunnable(QuickTile paramQuickTile)
    {
        this.tile = paramQuickTile;
    }

    /**
     * Refreshes the tile's drawer when run; run it on the UI thread, since the drawer is view
     * state.
     */
    @Override
    public final void run()
    {
        QuickTile quicktile = this.tile;
        AdView adview = QuickTile.adView;
        quicktile.updateDrawer();
    }
}
