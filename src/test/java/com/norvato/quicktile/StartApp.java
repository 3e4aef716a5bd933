package com.norvato.quicktile;

import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README): Robolectric plays Android, starts what the app declares and
 * prints what a user would see. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("QuickTile: the launcher screen is not in the build yet; the provider answers:");
        for (int tile = 1; tile <= 10; tile++) {
            Uri uri = QuickTile_DBProvider.cycleUri.buildUpon().appendQueryParameter("TILE_KEY",
                    String.valueOf(tile)).appendQueryParameter("CYCLE", "1").build();
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(uri, new String[] {"cycle_name", "cycle_icon"}, null, null, null)) {
                System.out.println("  tile " + tile + ", cycle 1: " + c.getString(0) + " (icon " + c.getString(1) + ")");
            }
        }
    }
}
