/*
 * Sets a tile's label, content description and icon, leaving its state untouched, then calls
 * updateTile so the changes appear.
 */
package app.quicktile.ui;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

/**
 * Helper class to handle the tile methods.
 */
public final class TileLabelIconHelper {
	public static void setTileLabelAndIcon(Tile quickTile, String label, String description, Icon icon) {
		quickTile.setLabel(label);
		quickTile.setContentDescription(description);
		quickTile.setIcon(icon);
		quickTile.updateTile();
	}
}
