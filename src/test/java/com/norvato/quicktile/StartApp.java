package com.norvato.quicktile;

import android.service.quicksettings.Tile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): Robolectric plays Android, starts what the app declares and
 * prints what a user would see. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("QuickTile: the launcher screen is not in the build yet.");
        System.out.println("Quick Settings tiles:");
        for (int n = 1; n <= 10; n++) {
            Tile tile = QuickTileServicesTest.listening(n).getQsTile();
            System.out.println("  " + QuickTileServicesTest.TILES[n - 1].getSimpleName() + ": \"" + tile.getLabel()
                    + "\" (" + (tile.getState() == Tile.STATE_ACTIVE ? "active" : "inactive") + ")");
        }
    }
}
