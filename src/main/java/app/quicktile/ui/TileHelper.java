/*
 * Static helpers. configureTile writes the label, description, icon and state to a quick-settings
 * tile, then calls updateTile so they are shown; printError prints a message joined with an
 * exception.
 */
package app.quicktile.ui;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import java.io.PrintStream;

public final class TileHelper {
    public static void configureTile(Tile quickTile, String label, String description, Icon icon, int state) {
        quickTile.setLabel(label);
        quickTile.setContentDescription(description);
        quickTile.setIcon(icon);
        quickTile.setState(state);
        quickTile.updateTile();
    }

    public static void printError(String msg, NumberFormatException e, PrintStream out) {
        out.println(msg + e);
    }
}
