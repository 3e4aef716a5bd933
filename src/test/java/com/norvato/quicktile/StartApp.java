/*
 * Starts the launcher, accepts the first-start dialog if it shows, and prints the drawer count and
 * the first page's header, cycle count and number of actions. Native graphics lets the decor view
 * be drawn into a bitmap, which is saved as a PNG. Then each of the ten tile services is started
 * listening, and its label and state are printed. It reuses the helpers of QuickTileTest and
 * QuickTileServicesTest and asserts nothing.
 */
package com.norvato.quicktile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): Robolectric plays Android, starts what the app declares and
 * prints what a user would see. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // No preferences are seeded, so on a fresh run the first-start dialog shows. The null
        // check covers a launcher that never created it.
        QuickTile launcher = Robolectric.buildActivity(QuickTile.class).setup().get();
        QuickTileTest.settle();
        System.out.println("Launcher screen \"" + launcher.getTitle() + "\"");
        if (launcher.firstStartDialog != null && launcher.firstStartDialog.isShowing()) {
            System.out.println("  first-start dialog: "
                    + ((TextView) launcher.firstStartDialog.findViewById(android.R.id.message)).getText());
            QuickTileTest.press(launcher.firstStartDialog, android.app.AlertDialog.BUTTON_POSITIVE);
        }
        System.out.println("  drawer: " + launcher.drawerList.getCount() + " tile(s)");
        View page = QuickTileTest.page(launcher, 0);
        System.out.println("  page 1: " + QuickTileTest.text(page, R.id.tile_label) + ", cycle "
                + QuickTileTest.text(page, R.id.cycle_count));
        System.out.println("  " + QuickTileTest.text(page, R.id.fragment_label) + ": "
                + ((ListView) page.findViewById(android.R.id.list)).getCount() + " action(s)");
        View screen = launcher.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view. The path is relative to the working
        // directory, so the write fails if target does not exist.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture of the screen: target/launcher.png");

        System.out.println("Quick Settings tiles:");
        for (int n = 1; n <= 10; n++) {
            Tile tile = QuickTileServicesTest.listening(n).getQsTile();
            System.out.println("  " + QuickTileServicesTest.TILES[n - 1].getSimpleName() + ": \"" + tile.getLabel()
                    + "\" (" + (tile.getState() == Tile.STATE_ACTIVE ? "active" : "inactive") + ")");
        }
    }
}
