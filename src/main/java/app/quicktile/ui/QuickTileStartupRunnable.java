package app.quicktile.ui;

import com.google.android.gms.ads.AdView;
import com.norvato.quicktile.QuickTile;

// runnable that updates the drawer of the QuickTile
public final class QuickTileStartupRunnable
        implements java.lang.Runnable {

    public final QuickTile tile;

    public QuickTileStartupRunnable(QuickTile paramQuickTile) {
        this.tile = paramQuickTile;
    }

    /**
     * Runs updateDrawer on whichever thread executes this Runnable, so post it to the UI thread.
     */
    @Override
    public final void run() {
        QuickTile quicktile = this.tile;
        AdView adview = QuickTile.adView;
        quicktile.updateDrawer();
    }
}
