/*
 * Checks the app's content provider and its database upgrade under Robolectric. One test queries
 * one tile's cycle through the content resolver. The other reopens the database after setting its
 * stored schema version back to 2.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import app.quicktile.ui.QuickTileDbAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickTile_DBProviderTest {

    @Test
    public void cycleQueryReturnsTheSeededCycleOfATile() {
        // The tile and cycle travel as query parameters on cycleUri. Tile 3's seeded cycle has its
        // default name and icon 0.
        Uri uri = QuickTile_DBProvider.cycleUri.buildUpon()
                .appendQueryParameter("TILE_KEY", "3").appendQueryParameter("CYCLE", "1").build();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {"cycle_name", "cycle_icon"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("QuickTile 3", c.getString(0));
            assertEquals("0", c.getString(1));
        }
    }

    @Test
    public void anUpgradeFromVersionTwoAddsEachTileOnce() {
        QuickTileDbAdapter adapter = new QuickTileDbAdapter(RuntimeEnvironment.getApplication());
        adapter.openDatabase();
        // Lowering the version, closing and clearing db makes the next openDatabase open the file
        // again and run the upgrade from version 2.
        adapter.db.setVersion(2);
        adapter.close();
        adapter.db = null;
        adapter.openDatabase();
        // Groups the rows named for tiles 9 and 10 and keeps each name that occurs exactly twice.
        // Both names must come back.
        try (Cursor c = adapter.db.rawQuery("SELECT scheme_name FROM scheme_table"
                + " WHERE scheme_name IN ('QuickTile 9', 'QuickTile 10') GROUP BY scheme_name HAVING COUNT(*) = 2", null)) {
            assertEquals(2, c.getCount());
        }
    }
}
