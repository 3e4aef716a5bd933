/*
 * Asks the tile held by the delete listener to redraw its drawer, reading listener.tile only when
 * run.
 */
package app.quicktile.ui;

import com.norvato.quicktile.SchemeDeleteListener;

/** Refreshes the launcher once a tile has been reset. */
public final class UiRefreshRunnable implements Runnable {
    public final SchemeDeleteListener listener;

    public UiRefreshRunnable(SchemeDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.tile.updateDrawer();
    }
}
